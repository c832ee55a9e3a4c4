/*
 * Builds the app's shared services when the process starts and hands them out to the rest of the
 * code. These services are the image cache and loader, the API client, session and contact state,
 * location tracking, push, billing and ads. onCreate assigns the static instance before building
 * the rest, and the static getters read fields through that instance, so they work only after
 * onCreate has run. A SharedPreferences file holds small flags, counters, the generated uid and
 * the stored credentials, each behind a getter and setter pair. saveState and restoreState carry
 * the session, the contact state and the API cookies through a Bundle under matching keys. The
 * formatting helpers turn distances, elapsed time and unit counts into localized strings using the
 * app's resources.
 */
package com.zennerel.dating;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.collection.LruCache;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import api.ApiClient;
import api.Gender;
import api.ImageLoader;
import api.OnlineStatus;
import api.PersistentStore;
import images.ImageCache;
import app.attrs.AdManager;
import app.attrs.ContactStore;
import app.attrs.EmptyRequestListener;
import app.attrs.LocationTracker;
import app.attrs.PhotoPicker;
import app.attrs.SessionManager;
import api.model.Wish;
import app.signup.request.SignupRequest;
import util.NotificationChannels;
import util.PrefsWrapper;
import util.ResourceUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class App extends Application
{
    /**
     * The simple class name "App"; LOG_TAG is the same string under a second name.
     */
    public static final String TAG = App.class.getSimpleName();
    public static final String LOG_TAG = TAG;
    /**
     * HOSTS and BASE_URLS are parallel arrays: initApiClient picks one index and reads both, so
     * they must keep the same length and order.
     */
    private static final String[] HOSTS =
    {
        "api-one.example",
        "api-two.example"
    };

    private static final String[] BASE_URLS =
    {
        "https://" + HOSTS[0],
        "https://" + HOSTS[1]
    };

    /**
     * Sized in onCreate to 40% of the usable heap, and emptied in onLowMemory.
     */
    private ImageCache memoryCache;
    private LocationTracker locationTracker;
    private SharedPreferences prefs;
    private SharedPreferences chatPrefs;

    private ImageLoader imageLoader;
    private String baseUrl;
    private ApiClient apiSession;
    private String hashSecret;

    /**
     * Each cache holds formatted plural strings keyed by count, for one unit of formatTimeAgo. An
     * LruCache of size N keeps N entries and drops the least recently used beyond that. The counts
     * each unit can reach are minutes 1 to 60, hours 1 to 24, days 1 to 7 and weeks 1 to 4.
     */
    private LruCache minuteCache = new LruCache(59);
    private LruCache hourCache = new LruCache(23);
    private LruCache dayCache = new LruCache(6);
    private LruCache weekCache = new LruCache(3);

    private PhotoPicker photoChooser;
    /**
     * Built with the object itself, so unlike most fields it exists before onCreate runs.
     */
    private final PhotoUploadManager uploadManager = new PhotoUploadManager();

    /**
     * Volatile because the background thread in fetchAdvertisingId writes it and any thread may
     * read it. It stays null until that lookup succeeds.
     */
    private volatile String advertisingId;

    private SessionManager sessionState;

    private ContactStore appState;

    private BaseActivity currentActivity;
    private EventDispatcher lifecycle;
    private PushManager pushManager;
    private FacebookLoginHelper facebookHelper;
    /**
     * Filled by the FirebaseInstallations callback; null until that task completes, and it stays
     * null if the task fails.
     */
    private String firebaseId;
    private String userAgent;
    private Resources resources;
    /**
     * Holds the BillingManager that onCreate connects; getLocationHelper returns it.
     */
    private BillingManager locationHelper;
    private Settings settings;
    private AdsConsentManager consentManager;

    /**
     * Set only in onCreate from the default locale's country, so a later locale change does not
     * switch formatDistance between miles and kilometres.
     */
    public boolean isUs;
    private AdManager adManager;

    private String packageName;

    /**
     * Derived from the heap limit in onCreate and passed to ImageLoader as its cache size.
     */
    private long cacheSizeBytes;
    /**
     * Stays 0 when the package lookup in onCreate fails.
     */
    public static int versionCode;
    /**
     * Assigned in onCreate and cleared in onTerminate. Every static getter dereferences it, so
     * calling one outside that window throws NullPointerException.
     */
    private static volatile App instance;
    /**
     * Lets restoreState apply saved cookies at most once per process.
     */
    private boolean cookiesRestored;
    private Location location;
    /**
     * Counts maybeShowAd calls; its value decides which calls may show an ad.
     */
    private int activityCount;
    private String versionName;

    /**
     * Rejecting null here means getSessionState can only fail before onCreate first sets a
     * session.
     */
    private void setSessionState(SessionManager state)
    {
        if(state == null)
        {
            throw new IllegalArgumentException("SessionState can't be null!");
        }

        sessionState = state;
    }

    public static ImageLoader getImageLoader()
    {
        return instance.imageLoader;
    }

    public static App getInstance()
    {
        return instance;
    }

    public static LocationTracker getLocationTracker()
    {
        return instance.locationTracker;
    }

    public static long getCacheSize()
    {
        return instance.cacheSizeBytes;
    }

    public static String getUserAgent()
    {
        return instance.userAgent;
    }

    /**
     * Returns the "permanent" folder under the files directory, calling mkdir when it is absent.
     * It returns null when the files directory itself is missing. Only initApiClient uses it, as
     * the folder for the PersistentStore.
     */
    private File getPermanentDir()
    {
        File dir = getFilesDir();

        if(dir == null || !dir.isDirectory())
        {
            return null;
        }

        dir = new File(dir, "permanent");

        if(!dir.exists())
        {
            dir.mkdir();
        }

        return dir;
    }

    public static String getVersionName()
    {
        return instance.versionName;
    }

    /**
     * The lookup runs on a new thread because getAdvertisingIdInfo blocks. The three caught
     * exceptions are ignored, which leaves advertisingId null.
     */
    private void fetchAdvertisingId()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // getInstance() is safe here because onCreate assigns the instance before it
                    // calls this method.
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(getInstance());

                    if(info != null)
                    {
                        advertisingId = info.getId();
                    }
                }
                catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e)
                {

                }
            }
        }).start();
    }

    /**
     * Asks for the Firebase installation id without blocking. On failure getResult throws
     * RuntimeExecutionException, which is logged, and firebaseId keeps its previous value.
     */
    private void fetchFirebaseId()
    {
        com.google.firebase.installations.FirebaseInstallations.getInstance().getId()
            .addOnCompleteListener(new OnCompleteListener<String>()
            {
                @Override
                public void onComplete(Task<String> task)
                {
                    try
                    {
                        firebaseId = task.getResult();
                    }
                    catch(RuntimeExecutionException e)
                    {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            });
    }

    public static boolean isUs()
    {
        return instance.isUs;
    }

    /**
     * Receives the token that initFirebaseMessaging requests. A failed task is logged and dropped.
     * A non-empty token is sent to the server through the current apiSession, and nothing here
     * saves it to prefs.
     */
    private void onPushTokenReceived(Task<String> task)
    {
        if(!task.isSuccessful())
        {
            Log.w(TAG, "getToken failed", task.getException());
            return;
        }

        String token = task.getResult();
        if(!TextUtils.isEmpty(token))
        {
            apiSession.updatePush(token, EmptyRequestListener.getInstance());
        }
    }

    public static PhotoPicker getPhotoChooser()
    {
        return instance.photoChooser;
    }

    public static PhotoUploadManager getUploadManager()
    {
        return instance.uploadManager;
    }

    private String getStoredUid()
    {
        return prefs.getString("uid", null);
    }

    public static Settings getSettings()
    {
        return instance.settings;
    }

    /**
     * Attaches resource ids to the shared Gender, OnlineStatus and Wish.WishDraft constants, so
     * later code reading those constants finds them set. BOTH reuses the woman drawables with its
     * own string. For each wish, setLimit receives the drawable and setUsage receives the string.
     */
    private void initResources()
    {
        Gender.WOMAN
              .setResourceIds(R.string.woman, R.drawable.ng_avatar_woman,
                              R.drawable.ng_avatar_woman_big, R.drawable.avatar_shape_woman);
        Gender.MAN
              .setResourceIds(R.string.man, R.drawable.ng_avatar_man,
                              R.drawable.ng_avatar_man_big, R.drawable.avatar_shape_man);
        Gender.BOTH
              .setResourceIds(R.string.both, R.drawable.ng_avatar_woman,
                              R.drawable.ng_avatar_woman_big, R.drawable.avatar_shape_woman);

        OnlineStatus.ONLINE.setIconResId(R.drawable.online_shape);
        OnlineStatus.RECENTLY.setIconResId(R.drawable.recently_shape);
        OnlineStatus.OFFLINE.setIconResId(R.drawable.offline_shape);

        Wish.WishDraft.EAT.setLimit(R.drawable.ng_wish_eat);
        Wish.WishDraft.MUSIC.setLimit(R.drawable.ng_wish_music);
        Wish.WishDraft.MOVIE.setLimit(R.drawable.ng_wish_movie);
        Wish.WishDraft.DRINK.setLimit(R.drawable.ng_wish_drink);
        Wish.WishDraft.WALK.setLimit(R.drawable.ng_wish_walk);

        Wish.WishDraft.EAT.setUsage(R.string.wish_eat);
        Wish.WishDraft.MUSIC.setUsage(R.string.wish_music);
        Wish.WishDraft.MOVIE.setUsage(R.string.wish_movie);
        Wish.WishDraft.DRINK.setUsage(R.string.wish_drink);
        Wish.WishDraft.WALK.setUsage(R.string.wish_walk);
    }

    /**
     * Looks up the count, and on a miss formats it with num as both the plural quantity and the
     * format argument, then stores the result. For example, num 5 with the minute plural is
     * formatted once and reused after that. Because the key is only the count, each cache must be
     * paired with a single plural id, and entries keep the wording of the locale in force when
     * they were first made.
     */
    private String getPluralCached(int num, int fmtId, LruCache cache)
    {
        Integer key = num;
        String value = (String)cache.get(key);

        if(value == null)
        {
            value = resources.getQuantityString(fmtId, num, num);
            cache.put(key, value);
        }

        return value;
    }

    /**
     * The thresholds are strict. At 12,600 m, kms is 12.6, so the first branch prints (int)13.1 =
     * 13. At 10,000 m the value is exactly 10.0, which falls to kms_1_format with the double 10.0.
     * At 500 m, metres_format prints 500. At 100 m or less the near string is used.
     */
    private String formatDistanceKm(long metres)
    {
        double kms = (double)metres / 1000;

        if(kms > 10.0)
        {
            return resources.getString(R.string.kms_10_format, (int)(kms + 0.5));
        }

        if(kms > 1.0)
        {
            return resources.getString(R.string.kms_1_format, kms);
        }

        if(kms > 0.1)
        {
            return resources.getString(R.string.metres_format, metres);
        }

        return resources.getString(R.string.near_format);
    }

    /**
     * Builds "0." followed by year_month_day_hour_minute_second_random from the device clock.
     * Calendar.MONTH counts from 0, so January is written as 0. Math.abs(Integer.MIN_VALUE) stays
     * negative, so the last part can rarely carry a minus sign.
     */
    private String generateUid()
    {
        Random rand = new Random();
        Date d = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(d);

        String uid = "";

        uid += "0.";
        uid += Integer.toString(c.get(Calendar.YEAR));
        uid += "_";
        uid += Integer.toString(c.get(Calendar.MONTH));
        uid += "_";
        uid += Integer.toString(c.get(Calendar.DAY_OF_MONTH));
        uid += "_";
        uid += Integer.toString(c.get(Calendar.HOUR_OF_DAY));
        uid += "_";
        uid += Integer.toString(c.get(Calendar.MINUTE));
        uid += "_";
        uid += Integer.toString(c.get(Calendar.SECOND));
        uid += "_";
        uid += Math.abs(rand.nextInt());

        return uid;
    }

    /**
     * Reduces the device language to one of "ru", "es", "tr" or "en". Every language in the first
     * list maps to "ru", and any language not named maps to "en". For example, "kk" gives "ru" and
     * "de" gives "en".
     */
    public static String getLocaleCode()
    {
        String lang = Locale.getDefault().getLanguage();

        if("ru".equals(lang) ||
           "uk".equals(lang) ||
           "be".equals(lang) ||
           "uz".equals(lang) ||
           "kk".equals(lang) ||
           "az".equals(lang) ||
           "hy".equals(lang) ||
           "ka".equals(lang) ||
           "ky".equals(lang) ||
           "tg".equals(lang) ||
           "tk".equals(lang) ||
           "mo".equals(lang))
        {
            return "ru";
        }

        if("es".equals(lang))
        {
            return "es";
        }

        if("tr".equals(lang))
        {
            return "tr";
        }

        return "en";
    }

    public static String getAppPackage()
    {
        return instance.packageName;
    }

    public static ApiClient getApiSession()
    {
        return instance.apiSession;
    }

    /**
     * Same object as getApiSession.
     */
    public static ApiClient getApiClient()
    {
        return getApiSession();
    }

    public static ImageCache getMemoryCache()
    {
        return instance.memoryCache;
    }

    public static SharedPreferences getChatPrefs()
    {
        return instance.chatPrefs;
    }

    /**
     * Writes through ResourceUtils.commit, like every other prefs setter in this class.
     */
    private void saveUid(String uid)
    {
        Editor editor = prefs.edit();
        editor.putString("uid", uid);
        ResourceUtils.commit(editor);
    }

    private void setAppState(ContactStore state)
    {
        if(state == null)
        {
            throw new IllegalArgumentException("AppState can't be null!");
        }

        appState = state;
    }

    public String getHashSecret()
    {
        return hashSecret;
    }

    /** Before a login: the old session's long poll stops. */
    public void prepareForLogin()
    {
        lifecycle.cancelRequest();
    }

    /** Before a login and at logout: the old session and what the screens kept of it go. */
    public void resetState()
    {
        setSessionState(new SessionManager());
        getAppState().reset();
    }

    /** The server took the login. */
    public void onLoginSuccess()
    {
        setInstalled();
    }

    /**
     * The new session is set up. Its live events start when the screen the login opens comes to
     * front (BaseActivity.onResume), so the first ones reach that screen, not the login screen.
     */
    public void onLoggedIn()
    {
    }

    public void onAppResume()
    {
        lifecycle.sendRequest();
    }

    public void onAppPause()
    {
        lifecycle.cancelRequest();
    }

    public Location getLocation()
    {
        return location;
    }

    /**
     * The counter rises on every call, and only every 12th call (12, 24, ...) looks further. An
     * interstitial is shown only when user settings exist with ads visible and the logged-in user
     * is not premium. A logged-out session counts as not paid. getSessionState must already hold a
     * session.
     */
    public void maybeShowAd(Activity activity)
    {
        activityCount++;

        if(activityCount % 12 == 0)
        {
            boolean adsAllowed = false;

            SessionManager session = getSessionState();

            if(session.getUserSettings() != null &&
               session.getUserSettings().isAdsVisible())
            {
                adsAllowed = true;
            }

            boolean isPaid = false;

            if(!session.isLoggedOut() && session.getUser().isPremium())
            {
                isPaid = true;
            }

            if(adsAllowed && !isPaid)
            {
                adManager.showInterstitial(activity);
            }
        }
    }

    /**
     * Generates the uid once and stores it, so later calls and launches return the same value
     * until the prefs are cleared.
     */
    public String getOrCreateUid()
    {
        String uid = getStoredUid();

        if(uid == null)
        {
            uid = generateUid();

            saveUid(uid);
        }

        return uid;
    }

    /**
     * Throws before onCreate has set a session. getSession and getSessionManager below return the
     * same object.
     */
    public SessionManager getSessionState()
    {
        if(sessionState == null)
        {
            throw new IllegalStateException("SessionState is null!");
        }

        return sessionState;
    }

    public SessionManager getSession()
    {
        return getSessionState();
    }

    public SessionManager getSessionManager()
    {
        return getSessionState();
    }

    /**
     * Resolves the name directly in the files directory, not in the folder from getPermanentDir,
     * and does not create the file. clearCachedFiles deletes plain files from that same directory.
     */
    public File getPermanentFile(String fileName)
    {
        File dir = getFilesDir();

        if(dir == null || !dir.isDirectory())
        {
            return null;
        }

        return new File(dir, fileName);
    }

    /**
     * Returns "" when there is no WifiManager or no connection info; otherwise it returns the
     * string exactly as getSSID gives it.
     */
    public String getWifiSsid()
    {
        WifiManager wifiManager =
            (WifiManager)getApplicationContext()
                                  .getSystemService(WIFI_SERVICE);

        if(wifiManager == null)
        {
            return "";
        }

        WifiInfo wifiInfo =
            wifiManager.getConnectionInfo();

        if(wifiInfo != null)
        {
            return wifiInfo.getSSID();
        }

        return "";
    }

    /**
     * True from December 20 through January 10 inclusive, by the device's local calendar.
     */
    public boolean isHolidaySeason()
    {
        Calendar now = Calendar.getInstance();

        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DATE);

        if(month == Calendar.DECEMBER &&
           day >= 20)
        {
            return true;
        }

        if(month == Calendar.JANUARY &&
           day <= 10)
        {
            return true;
        }

        return false;
    }

    /**
     * Each of these getters reads one prefs key with a default of false, 0 or null when the key
     * has never been written. The setters further down write the same keys.
     */
    public boolean isChatMsgSent()
    {
        return prefs.getBoolean("chatMsgEverSent", false);
    }

    public boolean isFbLogout()
    {
        return prefs.getBoolean("fbLogout", false);
    }

    public boolean isInstalled()
    {
        return prefs.getBoolean("install", false);
    }

    /**
     * 0 means no value has been stored yet.
     */
    public long getLastLogined()
    {
        return prefs.getLong("lastLogined", 0);
    }

    protected String getLogin()
    {
        return prefs.getString("login", null);
    }

    public boolean isFbLogin()
    {
        return prefs.getBoolean("fbLogin", false);
    }

    public String getMarketReferrer()
    {
        return prefs.getString("marketReferrer", null);
    }

    public int getNumEncountersTips()
    {
        return prefs.getInt("numEncountersTips", 0);
    }

    public int getNumUserSwipeTips()
    {
        return prefs.getInt("numUserSwipeTips", 0);
    }

    protected String getPassword()
    {
        return prefs.getString("passw", null);
    }

    public String getPushToken()
    {
        return prefs.getString("pushToken", null);
    }

    public boolean isPushTokenUpdated()
    {
        return prefs.getBoolean("pushTokenUpdated", false);
    }

    public long getPushUserId()
    {
        return prefs.getLong("pushUserId", 0);
    }

    public void setPushUserId(long userId)
    {
        Editor editor = prefs.edit();
        editor.putLong("pushUserId", userId);
        ResourceUtils.commit(editor);
    }

    /**
     * Has three independent parts, and its keys must match saveState. The saved session replaces
     * the current one only when the current one is not syncing. The replacement is marked syncing,
     * so a second call leaves it alone. The saved contact store is restored, its signup source
     * gets hashSecret as device key, and it is marked dirty so later calls skip it. Cookies are
     * applied once per process, only when the session just chosen is active and the list is
     * non-empty.
     */
    protected final void restoreState(Bundle state)
    {
        if(!getSessionState().isSyncing())
        {
            SessionManager sessionState =
                (SessionManager)state.getSerializable("APP.session_state");

            if(sessionState != null)
            {
                sessionState.setSyncing(true);
                setSessionState(sessionState);
            }
        }

        if(!getAppState().isDirty())
        {
            ContactStore appState =
                (ContactStore)state.getSerializable("APP.app_state");

            if(appState != null)
            {
                appState.restore();
                SignupRequest source = appState.getSource();

                if(source != null)
                {
                    source.setDeviceKey(hashSecret);
                }

                appState.setDirty(true);
                setAppState(appState);
            }
        }

        if(!cookiesRestored)
        {
            if(getSessionState().isSessionActive())
            {
                List cookies =
                    (List)state.getSerializable("APP.cookies_state");

                if(cookies != null && cookies.size() > 0)
                {
                    apiSession.restoreCookies(cookies);
                }
            }

            cookiesRestored = true;
        }
    }

    /**
     * Deletes only regular files directly in the files directory. Subfolders, including
     * "permanent", are kept, and failed deletes are ignored.
     */
    public void clearCachedFiles()
    {
        File dir = getFilesDir();

        if(dir == null || !dir.isDirectory())
        {
            return;
        }

        File[] files = dir.listFiles();
        if(files == null)
        {
            return;
        }

        for(File file : files)
        {
            if(!file.isFile())
            {
                continue;
            }

            file.delete();
        }
    }

    /**
     * onAppResume sends the dispatcher's request, onAppPause cancels it, this method starts its
     * worker and onAppLowPower requests only if idle.
     */
    public void onAppStop()
    {
        lifecycle.startWorker();
    }

    /**
     * Uses 1609.341 m per mile with strict thresholds. At 20,000 m, miles is 12.43, printed as
     * (int)12.93 = 12. At 3,000 m, 1.86 goes to miles_1_format. At 500 m, 0.31 goes to
     * mile_format. At about 161 m or less the near string is used.
     */
    public String formatDistance(long metres)
    {
        if(isUs)
        {
            double miles = (double)metres / 1609.341;

            if(miles > 10.0)
            {
                return resources.getString(R.string.miles_10_format, (int)(miles + 0.5));
            }

            if(miles > 1.0)
            {
                return resources.getString(R.string.miles_1_format, miles);
            }

            if(miles > 0.1)
            {
                return resources.getString(R.string.mile_format, miles);
            }

            return resources.getString(R.string.near_format);
        }

        return formatDistanceKm(metres);
    }

    /** A user's location as shown under the name; empty when the server sent none. */
    public String formatLocation(String location)
    {
        return location == null ? "" : location;
    }

    /**
     * The authority comes from a string resource and must match a FileProvider declared for the
     * app. FileProvider throws IllegalArgumentException for files outside its configured paths.
     */
    public Uri getFileUri(File file)
    {
        return FileProvider.getUriForFile(this,
                                          getString(R.string.file_provider_auth),
                                          file);
    }

    /**
     * Every prefs lookup made through this context goes through PrefsWrapper.wrap with its file
     * name, including prefs and chatPrefs in onCreate.
     */
    @Override
    public SharedPreferences getSharedPreferences(String name, int mode)
    {
        SharedPreferences result = super.getSharedPreferences(name, mode);
        return PrefsWrapper.wrap(result, name);
    }

    /**
     * Measures age against the session's server time rather than the device clock, using strict
     * thresholds and truncated counts. For example, 90 minutes gives 1 hour, 45 days gives 1
     * month, 10 days gives 1 week and 400 days gives 1 year. An age of a minute or less, including
     * a negative one, gives the seconds string. Years and months skip the caches.
     */
    public String formatTimeAgo(Date when)
    {
        long timeAgo = getSessionState().getServerTime() - when.getTime();

        if(timeAgo > 365 * DateUtils.DAY_IN_MILLIS)
        {
            int years = (int)(timeAgo / (365 * DateUtils.DAY_IN_MILLIS));
            return resources.getQuantityString(R.plurals.year_format, years, years);
        }

        if(timeAgo > 30 * DateUtils.DAY_IN_MILLIS)
        {
            int months = (int)(timeAgo / (30 * DateUtils.DAY_IN_MILLIS));

            return resources.getQuantityString(R.plurals.month_format, months, months);
        }

        if(timeAgo > DateUtils.WEEK_IN_MILLIS)
        {
            int weeks = (int)(timeAgo / DateUtils.WEEK_IN_MILLIS);

            return getPluralCached(weeks, R.plurals.week_format, weekCache);
        }

        if(timeAgo > DateUtils.DAY_IN_MILLIS)
        {
            int days = (int)(timeAgo / DateUtils.DAY_IN_MILLIS);

            return getPluralCached(days, R.plurals.day_format, dayCache);
        }

        if(timeAgo > DateUtils.HOUR_IN_MILLIS)
        {
            int hours = (int)(timeAgo / DateUtils.HOUR_IN_MILLIS);

            return getPluralCached(hours, R.plurals.hour_format, hourCache);
        }

        if(timeAgo > DateUtils.MINUTE_IN_MILLIS)
        {
            int minutes = (int)(timeAgo / DateUtils.MINUTE_IN_MILLIS);

            return getPluralCached(minutes, R.plurals.minute_format, minuteCache);
        }

        return resources.getString(R.string.second_format);
    }

    /**
     * Turns on auto init and requests the current token; onPushTokenReceived handles the result.
     */
    public void initFirebaseMessaging()
    {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        messaging.setAutoInitEnabled(true);
        messaging.getToken()
                 .addOnCompleteListener(task -> onPushTokenReceived(task));
    }

    /**
     * Divides by a minute and truncates toward zero, so 150 s until the time gives 2. A time
     * already past gives zero or a negative count.
     */
    public String formatMinutesUntil(Date when)
    {
        long now = getSessionState().getServerTime();

        long timeUntil = when.getTime() - now;
        int minutes = (int)(timeUntil / DateUtils.MINUTE_IN_MILLIS);

        return resources.getQuantityString(R.plurals.minute_unit_format, minutes, minutes);
    }

    /**
     * Picks a random index seeded from the clock. The system property "api.base.url" overrides the
     * URL, but localBaseUrl still comes from HOSTS at that index. A new client is built only when
     * there is none yet or the URL changed; otherwise the existing client and its cookies are
     * kept. imageLoader and userAgent must already be set.
     */
    public void initApiClient()
    {
        String oldBaseUrl = baseUrl;

        Random rand = new Random(System.currentTimeMillis());
        int pos = rand.nextInt(BASE_URLS.length);

        baseUrl = System.getProperty("api.base.url", BASE_URLS[pos]);
        String localBaseUrl = HOSTS[pos];

        if(apiSession == null ||
           !baseUrl.equals(oldBaseUrl))
        {
            apiSession = new ApiClient(baseUrl, userAgent, localBaseUrl);

            // Uses the "permanent" folder as storage; getPermanentDir returns null when the files
            // directory is missing.
            PersistentStore sdkCache = new PersistentStore(getPermanentDir(),
                                                            "meta_cachedFiles");
            apiSession.setSession(sdkCache);
            imageLoader.setApiClient(apiSession);
        }
    }

    public void onAppLowPower()
    {
        lifecycle.requestIfIdle();
    }

    public void setChatMsgSent(boolean sent)
    {
        Editor editor = prefs.edit();
        editor.putBoolean("chatMsgEverSent", sent);
        ResourceUtils.commit(editor);
    }

    /**
     * The units string must match exactly. Any other value gives "". For example, ("day", 3)
     * formats day_unit_format with 3.
     */
    public String getUnitLabel(String units, int num)
    {
        if("year".equals(units))
        {
            return resources.getQuantityString(R.plurals.year_unit_format, num, num);
        }

        if("month".equals(units))
        {
            return resources.getQuantityString(R.plurals.month_unit_format, num, num);
        }

        if("day".equals(units))
        {
            return resources.getQuantityString(R.plurals.day_unit_format, num, num);
        }

        if("hour".equals(units))
        {
            return resources.getQuantityString(R.plurals.hour_unit_format, num, num);
        }

        if("minute".equals(units))
        {
            return resources.getQuantityString(R.plurals.minute_unit_format, num, num);
        }

        return "";
    }

    /**
     * fbLogin and fbLogout are written together: this method and setFbLogin set them opposite, and
     * saveCredentials clears both.
     */
    public void setFbLogout()
    {
        Editor editor = prefs.edit();
        editor.putBoolean("fbLogout", true);
        editor.putBoolean("fbLogin", false);
        ResourceUtils.commit(editor);
    }

    public void setInstalled()
    {
        Editor editor = prefs.edit();
        editor.putBoolean("install", true);
        ResourceUtils.commit(editor);
    }

    public String getAdvertisingId()
    {
        return advertisingId;
    }

    /**
     * Skips the write when the stored value already equals the new one.
     */
    public void setLastLogined(long value)
    {
        if(getLastLogined() == value)
        {
            return;
        }

        Editor editor = prefs.edit();
        editor.putLong("lastLogined", value);
        ResourceUtils.commit(editor);
    }

    protected void saveCredentials(String login, String password)
    {
        Editor editor = prefs.edit();
        editor.putString("login", login);
        editor.putString("passw", password);
        editor.putBoolean("fbLogin", false);
        editor.putBoolean("fbLogout", false);
        ResourceUtils.commit(editor);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // If the package lookup fails, versionName becomes "0.0.0" and versionCode stays 0.
        packageName = getPackageName();
        try
        {
            PackageInfo pkgInfo =
                getPackageManager()
                    .getPackageInfo(packageName, 0);

            versionName = pkgInfo.versionName;
            versionCode = pkgInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            versionName = "0.0.0";
        }

        // The user agent must exist before initApiClient passes it to the client.
        userAgent = "AndroidMeetEZ/" + versionName;
        // Static getters work from here on, but each field they return stays null until its own
        // line below runs.
        instance = this;

        // The usable heap is the smaller of the runtime maximum and the memory class, which is
        // converted from megabytes to bytes.
        Runtime rt = Runtime.getRuntime();
        long maxMem = rt.maxMemory();

        ActivityManager am =
            (ActivityManager)getSystemService(ACTIVITY_SERVICE);

        long mem = am.getMemoryClass();
        mem *= 1024;
        mem *= 1024;

        if(mem < maxMem)
        {
            maxMem = mem;
        }

        double sd = 16.0;
        double sizeFactor = 1.2;
        double mega = 1000000.0;

        // The long division truncates to whole megabytes first. For example, a 268,435,456 byte
        // limit gives 256 MB, then 256 / 16 = 16.0, times 1.2 = 19.2, times 1,000,000 = 19,200,000
        // bytes.
        cacheSizeBytes = (long)(maxMem / 1024 / 1024 / sd * sizeFactor * mega);

        initResources();

        // 40% of the heap limit, so the 268,435,456 byte example gives 107,374,182 bytes.
        memoryCache = new ImageCache(this, (int)(0.4 * maxMem));

        int numCores = rt.availableProcessors();
        // Two loader threads per available core.
        int numThreads = 2 * numCores;
        imageLoader = new ImageLoader(this, memoryCache,
                                                 numThreads,
                                                 cacheSizeBytes,
                                                 R.id.position_tag,
                                                 R.id.wait_tag);
        // Runs after imageLoader exists, because initApiClient hands the new client to it.
        initApiClient();

        lifecycle = new EventDispatcher();

        // The prefs file takes the class's simple name, "App".
        prefs = getSharedPreferences(App.class.getSimpleName(), 0);
        chatPrefs = getSharedPreferences("ChatFilesPrefs", 0);

        // The state objects exist before any later step can reach them through getAppState or
        // getSessionState.
        setAppState(new ContactStore());
        setSessionState(new SessionManager());

        locationTracker = new LocationTracker(this);

        resources = getResources();

        // Kept for restoreState, which sets it as the device key on a restored signup source.
        hashSecret = resources.getString(R.string.hash_secret);
        String appName = resources.getString(R.string.app_name);
        photoChooser = new PhotoPicker(appName);

        try
        {
            // Class.forName initialises the class on the calling thread, here the main thread. A
            // missing class is ignored.
            Class.forName("android.os.AsyncTask");
        }
        catch(ClassNotFoundException e)
        {
        }

        // Both lookups finish later and fill advertisingId and firebaseId in the background.
        fetchAdvertisingId();
        fetchFirebaseId();

        String channelId = "common";
        String channelName = getString(R.string.common_channel_name);
        // Creates the "common" notification channel before push registration.
        NotificationChannels.create(this, channelId, channelName, null);

        pushManager = new PushManager();

        pushManager.register(this);

        locationHelper = new BillingManager();
        locationHelper.connect(this);

        Locale locale = Locale.getDefault();

        String country = locale.getCountry();
        if("US".equals(country))
        {
            isUs = true;
        }
        else
        {
            isUs = false;
        }

        settings = new Settings();

        // On API 28 and later, any process whose name differs from the package name gets its own
        // WebView data directory suffix; the main process keeps the default.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            String processName = Application.getProcessName();

            if(!packageName.equals(processName))
            {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        adManager = new AdManager();

        // adManager is created first so that the consent callback can tell it to update consent.
        consentManager = new AdsConsentManager(new AdsConsentManager.OnGrantedListener()
        {
            @Override
            public void onGranted()
            {
                adManager.updateConsent();
            }
        });
    }

    /**
     * Frees the in-memory image cache when the system reports low memory.
     */
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();

        memoryCache.clear();
    }

    @Override
    public void onTerminate()
    {
        // After this, static getters throw NullPointerException.
        instance = null;
        super.onTerminate();
    }

    public void setFbLogin()
    {
        Editor editor = prefs.edit();
        editor.putBoolean("fbLogin", true);
        editor.putBoolean("fbLogout", false);
        ResourceUtils.commit(editor);
    }

    /**
     * Throws before onCreate has set a store; setAppState rejects null afterwards.
     */
    public ContactStore getAppState()
    {
        if(appState == null)
        {
            throw new IllegalStateException("AppState is null!");
        }

        return appState;
    }

    public void setMarketReferrer(String referrer)
    {
        Editor editor = prefs.edit();
        editor.putString("marketReferrer", referrer);
        ResourceUtils.commit(editor);
    }

    public AdManager getAdManager()
    {
        return adManager;
    }

    public void setNumEncountersTips(int num)
    {
        Editor editor = prefs.edit();
        editor.putInt("numEncountersTips", num);
        ResourceUtils.commit(editor);
    }

    public void setNumUserSwipeTips(int num)
    {
        Editor editor = prefs.edit();
        editor.putInt("numUserSwipeTips", num);
        ResourceUtils.commit(editor);
    }

    public BillingManager getLocationHelper()
    {
        return locationHelper;
    }

    public void setPushToken(String pushToken)
    {
        Editor editor = prefs.edit();
        editor.putString("pushToken", pushToken);
        ResourceUtils.commit(editor);
    }

    public void setPushTokenUpdated(boolean value)
    {
        Editor editor = prefs.edit();
        editor.putBoolean("pushTokenUpdated", value);
        ResourceUtils.commit(editor);
    }

    /**
     * Writes under the keys restoreState reads. appState.save() runs before the store is
     * serialised. The cookie list is cast to Serializable, which throws ClassCastException if that
     * list type is not serialisable, and a null list is skipped.
     */
    protected final void saveState(Bundle state)
    {
        state.putSerializable("APP.session_state", getSessionState());
        ContactStore appState = getAppState();
        appState.save();
        state.putSerializable("APP.app_state", appState);

        List cookies = apiSession.getCookieEntries();
        if(cookies != null)
        {
            state.putSerializable("APP.cookies_state",
                                  (Serializable)cookies);
        }
    }

    public AdsConsentManager getConsentManager()
    {
        return consentManager;
    }

    public BaseActivity getCurrentActivity()
    {
        return currentActivity;
    }

    /**
     * Created and registered on the first call, then reused.
     */
    public FacebookLoginHelper getFacebookHelper()
    {
        if(facebookHelper == null)
        {
            facebookHelper = new FacebookLoginHelper();
            facebookHelper.register(this);
        }

        return facebookHelper;
    }

    public PushManager getPushManager()
    {
        return pushManager;
    }

    /**
     * Holds the given activity until another call replaces it.
     */
    public void setCurrentActivity(BaseActivity activity)
    {
        currentActivity = activity;
    }

    public String getFirebaseId()
    {
        return firebaseId;
    }

    public void setLocation(Location location)
    {
        this.location = location;
    }
}
