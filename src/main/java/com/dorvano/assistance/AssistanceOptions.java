/*
 * Immutable snapshot of start, video and audio bitrates, CPU overuse detection, the video switch
 * and a level, copied field by field from an AssistanceOptionsBuilder, so later builder changes do
 * not affect it.
 */
package com.dorvano.assistance;

public final class AssistanceOptions {
  public final int startBitRate;
  public final int videoBitRate;
  public final int audioBitRate;
  public final boolean cpuOveruseDetection;
  public final boolean videoEnabled;
  public final String level;

  public AssistanceOptions(AssistanceOptionsBuilder builder) {
    startBitRate = builder.startBitRate;
    videoBitRate = builder.videoBitRate;
    audioBitRate = builder.audioBitRate;
    cpuOveruseDetection = builder.cpuOveruseDetection;
    videoEnabled = builder.videoEnabled;
    level = builder.level;
  }
}
