/*
 * Packs several unrelated jobs into one class, with the int given to the constructor choosing the
 * branch a call takes. As an Optional.Builder, build turns the index into a new fragment: 0 to 13
 * give customer screens, 14 to 21 give expert screens, and any other value gives an
 * ExpertPasswordRecoveryFragment. launch opens a web page either in a custom tab or in a fallback
 * web activity. apply turns a session event into bytes, and create hands a dependency container to
 * the sessions registrar. The index is final, so an instance's branch in build and launch never
 * changes.
 */
package app.chat.expert;

import actions.ErrorAction;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import browser.TabIntentBuilder;

import com.dorvano.client.layout.activities.WebExpertLauncherActivity;
import com.dorvano.client.layout.fragments.customer.CustomerAssistanceQueueFragment;
import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
import com.dorvano.client.layout.fragments.customer.CustomerCompanySelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerContentFragment;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.client.layout.fragments.customer.CustomerIdentitySelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerIdentitySharingFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignInEmailFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignInModeSelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignUpEmailCheckFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignUpEmailValidationFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignUpFragment;
import com.dorvano.client.layout.fragments.customer.CustomerWebHomeFragment;
import com.dorvano.client.layout.fragments.customer.PasswordRecoveryFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChannelPictureFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChannelsFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomsFragment;
import com.dorvano.client.layout.fragments.expert.ExpertHomeFragment;
import com.dorvano.client.layout.fragments.expert.ExpertHomeFragment2;
import com.dorvano.client.layout.fragments.expert.ExpertHomeHistoryFragment;
import com.dorvano.client.layout.fragments.expert.ExpertPasswordRecoveryFragment;
import com.dorvano.client.layout.fragments.expert.ExpertSignInFragment;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;
import com.jackfelle.jfkit.utilities.Optional;

import container.DependencyContainer;

import encoding.TextCharsets;

import fallback.FallbackConfig;
import fallback.FallbackWebActivity;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import registry.InstanceFactory;

import sessions.SessionEvent;
import sessions.SessionEvents;

import support.LaunchRequest;

import transport.PayloadTransformer;

public final class FragmentBuilder implements Optional.Builder, InstanceFactory, PayloadTransformer {
    public final int index;

    public FragmentBuilder(int i) {
        this.index = i;
    }

    /**
     * Starts the page in request.uri and then runs errorAction. Index 25 takes the custom-tab path
     * and every other index takes the fallback path. The action runs after startActivity returns
     * on both paths, so it runs when the launch succeeds too, and it is reached only if
     * startActivity does not throw.
     */
    public void launch(WebExpertLauncherActivity activity, LaunchRequest request, String str, ErrorAction errorAction) {
        switch (this.index) {
            case 25:
                // This path assumes the request carries a TabIntentBuilder and a Uri; any other
                // types throw ClassCastException at these casts.
                Intent tabIntent = (Intent) ((TabIntentBuilder) request.intentBuilder).build().intent;
                // With a null package the system chooses which app handles the intent; otherwise
                // the intent is bound to that package.
                if (str != null) {
                    tabIntent.setPackage(str);
                }
                // On devices that report the org.chromium.arc system feature, the tab is asked to
                // open as a trusted web activity.
                if (activity.getPackageManager().hasSystemFeature("org.chromium.arc")) {
                    tabIntent.putExtra("android.support.customtabs.extra.LAUNCH_AS_TRUSTED_WEB_ACTIVITY", true);
                }
                tabIntent.setData((Uri) request.uri);
                activity.startActivity(tabIntent, null);
                errorAction.run();
                return;
            default:
                Uri uri = (Uri) request.uri;
                // The config stores the bar colors as resource ids, and getColor resolves them
                // against the activity's current theme at launch time.
                FallbackConfig config = FallbackConfig.load(activity);
                int requestCode = FallbackWebActivity.REQUEST_CODE;
                Intent intent = new Intent(activity, FallbackWebActivity.class);
                intent.putExtra("com.google.browser.examples.twawebviewfallback.WebViewFallbackActivity.LAUNCH_URL", uri);
                intent.putExtra("com.google.browser.examples.twawebviewfallback.WebViewFallbackActivity.KEY_STATUS_BAR_COLOR", activity.getColor(config.statusBarColorId));
                intent.putExtra("com.google.browser.examples.twawebviewfallback.WebViewFallbackActivity.KEY_NAVIGATION_BAR_COLOR", activity.getColor(config.navigationBarColorId));
                // The origins are copied into a new ArrayList because putStringArrayListExtra
                // takes only an ArrayList; when the config has no list, the extra is left out
                // entirely.
                List<String> list = config.extraOrigins;
                if (list != null) {
                    intent.putStringArrayListExtra("com.google.browser.examples.twawebviewfallback.WebViewFallbackActivity.KEY_EXTRA_ORIGINS", new ArrayList<>(list));
                }
                activity.startActivity(intent);
                errorAction.run();
                return;
        }
    }

    @Override
    public Object apply(Object obj) {
        SessionEvent event = (SessionEvent) obj;
        String encoded = SessionEvents.SESSION_EVENT_ENCODER.encode(event);
        Log.d("EventGDTLogger", "Session Event Type: SESSION_START");
        Charset charset = TextCharsets.DEFAULT;
        byte[] bytes = encoded.getBytes(charset);
        return bytes;
    }

    @Override
    public Object build() {
        switch (this.index) {
            case 0:
                return new CustomerHomeFragment();
            case 1:
                return new CustomerIdentitySelectionFragment();
            case 2:
                return new CustomerIdentitySharingFragment();
            case 3:
                return new CustomerSignInEmailFragment();
            case 4:
                return new PasswordRecoveryFragment();
            case 5:
                return new CustomerSignInModeSelectionFragment();
            case 6:
                return new CustomerSignUpFragment();
            case 7:
                return new CustomerSignUpEmailCheckFragment();
            case 8:
                return new CustomerSignUpEmailValidationFragment();
            case 9:
                return new CustomerWebHomeFragment();
            case 10:
                return new CustomerAssistanceQueueFragment();
            case 11:
                return new CustomerContentFragment();
            case 12:
                return new CustomerChatRoomFragment();
            case 13:
                return new CustomerCompanySelectionFragment();
            case 14:
                return new ExpertChannelPictureFragment();
            case 15:
                return new ExpertChannelsFragment();
            case 16:
                return new ExpertChatRoomFragment();
            case 17:
                return new ExpertChatRoomsFragment();
            case 18:
                return new ExpertHomeFragment2();
            case 19:
                return new ExpertHomeHistoryFragment();
            case 20:
                return new ExpertHomeFragment();
            case 21:
                return new ExpertSignInFragment();
            default:
                return new ExpertPasswordRecoveryFragment();
        }
    }

    @Override
    public Object create(DependencyContainer dependencyContainer) {
        return FirebaseSessionsRegistrar.f(dependencyContainer);
    }

    public FragmentBuilder(int i, Object argument) {
        this.index = i;
    }
}
