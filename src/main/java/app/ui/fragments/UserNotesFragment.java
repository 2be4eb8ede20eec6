/*
 * Lists a user's notes, loaded from VK 20 at a time, with an empty-state text when there are none.
 * The adapter reports taps back to this fragment as a NoteListener. The fragment forwards each tap
 * to its activity, which it holds weakly from onAttach, only when that activity implements
 * NoteListener. The user id comes from the "arg.user_id" argument.
 */
package app.ui.fragments;

import android.app.Activity;
import android.os.Bundle;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiNote;
import com.vk.sdk.api.model.VKNoteArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import api.VkSession;
import app.feed.ImageLoadingAdapter;
import app.feed.NoteAdapter;
import app.feed.NoteListener;
import app.vk.task.ApiTask;

public class UserNotesFragment extends BaseListFragment<VKNoteArray> implements NoteListener {

    /**
     * Weak, so the fragment does not keep the activity reachable. It stays null when the activity
     * is not a NoteListener.
     */
    private WeakReference<NoteListener> listenerRef;
    private int userId;

    public static UserNotesFragment newInstance(int userId) {
        UserNotesFragment fragment = new UserNotesFragment();

        Bundle args = new Bundle();
        args.putInt("arg.user_id", userId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected boolean isParentNotifyEnabled() {
        return true;
    }

    @Override
    protected boolean isEmptyViewEnabled() {
        return true;
    }

    @Override
    protected ImageLoadingAdapter createAdapter() {
        return new NoteAdapter(getActivity(), this);
    }

    @Override
    protected String getEmptyText() {
        return TheApp.getAppContext().getString(R.string.label_no_notes);
    }

    @Override
    public void onRefresh() {
        // nothing
    }

    @Override
    protected void onItemsLoaded(Object items) {
        ArrayList<VKApiNote> array = (ArrayList<VKApiNote>) items;
        ((NoteAdapter) adapter).addNotes(array);
    }

    @Override
    protected void onFirstPageLoaded(Object items) {
        ArrayList<VKApiNote> array = (ArrayList<VKApiNote>) items;
        ((NoteAdapter) adapter).setNotes(array);
    }

    @Override
    public String makeRequestTag(boolean force) {
        // The first page always starts at offset 0 and holds 20 notes.
        return VkSession.fetchUserNotes(userId, 0, 20, commandReceiver);
    }

    @Override
    public String makeSecondRequestTag() {
        // The next page starts after the notes already shown. For example, 40 rows give offset 40.
        return VkSession.fetchUserNotes(userId, adapter.getItemCount(), 20, commandReceiver);
    }

    @Override
    protected ArrayList<VKApiNote> loadItemsInBackground() {
        return null;
    }

    @Override
    protected ArrayList<?> loadItems(VKNoteArray response) {
        // A null response yields null rather than an empty list.
        if (response == null) {
            return null;
        }

        ArrayList<VKApiNote> records = new ArrayList<VKApiNote>();
        // Copies the response into a plain ArrayList, the type onItemsLoaded and onFirstPageLoaded
        // cast to.
        records.addAll(response);

        return records;
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode errorCode, ApiTask<?> task) {
        super.onCommandError(tag, errorCode, task);
        dismissProgressDialog();
    }

    @Override
    public void onCommandSuccess(String tag, Object obj) {
        // The base class handles the page result first, then any progress dialog is closed.
        super.onCommandSuccess(tag, obj);
        dismissProgressDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        userId = getArguments().getInt("arg.user_id");
    }

    @Override
    public void onNoteClick(VKApiNote entry) {
        // Taps are dropped when no listener was captured or the activity has been collected.
        NoteListener listener = listenerRef != null ? listenerRef.get() : null;
        if (listener != null) {
            listener.onNoteClick(entry);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only a host that implements NoteListener receives taps.
        if (activity instanceof NoteListener) {
            listenerRef = new WeakReference<NoteListener>((NoteListener) activity);
        }
    }

}
