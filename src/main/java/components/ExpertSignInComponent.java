package components;

/**
 * The expert sign-in screen's own component.
 */
public final class ExpertSignInComponent extends BaseComponent {
}
