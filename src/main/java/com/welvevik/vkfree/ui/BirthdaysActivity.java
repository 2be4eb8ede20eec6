/*
 * Lists the friends with a birthday today, taken from the locally stored friends: the cursor rows
 * become user objects on create and are shown in a RecyclerView that is built in code. Tapping a
 * user opens their profile, and the selection callbacks do nothing.
 */
package com.welvevik.vkfree.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.sdk.api.model.VKApiUserFull;
import com.welvevik.vkfree.R;
import com.welvevik.vkfree.storage.manager.FriendsManager;

import java.util.ArrayList;
import java.util.Calendar;

import api.IntentFactory;
import app.feed.FriendsAdapter;
import app.ui.fragments.BaseFragment;

/** The friends whose birthday is today, from the stored friends list; from the navigation drawer. */
public class BirthdaysActivity extends NavDrawerActivity implements FriendsAdapter.FriendsListener {

    @Override
    protected int getSelectedNavId() {
        return 5;
    }

    @Override
    protected BaseFragment getResultHandler() {
        // No fragment is hosted here, so activity results have nowhere to go.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fab.setVisibility(View.GONE);
        Calendar today = Calendar.getInstance();
        ArrayList<VKApiUserFull> users = new ArrayList<>();
        // Calendar.MONTH is zero-based, so on 14 March this queries day 14 and month 2, both taken
        // in the device's default time zone.
        Cursor cursor = FriendsManager.queryFriendsByBirthday(today.get(Calendar.DATE), today.get(Calendar.MONTH));
        // A null cursor leaves the list empty instead of failing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                users.add(FriendsManager.cursorToUser(cursor));
            }
            // The cursor is closed once every row has been copied into users, so the adapter holds
            // plain objects and not the cursor.
            cursor.close();
        }
        FriendsAdapter adapter = new FriendsAdapter(this, this, false, getAccentColor());
        adapter.setUsers(users);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        ((ViewGroup) findViewById(R.id.fragment)).addView(list);
    }

    @Override
    public void onUserClick(VKApiUserFull user) {
        startActivity(IntentFactory.openProfileOfFullUser(user));
    }

    @Override
    public void onSelectionChanged(int selected) {
    }

    @Override
    public void onSelectAll() {
    }

    @Override
    public void onUserLongClick(VKApiUserFull user) {
    }
}
