package api;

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

import w8.o_2;
import w8.t_2;
import w8.w_2;
import w8.x_2;
import w8.y_2;
import w8.z_2;

public abstract class ApiRequest extends AsyncTask<String, Void, Void> implements Request
{
    private static final String TAG = "a";

    protected final ApiClient config;

    protected ApiListener listener;
    protected Response resultHandler;

    private Map mHttpParams;

    protected String contentType;
    private boolean isGet;
    private x_2 requestBody;

    protected volatile int responseCode;
    protected volatile String responseMessage;

    public ApiRequest(ApiClient config, ApiListener listener, Response resultHandler)
    {
        this.config = config;
        this.listener = listener;
        this.resultHandler = resultHandler;
        mHttpParams = new HashMap();
    }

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
        cancel(false);
    }

    @Override
    public void postForm(String url, String type)
    {
        contentType = type;

        final o_2 b = new o_2();

        for (final Object o : mHttpParams.entrySet())
        {
            final Map.Entry<String, String> entry = (Map.Entry<String, String>) o;
            b.a(entry.getKey(), entry.getValue());
        }
        requestBody = b.b();

        listener.onRequestStarted(this);
        ResourceUtils.execute(this, new String[]{url});
    }

    @Override
    public void postJson(String url, String postBody)
    {
        contentType = "application/json";
        requestBody = x_2.c(t_2.c("application/json"), postBody);

        listener.onRequestStarted(this);
        ResourceUtils.execute(this, new String[]{url});
    }

    @Override
    public void requestXml(String url)
    {
        isGet = true;
        contentType = "application/xml";

        listener.onRequestStarted(this);
        ResourceUtils.execute(this, new String[]{url});
    }

    @Override
    public void addParam(String name, String value)
    {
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
        postForm(url, "application/json");
    }

    @Override
    protected Void doInBackground(String... params)
    {
        y_2 response = null;

        try
        {
            if (isGet)
                response = executeGet(params[0], contentType);
            else
                response = executePost(params[0], contentType, requestBody);
        }
        catch (IOException e)
        {
            onError(e);

            responseCode = -2;
            responseMessage = e.getMessage();
        }

        if (response != null)
        {
            responseCode = response.n();
            responseMessage = response.t();

            if (responseCode == 200)
            {
                final z_2 content = response.k();

                try
                {
                    parseResponse(content.e());
                }
                catch (IOException e)
                {
                    onError(e);
                }
                finally
                {
                    try
                    {
                        content.close();
                    }
                    catch (IOException e)
                    {
                        // nothing
                    }
                }
            }
        }

        return null;
    }

    public y_2 executeGet(String url, String contentType) throws IOException
    {
        final w_2 req = new w_2.b_2()
                .m(url)
                .i("User-Agent", config.getUserAgent())
                .i("Accept", contentType)
                .g();

        return config.getLongPollClient().G(req).g();
    }

    public y_2 executePost(String url, String contentType, x_2 requestBody) throws IOException
    {
        final w_2 req = new w_2.b_2()
                .m(url)
                .k(requestBody)
                .i("User-Agent", config.getUserAgent())
                .i("Accept", contentType)
                .g();

        return config.getClient().G(req).g();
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
        if (responseCode == HttpURLConnection.HTTP_OK)
            listener.onRequestSuccess(this, resultHandler);
        else
            listener.onRequestFailed(this, responseCode, responseMessage);

        listener.onRequestFinished(this);
        reset();
    }

    @Override
    protected void onCancelled()
    {
        listener.onRequestFailed(this, -1, null);
        reset();
    }

    @Override
    protected void onPostExecute(Void result)
    {
        deliverResult(result);
    }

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
            resultHandler.onJsonResponse(serverResponse);
        }
    }

    protected final void parseXml(InputStream content)
    {
        Element serverResponse = null;

        try
        {
            serverResponse = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().parse(content).getDocumentElement();
        }
        catch (Exception e)
        {
            onError(e);
        }

        if (serverResponse != null)
        {
            resultHandler.onXmlResponse(serverResponse);
        }
    }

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
            resultHandler.onXmlResponse(serverResponse);
        }
    }

    protected void parseResponse(InputStream content)
    {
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
            reader = new BufferedReader(new InputStreamReader(source, "UTF-8"), 1024 * 32);

            String line;
            while ((line = reader.readLine()) != null)
            {
                sb.append(line).append('\n');
            }
        }
        catch (IOException e)
        {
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
