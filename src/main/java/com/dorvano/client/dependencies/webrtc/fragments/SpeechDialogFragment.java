/*
 * Shows recognized speech in a popup dialog, either as the sender's own text, which may be
 * editable, or as source and translated text, each prefixed by its language code. onCreate reads
 * the settings from the arguments bundle and onCreateView builds the buttons and text from them. A
 * countdown is created in onResume when the timeout is positive and cancelled in onPause, so a new
 * timer is made from the stored timeout after each pause. When it finishes, an editable dialog
 * submits its text and a read-only one asks the listener to close it. The listener is cast to
 * CallActivity to deliver the result and close the dialog by its tag.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvano.client.R;
import com.dorvano.client.core.CustomerIncomingChatHandler;
import com.dorvano.client.core.ExpertIncomingChatHandler;
import com.dorvano.client.dependencies.webrtc.activities.CallActivity;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.roots.BaseFragment;
import com.jackfelle.jfkit.utilities.Timers;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

import utils.FeatureFlags;
import voice.TextFormatter;
import helpers.EditTextHelper;

public class SpeechDialogFragment extends BaseFragment {

  private EditText editText;

  private String text;

  /**
   * Set through setListener and read through getListener; every caller null-checks the result
   * before use.
   */
  private WeakReference<SpeechDialogListener> listener;

  private boolean editable, sender;

  /**
   * Null means no countdown exists, and onResume only creates a timer while this is null.
   */
  private CountDownTimer timer;

  /**
   * Zero or a negative value disables the countdown. startEditing sets it to zero so that a later
   * resume does not start one again.
   */
  private long timeout;

  private String textLanguageCode;

  private String translatedText;

  private String translatedTextLanguageCode;

  private String title;

  public static void closeWithListener(SpeechDialogFragment self, SpeechDialogListener listener) {
    // Stops the countdown without clearing it, then lets the activity close this dialog.
    final CountDownTimer timer = self.timer;
    if (timer != null) {
      timer.cancel();
    }

    final CallActivity activity = (CallActivity) listener;
    String tag = self.getTag();
    if (tag != null) activity.closeDialog(tag);
  }

  /**
   * Clearing the field as well as cancelling is what lets onResume create a fresh timer after the
   * next pause.
   */
  public static void cancelTimer(SpeechDialogFragment self, CountDownTimer timer) {
    timer.cancel();
    self.timer = null;
  }

  /**
   * Runs when the countdown ends. submitEdit leaves the dialog open if the text is empty or there
   * is no listener. The timer is cleared afterwards so that a later resume can start again.
   */
  public static void onTimerFinished(SpeechDialogFragment self) {
    if (self.editable) {
      self.submitEdit();
    } else {
      final SpeechDialogListener listener = self.getListener();

      if (listener != null) {
        final CallActivity activity = (CallActivity) listener;
        String tag = self.getTag();
        if (tag != null) activity.closeDialog(tag);
      }
    }

    if (self.timer != null) {
      cancelTimer(self, self.timer);
    }
  }

  public static void startEditing(SpeechDialogFragment self) {
    // Makes the field accept multi-line text with capitalised sentences, then moves the cursor to
    // the end of the existing text.
    self.editText.setInputType(
        InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    self.editText.requestFocus();
    self.editText.setSelection(self.editText.getText().toString().length());

    // Editing disables the automatic timeout.
    self.timeout = 0L;

    if (self.timer != null) {
      cancelTimer(self, self.timer);
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    var args = getArguments();

    if (args != null) {
      // Missing keys fall back to false, null or 0L, so a bundle without a timeout gives a dialog
      // with no countdown.
      editable = args.getBoolean("isEditable");

      sender = args.getBoolean("isSender");

      text = args.getString("text");

      textLanguageCode = args.getString("textLanguageCode");

      timeout = args.getLong("timeout");

      title = args.getString("title");

      translatedText = args.getString("translatedText");

      translatedTextLanguageCode = args.getString("translatedTextLanguageCode");
    }
  }

  @Override
  public final View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.recognized_dialog_layout, container, false);

    editText = view.findViewById(R.id.edText);

    // A read-only dialog disables the text field, and submitEdit is then only reached by code
    // paths other than typing.
    if (!editable) editText.setEnabled(false);

    // A receiver sees both texts on two lines: with codes en and de this shows "(en) Hello" then
    // "(de) Hallo". A null code or text shows up as the word null because of string concatenation.
    editText.setText(
        sender
            ? text
            : "("
                + textLanguageCode
                + ") "
                + text
                + "\n("
                + translatedTextLanguageCode
                + ") "
                + translatedText);

    View editButton = view.findViewById(R.id.tvEdit);
    // The edit action receives the fragment directly, while the other buttons get a weak reference
    // to it.
    editButton.setOnClickListener(
        new ActionClickListener(3, this));
    editButton.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);

    var weakReference = new WeakReference<>(this);

    View sendButton = view.findViewById(R.id.tvSend);
    sendButton.setOnClickListener(
        new ActionClickListener(0, weakReference));
    sendButton.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);

    View playButton = view.findViewById(R.id.tvPlay);
    playButton.setVisibility(sender ? View.INVISIBLE : View.VISIBLE);
    playButton.setOnClickListener(
        new ActionClickListener(
            1, weakReference));

    View closeButton = view.findViewById(R.id.tvClose);
    closeButton.setOnClickListener(
        new ActionClickListener(2, weakReference));

    // Spoken labels are set only when the accessibility flag is on.
    if (FeatureFlags.accessibilityEnabled) {
      TextFormatter.setLabel(closeButton, getString(R.string.general_cancel), null);

      TextFormatter.setLabel(
          editButton, getString(R.string.assistance_translate_change), null);

      TextFormatter.setLabel(
          playButton, getString(R.string.assistance_translate_replay), null);

      TextFormatter.setLabel(sendButton, getString(R.string.general_send), null);
    }

    ((TextView) view.findViewById(R.id.tvTitle)).setText(title);

    return view;
  }

  @Override
  public final void onDestroy() {
    // Expert mode decides which chat handler has its pending operation cancelled when the dialog
    // goes away.
    if (PersistenceStore.isExpertModeActive()) {
      ExpertIncomingChatHandler.getInstance().cancelPendingOperation();
    } else {
      CustomerIncomingChatHandler.getInstance().cancelPendingOperation();
    }

    super.onDestroy();
  }

  @Override
  public final String getTagName() {
    return "SpeechDialogFragment";
  }

  @Override
  public final void onStart() {
    super.onStart();

    int popupWidth = getResources().getDimensionPixelSize(R.dimen.popup_width);

    int popupHeight = getResources().getDimensionPixelSize(R.dimen.popup_height);

    // Assumes the fragment is shown as a dialog, since getDialog() is used without a null check,
    // and sizes the window from the popup dimensions.
    getDialog().getWindow().setLayout(popupWidth, popupHeight);
  }

  @Override
  public final void onResume() {
    super.onResume();

    // Both conditions are needed: the null check stops a second timer while one is still running,
    // and the timeout check keeps editing or a zero timeout from starting one.
    if (this.timer == null && this.timeout > 0) {
      this.timer = Timers.b(this.timeout, new SpeechTimeoutHandler(this));
      this.timer.start();
    }
  }

  @Override
  public final void onPause() {
    if (this.timer != null) {
      cancelTimer(this, this.timer);
    }

    super.onPause();
  }

  public final SpeechDialogListener getListener() {
    return Utilities.unwrapObject(this.listener);
  }

  /**
   * Does nothing and leaves the dialog open when the text is empty or no listener is set.
   * Otherwise the result is delivered before the dialog is closed by its tag.
   */
  public final void submitEdit() {
    String t = EditTextHelper.getText(this.editText);

    if (!TextUtils.isEmpty(t)) {
      final SpeechDialogListener listener = getListener();

      if (listener != null) {
        final CallActivity activity = (CallActivity) listener;
        activity.setSpeechResult(t);
        String tag = getTag();
        if (tag != null) activity.closeDialog(tag);
      }
    }
  }

  public final void setListener(SpeechDialogListener listener) {
    this.listener = Utilities.weakWrapObject(listener);
  }
}
