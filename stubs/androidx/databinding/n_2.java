// Stands in for the data binding runtime (androidx.databinding:databinding-runtime, not served):
// n_2 is the short name under which some of the app's bindings extend ViewDataBinding.
package androidx.databinding;

import android.view.View;

public abstract class n_2 extends ViewDataBinding {

    protected n_2(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
