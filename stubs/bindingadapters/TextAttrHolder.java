// Stands in for the data binding runtime (androidx.databinding:databinding-runtime, not served):
// the platform version that the generated bindings read before installing a text watcher.
package bindingadapters;

public class TextAttrHolder {
    public static final int value = android.os.Build.VERSION.SDK_INT;
}
