// Stand-in for florent37 ViewAnimator (no served version): runs its animations on the views with
// the platform's property animators.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

public class ViewAnimator {
    private final AnimatorSet set = new AnimatorSet();

    ViewAnimator(Animator[] animators, AnimationBuilder builder) {
        set.playTogether(animators);
        set.setDuration(builder.duration);
        if (builder.interpolator != null) {
            set.setInterpolator(builder.interpolator);
        }
    }

    public static AnimationBuilder animate(View... views) {
        return new AnimationBuilder(views);
    }

    void start() {
        set.start();
    }

    public void cancel() {
        set.cancel();
    }
}
