/*
 * Opens the image editor for a bitmap on whichever activity the observer supplies: mode 0 casts it
 * to CustomerActivity, and every other mode casts it to ExpertActivity.
 */
package com.dorvano.client.layout.activities;

import android.graphics.Bitmap;

import com.jackfelle.jfkit.utilities.BaseObserver;

public final class ImageEditorBitmapBlock implements BaseObserver.ExecutionBlock
{
    public final int mode;
    public final Bitmap bitmap;

    public ImageEditorBitmapBlock(final int mode, final Bitmap bitmap)
    {
        this.mode = mode;
        this.bitmap = bitmap;
    }

    @Override
    public void a_5(Object activity)
    {
        switch(mode)
        {
            case 0:
                int NONE = CustomerActivity.NONE;
                // Both branches pass the same false flag, so the mode only decides the activity
                // type.
                ImageEditorActivity.launch((CustomerActivity)activity, bitmap, false);
                break;
            default:
                NONE = ExpertActivity.RESULT_NONE;
                ImageEditorActivity.launch((ExpertActivity)activity, bitmap, false);
                break;
        }
    }
}
