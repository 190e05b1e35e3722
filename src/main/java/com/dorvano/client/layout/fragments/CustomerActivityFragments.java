/*
 * Holds the customer-side screen fragments, each wrapped in an Optional built by the inherited
 * newOptional from a factory. It also picks which home fragment to use from the app flavor's home
 * type. The feedback fragment is the only one built through AppFlavor, and every other field uses
 * a constructor or newInstance reference.
 */
package com.dorvano.client.layout.fragments;

import com.dorvano.client.application.AppFlavor;
import com.dorvano.client.layout.fragments.customer.CustomerAssistanceFeedbackFragment;
import com.dorvano.client.layout.fragments.customer.CustomerAssistanceQueueFragment;
import com.dorvano.client.layout.fragments.customer.CustomerAssistanceQueueSelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerChatFragment;
import com.dorvano.client.layout.fragments.customer.CustomerCompanySelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.client.layout.fragments.customer.CustomerSignInModeSelectionFragment;
import com.jackfelle.jfkit.utilities.Optional;

@SuppressWarnings("unused")
public class CustomerActivityFragments extends ActivityFragments {

	// region Variables ---------------------------------------------------------

	private final Optional<CustomerAssistanceFeedbackFragment> _assistanceFeedback = newOptional(() ->
			AppFlavor.get().newCustomerAssistanceFeedbackFragment());
	private final Optional<CustomerAssistanceQueueFragment> _assistanceQueue = newOptional(CustomerAssistanceQueueFragment::newInstance);
	private final Optional<CustomerAssistanceQueueSelectionFragment> _assistanceQueueSelection = newOptional(CustomerAssistanceQueueSelectionFragment::newInstance);
	private final Optional<CustomerChatFragment> _chat = newOptional(CustomerChatFragment::new);
	private final Optional<CustomerCompanySelectionFragment> _companySelection = newOptional(CustomerCompanySelectionFragment::newInstance);
	private final Optional<CustomerHomeFragment> _homeFragment = newOptional(CustomerHomeFragment::new);
	private final Optional<HomeCustomerSessionIdFragment> _homeWithSessionCode = newOptional(HomeCustomerSessionIdFragment::new);
	private final Optional<HomeCustomerWebFragment> _homeWithWebView = newOptional(HomeCustomerWebFragment::new);
	private final Optional<CustomerSignInModeSelectionFragment> _signInModeSelection = newOptional(CustomerSignInModeSelectionFragment::new);

	// endregion

	// region Accessors ---------------------------------------------------------

	public Optional<CustomerAssistanceFeedbackFragment> getAssistanceFeedback() {
		return _assistanceFeedback;
	}

	public Optional<CustomerAssistanceQueueFragment> getAssistanceQueue() {
		return _assistanceQueue;
	}

	public Optional<CustomerAssistanceQueueSelectionFragment> getAssistanceQueueSelection() {
		return _assistanceQueueSelection;
	}

	public Optional<CustomerChatFragment> getChat() {
		return _chat;
	}

	public Optional<CustomerCompanySelectionFragment> getCompanySelection() {
		return _companySelection;
	}

	public Optional<CustomerHomeFragment> getHome() {
		return _homeFragment;
	}

	public Optional<HomeCustomerSessionIdFragment> getHomeWithSessionCode() {
		return _homeWithSessionCode;
	}

	public Optional<HomeCustomerWebFragment> getHomeWithWebView() {
		return _homeWithWebView;
	}

	public Optional<CustomerSignInModeSelectionFragment> getSignInModeSelection() {
		return _signInModeSelection;
	}

	// endregion

	// region Public Interface --------------------------------------------------

	public Optional<? extends Fragment> getHomeForCurrentType() {
		// The home type is read from AppFlavor on each call. SESSION_CODE maps to the session-code
		// home and WEB to the web-view home. Any other value falls back to the standard
		// CustomerHomeFragment.
		switch (AppFlavor.get().getHomeType()) {
			case SESSION_CODE:
				return getHomeWithSessionCode();

			case WEB:
				return getHomeWithWebView();

			default:
				return getHome();
		}
	}

	// endregion
}
