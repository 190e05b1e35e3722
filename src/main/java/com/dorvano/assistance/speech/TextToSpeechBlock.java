/*
 * Prepares a text-to-speech request and submits it together with a temporary wav file. It creates
 * the file, wraps the text and both languages in a request, and builds a completion whose success
 * step is SpeechConversionBlock and whose failure step goes through CallbackRouter; one
 * TaskRunnable bound to the file and hook is given to both. In expert mode the upload uses the
 * expert's user name and web token. Otherwise it uses the active customer's code and token, each
 * through that role's network manager executor.
 */
package com.dorvano.assistance.speech;

import android.text.TextUtils;

import app.chat.requests.CustomerNetworkManager;
import app.chat.requests.ExpertNetworkManager;
import app.chat.requests.FileUploadBlock;
import app.dispatch.CallbackRouter;
import app.dispatch.Logger2;
import helpers.EditTextHelper;
import app.runtime.TaskRunnable;
import text.Strings2;

import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.SessionCallback;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.dorvano.data.InvitationVisibility;
import com.dorvano.data.Language;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

// Converts text to speech into a temporary wav file, as expert or as customer.
public final class TextToSpeechBlock implements Blocks.Block{
    public final long duration;
    public final SpeechController owner;
    public final Hook hook;
    public final String text;
    public final Language userInfo;
    public final Language targetInfo;

    public TextToSpeechBlock(SpeechController speechController, Hook hook, String text, Language userInfo, Language targetInfo, long duration) {
        this.owner = speechController;
        this.hook = hook;
        this.text = text;
        this.userInfo = userInfo;
        this.targetInfo = targetInfo;
        this.duration = duration;
    }

    @Override
    public final void b() {
        // Index 5 of "voice.wav" leaves the suffix ".wav".
        String suffix = "voice.wav".substring(5);
        File file;
        // If the temp file cannot be created, the failure is logged and the operation held by the
        // hook is finished directly, bypassing the completion.
        try {
            file = File.createTempFile("voice", suffix);
        } catch (IOException exception) {
            int level = Logger2.level;
            Locale locale = Locale.US;
            EditTextHelper.logJoined("Failed to create temporary file. [prefix = 'voice'; suffix = '", suffix, "']", "Files");
            file = null;
        }
        Hook hook = this.hook;
        if (file == null) {
            AsynchronousBlockOperation.finishOperation((AsynchronousBlockOperation)hook.get());
            return;
        }
        // Both the success step and the failure step receive this same runnable.
        TaskRunnable taskRunnable = new TaskRunnable(file, 14, hook);
        InvitationVisibility request = new InvitationVisibility(this.text, this.userInfo, this.targetInfo);
        Blocks.SimpleCompletion simpleCompletion = new Blocks.SimpleCompletion(new SpeechConversionBlock(this.owner, file, this.duration, taskRunnable), new CallbackRouter(this.owner, 15, taskRunnable));
        // Expert mode is checked first, and the customer branch below runs only when it is off.
        if (PersistenceStore.isExpertModeActive()) {
            ExpertCoreManager expertCoreManager = ExpertCoreManager.getInstance();
            Expert expert = expertCoreManager.getExpert();
            if (expert == null) {
                Logger2.error(this.owner, "Failed to execute text to speech conversion: missing expert.");
                // A missing identity or missing credentials end with an error of code -1 in the
                // Speech domain, delivered through the completion instead of an upload.
                simpleCompletion.executeWithError(new com.jackfelle.jfkit.data.Error(-1, "Speech", "Missing expert.", null), false);
                return;
            }
            // The user name and the web token must both be non-empty, and TextUtils.isEmpty treats
            // null the same as an empty string.
            String email = expert.userName;
            String webToken = expert.webToken;
            // An expert upload passes 1 as FileUploadBlock's last argument, while a customer
            // upload passes 0.
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(webToken)) {
                ((ExpertNetworkManager)expertCoreManager.getNetworkManager()).getExecutor()
                        .execute(new FileUploadBlock(email, webToken, request, file, simpleCompletion, 1), new SessionCallback(simpleCompletion, 1));
                return;
            }
            Locale locale = Locale.US;
            // A non-empty token is logged as asterisks, while the name or code is logged as it is.
            Logger2.error(this.owner,
                    Strings2.concat("Failed to execute text to speech conversion: missing expert info. [email = '", email,
                    "'; webToken = '", TextUtils.isEmpty(webToken) ? webToken : "***", "']"));
            simpleCompletion.executeWithError(new com.jackfelle.jfkit.data.Error(-1, "Speech", "Missing expert info.", null), false);
            return;
        }
        CustomerCoreManager customerCoreManager = CustomerCoreManager.getInstance();
        Customer customer = customerCoreManager.getActiveCustomer();
        if (customer == null) {
            Logger2.error(this.owner, "Failed to execute text to speech conversion: missing customer.");
            simpleCompletion.executeWithError(new com.jackfelle.jfkit.data.Error(-1, "Speech", "Missing customer.", null), false);
            return;
        }
        String code = customer.code;
        String webToken = customer.webToken;
        // Applies the same credential check as the expert branch, using the customer's code.
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(webToken)) {
            ((CustomerNetworkManager)customerCoreManager.getNetworkManager()).getExecutor()
                    .execute(new FileUploadBlock(code, webToken, request, file, simpleCompletion, 0), new SessionCallback(simpleCompletion, 1));
            return;
        }
        Locale locale = Locale.US;
        Logger2.error(this.owner,
                Strings2.concat("Failed to execute text to speech conversion: missing customer info. [code = '", code,
                "'; webToken = '", TextUtils.isEmpty(webToken) ? webToken : "***", "']"));
        simpleCompletion.executeWithError(new com.jackfelle.jfkit.data.Error(-1, "Speech", "Missing customer info.", null), false);
    }
}
