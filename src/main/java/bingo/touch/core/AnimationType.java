package bingo.touch.core;

/**
 * none has no animation pair, so a lookup with it returns null.
 */
public enum AnimationType {
	none, // 无动画 #
	
	left, // 左 #
	right, // 右 #
    up,
    down
}
