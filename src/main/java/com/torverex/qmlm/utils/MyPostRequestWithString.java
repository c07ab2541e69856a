/*
 * A Volley POST request that sends a map of form parameters and parses the reply body as a
 * JSONObject. Volley calls parseNetworkResponse on a worker thread, then deliverResponse with the
 * result on success or the error listener otherwise. Every request carries one fixed version
 * header.
 */
package com.torverex.qmlm.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPostRequestWithString extends Request<JSONObject> {

    private Response.Listener<JSONObject> mListener;
    private Map<String, String> mMap;


    public MyPostRequestWithString(String url,
                                   Response.Listener<JSONObject> listener,
                                   Response.ErrorListener errorListener, Map<String, String> map) {
        super(Request.Method.POST, url, errorListener);
        mMap = map;
        mListener = listener;

    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {

        // Volley form-encodes the map given to the constructor into the request body.
        return mMap;
    }


    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }


    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<JSONObject> response = null;
        try {

            // The body is decoded with the charset named in Content-Type; Volley's parser falls
            // back to ISO-8859-1 when none is given.
            String jsonString = new String(networkResponse.data,
                    HttpHeaderParser.parseCharset(networkResponse.headers));

            // The cache entry follows the response's own cache headers.
            response = Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (JSONException je) {
            // A body that is not a JSON object becomes a ParseError, which goes to the error
            // listener.
            response = Response.error(new ParseError(je));
        } catch (UnsupportedEncodingException e) {
            response = Response.error(new ParseError(e));
        }
        return response;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built for each call, and only this one header is added.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("version", "2.1.2");
        return headers;
    }
}
