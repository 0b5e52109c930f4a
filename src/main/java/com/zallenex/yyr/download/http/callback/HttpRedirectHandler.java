/*
 * Contract for building the HttpRequestBase to send next from an HttpResponse.
 */
package com.zallenex.yyr.download.http.callback;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public interface HttpRedirectHandler {
    public HttpRequestBase getDirectRequest(HttpResponse response);
}
