// Stand-in for the AWS SDK's AWSConfiguration: no settings are read.
package com.amazonaws.mobile.config;

import android.content.Context;

public class AWSConfiguration {
    public AWSConfiguration(Context context) {
    }
}
