package app.drawing;

/**
 * A shape of an assistance drawing, flat (on the board) or spatial (in the AR scene). Its id is
 * the name both sides of the call know it by.
 */
public abstract class Shape {
    public final String id;

    public Shape(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + "]";
    }
}
