// Stands in for a class that the code names under a short library name: r0_2 pairs a font
// provider (a) with the loader that loads from it (b).
package androidx.recyclerview.widget;

public final class r0_2 {
    public final Object a;
    public final Object b;

    public r0_2(Object a, Object b) {
        this.a = a;
        this.b = b;
    }
}
