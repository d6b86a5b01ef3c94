// Stand-in for the xanim module (com.move.xanim.ViewAnimation): steps played one after another on views, built on AnimatorSet;
// listener(..) starts it.
package com.move.xanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimation {

    private View[] views;
    private List<Animator> steps = new ArrayList<Animator>();
    private AnimatorSet animatorSet = new AnimatorSet();

    private ViewAnimation(View[] views) {
        this.views = views;
    }

    public static ViewAnimation animate(View... views) {
        return new ViewAnimation(views);
    }

    public ViewAnimation play(long duration, AnimationSetup setup) {
        AnimationStep step = new AnimationStep(views);
        setup.setup(step);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(step.animators);
        set.setDuration(duration);
        steps.add(set);
        return this;
    }

    public ViewAnimation interpolator(TimeInterpolator interpolator) {
        animatorSet.setInterpolator(interpolator);
        return this;
    }

    public void listener(final AnimationListener<View> listener) {
        animatorSet.playSequentially(steps);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (View view : views) {
                    listener.onStart(view);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onEnd();
            }
        });
        animatorSet.start();
    }
}
