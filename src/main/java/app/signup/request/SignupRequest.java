/*
 * Collects a signup payload through flat setters that forward into two nested holders, one for the
 * user's profile and one for the client device, and turns it into JSON on demand. toJson nests
 * each holder's own JSON, picks the top-level key by the registered flag, adds at most one
 * Facebook credential, and appends a userId that Hasher computes over a concatenation of several
 * fields. Setters should run before toJson, which reads the current state on each call.
 */
package app.signup.request;

import api.ApiClient;
import api.Gender;
import api.Hasher;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupRequest implements Serializable {

    /**
     * Holds the account fields; login and password are put unconditionally, but org.json drops a
     * key whose value is null, so an unset login or password is simply absent, while name, gender
     * and birthday are skipped explicitly when unset.
     */
    public static class UserProfile implements Serializable {
        private String login;
        private String password;
        private String name;
        private Gender gender;
        private Date birthday;

        public JSONObject toJson() throws JSONException {
            JSONObject result = new JSONObject();
            result.put("login", login);
            result.put("password", password);
            if (name != null)
                result.put("name", name);
            if (gender != null)
                result.put("gender", gender.getId());
            if (birthday != null)
                result.put("birthday", ApiClient.dateFormat.format(birthday));
            return result;
        }


        public void setLogin(String login) {
            this.login = login;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setGender(Gender gender) {
            this.gender = gender;
        }

        public void setBirthday(Date birthday) {
            this.birthday = birthday;
        }

        public String getLogin() {
            return login;
        }

        public String getPassword() {
            return password;
        }

    }

    /**
     * Holds device and build details; it is private, so callers reach it only through the
     * forwarding setters of SignupRequest.
     */
    private static class ClientInfo implements Serializable {
        private String partner;
        private String platform;
        private String uid;
        private String imei;
        private String phone;
        private String networkOperator;
        private int screenWidth;
        private int screenHeight;
        private String locale;
        private String userAgent;
        private String buildId;
        private String appPackage;
        private String udid;
        private String osVersion;
        private String appLocale;
        private int buildCode;
        private String wifiSsid;

        /**
         * Every field is written; unset ints go out as 0, while unset strings vanish because
         * org.json removes null values, and userAgent is written twice, under userAgent and under
         * browserAgent.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject result = new JSONObject();
            result.put("partner", partner);
            result.put("platform", platform);
            result.put("userAgent", userAgent);
            result.put("browserAgent", userAgent);
            result.put("osVersion", osVersion);
            result.put("uid", uid);
            result.put("imei", imei);
            result.put("phone", phone);
            result.put("networkOperator", networkOperator);
            result.put("screenWidth", screenWidth);
            result.put("screenHeight", screenHeight);
            result.put("locale", locale);
            result.put("buildId", buildId);
            result.put("buildCode", buildCode);
            result.put("udid", udid);
            result.put("appLocale", appLocale);
            result.put("appPackage", appPackage);
            result.put("wifiSsid", wifiSsid);
            return result;
        }

        public void setUserAgent(String userAgent) {
            this.userAgent = userAgent;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }

        public void setAppLocale(String appLocale) {
            this.appLocale = appLocale;
        }

        public void setAppPackage(String appPackage) {
            this.appPackage = appPackage;
        }

        public void setBuildCode(int buildCode) {
            this.buildCode = buildCode;
        }

        public void setBuildId(String buildId) {
            this.buildId = buildId;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public void setLocale(String locale) {
            this.locale = locale;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setPartner(String partner) {
            this.partner = partner;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setScreenHeight(int screenHeight) {
            this.screenHeight = screenHeight;
        }

        public void setScreenWidth(int screenWidth) {
            this.screenWidth = screenWidth;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setWifiSsid(String wifiSsid) {
            this.wifiSsid = wifiSsid;
        }

        public String getBuildId() {
            return buildId;
        }

        public String getPlatform() {
            return platform;
        }

        public String getUserAgent() {
            return userAgent;
        }
    }

    /**
     * Both holders are created with the request and never replaced, so every forwarding setter
     * mutates them in place.
     */
    private final UserProfile profile = new UserProfile();
    private final ClientInfo clientInfo = new ClientInfo();
    /**
     * Fixed at construction; it chooses between the reg and user layouts in toJson.
     */
    private final boolean registered;
    private String fbAccessToken;
    private String fbCode;
    /**
     * Marked transient, so Java serialization skips it and a deserialized request contributes the
     * text null to the userId input until setDeviceKey is called again.
     */
    private transient String deviceKey;
    /**
     * Sent as tp0, tp1 and tp2 only when registered is true; otherwise they are kept but not
     * written.
     */
    private long tp0Value;
    private long tp1Value;
    private long tp2Value;

    public SignupRequest(boolean registered) {
        this.registered = registered;
    }

    /**
     * Each forwarding setter writes into clientInfo or profile; the tp, Facebook and device key
     * setters store directly on the request.
     */
    public void setUserAgent(String userAgent) {
        clientInfo.setUserAgent(userAgent);
    }

    public void setWifiSsid(String wifiSsid) {
        clientInfo.setWifiSsid(wifiSsid);
    }

    /**
     * Example: with registered true and only fbCode set, the result holds reg, tp0, tp1, tp2,
     * client, fbCode and userId; with registered false and no Facebook data it holds user, client
     * and userId.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        if (registered) {
            result.put("reg", profile.toJson());
            result.put("tp0", tp0Value);
            result.put("tp1", tp1Value);
            result.put("tp2", tp2Value);
        } else
            result.put("user", profile.toJson());
        result.put("client", clientInfo.toJson());
        // The access token takes precedence over the auth code
        String fbCode = fbAccessToken;
        // The local copy ends up holding whichever credential was written, or null, and feeds the
        // userId input below.
        if (fbCode != null) {
            result.put("fbAccessToken", fbAccessToken);
            fbCode = this.fbAccessToken;
        } else if (this.fbCode != null) {
            result.put("fbCode", this.fbCode);
            fbCode = this.fbCode;
        } else fbCode = null;
        // Concatenation turns any null into the text null, so unset fields still contribute; for
        // example login a, password b, platform p, buildId 1, userAgent u, no Facebook data and no
        // device key give the input abp1unullnull, and changing the order or set of fields changes
        // the resulting userId.
        String data = ""
                + profile.getLogin()
                + profile.getPassword()
                + clientInfo.getPlatform()
                + clientInfo.getBuildId()
                + clientInfo.getUserAgent()
                + fbCode
                + deviceKey;
        // The hash is recomputed on every call from the current state, so it tracks later setter
        // changes.
        result.put("userId", new Hasher(data).hash());
        return result;
    }

    /**
     * Reads from the profile holder, the only place these values are stored.
     */
    public String getLogin() {
        return profile.getLogin();
    }

    public String getPassword() {
        return profile.getPassword();
    }

    public void setUdid(String udid) {
        clientInfo.setUdid(udid);
    }

    public void setAppLocale(String appLocale) {
        clientInfo.setAppLocale(appLocale);
    }

    public void setAppPackage(String appPackage) {
        clientInfo.setAppPackage(appPackage);
    }

    public void setBirthday(Date birthday) {
        profile.setBirthday(birthday);
    }

    public void setBuildCode(int buildCode) {
        clientInfo.setBuildCode(buildCode);
    }

    public void setBuildId(String buildId) {
        clientInfo.setBuildId(buildId);
    }

    public void setTp0Value(long tp0Value) {
        this.tp0Value = tp0Value;
    }

    /**
     * When non-null this wins over fbCode in toJson; setting it back to null lets a stored fbCode
     * be sent instead.
     */
    public void setFbAccessToken(String fbAccessToken) {
        this.fbAccessToken = fbAccessToken;
    }

    public void setGender(Gender gender) {
        profile.setGender(gender);
    }

    /**
     * Used only as the last piece of the userId input; it is never written into the JSON itself.
     */
    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setImei(String imei) {
        clientInfo.setImei(imei);
    }

    public void setLocale(String locale) {
        clientInfo.setLocale(locale);
    }

    public void setLogin(String login) {
        profile.setLogin(login);
    }

    public void setName(String name) {
        profile.setName(name);
    }

    public void setTp2Value(long tp2Value) {
        this.tp2Value = tp2Value;
    }

    public void setOsVersion(String osVersion) {
        clientInfo.setOsVersion(osVersion);
    }

    public void setPartner(String partner) {
        clientInfo.setPartner(partner);
    }

    public void setTp1Value(long tp1Value) {
        this.tp1Value = tp1Value;
    }

    public void setPassword(String password) {
        profile.setPassword(password);
    }

    public void setPlatform(String platform) {
        clientInfo.setPlatform(platform);
    }

    /**
     * Screen sizes are ints, so an unset dimension is sent as 0 rather than omitted.
     */
    public void setScreenHeight(int screenHeight) {
        clientInfo.setScreenHeight(screenHeight);
    }

    public void setScreenWidth(int screenWidth) {
        clientInfo.setScreenWidth(screenWidth);
    }

    public void setUid(String uid) {
        clientInfo.setUid(uid);
    }
}
