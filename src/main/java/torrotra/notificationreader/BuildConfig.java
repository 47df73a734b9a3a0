package torrotra.notificationreader;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
