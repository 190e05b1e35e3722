package alerts;

/**
 * Builds the alert to show when its turn comes.
 */
public interface DialogBuilderSource {
  AlertConfig build();
}
