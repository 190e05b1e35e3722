package com.dorvano.client.layout.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.dorvano.data.ChatRoomMessage;
import com.jackfelle.jfkit.data.Hook;

import java.io.File;
import java.nio.file.Files;

import app.dispatch.LogTagSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The step of a customer's file message that copies the picked file into a temporary file. */
@RunWith(RobolectricTestRunner.class)
public class DeferredTaskTest {

    // A file with a short name keeps its extension in the copy that is uploaded.
    @Test
    public void aFileWithAShortNameIsCopiedWithItsExtension() throws Exception {
        File picked = File.createTempFile("picked", null);
        byte[] content = {1, 2, 3};
        Files.write(picked.toPath(), content);
        Hook<ChatRoomMessage> message = new Hook<>(new ChatRoomMessage());
        Hook<File> copy = new Hook<>();

        new DeferredTask(message, "a.pdf", Uri.fromFile(picked), new LogTagSupplier("test"), copy).b();

        assertNotNull(copy.get());
        assertTrue(copy.get().getName(), copy.get().getName().endsWith(".pdf"));
        assertArrayEquals(content, Files.readAllBytes(copy.get().toPath()));
    }
}
