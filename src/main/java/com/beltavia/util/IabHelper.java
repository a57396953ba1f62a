package com.beltavia.util;

import android.content.Intent;

// Stand-in for the in-app billing helper: no billing service here, so nothing is set up or paid.
public class IabHelper {

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
