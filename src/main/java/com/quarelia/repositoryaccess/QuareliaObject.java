/*
 * Tracks whether a repository object is modified, marked for deletion or deleted; each state
 * change here goes through noteObjectState, which registers the object with the session while it
 * has edits or a pending delete and removes it otherwise.
 */
package com.quarelia.repositoryaccess;

public abstract class QuareliaObject implements Refreshable, Deletable {

    private Session session;
    boolean isModified;
    boolean isDeleted;
    boolean isMarkedAsDeleted;

    QuareliaObject(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public boolean willDelete() {
        return isMarkedAsDeleted;
    }

    public void delete() {
        isMarkedAsDeleted = true;
        noteObjectState(isModified(), true, isDeleted());
    }

    /**
     * Allowed only while a delete is pending; keeps the modified flag.
     */
    public void cancelDelete() {
        if (!isMarkedAsDeleted) {
            throw new UnsupportedOperationException("cancel delete cannot operate on deleted or unmarked objects.");
        }

        noteObjectState(isModified(), false, isDeleted());
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isModified() {
        return isModified;
    }

    /**
     * A pending delete becomes deleted; the session drops the object either way.
     */
    public void save() {
        noteObjectState(false, false, willDelete());
    }

    public void refresh() {
        noteObjectState(false, willDelete(), isDeleted());
    }

    void noteObjectState(boolean isModified, boolean isMarkedAsDeleted, boolean isDeleted) {
        this.isModified = isModified;
        this.isMarkedAsDeleted = isMarkedAsDeleted;
        this.isDeleted = isDeleted;

        // Deleted wins over the pending flags.
        if (isDeleted) {
            getSession().removeObject(this);
        } else if (isModified || isMarkedAsDeleted) {
            getSession().addObject(this);
        } else {
            getSession().removeObject(this);
        }
    }
}
