// Stands in for an AndroidX RecyclerView internal (recyclerview 1.2.1 keeps it under another
// name): c2_2 is the short name of a staggered grid's full-span item: a its position, b its gap
// direction, c the gaps per span, d whether it has unwanted gap after it.
package androidx.recyclerview.widget;

public final class c2_2 {
    public int a;
    public int b;
    public int[] c;
    public boolean d;
}
