package content;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Puts a screen's content into the container that its activity gives it.
 */
public interface ContentBinder {
    void bind(ViewGroup container, LayoutInflater inflater);
}
