/*
 * Declares a component interface exposing a settings reader and an event source.
 */
package app.sdk;

import app.core.Component;
import app.core.EventSource;
import app.core.SettingsReader;

public interface SdkComponents extends Component {
    SettingsReader getSettings();

    EventSource getEvents();
}
