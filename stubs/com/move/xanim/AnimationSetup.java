// Stand-in for the xanim module (com.move.xanim.AnimationSetup): describes one step of a ViewAnimation.
package com.move.xanim;

public interface AnimationSetup {

    void setup(AnimationStep animator);
}
