package com.dorvano.client.layout.fragments.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.dorvano.core.utilities.PermissionUtils;
import com.dorvano.persistence.ImageStore;
import com.jackfelle.jfkit.data.Blocks;

import java.io.File;

/**
 * The camera button: asks for the camera permission, then takes a picture into a new file;
 * without the permission the camera failure alert is shown.
 */
public final class CustomerPermissionBlock implements Blocks.BlockWithObject<ChatRoomFragment> {
    public final View source;

    public CustomerPermissionBlock(View source) {
        this.source = source;
    }

    @Override
    public final void a_5(ChatRoomFragment fragment) {
        final Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        final Context context = this.source.getContext();
        final File photoFile = ImageStore.createTempPictureFile(context);
        final CameraPermissionCompletion completion = new CameraPermissionCompletion(fragment, fragment.getLogTag(),
                new DispatchBlock(0), context, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), photoFile);
        PermissionUtils.requestPermission(activity, Manifest.permission.CAMERA, granted -> completion.g(null, granted));
    }
}
