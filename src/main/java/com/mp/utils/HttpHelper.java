/*
 * Posts a JSON body built from a map or from two ids to a server address and returns the response
 * body as text. Each call builds its own POST through GetHttpPost and its own DefaultHttpClient,
 * sends the request synchronously and reads the whole reply. The static cookie store cook is
 * attached to the client in getString and getJsonString, and DeletePhoto writes its client's store
 * back into it, so cookies received there are sent by later calls. Connect and read timeouts come
 * back as the strings "ConnectTimeout" and "SocketTimeout", while other I/O or protocol failures
 * come back as null.
 */
package com.mp.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper
{
    /**
     * Cookie store shared by every cookie-aware request in this class; within this class it is
     * assigned only in DeletePhoto.
     */
    public static CookieStore cook;

    /**
     * Returns the body only when the status is 200; any other status returns null, the same as an
     * I/O failure.
     */
    public static String getString(String ip, String Url, Map<?, ?> request)
    {
        HttpPost httppost = GetHttpPost(ip, Url);
        JSONObject jsonEntity = new JSONObject(request);
        BufferedReader buffer = null;
        String strRet = null;
        boolean isTimeOut = false;
        try
        {
            if (jsonEntity != null)
            {
                String json = jsonEntity.toString();
                StringEntity entity = new StringEntity(json, "utf-8");
                httppost.setEntity(entity);
            }
            DefaultHttpClient httpclient = new DefaultHttpClient();
            // The client stores cookies from this response in the shared store, so later requests
            // carry them.
            httpclient.setCookieStore(cook);
            // Connect timeout is 10 s and read timeout is 60 s; exceeding them raises the two
            // timeout exceptions caught below.
            httpclient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpclient.getParams().setParameter(
                    CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);

            HttpResponse response = httpclient.execute(httppost);
            if (response.getStatusLine().getStatusCode() == 200)
            {
                HttpEntity entityin = response.getEntity();
                if (entityin != null)
                {
                    // Decodes the body with the charset declared in the response's Content-Type.
                    strRet = EntityUtils.toString(entityin);
                    Log.i("jieguo", strRet);
                }
            }
        }
        catch (ConnectTimeoutException e)
        {
            // 获取超时
            strRet = "ConnectTimeout";
        }
        catch (SocketTimeoutException e)
        {
            // 响应超时
            strRet = "SocketTimeout";
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (isTimeOut)
            {
                try
                {
                    buffer.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return strRet;
    }

    /**
     * Unlike getString, this returns the body whatever the status code, so an error page is
     * returned as text too.
     */
    public static String getJsonString(String ip, String Url, Map<?, ?> request)
    {
        HttpPost httppost = GetHttpPost(ip, Url);
        JSONObject jsonEntity = new JSONObject(request);
        BufferedReader buffer = null;
        String strRet = null;
        try
        {
            if (jsonEntity != null)
            {
                String json = jsonEntity.toString();
                StringEntity entity = new StringEntity(json, "utf-8");
                httppost.setEntity(entity);
            }
            DefaultHttpClient httpclient = new DefaultHttpClient();
            httpclient.setCookieStore(cook);
            httpclient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpclient.getParams().setParameter(
                    CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);

            HttpResponse response = httpclient.execute(httppost);
            // Without an explicit charset the reader uses the platform default charset.
            buffer = new BufferedReader(new InputStreamReader(response
                    .getEntity().getContent()));
            StringBuilder strBuilder = new StringBuilder();
            String line;
            // readLine drops line terminators, so lines are joined with no separator: a body
            // "{\n\"d\":1\n}" becomes "{\"d\":1}".
            while ((line = buffer.readLine()) != null)
            {
                strBuilder.append(line);
            }
            strRet = strBuilder.toString();
        }
        catch (ConnectTimeoutException e)
        {
            // 获取超时
            strRet = "ConnectTimeout";
        }
        catch (SocketTimeoutException e)
        {
            // 响应超时
            strRet = "SocketTimeout";
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // buffer is still null when the failure happened before a response was read, so there
            // is nothing to close.
            if (buffer != null)
            {
                try
                {
                    buffer.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return strRet;
    }

    /**
     * Sends no cookies and keeps none, and unwraps the "d" field of the reply.
     */
    public static String getJsonStringNoCook(String ip, String Url,
                                             Map<?, ?> request)
    {
        HttpPost httppost = GetHttpPost(ip, Url);
        JSONObject jsonEntity = new JSONObject(request);

        BufferedReader buffer = null;
        String strRet = null;
        try
        {
            if (jsonEntity != null)
            {
                String json = jsonEntity.toString();
                StringEntity entity = new StringEntity(json, "utf-8");
                httppost.setEntity(entity);
            }
            DefaultHttpClient httpclient = new DefaultHttpClient();
            // Timeouts here are shorter than in the cookie-aware calls: 5 s to connect and 10 s to
            // read.
            httpclient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            httpclient.getParams().setParameter(
                    CoreConnectionPNames.SO_TIMEOUT, 10000);

            HttpResponse response = httpclient.execute(httppost);
            buffer = new BufferedReader(new InputStreamReader(response
                    .getEntity().getContent()));
            StringBuilder strBuilder = new StringBuilder();
            String line;
            while ((line = buffer.readLine()) != null)
            {
                strBuilder.append(line);
            }
            strRet = strBuilder.toString();
            try
            {
                // For a reply {"d":"ok"} the result is "ok"; if the reply is not a JSON object or
                // has no "d", the raw body is kept.
                strRet = new JSONObject(strRet).getString("d");
            }
            catch (JSONException e)
            {
                Log.e("WebServiceUtils", e.getMessage());
            }
        }
        catch (ConnectTimeoutException e)
        {
            // 获取超时
            strRet = "ConnectTimeout";
        }
        catch (SocketTimeoutException e)
        {
            // 响应超时
            strRet = "SocketTimeout";
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (buffer != null)
            {
                try
                {
                    buffer.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return strRet;
    }

    /**
     * Asks the photo server to remove photos for a user and entry; returns the reply's "d" value,
     * or null on any failure.
     */
    public static String DeletePhoto(int user_id, int nearbylife_id)
    {
        HttpPost httppost = GetHttpPost("http://www.photo-server.example", "/nearby/RemovePhotos");

        JSONObject jsonparm = new JSONObject();
        BufferedReader buffer = null;

        String result = null;
        try
        {
            // Request body is {"user_id":<user_id>,"nearbylife_id":<nearbylife_id>}.
            jsonparm.put("user_id", user_id);
            jsonparm.put("nearbylife_id", nearbylife_id);
            StringEntity e = new StringEntity(jsonparm.toString(),
                    "utf-8");
            httppost.setEntity(e);
            DefaultHttpClient httpclient = new DefaultHttpClient();
            // Reuses the shared store when present; otherwise the client keeps its own store.
            if (cook != null)
            {
                httpclient.setCookieStore(cook);
            }
            // Saved before execute so the same store object receives this response's cookies, and
            // cook is non-null after the first call.
            cook = httpclient.getCookieStore();
            // No timeouts are configured on this client, unlike the other requests.
            HttpResponse response = httpclient.execute(httppost);
            buffer = new BufferedReader(new InputStreamReader(response
                    .getEntity().getContent()));
            StringBuilder strBuilder = new StringBuilder();
            String line;
            while ((line = buffer.readLine()) != null)
            {
                strBuilder.append(line);
            }
            String jsonString = strBuilder.toString();
            JSONObject json = new JSONObject(jsonString);
            // A reply without "d" throws JSONException, and result stays null.
            result = json.getString("d");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (buffer != null)
            {
                try
                {
                    buffer.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return result;

    }

    private static HttpPost GetHttpPost(String ip, String Url)
    {
        HttpPost httppost = null;
        if (httppost == null)
        {
            httppost = new HttpPost(ip + Url);
            httppost.addHeader("Content-Type",
                    "application/json; charset=utf-8");
        }
        return httppost;
    }

    /**
     * Builds a GET with the same concatenated URL and JSON header, logging the URL first.
     */
    private static HttpGet GetHttpGet(String ip, String Url)
    {
        HttpGet httpget = null;
        if (httpget == null)
        {
            Log.i("url", ip + Url);
            httpget = new HttpGet(ip + Url);
            httpget.addHeader("Content-Type",
                    "application/json; charset=utf-8");
        }
        return httpget;
    }

    /**
     * Builds a POST for the concatenated URL without setting any header.
     */
    private static HttpPost GetPost(String ip, String Url)
    {
        HttpPost httppost = null;
        if (httppost == null)
        {
            httppost = new HttpPost(ip + Url);
        }
        return httppost;
    }
}
