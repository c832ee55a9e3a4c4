/*
 * Builds a multipart form from the params gathered so far and posts it through postBody. Params
 * must be added, and the media type set, before upload is called, since the form is built once
 * from them. The file itself is read only while the body is written, not when upload is called.
 */
package api;

import android.content.ContentResolver;
import android.net.Uri;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import okio.BufferedSink;

/**
 * A multipart upload: the params as text fields, the media type (if set) as "mediaType", and the
 * file as the part "file", streamed from the content resolver with progress reported to the
 * callback.
 */
public class UploadRequest extends ApiCall {

    /**
     * Insertion order sets the order of the text parts, and adding a name again overwrites its
     * value.
     */
    private final Map<String, String> fields = new LinkedHashMap<>();

    public UploadRequest(ApiClient client, ApiCallback callback, Response response) {
        super(client, callback, response);
    }

    public void setMediaType(String mediaType) {
        addParam("mediaType", mediaType);
    }

    @Override
    public void addParam(String name, String value) {
        super.addParam(name, value);
        // Null or empty names and values still reach the base class but get no form part.
        if (name != null && value != null && !name.isEmpty() && !value.isEmpty()) {
            fields.put(name, value);
        }
    }

    public void upload(final ContentResolver resolver, final Uri file, String name, final int size,
                       final String mime, String url, String accept) {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            builder.addFormDataPart(field.getKey(), field.getValue());
        }
        builder.addFormDataPart("file", name, new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse(mime);
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // The stream is opened anew each time the body is written, and it is closed in
                // finally even when a read or the sink fails.
                InputStream in = resolver.openInputStream(file);
                if (in == null) {
                    throw new IOException("cannot open " + file);
                }
                try {
                    byte[] buffer = new byte[8192];
                    int sent = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        sink.write(buffer, 0, n);
                        sent += n;
                        // The reported total is never below the bytes sent. For example, a size of
                        // 0 with 8192 bytes sent reports 8192 of 8192.
                        listener.onProgress(UploadRequest.this, sent, Math.max(size, sent));
                    }
                } finally {
                    in.close();
                }
            }
        });
        postBody(url, accept, builder.build());
    }
}
