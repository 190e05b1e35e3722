package com.dorvano.client.layout.adapters;

import com.dorvano.client.application.AppGlobals;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.databinding.TwoTextBinding;
import com.dorvano.data.Customer;
import com.dorvano.data.LocaleInfo;

/**
 * Keeps its adapter so the click listener can reach the adapter's callbacks.
 */
public final class HistoryRowViewHolder extends RecyclerView.ViewHolder {
    
    final ExpertHistoryAdapter adapter;
    private final TwoTextBinding binding;
    
    
    
    public HistoryRowViewHolder(ExpertHistoryAdapter adapter, TwoTextBinding binding) {
        super(binding.getRoot());
        this.adapter = adapter;
        this.binding = binding;
    }
    
    
    
    public final void bindItem(LocaleInfo item) {
        // Only codes of exactly 9 characters are bound. Any other row is left blank and without
        // a click listener, so a recycled holder shows nothing of the row it showed before.
        binding.firstText.setText("");
        binding.secondText.setText("");
        binding.firstText.setOnClickListener(null);
        boolean isPhoneNumber = item.getCode() != null && item.getCode().length() == 9;
        if (isPhoneNumber) {
            String formatted = null;
            String phoneNumber = item.getCode();
            if (phoneNumber != null) {
                formatted = AppGlobals.formatNumericID(phoneNumber);
            }
            
            // Formatted text that is empty or contains "null" leaves the row blank, without the
            // click listener.
            if (!TextUtils.isEmpty(formatted) && !formatted.contains("null")) {
                boolean hasTitle = !TextUtils.isEmpty(formatted);
                if (hasTitle) {
                    binding.firstText.setText(formatted);
                }
                
                // The display name is shown only when it is non-empty and differs from the raw
                // code, so the same value is never shown twice.
                boolean hasSubtitle = (!TextUtils.isEmpty(item.getDisplayName()) &&
                                       !item.getDisplayName().equals(item.getCode()));
                if (hasSubtitle) {
                    binding.secondText.setText(item.getDisplayName());
                } else {
                    binding.secondText.setText("");
                }
                
                binding.executePendingBindings();
                synchronized (binding) {}
                
                // Only the first text reacts to clicks.
                binding.firstText.setOnClickListener(new TaggedClickListener(this, 0, item));
                
            }
        }
    }
}
