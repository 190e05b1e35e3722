/*
 * Uploads a photo with its type, a getter for the attachment, a date and a Location, through the
 * customer front end for kind 0 or the expert front end otherwise. a_5 casts the executor's target
 * to the matching network manager and builds auth info from sessionId and clientId. It passes
 * every other field and the caller's completion unchanged to uploadPhoto.
 */
package app.chat.requests;

import android.location.Location;

import com.dorvano.network.http.HTTPController;
import com.dorvano.network.http.CustomerFrontEndController;
import com.dorvano.network.http.ExpertFrontEndController;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.Date;

public final class LocationRequestBlock implements Executor.ExecutorBlock {
    public final String sessionId;
    public final String clientId;
    public final String type;
    /**
     * This is a Utilities.Getter, not the value itself, and it is never read here; it goes to
     * uploadPhoto as it is.
     */
    public final Utilities.Getter attachment;
    public final Date date;
    public final Location location;
    public final Blocks.Completion completion;
    // 0 sends through the customer front end, anything else through the expert one
    public final int kind;

    public LocationRequestBlock(String sessionId, String clientId, String type, Utilities.Getter attachment, Date date,
                         Location location, Blocks.Completion completion, int kind) {
        this.kind = kind;
        this.sessionId = sessionId;
        this.clientId = clientId;
        this.type = type;
        this.attachment = attachment;
        this.date = date;
        this.location = location;
        this.completion = completion;
    }

    @Override
    public final void a_5(Object target) {
        switch (kind) {
            case 0:
                // A target of the wrong manager type for kind throws ClassCastException at this
                // cast, before any upload starts.
                CustomerNetworkManager customerClient = (CustomerNetworkManager) target;
                CustomerFrontEndController customerFrontEnd = (CustomerFrontEndController) customerClient.getHttpController();
                HTTPController.AuthInfo customerEndpoint = new HTTPController.AuthInfo(sessionId, clientId);
                customerFrontEnd.uploadPhoto(customerEndpoint, type, attachment, date, location, completion);
                break;
            default:
                ExpertNetworkManager expertClient = (ExpertNetworkManager) target;
                ExpertFrontEndController expertFrontEnd = (ExpertFrontEndController) expertClient.getHttpController();
                HTTPController.AuthInfo expertEndpoint = new HTTPController.AuthInfo(sessionId, clientId);
                expertFrontEnd.uploadPhoto(expertEndpoint, type, attachment, date, location, completion);
                break;
        }
    }
}
