/*
 * Describes everything a sender needs to issue one HTTP request: method, scope, URL with query
 * parameters, headers, the signer that adds authentication headers, proxy and URL stream handler
 * settings, timeouts and an optional body. The log event methods return objects whose text
 * describes the request or a given response, and clearRequestResponseLogEvents discards them.
 */
package oracle.objectstorage.api.request.processor;

import oracle.objectstorage.api.bmcauth.signing.RequestSigner;
import oracle.objectstorage.api.http.HttpProxyConfig;
import oracle.objectstorage.api.http.URLStreamHandlerConfig;
import oracle.objectstorage.api.queryparam.Map;
import oracle.objectstorage.api.request.Method;
import oracle.objectstorage.api.request.Scope;

public interface ISendable {
    Method getMethod();
    Scope getScope();
    String getUrl();
    String getUrlIncludingQueryParams();
    Map getQueryParams();
    oracle.objectstorage.api.header.Map getHeaders();
    RequestSigner getRequestSigner();
    HttpProxyConfig getHttpProxyConfig();
    int getConnectTimeout();
    int getReadTimeout();
    IContent getContent();

    Object getRequestLogEvent();

    Object getResponseLogEvent(IResponse iResponse);

    void clearRequestResponseLogEvents();

    /**
     * @return This method will return the URLStreamHandlerConfig which takes
     *      URLStreamHandlers as user's input
     */
    URLStreamHandlerConfig getURLStreamHandlerConfig();

    /**
     * @return Object storage request transaction ID
     */
    String getTransactionId();
}
