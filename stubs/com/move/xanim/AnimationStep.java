// Stand-in for the xanim module (com.move.xanim.AnimationStep): the property animations of one step, on all its views.
package com.move.xanim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AnimationStep {

    private View[] views;
    List<Animator> animators = new ArrayList<Animator>();

    AnimationStep(View[] views) {
        this.views = views;
    }

    /** Moves the views' translationY to the given value(s). */
    public AnimationStep translateY(float... values) {
        for (View view : views) {
            animators.add(ObjectAnimator.ofFloat(view, "translationY", values));
        }
        return this;
    }
}
