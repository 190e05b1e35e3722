package theming;

import com.dorvano.roots.ResourceHolder;

/**
 * The application's services as AppContext hands them out; the screens that style themselves
 * through ThemeManager only check that they are these.
 */
public final class DefaultResourceHolder implements ResourceHolder
{
}
