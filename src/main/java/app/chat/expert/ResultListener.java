/*
 * Callback that receives each IndicatorFragment built by FragmentRegistry.buildAndNotify.
 */
package app.chat.expert;

public interface ResultListener {
    void onResult(IndicatorFragment indicatorFragment);
}
