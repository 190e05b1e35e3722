package com.dorvano.client.layout;

import android.content.ActivityNotFoundException;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.style.URLSpan;
import android.view.View;

import com.dorvano.logs.Logger;

/**
 * URLSpan whose click catches ActivityNotFoundException, which super.onClick throws when no
 * app can handle the URL.
 */
public class DefensiveURLSpan extends URLSpan {

    public static final Parcelable.Creator<DefensiveURLSpan> CREATOR = new Parcelable.Creator<DefensiveURLSpan>() {
        @Override
        public DefensiveURLSpan createFromParcel(Parcel in) {
            // A span read back from a parcel always has an empty URL.
            String url = "";
            return new DefensiveURLSpan(url);
        }

        @Override
        public DefensiveURLSpan[] newArray(int size) {
            return new DefensiveURLSpan[size];
        }
    };

    public DefensiveURLSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        try {
            super.onClick(widget);
        } catch (ActivityNotFoundException e) {
            Logger.logWarning(this, "Crash avoided on Smartglasses.");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
