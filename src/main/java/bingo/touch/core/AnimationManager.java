/*
 * Loads the four push-in and push-out animation pairs on the first request and returns the pair
 * for a direction, or the pair for its opposite direction when going back. The pairs live in a
 * static map shared by all callers. The first getPairAnimation call finds the map empty and loads
 * every pair using the context that caller passed.
 */
package bingo.touch.core;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.HashMap;
import java.util.Map;

public class AnimationManager {
	/**
	 * Filled once by init and never cleared here, so the Animation objects loaded with the first
	 * caller's context are reused by every later caller.
	 */
	private static Map<AnimationType, PairAnimation> PAIR_ANIMATIONS = new HashMap<AnimationType, PairAnimation>();

	/**
	 * Each pair holds the animation for the incoming view first and the one for the outgoing view
	 * second.
	 */
	private static void init(Context context) {
		Animation leftIn = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
		Animation leftOut = AnimationUtils.loadAnimation(context, R.anim.push_left_out);
		Animation rightIn = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
		Animation rightOut = AnimationUtils.loadAnimation(context, R.anim.push_right_out);

        Animation upIn = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
        Animation upOut = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
        Animation downIn = AnimationUtils.loadAnimation(context, R.anim.push_down_in);
        Animation downOut = AnimationUtils.loadAnimation(context, R.anim.push_down_out);

		PAIR_ANIMATIONS.put(AnimationType.left, new PairAnimation(leftIn, leftOut));
		PAIR_ANIMATIONS.put(AnimationType.right, new PairAnimation(rightIn, rightOut));
        PAIR_ANIMATIONS.put(AnimationType.up, new PairAnimation(upIn, upOut));
        PAIR_ANIMATIONS.put(AnimationType.down, new PairAnimation(downIn, downOut));
	}

	public static PairAnimation getPairAnimation(Context context, AnimationType type, boolean isPrev) {
		// 初始化 #
		if (PAIR_ANIMATIONS.isEmpty()) {
			AnimationManager.init(context);
		}
		
		PairAnimation p = null;		
		
		if (!isPrev) {
			p = PAIR_ANIMATIONS.get(type);
		} else {
			// Going back plays the opposite direction; for example, isPrev with left looks up the
			// right pair. Any other type stays none, which has no map entry, so the result is
			// null. A plain lookup of none is also null.
			AnimationType prevType = AnimationType.none;
			if (type == AnimationType.left) {
				prevType = AnimationType.right;
			} else if (type == AnimationType.right) {
				prevType = AnimationType.left;
			} else if (type == AnimationType.up) {
				prevType = AnimationType.down;
			} else if (type == AnimationType.down) {
				prevType = AnimationType.up;
			} 
			p = PAIR_ANIMATIONS.get(prevType);
		}
		
		return p;
	}
}
