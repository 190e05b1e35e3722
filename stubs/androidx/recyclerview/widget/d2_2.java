// Stands in for an AndroidX RecyclerView internal (recyclerview 1.2.1 keeps it under another
// name): d2_2 is the short name of a staggered grid layout manager's saved state: a the anchor
// position, b the visible anchor, c and d the span offsets, e and f the span lookup, g the
// full-span items, h reverse layout, i anchor at the end, j the last layout direction.
package androidx.recyclerview.widget;

import java.util.List;

public final class d2_2 {
    public int a;
    public int b;
    public int c;
    public int[] d;
    public int e;
    public int[] f;
    public List g;
    public boolean h;
    public boolean i;
    public boolean j;
}
