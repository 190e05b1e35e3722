// Stands in for the text watcher of the data binding adapters library
// (androidx.databinding:databinding-adapters, not served): it tells the binding's inverse
// listener of each change of the text.
package bindingadapters;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.databinding.InverseBindingListener;

public class TextAttrChanged implements TextWatcher {
    private final InverseBindingListener listener;

    public TextAttrChanged(InverseBindingListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        listener.onChange();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
