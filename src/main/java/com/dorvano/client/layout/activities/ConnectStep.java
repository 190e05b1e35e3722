/*
 * Applies the values chosen in a settings screen to either activity type. Kind 0 hands everything
 * to CustomerActivity.applyServerSelection. Every other kind runs an expert path that first stores
 * the three flags and the agreement. It then compares the requested host with the stored one. If
 * they match, it pops back to the settings screen; if not, it hides the fragment's indicator and
 * asks ExpertCoreManager to switch host, supplying completion blocks.
 */
package com.dorvano.client.layout.activities;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.BaseObserver;

public final class ConnectStep implements BaseObserver.ExecutionBlock {

    public final int kind;
    public final com.dorvano.client.layout.fragments.common.SettingsFragment fragment;
    public final String host;
    public final com.dorvano.data.AgreementData agreement;
    public final boolean primaryFlag;
    public final boolean secondaryFlag;
    public final boolean tertiaryFlag;

    public ConnectStep(
            com.dorvano.client.layout.fragments.common.SettingsFragment fragment,
            String host,
            com.dorvano.data.AgreementData agreement,
            boolean primaryFlag,
            boolean secondaryFlag,
            boolean tertiaryFlag,
            int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.host = host;
        this.agreement = agreement;
        this.primaryFlag = primaryFlag;
        this.secondaryFlag = secondaryFlag;
        this.tertiaryFlag = tertiaryFlag;
    }

    @Override
    public final void a_5(Object target) {
        switch (kind) {
            case 0:
                CustomerActivity.applyServerSelection((CustomerActivity) target, this.fragment, this.host, this.agreement, this.primaryFlag, this.secondaryFlag, this.tertiaryFlag);
                return;
            case 1:
            default:
                ExpertActivity activity = (ExpertActivity) target;
                final int RESULT_NONE = ExpertActivity.RESULT_NONE;
                final int NONE = com.dorvano.persistence.PersistenceStore.NONE;

                // Each flag is stored under its own update code: secondary uses 20, primary 21 and
                // tertiary 19.
                com.dorvano.persistence.PersistenceManager.applyUpdate(new app.bridge.FlagOption(this.secondaryFlag, 20));
                com.dorvano.persistence.PersistenceManager.applyUpdate(new app.bridge.FlagOption(this.primaryFlag, 21));
                com.dorvano.persistence.PersistenceManager.applyUpdate(new app.bridge.FlagOption(this.tertiaryFlag, 19));

                com.dorvano.data.AgreementData defaultAgreement = com.dorvano.data.AgreementData.PRODUCTION;
                // A null agreement is stored as PRODUCTION.
                com.dorvano.data.AgreementData resolvedAgreement = this.agreement != null ? this.agreement : defaultAgreement;
                com.dorvano.persistence.PersistenceManager.applyUpdate(new com.dorvano.client.layout.fragments.expert.DispatchingBlock(13, resolvedAgreement));

                String currentHost = com.dorvano.persistence.PersistenceManager.getString("settings.server_host");
                // A missing stored host is treated as empty, so the indexOf call below cannot fail
                // on null.
                if (currentHost == null) {
                    currentHost = "";
                }

                // This strips any scheme before comparing. For a value starting with "https", the
                // separator is found at index 5 and substring starts at 8, leaving only the host
                // part. A value with no separator is compared unchanged.
                int schemeSeparatorIndex = currentHost.indexOf("://");
                if (schemeSeparatorIndex > -1) {
                    currentHost = currentHost.substring(schemeSeparatorIndex + 3);
                }

                String targetHost = this.host;
                // host must be non-null, since equals is called on it. If it matches the stored
                // host, no reconnect is made.
                if (targetHost.equals(currentHost)) {
                    activity.fragmentStack.popUntil(this.fragment, true);
                } else {
                    this.fragment.setIndicatorVisible(false);

                    com.dorvano.data.Expert expert = com.dorvano.core.managers.ExpertCoreManager.getInstance().getExpert();
                    // The expert is read before the host switch starts, so the first block holds
                    // the expert as it was before the change.
                    com.dorvano.core.managers.ExpertCoreManager.getInstance().setServerHost(targetHost, new Blocks.SimpleCompletion(new ActivityTaskBlock(activity, 4, expert), new ExpertActivityCallback(activity, 5), new ActivityTaskBlock(activity, 5, this.fragment)));
                }
        }
    }
}
