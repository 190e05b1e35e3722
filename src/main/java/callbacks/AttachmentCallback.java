package callbacks;

import android.graphics.BitmapFactory;

import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Image;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Kind 4: turns a downloaded attachment (its original or its thumbnail, as requested) into an
 * Image for the completion. The body is read at once, since the response is closed after this
 * block returns; the bitmap is decoded when the Image is first asked for it.
 */
public final class AttachmentCallback implements Blocks.SuccessBlock {
    public final Blocks.Completion completion;
    public final boolean thumbnail;
    public final int kind;

    public AttachmentCallback(Blocks.Completion completion, boolean thumbnail, int kind) {
        this.completion = completion;
        this.thumbnail = thumbnail;
        this.kind = kind;
    }

    @Override
    public final void a_5(Object data) {
        byte[] bytes;
        try {
            bytes = ((ResponseBody) data).bytes();
        } catch (IOException e) {
            this.completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Failed to read the attachment.", e), false);
            return;
        }
        Image.ImageLoader loader = () -> BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        this.completion.executeWithResult(new Image(loader, null));
    }
}
