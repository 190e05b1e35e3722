package com.dorvano.client.layout.fragments.common;

import app.chat.expert.IndicatorFragment;

/**
 * The contact screen that the fragment registries offer (kind 28 of ComponentFactory2). Nothing
 * in the app opens it yet, so it adds nothing to the indicator fragment it is.
 */
public class ContactFragment extends IndicatorFragment {
}
