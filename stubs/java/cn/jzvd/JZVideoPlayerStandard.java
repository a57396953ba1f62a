// Stand-in for jzvd's JZVideoPlayerStandard: holds the control views the code touches, renders nothing.
package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

public class JZVideoPlayerStandard extends FrameLayout {
    public ImageView startButton, backButton, batteryLevel;
    public TextView replayTextView;
    public SeekBar progressBar;
    public ProgressBar bottomProgressBar;

    public JZVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // jzvd finds these controls in its inflated layout; this stub creates them unattached, so
        // none is drawn.
        startButton = new ImageView(context);
        backButton = new ImageView(context);
        batteryLevel = new ImageView(context);
        replayTextView = new TextView(context);
        progressBar = new SeekBar(context);
        bottomProgressBar = new ProgressBar(context);
    }

    public void release() {
    }
}
