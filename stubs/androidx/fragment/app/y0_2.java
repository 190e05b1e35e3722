// Stands in for an AndroidX Fragment internal (fragment 1.x keeps it under another name): y0_2 is
// the short name of a fragment manager's saved state: a the active and b the added fragments, c
// the back stack, d its index, e the primary fragment, f and g the saved back stacks by name, h
// the launched requests.
package androidx.fragment.app;

import java.util.ArrayList;

public final class y0_2 {
    public ArrayList<String> a;
    public ArrayList<String> b;
    public Object[] c;
    public int d;
    public String e;
    public ArrayList<String> f;
    public ArrayList g;
    public ArrayList h;
}
