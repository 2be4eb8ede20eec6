/*
 * Pairs an owner with a list of stories and carries both through a Parcel. writeToParcel writes
 * the owner and then the list, and the Parcel constructor reads them back in that order into a new
 * ArrayList; CREATOR is what Android calls to rebuild an instance from a Parcel.
 */
package com.welvevik.vkfree.ui.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.vk.sdk.api.model.VKApiOwner;
import com.vk.sdk.api.model.VKApiStory;

import java.util.ArrayList;
import java.util.List;

/** The stories of one user or community with that owner, as the stories row shows them and the player takes them. */
public class VKStoriesWithAuthor implements Parcelable {

    public final VKApiOwner author;
    public final List<VKApiStory> stories;

    public VKStoriesWithAuthor(VKApiOwner author, List<VKApiStory> stories) {
        this.author = author;
        this.stories = stories;
    }

    /**
     * Reads must follow the write order of writeToParcel; each class loader lets the matching type
     * be found when rebuilding.
     */
    protected VKStoriesWithAuthor(Parcel in) {
        author = in.readParcelable(VKApiOwner.class.getClassLoader());
        stories = new ArrayList<>();
        // Whatever list was written, the rebuilt one is always an ArrayList.
        in.readList(stories, VKApiStory.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(author, flags);
        dest.writeList(stories);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name when unparcelling, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<VKStoriesWithAuthor> CREATOR = new Creator<VKStoriesWithAuthor>() {
        @Override
        public VKStoriesWithAuthor createFromParcel(Parcel in) {
            return new VKStoriesWithAuthor(in);
        }

        @Override
        public VKStoriesWithAuthor[] newArray(int size) {
            return new VKStoriesWithAuthor[size];
        }
    };
}
