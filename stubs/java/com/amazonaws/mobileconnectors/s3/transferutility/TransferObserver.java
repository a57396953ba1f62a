// Stand-in for the AWS SDK's TransferObserver: delivers an upload's progress and state on the main thread.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts each progress or state update to the main looper; an update is dropped if no listener is
 * set by the time it runs.
 */
public class TransferObserver {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final int id;
    private TransferListener listener;

    TransferObserver(int id) {
        this.id = id;
    }

    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
    }

    void progress(long bytesCurrent, long bytesTotal) {
        main.post(() -> {
            if (listener != null) {
                listener.onProgressChanged(id, bytesCurrent, bytesTotal);
            }
        });
    }

    void state(TransferState state) {
        main.post(() -> {
            if (listener != null) {
                listener.onStateChanged(id, state);
            }
        });
    }
}
