package bridge;

import android.os.CountDownTimer;

import com.dorvano.client.core.DeepLinkBlock;
import com.dorvano.client.layout.activities.ActivityActionBlock;
import com.dorvano.client.layout.activities.CompanyInfoBlock;
import com.dorvano.core.managers.CustomerCoreManager;
import com.jackfelle.jfkit.data.Blocks;

import app.chat.requests.CustomerNetworkManager;
import app.dispatch.LogTagSupplier;
import utils.BackgroundExecutor;

/**
 * Sets or updates the default company named by a Deep Link: asks the server for the company and
 * hands the answer, the failure or the timeout to the once-only action, so that only the first of
 * them is applied.
 */
public final class DefaultCompanyUpdate implements Runnable {

    /**
     * How long the company request may take before the placeholder path runs.
     */
    public static final long TIMEOUT_MILLIS = 10000L;

    public final ActivityActionBlock action;
    public final LogTagSupplier logTag;
    public final boolean isUpdate;
    public final String companyCode;
    public final DeepLinkBlock fallback;
    public final Runnable persistTask;

    public DefaultCompanyUpdate(ActivityActionBlock action, LogTagSupplier logTag, boolean isUpdate,
                                String companyCode, DeepLinkBlock fallback, Runnable persistTask) {
        this.action = action;
        this.logTag = logTag;
        this.isUpdate = isUpdate;
        this.companyCode = companyCode;
        this.fallback = fallback;
        this.persistTask = persistTask;
    }

    @Override
    public final void run() {
        // The timer needs a looper, so it is made and started on the main thread.
        BackgroundExecutor.runOnMain(this::request);
    }

    private void request() {
        final ActivityActionBlock action = this.action;
        final DeepLinkBlock timeout = new DeepLinkBlock(logTag, isUpdate, companyCode, fallback);
        final CountDownTimer timer = new CountDownTimer(TIMEOUT_MILLIS, TIMEOUT_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                action.a_5(timeout);
            }
        };
        CompanyInfoBlock block = new CompanyInfoBlock(action, timer, logTag, isUpdate, companyCode,
                persistTask, fallback);
        timer.start();
        CustomerNetworkManager manager =
                (CustomerNetworkManager) CustomerCoreManager.getInstance().getNetworkManager();
        manager.sendCredentials(new Blocks.Completion<>(block, block), companyCode, null);
    }
}
