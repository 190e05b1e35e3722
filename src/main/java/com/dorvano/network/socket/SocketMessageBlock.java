/*
 * One class serves four callback types, holding a kind and three untyped slots whose meaning
 * depends on which callback runs, so each construction must fill the slots with the types that
 * callback casts to. a_5 either forwards a parsed socket event to a SocketListener2 (kind 0) or
 * turns a guest sign-in reply into a Customer; onEvent builds an outgoing text message; a wraps a
 * received ChatMessage2 into a ChatRoomMessage2 with its alert flag.
 */
package com.dorvano.network.socket;

import com.dorvano.data.AccountInfo;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage2;
import com.dorvano.data.Customer;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Utilities;
import app.dispatch.Logger2;
import utils.DateFormatter;
import utils.JsonUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class SocketMessageBlock implements Observers.NotificationBlock, Blocks.SuccessBlock, Utilities.IfLetGetBlock, JsonEventCallback {

  public final int kind;

  public final Object first;
  public final Object second;
  public final Object third;

  public SocketMessageBlock(int kind, Object first, Object second, Object third) {
    this.kind = kind;
    this.first = first;
    this.second = second;
    this.third = third;
  }

  /**
   * Sets kind 2 for use through a; the arguments arrive as message JSON, listener, manager but
   * land in first, third and second.
   */
  public SocketMessageBlock(JSONObject first, SocketListener third, SocketManager second) {
    this.kind = 2;
    this.first = first;
    this.third = third;
    this.second = second;
  }

  @Override
  public void a_5(Object input) {
    switch (kind) {
      case 0:
        final SocketMessageParser parser = (SocketMessageParser) first;
        final SocketManager socket = (SocketManager) second;
        final Object[] parameters = (Object[]) third;
        final SocketListener2 listener = (SocketListener2) input;
        // Only the first item of the event parameters is parsed, and parser.type tells the
        // listener which event it was.
        listener.onEvent(socket, parser.type, parser.parse(Utilities.getFirstArrayItem(parameters)));
        return;
    }

    // A guest signed in: its code and password, and the web token of the reply.
    final String customerId = (String) first;
    final String password = (String) second;
    final Blocks.Completion completion = (Blocks.Completion) third;
    final String webToken = (String) input;
    final Customer customer = new Customer(customerId);

    customer.guest = true;
    // A guest signs in again under its code (loginGuest reads it as the user name).
    customer.userName = customerId;
    customer.password = password;
    customer.webToken = webToken;
    completion.executeWithResult(customer);
  }

  @Override
  public void onEvent(String messageId, JSONObject messageJson) throws JSONException {
    final Date date = (Date) first;
    final String roomId = (String) second;
    final String text = (String) third;
    JSONObject messageContent;

    // A failure building the content is logged and msg is put as null, which org.json treats as
    // removing the key, so the result then holds no msg entry.
    try {
      messageContent = new JSONObject();
      messageContent.put("date", DateFormatter.formatDate(date, false));
      messageContent.put("roomid", roomId);
      messageContent.put("text", text);
      messageContent.put("type", "Text");
    } catch (JSONException ee) {
      Logger2.errorTagged("JSON", "Failed to prepare new JSON object.");
      messageContent = null;
    }

    // These puts sit outside the try, so their JSONException reaches the caller, as onEvent
    // declares.
    messageJson.put("msgid", messageId);
    messageJson.put("msg", messageContent);
  }

  @Override
  public Object a(Object input) {
    final JSONObject messageJson = (JSONObject) first;
    final SocketListener listener = (SocketListener) third;
    final ChatMessage2 message = (ChatMessage2) input;
    final String companyName = JsonUtils.optStringOrNull(messageJson, "company_name", null);
    // The listener slot must hold a BaseSocketController, because its controller supplies the
    // company code.
    final BaseSocketController socket = (BaseSocketController) listener;
    final NamedEntry channel = socket.getController();
    final String companyCode = channel == null ? null : channel.getDescription();
    final boolean hasAlert;

    // A message whose sender matches the company code honours its alert flag, defaulting to true;
    // any other sender always alerts. A null controller gives a null code, which equals never
    // matches.
    if (message.getSender().first.equals(companyCode)) {
      final Boolean alert = JsonUtils.optBooleanOrNull("alert", messageJson);
      hasAlert = alert != null ? alert : Boolean.TRUE;
    } else {
      hasAlert = true;
    }

    // The third argument is the negation: alert false from the company gives true, and any
    // alerting message gives false.
    return new ChatRoomMessage2(message, companyName, !hasAlert);
  }

}
