/*
 * Pairs a Uri with a long offset that starts at 0.
 */
package vigo.sdk;

import android.net.Uri;

class UriHolder {
	Uri uri;
	long offset = 0;
}
