// Stands in for the data binding runtime (androidx.databinding:databinding-runtime, not served):
// the component that the data binding compiler generates; this app's layouts use no binding
// adapters that need one, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
