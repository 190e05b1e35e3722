/*
 * Accepts a scanned QR code only when it is a URL whose query carries both a company code
 * (parameter c or companycode) and a QR code (qr or qrcode). toResult returns the parsed Uri, or
 * null when the value is not a URL or either parameter is missing or empty. buildResultIntent
 * reads both parameters again from that same Uri and returns them as the company and qrcode
 * extras. onScanComplete clears the message on success and otherwise shows the not-valid text with
 * the app name.
 */
package com.dorvano.client.layout.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dorvano.client.R;

import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.Objects;

public class CompanyQRCodeScannerActivity extends ScannerActivity {
    public static final String QRCODE_EXTRA = "qrcode";
    public static final String COMPANY_EXTRA = "company";

    /**
     * Returns the first non-empty value among the keys, checked in order. For ?c=&companycode=A12
     * the empty c is skipped and A12 is returned; if no key yields a value the result is null.
     */
    private String getParameter(@NonNull Uri uri, @NonNull String[] keys) {
        String parameter = null;
        for (String key : keys) {
            String value = uri.getQueryParameter(key);
            if (!TextUtils.isEmpty(value)) {
                parameter = value;
                break;
            }
        }
        return parameter;
    }
    
    @Override
    public final Object toResult(Barcode result) {
        // 8: the scanned content holds a URL.
        if (result.getValueType() == Barcode.TYPE_URL) {
            Barcode.UrlBookmark scanPayload = result.getUrl();
            String text = scanPayload != null && scanPayload.getUrl() != null ? scanPayload.getUrl() : null;
            Uri uri = text != null ? Uri.parse(text) : null;
            if (uri != null) {
                String companyCode = getParameter(uri, new String[] { "c", "companycode" });
                // Both checks must pass here because buildResultIntent requires the same two
                // parameters to be non-null for any Uri returned from this method.
                if (TextUtils.isEmpty(companyCode)) return null;
                String qrCode = getParameter(uri, new String[] { "qr", "qrcode" });
                if (TextUtils.isEmpty(qrCode)) return null;
                return uri;
            }
        }
        return null;
    }

    @Override
    public final void onScanComplete(boolean hasResult) {
        if (hasResult) {
            setMessage("");
        } else {
            String text = getString(R.string.barcode_scanner_text_qrcode_not_valid, getString(R.string.app_name));
            setMessage(text);
        }
    }

    @NonNull
    @Override
    public final Intent buildResultIntent(Object result) {
        // The cast relies on the result having come from toResult, which returns either a Uri or
        // null.
        Uri uri = (Uri)result;
        String companyCode = getParameter(uri, new String[] { "c", "companycode" });
        Objects.requireNonNull(companyCode);
        String qrCode = getParameter(uri, new String[] { "qr", "qrcode" });
        Objects.requireNonNull(qrCode);
        Intent intent = new Intent();
        intent.putExtra(COMPANY_EXTRA, companyCode);
        intent.putExtra(QRCODE_EXTRA, qrCode);
        return intent;
    }

    @Override
    public final void configureDetector(@NonNull BarcodeScannerOptions.Builder builder) {
        builder.setBarcodeFormats(Barcode.FORMAT_QR_CODE);
    }

    @Override
    public final String getTagName() {
        return "CompanyQRCodeScannerActivity";
    }
}
