/*
 * An OkHttp request body that streams a file in 4 KB chunks and reports progress to listener
 * callbacks: one start call, a percentage after each chunk, then either finish or error. Every
 * callback is posted through a main-looper Handler, so writeTo can run on OkHttp's worker thread
 * while the listener updates views.
 */
package com.beltavia.Extra;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    private final File file;
    private final String contentType;
    private final UploadCallbacks listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish();

        void uploadStart();
    }

    public ProgressRequestBody(File file, String contentType, UploadCallbacks listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = file.length();
        long uploaded = 0;
        byte[] buffer = new byte[4096];
        handler.post(listener::uploadStart);
        try (FileInputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                // Percent of file bytes written so far; for example, 8192 of 20000 bytes gives 40.
                // Multiplying before dividing keeps integer precision, and an empty file skips the
                // loop, so total is never zero here.
                final int percentage = (int) (100 * uploaded / total);
                handler.post(() -> listener.onProgressUpdate(percentage));
            }
        } catch (IOException e) {
            handler.post(listener::onError);
            // Rethrown so OkHttp still fails the call after onError has been posted.
            throw e;
        }
        handler.post(listener::onFinish);
    }
}
