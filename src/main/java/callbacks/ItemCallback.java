package callbacks;

/**
 * A step handed one value, for example the row a tap came from.
 */
public interface ItemCallback {
  void accept(Object value);
}
