/*
 * Runnable whose kind decides how its untyped payload is cast and used. It can open a link through
 * the application delegate, cancel a timer, or send block 14 through an ActivityObserver. It can
 * also show a long toast about a failed image download on either gallery activity. The payload
 * must have the type its kind expects, or the cast throws.
 */
package com.dorvano.client.layout.activities;

import android.os.CountDownTimer;
import android.widget.Toast;

import com.dorvano.client.R;
import com.dorvano.client.application.AppDelegate;

public final class DeferredAction implements Runnable {

    public final int kind;
    public final Object payload;

    public DeferredAction(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                models.ActionLink request = (models.ActionLink) payload;
                final int NONE = CustomerActivity.NONE;
                ((AppDelegate) com.dorvano.roots.AppContext.getInstance()).openUrl(request.getUri().toString());
                return;
            case 1:
                CountDownTimer timer = (CountDownTimer) payload;
                timer.cancel();
                return;
            case 2:
                ActivityObserver adapter = (ActivityObserver) payload;
                adapter.v(new ActivityDispatchBlock(14), null);
                return;
            case 3:
                ExpertFullScreenImageGalleryActivity fullScreenActivity = (ExpertFullScreenImageGalleryActivity) payload;
                final String finishAction = ExpertFullScreenImageGalleryActivity.FINISH_ACTION;
                // Cases 3 and 4 show the same message and differ only in which gallery activity
                // supplies the Context.
                Toast.makeText(fullScreenActivity, R.string.assistance_image_download_failed, Toast.LENGTH_LONG).show();
                return;
            case 4:
            default:
                ExpertImageGalleryActivity galleryActivity = (ExpertImageGalleryActivity) payload;
                final String imagesExtra = ExpertImageGalleryActivity.IMAGES_EXTRA;
                Toast.makeText(galleryActivity, R.string.assistance_image_download_failed, Toast.LENGTH_LONG).show();
                return;
        }
    }
}
