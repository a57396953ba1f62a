// Stand-in for the AWS SDK's BasicAWSCredentials (only named as a field type).
package com.amazonaws.auth;

public class BasicAWSCredentials {
}
