// Stand-in for NoInternetDialog: a dialog shown while the device has no active connected network.
package am.appwise.components.ni;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

public class NoInternetDialog extends Dialog {
    private final Context context;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            update();
        }
    };

    private NoInternetDialog(Context context) {
        super(context);
        this.context = context;
        // Unlike the library's dialog, which shows its own styled layout, this stub shows only a
        // padded line of text.
        TextView text = new TextView(context);
        text.setText("No internet connection");
        text.setPadding(48, 48, 48, 48);
        setContentView(text);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        update();
    }

    private void update() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            dismiss();
        } else {
            show();
        }
    }

    public void onDestroy() {
        context.unregisterReceiver(receiver);
        dismiss();
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public NoInternetDialog build() {
            return new NoInternetDialog(context);
        }
    }
}
