package extensions;

/**
 * Marks a component that extends another one; it adds no members.
 */
public interface Extension {
}
