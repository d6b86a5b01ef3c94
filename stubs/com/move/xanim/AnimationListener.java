// Stand-in for the xanim module (com.move.xanim.AnimationListener): told when a ViewAnimation starts (per view) and ends.
package com.move.xanim;

public interface AnimationListener<T> {

    void onStart(T target);

    void onEnd();
}
