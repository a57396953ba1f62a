package com.galvolia.calls;

import android.support.v4.app.Fragment;

/**
 * Put in place of the screen's content once ImageTouchSlider has been slid far enough.
 */
public class SliderFragment extends Fragment {

    public SliderFragment() {
    }
}
