/*
 * Callback that receives a value together with the string key naming it.
 */
package listener;

import t4.j_2;

public interface ResultListener {
    void onResult(String key, j_2 value);
}
