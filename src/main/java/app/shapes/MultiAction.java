/*
 * Kind-switched callback: each instance holds a payload and a boolean, and a_5 reads its argument
 * as a different listener or value for each kind. Kind 0 forwards the flag to the board view, and
 * kinds 1 and 3 notify peer and session observers. Kind 2 merges a fetched company into the stored
 * default, and kind 4 turns a downloaded response body into an Image for a completion. Every other
 * kind sends an assistance-stop request over the socket. Callers must pair kind, payload type and
 * argument type exactly, or the casts fail.
 */
package app.shapes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.bridge.FlagOption;
import app.chat.requests.NetworkManager;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import okhttp3.ResponseBody;

import com.dorvano.client.dependencies.webrtc.AssistanceContext;
import com.dorvano.client.dependencies.webrtc.PeerEventListener;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.layout.activities.CustomerActionBlock2;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.fragments.expert.DispatchingBlock;
import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.core.managers.SessionObserver;
import com.dorvano.data.Company;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Observers;

import java.io.InputStream;
import java.util.Objects;

public final class MultiAction implements Blocks.BlockWithObject, Observers.NotificationBlock, Blocks.SuccessBlock, Executor.ExecutorBlock {


    // variables
    public final int kind;
    public final Object payload;
    public final boolean flag;


    // constructor
    public MultiAction(Object payload, boolean flag, int kind) {


        this.kind = kind;

        this.payload = payload;
        this.flag = flag;
    }

    /**
     * Fixes kind 6, which a_5 handles in its default branch, where the completion receives the
     * outcome of the ASSISTANCE_STOP socket request.
     */
    public MultiAction(boolean flag, Blocks.SimpleCompletion completion) {


        this.kind = 6;
        this.flag = flag;
        this.payload = completion;
    }

    // methods - Block
    @Override
    public void a_5(Object listener) {

        final Object base = payload;
        final boolean fl = flag;
        switch (kind) {

            case 0:

                // The payload is unused here; the board view gets only the flag.
                ShapeHost itr1 = (ShapeHost) listener;
                ((BoardView) itr1).notifyDelegate(fl);
                break;

            case 1:

                final AssistanceContext context = (AssistanceContext) base;

                PeerEventListener peerEventListener = (PeerEventListener) listener;

                peerEventListener.onStateChanged(context, fl);
                break;

            case 2:

                CustomerActionBlock2 customerActionBlock = (CustomerActionBlock2) base;

                Company company = (Company) listener;

                int cmpCode = CustomerActivity.NONE;

                String cmpId = company.id;

                // An empty or null company id skips all persistence, and b() is called on the
                // block.
                if (TextUtils.isEmpty(cmpId)) {

                    customerActionBlock.b();
                }
                else {

                    final int itr2 = PersistenceStore.NONE;

                    FlagOption flagOption = new FlagOption(true, 14);

                    PersistenceManager.applyUpdate(flagOption);

                    Company company2 = PersistenceStore.getDefaultCompany();

                    // The incoming company becomes the stored default when none is stored or when
                    // the flag is true; otherwise the stored one is kept.
                    boolean fl2 = company2 != null && !fl;

                    if (!fl2) {

                        PersistenceStore.saveDefaultCompany(company);
                        customerActionBlock.b();
                    }
                    else {

                        String cmpId2 = company2.id;

                        // With the same id, name, logo and settings are copied onto the stored
                        // object and it is saved again; a different id leaves the stored default
                        // untouched. In every branch b() runs once.
                        if (Objects.equals(cmpId, cmpId2)) {

                            company2.name = company.name;
                            company2.logo = company.logo;
                            company2.settings = company.settings;

                            PersistenceStore.saveDefaultCompany(company2);
                        }
                        customerActionBlock.b();
                    }

                }

                break;

            case 3:

                Boolean flag = fl;
                final AppLifecycleManager componentFactory = (AppLifecycleManager) base;

                SessionObserver observer = (SessionObserver) listener;

                observer.onConnectionChanged(componentFactory, flag);
                break;

            case 4:

                final Blocks.Completion completion = (Blocks.Completion) base;
                final Boolean flag1 = fl;

                ResponseBody res = (ResponseBody) listener;

                InputStream stream = res.byteStream();

                Bitmap bm = BitmapFactory.decodeStream(stream);

                // The body is closed right after decoding and before the result is checked, so
                // both the error path and the success path release it.
                res.close();

                // BitmapFactory returns null for data it cannot decode, and that case is reported
                // to the completion as a REQUEST_FAILED error.
                if (bm == null) {

                    final ErrorCode errorCode = ErrorCode.REQUEST_FAILED;

                    completion.executeWithError(ErrorFactory.create(errorCode, "Downloaded image is corrupted.", null), false);
                }
                else {

                    DispatchingBlock hdImage = null;
                    DispatchingBlock rawImage = null;

                    final DispatchingBlock dispatchingBlock = new DispatchingBlock(6, bm);

                    // The flag picks the slot: false puts the bitmap block in the first Image
                    // argument (hdImage), true puts it in the second (rawImage), and the other
                    // slot stays null.
                    if (!flag1) {
                        hdImage = dispatchingBlock;
                    }
                    else {
                        rawImage = dispatchingBlock;
                    }

                    Image image = new Image(hdImage, rawImage);

                    completion.executeWithResult(image);
                }

                break;

            default:

                Blocks.SimpleCompletion completion2 = (Blocks.SimpleCompletion) base;

                Boolean flag2 = fl;

                NetworkManager networkManager = (NetworkManager) listener;

                SocketEmitter socketEmitter = networkManager.getSocketClient();

                final SocketCommand messageType = SocketCommand.ASSISTANCE_STOP;

                // The request carries the flag as FlagOption(flag, 12), and the completion goes to
                // sendRequestSimple, so the caller learns the outcome through it.
                FlagOption flagOption2 = new FlagOption(flag2, 12);

                socketEmitter.sendRequestSimple(messageType, flagOption2, completion2);
        }
    }
}
