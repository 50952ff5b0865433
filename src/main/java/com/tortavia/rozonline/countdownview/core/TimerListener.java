package com.tortavia.rozonline.countdownview.core;

/**
 * Told when a countdown has run out.
 */
public interface TimerListener {
    void timerElapsed();
}
