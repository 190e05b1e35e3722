package com.dorvano.client;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;


import com.dorvano.client.layout.fragments.expert.adapters.TitleViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    @Test
    public void channelRowInflatesThroughRAndBindsItsTitle() {
        Context context = RuntimeEnvironment.getApplication();
        View row = LayoutInflater.from(context)
                .inflate(R.layout.textview_view_item, new FrameLayout(context), false);
        TitleViewHolder holder = new TitleViewHolder(row);
        TitleViewHolder.getTitleView(holder).setText("Support");
        assertEquals("Support", TitleViewHolder.getTitleView(holder).getText().toString());
    }
}
