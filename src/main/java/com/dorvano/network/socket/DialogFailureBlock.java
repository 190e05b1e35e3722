/*
 * Adapts one Blocks.Block to four completion and failure callback types, so whichever callback
 * fires, the wrapped block's b() runs; only a_5 also logs a warning first.
 */
package com.dorvano.network.socket;

import com.jackfelle.jfkit.data.Blocks;
import app.dispatch.Logger2;

import java.util.Locale;

public final class DialogFailureBlock implements Blocks.SimpleCompletionBlock, Blocks.CompletionBlock, Blocks.FailureBlock, Blocks.BlockWithObject {

  public final Blocks.Block block;

  public DialogFailureBlock(Blocks.Block b) {
    block = b;
  }

  @Override
  public void a_5(Object input) {
    // The input must be a String or null, else ClassCastException is thrown before b() runs.
    final String reason = (String) input;
    Logger2.warningTagged("DialogManager", String.format(Locale.US, "Cannot present dialog: %s. Postponing presentation.", reason));
    block.b();
  }

  @Override
  public void d(boolean status, Object input, Throwable error) {
    block.b();
  }

  @Override
  public void g(Throwable error, boolean status) {
    block.b();
  }

  @Override
  public void i(Throwable input) {
    block.b();
  }

}
