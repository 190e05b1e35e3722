package app.dispatch;

import android.os.CountDownTimer;
import android.webkit.ValueCallback;

import androidx.activity.result.ActivityResult;
import androidx.core.graphics.Insets;
import androidx.recyclerview.widget.RecyclerView;

import app.runtime.TaskRunnable;

import com.dorvano.assistance.AssistanceListener;
import com.dorvano.assistance.AssistanceSession;
import com.dorvano.assistance.speech.SpeechController;
import com.dorvano.assistance.speech.SpeechObserver;
import com.dorvano.assistance.VideoFrameListener;
import com.dorvano.client.databinding.TranslatedMessageBinding;
import com.dorvano.client.dependencies.webrtc.VideoCaptureFormat;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.LanguageTag;
import com.dorvano.data.TranslationSettings;
import com.dorvano.client.layout.adapters.viewholders.chat.room.TextMessageViewHolder;
import com.dorvano.client.layout.drawer.BaseViewHolder;
import com.dorvano.client.layout.fragments.customer.CustomerWebHomeFragment;
import com.dorvano.video.NativeVideoCapturer;
import com.jackfelle.jfkit.core.operations.AsynchronousOperation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Timers;

import rows.MessageRow;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * One object serves several callback interfaces; kind selects what each callback does with the
 * values the router was built with (first, second, third). A kind only means something for the
 * callback it reaches through; any other kind does nothing there.
 */
public final class CallbackRouter implements Observers.NotificationBlock, Timers.OnFinishBlock, Blocks.FailureBlock,
    Blocks.BlockWithBoolean {
  public final int kind;
  public final Object first;
  public final Object second;
  public final Object third;

  public CallbackRouter(Object first, int kind, Object second) {
    this(first, second, null, kind);
  }

  public CallbackRouter(Object first, Object second, Object third, int kind) {
    this.kind = kind;
    this.first = first;
    this.second = second;
    this.third = third;
  }

  /**
   * The failure of a chat file upload (kind -1): logged under the sender's tag.
   */
  public CallbackRouter(LogTagSupplier logTag, File file) {
    this(logTag, file, null, -1);
  }

  @Override
  public void a_5(Object object) {
    switch (this.kind) {
      // The session's listeners learn its new translation settings.
      case 12:
        ((com.dorvano.assistance.AssistanceListener) object).onAssistantSettingsChanged(
            (com.dorvano.assistance.AssistanceSession) this.first, (com.dorvano.data.TranslationSettings) this.second);
        return;
      // A text message row shows its original and translated text, each with its language's flag;
      // an empty text hides its group.
      case 20: {
        TextMessageViewHolder holder = (TextMessageViewHolder) this.first;
        TranslatedMessageBinding binding = (TranslatedMessageBinding) this.second;
        ChatRoomMessage message = ((MessageRow) object).message;
        LanguageTag from = message.getTranslationFrom();
        LanguageTag to = message.getTranslationTo();
        TextMessageViewHolder.bindTextWithGroup(binding.originalTextRow, binding.originalTextLabel, message.getSpannedText());
        TextMessageViewHolder.bindTextWithGroup(binding.translatedTextRow, binding.translatedTextLabel,
            message.getTranslationText());
        holder.bindFlag(binding.originalLanguageImage, from == null ? null : from.language);
        holder.bindFlag(binding.translatedLanguageImage, to == null ? null : to.language);
        return;
      }
      // The speech controller's observers learn its new video frame source.
      case 16:
        ((SpeechObserver) object).onSourceChanged((SpeechController) this.first, (VideoFrameListener) this.second);
        return;
      // The video capturer switches to the new capture format.
      case 19: {
        VideoCaptureFormat format = (VideoCaptureFormat) this.second;
        ((NativeVideoCapturer) object).changeCaptureFormat(format.width, format.height, format.framerate);
        return;
      }
      // The drawer's new insets reach every row shown in its list; the others get them when bound.
      case 21: {
        RecyclerView recyclerView = (RecyclerView) object;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
          RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
          if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).setState((Insets) this.second);
          }
        }
        return;
      }
      // The peer's "picture" request (its value the picture's largest side): the call screen takes
      // the picture from the camera, uploads it to the assistance and answers with the picture's
      // ids ({"assistance_id", "attachment_id"}; the upload's reply is the picture's address, its
      // last segment the id). The expert's screen, which asked, lists the picture it is answered.
      case 17: {
        com.dorvano.client.dependencies.webrtc.AssistanceContext context = (com.dorvano.client.dependencies.webrtc.AssistanceContext) this.first;
        com.dorvano.client.dependencies.webrtc.activities.CallActivity activity = (com.dorvano.client.dependencies.webrtc.activities.CallActivity) object;
        if (context.isExpertMode()) {
          org.json.JSONObject picture = utils.JsonUtils.parseObject((String) this.second);
          String assistanceId = picture == null ? null : utils.JsonUtils.getString(picture, "assistance_id", null);
          String attachmentId = picture == null ? null : utils.JsonUtils.getString(picture, "attachment_id", null);
          if (assistanceId != null && attachmentId != null) {
            activity.onAttachmentPicked(assistanceId, attachmentId);
          }
          return;
        }
        activity.captureFrame(Integer.parseInt((String) this.second),
            new Blocks.Completion<>(path -> {
              Logger2.info(this.first, "Picture uploaded. [path = '" + path + "']");
              org.json.JSONObject picture = new org.json.JSONObject();
              try {
                picture.put("assistance_id", activity.getAssistanceID());
                picture.put("attachment_id", android.net.Uri.parse((String) path).getLastPathSegment());
              } catch (org.json.JSONException ignored) {
              }
              context.sendCommand("picture", picture, false);
            }, error -> Logger2.error(this.first, "Failed to take the picture.")));
        return;
      }
      // The queue screen's stop button: its activity leaves the company's queue.
      case 22:
        ((com.dorvano.client.layout.activities.CustomerActivity) this.second).leaveCompanyQueue((com.dorvano.data.Company) object);
        return;
      // The file chooser's result goes to the waiting web page callback.
      case 26:
        CustomerWebHomeFragment.completeFileChooser((CustomerWebHomeFragment) this.first, (ActivityResult) this.second,
            (ValueCallback) object);
        return;
      default:
        return;
    }
  }

  /**
   * Kinds 13 and 14 end a blink shape's fade in or out: the next step runs if the shape still
   * exists.
   */
  @Override
  public void g(CountDownTimer timer) {
    if (this.kind == 13 || this.kind == 14) {
      if (((WeakReference) this.first).get() != null) {
        ((Blocks.Block) this.second).b();
      }
    }
  }

  @Override
  public void i(Throwable error) {
    switch (this.kind) {
      // The text to speech request failed: the temporary file is deleted and the waiting operation
      // ends.
      case 15:
        Logger2.error(this.first, "Failed to execute text to speech conversion.");
        ((TaskRunnable) this.second).run();
        return;
      // Starting the session failed: its waiting operation ends so that the queue goes on.
      case 29:
        AsynchronousOperation.finishOperation((AsynchronousOperation) ((Hook) this.second).get());
        return;
      case -1:
        Logger2.error(this.first, "Failed to upload file. [file = '" + ((File) this.second).getName() + "']");
        return;
      default:
        return;
    }
  }

  /**
   * Kind 27: once the session's permissions have been asked for, the service start goes on.
   */
  @Override
  public void f(boolean granted) {
    if (this.kind == 27) {
      ((Blocks.Block) this.second).b();
    }
  }
}
