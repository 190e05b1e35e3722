/*
 * Builds three fixed JSON bitrate presets, low, medium and high, once when the class loads and
 * hands them out by level index. Each preset holds its level name, an overall min and max, an
 * answer object with min and max for pcscreen and videoEnabled, start, video and audio bitrates, a
 * frame width and height, and googCpuOveruseDetection set to false.
 */
package com.dorvano.assistance;

import app.dispatch.Logger2;

import utils.FeatureFlags;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BandwidthParameters {
  /**
   * The level constants double as indices into presets, so getPreset accepts only 0 to 2.
   */
  public static final int LEVEL_LOW = 0;
  public static final int LEVEL_MEDIUM = 1;
  public static final int LEVEL_HIGH = 2;

  private static final String TAG = "BandwidthParameters";
  /**
   * Filled only in the static block below.
   */
  private static final JSONObject[] presets = new JSONObject[3];

  static {
    JSONObject low = new JSONObject();
    try {
      low.put("level", "low");
      low.put("min", 20);
      low.put("max", 40);
      JSONObject screen = new JSONObject();
      screen.put("min", 20);
      screen.put("max", 40);
      JSONObject video = new JSONObject();
      video.put("min", 20);
      video.put("max", 40);
      JSONObject answer = new JSONObject();
      answer.put("pcscreen", screen);
      answer.put("videoEnabled", video);
      low.put("answer", answer);
      low.put("startBitRate", 30);
      low.put("videoBitRate", 30);
      low.put("audioBitRate", 16);
      low.put("width", 320);
      low.put("height", 240);
      low.put("googCpuOveruseDetection", false);
    } catch (JSONException e) {
      Logger2.error("BandwidthParameters", "Failed to create low bandwidth parameters.");
    }

    presets[0] = low;

    JSONObject medium = new JSONObject();
    try {
      medium.put("level", "medium");
      medium.put("min", 120);
      medium.put("max", 600);
      JSONObject screen = new JSONObject();
      screen.put("min", 20);
      screen.put("max", 200);
      JSONObject video = new JSONObject();
      video.put("min", 20);
      // FeatureFlags.highVideoBitrate is read once at class load; the medium video max is 600 with
      // the flag and 250 without.
      video.put("max", FeatureFlags.highVideoBitrate ? 600 : 250);
      JSONObject answer = new JSONObject();
      answer.put("pcscreen", screen);
      answer.put("videoEnabled", video);
      medium.put("answer", answer);
      medium.put("startBitRate", 300);
      medium.put("videoBitRate", 300);
      medium.put("audioBitRate", 60);
      medium.put("width", 640);
      medium.put("height", 480);
      medium.put("googCpuOveruseDetection", false);
    } catch (JSONException e) {
      Logger2.error("BandwidthParameters", "Failed to create medium bandwidth parameters.");
    }

    presets[1] = medium;

    JSONObject high = new JSONObject();
    try {
      high.put("level", "high");
      high.put("min", 300);
      high.put("max", 1500);
      JSONObject screen = new JSONObject();
      screen.put("min", 20);
      screen.put("max", 300);
      JSONObject video = new JSONObject();
      video.put("min", 20);
      // The high video max is 1500 with the flag and 600 without.
      video.put("max", FeatureFlags.highVideoBitrate ? 1500 : 600);
      JSONObject answer = new JSONObject();
      answer.put("pcscreen", screen);
      answer.put("videoEnabled", video);
      high.put("answer", answer);
      high.put("startBitRate", 800);
      high.put("videoBitRate", 800);
      high.put("audioBitRate", 60);
      high.put("width", 1280);
      high.put("height", 720);
      high.put("googCpuOveruseDetection", false);
    } catch (JSONException e) {
      Logger2.error("BandwidthParameters", "Failed to create high bandwidth parameters.");
    }

    presets[2] = high;
  }

  /**
   * Returns the stored object itself, so changes made by one caller are seen by later callers; a
   * level outside 0 to 2 throws ArrayIndexOutOfBoundsException.
   */
  public static synchronized JSONObject getPreset(int level) {
    return presets[level];
  }

}
