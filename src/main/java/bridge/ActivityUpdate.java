package bridge;

import app.dispatch.LogTagSupplier;
import utils.BackgroundExecutor;
import com.dorvano.client.core.DeepLinkBlock;
import com.dorvano.client.layout.activities.ActivityActionBlock;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.core.deeplinks.DeepLinkRunnable;

/**
 * Sets (or, with isUpdate, updates) the default company named by a Deep Link for the customer
 * activity, as DeepLinkObserver.setDefaultCompany does, with the Deep Link operation ended through
 * the given runnable whichever way the request goes.
 */
public final class ActivityUpdate implements Runnable {

    public final CustomerActivity activity;
    public final String companyCode;
    public final boolean isUpdate;
    public final DeepLinkRunnable persistTask;

    public ActivityUpdate(CustomerActivity activity, String companyCode, boolean isUpdate, DeepLinkRunnable persistTask) {
        this.activity = activity;
        this.companyCode = companyCode;
        this.isUpdate = isUpdate;
        this.persistTask = persistTask;
    }

    @Override
    public final void run() {
        LogTagSupplier logTag = this.activity.getLogTag();
        DeepLinkBlock block = new DeepLinkBlock(this.isUpdate, logTag, this.companyCode, this.persistTask);
        ActivityActionBlock action = new ActivityActionBlock(8, new boolean[]{false});
        BackgroundExecutor.execute(new DefaultCompanyUpdate(action, logTag, this.isUpdate, this.companyCode, block, this.persistTask));
    }
}
