package g0;

/**
 * Receives records and updates by index.
 */
public interface IndexedDispatcher {
    void deliverRecord(int index, Record record);

    void deliverUpdate(int index, Update update);
}
