/*
 * Declares an interface exposing a settings holder and an event holder.
 */
package app.sdk;

public interface ComponentSource {
    SettingsHolder getSettingsHolder();

    EventHolder getEventHolder();
}
