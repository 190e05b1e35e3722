package messaging;

/**
 * Hears each new push notifications token (FirebaseMessagingService.registerObserver).
 */
public interface MessageCallback {
    void onMessage(String token);
}
