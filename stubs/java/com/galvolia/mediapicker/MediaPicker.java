// Stand-in for the Galvolia media picker: keeps its toolbar colour.
package com.galvolia.mediapicker;

public class MediaPicker {
    private static int toolbarColor;

    public static void setToolbarColor(int color) {
        toolbarColor = color;
    }
}
