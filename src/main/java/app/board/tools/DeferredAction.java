/*
 * Packages the arguments of one deferred operation so it can later be run as a block against a
 * target object, with kind picking which of three operations a_5 performs. Kind 0 draws a 3D text
 * shape on a BoardView through its toolbar delegate and records it with the creator. Kind 1 sends
 * a customer queue-entry request over the CustomerNetworkManager socket, and kind 2 creates an
 * expert chat channel over the ExpertNetworkManager socket. Each constructor fixes kind and fills
 * the same generic slots, so a_5 casts each slot back to the type its constructor stored, and the
 * object passed to a_5 must match the kind.
 */
package app.board.tools;

import com.dorvano.client.dependencies.webrtc.activities.ExpertSessionCallback;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.DrawingToolbarCallbacks;
import com.dorvano.client.layout.activities.ActionBlock;
import com.dorvano.client.layout.activities.AuthRequestBlock;
import com.dorvano.core.managers.ChatChannelCallback;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatChannel2;
import com.dorvano.data.CompanyInfo;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.utilities.Executor;
import app.chat.requests.CustomerNetworkManager;
import app.chat.requests.ExpertNetworkManager;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import trackables.Trackable;
import f7.ShapeEvent;
import scene.TextShape3D;

import java.util.ArrayList;
import java.util.Locale;

