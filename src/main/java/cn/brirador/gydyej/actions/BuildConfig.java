package cn.brirador.gydyej.actions;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
