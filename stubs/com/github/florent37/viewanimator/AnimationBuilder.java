// Stand-in for florent37 ViewAnimator (no served version): collects the animations of its views.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {
    private final View[] views;
    private final List<Animator> animators = new ArrayList<>();
    long duration = 3000;
    Interpolator interpolator;

    AnimationBuilder(View[] views) {
        this.views = views;
    }

    public AnimationBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    /** Moves each view from side to side, as a head shakes "no". */
    public AnimationBuilder shake() {
        for (View view : views) {
            animators.add(ObjectAnimator.ofFloat(view, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0));
        }
        return this;
    }

    public AnimationBuilder interpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public ViewAnimator start() {
        ViewAnimator animator = new ViewAnimator(animators.toArray(new Animator[0]), this);
        animator.start();
        return animator;
    }
}
