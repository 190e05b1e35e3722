package com.dorvano.client.layout.fragments.customer;

import app.chat.expert.IndicatorFragment;

/**
 * The customer content screen that the customer fragment registry offers (index 11 of
 * FragmentBuilder). Nothing in the app opens it yet, so it adds nothing to the indicator fragment
 * it is.
 */
public class CustomerContentFragment extends IndicatorFragment {
}
