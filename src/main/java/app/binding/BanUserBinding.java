/*
 * Holds the views of the ban form: a scroll view root with a comment input, a checkbox for the
 * comment's visibility, and period and reason spinners. inflate creates the layout and hands it to
 * bind, which looks up every child by id and throws at the first one absent. Since only bind calls
 * the private constructor, a binding never holds a null view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.views.ViewFinder;

import com.welvevik.vkfree.R;

public final class BanUserBinding {
  private final ScrollView rootView;

  public final EditText commentInput;

  public final AppCompatCheckBox commentVisibleCheckbox;

  public final Spinner spinnerBanPeriod;

  public final Spinner spinnerBanReason;

  private BanUserBinding(ScrollView rootView, EditText commentInput,
      AppCompatCheckBox commentVisibleCheckbox, Spinner spinnerBanPeriod, Spinner spinnerBanReason) {
    this.rootView = rootView;
    this.commentInput = commentInput;
    this.commentVisibleCheckbox = commentVisibleCheckbox;
    this.spinnerBanPeriod = spinnerBanPeriod;
    this.spinnerBanReason = spinnerBanReason;
  }

  public ScrollView getRoot() {
    return rootView;
  }

  public static BanUserBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached and added by hand afterwards, so bind always receives the layout's own
    // root rather than the parent.
    View root = inflater.inflate(R.layout.ban_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BanUserBinding bind(View rootView) {
    // The order here must match the casts below: views[0] is the comment input and views[3] the
    // reason spinner.
    int[] ids = {R.id.comment_input, R.id.comment_visible_checkbox, R.id.spinner_ban_period,
        R.id.spinner_ban_reason};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewFinder.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        // The resource name of the missing id goes into the message, so the failing layout can be
        // found.
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    // The root must be a ScrollView in the layout; any other class fails here with a
    // ClassCastException.
    return new BanUserBinding((ScrollView) rootView, (EditText) views[0],
        (AppCompatCheckBox) views[1], (Spinner) views[2], (Spinner) views[3]);
  }
}
