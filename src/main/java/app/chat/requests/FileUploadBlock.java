/*
 * Sends a text-to-speech request carrying an InvitationVisibility value and a file, through the
 * customer or the expert front-end controller as kind selects. a_5 casts the executor's target to
 * the matching network manager and builds auth info from sessionId and clientId. It passes the
 * caller's SimpleCompletion straight to sendTtsRequest, so this class does no result handling of
 * its own.
 */
package app.chat.requests;

import com.dorvano.data.InvitationVisibility;
import com.dorvano.network.http.HTTPController;
import com.dorvano.network.http.CustomerFrontEndController;
import com.dorvano.network.http.ExpertFrontEndController;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import java.io.File;

public final class FileUploadBlock implements Executor.ExecutorBlock {
    public final String sessionId;
    public final String clientId;
    public final InvitationVisibility request;
    public final File file;
    public final Blocks.SimpleCompletion completion;
    // 0 sends through the customer front end, anything else through the expert one
    public final int kind;

    public FileUploadBlock(String sessionId, String clientId, InvitationVisibility request, File file,
            Blocks.SimpleCompletion completion, int kind) {
        this.kind = kind;
        this.sessionId = sessionId;
        this.clientId = clientId;
        this.request = request;
        this.file = file;
        this.completion = completion;
    }

    @Override
    public final void a_5(Object target) {
        switch (kind) {
            case 0:
                // A target of the wrong manager type for kind throws ClassCastException here,
                // before any request is made.
                CustomerNetworkManager network = (CustomerNetworkManager) target;
                CustomerFrontEndController frontEnd = (CustomerFrontEndController) network.getHttpController();
                String sessionId = this.sessionId;
                String clientId = this.clientId;
                // AuthInfo takes sessionId first and clientId second in both branches.
                HTTPController.AuthInfo endpoint = new HTTPController.AuthInfo(sessionId, clientId);
                InvitationVisibility request = this.request;
                File file = this.file;
                Blocks.SimpleCompletion completion = this.completion;
                frontEnd.sendTtsRequest(endpoint, request, file, completion);
                break;
            default:
                ExpertNetworkManager expertNetwork = (ExpertNetworkManager) target;
                ExpertFrontEndController expertFrontEnd = (ExpertFrontEndController) expertNetwork.getHttpController();
                HTTPController.AuthInfo expertEndpoint = new HTTPController.AuthInfo(this.sessionId, this.clientId);
                // The expert branch reads the same four fields directly, so keep both branches in
                // step when adding a parameter.
                expertFrontEnd.sendTtsRequest(expertEndpoint, this.request, this.file, this.completion);
                break;
        }
    }
}
