/*
 * Mutable holder whose public fields are set, then handed to AssistanceOptions.
 */
package com.dorvano.assistance;

public final class AssistanceOptionsBuilder {
  public int startBitRate;
  public int videoBitRate;
  public int audioBitRate;
  public boolean cpuOveruseDetection;
  public boolean videoEnabled;
  public String level;
}
