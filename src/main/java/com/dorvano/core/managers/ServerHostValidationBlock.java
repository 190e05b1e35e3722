/*
 * Reports how a check or sign-out for a server host turned out. On success the target is taken as
 * a Date, logged with the host and stored in the shared hook. On failure the host is logged, as a
 * warning for kind 1 and as a failure for any other kind, and the error is stored in the same
 * hook. The hook therefore ends up holding either a Date or a Throwable, and a later reader can
 * tell the outcome by its type.
 */
package com.dorvano.core.managers;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import helpers.EditTextHelper;
import text.Strings2;
import utils.DateFormatter;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

import java.util.Date;

public final class ServerHostValidationBlock implements Blocks.SuccessBlock, Blocks.FailureBlock
{
  // Selects which failure message is logged.
  public final int kind;
  public final Hook hook;
  public final String serverHost;
  public final LogTagSupplier logTag;

  @Override
  public void a_5(Object target)
  {
    Date expirationDate = (Date)target;
    String formattedExpirationDate = DateFormatter.format(expirationDate, false);
    String message = Strings2.concat("Server host validated. [serverHost = '", this.serverHost, "'; expirationDate = '", formattedExpirationDate, "']");
    Logger2.log(this.logTag, message);
    // The date is stored only after the log line is written.
    this.hook.set(expirationDate);
  }

  @Override
  public void i(Throwable error)
  {
    String message;
    switch(this.kind)
    {
      // Kind 1 logs a warning; any other kind logs a failure. Both store the error in the hook.
      case 1:
      {
        message = "Server host not validated. [serverHost = '";
        EditTextHelper.warnWithTag(message, this.serverHost, "']", this.logTag);
        this.hook.set(error);
        break;
      }

      default:
      {
        message = "Failed to sign out from previous server host. [serverHost = '";
        EditTextHelper.logFailure(message, this.serverHost, "']", this.logTag);
        this.hook.set(error);
        break;
      }
    }

  }

  public ServerHostValidationBlock(LogTagSupplier logTag, String serverHost, Hook hook, int kind)
  {
    this.kind = kind;
    this.logTag = logTag;
    this.serverHost = serverHost;
    this.hook = hook;
  }
}
