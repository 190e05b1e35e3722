package components;

/**
 * A part an activity keeps for as long as it lives, held in its ComponentRegistry.
 */
public interface Component {
}
