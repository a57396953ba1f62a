// Stand-in for the AWS SDK's Regions.
package com.amazonaws.regions;

public enum Regions {
    US_EAST_2
}
