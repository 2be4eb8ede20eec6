/*
 * State type handed to SdkRunner blocks; it adds nothing beyond Launcher.
 */
package app.coroutines;

public interface SdkState<T> extends Launcher {}
