package e0;

/**
 * Settings used when camera vendor extensions are initialised.
 */
public final class ExtensionsConfig {
}
