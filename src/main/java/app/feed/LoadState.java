package app.feed;

/** What the current user may do with the comments of an item: delete, moderate, act as an admin. */
public class LoadState {

    private boolean canDelete;
    private boolean canModerate;
    private boolean admin;

    public LoadState() {
    }

    public LoadState(boolean canDelete, boolean canModerate, boolean admin) {
        this.canDelete = canDelete;
        // one who may delete the item moderates it too, as a post's page sets them
        this.canModerate = canDelete || canModerate;
        this.admin = admin;
    }

    public boolean canDelete() {
        return canDelete;
    }

    public boolean canModerate() {
        return canModerate;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setCanModerate(boolean canModerate) {
        this.canModerate = canModerate;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }
}
