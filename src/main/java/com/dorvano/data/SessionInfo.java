package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.jackfelle.jfkit.utilities.Utilities;

/**
 * Settings of an assistance call's media, as the server sends them ("videoParm", see
 * ErrorParser.parseCallSettings): bitrates, video size, bandwidth ranges and the bandwidth
 * estimation overrides. The defaults are the presets of the earlier Bandwidth class: low for chat,
 * medium for customers and high for experts.
 */
public final class SessionInfo implements Parcelable
{
	public static final Parcelable.Creator<SessionInfo> CREATOR = new ParcelCreatorFactory(0);

	private BandwidthAnswer bandwidthAnswer;
	private int audioBitRate;
	private boolean googCpuOveruseDetection;
	private int height;
	private String level;
	private int max;
	private int min;
	private int startBitRate;
	private int videoBitRate;
	private int width;
	private boolean lossBasedControl = true;
	private boolean bwOverride;
	private int maxLoss;
	private int bitrateTrigger;
	private int minBitrate;

	public SessionInfo()
	{
	}

	public SessionInfo(Parcel parcel)
	{
		// Read in the order writeToParcel writes.
		this.bandwidthAnswer = Utilities.readOptionalTypedObjectFromParcel(parcel, BandwidthAnswer.CREATOR);
		this.audioBitRate = parcel.readInt();
		this.googCpuOveruseDetection = Utilities.readBooleanFromParcel(parcel);
		this.height = parcel.readInt();
		this.level = Utilities.readOptionalStringFromParcel(parcel);
		this.max = parcel.readInt();
		this.min = parcel.readInt();
		this.startBitRate = parcel.readInt();
		this.videoBitRate = parcel.readInt();
		this.width = parcel.readInt();
		this.lossBasedControl = Utilities.readBooleanFromParcel(parcel);
		this.bwOverride = Utilities.readBooleanFromParcel(parcel);
		this.maxLoss = parcel.readInt();
		this.bitrateTrigger = parcel.readInt();
		this.minBitrate = parcel.readInt();
	}

	private static SessionInfo preset(String level, int min, int max, int pcScreenMax, int videoEnabledMax, int bitRate, int audioBitRate, int width, int height)
	{
		SessionInfo info = new SessionInfo();
		info.level = level;
		info.min = min;
		info.max = max;
		PcScreenBandwidth pcScreen = new PcScreenBandwidth();
		pcScreen.setWidth(pcScreenMax);
		pcScreen.setHeight(20);
		VideoEnabledBandwidth videoEnabled = new VideoEnabledBandwidth();
		videoEnabled.setWidth(videoEnabledMax);
		videoEnabled.setHeight(20);
		BandwidthAnswer answer = new BandwidthAnswer();
		answer.setPcScreen(pcScreen);
		answer.setVideoEnabled(videoEnabled);
		info.bandwidthAnswer = answer;
		info.startBitRate = bitRate;
		info.videoBitRate = bitRate;
		info.audioBitRate = audioBitRate;
		info.width = width;
		info.height = height;
		return info;
	}

	public static SessionInfo createChatDefaults()
	{
		return preset("low", 20, 40, 40, 40, 30, 16, 320, 240);
	}

	public static SessionInfo createCustomerDefaults()
	{
		return preset("medium", 120, 600, 200, 100, 300, 60, 640, 480);
	}

	public static SessionInfo createExpertDefaults()
	{
		return preset("high", 300, 1500, 300, 100, 800, 60, 1280, 720);
	}

	public BandwidthAnswer getAnswer() { return this.bandwidthAnswer; }
	public void setBandwidthAnswer(BandwidthAnswer bandwidthAnswer) { this.bandwidthAnswer = bandwidthAnswer; }

	public int getAudioBitRate() { return this.audioBitRate; }
	public int getAudioBitrate() { return this.audioBitRate; }
	public void setAudioBitRate(int audioBitRate) { this.audioBitRate = audioBitRate; }

	public boolean getGoogCpuOveruseDetection() { return this.googCpuOveruseDetection; }
	public boolean isCpuOveruseDetectionEnabled() { return this.googCpuOveruseDetection; }
	public void setGoogCpuOveruseDetection(boolean googCpuOveruseDetection) { this.googCpuOveruseDetection = googCpuOveruseDetection; }

	public int getHeight() { return this.height; }
	public int getVideoHeight() { return this.height; }
	public void setHeight(int height) { this.height = height; }

	public String getLevel() { return this.level; }
	public void setLevel(String level) { this.level = level; }

	public int getMax() { return this.max; }
	public void setMax(int max) { this.max = max; }

	public int getMin() { return this.min; }
	public void setMin(int min) { this.min = min; }

	public int getStartBitRate() { return this.startBitRate; }
	public void setStartBitRate(int startBitRate) { this.startBitRate = startBitRate; }

	public int getVideoBitRate() { return this.videoBitRate; }
	public int getVideoBitrate() { return this.videoBitRate; }
	public void setVideoBitRate(int videoBitRate) { this.videoBitRate = videoBitRate; }

	public int getWidth() { return this.width; }
	public int getVideoWidth() { return this.width; }
	public void setWidth(int width) { this.width = width; }

	public void setLossBasedControl(boolean lossBasedControl) { this.lossBasedControl = lossBasedControl; }
	public void setBwOverride(boolean bwOverride) { this.bwOverride = bwOverride; }
	public void setMaxLoss(int maxLoss) { this.maxLoss = maxLoss; }
	public void setBitrateTrigger(int bitrateTrigger) { this.bitrateTrigger = bitrateTrigger; }
	public void setMinBitrate(int minBitrate) { this.minBitrate = minBitrate; }

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		Utilities.writeOptionalTypedObjectToParcel(dest, this.bandwidthAnswer, flags);
		dest.writeInt(this.audioBitRate);
		Utilities.writeBooleanToParcel(dest, this.googCpuOveruseDetection);
		dest.writeInt(this.height);
		Utilities.writeOptionalStringToParcel(dest, this.level);
		dest.writeInt(this.max);
		dest.writeInt(this.min);
		dest.writeInt(this.startBitRate);
		dest.writeInt(this.videoBitRate);
		dest.writeInt(this.width);
		Utilities.writeBooleanToParcel(dest, this.lossBasedControl);
		Utilities.writeBooleanToParcel(dest, this.bwOverride);
		dest.writeInt(this.maxLoss);
		dest.writeInt(this.bitrateTrigger);
		dest.writeInt(this.minBitrate);
	}
}
