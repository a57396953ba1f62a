package com.galvolia.calls;

/**
 * Look of the call screens: button alpha (0-255) when on and when off.
 */
public class GalvoliaCallConfig {
    public int buttonAlphaOn = 255;
    public int buttonAlphaOff = 100;
}
