package com.dorvano.client.layout.activities;

import static com.dorvano.client.layout.activities.CustomerActivityTest.shown;
import static com.dorvano.client.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.dorvano.client.R;
import com.dorvano.data.Company;
import com.dorvano.data.Customer;
import com.dorvano.network.utilities.URIs;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.jackfelle.jfkit.core.operations.OperationQueue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import server.AppServer;
import server.ServerState;

// The install referrer is read on the app's first launch only: its test runs first (by name).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    // The Play Store app as the install referrer library finds it: its referrer service answers
    // with the given referrer and counts the reads.
    static AtomicInteger installPlayStore(String referrer) {
        ComponentName component = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = component.getPackageName();
        playStore.versionCode = 80837300;
        playStore.applicationInfo = new ApplicationInfo();
        playStore.applicationInfo.packageName = component.getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playStore);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(component,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        AtomicInteger reads = new AtomicInteger();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(component,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        reads.incrementAndGet();
                        Bundle details = new Bundle();
                        details.putString("install_referrer", referrer);
                        return details;
                    }
                });
        return reads;
    }

    static Boolean linksHandled() {
        return OperationQueue.getBackgroundQueue().getOperationCount() == 0 ? Boolean.TRUE : null;
    }

    @Test
    public void installReferrerSetsTheCompanyOnTheFirstLaunchOnly() throws Exception {
        PersistenceStore.saveDefaultCompany(null);
        String referrer = Base64.encodeToString("{\"company\":\"DEMO\"}".getBytes(), Base64.NO_WRAP);
        AtomicInteger reads = installPlayStore(referrer);
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        Company company = waitFor(() -> {
            Company stored = PersistenceStore.getDefaultCompany();
            return stored != null && "Demo Company".equals(stored.name) ? stored : null;
        });
        assertNotNull(company);
        assertEquals("DEMO", company.code);
        assertNotNull(waitFor(() -> PersistenceManager.getBoolean("install_referrer_data_fetched", false) ? Boolean.TRUE : null));
        assertNotNull(waitFor(() -> shown(activity, R.id.queue_button)));
        // The next launch doesn't ask the Play Store again.
        assertNotNull(waitFor(DeepLinkTest::linksHandled));
        int readsOnFirstLaunch = reads.get();
        PersistenceStore.saveDefaultCompany(null);
        Robolectric.buildActivity(CustomerActivity.class).setup();
        assertNotNull(waitFor(DeepLinkTest::linksHandled));
        assertEquals(readsOnFirstLaunch, reads.get());
        assertEquals(null, PersistenceStore.getDefaultCompany());
    }

    @Test
    public void viewIntentLinkOpensTheCompanyAndTheCustomerItNames() throws Exception {
        PersistenceStore.saveDefaultCompany(null);
        ServerState.Account named = AppServer.get().getState().addGuest("guest-secret");
        named.firstName = "Gina";
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://app.dorvano.test/assistance?assistancecode=DEMO&customercode=" + named.id));
        CustomerActivity activity = Robolectric.buildActivity(CustomerActivity.class, link).setup().get();
        Customer customer = waitFor(() -> {
            Customer stored = PersistenceStore.getDefaultCustomer();
            return stored != null && named.id.equals(stored.code) ? stored : null;
        });
        assertNotNull(customer);
        assertEquals("Gina", customer.firstName);
        assertNotNull(waitFor(() -> {
            Company stored = PersistenceStore.getDefaultCompany();
            return stored != null && "Demo Company".equals(stored.name) ? stored : null;
        }));
        assertNotNull(waitFor(() -> shown(activity, R.id.queue_button)));
    }
}
