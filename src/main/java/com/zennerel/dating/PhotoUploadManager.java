/*
 * Tracks photo uploads and reports their progress and results to the photo grid. upload starts a
 * request with this object as its callback and maps the request to its Uri. Progress is stored per
 * request and forwarded when a listener and Uri exist. A response either checks for a duplicate
 * error or adds the photo to the user and reports it for moderation. A response or HTTP error
 * drops the request's entries.
 */
package com.zennerel.dating;

import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import api.ApiCallback;
import api.ApiClient;
import api.UnreadableFileException;
import api.ApiRequest;
import api.ErrorCode;
import api.Request;
import api.Response;

import app.response.PhotoResponse;

import com.zennerel.backend.models.Image;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class PhotoUploadManager implements ApiCallback {
    /**
     * Insertion order is kept, so getUploadingUris lists Uris in the order uploads started.
     */
    private final Map pendingUris = new LinkedHashMap<ApiRequest, Uri>(1);
    private final Map pendingProgress = new LinkedHashMap<Request, Pair<Integer, Integer>>(1);

    private PhotoGridFragment listener;

    @Override
    public void onStart(Request request) {
    }

    @Override
    public void onProgress(Request request, int transferred, int total) {
        // Progress is stored even before the Uri is mapped, as upload only puts the Uri after
        // uploadPhoto returns.
        pendingProgress.put(request, new Pair<Integer, Integer>(transferred, total));
        Uri uri = (Uri) pendingUris.get(request);
        if (listener != null && uri != null) {
            listener.onUploadProgress(uri, transferred, total);
        }
    }

    @Override
    public void onResponse(Request request, Response response) {
        // Only the duplicate-image error reaches the listener; other error codes are ignored.
        if (response.isError()) {
            onDuplicateUpload(request, response);

        } else {
            App.getInstance().getSessionState().setSessionStart(System.currentTimeMillis());
            onUploaded(request, response);
        }

        // Entries are removed after the handlers, which still need the request's Uri.
        pendingUris.remove(request);
        pendingProgress.remove(request);
    }

    @Override
    public void onCancel(Request request) {
    }

    @Override
    public void onHttpError(Request request, int errorCode, String message) {
        // A failed or cancelled upload drops its entry, as an error response does.
        pendingUris.remove(request);
        pendingProgress.remove(request);
    }

    public void clearPending() {
        pendingUris.clear();
        pendingProgress.clear();
    }

    public Collection getUploadingUris() {
        // Returns the map's live values view, so it shrinks as uploads finish.
        return pendingUris.values();
    }

    protected void onDuplicateUpload(Request request, Response response) {
        ErrorCode errorCode = ErrorCode.fromCode(response.getCode());
        if (errorCode == ErrorCode.UPLOAD_IMAGE_DUPLICATE) {
            Uri uri = (Uri) pendingUris.get(request);
            if (listener != null) {
                listener.onDuplicate(uri);
            }
        }
    }

    protected void onUploaded(Request request, Response response) {
        Image image = ((PhotoResponse) response).getImage();
        // The new image is added to the session user before the listener is told.
        App.getInstance().getSessionState().getUser().addPhoto(image);

        Uri uri = (Uri) pendingUris.get(request);
        if (listener != null && uri != null) {
            listener.onModeration(uri);
        }
    }

    public void setListener(PhotoGridFragment listener) {
        this.listener = listener;
    }

    public void upload(ApiClient client, Uri uri) {
        try {
            Request request = client.uploadPhoto(uri, App.getInstance().getContentResolver(), this);
            pendingUris.put(request, uri);

        } catch (UnreadableFileException e) {
            Log.e(App.TAG, e.getMessage(), e);
        }
    }
}
