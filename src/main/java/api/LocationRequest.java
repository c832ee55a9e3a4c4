/*
 * Answers a POST from a file when the store vouches for the file's version; otherwise it sends the
 * request and, when the reply has no error, writes the raw JSON to that file and records the
 * version in the store. The store, its folder, the version and the cache key must all be set
 * before execute, or every call goes to the server.
 */
package api;

import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A POST whose JSON reply is kept in a file of the store's folder under the cache key. While the
 * store says that key holds the given version, the file answers instead of the server.
 */
public class LocationRequest extends ApiCall {

    private final Response response;
    private PersistentStore session;
    private String version;
    private String cacheKey;

    public LocationRequest(ApiClient client, ApiCallback callback, Response response) {
        super(client, callback, response);
        this.response = response;
    }

    public void setSession(PersistentStore session) {
        this.session = session;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /**
     * Returns null when the store, its folder, the key or the version is missing, which turns off
     * both reading and writing of the file.
     */
    private File cacheFile() {
        if (session == null || session.getDirectory() == null || cacheKey == null || version == null) {
            return null;
        }
        return new File(session.getDirectory(), cacheKey);
    }

    @Override
    public void execute(String url) {
        File file = cacheFile();
        // Both tests are needed. A file from an older version stays on disk until a newer reply
        // overwrites it, so its existence alone proves nothing.
        if (file != null && file.isFile() && session.matches(cacheKey, version)) {
            try {
                String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                ApiCallback callback = listener;
                callback.onStart(this);
                parseJson(json);
                callback.onResponse(this, response);
                callback.onFinish(this);
                return;
            } catch (IOException e) {
                onError(e);
            }
        }
        super.execute(url);
    }

    @Override
    protected void parseResponse(ResponseBody entity) throws IOException {
        String json = entity.string();
        parseJson(json);
        File file = cacheFile();
        // Only a reply that parsed without an error is kept, so a failed answer never replaces the
        // stored one.
        if (file != null && !response.isError()) {
            Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
            session.put(cacheKey, version);
        }
    }
}
