package com.tortavia.rozonline.d.finddiff;

/**
 * One difference of a stage: its centre and radius in the pixels of the stage's pictures, and
 * whether the player has found it.
 */
public class DifferencePoint {

    private final int id;
    private final int posX;
    private final int posY;
    private final int radius;
    private boolean detected;

    public DifferencePoint(int id, int posX, int posY, int radius) {
        this.id = id;
        this.posX = posX;
        this.posY = posY;
        this.radius = radius;
    }

    public int getID() {
        return id;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public boolean isDetected() {
        return detected;
    }

    public void setDetected(boolean detected) {
        this.detected = detected;
    }

    /** Whether (x, y) lies within the radius of this point. */
    boolean contains(int x, int y) {
        long dx = x - posX;
        long dy = y - posY;
        return dx * dx + dy * dy <= (long) radius * radius;
    }
}
