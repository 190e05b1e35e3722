/*
 * Popup that shows a recognized chat message. The sender gets an editable copy to send, and a
 * receiver gets the message with its translation and a replay button. newInstance packs the inputs
 * into the arguments bundle, onCreate reads them back, and onCreateView wires buttons whose
 * actions go to a weakly held Delegate. A timer auto-sends (sender) or dismisses (receiver) after
 * five seconds; focus changes and replay taps restart it, and editing cancels it. On destroy the
 * delegate hears that speaking stopped, and the operator or customer message handler finishes its
 * pending async operation.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorvano.client.R;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.WearML;
import com.dorvano.client.core.CustomerIncomingChatMessageHandler;
import com.dorvano.client.core.OperatorIncomingChatMessageHandler;
import com.dorvano.data.old.OldChatMessageTranslation;
import com.dorvano.persistence.PersistenceManager;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class AssistanceRecognizedDialogFragment extends DialogFragment {

    public interface Delegate {
        void onSendChatMessage(AssistanceRecognizedDialogFragment dialog, String message);
        void onReplyButtonTapped(AssistanceRecognizedDialogFragment dialog, String message);
        void onSendSpeaking(AssistanceRecognizedDialogFragment dialog, boolean speaking);
    }

    /**
     * Held weakly and set only through newInstance, not stored in the arguments; getDelegate can
     * return null, so every caller checks it.
     */
    private WeakReference<Delegate> _delegate;

    protected Delegate getDelegate() { return Utilities.unwrapObject(_delegate); }
    protected void setDelegate(Delegate delegate) { _delegate = Utilities.weakWrapObject(delegate); }

    /**
     * Bundle keys here must match the ones read back in onCreate.
     */
    public static AssistanceRecognizedDialogFragment newInstance(Delegate _delegate, String _title, String _message, OldChatMessageTranslation _translation, boolean _isSender) {
        AssistanceRecognizedDialogFragment dialog = new AssistanceRecognizedDialogFragment();
        dialog.setDelegate(_delegate);
        Bundle args = new Bundle();
        args.putString("title", _title);
        args.putString("message", _message);
        args.putSerializable("translation", _translation);
        args.putBoolean("isSender", _isSender);
        dialog.setArguments(args);

        return dialog;
    }

    private EditText editText;
    private String title;
    private String message;
    private OldChatMessageTranslation translation;
    private boolean isSender;

    private Timer timer;

    /**
     * Milliseconds, used as both the first delay and the repeat period of the dismiss timer.
     */
    private final long AUTO_DISMISS_TIME = 5000;

    public AssistanceRecognizedDialogFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the fragment was built by newInstance; otherwise getArguments returns null.
        title = getArguments().getString("title");
        message = getArguments().getString("message");
        translation = (OldChatMessageTranslation) getArguments().getSerializable("translation");
        isSender = getArguments().getBoolean("isSender");


    }

    @Override
    public void onDestroy() {
        Delegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onSendSpeaking(this, false);
        }

        // Operator mode decides which handler's pending operation is finished.
        if (PersistenceManager.getSharedInstance().isOperatorModeActive()) {
            OperatorIncomingChatMessageHandler.getSharedInstance().finishPendingAsyncOperation();

        } else {
            CustomerIncomingChatMessageHandler.getSharedInstance().finishPendingAsyncOperation();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume so the dialog window keeps the fixed popup dimensions.
        int width = getResources().getDimensionPixelSize(R.dimen.popup_width);
        int height = getResources().getDimensionPixelSize(R.dimen.popup_height);
        getDialog().getWindow().setLayout(width, height);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.recognized_dialog_layout, container, false);

        editText = view.findViewById(R.id.edText);
        // Receivers can only read the text.
        if (!isSender) {
            editText.setEnabled(false);
        }
        // The translation is read only for receivers. With from "en" and to "de" it shows "(en)
        // Hello" on one line and "(de) Hallo" on the next.
        editText.setText(isSender ? message : ("(" + translation.getFrom() + ") " + message + "\n" + "(" + translation.getTo() + ") " + translation.getText()));

        View btnEdit = view.findViewById(R.id.tvEdit);
        btnEdit.setOnClickListener(v -> {
            // Switches to capitalized multiline text and puts the caret at the end. Cancelling the
            // timer stops an auto-send while the user is editing; the timer already exists because
            // startDismissTimer runs before the view is shown.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            editText.requestFocus();

            editText.setSelection(editText.getText().toString().length());
            timer.cancel();
        });

        btnEdit.setVisibility(isSender ? View.VISIBLE : View.INVISIBLE);

        // Listeners reach the fragment through a weak reference and do nothing once it has been
        // collected.
        WeakReference<AssistanceRecognizedDialogFragment> weakFragment = new WeakReference<>(this);

        View btnSend = view.findViewById(R.id.tvSend);
        btnSend.setOnClickListener(v -> {
            AssistanceRecognizedDialogFragment fragment = weakFragment.get();
            if (fragment != null) {
                fragment.send();
            }
        });

        btnSend.setVisibility(isSender ? View.VISIBLE : View.INVISIBLE);

        // Any focus change, gained or lost, restarts the five-second countdown.
        editText.setOnFocusChangeListener((v, hasFocus) -> {

            startDismissTimer();
        });

        View btnPlayAudio = view.findViewById(R.id.tvPlay);
        btnPlayAudio.setVisibility(isSender ? View.INVISIBLE : View.VISIBLE);
        btnPlayAudio.setOnClickListener(v -> {
            AssistanceRecognizedDialogFragment fragment = weakFragment.get();
            if (fragment == null) { return; }

            // Replaying restarts the countdown and hands the delegate the original message, not
            // the edited text.
            fragment.startDismissTimer();

            Delegate delegate = fragment.getDelegate();
            if (delegate != null) {
                delegate.onReplyButtonTapped(fragment, fragment.message);
            }
        });

        View btnClose = view.findViewById(R.id.tvClose);
        btnClose.setOnClickListener(v -> dismissAllowingStateLoss());

        // Voice commands are registered only when the smart-glasses voice layer is ready.
        if (AppGlobals.SMARTGLASSES_WEARML_READY) {
            WearML.registerVoiceCommand(btnClose, getString(R.string.general_cancel));
            WearML.registerVoiceCommand(btnEdit, getString(R.string.assistance_translate_change));
            WearML.registerVoiceCommand(btnPlayAudio, getString(R.string.assistance_translate_replay));
            WearML.registerVoiceCommand(btnSend, getString(R.string.general_send));
        }

        // The first countdown starts as soon as the view is built.
        startDismissTimer();

        ((TextView) view.findViewById(R.id.tvTitle)).setText(title);

        return view;

    }

    /**
     * Safe to call before any timer exists.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Each call replaces the previous timer. The task runs on the Timer's own thread, so the send
     * or dismiss is posted to the main looper. Cancelling the timer after the first run stops the
     * periodic repeat, so the action fires once.
     */
    private void startDismissTimer() {
        cancelTimer();

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (isSender) {
                        AssistanceRecognizedDialogFragment.this.send();

                    } else {
                        dismissAllowingStateLoss();
                    }
                });

                timer.cancel();
            }
        }, AUTO_DISMISS_TIME, AUTO_DISMISS_TIME);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops a pending auto-send or dismiss from firing after the dialog closes.
        timer.cancel();
        super.onDismiss(dialog);
    }

    /**
     * Sends the current, possibly edited, text only if it is non-empty and a delegate exists; the
     * dialog closes either way.
     */
    private void send() {
        String text = editText.getText().toString();
        Delegate delegate = getDelegate();
        if (null != delegate && !Strings.isNullOrEmptyString(text)) {
            delegate.onSendChatMessage(this, text);
        }

        dismissAllowingStateLoss();
    }
}
