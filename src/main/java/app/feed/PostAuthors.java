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

    /** The same post (owner and id), so that an edited copy takes the place of the one shown. */
    @Override
    public boolean equals(Object o) {
        return o instanceof PostAuthors && ((PostAuthors) o).post.getSourceId() == post.getSourceId()
                && ((PostAuthors) o).post.getPostId() == post.getPostId();
    }

    @Override
    public int hashCode() {
        return 31 * post.getSourceId() + post.getPostId();
    }
}
