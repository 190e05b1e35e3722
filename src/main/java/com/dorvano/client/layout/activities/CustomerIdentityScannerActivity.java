/*
 * Reads a QR code whose raw text is a JSON object, copies its single-letter keys into a Customer,
 * and hands that Customer back as the customer extra of the result intent. Text that does not
 * parse as an object gives a null result.
 */
package com.dorvano.client.layout.activities;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.dorvano.client.R;
import com.dorvano.data.Customer;

import utils.JsonUtils;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.common.Barcode;

import org.json.JSONObject;

public class CustomerIdentityScannerActivity extends ScannerActivity {
    public static final String CUSTOMER_EXTRA = "customer";

    @Override
    public final Object toResult(Barcode result) {
        JSONObject jo = JsonUtils.parseObject(result.getRawValue());
        if (jo == null) return null;
        // A missing n key passes an empty string to the constructor. The optional string fields
        // below default to null, and the boolean getters take the key before the object.
        Customer customer = new Customer(JsonUtils.getString(jo, "n", ""));
        customer.firstName = JsonUtils.optString(jo, "f", null);
        customer.guest = JsonUtils.getBoolean("k", jo);
        customer.lastName = JsonUtils.optString(jo, "l", null);
        customer.password = JsonUtils.optString(jo, "p", null);
        customer.social = JsonUtils.getBoolean("s", jo);
        customer.userName = JsonUtils.optString(jo, "u", null);
        customer.validating = JsonUtils.getBoolean("v", jo);
        return customer;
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
        Customer customer = (Customer)result;
        Intent intent = new Intent();
        // Passing a Customer to putExtra compiles only because Customer is Parcelable or
        // Serializable, so the whole object travels in the intent.
        intent.putExtra(CUSTOMER_EXTRA, customer);
        return intent;
    }

    @Override
    public final void configureDetector(@NonNull BarcodeScannerOptions.Builder builder) {
        builder.setBarcodeFormats(Barcode.FORMAT_QR_CODE);
    }

    @Override
    public final String getTagName() {
        return "CustomerIdentityScannerActivity";
    }
}
