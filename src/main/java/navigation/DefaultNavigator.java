package navigation;

/**
 * The application's navigator as AppContext hands it out; screens start activities themselves and
 * only check that it is this one.
 */
public final class DefaultNavigator
{
}
