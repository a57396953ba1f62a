// Stand-in for the AWS SDK's TransferState: the end states of an upload.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    COMPLETED,
    FAILED
}
