package com.tortavia.rozonline.showmoretextview;

/**
 * The shared state of the collapsible ("show more") texts: whether they start collapsed.
 */
public class SaveState {
    public static boolean collapse;

    public static void setCollapse(boolean collapse) {
        SaveState.collapse = collapse;
    }
}
