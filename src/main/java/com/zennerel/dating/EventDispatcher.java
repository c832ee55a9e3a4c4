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
import model.Banner;
import api.model.Counters;
import api.model.PopupData;
import model.PushEvent;
import api.model.UserProfile;
import responses.EventsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class EventDispatcher implements ApiCallback {

    private boolean loading;
    private boolean stopped;
    private Request currentRequest;
    private ConcurrentLinkedQueue<PushEvent> pendingEvents = new ConcurrentLinkedQueue();

    private void setAdTariff(UserProfile profile, boolean v) {
        UserProfile.AdTariffSettings val = profile.getAdTariff();
        if ((val != null) && val.isAvailable()) {
            val.setEnabled(v);
        }
    }

    private void setPremium(UserProfile profile, boolean v) {
        profile.setPremium(v);

        App app = App.getInstance();
        BaseActivity activity = app.getCurrentActivity();
        if (activity instanceof MenuActivity) {
            ((MenuActivity) activity).updateMenu();
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null) && (info.getState() == NetworkInfo.State.CONNECTED);
    }

    private void dispatchEvent(BaseActivity activity, PushEvent e) {
        if (activity == null) {
            pendingEvents.add(e);
            return;
        }
        if (e.isMessage()) {
            activity.onNewMessage(e);
        } else if (e.isLike()) {
            activity.showEventNotification(e);
        } else if (e.isMutualLike()) {
            activity.showEventNotification(e);
        } else if (e.isGuestVisit()) {
            activity.showEventNotification(e);
        } else if (e.isFavorite()) {
            activity.showEventNotification(e);
        } else if (e.isGift()) {
            activity.showEventNotification(e);
        } else if (e.isDateRequest()) {
            activity.showEventNotification(e);
        } else if (e.isMatch()) {
            activity.showEventNotification(e);
        } else if (e.isPhotoRequired()) {
            PhotoPicker.open(activity);
        } else if (e.isPopup()) {
            PopupData p = e.getPopup();
            if (DeepLinkHandler.isKnownLink(p.getLink())) {
                activity.showPopup(p);
            }
        } else if (e.isBanner()) {
            Banner p = e.getBanner();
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
        }
    }

    // returns {keep polling, maintenance announced}
    private boolean[] applyEvents(EventsResponse response) {
        App app = App.getInstance();
        SessionManager session = app.getSessionManager();
        ContactStore holder = app.getAppState();
        List<PushEvent> items = response.getEvents();
        boolean applied = true;
        boolean maintenance = false;
        if (items != null) {
            List<Counters> data = new ArrayList(1);

            for (PushEvent e : items) {
                if (e.isLogout() || e.isSessionExpired() || e.isAccountBlocked() || e.isAccountDeleted() || e.isLoggedInElsewhere()) {
                    applied = false;
                    continue;
                }
                if (e.isMaintenance()) {
                    applied = false;
                    maintenance = true;
                    continue;
                }
                if (e.isServiceEnabled()) {
                    String type = e.getServiceType();
                    UserProfile profile = session.getUser();
                    if (OrderType.VIEW_GUESTS.getCode().equals(type)) {
                        profile.setViewGuests(true);
                        holder.setNeedsRefresh(true);
                    } else if (OrderType.VIEW_FAV_ME.getCode().equals(type)) {
                        profile.setViewFavMe(true);
                        holder.setNeedsRefresh(true);
                    } else if (OrderType.VIEW_LIKES_ME_WANT_DATE.getCode().equals(type)) {
                        profile.setViewLikesMeWantDate(true);
                    } else if (OrderType.VIEW_LIKERS.getCode().equals(type)) {
                        profile.setViewLikers(true);
                    } else if (OrderType.ADMOB_TARIFF.getCode().equals(type)) {
                        setAdTariff(profile, true);
                    } else if (OrderType.PREMIUM.getCode().equals(type)) {
                        setPremium(profile, true);
                    }
                } else if (e.isServiceDisabled()) {
                    String type = e.getServiceType();
                    UserProfile profile = session.getUser();
                    if (OrderType.VIEW_GUESTS.getCode().equals(type)) {
                        profile.setViewGuests(false);
                        holder.setNeedsRefresh(true);
                    } else if (OrderType.VIEW_FAV_ME.getCode().equals(type)) {
                        profile.setViewFavMe(false);
                        holder.setNeedsRefresh(true);
                    } else if (OrderType.VIEW_LIKES_ME_WANT_DATE.getCode().equals(type)) {
                        profile.setViewLikesMeWantDate(false);
                    } else if (OrderType.VIEW_LIKERS.getCode().equals(type)) {
                        profile.setViewLikers(false);
                    } else if (OrderType.ADMOB_TARIFF.getCode().equals(type)) {
                        setAdTariff(profile, false);
                    } else if (OrderType.PREMIUM.getCode().equals(type)) {
                        setPremium(profile, false);
                    }
                } else if (e.isBalanceChanged()) {
                    session.setBalance(e.getBalance());
                    BaseActivity activity = app.getCurrentActivity();
                    if (activity instanceof MenuActivity) {
                        ((MenuActivity) activity).updateMenu();
                    }
                } else if (e.isCounters()) {
                    data.add(e.getCounters());
                } else if (e.isPurchaseUpdate()) {
                    app.checkPurchases();
                } else {
                    dispatchEvent(app.getCurrentActivity(), e);
                }
            }
            int numCounters = data.size();
            if (numCounters > 1) {
                Collections.sort(data);
            }
            if (numCounters > 0) {
                for (Counters c : data) {
                    c.mergeInto(session.getCounters());
                }
                BaseActivity activity = app.getCurrentActivity();
                if (activity instanceof MenuActivity) {
                    ((MenuActivity) activity).updateMenu();
                }
            }
        }

        return new boolean[]{applied, maintenance};
    }

    //Callback
    @Override
    public void onResponse(Request request, Response response) {
        loading = false;
        currentRequest = null;
        EventsResponse events = (EventsResponse) response;
        boolean[] newEventsLoaded = applyEvents(events);
        if (newEventsLoaded[0]) {
            sendRequest();
        } else {
            stopped = true;
            BaseActivity activity = App.getInstance().getCurrentActivity();
            if (newEventsLoaded[1] && (activity != null)) {
                MaintenanceActivity.start(activity, R.string.under_maintenance);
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
        loading = false;
        currentRequest = null;
        App app = App.getInstance();
        SessionManager session = app.getSessionManager();
        if (session.isLoggedIn()) {
            requestIfIdle();
        }
    }

    private class DispatchWorker implements Runnable, Handler.Callback {

        private final Handler handler = new Handler(this);

        public DispatchWorker() {
        }

        public void start() {
            new Thread(this, DispatchWorker.class.getSimpleName()).start();
        }

        @Override
        public boolean handleMessage(Message message) {
            PushEvent e = (PushEvent) message.obj;
            App app = App.getInstance();
            BaseActivity activity = app.getCurrentActivity();
            dispatchEvent(activity, e);
            return true;
        }

        @Override
        public void run() {
            PushEvent e = null;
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

    public void sendRequest() {
        ApiClient client = App.getApiClient();
        currentRequest = client.loadEvents(this);
        loading = true;
        stopped = false;
    }

    public void cancelRequest() {
        loading = false;
        stopped = true;
        if (currentRequest != null) {
            currentRequest.cancel();
        }
    }
}
