/*
 * Holds the customer-side screens as named Optional fields. Each field's builder goes through the
 * inherited wrapOptional, which pairs it with a weak reference to this registry. Most fields get a
 * FragmentBuilder whose index picks the concrete class in FragmentBuilder.build: home uses 0,
 * which yields a CustomerHomeFragment, and webHome uses 9, which yields a CustomerWebHomeFragment.
 * The shared screens declared by FragmentRegistry already exist by the time these fields are set,
 * since the superclass constructor runs first. getDefaultFragment chooses between the two home
 * screens.
 */
package app.chat.expert;

import com.dorvano.client.application.AppConstantsProvider;
import com.dorvano.client.application.ViewMode;
import com.dorvano.client.layout.fragments.customer.AssistanceFeedbackFragment;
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
import com.jackfelle.jfkit.utilities.Optional;

import app.ui.factory.ComponentFactory2;

public final class CustomerFragments extends FragmentRegistry {
    public final Optional<AssistanceFeedbackFragment> assistanceFeedback;
    public final Optional<CustomerAssistanceQueueFragment> assistanceQueue;
    public final Optional<CustomerContentFragment> content;
    public final Optional<CustomerChatRoomFragment> chatRoom;
    public final Optional<CustomerCompanySelectionFragment> companySelection;
    public final Optional<CustomerHomeFragment> home;
    public final Optional<CustomerIdentitySelectionFragment> identitySelection;
    public final Optional<CustomerIdentitySharingFragment> identitySharing;
    public final Optional<CustomerSignInEmailFragment> signInEmail;
    public final Optional<PasswordRecoveryFragment> passwordRecovery;
    public final Optional<CustomerSignInModeSelectionFragment> signInMode;
    public final Optional<CustomerSignUpFragment> signUp;
    public final Optional<CustomerSignUpEmailCheckFragment> signUpEmailCheck;
    public final Optional<CustomerSignUpEmailValidationFragment> signUpEmailValidation;
    public final Optional<CustomerWebHomeFragment> webHome;

    public CustomerFragments() {
        // assistanceFeedback is the one field here built by ComponentFactory2 rather than
        // FragmentBuilder; its 29 follows the 20 to 28 that the base registry passes to the same
        // factory.
        this.assistanceFeedback = wrapOptional(new ComponentFactory2(29));
        // These numbers must match the cases in FragmentBuilder.build: 10 to 13 give the
        // assistance queue, content, chat room and company selection fragments, and changing one
        // silently swaps which screen a field yields.
        this.assistanceQueue = wrapOptional(new FragmentBuilder(10));
        this.content = wrapOptional(new FragmentBuilder(11));
        this.chatRoom = wrapOptional(new FragmentBuilder(12));
        this.companySelection = wrapOptional(new FragmentBuilder(13));
        this.home = wrapOptional(new FragmentBuilder(0));
        this.identitySelection = wrapOptional(new FragmentBuilder(1));
        this.identitySharing = wrapOptional(new FragmentBuilder(2));
        this.signInEmail = wrapOptional(new FragmentBuilder(3));
        this.passwordRecovery = wrapOptional(new FragmentBuilder(4));
        this.signInMode = wrapOptional(new FragmentBuilder(5));
        this.signUp = wrapOptional(new FragmentBuilder(6));
        this.signUpEmailCheck = wrapOptional(new FragmentBuilder(7));
        this.signUpEmailValidation = wrapOptional(new FragmentBuilder(8));
        this.webHome = wrapOptional(new FragmentBuilder(9));
    }

    /**
     * Returns the webHome Optional when ViewMode.DEFAULT is ViewMode.WEB, and the home Optional
     * otherwise.
     */
    public final Optional getDefaultFragment() {
        AppConstantsProvider.getInstance();
        return ViewMode.DEFAULT == ViewMode.WEB ? this.webHome : this.home;
    }
}
