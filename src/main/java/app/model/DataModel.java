package app.model;

/**
 * Base of value types (such as a peer's configuration): two instances are equal when their fields
 * are, and each type prints its fields.
 */
public abstract class DataModel {
    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract int hashCode();

    @Override
    public abstract String toString();
}
