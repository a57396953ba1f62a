// Stand-in for the AWS SDK's TransferUtility: upload() PUTs the file to <server.url>/s3/<bucket>/<key>.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TransferUtility {
    /** The S3 host the app's code names; used when server.url is not set. */
    private static final String S3_HOST = "https://s3.us-east-2.amazonaws.com";
    private static int nextId = 1;

    private TransferUtility() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Sends the file on a background thread, reporting progress and COMPLETED or FAILED. */
    public TransferObserver upload(String bucket, String key, File file) {
        // Unlike the SDK, which uploads through the S3 client with its credentials and also
        // reports states such as IN_PROGRESS, this stub sends a plain unsigned PUT and reports
        // only COMPLETED or FAILED.
        TransferObserver observer = new TransferObserver(nextId++);
        new Thread(() -> {
            try {
                String base = System.getProperty("server.url", S3_HOST).replaceAll("/+$", "");
                long total = file.length();
                HttpURLConnection connection;
                try (InputStream in = new FileInputStream(file)) {
                    connection = (HttpURLConnection) new URL(base + "/s3/" + bucket + "/" + key).openConnection();
                    connection.setRequestMethod("PUT");
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(total);
                    try (OutputStream out = connection.getOutputStream()) {
                        byte[] buffer = new byte[65536];
                        long sent = 0;
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            sent += n;
                            observer.progress(sent, total);
                        }
                    }
                }
                int code = connection.getResponseCode();
                connection.disconnect();
                observer.state(code / 100 == 2 ? TransferState.COMPLETED : TransferState.FAILED);
            } catch (IOException e) {
                observer.state(TransferState.FAILED);
            }
        }).start();
        return observer;
    }

    public static class Builder {
        /**
         * Each builder setting is ignored here, whereas the SDK builds its transfers from the
         * given context, configuration and client.
         */
        public Builder context(Context context) {
            return this;
        }

        public Builder awsConfiguration(AWSConfiguration configuration) {
            return this;
        }

        public Builder s3Client(AmazonS3Client s3Client) {
            return this;
        }

        public TransferUtility build() {
            return new TransferUtility();
        }
    }
}