public final class DeferredAction
        implements Blocks.BlockWithObject,
        Executor.ExecutorBlock
{
    /**
     * Fixed by the constructor used: 0 for the shape constructor, 1 for the all-strings
     * constructor, 2 for the chat-channel constructor. a_5 treats every value other than 0 and 1
     * as the chat-channel case.
     */
    public final int kind;

    /**
     * Generic slots whose types depend on kind. For kind 0 they hold the Shape3DCreatorV2, the
     * FocusListener and the anchor Trackable, for kind 1 three strings, and for kind 2 the
     * ChatChannel, the list and the LogTagSupplier.
     */
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final String text;
    public final String id;
    /**
     * Holds the caller's Blocks.Completion for kinds 1 and 2, but the Geometry.Point of the text
     * for kind 0, where it is only logged.
     */
    public final Object callback;

        /**
         * The three strings are stored in order in primary, secondary and tertiary, but a_5 passes
         * them to ExpertSessionCallback reordered as text, secondary, id, primary, tertiary.
         */
        public DeferredAction(String text, String id, String primaryValue, String secondaryValue, String tertiaryValue, Blocks.Completion completion)
        {
            kind = 1;
            this.text = text;
            this.id = id;
            primary = primaryValue;
            secondary = secondaryValue;
            tertiary = tertiaryValue;
            callback = completion;
        }

        public DeferredAction(String text, ChatChannel chatChannel, ArrayList list, LogTagSupplier logTagSupplier, String id, Blocks.Completion completion)
        {
            kind = 2;
            this.text = text;
            primary = chatChannel;
            secondary = list;
            tertiary = logTagSupplier;
            this.id = id;
            callback = completion;
        }


    /**
     * Kind 0: callback doubles as storage for the point, which a_5 uses only in the log message.
     */
    public DeferredAction(Shape3DCreatorV2 shape3DCreator, FocusListener focusListener, Trackable deferred, String text, String id, Geometry.Point point)
    {
        kind = 0;

            primary = shape3DCreator;
            secondary = focusListener;
            tertiary = deferred;
            this.text = text;
            this.id = id;
            callback = point;
    }

    /**
     * Runs the stored operation against action. If action has the wrong type for the kind, the
     * cast fails with a ClassCastException.
     */
    @Override
    public final void a_5(Object action)
    {
        switch (kind) {
            case 0: {
                final Shape3DCreatorV2 shape3DCreatorV2 = (Shape3DCreatorV2)primary;
                final FocusListener focusListener = (FocusListener)secondary;
                final Trackable deferred = (Trackable)tertiary;
                Geometry.Point point = (Geometry.Point)callback;
                // The target is reached through SceneTarget and then cast to BoardView, so the
                // object passed in must be a BoardView that implements SceneTarget.
                SceneTarget sceneTarget = (SceneTarget)action;
                BoardView boardView = (BoardView)sceneTarget;
                Integer primaryColor = boardView.getShapePrimaryColor();
                DrawingToolbarCallbacks drawingToolbarCallbacks = boardView.getDelegate();
                Trackable textDeferred;
                if (drawingToolbarCallbacks != null) {
                    int defaultValue = BoardView.DEFAULT_VALUE;
                    // The stored trackable, the text and the view's current primary colour (an
                    // Integer that may be null) go to the delegate, which returns the trackable of
                    // the new text shape.
                    textDeferred = drawingToolbarCallbacks.addTextShape(deferred,text,primaryColor);
                } else {
                    textDeferred = null;
                }
                // No delegate, or a null addTextShape result, means no shape is added and nothing is
                // logged.
                if (textDeferred != null) {
                    Locale locale = Locale.US;
                    String textValue = text;
                    String idValue = id;
                    Logger2.log(shape3DCreatorV2, String.format(locale, "Drawn 3D text. [id = \'%s\'; position = \'%s\'; text = \'%s\']", new Object[]{id,point,textValue}));
                    // The shape event is named by the stored id rather than a fresh tag, and it
                    // carries the new trackable.
                    ShapeEvent shape = new TextShape3D(idValue);
                    shape.shape = textDeferred;
                    focusListener.addShape(shape);
                }
                break;
            }
            case 1: {
                String primaryValue = (String)primary;
                String idValue = id;
                String secondaryValue = (String)secondary;
                String textValue = text;
                CustomerNetworkManager customerNetworkManager = (CustomerNetworkManager)action;
                SocketEmitter socketEmitter = customerNetworkManager.getSocketClient();
                SocketCommand expertMessageType = SocketCommand.CUSTOMER_ASSISTANCE_ENTER_QUEUE;
                // Worked order: with text "T", id "I", primary "P", secondary "S" and tertiary
                // "U", the callback is built with ("T", "S", "I", "P", "U").
                ExpertSessionCallback bootCallback = new ExpertSessionCallback(textValue,secondaryValue,idValue,primaryValue,(String)tertiary);
                Blocks.Completion completion = (Blocks.Completion)callback;
                // The reply is decoded as CompanyInfo, and the caller's completion gets it
                // unchanged.
                socketEmitter.sendOperation(expertMessageType,bootCallback,CompanyInfo.class,null,completion);
                break;
            }
            // Reached for kind 2 and for any other kind not matched above.
            default: {
                String textValue = text;
                ChatChannel chatChannel= (ChatChannel) primary;
                ArrayList list = (ArrayList)secondary;
                LogTagSupplier logTagSupplier = (LogTagSupplier)tertiary;
                String idValue = id;
                Blocks.Completion compCall= (Blocks.Completion) callback;
                ExpertNetworkManager expertNetworkManager = (ExpertNetworkManager)action;
                SocketEmitter socketEmitter = expertNetworkManager.getSocketClient();
                boolean callsEnabled = chatChannel.isCallsEnabled();
                // Both callbacks share the log tag supplier, the id and the caller's completion
                // and differ only in their tag: 6 for success, 7 for failure. They are then
                // combined into the single completion used for the request.
                ChatChannelCallback successCallback = new ChatChannelCallback(logTagSupplier,idValue,compCall,6);
                ChatChannelCallback failureCallback = new ChatChannelCallback(logTagSupplier,idValue,compCall,7);
                Blocks.Completion completion = new Blocks.Completion(successCallback,failureCallback);
                SocketCommand expertMessageType = SocketCommand.EXPERT_CHAT_CHANNEL_CREATE;
                // Both request blocks carry the text and the calls-enabled flag read from the
                // channel just above; only the ActionBlock also gets the list. The reply is
                // decoded as ChatChannel2.
                ActionBlock authBlock = new ActionBlock(textValue,list,callsEnabled, 4);
                AuthRequestBlock bootBlock = new AuthRequestBlock(textValue,callsEnabled, 3);
                socketEmitter.sendOperation(expertMessageType,authBlock,ChatChannel2.class,bootBlock,completion);
                break;
            }
        }
    }
}
