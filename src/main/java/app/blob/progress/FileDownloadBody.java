/*
 * Wraps another f0_2 body so that reading it through v() goes to a FileDownloadSource, which
 * copies the bytes into the file opened here. l() is forwarded unchanged and i() is forwarded with
 * a cap. The output stream, the bytesWritten counter and the finished flag are shared state that
 * every source made by v() reads and changes.
 */
package app.blob.progress;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mo.b_2;
import mo.m_2;

import wn.f0_2;
import wn.u_2;

public final class FileDownloadBody extends f0_2 {
    public final String taskId;
    public final ReactApplicationContext reactContext;
    public FileOutputStream outputStream;
    public final f0_2 body;

    public long bytesWritten = 0;
    public boolean finished;

    public FileDownloadBody(ReactApplicationContext ctx, String taskId, f0_2 body, String path, boolean overwrite) throws IOException {
        this.reactContext = ctx;
        this.taskId = taskId;
        this.body = body;
        this.finished = false;
        boolean append = !overwrite;
        if(path != null) {
            // Strips the literal "?append=true" marker, so "/data/a.bin?append=true" opens
            // "/data/a.bin"; whether to append comes only from overwrite.
            String finalPath = path.replace("?append=true", "");
            File f = new File(finalPath);
            File dir = f.getParentFile();
            if (dir != null && !dir.exists()) {
                if(!dir.mkdirs()) {
                    throw new IllegalStateException("Couldn't create dir: " + dir);
                }
            }
            if (!f.exists()) {
                f.createNewFile();
            }
            this.outputStream = new FileOutputStream(new File(finalPath), append);
        }
    }

    @Override
    public final long i() {
        // Values above Integer.MAX_VALUE, such as 3000000000, become 2147483647; smaller values,
        // including -1, pass through unchanged.
        if (body.i() > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else {
            return body.i();
        }
    }

    @Override
    public final u_2 l() {
        return body.l();
    }

    @Override
    public final m_2 v() {
        return b_2.d(new FileDownloadSource(this));
    }
}
