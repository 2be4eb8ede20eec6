/*
 * Downloads a URL into a given file. parseResponse checks the free space on external storage
 * against the declared length. It then reuses, replaces or creates the target file and streams the
 * body into it until the data ends or the task is cancelled. Storage failures are reported as
 * error code 3, and lack of space adds subcode 110001.
 */
package app.network.request;

import android.os.Environment;
import android.os.StatFs;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;

import app.util.StreamUtils;
import app.util.AppLog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class FileDownloadRequest extends BaseHttpRequest<File> {

    private File targetFile;
    private boolean overwrite;

    public FileDownloadRequest(String url, String compression, File targetFile, boolean overwriteExisting) {

        setMethod(0);

        this.targetFile = targetFile;
        this.overwrite = overwriteExisting;

        if (compression != null) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept-Encoding", compression + ", */*");
            setHeaders(headers);
        }

        setUrl(url);
    }

    /**
     * Free bytes on the external storage root, computed as available blocks times block size, e.g.
     * 1000 blocks of 4096 bytes give 4096000. Any exception is logged and reported as -1.
     */
    private static long getAvailableSpace() {
        try {
            final File externalDir = Environment.getExternalStorageDirectory();
            final StatFs stat = new StatFs(externalDir.getAbsolutePath());
            long blocks = stat.getAvailableBlocks();
            int blockSize = stat.getBlockSize();
            return blocks * blockSize;
        } catch (Exception e) {
            AppLog.errorWithThrowable(32, e);
        }
        return -1;
    }

    @Override
    protected File parseResponse(InputStream stream, int length) throws ExceptionWithErrorCode, IOException {
        AppLog.verboseTagged(128);

        FileOutputStream fileInputStream = null;
        try {
            long availableSize = getAvailableSpace();
            // Because -1 is checked first, it is not treated as a small but valid amount of space.
            if (availableSize == -1) {
                // free space could not be determined
                ExceptionWithErrorCode e = new ExceptionWithErrorCode();
                e.setErrorCode(3);
                throw e;
            } else if (availableSize < length) {
                // not enough space
                ExceptionWithErrorCode e = new ExceptionWithErrorCode();
                e.setErrorCode(3);
                e.setErrorSubcode(110001);
                throw e;
            }

            try {
                AppLog.debug(128, "create file");
                // Create a new file.
                File file = targetFile;
                if (file.exists()) {
                    // An existing file is kept only when overwrite is false and its size equals
                    // the declared length. Otherwise it is deleted and recreated. Example: a
                    // 900-byte file for a 1000-byte body is replaced.
                    if (overwrite || file.length() != length) {
                        // delete existing file
                        file.delete();
                    } else {
                        AppLog.debug(128, "file already downloaded");
                        return file;
                    }
                }
                file.createNewFile();

                // Any failure while deleting, creating or opening the file becomes error code 3
                // with the cause attached.
                fileInputStream = new FileOutputStream(file);
            } catch (Exception e) {
                AppLog.errorWithThrowable(128, e);
                final ExceptionWithErrorCode err = new ExceptionWithErrorCode(e);
                err.setErrorCode(3);
                throw err;
            }

            AppLog.debug(128, "read");
            byte[] buffer = new byte[16384];
            // Keep reading bytes and storing them until there are no
            // more.
            int readCount;
            while (true) {
                readCount = stream.read(buffer);
                if (readCount > 0) {
                    try {
                        fileInputStream.write(buffer, 0, readCount);
                    } catch (Exception e) {
                        AppLog.errorWithThrowable(128, e);
                        final ExceptionWithErrorCode err = new ExceptionWithErrorCode(e);
                        err.setErrorCode(3);
                        throw err;
                    }
                }
                // The cancellation check runs after each chunk is written. A cancelled download
                // therefore leaves a shorter file, which a later run deletes because its size
                // differs from the declared length.
                if (readCount <= 0 || isCancelled()) {
                    AppLog.debug(128, ((isCancelled()) ? "cancelled" : "success"));
                    break;
                }
            }

            // The target file is returned whether the loop ended at the end of the data or on
            // cancellation.
            return targetFile;
        } finally {
            // Runs on every exit, including the early return for an already downloaded file, where
            // the stream is still null.
            StreamUtils.closeQuietly(fileInputStream);
        }
    }
}
