package p4;

/**
 * Details of one media load that an event reports.
 */
public final class Extra {
}
