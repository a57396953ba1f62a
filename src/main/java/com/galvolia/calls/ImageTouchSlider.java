/*
 * Custom RelativeLayout that inflates a layout with an image button the user drags sideways.
 * Screen width and density are read once when the view is built. Each move inside the allowed band
 * centers the button under the finger. A move that pushes the left margin past 200 px slides a
 * SliderFragment into frameContainer. A release with the margin between 20 and 200 px snaps the
 * button back to 60 px.
 */
package com.galvolia.calls;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class ImageTouchSlider extends RelativeLayout implements View.OnTouchListener {

    private Context context;
    /**
     * screenWidth is in pixels; screenWidthDp and trackWidth are in dp.
     */
    private int trackWidth,screenWidth,screenWidthDp;
    private float density;
    private OnImageSliderChangedListener listener;
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Stays 0 until the first accepted move sets it to 1; the release snap-back runs only after
     * that.
     */
    int sliderState =0;

    private ImageButton sliderButton;

    //margin from images to screen on left, right
    private int margin = 15;

    public ImageTouchSlider(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ImageTouchSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ImageTouchSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }
    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.image_touch_slider, this, true);

        sliderButton = (ImageButton) findViewById(R.id.slider_image);
        sliderButton.setOnTouchListener(this);

        // get screen dimensions in pixels
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // get screen density
        density  = getResources().getDisplayMetrics().density;
        screenWidth = metrics.widthPixels;

        // convert pixels to dp
        screenWidthDp = (int)(screenWidth/density);


        // Example: a screen 1080 px wide at density 3 gives 360 dp, minus 2 * 15 gives a
        // trackWidth of 330 dp.
        trackWidth = screenWidthDp-(2*margin);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        int viewWidth = v.getWidth();
        // Raw X is in screen coordinates, so it matches screenWidth and does not depend on where
        // the button sits.
        float x = event.getRawX();


        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // Margin is in dp and is scaled to pixels here. Example: width 1080, view 150,
                // density 3 gives a 45 px margin, so x must fall between 45 and 885.
                if(x < screenWidth-viewWidth-margin*density && x > margin*density) {
                    int previousMargin = layoutParams.leftMargin;
                    // Centers the button under the finger: x = 500 with a 150 px view gives a
                    // margin of 425.
                    layoutParams.leftMargin = (int) x - viewWidth/2;
                    if(layoutParams.leftMargin > 20) {
                        sliderButton.setLayoutParams(layoutParams);
                    }
                    sliderState = 1;

                    // Past 200 px the host must be a FragmentActivity, or the cast throws. Only the
                    // move that crosses 200 px slides SliderFragment in.
                    if(layoutParams.leftMargin > 200 && previousMargin <= 200){

                        SliderFragment slider = new SliderFragment();

                        FragmentActivity activity = (FragmentActivity) context;

                        // The fragment replaces what is in frameContainer and is put on the back
                        // stack, so Back removes it.
                        activity.getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.frameContainer, slider, null)
                                .addToBackStack(null)
                                .commit();
                    }

                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if(sliderState==1) {
                    // Example: release at margin 150 moves the button to 60; at 200 or more it
                    // stays where it is.
                    if (layoutParams.leftMargin > 20 && layoutParams.leftMargin < 200) {
                        layoutParams.leftMargin = 60;

                        sliderButton.setLayoutParams(layoutParams);
                    }
                }
                break;
            }
        }

        // Returning true consumes every event, so the button gets the whole drag sequence and not
        // a click.
        return true;
    }



    public void setOnImageSliderChangedListener(OnImageSliderChangedListener listener)
    {
        this.listener = listener;
    }
    public interface OnImageSliderChangedListener
    {
    }
}
