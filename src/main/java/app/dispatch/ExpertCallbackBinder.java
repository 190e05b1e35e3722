/*
 * Packs one string argument and an integer kind into a single object that can act as a UI action,
 * a socket payload builder, a join-result mapper, a preference update or a log-tag builder. Each
 * callback switches on kind: a_5 names kinds 1 to 6, onEvent names kinds between 8 and 20, map
 * names 14 and 15, and applyTo names 22 to 28, while j ignores kind. Every switch sends unmatched
 * kinds to its default branch, so any kind still runs some action in every callback.
 */
package app.dispatch;

import com.dorvano.client.layout.fragments.expert.ChannelNotificationRunnable;
import com.dorvano.client.layout.fragments.expert.ExpertChannelNotifier;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelInfoFragment;
import com.dorvano.client.layout.fragments.expert.ExpertSelectionFragment;
import com.dorvano.client.layout.fragments.expert.SwitchingRunnable;
import com.dorvano.data.ChannelJoinResult;
import com.dorvano.network.socket.JsonEventCallback;
import com.dorvano.network.socket.ResultMapper;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.persistence.PreferenceStore;
import com.dorvano.persistence.StorageUpdate;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.utilities.BaseObserver;
import com.jackfelle.jfkit.utilities.ObjectIdentifier;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExpertCallbackBinder implements ParameterizedLazy.Builder, BaseObserver.ExecutionBlock,
						   JsonEventCallback, ResultMapper, StorageUpdate {
  // Selects which action each callback method performs.
  public final int kind;
  /**
   * Passed to runnables and store calls, inserted into payloads or formatted into a tag, according
   * to kind.
   */
  public final String argument;

  public ExpertCallbackBinder(String argument, int kind) {
    this.kind = kind;
    this.argument = argument;
  }

  /**
   * Casts target to the fragment type that the kind expects, so a mismatched target throws
   * ClassCastException. It then queues a runnable through runWhenReady carrying argument and a
   * mode number: kinds 1 and 2 pass 1 and 0 to ExpertChannelNotifier, kinds 3 to 5 pass 0, 2 and 1
   * to SwitchingRunnable, and kind 6 and all others pass 1 and 0 to ChannelNotificationRunnable.
   */
  @Override
  public void a_5(Object target) {
    String value = argument;

    switch (kind) {
      case 1: {
        ExpertSelectionFragment fragment = (ExpertSelectionFragment) target;
        fragment.runWhenReady(new ExpertChannelNotifier(fragment, value, 1));
        return;
      }
      case 2: {
        ExpertSelectionFragment fragment = (ExpertSelectionFragment) target;
        fragment.runWhenReady(new ExpertChannelNotifier(fragment, value, 0));
        return;
      }
      case 3: {
        ExpertChatChannelFragment fragment = (ExpertChatChannelFragment) target;
        fragment.runWhenReady(new SwitchingRunnable(fragment, value, 0));
        break;
      }
      case 4: {
        ExpertChatChannelFragment fragment = (ExpertChatChannelFragment) target;
        fragment.runWhenReady(new SwitchingRunnable(fragment, value, 2));
        break;
      }
      case 5: {
        ExpertChatChannelFragment fragment = (ExpertChatChannelFragment) target;
        fragment.runWhenReady(new SwitchingRunnable(fragment, value, 1));
        break;
      }
      case 6: {
        ExpertChatChannelInfoFragment fragment = (ExpertChatChannelInfoFragment) target;
        fragment.runWhenReady(new ChannelNotificationRunnable(fragment, value, 1));
        return;
      }
      default: {
        ExpertChatChannelInfoFragment fragment = (ExpertChatChannelInfoFragment) target;
        fragment.runWhenReady(new ChannelNotificationRunnable(fragment, value, 0));
        return;
      }
    }

  }

  /**
   * Adds the kind's fields to payload in place. messageId is used only by kinds 10 to 13, through
   * SocketEmitter.putMessageId for 10 and 12 and as a "msgid" key for 11 and 13; kind 20 stores
   * argument under "msgid" instead.
   */
  @Override
  public void onEvent(String messageId, JSONObject payload) throws JSONException {
    switch (kind) {
      case 8:
        payload.put("search", argument);
        return;
      case 9:

        payload.put("numeriqid", argument);
        return;
      case 10:
        SocketEmitter.putMessageId(messageId, payload);
        payload.put("channelid", argument);
        return;
      case 11:
        payload.put("msgid", messageId);
        payload.put("pattern", argument);
        return;
      case 12:
        SocketEmitter.putMessageId(messageId, payload);
        payload.put("channelid", argument);
        return;
      case 13:
        payload.put("msgid", messageId);
        payload.put("pattern", argument);
        payload.put("public", true);
        return;
      case 17:
        payload.put("username", argument);
        return;
      case 18: {
        // country and language are read from the device's default Locale at call time, for example
        // "US" and "en".
        Locale locale = Locale.getDefault();
        payload.put("country", locale.getCountry());
        payload.put("language", locale.getLanguage());
        AppContext.getInstance();
        payload.put("appid", "com.example.client");
        payload.put("email", argument);
        return;
      }
      case 19:
        AppContext.getInstance();
        payload.put("appid", "com.example.client");
        payload.put("platform", "android");
        payload.put("pushtoken", argument);
        payload.put("ringing", true);
        return;
      case 20:
        payload.put("msgid", argument);
        return;
      default:
        // putOpt skips the key when argument is null, so no "operatorName" entry appears in that
        // case.
        payload.putOpt("operatorName", argument);
    }
  }

  /**
   * For kind 14 and any other kind except 15, a result whose identifier is null is rebuilt with
   * argument and the same properties, and a result that has an identifier is returned as is. Kind
   * 15 always rebuilds, replacing any existing identifier.
   */
  @Override
  public Object map(Object value) {
    ChannelJoinResult result = (ChannelJoinResult) value;

    switch (kind) {
      case 14:
        if (result.getIdentifier() == null) {
          Map properties = result.getProperties();
          result = new ChannelJoinResult(argument, properties);
        }

        return result;
      case 15: {
        Map properties = result.getProperties();
        return new ChannelJoinResult(argument, properties);
      }
      default:
        if (result.getIdentifier() == null) {
          Map properties = result.getProperties();
          result = new ChannelJoinResult(argument, properties);
        }

        return result;
    }
  }

  /**
   * Applies one PersistenceStore change chosen by kind, with argument as the value, and returns
   * that call's boolean; kinds outside 22 to 28 set the workflows JWT token.
   */
  @Override
  public boolean applyTo(PreferenceStore source) {
    String value = argument;
    switch (kind) {
      case 22:
        return PersistenceStore.setExpertCustomerInvitationPlatform(value, source);
      case 23:
        return PersistenceStore.setExpertCustomerInvitationExpiration(value, source);
      case 24:
        return PersistenceStore.setExpertCustomerInvitationPhonePrefix(value, source);
      case 25:
        return PersistenceStore.setExpertCustomerInvitationVisibility(value, source);
      case 26:
        return PersistenceStore.removeFavoritedCompany(value, source);
      case 27:
        return PersistenceStore.setServiceQubeLinkedCompanyCode(value, source);
      case 28:
        return PersistenceStore.removeCustomer(value, source);
      default:
        return PersistenceStore.setWorkflowsJwtToken(value, source);
    }
  }

  /**
   * Target must be a LogTagSupplier. Argument "Chat" with identifier 42 gives "Chat<42>";
   * Locale.US keeps the number in ASCII digits whatever the default locale is.
   */
  @Override
  public Object j(Object target) {
    LogTagSupplier supplier = (LogTagSupplier) target;
    long identifier = ObjectIdentifier.getIdentifier(supplier);
    return String.format(Locale.US, "%s<%d>", (Object[]) new Object[] { argument, identifier });
  }
}
