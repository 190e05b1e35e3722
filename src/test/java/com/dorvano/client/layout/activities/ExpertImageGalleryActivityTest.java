package com.dorvano.client.layout.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvano.client.R;
import com.dorvano.data.StringPair2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The expert's gallery of a session's pictures: the grid lists them, a tap opens one full screen. */
@RunWith(RobolectricTestRunner.class)
public class ExpertImageGalleryActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridListsThePicturesAndATapOpensThatOneFullScreen() {
        ExpertImageGalleryActivity.clearImages();
        ExpertImageGalleryActivity.addImage(new StringPair2("assistance-1", "picture-1"));
        ExpertImageGalleryActivity.addImage(new StringPair2("assistance-1", "picture-2"));
        // As the assistance screen opens it: any extras, the pictures come from the shared list.
        Intent intent = new Intent().putExtras(new Bundle());
        ExpertImageGalleryActivity gallery = Robolectric.buildActivity(ExpertImageGalleryActivity.class, intent).setup().visible().get();
        idle();

        RecyclerView grid = gallery.findViewById(R.id.recyclerViewImages);
        assertEquals(2, grid.getAdapter().getItemCount());
        RecyclerView.ViewHolder second = grid.findViewHolderForAdapterPosition(1);
        assertNotNull(second);
        second.itemView.findViewById(R.id.fl).performClick();

        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ExpertFullScreenImageGalleryActivity.class.getName(), opened.getComponent().getClassName());
        List<StringPair2> shown = opened.getParcelableArrayListExtra(ExpertImageGalleryActivity.IMAGES_EXTRA);
        assertEquals(1, shown.size());
        assertEquals("picture-2", shown.get(0).getSecond());
    }

    @Test
    public void fullScreenGalleryStartsAtThePositionAndPagesThrough() {
        ArrayList<StringPair2> pages = new ArrayList<>(List.of(new StringPair2("assistance-1", "a"),
                new StringPair2("assistance-1", "b"), new StringPair2("assistance-1", "c")));
        Intent intent = new Intent().putParcelableArrayListExtra(ExpertImageGalleryActivity.IMAGES_EXTRA, pages)
                .putExtra(ExpertImageGalleryActivity.EXTRA_POSITION, 1);
        ExpertFullScreenImageGalleryActivity fullScreen = Robolectric.buildActivity(ExpertFullScreenImageGalleryActivity.class, intent).setup().visible().get();
        idle();

        ViewPager pager = fullScreen.findViewById(R.id.vp);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Swiped to the last page and back to the first: each page shows its picture view.
        pager.setCurrentItem(2);
        idle();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(pager.findViewById(R.id.iv_full_screen));
    }

    @Test
    public void fullScreenGalleryWithoutPicturesCloses() {
        ExpertFullScreenImageGalleryActivity fullScreen = Robolectric.buildActivity(ExpertFullScreenImageGalleryActivity.class, new Intent()).setup().get();
        assertTrue(fullScreen.isFinishing());
    }
}
