package com.tortavia.rozonline.d.finddiff;

import java.util.ArrayList;

/**
 * One stage of find the difference: the asset paths of its two pictures and its differences.
 */
public class DifferencesInfo {

    private String imageLocation1;
    private String imageLocation2;
    private final ArrayList<DifferencePoint> points = new ArrayList<>();

    public String getImageLocation1() {
        return imageLocation1;
    }

    public void setImageLocation1(String imageLocation1) {
        this.imageLocation1 = imageLocation1;
    }

    public String getImageLocation2() {
        return imageLocation2;
    }

    public void setImageLocation2(String imageLocation2) {
        this.imageLocation2 = imageLocation2;
    }

    public void addPoint(DifferencePoint point) {
        points.add(point);
    }

    public int getPointsCount() {
        return points.size();
    }

    /** The point with this id (ids are the points' order in the stage). */
    public DifferencePoint getPoint(int id) {
        return points.get(id);
    }

    /**
     * The first not yet found point within whose radius (x, y) lies, marked found when
     * {@code detect} is set; null for a miss. Found points no longer count as hits.
     */
    public DifferencePoint isPointInRadius(int x, int y, boolean detect) {
        for (DifferencePoint point : points) {
            if (!point.isDetected() && point.contains(x, y)) {
                if (detect) point.setDetected(true);
                return point;
            }
        }
        return null;
    }

    /** The first point not yet found, marked found when {@code detect} is set; null if none is left. */
    public DifferencePoint getNonDetectedPoint(boolean detect) {
        for (DifferencePoint point : points) {
            if (!point.isDetected()) {
                if (detect) point.setDetected(true);
                return point;
            }
        }
        return null;
    }
}
