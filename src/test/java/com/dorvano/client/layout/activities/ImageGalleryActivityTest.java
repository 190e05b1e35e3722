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

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.ServerState;

/** The operator's gallery of a call's pictures: the grid lists them, a tap opens that one full screen. */
@RunWith(RobolectricTestRunner.class)
public class ImageGalleryActivityTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(com.dorvano.network.utilities.URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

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

    // The signed-in operator's gallery shows a picture the server keeps for an assistance: its
    // thumbnail in the grid, the original full screen.
    @Test
    public void anAssistancesPictureIsDownloadedForTheGridAndFullScreen() throws Exception {
        ServerState state = AppServer.get().getState();
        ServerState.Assistance assistance = state.addAssistance(state.findByUserName("customer@demo.test").id,
                state.findByUserName("operator@demo.test").id);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        ServerState.Image picture = state.addImage("image/png", png.toByteArray());
        assistance.images.add(picture.id);
        OperatorActivityTest.signedIn();
        GalleryStore.clear();
        GalleryStore.addImage(new RemoteCommandPicture(assistance.id, picture.id));

        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, new Intent().putExtras(new Bundle())).setup().visible().get();
        RecyclerView grid = gallery.findViewById(R.id.recyclerViewImages);
        assertNotNull(com.dorvano.client.MainLooperWait.waitFor(() -> {
            RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(0);
            return row != null && ((android.widget.ImageView) row.itemView.findViewById(R.id.iv)).getDrawable() != null ? row : null;
        }));
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl).performClick();
        FullScreenImageGalleryActivity fullScreen = Robolectric.buildActivity(FullScreenImageGalleryActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().visible().get();
        assertNotNull(com.dorvano.client.MainLooperWait.waitFor(() ->
                ((android.widget.ImageView) fullScreen.findViewById(R.id.iv_full_screen)).getDrawable()));
    }

    // A picture the server doesn't keep for the assistance: the full screen says it could not be
    // downloaded.
    @Test
    public void aPictureThatFailsToDownloadIsReportedFullScreen() throws Exception {
        ServerState state = AppServer.get().getState();
        ServerState.Assistance assistance = state.addAssistance(state.findByUserName("customer@demo.test").id,
                state.findByUserName("operator@demo.test").id);
        OperatorActivityTest.signedIn();
        ArrayList<RemoteCommandPicture> pictures = new ArrayList<>(List.of(new RemoteCommandPicture(assistance.id, "missing")));
        Intent intent = new Intent().putParcelableArrayListExtra(ImageGalleryActivity.KEY_IMAGES, pictures);
        FullScreenImageGalleryActivity fullScreen = Robolectric.buildActivity(FullScreenImageGalleryActivity.class, intent).setup().visible().get();

        assertEquals(fullScreen.getString(R.string.assistance_image_download_failed),
                com.dorvano.client.MainLooperWait.waitFor(ShadowToast::getTextOfLatestToast));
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
