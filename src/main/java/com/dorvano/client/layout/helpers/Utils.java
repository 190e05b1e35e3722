package com.dorvano.client.layout.helpers;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the chat screens.
 */
public final class Utils {

    /**
     * Request code under which the chosen file comes back to the fragment's onActivityResult.
     */
    public static final int REQUEST_CODE_CHOOSE_FILE = 101;

    private Utils() {
    }

    /**
     * Lets the user pick any openable file; the fragment receives its Uri under
     * REQUEST_CODE_CHOOSE_FILE.
     */
    public static void showFileChooser(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_CHOOSE_FILE);
    }

    /**
     * The current local time, for names of saved pictures.
     */
    public static String getCurrentTimestamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }
}
