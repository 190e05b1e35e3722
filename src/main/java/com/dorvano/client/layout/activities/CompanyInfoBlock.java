package com.dorvano.client.layout.activities;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import com.dorvano.client.core.DeepLinkBlock;
import com.dorvano.client.layout.QueueActions;
import com.dorvano.client.layout.fragments.customer.CustomerHomeFragment;
import com.dorvano.client.layout.fragments.expert.DispatchingBlock;

import com.dorvano.data.Company;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.data.Blocks;

import java.util.Locale;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

/**
 * Success and failure callback for company fetches. Mode 0 is the deep link path, and any other
 * mode, such as 2 from the second constructor, refreshes the stored company. Fields change type by
 * constructor: timer holds a CountDownTimer or a Company. In mode 0 the listener is the once-only
 * block shared with the request's timeout, extra runs after the company is stored and fallback
 * after a failure.
 */
public final class CompanyInfoBlock implements Blocks.SuccessBlock, Blocks.FailureBlock
{
	// region Members

	public final Object listener;

	public final Object timer;

	public final Object extra;

	public final LogTagSupplier logTag;

	public final String companyCode;

	public final boolean isDefault;

	public final int mode;

	public final DeepLinkBlock fallback;

	// endregion Members

	// region Constructors

	public CompanyInfoBlock(ActivityActionBlock listener, CountDownTimer timer, LogTagSupplier logTag, boolean isDefault, String companyCode,
					 Runnable extra, DeepLinkBlock fallback)
	{
		this.mode = 0;

		this.fallback = fallback;

		this.listener = listener;

		this.timer = timer;

		this.logTag = logTag;

		this.isDefault = isDefault;

		this.companyCode = companyCode;

		this.extra = extra;
	}

	/**
	 * Here timer holds the stored Company that is copied on success, and extra is the company code
	 * given to the listener.
	 */
	public CompanyInfoBlock(CustomerHomeFragment listener, LogTagSupplier logTag, String companyCode, Company timer, boolean isDefault, String extra)
	{
		this.mode = 2;

		this.fallback = null;

		this.listener = listener;

		this.logTag = logTag;

		this.companyCode = companyCode;

		this.timer = timer;

		this.isDefault = isDefault;

		this.extra = extra;
	}

	/**
	 * The refresh path's failure block (mode 3): it logs the failure and leaves the stored company
	 * as it is.
	 */
	public CompanyInfoBlock(CustomerHomeFragment listener, LogTagSupplier logTag, String companyCode, Company timer, boolean isDefault)
	{
		this(listener, logTag, companyCode, timer, isDefault, null);
	}

	// endregion Constructors

	// region Overrides

	@Override
	public final void a_5(@NonNull Object result)
	{
        switch (mode) {
            case 0:
                onDeepLinkCompany((Company) result);
                break;
            default:
                onCompanyFetched((Company) result);
                break;
        }
	}

	@Override
	public void i(@NonNull Throwable error)
	{
		// The deep link path (mode 0) hands the failure on; the refresh path only logs it.
		if (mode == 0)
			onDeepLinkFailure(error);
		else
			Logger2.warn(logTag, String.format(Locale.US, "Failed to fetch company info. [%s]", companyCode));
	}

	// endregion Overrides

	// region Mutative Methods

	private void onDeepLinkCompany(@NonNull final Company company)
	{
		((ActivityActionBlock) listener).a_5(new com.dorvano.client.layout.activities.DeepLinkBlock((CountDownTimer) timer, logTag, isDefault, companyCode, company,
                (Runnable) extra));
	}

	private void onDeepLinkFailure(@NonNull final Throwable error)
	{
		((ActivityActionBlock) listener).a_5(new DeepLinkCompanyBlock((CountDownTimer) timer, logTag, isDefault, companyCode, error,
                fallback));
	}

	/**
	 * Builds on a copy of the stored company. Only the fields listed below are replaced, and
	 * everything else keeps its stored value.
	 */
	private void onCompanyFetched(@NonNull final Company company)
	{
		// Log company data.
		Logger2.debug(logTag, String.format(Locale.US, "Company info fetched. [%s]", companyCode));

		// Copy fetched company info.
		Company latest = ((Company) timer).copy();

		latest.name = company.name;
		latest.description = company.description;
		latest.address = company.address;
		latest.chatAllowed = company.chatAllowed;
		latest.guestsAccepted = company.guestsAccepted;
		latest.queueAllowed = company.queueAllowed;
		latest.queueLists = company.queueLists;
		latest.queueAskPin = company.queueAskPin;

		// Check if default company should be set or updated.
		if (isDefault)
		{
			// Set default company.
			PersistenceStore.saveDefaultCompany(latest);

			// Log that default company was set.
			Logger2.debug(logTag, String.format(Locale.US, "Default company set. [%s]", companyCode));

			// Notify listener that data has been fetched.
			QueueActions listener = ((CustomerHomeFragment) this.listener).getListener();

			// With no listener, nothing is notified, but the default company has already been
			// posted.
			if (listener != null)
			{
				listener.onCompanyCodeSet((String) extra);
			}
		}
		else
		{
			// Update company info.
			if (PersistenceManager.applyUpdate(new DispatchingBlock(12, latest)))
			{
				// Log that default company info was updated.
				Logger2.debug(logTag, String.format(Locale.US, "Default company info updated. [%s]", companyCode));
			}
		}
	}

	// endregion Mutative Methods
}
