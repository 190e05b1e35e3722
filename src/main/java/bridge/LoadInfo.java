package bridge;

/**
 * Details of one media load.
 */
public final class LoadInfo {
}
