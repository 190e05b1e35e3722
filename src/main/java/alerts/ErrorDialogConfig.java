package alerts;

import com.dorvano.client.R;
import com.dorvano.roots.AppContext;

/**
 * The alert of an error: its description as the title (the generic error title when it has none)
 * and its failure reason, or its message, as the text.
 */
public class ErrorDialogConfig extends AlertConfig {
  public ErrorDialogConfig(Throwable error) {
    String description = null;
    String reason = null;
    if (error instanceof com.jackfelle.jfkit.data.Error) {
      description = ((com.jackfelle.jfkit.data.Error) error).getDescription();
      reason = ((com.jackfelle.jfkit.data.Error) error).getFailureReason();
    } else if (error != null) {
      reason = error.getLocalizedMessage();
    }
    this.title = description != null ? description : AppContext.getContext().getString(R.string.general_error);
    this.message = reason;
  }
}
