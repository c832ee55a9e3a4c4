/*
 * Runs one HTTP call per instance as an AsyncTask. Callers add form parameters, then call
 * postForm, postJson, postParams or requestXml, which store the body and content type, call the
 * listener's onStart and pass the task with its URL to ResourceUtils.execute. doInBackground sends
 * a GET through the long-poll client or a POST through the regular client, records the status code
 * and message, and on HTTP 200 parses the body as JSON or XML according to contentType into the
 * Response handler. onPostExecute or onCancelled then reports to the listener, and reset nulls the
 * shared state.
 */
package api;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import util.ResourceUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;


public abstract class ApiRequest extends AsyncTask<String, Void, Void> implements Request
{
    private static final String TAG = "ApiRequest";

    /**
     * Supplies the user agent and the two HTTP clients used by executeGet and executePost.
     */
    protected final ApiClient config;

    protected ApiCallback listener;
    protected Response resultHandler;

    /**
     * Raw map of form parameters: addParam skips empty names or values, and a repeated name
     * overwrites the earlier value.
     */
    private Map mHttpParams;

    protected String contentType;
    /**
     * Set only by requestXml; while false, doInBackground posts requestBody instead of issuing a
     * GET.
     */
    private boolean isGet;
    private RequestBody requestBody;

    /**
     * Written in doInBackground and read in deliverResult; -2 records an IOException thrown while
     * sending.
     */
    protected volatile int responseCode;
    protected volatile String responseMessage;

    public ApiRequest(ApiClient config, ApiCallback listener, Response resultHandler)
    {
        this.config = config;
        this.listener = listener;
        this.resultHandler = resultHandler;
        mHttpParams = new HashMap();
    }

    /**
     * Runs after delivery or cancellation; a later addParam with non-empty arguments would throw
     * NullPointerException on the nulled map.
     */
    private void reset()
    {
        listener = null;
        resultHandler = null;

        mHttpParams = null;
        requestBody = null;
        contentType = null;
    }

    @Override
    public void cancel()
    {
        // Passing false lets a running doInBackground finish rather than interrupting its thread;
        // AsyncTask then calls onCancelled instead of onPostExecute.
        cancel(false);
    }

    @Override
    public void postForm(String url, String type)
    {
        contentType = type;

        final FormEncodingBuilder b = new FormEncodingBuilder();

        // The map is raw, so each entry is cast; addParam only ever stores String keys and values.
        for (final Object o : mHttpParams.entrySet())
        {
            final Map.Entry<String, String> entry = (Map.Entry<String, String>) o;
            b.add(entry.getKey(), entry.getValue());
        }
        requestBody = b.build();

        // onStart fires on the calling thread before the task is queued.
        listener.onStart(this);
        ResourceUtils.execute(this, new String[]{url});
    }

    @Override
    public void postJson(String url, String postBody)
    {
        contentType = "application/json";
        requestBody = RequestBody.create(MediaType.parse("application/json"), postBody);

        listener.onStart(this);
        ResourceUtils.execute(this, new String[]{url});
    }

    @Override
    public void requestXml(String url)
    {
        // With isGet set, requestBody is ignored, and the application/xml content type makes
        // parseResponse take the XML branch.
        isGet = true;
        contentType = "application/xml";

        listener.onStart(this);
        ResourceUtils.execute(this, new String[]{url});
    }

    @Override
    public void addParam(String name, String value)
    {
        // TextUtils.isEmpty treats null and "" alike, so addParam("a", "") leaves the map
        // unchanged.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value))
            return;

        mHttpParams.put(name, value);
    }

    @Override
    public final void addLongParam(String name, long value)
    {
        addParam(name, Long.toString(value));
    }

    @Override
    public final void addBooleanParam(String name, boolean value)
    {
        addParam(name, Boolean.toString(value));
    }

    @Override
    public final void addDoubleParam(String name, double value)
    {
        addParam(name, Double.toString(value));
    }

    @Override
    public void addIntParam(String name, int value)
    {
        addParam(name, Integer.toString(value));
    }

    @Override
    public void postParams(String url)
    {
        // Form-encodes the parameters but sets contentType to application/json, which becomes the
        // Accept header and makes a 200 body parse as JSON.
        postForm(url, "application/json");
    }

