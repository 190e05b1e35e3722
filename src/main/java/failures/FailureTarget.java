package failures;

/**
 * A screen that is told when loading its data failed.
 */
public interface FailureTarget {
}
