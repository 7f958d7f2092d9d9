/*
 * Captures one request's settings at construction so a sender can read them later: query
 * parameters are copied from the builder, headers are filtered and given a default Accept, and the
 * signer, proxy and stream handler settings and timeouts come from the builder's session. Each
 * instance takes a process-wide sequence number that identifies it in every log line. Log output
 * is produced lazily: the request and response log events are placeholder objects that build and
 * cache their text on the first toString, and they stay cached until clearRequestResponseLogEvents
 * is called.
 */
package oracle.objectstorage.api.request.processor;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import oracle.objectstorage.api.IRequestBuilder;
import oracle.objectstorage.api.ISession;
import oracle.objectstorage.api.bmcauth.signing.RequestSigner;
import oracle.objectstorage.api.header.Header;
import oracle.objectstorage.api.http.HttpProxyConfig;
import oracle.objectstorage.api.http.URLStreamHandlerConfig;
import oracle.objectstorage.api.queryparam.Map;
import oracle.objectstorage.api.request.Method;
import oracle.objectstorage.api.request.Scope;
import oracle.objectstorage.api.session.Session;

public class Sendable
    implements ISendable
{
    private static final AtomicLong nextId = new AtomicLong();
    /**
     * Assigned once per instance when the field initializer runs, before the constructor body;
     * incrementAndGet keeps numbers unique across threads, so the 255th Sendable created in the
     * process gets 255, which getTransactionId and the log prefix show as ff.
     */
    private final long tx = nextId.incrementAndGet();
    private final Method method;
    private final String url;
    private final Scope scope;
    private final Map queryParams = new Map();
    /**
     * Owned by this instance and mutable through getHeaders, so a sender can add headers such as
     * signing output after construction.
     */
    private final oracle.objectstorage.api.header.Map headers = new oracle.objectstorage.api.header.Map();
    private final HttpProxyConfig httpProxyConfig;
    private final URLStreamHandlerConfig urlStreamHandlerConfig;
    private final RequestSigner requestSigner;
    private final long connectTimeout;
    private final long readTimeout;
    private final IContent content;
    private Object requestLogEvent = null;
    private Object responseLogEvent = null;


    public Sendable(IRequestBuilder builder, oracle.objectstorage.api.header.Map constructorHeaders, Method method,
                    Scope scope,
                    String url,
                    IContent content)
    {
        this.method = method;
        this.scope = scope;
        this.url = url;

        // Copies the builder's entries at this moment; later additions to the builder's map are
        // not seen here.
        queryParams.putAll(builder.getQueryParams());
        for (String key : constructorHeaders.keySet()) {

            String value = constructorHeaders.get(key);
            // For object scope a header whose value is null is dropped; for every other scope it
            // is kept with its null value.
            if (scope == Scope.object && value == null)
                continue;
            this.headers.put(key, value);
        }
        // A null-valued Accept kept in a non-object scope also reads as null here, so it is
        // replaced by the default as well.
        if (headers.get(Header.accept) == null)
            headers.put(Header.accept.provide("*/*"));

        ISession session = builder.getSession();

        this.requestSigner = session.getRequestSigner();
        this.httpProxyConfig =session.getHttpProxyConfig();
        this.urlStreamHandlerConfig = session.getURLStreamHandlerConfig();
        long timeout = builder.getConnectTimeout();
        // Each timeout prefers the builder's value when Session.isTimeoutSet accepts it and
        // otherwise falls back to the session's; the getters later narrow the long to int.
        this.connectTimeout = (Session.isTimeoutSet(timeout)) ? timeout : session.getConnectTimeout();
        timeout = builder.getReadTimeout();
        this.readTimeout = (Session.isTimeoutSet(timeout)) ? timeout : session.getReadTimeout();
        this.content = content;
    }

    @Override
    public Method getMethod()
    {
        return method;
    }

    @Override
    public Scope getScope()
    {
        return scope;
    }

    @Override
    public String getUrl()
    {
        return url;
    }

    @Override
    public String getUrlIncludingQueryParams() {
        // Built on each call from the stored URL and the current query parameters, so parameters
        // added after construction are included; it passes false to appendTo, whereas the log line
        // in endpoint passes true.
        StringBuilder spec = new StringBuilder(this.getUrl());
        if (this.getQueryParams() != null) {
            this.getQueryParams().appendTo(spec, false);
        }
        return spec.toString();
    }

    @Override
    public Map getQueryParams()
    {
        return queryParams;
    }

    @Override
    public oracle.objectstorage.api.header.Map getHeaders()
    {
        return headers;
    }

    @Override
    public RequestSigner getRequestSigner()
    {
        return requestSigner;
    }

    @Override
    public HttpProxyConfig getHttpProxyConfig()
    {
        return httpProxyConfig;
    }

    @Override
    public URLStreamHandlerConfig getURLStreamHandlerConfig()
    {
        return urlStreamHandlerConfig;
    }

    @Override
    public int getConnectTimeout()
    {
        return (int)connectTimeout;
    }

    @Override
    public int getReadTimeout()
    {
        return (int)readTimeout;
    }

    @Override
    public IContent getContent()
    {
        return content;
    }

    @Override
    public final synchronized Object getRequestLogEvent()
    {
        buildRequestLogEvent();
        return requestLogEvent;
    }
    @Override
    public final synchronized Object getResponseLogEvent(IResponse response)
    {
        buildResponseLogEvent(response);
        return responseLogEvent;
    }


    @Override
    public String getTransactionId() {
        // Hex form of the per-instance sequence number, matching the txid prefix of every log
        // line.
        return Long.toHexString(tx);
    }

    @Override
    public String toString() {
        // Builds a fresh message on every call instead of reusing the cached log event.
        return buildRequestLogMessage();
    }
    /**
     * Common first line of both log messages, e.g. a prefix of [txid: 1a] : followed by the
     * method, the URL and the query parameters.
     */
    private StringBuilder endpoint()
    {
        final StringBuilder msg = new StringBuilder("[txid: ").append(Long.toHexString(tx)).append("] : ")
            .append(getMethod()).append(' ').append(getUrl());
        getQueryParams().appendTo(msg, true);
        return msg;
    }
    private String buildRequestLogMessage()
    {
        final StringBuilder msg = endpoint();
        // Each header goes on its own indented line, its value passed through mask together with
        // its key.
        for (java.util.Map.Entry<String, String> header : headers.entrySet()) {
            msg.append("\n  ").append(header.getKey()).append(':')
                .append(oracle.objectstorage.api.header.Map.mask(header.getKey(), header.getValue()));
        }
        return msg.toString();
    }
    private String buildResponseLogMessage(IResponse response)
    {
        final StringBuilder msg = endpoint();
        msg.append("\n").append(response.getStatus());
        // Values of one response header follow a single space and are comma-joined, so a header
        // with values a and b prints as key: a,b, each value masked by its key.
        for (java.util.Map.Entry<String, List<Object>> header : response.getHeaders().entrySet()) {
            msg.append("\n  ").append(header.getKey()).append(':');
            char sep = ' ';
            for (Object value : header.getValue()) {
                msg.append(sep).append(oracle.objectstorage.api.header.Map.mask(header.getKey(), value));
                sep = ',';
            }
        }
        String error = response.getErrorContent();
        // The error body is appended only when it holds something other than whitespace.
        if (error != null && !error.trim().isEmpty()) {
            msg.append("\n").append(error);
        }
        return msg.toString();
    }
    private void buildRequestLogEvent()
    {
        if (requestLogEvent != null) {
            return;
        }
        // Anonymous placeholder whose synchronized toString builds the message once and then
        // returns the cached text, so headers added after the event is created but before it is
        // first printed still appear.
        requestLogEvent = new Object() {
            private String msg = null;

            @Override public synchronized String toString() {
                if (msg == null) {
                    msg = buildRequestLogMessage();
                }
                return msg;
            }
        };
    }
    private void buildResponseLogEvent(final IResponse response)
    {
        if (responseLogEvent != null) {
            return;
        }
        // Keeps the response given on this first call; its message, including any error content,
        // is built on the first toString.
        responseLogEvent = new Object() {
            private String msg = null;

            @Override public synchronized String toString() {
                if (msg == null) {
                    msg = buildResponseLogMessage(response);
                }
                return msg;
            }
        };
    }

    @Override
    public void clearRequestResponseLogEvents()
    {
        // After this reset the next getter call creates new placeholders, so a newer response or
        // changed headers can be logged.
        requestLogEvent = null;
        responseLogEvent = null;
    }
}
