// Stands in for the data binding runtime (androidx.databinding:databinding-runtime, not served):
// f_2 is the short name under which some of the app's bindings take the DataBindingComponent.
package androidx.databinding;

public interface f_2 extends DataBindingComponent {
}
