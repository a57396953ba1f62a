// Stand-in for the AWS SDK's S3 client: uploads go through TransferUtility to the local store.
package com.amazonaws.services.s3;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;

public class AmazonS3Client {
    private final AWSCredentialsProvider credentialsProvider;
    private Region region;

    public AmazonS3Client(AWSCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    public void setRegion(Region region) {
        this.region = region;
    }
}
