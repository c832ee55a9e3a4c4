/*
 * Runs a long-poll loop against the server and applies or delivers each event it returns.
 * sendRequest starts a poll with this object as callback, and onResponse passes the batch to
 * applyEvents. applyEvents updates session and profile state for service, points, buzz and
 * counters events, and hands every other kind to dispatchEvent for the current activity. Events
 * that arrive while no activity is current wait in pendingEvents until DispatchWorker replays them
 * through a Handler. The loading and stopped flags decide whether requestIfIdle may start a new
 * poll, and cancelRequest sets stopped so that polling does not resume.
 */
package com.zennerel.dating;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import api.ApiClient;
import api.Request;
import api.ApiCallback;
import api.Response;
import app.attrs.OrderType;
import app.attrs.ContactStore;
import app.attrs.SessionManager;
import api.model.Counters;
import api.model.PopupData;
import api.model.PollEvent;
import api.model.PopupInfo;
import api.model.UserProfile;
import app.response.EventsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class EventDispatcher implements ApiCallback {

    /**
     * True from sendRequest until onResponse or onHttpError; requestIfIdle checks it so it does
     * not start a second poll while one is in flight.
     */
    private boolean loading;
    /**
     * Set when a batch carries a session-ending or maintenance event, or by cancelRequest. It
     * blocks requestIfIdle but not sendRequest, which clears it.
     */
    private boolean stopped;
    /**
     * Kept so that cancelRequest can cancel the poll in flight; both completion callbacks reset it
     * to null.
     */
    private Request currentRequest;
    /**
     * Filled by dispatchEvent and drained by DispatchWorker.run on its own thread, which is why a
     * concurrent queue is used.
     */
    private ConcurrentLinkedQueue<PollEvent> pendingEvents = new ConcurrentLinkedQueue();

    /**
     * Only an existing plan that is the ad tariff is switched; without one, the ordered or expired
     * event has no effect.
     */
    private void setAdTariff(UserProfile profile, boolean v) {
        UserProfile.TariffPlan val = profile.getTariffPlan();
        if ((val != null) && val.isAdmobTariff()) {
            val.setActive(v);
        }
    }

    /**
     * After setting the flag it also refreshes the menu screen when that screen is in front, so
     * premium-dependent views update at once.
     */
    private void setPremium(UserProfile profile, boolean v) {
        profile.setPremium(v);

        App app = App.getInstance();
        BaseActivity activity = app.getCurrentActivity();
        if (activity instanceof MenuActivity) {
            ((MenuActivity) activity).refreshViews();
        }
    }

    /**
     * A missing active network counts as offline, and only the CONNECTED state returns true, so a
     * network that is still connecting returns false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null) && (info.getState() == NetworkInfo.State.CONNECTED);
    }

    /**
     * The first matching type check decides how the event is handled, and an event that matches
     * none is dropped. With no activity the event is queued for DispatchWorker rather than lost.
     */
    private void dispatchEvent(BaseActivity activity, PollEvent e) {
        if (activity == null) {
            pendingEvents.add(e);
            return;
        }
        if (e.isNewMessage()) {
            activity.onNewMessage(e);
        } else if (e.isUserLikeMe()) {
            activity.showEventNotification(e);
        } else if (e.isEncounterMatch()) {
            activity.showEventNotification(e);
        } else if (e.isUserWatchMe()) {
            activity.showEventNotification(e);
        } else if (e.isUserFavMe()) {
            activity.showEventNotification(e);
        } else if (e.isSentGift()) {
            activity.showEventNotification(e);
        } else if (e.isNewWish()) {
            activity.showEventNotification(e);
            // A new wish both notifies and raises the unread count, while a removed wish only
            // lowers it.
            activity.incrementUnread(e.getWish());
        } else if (e.isRemoveWish()) {
            activity.decrementUnread(e.getWish());
        } else if (e.isNewEncounterMatch()) {
            activity.showEventNotification(e);
        } else if (e.isNoPhotos()) {
            PhotoPicker.show(activity);
        } else if (e.isDialog()) {
            PopupData p = e.getDialog();
            // Dialog and popup events are shown only when DeepLinkHandler recognizes their link;
            // any other link is silently discarded.
            if (DeepLinkHandler.isKnownLink(p.getLink())) {
                activity.showPopup(p);
            }
        } else if (e.isPopupNotification()) {
            PopupInfo p = e.getPopup();
            if (DeepLinkHandler.isKnownLink(p.getLink())) {
                activity.showBanner(p);
            }
        } else if (e.isPhotoStatus()) {
            activity.onPhotoStatus(e.getPhotoStatus());
        } else if (e.isProfileStatus()) {
            activity.onProfileStatus(e.getProfileStatus());
        } else if (e.isUserBlocked()) {
            activity.onUserBlocked(e.getUserId());
        } else if (e.isUserDeleted()) {
            activity.onUserDeleted(e.getUserId());
        } else if (e.isContactReadChat()) {
            activity.onContactReadChat(e.getReadChatContactId());
        }
    }

    // returns {keep polling, maintenance announced}
    private boolean[] applyEvents(EventsResponse response) {
        // The loop keeps going after a stopping event, so the rest of the batch is still applied
        // before polling ends.
        App app = App.getInstance();
        SessionManager session = app.getSessionManager();
        ContactStore holder = app.getAppState();
        List<PollEvent> items = response.getEvents();
        boolean applied = true;
        boolean maintenance = false;
        if (items != null) {
            // Counters are collected instead of merged one by one, so they can be sorted, merged
            // in a single pass and followed by one screen refresh.
            List<Counters> data = new ArrayList(1);

            for (PollEvent e : items) {
                // Any of these session-ending events clears the keep-polling flag without asking
                // for the maintenance screen.
                if (e.isClientClosed() || e.isNoSession() || e.isThrowUser() || e.isAccountDeleted() || e.isAnotherLongPoll()) {
                    applied = false;
                    continue;
                }
                // Maintenance also stops polling, and it tells onResponse to open the maintenance
                // screen.
                if (e.isServerUnderMaintenance()) {
                    applied = false;
                    maintenance = true;
                    continue;
                }
                // The ordered and expired branches mirror each other with true and false. Only
                // guests and fav-me also mark the contact store for refresh, and an unknown
                // service name changes nothing.
                if (e.isServiceOrdered()) {
                    String type = e.getServiceName();
                    UserProfile profile = session.getUser();
                    if (OrderType.VIEW_GUESTS.getCode().equals(type)) {
                        profile.setViewGuests(true);
                        holder.setNeedsRefresh(true);
                    } else if (OrderType.VIEW_FAV_ME.getCode().equals(type)) {
                        profile.setViewWhoFavMe(true);
                        holder.setNeedsRefresh(true);
                    } else if (OrderType.VIEW_LIKES_ME_WANT_DATE.getCode().equals(type)) {
                        profile.setViewWhoLikesMe(true);
                    } else if (OrderType.VIEW_LIKERS.getCode().equals(type)) {
                        profile.setViewLikers(true);
                    } else if (OrderType.ADMOB_TARIFF.getCode().equals(type)) {
                        setAdTariff(profile, true);
                    } else if (OrderType.PREMIUM.getCode().equals(type)) {
                        setPremium(profile, true);
                    }
                } else if (e.isServiceExpired()) {
                    String type = e.getServiceName();
                    UserProfile profile = session.getUser();
                    if (OrderType.VIEW_GUESTS.getCode().equals(type)) {
                        profile.setViewGuests(false);
                        holder.setNeedsRefresh(true);
                    } else if (OrderType.VIEW_FAV_ME.getCode().equals(type)) {
                        profile.setViewWhoFavMe(false);
                        holder.setNeedsRefresh(true);
                    } else if (OrderType.VIEW_LIKES_ME_WANT_DATE.getCode().equals(type)) {
                        profile.setViewWhoLikesMe(false);
                    } else if (OrderType.VIEW_LIKERS.getCode().equals(type)) {
                        profile.setViewLikers(false);
                    } else if (OrderType.ADMOB_TARIFF.getCode().equals(type)) {
                        setAdTariff(profile, false);
                    } else if (OrderType.PREMIUM.getCode().equals(type)) {
                        setPremium(profile, false);
                    }
                } else if (e.isPurchasePoints()) {
                    // The event's points value is stored through setSessionType, and the menu is
                    // refreshed so it shows the new value.
                    session.setSessionType(e.getPoints());
                    BaseActivity activity = app.getCurrentActivity();
                    if (activity instanceof MenuActivity) {
                        ((MenuActivity) activity).refreshViews();
                    }
                } else if (e.isNewBuzz()) {
                    session.setUnreadFlirtBuzzCount(e.getCount());
                    BaseActivity activity = app.getCurrentActivity();
                    if (activity instanceof MenuActivity) {
                        ((MenuActivity) activity).refreshViews();
                    }
                } else if (e.isCounters()) {
                    data.add(e.getCounters());
                } else if (e.isPurchaseUpdate()) {
                    app.getLocationHelper().queryPurchases();
                } else {
                    // Every kind not handled above goes to the current activity, or to the pending
                    // queue when there is none.
                    dispatchEvent(app.getCurrentActivity(), e);
                }
            }
            int numCounters = data.size();
            // Sorting uses Counters' own ordering and is skipped for a single item. For example,
            // three counters events in one batch are merged in sorted order, followed by one
            // refresh.
            if (numCounters > 1) {
                Collections.sort(data);
            }
            if (numCounters > 0) {
                for (Counters c : data) {
                    c.mergeInto(session.getCounters());
                }
                BaseActivity activity = app.getCurrentActivity();
                if (activity instanceof MenuActivity) {
                    ((MenuActivity) activity).refreshViews();
                }
            }
        }

        return new boolean[]{applied, maintenance};
    }

    //Callback
    @Override
    public void onResponse(Request request, Response response) {
        // The flags are cleared before the events are applied, so the sendRequest below starts
        // from a clean state.
        loading = false;
        currentRequest = null;
        EventsResponse events = (EventsResponse) response;
        boolean[] pollResult = applyEvents(events);
        // For example, a batch holding a new message and a no-session event yields {false, false},
        // so polling stops with no screen change; a maintenance event yields {false, true}.
        if (pollResult[0]) {
            sendRequest();
        } else {
            stopped = true;
            BaseActivity activity = App.getInstance().getCurrentActivity();
            // Starting the maintenance screen needs an activity; without one, polling simply
            // stops.
            if (pollResult[1] && (activity != null)) {
                MaintenanceActivity.startWithMessage(activity, R.string.under_maintenance);
            }
        }
    }

    //Callback
    @Override
    public void onStart(Request request) {
    }

    //Callback
    @Override
    public void onProgress(Request request, int current, int overall) {
    }

    //Callback
    @Override
    public void onCancel(Request request) {
    }

    //Callback
    @Override
    public void onHttpError(Request request, int err, String msg) {
        // Polling resumes through requestIfIdle, so it restarts only with a network connection and
        // while not stopped, and never for a logged-out session.
        loading = false;
        currentRequest = null;
        App app = App.getInstance();
        SessionManager session = app.getSessionManager();
        if (!session.isLoggedOut()) {
            requestIfIdle();
        }
    }

    /**
     * Drains the pending queue on a background thread and posts each event to a Handler, whose
     * callback dispatches it on the thread that created the worker.
     */
    private class DispatchWorker implements Runnable, Handler.Callback {

        /**
         * A Handler built this way binds to the Looper of the constructing thread, so startWorker
         * has to be called on a thread that has one.
         */
        private final Handler handler = new Handler(this);

        public DispatchWorker() {
        }

        public void start() {
            new Thread(this, DispatchWorker.class.getSimpleName()).start();
        }

        @Override
        public boolean handleMessage(Message message) {
            PollEvent e = (PollEvent) message.obj;
            App app = App.getInstance();
            BaseActivity activity = app.getCurrentActivity();
            // If there is still no current activity, dispatchEvent puts the event back into the
            // queue.
            dispatchEvent(activity, e);
            return true;
        }

        @Override
        public void run() {
            PollEvent e = null;
            // The loop ends at the first empty poll; events queued after that wait for the next
            // startWorker call.
            while ((e = pendingEvents.poll()) != null) {
                handler.obtainMessage(1, e).sendToTarget();
            }
        }
    }

    public void startWorker() {
        new DispatchWorker().start();
    }

    public void requestIfIdle() {
        if (isNetworkConnected() && (!loading) && (!stopped)) {
            sendRequest();
        }
    }

    /**
     * Unlike requestIfIdle, this method checks no flags: a direct call while a poll is running
     * replaces currentRequest, and it clears stopped.
     */
    public void sendRequest() {
        ApiClient client = App.getApiClient();
        currentRequest = client.loadLongPoll(this);
        loading = true;
        stopped = false;
    }

    /**
     * Setting stopped first keeps requestIfIdle from restarting polling; this class's onCancel
     * does nothing.
     */
    public void cancelRequest() {
        loading = false;
        stopped = true;
        if (currentRequest != null) {
            currentRequest.cancel();
        }
    }
}
