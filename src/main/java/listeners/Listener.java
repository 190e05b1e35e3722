/*
 * Two callbacks: one to reset, one that receives an int value.
 */
package listeners;

public interface Listener {
    void onReset();

    void onValue(int nextInt);
}
