// Stands in for the data binding runtime (androidx.databinding:databinding-runtime, not served):
// l_2 is the short name of ViewDataBinding.IncludedLayouts, a(...) of its setIncludes(...).
package androidx.databinding;

public class l_2 extends ViewDataBinding.IncludedLayouts {

    public l_2(int bindingCount) {
        super(bindingCount);
    }

    public void a(int index, String[] layouts, int[] indexes, int[] layoutIds) {
        setIncludes(index, layouts, indexes, layoutIds);
    }
}
