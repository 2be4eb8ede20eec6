/*
 * Binds the clear screen's layout, a frame root holding one required scroll view. inflate creates
 * it detached, adds it to the parent only when asked and passes it to bind, which throws if the
 * scroll view is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import app.views.ViewFinder;

import com.welvevik.vkfree.R;

public final class FragmentClearBinding {
  private final FrameLayout rootView;

  public final ScrollView scrollView;

  private FragmentClearBinding(FrameLayout rootView, ScrollView scrollView) {
    this.rootView = rootView;
    this.scrollView = scrollView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static FragmentClearBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_clear, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentClearBinding bind(View rootView) {
    int id = R.id.scroll_view;
    // Looked up under the root by id; a null result means the layout lacks the view.
    ScrollView scrollView = ViewFinder.findChildViewById(rootView, id);
    if (scrollView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root is cast to FrameLayout, so a layout with another root class fails here.
    return new FragmentClearBinding((FrameLayout) rootView, scrollView);
  }
}
