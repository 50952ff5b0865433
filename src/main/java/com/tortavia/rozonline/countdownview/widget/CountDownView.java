/*
 * CountDownView runs an Android CountDownTimer lasting initialTime milliseconds that ticks once a
 * second. setInitialTime stores the length and shows it at once. start discards any running timer
 * and counts down afresh from initialTime. Each tick and the finish rewrite the text through show.
 * stop cancels quietly, without telling the listener.
 */
package com.tortavia.rozonline.countdownview.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.tortavia.rozonline.countdownview.core.TimerListener;

import java.util.Locale;

/**
 * Shows the time left of a countdown as mm:ss, each second, and tells its listener when it ends.
 */
public class CountDownView extends AppCompatTextView {
    private long initialTime;
    private CountDownTimer timer;
    private TimerListener listener;

    public CountDownView(Context context) {
        super(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public long getInitialTime() {
        return initialTime;
    }

    /** The length of the next countdown, in milliseconds. */
    public void setInitialTime(long initialTime) {
        this.initialTime = initialTime;
        show(initialTime);
    }

    public void setListener(TimerListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Cancelling first keeps two timers from writing to the text at the same time.
        stop();
        timer = new CountDownTimer(initialTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // The final tick may come just under a second before the end, so the text is set
                // to 00:00 explicitly here.
                show(0);
                // The field is cleared so that a later stop() has nothing finished to cancel.
                timer = null;
                if (listener != null) {
                    listener.timerElapsed();
                }
            }
        }.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void show(long millis) {
        // Seconds are rounded up, so a partial second still counts. For example, 61,500 ms gives
        // 62 s and shows "01:02", while 0 shows "00:00".
        long seconds = (millis + 999) / 1000;
        setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }
}
