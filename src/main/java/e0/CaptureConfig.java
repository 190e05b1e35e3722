package e0;

import g0.ResultSource;

/**
 * A camera's configuration as handed to those that asked for it.
 */
public final class CaptureConfig implements ResultSource {
}
