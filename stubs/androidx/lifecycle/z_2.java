// Stands in for an AndroidX Lifecycle internal (lifecycle 2.x keeps it under another name): z_2 is
// the short name of LiveData, with f(...) of setting its value (observers are told) and i(...) of
// removing an observer; d() reads the value.
package androidx.lifecycle;

import java.util.concurrent.CopyOnWriteArrayList;

public class z_2 {
    private final CopyOnWriteArrayList<Observer<Object>> observers = new CopyOnWriteArrayList<>();
    private volatile Object value;

    public void observeForever(Observer<Object> observer) {
        observers.add(observer);
    }

    public void f(Object value) {
        this.value = value;
        for (Observer<Object> observer : observers) {
            observer.onChanged(value);
        }
    }

    public void i(Object observer) {
        observers.remove(observer);
    }

    public Object d() {
        return value;
    }
}
