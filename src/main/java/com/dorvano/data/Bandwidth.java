/*
 * Describes a bandwidth profile for a media session: a level name, an overall min/max range,
 * start, video and audio bit rates, a frame size, a CPU monitoring flag, and a nested Answer
 * holding separate min/max ranges for the PC screen and video-enabled cases. Every class here is a
 * mutable bean that also travels as an Android Parcelable, and each Parcel constructor reads
 * fields in exactly the order its writeToParcel writes them. The three static factories build
 * fixed low, medium and high presets, each with a freshly created Answer graph, so changing one
 * instance never affects another.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvano.roots.AppObject;
import com.jackfelle.jfkit.utilities.Utilities;

public class Bandwidth extends AppObject implements Parcelable
{

    /**
     * Nested range settings for the answering side, split into a PC screen range and a
     * video-enabled range; either one may be unset.
     */
    public static class Answer extends AppObject implements Parcelable
    {
        public Answer() {
            super(false);
        }

        public Answer(Parcel in) {
            super(false);
            // Reads the two optional children in the same order writeToParcel writes them,
            // PCScreen first and then VideoEnabled; swapping the order on either side would
            // misread the parcel.
            _pcScreen = Utilities.readOptionalTypedObjectFromParcel(in, PCScreen.CREATOR);
            _videoEnabled = Utilities.readOptionalTypedObjectFromParcel(in, VideoEnabled.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The optional-object writers are used because either child may be unset.
            Utilities.writeOptionalTypedObjectToParcel(parcel, getPCScreen(), 0);
            Utilities.writeOptionalTypedObjectToParcel(parcel, getVideoEnabled(), 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Answer> CREATOR = new Creator<Answer>() {
            @Override
            public Answer createFromParcel(Parcel in) {
                return new Answer(in);
            }

            @Override
            public Answer[] newArray(int size) {
                return new Answer[size];
            }
        };

        public PCScreen getPCScreen() {return _pcScreen;}
        public void setPCScreen(PCScreen pcScreen) {_pcScreen = pcScreen;}

        public VideoEnabled getVideoEnabled() {return _videoEnabled;}
        public void setVideoEnabled(VideoEnabled videoEnabled) {_videoEnabled = videoEnabled;}

        private PCScreen _pcScreen;
        private VideoEnabled _videoEnabled;

        /**
         * Min/max pair for the PC screen case; its layout matches VideoEnabled, but it is a
         * separate Parcelable type with its own CREATOR.
         */
        public static class PCScreen extends AppObject implements Parcelable
        {

            public PCScreen() {
                super(false);
            }

            public PCScreen(Parcel in) {
                super(false);
                // Reads max and then min, matching writeToParcel; both stay 0 when the object is
                // built with the no-argument constructor.
                _max = in.readInt();
                _min = in.readInt();
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeInt(getMax());
                parcel.writeInt(getMin());
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<PCScreen> CREATOR = new Creator<PCScreen>() {
                @Override
                public PCScreen createFromParcel(Parcel in) {
                    return new PCScreen(in);
                }

                @Override
                public PCScreen[] newArray(int size) {
                    return new PCScreen[size];
                }
            };

            public int getMax() {return _max;}
            public void setMax(int max) {_max = max;}

            public int getMin() {return _min;}
            public void setMin(int min) {_min = min;}

            private int _max;
            private int _min;

        }

        /**
         * Min/max pair for the video-enabled case, parcelled the same way as PCScreen: max first,
         * then min.
         */
        public static class VideoEnabled extends AppObject implements Parcelable
        {

            public VideoEnabled() {
                super(false);
            }

            public VideoEnabled(Parcel in) {
                super(false);
                _max = in.readInt();
                _min = in.readInt();
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeInt(getMax());
                parcel.writeInt(getMin());
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<VideoEnabled> CREATOR = new Creator<VideoEnabled>() {
                @Override
                public VideoEnabled createFromParcel(Parcel in) {
                    return new VideoEnabled(in);
                }

                @Override
                public VideoEnabled[] newArray(int size) {
                    return new VideoEnabled[size];
                }
            };

            public int getMax() {return _max;}
            public void setMax(int max) {_max = max;}

            public int getMin() {return _min;}
            public void setMin(int min) {_min = min;}

            private int _max;
            private int _min;

        }

    }

    public Answer getAnswer() {return _answer;}
    public void setAnswer(Answer answer) {_answer = answer;}

    public int getAudioBitRate() {return _audioBitRate;}
    public void setAudioBitRate(int audioBitRate) {_audioBitRate = audioBitRate;}

    public boolean isCPUMonitoringEnabled() {return _cpuMonitoringEnabled;}
    public void setCPUMonitoringEnabled(boolean cpuMonitoringEnabled) {_cpuMonitoringEnabled = cpuMonitoringEnabled;}

    public int getHeight() {return _height;}
    public void setHeight(int height) {_height = height;}

    public String getLevel() {return _level;}
    public void setLevel(String level) {_level = level;}

    public int getMax() {return _max;}
    public void setMax(int max) {_max = max;}

    public int getMin() {return _min;}
    public void setMin(int min) {_min = min;}

    public int getStartBitRate() {return _startBitRate;}
    public void setStartBitRate(int startBitRate) {_startBitRate = startBitRate;}

    public int getVideoBitRate() {return _videoBitRate;}
    public void setVideoBitRate(int videoBitRate) {_videoBitRate = videoBitRate;}

    public int getWidth() {return _width;}
    public void setWidth(int width) {_width = width;}

    /**
     * Every field defaults to zero, false or null until set, and each factory below sets all ten
     * fields.
     */
    private Answer _answer;
    private int _audioBitRate;
    private boolean _cpuMonitoringEnabled;
    private int _height;
    private String _level;
    private int _max;
    private int _min;
    private int _startBitRate;
    private int _videoBitRate;
    private int _width;

    public Bandwidth() {
        super(false);
    }

    public Bandwidth(Parcel in) {
        super(false);
        // Field order must mirror writeToParcel step for step: answer, audio bit rate, CPU flag,
        // height, level, max, min, start bit rate, video bit rate, width. A new field needs its
        // read and write at the same position in both methods, or every later value shifts.
        _answer = Utilities.readOptionalTypedObjectFromParcel(in, Answer.CREATOR);
        _audioBitRate = in.readInt();
        _cpuMonitoringEnabled = Utilities.readBooleanFromParcel(in);
        _height = in.readInt();
        _level = Utilities.readOptionalStringFromParcel(in);
        _max = in.readInt();
        _min = in.readInt();
        _startBitRate = in.readInt();
        _videoBitRate = in.readInt();
        _width = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Utilities.writeOptionalTypedObjectToParcel(parcel, getAnswer(), 0);
        parcel.writeInt(getAudioBitRate());
        // The boolean and the nullable level go through Utilities helpers, each paired with the
        // matching read helper in the Parcel constructor.
        Utilities.writeBooleanToParcel(parcel, isCPUMonitoringEnabled());
        parcel.writeInt(getHeight());
        Utilities.writeOptionalStringToParcel(parcel, getLevel());
        parcel.writeInt(getMax());
        parcel.writeInt(getMin());
        parcel.writeInt(getStartBitRate());
        parcel.writeInt(getVideoBitRate());
        parcel.writeInt(getWidth());

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild Bandwidth objects and arrays from a parcel through the Parcel
     * constructor.
     */
    public static final Creator<Bandwidth> CREATOR = new Creator<Bandwidth>() {
        @Override
        public Bandwidth createFromParcel(Parcel in) {
            return new Bandwidth(in);
        }

        @Override
        public Bandwidth[] newArray(int size) {
            return new Bandwidth[size];
        }
    };

    /**
     * High preset: overall range 300 to 1500, PC screen 20 to 300, video-enabled 20 to 100, start
     * and video bit rate 800, audio 60, 1280 by 720, CPU monitoring off. Each call returns a new
     * object graph.
     */
    public static Bandwidth newHighBandwidth()
    {
        Bandwidth result = new Bandwidth();
        result.setLevel("high");
        result.setMin(300);
        result.setMax(1500);

        Answer.PCScreen pcScreen = new Answer.PCScreen();
        pcScreen.setMin(20);
        pcScreen.setMax(300);

        Answer.VideoEnabled videoEnabled = new Answer.VideoEnabled();
        videoEnabled.setMin(20);
        videoEnabled.setMax(100);

        Answer answer = new Answer();
        answer.setPCScreen(pcScreen);
        answer.setVideoEnabled(videoEnabled);

        result.setAnswer(answer);
        result.setStartBitRate(800);
        result.setVideoBitRate(800);
        result.setAudioBitRate(60);
        result.setWidth(1280);
        result.setHeight(720);
        result.setCPUMonitoringEnabled(false);
        return result;
    }

    /**
     * Low preset: overall, PC screen and video-enabled ranges are all 20 to 40, start and video
     * bit rate 30, audio 16, 320 by 240, CPU monitoring off.
     */
    public static Bandwidth newLowBandwidth ()
    {
        Bandwidth result = new Bandwidth();
        result.setLevel("low");
        result.setMin(20);
        result.setMax(40);

        Answer.PCScreen pcScreen = new Answer.PCScreen();
        pcScreen.setMin(20);
        pcScreen.setMax(40);

        Answer.VideoEnabled videoEnabled = new Answer.VideoEnabled();
        videoEnabled.setMin(20);
        videoEnabled.setMax(40);

        Answer answer = new Answer();
        answer.setPCScreen(pcScreen);
        answer.setVideoEnabled(videoEnabled);

        result.setAnswer(answer);
        result.setStartBitRate(30);
        result.setVideoBitRate(30);
        result.setAudioBitRate(16);
        result.setWidth(320);
        result.setHeight(240);
        result.setCPUMonitoringEnabled(false);
        return result;
    }

    /**
     * Medium preset, between the other two: overall 120 to 600, PC screen 20 to 200, video-enabled
     * 20 to 100, start and video bit rate 300, audio 60, 640 by 480, CPU monitoring off.
     */
    public static Bandwidth newMediumBandwidth()
    {
        Bandwidth result = new Bandwidth();
        result.setLevel("medium");
        result.setMin(120);
        result.setMax(600);

        Answer.PCScreen pcScreen = new Answer.PCScreen();
        pcScreen.setMin(20);
        pcScreen.setMax(200);

        Answer.VideoEnabled videoEnabled = new Answer.VideoEnabled();
        videoEnabled.setMin(20);
        videoEnabled.setMax(100);

        Answer answer = new Answer();
        answer.setPCScreen(pcScreen);
        answer.setVideoEnabled(videoEnabled);

        result.setAnswer(answer);
        result.setStartBitRate(300);
        result.setVideoBitRate(300);
        result.setAudioBitRate(60);
        result.setWidth(640);
        result.setHeight(480);
        result.setCPUMonitoringEnabled(false);
        return result;
    }

}
