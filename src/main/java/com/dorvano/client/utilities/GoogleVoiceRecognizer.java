/*
 * Collects raw audio chunks while a listening flag is set, then sends the whole recording,
 * base64-encoded, to a speech-to-text service and returns the text or an error through the
 * onResult callback. toggle starts listening, or schedules stopAndRecognize 300 ms later. onData
 * appends chunks only while the flag is on. init must come first because every error path calls
 * the callback, and setLocale must come before stopping, or nothing is sent. Operator or customer
 * credentials are chosen from the persisted mode.
 */
package com.dorvano.client.utilities;

import android.app.Application;
import android.os.Handler;

import com.dorvano.core.errors.ErrorCode;
import com.dorvano.core.errors.ErrorFactory;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.dorvano.data.SpeechToTextRequest;
import com.dorvano.logs.Logger;
import com.dorvano.persistence.PersistenceManager;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Strings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import okio.ByteString;

public class GoogleVoiceRecognizer {

    private static final String TAG = "TTS";

    private Application application;
    private onResult onResult;

    /**
     * Set by toggle, cleared by stopAndRecognize, and read by onData and getRunning; being atomic
     * lets the flag change be seen across threads.
     */
    private AtomicBoolean isListening = new AtomicBoolean(false);

    private byte[] data;
    /**
     * Holds every chunk since the last reset. It is reset only after a request has been
     * dispatched.
     */
    ByteArrayOutputStream stream = new ByteArrayOutputStream();

    private String lang;


    public void init(Application application, onResult onResult) throws IOException {
        this.application = application;
        this.onResult = onResult;
    }

    private int sampleRate;
    public void onData(byte[] data, int sampleRate) {
        // The rate is kept even when the chunk is dropped, so the config uses the latest rate the
        // source reported.
        this.sampleRate = sampleRate;
        if (!isListening.get()) return;
        try {
            stream.write(data);
        } catch (IOException e) {
            Logger.logError(TAG, "Error during recording", e);
            onResult.onError(e);
        }
    }

    public boolean getRunning() {
        return isListening.get();
    }

    public void stopAndRecognize() {

        // Cleared first so onData stops appending while the buffer is encoded. If lang is null,
        // the buffered audio stays and is sent with the next recording.
        isListening.set(false);

        if (lang == null) {
            Logger.logError(TAG, "Lang should not be null");
            return;
        }

        Logger.logDebug(TAG, "Listening stopped. TTS service starting...");

        // Encodes the entire buffer; for example 3 bytes become 4 base64 characters.
        String encodedString = ByteString.of(stream.toByteArray()).base64();
        SpeechToTextRequest stt = new SpeechToTextRequest(
            new SpeechToTextRequest.Audio(
                encodedString
            ),
            new SpeechToTextRequest.Config(
                "LINEAR16",
                sampleRate,
                lang,
                lang.substring(0,2)
            )
        );

        // Routes the service's success string or failure to the same callback.
        Blocks.Completion completion = new Blocks.Completion<String>(result -> onResult.onResult(result), error -> onResult.onError(error));

        if (PersistenceManager.getSharedInstance().isOperatorModeActive()) {

            OperatorCoreManager coreManager = OperatorCoreManager.getSharedInstance();
            Expert operator = coreManager.getOperator();

            // Each missing credential is reported as MISSING_DATA and returns before any request,
            // leaving the buffer unreset.
            if (operator == null)  {
                onResult.onError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing operator."));
                return;
            }

            String operatorAuthId = operator.userName;
            if (Strings.isEmptyString(operatorAuthId)) {
                onResult.onError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing operator name."));
                return;
            }

            String webToken = operator.webToken;
            if (Strings.isNullOrEmptyString(webToken)) {
                onResult.onError(ErrorFactory.newError(ErrorCode.MISSING_DATA,"Missing webToken."));
                return;
            }

            coreManager.getNetworkInterface().requestSpeechToTextConversion(operatorAuthId, webToken, stt, completion);

        } else {

            CustomerCoreManager coreManager = CustomerCoreManager.getInstance();
            Customer customer = coreManager.getActiveCustomer();

            if (customer == null)  {
                onResult.onError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing customer."));
                return;
            }

            String customerAuthId = customer.getCode();
            if (Strings.isEmptyString(customerAuthId)) {
                onResult.onError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing customer code."));
                return;
            }

            String webToken = customer.getWebToken();
            if (Strings.isNullOrEmptyString(webToken)) {
                onResult.onError(ErrorFactory.newError(ErrorCode.MISSING_DATA,"Missing webToken."));
                return;
            }

            coreManager.getNetworkInterface().requestSpeechToTextConversion(customerAuthId, webToken, stt, completion);

        }

        // Safe to clear here because the request already holds its own encoded string.
        stream.reset();

    }

    public void toggle() {
        Logger.logDebug(TAG, "Recognizer toggle: " + isListening.get());

        if (isListening.get()) {
            // A Handler built without a Looper binds to the calling thread's Looper, so toggle
            // must run on such a thread. The flag stays true during the 300 ms, so trailing audio
            // is still recorded.
            Handler handler = new Handler();
            handler.postDelayed(() -> stopAndRecognize(), 300);
        } else {
            isListening.set(true);
            Logger.logDebug(TAG, "Listening is isListening:" + isListening.get());
        }


    }

    public void setLocale(Locale l) {
        // Stores a BCP 47 tag, for example "en-US" for Locale.US.
        lang = l.toLanguageTag();
    }

    public String getLocale() {
        return lang;
    }

    public interface onResult {
        void onResult(String result);
        void onError(Throwable tr);
    }


}
