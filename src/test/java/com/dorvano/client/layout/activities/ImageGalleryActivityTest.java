package com.dorvano.client.layout.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvano.client.R;
import com.dorvano.data.RemoteCommandPicture;
import com.dorvano.persistence.GalleryStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The operator's gallery of a call's pictures: the grid lists them, a tap opens that one full screen. */
@RunWith(RobolectricTestRunner.class)
public class ImageGalleryActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridListsTheCallsPicturesAndATapOpensThatOneFullScreen() {
        GalleryStore.clear();
        GalleryStore.addImage(new RemoteCommandPicture("assistance-1", "picture-1"));
        GalleryStore.addImage(new RemoteCommandPicture("assistance-1", "picture-2"));
        // As the operator's call screen opens it: an empty bundle of extras.
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, new Intent().putExtras(new Bundle())).setup().visible().get();
        idle();

        RecyclerView grid = gallery.findViewById(R.id.recyclerViewImages);
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fl).performClick();

        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(FullScreenImageGalleryActivity.class.getName(), opened.getComponent().getClassName());
        List<RemoteCommandPicture> shown = opened.getParcelableArrayListExtra(ImageGalleryActivity.KEY_IMAGES);
        assertEquals(1, shown.size());
        assertEquals("picture-2", shown.get(0).getAttachmentId());
    }

    @Test
    public void fullScreenGalleryStartsAtThePositionAndPagesThrough() {
        ArrayList<RemoteCommandPicture> pictures = new ArrayList<>(List.of(new RemoteCommandPicture("assistance-1", "a"),
                new RemoteCommandPicture("assistance-1", "b"), new RemoteCommandPicture("assistance-1", "c")));
        Intent intent = new Intent().putParcelableArrayListExtra(ImageGalleryActivity.KEY_IMAGES, pictures)
                .putExtra(ImageGalleryActivity.KEY_POSITION, 2);
        FullScreenImageGalleryActivity fullScreen = Robolectric.buildActivity(FullScreenImageGalleryActivity.class, intent).setup().visible().get();
        idle();

        ViewPager pager = fullScreen.findViewById(R.id.vp);
        assertNotNull(pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        idle();
        assertEquals(0, pager.getCurrentItem());
    }
}
