package com.dorvano.client.layout.fragments.expert;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import app.dispatch.Logger2;

import java.io.File;
import java.io.IOException;

/**
 * Receives the picture source chosen in the chat channel: item 0 is the camera, any other the
 * photo library.
 */
public final class WritingTask implements DialogInterface.OnClickListener {
    /**
     * Request code under which the fragment reads a picture chosen from the library.
     */
    private static final int REQUEST_GALLERY = 2;

    public final int kind;
    public final ExpertChatChannelFragment fragment;

    public WritingTask(int kind, ExpertChatChannelFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FragmentActivity activity = this.fragment.getActivity();
        if (activity == null) {
            return;
        }
        if (which == 0) {
            File file = null;
            try {
                file = File.createTempFile("capture", ".jpeg", activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            } catch (IOException e) {
                Logger2.logError(this.fragment, "Failed to create the temporary picture file.");
            }
            ExpertChatChannelFragment.onPictureFileCreated(this.fragment, activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), file, file != null);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            this.fragment.startActivityForResult(intent, REQUEST_GALLERY);
        }
    }
}
