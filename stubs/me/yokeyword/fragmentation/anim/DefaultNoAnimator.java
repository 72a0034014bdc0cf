// Stands in for the no-animation fragment transition of the in-house fragment base in Fragmentation's package.
package me.yokeyword.fragmentation.anim;

public class DefaultNoAnimator extends FragmentAnimator {

    public DefaultNoAnimator() {
        super(0, 0, 0, 0);
    }
}
