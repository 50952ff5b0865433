/*
 * Mutable holder of three ints, currentLevel, statusValue and level, each with a getter and a
 * setter; all start at 0.
 */
package com.tortavia.rozonline.model;

public class Level {
    int currentLevel;
    int statusValue;
    int level;

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public int getStatusValue() {
        return statusValue;
    }

    public void setStatusValue(int statusValue) {
        this.statusValue = statusValue;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
