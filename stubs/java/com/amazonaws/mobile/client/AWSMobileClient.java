// Stand-in for the AWS SDK's AWSMobileClient: never initialised, so it holds no configuration.
package com.amazonaws.mobile.client;

import com.amazonaws.mobile.config.AWSConfiguration;

public class AWSMobileClient {
    private static final AWSMobileClient instance = new AWSMobileClient();
    private AWSConfiguration configuration;

    public static AWSMobileClient getInstance() {
        return instance;
    }

    public AWSConfiguration getConfiguration() {
        return configuration;
    }
}