    @Override
    protected Void doInBackground(String... params)
    {
        com.squareup.okhttp.Response response = null;

        try
        {
            if (isGet)
                response = executeGet(params[0], contentType);
            else
                response = executePost(params[0], contentType, requestBody);
        }
        catch (IOException e)
        {
            // onError does nothing here unless overridden; response stays null, so deliverResult
            // reports -2 and the exception message through onHttpError.
            onError(e);

            responseCode = -2;
            responseMessage = e.getMessage();
        }

        if (response != null)
        {
            responseCode = response.code();
            responseMessage = response.message();

            // Only 200 is parsed; any other code, such as 204, reaches onHttpError in
            // deliverResult.
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                final ResponseBody content = response.body();

                try
                {
                    parseResponse(content.byteStream());
                }
                catch (IOException e)
                {
                    onError(e);
                }
                finally
                {
                    try
                    {
                        // Closing the body releases the connection; a failure to close is ignored.
                        content.close();
                    }
                    catch (IOException e)
                    {
                        // nothing
                    }
                }
            }
            else
            {
                try
                {
                    // Non-200 bodies are closed unread.
                    response.body().close();
                }
                catch (IOException e)
                {
                    // nothing
                }
            }
        }

        return null;
    }

    public com.squareup.okhttp.Response executeGet(String url, String contentType) throws IOException
    {
        final com.squareup.okhttp.Request req = new com.squareup.okhttp.Request.Builder()
                .url(url)
                .header("User-Agent", config.getUserAgent())
                .header("Accept", contentType)
                .build();

        // GETs go through the long-poll client, POSTs through getClient.
        return config.getLongPollClient().newCall(req).execute();
    }

    public com.squareup.okhttp.Response executePost(String url, String contentType, RequestBody requestBody) throws IOException
    {
        final com.squareup.okhttp.Request req = new com.squareup.okhttp.Request.Builder()
                .url(url)
                .post(requestBody)
                .header("User-Agent", config.getUserAgent())
                .header("Accept", contentType)
                .build();

        return config.getClient().newCall(req).execute();
    }

    public Map getParams()
    {
        return mHttpParams;
    }

    protected void onError(Exception e)
    {
    }

    protected void deliverResult(Void result)
    {
        // Picks onResponse or onHttpError from the stored code, then always calls onFinish and
        // reset.
        if (responseCode == HttpURLConnection.HTTP_OK)
            listener.onResponse(this, resultHandler);
        else
            listener.onHttpError(this, responseCode, responseMessage);

        listener.onFinish(this);
        reset();
    }

    @Override
    protected void onCancelled()
    {
        // Cancellation is reported as code -1 with a null message; onFinish is not called on this
        // path.
        listener.onHttpError(this, -1, null);
        reset();
    }

    @Override
    protected void onPostExecute(Void result)
    {
        deliverResult(result);
    }

    /**
     * A JSON syntax error goes to onError and the handler is not called.
     */
    protected final void parseJson(String response)
    {
        JSONObject serverResponse = null;

        try
        {
            serverResponse = new JSONObject(response);
        }
        catch (JSONException e)
        {
            onError(e);
        }

        if (serverResponse != null)
        {
            resultHandler.parseJson(serverResponse);
        }
    }

    protected final void parseXml(InputStream content)
    {
        Element serverResponse = null;

        try
        {
            // Any parser or I/O exception goes to onError and leaves the handler uncalled.
            serverResponse = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().parse(content).getDocumentElement();
        }
        catch (Exception e)
        {
            onError(e);
        }

        if (serverResponse != null)
        {
            resultHandler.parseXml(serverResponse);
        }
    }

    /**
     * Same as parseXml but reads from a String; parseResponse does not call it.
     */
    protected final void parseXmlString(String response)
    {
        Element serverResponse = null;

        try
        {
            serverResponse = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder()
                    .parse(new InputSource(new StringReader(response)))
                    .getDocumentElement();
        }
        catch (Exception e)
        {
            onError(e);
        }

        if (serverResponse != null)
        {
            resultHandler.parseXml(serverResponse);
        }
    }

    protected void parseResponse(InputStream content)
    {
        // Any other contentType, such as a form type passed to postForm, leaves the body unparsed
        // while deliverResult still calls onResponse for a 200.
        if ("application/json".equals(contentType))
        {
            parseJson(readStream(content));
        }
        else if ("application/xml".equals(contentType))
        {
            parseXml(content);
        }
    }

    protected final String readStream(final InputStream source)
    {
        final StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;

        try
        {
            // Decodes as UTF-8 with a 32 KB buffer; readLine strips terminators and a '\n' is
            // appended, so "a\r\nb" becomes "a\nb\n".
            reader = new BufferedReader(new InputStreamReader(source, "UTF-8"), 1024 * 32);

            String line;
            while ((line = reader.readLine()) != null)
            {
                sb.append(line).append('\n');
            }
        }
        catch (IOException e)
        {
            // A read error is logged and the text read so far is returned.
            Log.e(TAG, "", e);
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    Log.e(TAG, "", e);
                }
            }
        }

        return sb.toString();
    }
}
