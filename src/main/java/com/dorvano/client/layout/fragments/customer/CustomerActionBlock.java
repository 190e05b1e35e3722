/*
 * Dispatches small UI callbacks by an integer type that is fixed when the block is built. a_5
 * casts its argument to the fragment, adapter or listener that its type expects and runs one
 * action on it. j builds the observer that matches a fragment, and handle calls b on the deferred
 * action it receives. Some types chain: 6, 11, 14 and 15 take a fragment's QueueActions listener
 * and pass it to Utilities.ifLet with a new block of type 7, 12, 16 or 17, and that block calls
 * one step on the listener. If a type is paired with the wrong argument class, the cast throws
 * ClassCastException, so callers must match each type to the class its case names.
 */
package com.dorvano.client.layout.fragments.customer;

import org.json.JSONObject;

import actions.ActionTask;
import utils.BackgroundExecutor;

import com.dorvano.client.layout.QueueActions;
import com.dorvano.client.layout.adapters.CustomerIdentityAdapter;
import com.dorvano.client.layout.fragments.expert.ExpertChannelsFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChannelsObserver;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelInfoFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelJoinFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatObserver;
import com.dorvano.client.layout.fragments.expert.ExpertEventObserver;
import com.dorvano.client.layout.fragments.expert.ExpertSelectionFragment;
import com.dorvano.client.layout.fragments.expert.ExpertInvitationObserver;
import com.dorvano.client.layout.fragments.expert.ExpertStateObserver;
import com.dorvano.client.layout.fragments.expert.adapters.DeferredAction;
import com.dorvano.client.layout.fragments.expert.adapters.ItemActionHandler;
import com.dorvano.client.layout.fragments.common.ChatRoomFragment;
import com.dorvano.client.layout.fragments.common.CustomerPermissionBlock;
import com.dorvano.persistence.PersistenceManager;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.BaseObserver;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;
import com.jackfelle.jfkit.utilities.Utilities;

