/*
 * Adapts a Volley string request so that the success listener gets the raw NetworkResponse along
 * with the body string. The outer object stores the method, URL, params, headers and listeners,
 * and it acts as the Volley success listener. getRequest builds an inner Request that reads those
 * fields. While parsing, that Request stores the raw response back on the outer object, and
 * onResponse then hands it to the ResponseListener.
 */
package com.misarel.hei.android.volley.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class VolleyStringRequest implements Response.Listener<String> {
    Map<String, String> params;
    String url;
    Map<String, String> header;
    ResponseListener listener;
    int method;
    Response.ErrorListener errorListener;
    /**
     * Set by Request.parseNetworkResponse; it holds the last response parsed by any Request this
     * object built.
     */
    NetworkResponse networkResponse;

    @Override
    public void onResponse(String response) {
        // A null listener drops the response silently.
        if (listener != null) {
            listener.onResponse(response, networkResponse);
        }
    }

    public VolleyStringRequest(int method, String url, ResponseListener listener, Response.ErrorListener errorListener, Map<String, String> params, Map<String, String> header) {
        this.listener = listener;
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
        this.params = params;
        this.header = header;
    }

    /**
     * Non-static inner class, so it can read params and header and write networkResponse on the
     * owning object.
     */
    class Request extends StringRequest {

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return params;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return header;
        }

        public Request(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        public Request(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(url, listener, errorListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // Volley parses a response before it delivers it, so this field is set by the time
            // onResponse reads it.
            networkResponse = response;
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Builds a new Request on each call, with this object as the success listener.
     */
    public Request getRequest() {
        // DEPRECATED_GET_OR_POST (-1) selects the URL-only constructor, which in Volley means GET.
        if (method == StringRequest.Method.DEPRECATED_GET_OR_POST) {
            return new Request(url, this, errorListener);
        } else {
            return new Request(method, url, this, errorListener);
        }
    }

    public interface ResponseListener {
        public void onResponse(String response, NetworkResponse networkResponse);
    }
}
