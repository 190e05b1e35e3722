package app.dispatch;

import agreements.Agreement;

import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.fragments.common.CompanyAgreementFragment;
import com.dorvano.core.managers.ResultBlock;
import com.dorvano.core.managers.ServiceBlock;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.data.Blocks;

import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

/**
 * Work handed to another thread, picked by kind: 1 applies a remote session description and 2 sets
 * up WebRTC with its field trials (both on the peer connection's executor); 5 presents an
 * operator's privacy agreement to the expert (on the UI thread).
 */
public final class DeferredAction implements Runnable
{
    private final Object owner;
    private final Object first;
    private final Object second;
    private final Object third;
    private final int kind;

    public DeferredAction(Object owner, Object first, Object second, Object third, int kind)
    {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void run()
    {
        switch (kind) {
            case 1:
                PeerConnectionClient.applyRemoteDescription((PeerConnectionClient) owner,
                        (SessionDescription.Type) first, (Blocks.SimpleCompletion) second,
                        (SessionDescription) third);
                break;
            case 2: {
                String fieldTrials = (String) third;
                Logger2.debug((LogTagSupplier) second, "Initialize WebRTC. Field trials: " + fieldTrials);
                PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions
                        .builder(AppContext.getContext())
                        .setFieldTrials(fieldTrials)
                        .createInitializationOptions());
                break;
            }
            default: {
                // The expert accepts the checked options (onItemChecked runs the result block) or
                // refuses them (the service block).
                ExpertActivity activity = (ExpertActivity) owner;
                Agreement agreement = (Agreement) first;
                CompanyAgreementFragment fragment = activity.tabFragments().companyAgreement.get();
                fragment.successBlock = (ResultBlock) second;
                fragment.block = (ServiceBlock) third;
                fragment.setSelection(agreement.items, agreement);
                activity.fragmentStack.pushFragment(fragment);
                break;
            }
        }
    }
}
