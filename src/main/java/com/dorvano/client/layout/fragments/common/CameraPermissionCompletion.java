/*
 * Finishes a camera permission request. On failure it logs through the given tag supplier and
 * hands the context to the fallback block; on success it asks the chat fragment to start the
 * capture with the prepared intent and photo file. Only the success flag decides the path.
 */
package com.dorvano.client.layout.fragments.common;

import android.content.Context;
import android.content.Intent;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import com.jackfelle.jfkit.data.Blocks;

import java.io.File;

public final class CameraPermissionCompletion
        implements Blocks.SimpleCompletionBlock
{
    public final ChatRoomFragment  chat;

    public final LogTagSupplier    logger;

    public final DispatchBlock     fallback;

    public final Context           context;

    public final Intent            intent;

    public final File              photoFile;

    public CameraPermissionCompletion(
            ChatRoomFragment    chat,
            LogTagSupplier      logger,
            DispatchBlock       fallback,
            Context             context,
            Intent              intent,
            File                photoFile
    )
    {
        this.chat       = chat;
        this.logger     = logger;
        this.fallback   = fallback;
        this.context    = context;
        this.intent     = intent;
        this.photoFile  = photoFile;
    }

    @Override
    public final void g(Throwable error, boolean success)
    {
        final Context finalContext = this.context;

        // With a DispatchBlock of action 0 as the fallback, this path shows the camera failure
        // alert using the stored context.
        if (!success)
        {
            Logger2.log(
                    logger,
                    "Failed to open camera: missing permission."
            );
            fallback.a_5(finalContext);
            return;
        }

        // The stored context, intent and file are passed as given when the block was built.
        chat.startCameraCapture(
                finalContext,
                this.intent,
                this.photoFile
        );
    }
}
