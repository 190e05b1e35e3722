package com.dorvano.client.layout;

import com.dorvano.data.Company;
import com.dorvano.data.LocaleInfo;

/**
 * Actions that the home, sign-in, sign-up and feedback screens hand to their host activity. A host
 * handles the actions of the screens it shows; the others do nothing.
 */
public interface QueueActions
{
    default void onPrimaryActionSelected() {}
    default void onSecondaryActionSelected() {}
    default void onDefaultActionSelected() {}
    default void onActionSelected(Object action) {}
    default void onCompanyCodeSet(String companyCode) {}
    default void onCompanySelected(Company company) {}
    default void signIn(String email, String name) {}
    default void signUp(String name, String email) {}
    default void onEmailEntered(String email) {}
    default void closeAssistanceFeedback() {}
    default void selectLocale(LocaleInfo localeInfo) {}
    default void openContact(LocaleInfo contact) {}
    default void onHistoryItemSelected(LocaleInfo item) {}
    default void showNextStep() {}
    default void confirm() {}
    default void cancel() {}
    default void chooseFirst() {}
    default void chooseSecond() {}
}
