// Stand-in for the Galvolia media picker: keeps its toolbar colour, which the chat's conversation screen
// (where media would be picked) takes.
package com.galvolia.mediapicker;

public class MediaPicker {
    private static int toolbarColor;

    public static void setToolbarColor(int color) {
        toolbarColor = color;
    }

    public static int getToolbarColor() {
        return toolbarColor;
    }
}
