package app.attrs;

import api.model.UserProfile;
import app.signup.request.SignupRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's state between screens (App.getAppState()): the contacts screens hand each other by
 * id, the user list the gallery pages through, the refresh flags lists read on resume, where to
 * go after the next start, and the login request on its way. Saved with the activity state;
 * dirty once it is in use, so a saved copy never replaces a live one.
 */
public class ContactStore implements Serializable {

    private final Map<Long, UserProfile> contacts = new HashMap<>();
    private List users = new ArrayList();
    private boolean chatOpened;
    private boolean needsRefresh;
    private boolean lookAtMeChanged;
    private int leaderBidPoints;
    private boolean stale;
    private String pendingDestination;
    private long pendingContactId;
    private boolean pendingPayment;
    private String pendingAction;
    private SignupRequest source;
    private boolean dirty;

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** Before the state is written into a Bundle: everything here is serializable as it is. */
    public void save() {
    }

    /** After it is read back: nothing to rebuild (the login request's device key is set by App). */
    public void restore() {
    }

    /** Forgets what belonged to the last session; a login request on its way is kept. */
    public void reset() {
        contacts.clear();
        users = new ArrayList();
        chatOpened = false;
        needsRefresh = true;
        lookAtMeChanged = true;
        leaderBidPoints = 0;
        stale = true;
        dirty = true;
    }

    public void putContact(UserProfile contact) {
        contacts.put(contact.getUserId(), contact);
        dirty = true;
    }

    /** The contact put under this id, or null. */
    public UserProfile getContact(long userId) {
        return contacts.get(userId);
    }
    public UserProfile getUser(long userId) {
        return getContact(userId);
    }

    /** The users the gallery shows (each one also becomes a contact). */
    public void setUsers(List users) {
        this.users = users;
        for (Object user : users) {
            putContact((UserProfile) user);
        }
    }

    public List getUsers() {
        return users;
    }

    public void setChatOpened(boolean chatOpened) {
        this.chatOpened = chatOpened;
        dirty = true;
    }

    /** The contact and favourite lists load again on their next resume. */
    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
        dirty = true;
    }

    public boolean needsRefresh() {
        return needsRefresh;
    }

    /** The look-at-me ranking loads again when it is next shown. */
    public void setLookAtMeChanged(boolean changed) {
        lookAtMeChanged = changed;
        dirty = true;
    }

    public boolean isLookAtMeChanged() {
        return lookAtMeChanged;
    }

    /** The points of the top look-at-me bid. */
    public void setLeaderBidPoints(int points) {
        leaderBidPoints = points;
        dirty = true;
    }

    public int getLeaderBidPoints() {
        return leaderBidPoints;
    }

    /** The open chat reloads its messages on its next resume. */
    public void setStale(boolean stale) {
        this.stale = stale;
        dirty = true;
    }

    public boolean isStale() {
        return stale;
    }

    /** A screen to open on the next main-screen resume (a push's target), or null. */
    public void setPendingDestination(String destination) {
        pendingDestination = destination;
        dirty = true;
    }

    public String getPendingDestination() {
        return pendingDestination;
    }

    public void setPendingContactId(long contactId) {
        pendingContactId = contactId;
        dirty = true;
    }

    public long getPendingContactId() {
        return pendingContactId;
    }

    /** The payment popup shows on the next main-screen resume. */
    public void setPendingPayment(boolean pendingPayment) {
        this.pendingPayment = pendingPayment;
        dirty = true;
    }

    public boolean isPendingPayment() {
        return pendingPayment;
    }

    /** An action to run on the next main-screen resume, or null. */
    public void setPendingAction(String action) {
        pendingAction = action;
        dirty = true;
    }

    /** The main screen is shown: this state is the live one. */
    public void onResume() {
        dirty = true;
    }

    /** The login (or sign-up) request being sent, kept for its credentials. */
    public void setSource(SignupRequest source) {
        this.source = source;
        dirty = true;
    }

    public SignupRequest getSource() {
        return source;
    }
}
