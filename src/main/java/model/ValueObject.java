package model;

/**
 * A value: equal to another of its kind with the same values, hashed and printed by them.
 */
public abstract class ValueObject {
    @Override
    public abstract boolean equals(Object o);

    @Override
    public abstract int hashCode();

    @Override
    public abstract String toString();
}
