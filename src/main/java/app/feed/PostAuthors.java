package app.feed;

import com.vk.sdk.api.model.VKApiPost;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;

import java.util.HashMap;

/** A post of a list with the authors (users and communities by id) it names. */
public class PostAuthors {

    public VKApiPost post;
    public HashMap<Integer, AuthorHolder> authors;

    public PostAuthors(VKApiPost post, HashMap<Integer, AuthorHolder> authors) {
        this.post = post;
        this.authors = authors;
    }
}
