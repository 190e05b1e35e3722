package components;

/**
 * The customer screen's own component.
 */
public final class CustomerComponent extends BaseComponent {
}
