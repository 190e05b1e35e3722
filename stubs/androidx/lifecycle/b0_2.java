// Stands in for an AndroidX Lifecycle internal (lifecycle 2.x keeps it under another name): b0_2 is
// the short name of MutableLiveData.
package androidx.lifecycle;

public class b0_2 extends z_2 {
}
