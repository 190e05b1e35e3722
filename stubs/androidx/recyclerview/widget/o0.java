// Stands in for an AndroidX RecyclerView internal (recyclerview 1.2.1 keeps it under another
// name): o0 is the short name of a linear layout manager's saved state: a the anchor position, b
// its offset, c whether the anchor is at the layout's end.
package androidx.recyclerview.widget;

public final class o0 {
    public int a;
    public int b;
    public boolean c;
}
