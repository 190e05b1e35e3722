/*
 * Runnable that marks its IndicatorFragment as needing an update and then updates it. Both mode
 * values take this same path, so the mode does not change the outcome.
 */
package app.chat.expert;

public final class ShowIndicatorTask implements Runnable {
    public final int mode;
    public final IndicatorFragment fragment;

    public ShowIndicatorTask(IndicatorFragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                IndicatorFragment indicatorFragment = this.fragment;
                indicatorFragment.setNeedsUpdate(true);
                indicatorFragment.update();
                return;
            default:
                IndicatorFragment otherFragment = this.fragment;
                otherFragment.setNeedsUpdate(true);
                otherFragment.update();
                return;
        }
    }
}
