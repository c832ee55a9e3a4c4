/*
 * Copies seven HttpCookie attributes into String, long, boolean and int fields, so default
 * serialization works, and builds a fresh HttpCookie from them; anything else on the cookie, such
 * as its comment or port list, is not carried across.
 */
package api;

import java.io.Serializable;
import java.net.HttpCookie;

/** A session cookie in a form that can be kept in a Bundle and put back into the cookie jar. */
public class CookieEntry implements Serializable {

    private String name;
    private String value;
    private String domain;
    private String path;
    private long maxAge;
    private boolean secure;
    private int version;

    public static CookieEntry fromHttpCookie(HttpCookie cookie) {
        CookieEntry entry = new CookieEntry();
        entry.name = cookie.getName();
        entry.value = cookie.getValue();
        entry.domain = cookie.getDomain();
        entry.path = cookie.getPath();
        entry.maxAge = cookie.getMaxAge();
        entry.secure = cookie.getSecure();
        entry.version = cookie.getVersion();
        return entry;
    }

    public HttpCookie toHttpCookie() {
        HttpCookie cookie = new HttpCookie(name, value);
        cookie.setDomain(domain);
        cookie.setPath(path);
        // The new cookie counts maxAge from its own creation, so a restored cookie's lifetime
        // starts over.
        cookie.setMaxAge(maxAge);
        cookie.setSecure(secure);
        cookie.setVersion(version);
        return cookie;
    }
}
