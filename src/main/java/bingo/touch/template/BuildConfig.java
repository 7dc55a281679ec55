package bingo.touch.template;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
