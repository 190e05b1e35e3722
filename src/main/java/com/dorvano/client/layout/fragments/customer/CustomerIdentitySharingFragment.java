/*
 * Shows a QR code built from the string given to setQrData, with a themed title and message, in a
 * layout inflated through data binding and released in onDestroyView. The string is kept in
 * pendingQrData and drawn by renderQrCode, which encodes it with ZXing at the image view's inner
 * size into a black-and-white bitmap. setQrData draws at once only while the view is loaded. Every
 * view-touching method checks binding first, so calls after onDestroyView do nothing. The inset
 * callbacks and applyComposerPadding change the container's margins through
 * ViewUtils.updateLayoutParams.
 */
package com.dorvano.client.layout.fragments.customer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.dorvano.client.R;
import com.dorvano.client.databinding.CustomerIdentitySharingBinding;
import com.dorvano.client.dependencies.webrtc.fragments.LayoutInsetsAdjuster;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.ThemeManager;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;
import app.chat.expert.IndicatorFragment;
import androidx.core.graphics.Insets;
import com.google.zxing.common.BitMatrix;
import utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;

public class CustomerIdentitySharingFragment extends IndicatorFragment {

    /**
     * Set in onCreateView and nulled in onDestroyView; null means no view exists.
     */
    private CustomerIdentitySharingBinding binding;
    /**
     * Last string passed to setQrData; it stays while the view is gone, so a later renderQrCode
     * call can still draw it.
     */
    private String pendingQrData;

    @Override
    public final boolean onComposerState(Insets insets) {
        // Same step as onFocusState: a LayoutInsetsAdjuster of kind 1 applies these insets to the
        // container's margin params, and true is returned whether or not a view exists.
        if (this.binding != null) {
            ConstraintLayout constraintLayout = this.binding.container;
            ViewUtils.updateLayoutParams(constraintLayout, ViewGroup.MarginLayoutParams.class, new LayoutInsetsAdjuster(this, constraintLayout, insets, 1));
        }
        return true;
    }

    @Override
    public final boolean onFocusState(Insets insets) {
        if (this.binding != null) {
            ConstraintLayout constraintLayout = this.binding.container;
            ViewUtils.updateLayoutParams(constraintLayout, ViewGroup.MarginLayoutParams.class, new LayoutInsetsAdjuster(this, constraintLayout, insets, 1));
        }
        return true;
    }

    @Override
    public final String getFragmentName() {
        return "CustomerIdentitySharingFragment";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment host adds the returned root itself.
        this.binding = (CustomerIdentitySharingBinding) DataBindingUtil.inflate(inflater, R.layout.customer_identity_sharing_fragment, container, false);
        return this.binding.getRoot();
    }

    @Override
    public final void onDestroyView() {
        // Dropping the binding here turns every later binding-guarded call into a no-op.
        this.binding = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (this.binding != null) {
            // The listener reaches the fragment only through this weak reference, so the image
            // view does not keep a destroyed fragment reachable.
            WeakReference weakReference = new WeakReference<>(this);
            this.binding.qrCodeImage.addOnLayoutChangeListener(new ViewLayoutChangeListener(weakReference, 2));
            // The app name is formatted into the link_device_text_other string.
            ViewUtils.setText(this.binding.messageText, String.format(getString(R.string.link_device_text_other), getString(R.string.app_name)));
        }
    }

    @Override
    public final void applyTheme(View view) {
        super.applyTheme(view);
        if (this.binding != null) {
            Context context = view.getContext();
            ThemeManager themeManager = ThemeManager.getInstance();
            // Colors come from LayoutResourcesFactory and drawables from ThemeManager. The title
            // gets its own color and the message gets the plain text color.
            Integer backgroundColor = LayoutResourcesFactory.getBackgroundColor(context);
            Integer textColor = LayoutResourcesFactory.getTextColor(context);
            Integer titleTextColor = LayoutResourcesFactory.getTitleTextColor(context);
            ViewUtils.setBackgroundColor(view, backgroundColor);
            ViewUtils.setBackground(this.binding.container, themeManager.getContainerBackground(context));
            ViewUtils.setBackground(this.binding.qrCodeImage, themeManager.getQrCodeBackground(context));
            ViewUtils.setTextColor(this.binding.titleText, titleTextColor);
            ViewUtils.setTextColor(this.binding.messageText, textColor);
        }
    }

    @Override
    public final void applyComposerPadding() {
        if (this.binding != null) {
            ConstraintLayout constraintLayout = this.binding.container;
            // MarginConsumer kind 0 sets all four margins to the content padding and ignores any
            // insets.
            ViewUtils.updateLayoutParams(constraintLayout, ViewGroup.MarginLayoutParams.class, new MarginConsumer(this, constraintLayout, 0));
        }
    }

    public final void setQrData(String str) {
        this.pendingQrData = str;
        // Before the view is loaded the data is only stored.
        if (isViewLoaded()) {
            renderQrCode();
        }
    }

    public final void renderQrCode() {
        if (this.binding != null) {
            ImageView imageView = this.binding.qrCodeImage;
            // Drawable area inside the padding. For example, a 300 px wide image with 16 px left
            // and right padding gives a width of 268.
            int width = (imageView.getWidth() - imageView.getPaddingLeft()) - imageView.getPaddingRight();
            int height = (imageView.getHeight() - imageView.getPaddingTop()) - imageView.getPaddingBottom();
            String str = this.pendingQrData;
            Bitmap bitmap = null;
            // A zero size (view not laid out yet) or null or empty data skips encoding and leaves
            // bitmap null, which clears the image below.
            if (width != 0 && height != 0 && !TextUtils.isEmpty(str)) {
                BitMatrix matrix = null;
                try {
                    // The margin hint of 0 drops the quiet zone so the code fills the area.
                    // Encoding errors are logged and also leave the image cleared.
                    matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, width, height, Collections.singletonMap(EncodeHintType.MARGIN, Integer.valueOf(0)));
                } catch (IllegalArgumentException | WriterException e) {
                    Log.e("JFKit", "Failed to create QR code image.", e);
                }
                if (matrix != null) {
                    // Pixels are stored row by row using the matrix's own size. For example,
                    // module x 5, y 2 in a 268-wide matrix lands at index 2*268+5 = 541.
                    int[] iArr = new int[(matrix.getWidth() * matrix.getHeight())];
                    for (int i = 0; i < matrix.getHeight(); i++) {
                        int i2 = i * matrix.getWidth();
                        for (int i3 = 0; i3 < matrix.getWidth(); i3++) {
                            // -16777216 is opaque black (0xFF000000) for set modules, and -1 is
                            // opaque white.
                            iArr[i2 + i3] = matrix.get(i3, i) ? -16777216 : -1;
                        }
                    }
                    Bitmap createBitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
                    createBitmap.setPixels(iArr, 0, matrix.getWidth(), 0, 0, matrix.getWidth(), matrix.getHeight());
                    bitmap = createBitmap;
                }
            }
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                // The transparent color replaces any earlier code, so an old code does not stay
                // visible after an empty or failed render.
                imageView.setImageResource(android.R.color.transparent);
            }
        }
    }
}
