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

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.AppServer;
import server.ServerState;

/** The expert's gallery of a session's pictures: the grid lists them, a tap opens one full screen. */
@RunWith(RobolectricTestRunner.class)
public class ExpertImageGalleryActivityTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(com.dorvano.network.utilities.URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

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

    // The signed-in expert's gallery shows a picture the server keeps for an assistance: its
    // thumbnail in the grid, the original full screen.
    @Test
    public void anAssistancesPictureIsDownloadedForTheGridAndFullScreen() throws Exception {
        ServerState state = AppServer.get().getState();
        ServerState.Assistance assistance = state.addAssistance(state.findByUserName("customer@demo.test").id,
                state.findByUserName("expert@demo.test").id);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        ServerState.Image picture = state.addImage("image/png", png.toByteArray());
        assistance.images.add(picture.id);
        ExpertActivityTest.signInExpert();
        ExpertImageGalleryActivity.clearImages();
        ExpertImageGalleryActivity.addImage(new StringPair2(assistance.id, picture.id));

        ExpertImageGalleryActivity gallery = Robolectric.buildActivity(ExpertImageGalleryActivity.class, new Intent().putExtras(new Bundle())).setup().visible().get();
        RecyclerView grid = gallery.findViewById(R.id.recyclerViewImages);
        assertNotNull(com.dorvano.client.MainLooperWait.waitFor(() -> {
            RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(0);
            return row != null && ((android.widget.ImageView) row.itemView.findViewById(R.id.iv)).getDrawable() != null ? row : null;
        }));
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl).performClick();
        ExpertFullScreenImageGalleryActivity fullScreen = Robolectric.buildActivity(ExpertFullScreenImageGalleryActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().visible().get();
        assertNotNull(com.dorvano.client.MainLooperWait.waitFor(() ->
                ((android.widget.ImageView) fullScreen.findViewById(R.id.iv_full_screen)).getDrawable()));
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
