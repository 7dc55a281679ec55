/*
 * A value object pairing the animation for the incoming page with the one for the outgoing page,
 * both fixed at construction.
 */
package bingo.touch.core;

import android.view.animation.Animation;

/**
 * The animation of the page coming in and of the page going out.
 */
public class PairAnimation {
	private Animation inAnimation;
	private Animation outAnimation;

	public PairAnimation(Animation inAnimation, Animation outAnimation) {
		this.inAnimation = inAnimation;
		this.outAnimation = outAnimation;
	}

	public Animation getInAnimation() {
		return inAnimation;
	}

	public Animation getOutAnimation() {
		return outAnimation;
	}
}
