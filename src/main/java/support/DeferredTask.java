package support;

import com.dorvano.client.R;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.data.Company;

import dialogs.DialogButton;
import dialogs.Dialogs;

/**
 * A home screen step posted to the main thread (see dialogs.Dialogs.post). Kind 25, the only one:
 * the company's details, whose text the home shows cut off, are shown in full in an alert.
 */
public final class DeferredTask implements Runnable {
  public final CustomerHomeFragment fragment;
  public final int kind;
  public final Company company;

  public DeferredTask(CustomerHomeFragment fragment, int kind, Company company) {
    this.fragment = fragment;
    this.kind = kind;
    this.company = company;
  }

  @Override
  public void run() {
    if (this.fragment.getContext() == null)
      return;
    Dialogs.showAlert(this.company.getName(), this.company.getInfoText(),
        new DialogButton(this.fragment.getString(R.string.general_close), null), null, null, 0);
  }
}
