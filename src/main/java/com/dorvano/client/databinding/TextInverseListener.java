package com.dorvano.client.databinding;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * Writes the text typed into the email field back into the binding's email.
 */
final class TextInverseListener implements InverseBindingListener {
    private final ExpertSignInBinding binding;

    TextInverseListener(ExpertSignInBinding binding) {
        this.binding = binding;
    }

    @Override
    public void onChange() {
        binding.setEmail(TextViewBindingAdapter.getTextString(binding.emailField));
    }
}
