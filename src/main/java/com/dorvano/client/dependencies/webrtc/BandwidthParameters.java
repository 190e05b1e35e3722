/*
 * Provides three fixed bandwidth profiles (low, medium, high) as JSON objects in a static array
 * indexed 0 to 2. The array is filled once in the static initializer, so the smartglasses flag
 * read by the medium and high builders is taken at class-load time. Each profile holds an overall
 * min/max, min/max pairs for "pcscreen" and "videoEnabled" under "answer", start, video and audio
 * bit rates, a capture width and height, and a CPU-overuse flag. Getters return the stored object
 * itself, so a change by one caller is seen by every later caller.
 */
package com.dorvano.client.dependencies.webrtc;

import com.dorvano.client.application.AppGlobals;
import com.dorvano.logs.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BandwidthParameters {
    /**
     * Slot positions must match the BW_PARAMETERS_* indexes used in the static block.
     */
    private static JSONObject[] parameters = new JSONObject[3];

    /**
     * Public and not final, so the getters index with whatever value these fields hold at call
     * time.
     */
    public static int BW_PARAMETERS_LOW_BW = 0;
    public static int BW_PARAMETERS_MEDIUM_BW = 1;
    public static int BW_PARAMETERS_HIGH_BW = 2;

    static {
        parameters[BW_PARAMETERS_LOW_BW] = createLowParameters();
        parameters[BW_PARAMETERS_MEDIUM_BW] = createMediumParameters();
        parameters[BW_PARAMETERS_HIGH_BW] = createHighParameters();
    }

    /**
     * On a JSONException the error is logged and the partly filled object is still returned, not
     * null. The medium and high builders do the same.
     */
    private static JSONObject createLowParameters() {
        JSONObject levelParameters = new JSONObject();
        try {
            levelParameters.put("level", "low");
            levelParameters.put("min", 20);
            levelParameters.put("max", 40);
            JSONObject pcscreen = new JSONObject();
            pcscreen.put("min", 20);
            pcscreen.put("max", 40);
            JSONObject videoenabled = new JSONObject();
            videoenabled.put("min", 20);
            videoenabled.put("max", 40);
            JSONObject answer = new JSONObject();
            answer.put("pcscreen", pcscreen);
            answer.put("videoEnabled", videoenabled);
            levelParameters.put("answer", answer);
            levelParameters.put("startBitRate", 30);
            levelParameters.put("videoBitRate", 30);
            levelParameters.put("audioBitRate", 16);
            levelParameters.put("width", 320);
            levelParameters.put("height", 240);
            levelParameters.put("googCpuOveruseDetection", false);
        } catch (JSONException e) {
            Logger.logError(BandwidthParameters.class, "Failed to create low bandwidth parameters.", e);
        }
        return levelParameters;
    }

    private static JSONObject createMediumParameters() {

        JSONObject levelParameters = new JSONObject();
        try {
            levelParameters.put("level", "medium");
            levelParameters.put("min", 120);
            levelParameters.put("max", 600);
            JSONObject pcscreen = new JSONObject();
            pcscreen.put("min", 20);
            pcscreen.put("max", 200);
            JSONObject videoenabled = new JSONObject();
            videoenabled.put("min", 20);
            // Video max is 600 in smartglasses mode and 250 otherwise. A flag change after class
            // load has no effect.
            videoenabled.put("max", AppGlobals.SMARTGLASSES_MODE_ACTIVE?600:250);
            JSONObject answer = new JSONObject();
            answer.put("pcscreen", pcscreen);
            answer.put("videoEnabled", videoenabled);
            levelParameters.put("answer", answer);
            levelParameters.put("startBitRate", 300);
            levelParameters.put("videoBitRate", 300);
            levelParameters.put("audioBitRate", 60);
            levelParameters.put("width", 640);
            levelParameters.put("height", 480);
            levelParameters.put("googCpuOveruseDetection", false);
        } catch (JSONException e) {
            Logger.logError(BandwidthParameters.class, "Failed to create medium bandwidth parameters.", e);
        }
        return levelParameters;
    }

    private static JSONObject createHighParameters() {
        JSONObject levelParameters = new JSONObject();
        try {
            levelParameters.put("level", "high");
            levelParameters.put("min", 300);
            levelParameters.put("max", 1500);
            JSONObject pcscreen = new JSONObject();
            pcscreen.put("min", 20);
            pcscreen.put("max", 300);
            JSONObject videoenabled = new JSONObject();
            videoenabled.put("min", 20);
            // Video max is 1500 in smartglasses mode and 600 otherwise, fixed when the class
            // loads.
            videoenabled.put("max", AppGlobals.SMARTGLASSES_MODE_ACTIVE?1500:600);
            JSONObject answer = new JSONObject();
            answer.put("pcscreen", pcscreen);
            answer.put("videoEnabled", videoenabled);
            levelParameters.put("answer", answer);
            levelParameters.put("startBitRate", 800);
            levelParameters.put("videoBitRate", 800);
            levelParameters.put("audioBitRate", 60);
            levelParameters.put("width", 1280);
            levelParameters.put("height", 720);
            levelParameters.put("googCpuOveruseDetection", false);
        } catch (JSONException e) {
            Logger.logError(BandwidthParameters.class, "Failed to create high bandwidth parameters.", e);
        }
        return levelParameters;
    }

    /**
     * Returns the shared instance without copying it. A level outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static synchronized JSONObject getParameters(int level) {
        return parameters[level];
    }

    /**
     * Shortcut for index 0. mediumParameters and highParameters do the same for indexes 1 and 2.
     */
    public static JSONObject lowParameters() {
        return BandwidthParameters.getParameters(BW_PARAMETERS_LOW_BW);
    }

    public static JSONObject mediumParameters(){
        return BandwidthParameters.getParameters(BW_PARAMETERS_MEDIUM_BW);
    }


    public static JSONObject highParameters(){
        return BandwidthParameters.getParameters(BW_PARAMETERS_HIGH_BW);
    }


}
