/*
 * Abstract fragment base whose subclasses supply a FeedbackPayload.
 */
package vigo.sdk;

import androidx.fragment.app.Fragment;

public abstract class VigoFragment extends Fragment {
  abstract FeedbackPayload getPlaybackDelegate();
}
