// Stands in for the data binding runtime (androidx.databinding:databinding-runtime, not served):
// maps a layout id to the binding of an inflated view; b(...) and c(...) are the short names of
// getDataBinder(...) for one root view and for several.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

    public abstract ViewDataBinding b(View view, int layoutId);

    public abstract ViewDataBinding c(View[] views, int layoutId);

    public int getLayoutId(String tag) {
        return 0;
    }

    public String convertBrIdToString(int id) {
        return null;
    }

    /** The mappers of the libraries this one depends on, asked for layouts it does not hold. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