public final class CustomerActionBlock
    implements BaseObserver.ExecutionBlock,
               Utilities.IfLetBlock,
               Blocks.BlockWithObject,
               ItemActionHandler,
               ParameterizedLazy.Builder
{
    /**
     * Selects the action and never changes. a_5 handles types 0 to 19 and also 21, 25, 27 and 29,
     * and does nothing for any other type. j handles 22, 23, 24 and 26 and builds a channels
     * observer for every other value.
     */
    public final int                                             type;

    public CustomerActionBlock(final int type)
    {
        this.type = type;
    }

    @Override
    public void a_5(final Object value)
    {
        switch (type) {
            case 0 -> {
                final CustomerHomeFragment      customerHome;

                customerHome = (CustomerHomeFragment)value;
                // Types 0 and 1 differ only in the second argument of DelayedRefreshTask (1 versus
                // 2). Both queue the task through runWhenReady on the home fragment instead of
                // running it on the spot.
                customerHome.runWhenReady(new DelayedRefreshTask(customerHome, 1));

                break;
            }

            case 1 -> {
                final CustomerHomeFragment      customerHome;

                customerHome = (CustomerHomeFragment)value;
                customerHome.runWhenReady(new DelayedRefreshTask(customerHome, 2));

                break;
            }

            case 2 -> {
                final CustomerIdentityAdapter   identityAdapter;
                final String                    customer;

                identityAdapter = (CustomerIdentityAdapter)value;
                customer = PersistenceManager.getString("default_customer");
                // A missing stored customer becomes the empty string, so setSearchText never
                // receives null.
                identityAdapter.setSearchText(customer == null ? "" : customer);

                break;
            }

            case 3 -> {
                ((CustomerHomeFragment)value).requestRefresh();

                break;
            }

            case 4 -> {
                ((CustomerIdentitySharingFragment)value).renderQrCode();

                break;
            }

            case 5 -> {
                final CustomerSignInEmailFragment fragment;
                final QueueActions              actions;

                fragment = (CustomerSignInEmailFragment)value;
                actions = fragment.getListener();
                // Submitting needs a listener to report to, so without one the tap is ignored.
                // Types 13 and 18 guard their submit calls the same way.
                if (actions != null) {
                    CustomerSignInEmailFragment.submitSignIn(fragment, actions);
                }

                break;
            }

            case 6 -> {
                // Passes the listener, which may be null, to Utilities.ifLet together with a
                // type-7 block whose case calls showNextStep on it.
                Utilities.ifLet(((CustomerSignInEmailFragment)value).getListener(), new CustomerActionBlock(7), null);

                break;
            }

            case 7 -> {
                ((QueueActions)value).showNextStep();

                break;
            }

            case 8 -> {
                PasswordRecoveryFragment.sendPasswordRecovery((PasswordRecoveryFragment)value);

                break;
            }

            case 9 -> {
                final PasswordRecoveryFragment  fragment;

                fragment = (PasswordRecoveryFragment)value;
                // Runs ActionTask 20 on the background executor instead of the calling thread.
                // Type 8, by contrast, calls sendPasswordRecovery directly.
                BackgroundExecutor.execute(new ActionTask(20, fragment));

                break;
            }

            case 10 -> {
                final QueueActions              actions;

                actions = ((CustomerSignInModeSelectionFragment)value).getListener();
                // Uses the same null guard as type 5, but calls confirm directly on the listener.
                if (actions != null) {
                    actions.confirm();
                }

                break;
            }

            case 11 -> {
                Utilities.ifLet(((CustomerSignInModeSelectionFragment)value).getListener(), new CustomerActionBlock(12), null);

                break;
            }

            case 12 -> {
                ((QueueActions)value).cancel();

                break;
            }

            case 13 -> {
                final CustomerSignUpEmailCheckFragment fragment;
                final QueueActions              actions;

                fragment = (CustomerSignUpEmailCheckFragment)value;
                actions = fragment.getListener();
                if (actions != null) {
                    CustomerSignUpEmailCheckFragment.submitEmail(fragment, actions);
                }

                break;
            }

            case 14 -> {
                // Types 14 and 15 choose the first or the second option through blocks 16 and 17.
                Utilities.ifLet(((CustomerSignUpEmailValidationFragment)value).getListener(), new CustomerActionBlock(16), null);

                break;
            }

            case 15 -> {
                Utilities.ifLet(((CustomerSignUpEmailValidationFragment)value).getListener(), new CustomerActionBlock(17), null);

                break;
            }

            case 16 -> {
                ((QueueActions)value).chooseFirst();

                break;
            }

            case 17 -> {
                ((QueueActions)value).chooseSecond();

                break;
            }

            case 18 -> {
                final CustomerSignUpFragment    fragment;
                final QueueActions              actions;

                fragment = (CustomerSignUpFragment)value;
                actions = fragment.getListener();
                if (actions != null) {
                    CustomerSignUpFragment.submitForm(fragment, actions);
                }

                break;
            }

            case 19 -> {
                final CustomerWebHomeFragment   webHome;
                final String                    customer;

                webHome = (CustomerWebHomeFragment)value;
                // Turns the loading indicator on here; handleLoadError in the fragment turns it
                // off.
                webHome.setIndicatorVisible(true);
                // Defines ACTYObj* functions in the page that forward to the Java bridge named
                // acty. The call, chat and settings functions pack their arguments into JSON with
                // shorthand properties, so ACTYObjCall('X1', 'Name') sends
                // {"companycode":"X1","companyname":"Name"} to onJSCall.
                webHome.injectScript("window.ACTYObjCall = function(companycode, companyname) {\n\twindow.acty.onJSCall(JSON.stringify({companycode, companyname}));\n}");
                webHome.injectScript("window.ACTYObjChat = function(companycode, companyname) {\n\twindow.acty.onJSChat(JSON.stringify({companycode, companyname}));\n}");
                webHome.injectScript("window.ACTYObjGetGPS = function() {\n\twindow.acty.onJSFetchGPS();\n}");
                webHome.injectScript("window.ACTYObjOpenWorkInstructions = function() {\n\twindow.acty.onJSOpenWorkInstructions();\n}");
                webHome.injectScript("window.ACTYObjRetry = function() {\n\twindow.acty.onJSRetry();\n}");
                webHome.injectScript("window.ACTYObjSetConfig = function(server, disablemediarec) {\n\twindow.acty.onJSSaveSettings(JSON.stringify({server, disablemediarec}));\n}");
                // ACTYObjSetSession runs only when a default customer is stored. It is not among
                // the functions defined above, so it must already exist in the loaded page for the
                // call to succeed.
                customer = PersistenceManager.getString("default_customer");
                if (customer != null) {
                 // The stored value is quoted as a JS string literal so it cannot break out of the call
                    webHome.injectScript("ACTYObjSetSession(" + JSONObject.quote(customer) + ");");
                }
                webHome.loadHome();

                break;
            }

            case 21 -> {
                ((ExpertSelectionFragment)value).searchOperators();

                break;
            }

            case 25 -> {
                ((ExpertChatChannelFragment)value).loadChannelInfo();

                break;
            }

            case 27 -> {
                ((ExpertChatChannelJoinFragment)value).searchChannels();

                break;
            }

            case 29 -> {
                // The expert chat room's camera button, as the customer room's: asks for the
                // permission, then takes a picture.
                final ChatRoomFragment fragment = (ChatRoomFragment)value;

                // requireView throws IllegalStateException when the fragment has no view, so this
                // type may only run while the view exists.
                new CustomerPermissionBlock(fragment.requireView()).a_5(fragment);
            }
        }
    }

    @Override
    public void handle(final Object item, final DeferredAction action)
    {
        // Ignores the item and calls b on the action straight away, with no confirmation.
        // CustomerCallbackHandler.handle instead places the action behind a dialog's OK button.
        action.b();
    }

    @Override
    public Object j(final Object value)
    {
        // Builds an observer bound to the given fragment. Because of the default branch, every
        // type other than 22, 23, 24 or 26 yields an ExpertChannelsObserver and needs an
        // ExpertChannelsFragment argument.
        switch (type) {
            case 22 -> { return new ExpertEventObserver((ExpertSelectionFragment)value); }
            case 23 -> { return new ExpertStateObserver((ExpertChatChannelFragment)value); }
            case 24 -> { return new ExpertInvitationObserver((ExpertChatChannelFragment)value); }
            case 26 -> { return new ExpertChatObserver((ExpertChatChannelInfoFragment)value); }
            default -> { return new ExpertChannelsObserver((ExpertChannelsFragment)value); }
        }
    }
}
