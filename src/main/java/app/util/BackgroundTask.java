package app.util;

/** Work a screen started in the background; {@link #destroy()} stops it when the screen goes away. */
public interface BackgroundTask {

    void destroy();
}
