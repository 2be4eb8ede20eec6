/*
 * Shows a list of authors, each row with a name, an avatar and a visible delete button. The list
 * can be replaced or extended, and the rows of one id removed, each with the matching RecyclerView
 * notification. Row taps go to a listener held through a weak reference, so the adapter does not
 * keep it alive; once it is collected, taps do nothing.
 */
package feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.feed.ImageLoadingAdapter;
import app.image.ImageLoader;

/** A list of users and communities, each with a button to remove it (the community's blacklist). */
public class UserListAdapter extends ImageLoadingAdapter<UserListAdapter.AuthorViewHolder> {

    private final WeakReference<UserListListener> listenerRef;
    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;
    private ArrayList<AuthorHolder> users = new ArrayList<>();

    public UserListAdapter(Context context, UserListListener listener, boolean selectable, boolean checkable,
                           ImageLoader imageLoader, int mode) {
        super(context);
        listenerRef = new WeakReference<>(listener);
        inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public synchronized void setUsers(ArrayList<AuthorHolder> users) {
        // Null becomes an empty list. The given list is kept, not copied, so appendUsers and
        // removeItems change the caller's list too.
        this.users = users != null ? users : new ArrayList<AuthorHolder>();
        notifyDataSetChanged();
    }

    public synchronized void appendUsers(ArrayList<AuthorHolder> more) {
        if (more == null) {
            return;
        }
        // Inserted positions start at the old size: with 10 rows and 5 more, rows 10 to 14 are
        // reported.
        int start = users.size();
        users.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    /** Removes the rows of this user or community. */
    public synchronized void removeItems(int userId) {
        // Walking from the end keeps the lower indexes valid as rows go: for ids [7, 3, 7],
        // removing 7 takes out index 2 and then index 0, each notified.
        for (int i = users.size() - 1; i >= 0; i--) {
            if (users.get(i).userId == userId) {
                users.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    @Override
    public AuthorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AuthorViewHolder(inflater.inflate(R.layout.list_item_user, parent, false));
    }

    @Override
    public void onBindViewHolder(AuthorViewHolder holder, int position) {
        AuthorHolder author = users.get(position);
        // The holder keeps the bound author so its click handler reports the row as it is bound
        // now.
        holder.author = author;
        holder.name.setText(author.getDisplayName());
        imageLoader.loadImage(author.photo100, holder.avatar, R.drawable.person_image_empty_small_svg);
    }

    public interface UserListListener {
        void onAuthorClick(AuthorHolder author);

        void onPositionChanged(int position);

        void onRemoveClick(AuthorHolder author);

        void onSelectionCleared();
    }

    class AuthorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;
        final ImageView avatar;
        AuthorHolder author;

        AuthorViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.text1);
            avatar = view.findViewById(R.id.avatar);
            // The delete button is shown in every row; it and the row share one click handler that
            // tells them apart by view id.
            View remove = view.findViewById(R.id.delete);
            remove.setVisibility(View.VISIBLE);
            remove.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            UserListListener listener = listenerRef.get();
            // With no listener left or no author bound yet, the click is ignored.
            if (listener == null || author == null) {
                return;
            }
            if (v.getId() == R.id.delete) {
                listener.onRemoveClick(author);
            } else {
                listener.onAuthorClick(author);
            }
        }
    }
}
