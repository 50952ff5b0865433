package com.tortavia.rozonline.coloredpipes;

/**
 * The screen size in pixels, stored by the level lists when they open.
 */
public class DataHandler {
    public static int device_width;
    public static int device_height;
}
