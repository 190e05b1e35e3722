/*
 * Scanner fragment that, on each resume, registers itself as the current active fragment when its
 * host is a CustomerActivity.
 */
package com.dorvano.client.layout.fragments;

import androidx.fragment.app.FragmentActivity;

import com.dorvano.client.layout.activities.CustomerActivity;

public class BarCodeScannerFragment extends com.dorvano.client.dependencies.zxing.BarCodeScannerFragment {
    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        if (activity instanceof CustomerActivity) {
            ((CustomerActivity) activity).setCurrentActiveFragment(this);
        }
    }
}
