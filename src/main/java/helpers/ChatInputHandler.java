package helpers;

/**
 * Receives the voice commands and toolbar input of the screen it is handed to.
 */
public interface ChatInputHandler {
}
