/*
 * Declares the callbacks that fragments use to hand user actions back to the activity hosting
 * them, grouped into regions for operator home, customer home, index, registration, account
 * settings and history. Several callbacks come in overloads that Java picks by argument list:
 * onHomeQueue, onHomeChat and onSettingsSave each have a no-argument form beside a fuller one, and
 * presentPictureFragmentForMessage has one form for the customer chat and one for the operator
 * channel.
 */
package com.dorvano.client.layout;

import com.dorvano.client.layout.fragments.customer.CustomerChatFragment;
import com.dorvano.client.layout.fragments.operator.OperatorChatChannelFragment;
import com.dorvano.data.ChatO2OMessage;
import com.dorvano.data.Company;
import com.dorvano.data.PrivacyInfo;
import com.dorvano.data.SessionCode;
import com.dorvano.data.old.OldChatMessage;
import com.dorvano.data.old.OldCustomer;

public interface OnActyFragmentsListener
{
    //region Operator home
    void onHomeQueue();
    void sendOperatorStartAssistance(SessionCode sessionCode);
    /**
     * The overload with a channel and a category sits beside the no-argument onHomeQueue, so an
     * implementer must handle both forms.
     */
    void onHomeQueue(String channel, String category);
    void sendCheckSessionId(SessionCode oldCustomer);
    //endregion

    //region Customer home
    void onWelcomeReady();
    void onSelectCompanyGetList(String sessionCode);
    void onSelectCompanySelected(Company company);
    void onSelectCompanyInvite();
    void onConnectionEnd(int code);
    void onChatSendMessage(OldChatMessage message);
    void onChatWritingChanged(CustomerChatFragment fragment, boolean isWriting);
    void presentPictureFragmentForMessage(CustomerChatFragment fragment, OldChatMessage message);
    /**
     * Java picks this overload over the one above by the static type of the fragment argument, so
     * each kind of chat screen reaches its own handler.
     */
    void presentPictureFragmentForMessage(OperatorChatChannelFragment fragment, ChatO2OMessage message);
    void onGetGPS();
    void onPrivacyAccept(PrivacyInfo message);
    //endregion

    //region Index
    void onRegistration(String email, String code);
    void onLogin(String email, String password);
    void onLoginRecoverPassword();
    void onPasswordRecovery(String sessionCode);
    void onValidate();
    //endregion

    //region Registration
    void onValidateCheckEmail();
    void onRegisterGoogle();
    void onRegisterEmail();
    void onRegisterSMSCode(String code);
    void onCheckEmail(String email);
    //endregion

    //region Settings ( Account )
    void onAccountGetList();
    void onAccountUserSelected(OldCustomer user);
    void onAccountDeleteUser(OldCustomer user);
    void onAccountAddUser();
    void onSettingsSave(String identifier, boolean useGPS);
    void onSettingsSave();
    //endregion

    //region History
    void onHistoryGetList();
    void onHomeAccounts();
    void onHomeChat();
    void onHomeChat(String channel, String category);
    void onHomeCompany();
    //endregion
}
