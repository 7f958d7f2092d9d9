/*
 * Drives the retry engine through sessions whose sender is a lambda, so no network is used.
 * Counted sends show how many attempts each case takes: two 503 replies followed by a 200, an
 * IOException on every send, and a single 404. A second test checks status lookup and the parsing
 * and formatting of byte ranges.
 */
package oracle.objectstorage.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import oracle.objectstorage.api.get.IGetNamespaceReply;
import oracle.objectstorage.api.http.Status;
import oracle.objectstorage.api.request.processor.AbstractResponse;
import oracle.objectstorage.api.request.processor.IResponse;
import oracle.objectstorage.api.retry.DefaultRetry;
import oracle.objectstorage.api.retry.RetryException;
import oracle.objectstorage.api.session.SessionBuilder;
import zendatra.filestore.ociobjectstorage.client.model.Range;

/** The retry engine and the status and range rules the client's decisions rest on. */
class RetryRulesTest {

    /**
     * The body stream is created once per response, so AbstractResponse.getErrorContent reads it a
     * single time and caches the text. Header names are lower-case, as IResponse specifies.
     */
    static IResponse response(int status, String body) {
        return new AbstractResponse() {
            final InputStream in = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));

            @Override
            public int getStatus() {
                return status;
            }

            @Override
            public Map<String, List<Object>> getHeaders() {
                return new HashMap<>(Map.of("opc-request-id", List.of("r" + status)));
            }

            @Override
            public InputStream getInputStream() {
                return in;
            }

            @Override
            public void close() {
            }

            @Override
            public Future<String> getFutureMd5() {
                return null;
            }
        };
    }

    /**
     * Retries on 503 and on IOException, with at most three attempts and ten seconds. A
     * one-millisecond delay keeps the test fast.
     */
    static DefaultRetry strategy() {
        DefaultRetry retry = new DefaultRetry();
        retry.retryOn(Status.SERVICE_UNAVAILABLE);
        retry.retryOn(IOException.class);
        retry.setMaxAttempts(3);
        retry.setMaxElapsedTime(10, TimeUnit.SECONDS);
        retry.setDelayProvider(state -> 1);
        return retry;
    }

    @Test
    void retriesUnavailableUntilSuccessAndGivesUpOnErrors() throws Exception {
        AtomicInteger sends = new AtomicInteger();
        // incrementAndGet gives 1 and 2 for the first two sends, which get 503, and 3 for the
        // third, which gets 200. That is why three sends are expected.
        ISession session = new SessionBuilder().sender(s -> sends.incrementAndGet() < 3 ? response(503, "{\"code\":\"Busy\"}")
            : response(200, "\"ns\"")).retry(strategy()).session();
        IGetNamespaceReply reply = session.get().namespace().send();
        assertEquals("ns", reply.unmarshalJsonResponseBody());
        assertEquals(3, sends.get());

        sends.set(0);
        ISession failing = new SessionBuilder().sender(s -> {
            sends.incrementAndGet();
            // A plain RuntimeException with a cause is unwrapped by ScopedRequestProcessor, so the
            // strategy sees the IOException. After the last attempt, that IOException becomes the
            // cause of the RetryException.
            throw new RuntimeException(new IOException("connection refused"));
        }).retry(strategy()).session();
        RetryException e = assertThrows(RetryException.class, () -> failing.get().namespace().send());
        assertInstanceOf(IOException.class, e.getCause());
        assertEquals(3, sends.get());

        sends.set(0);
        ISession refused = new SessionBuilder().sender(s -> {
            sends.incrementAndGet();
            // 404 is not among the retried statuses, so one send yields a reply rather than an
            // exception. The test expects the error code to be taken from the JSON body.
            return response(404, "{\"code\":\"NamespaceNotFound\",\"message\":\"no\"}");
        }).retry(strategy()).session();
        IGetNamespaceReply notFound = refused.get().namespace().send();
        assertSame(Status.NOT_FOUND, notFound.getStatus());
        assertEquals("NamespaceNotFound", notFound.getOCIErrorCode());
        assertEquals(1, sends.get());
    }

    @Test
    void statusesAndContentRanges() {
        assertSame(Status.PARTIAL_CONTENT, Status.fromStatusCode(206));
        // A code with no expected named constant must still keep its numeric value.
        assertEquals(418, Status.fromStatusCode(418).getStatusCode());
        Range range = Range.parse("bytes 10-19/100");
        assertEquals(100L, range.getContentLength());
        // A total of "*" leaves the content length null.
        assertNull(Range.parse("bytes 0-9/*").getContentLength());
        assertEquals("bytes=10-19", new Range(10, 19).toString());
    }
}
