/*
 * Success callback that writes one info log line, formatted from value according to mode, and then
 * finishes the wrapped completion with no error. Modes 0 to 7 each pick a message, and any other
 * mode logs "Quitted chat channel". Every branch logs before it calls completion.execute(false),
 * so the log line always comes before any follow-up work the completion starts. ChatActionBlock
 * builds this block with modes 0, 2, 3, 5 and 6.
 */
package app.chat.requests;

import com.jackfelle.jfkit.data.Blocks;

import java.util.Locale;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

public final class ChatLogBlock
implements Blocks.Block {
    public final int mode;
    public final LogTagSupplier logTag;
    /**
     * Inserted into the chosen message. Depending on mode it is a company code, a customer code, a
     * channel ID or free-form details.
     */
    public final String value;
    public final Blocks.SimpleCompletion completion;

    public ChatLogBlock(LogTagSupplier logTag, String value, Blocks.SimpleCompletion completion, int mode) {
        this.mode = mode;
        this.logTag = logTag;
        this.value = value;
        this.completion = completion;
    }

    /**
     * For example, mode 2 with value "c1" logs "Chat channel deleted. [c1]" and then completes.
     */
    @Override
    public final void b() {
        String format;
        switch (this.mode) {
            case 0: {
                // Locale.US keeps the formatted text the same whatever the device locale is.
                format = String.format(Locale.US, (String)"Queue PIN accepted. [companyCode = \'%s\']", (Object[])new Object[]{this.value});
                Logger2.info(this.logTag, format);
                this.completion.execute(false);
                return;
            }
            case 1: {
                format = String.format(Locale.US, (String)"Chat room writing message notification sent. [companyCode = \'%s\']", (Object[])new Object[]{this.value});
                Logger2.info(this.logTag, format);
                this.completion.execute(false);
                return;
            }
            case 2: {
                format = String.format(Locale.US, (String)"Chat channel deleted. [%s]", (Object[])new Object[]{this.value});
                Logger2.info(this.logTag, format);
                this.completion.execute(false);
                return;
            }
            case 3: {
                format = String.format(Locale.US, (String)"Exited from chat room. [%s]", (Object[])new Object[]{this.value});
                Logger2.info(this.logTag, format);
                this.completion.execute(false);
                return;
            }
            case 4: {
                format = String.format(Locale.US, (String)"Joined chat channel. [channelID = \'%s\']", (Object[])new Object[]{this.value});
                Logger2.info(this.logTag, format);
                this.completion.execute(false);
                return;
            }
            case 5: {
                format = String.format(Locale.US, (String)"Entered in chat channel. [%s]", (Object[])new Object[]{this.value});
                Logger2.info(this.logTag, format);
                this.completion.execute(false);
                return;
            }
            case 6: {
                format = String.format(Locale.US, (String)"Exited from chat channel. [%s]", (Object[])new Object[]{this.value});
                Logger2.info(this.logTag, format);
                this.completion.execute(false);
                return;
            }
            case 7: {
                // Same text as mode 1, except the value is labelled customerCode instead of
                // companyCode.
                format = String.format(Locale.US, (String)"Chat room writing message notification sent. [customerCode = \'%s\']", (Object[])new Object[]{this.value});
                Logger2.info(this.logTag, format);
                this.completion.execute(false);
                return;
            }
        }
        // Fallback for any mode outside 0 to 7.
        format = String.format(Locale.US, (String)"Quitted chat channel. [channelID = \'%s\']", (Object[])new Object[]{this.value});
        Logger2.info(this.logTag, format);
        this.completion.execute(false);
    }
}
