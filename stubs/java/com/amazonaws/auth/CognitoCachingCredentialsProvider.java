// Stand-in for the AWS SDK's Cognito credentials: the local store needs no credentials.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.mobile.config.AWSConfiguration;

public class CognitoCachingCredentialsProvider implements AWSCredentialsProvider {
    public CognitoCachingCredentialsProvider(Context context, AWSConfiguration configuration) {
    }
}
