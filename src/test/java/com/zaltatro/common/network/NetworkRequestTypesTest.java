/*
 * Tests the NetworkRequestTypes engine against the stub server, using a Config that does nothing
 * for traffic recording, retry statistics and logging but keeps the default retry policy. One test
 * cancels a GET while the server holds it. It expects an IOException and exactly one arrival at
 * the server, so the retry policy did not send the request again. The other builds the engine with
 * true and a stream callback and gives it a carrier proxy result. It checks that the proxy's
 * header reached the server.
 */
package com.zaltatro.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.proxy.RequestResult;
import com.zaltatro.common.network.retry.RetryPolicy;
import com.zaltatro.common.network.retry.RetryPolicyFactory;
import com.zaltatro.common.network.retrystatics.RetryRequestTracker;
import com.zaltatro.common.network.util.Logger2;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkRequestTypesTest {

    /** The engine's config with the app's retry policy; createRequest gives the carrier proxy. */
    private static class Config extends NetworkConfig {
        /**
         * createRequest returns this for every package; it stays null unless a test sets it.
         */
        RequestResult carrierProxy;

        @Override public RequestResult createRequest(RequestPackage rp) { return carrierProxy; }
        @Override public void recordTraffic(long length) { }
        @Override public void recordRetryStatistics(RetryRequestTracker entity) { }
        @Override public void reportTrafficProtocol() { }
        @Override public boolean isTrafficProtected() { return false; }
        /**
         * The real default policy is kept so that a resend after cancel would show up as a second
         * arrival.
         */
        @Override public RetryPolicy getRetryPolicy() { return RetryPolicyFactory.getDefault(); }
        @Override public Logger2.LogCallback getNetworkLogger() { return null; }
    }

    /**
     * Builds a GET package for the path on the test host, with no post entity.
     */
    private static RequestPackage get(final String path) {
        return new BaseRequest() {
            @Override public String getUrl() { return "http://engine.service.example" + path; }
            @Override public String getRequestType() { return "GET"; }
            @Override public HttpEntity getPostRequestEntity() { return null; }
            @Override public String getRequestModuleName() { return "Test"; }
        };
    }

    @Test
    public void cancelAbortsTheRunningRequestWithoutSendingItAgain() throws Exception {
        final AtomicInteger sent = new AtomicInteger();
        final CountDownLatch arrived = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        // Only the first exchange signals arrival, then blocks until release or 30 s, which keeps
        // the request in flight for the cancel. Any later exchange, which would be a resend, is
        // counted and answered at once.
        StubServer.get().register("/engine/slow", exchange -> {
            if (sent.incrementAndGet() == 1) {
                arrived.countDown();
                try {
                    release.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // In the JDK HTTP server API, a length of -1 means the response has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        final NetworkRequestTypes engine = new NetworkRequestTypes(RuntimeEnvironment.getApplication(), new Config());
        // The canceller waits until the server holds the request, so cancel hits a running request
        // rather than an idle engine.
        new Thread(() -> {
            try {
                arrived.await();
                engine.cancel();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }).start();
        try {
            // Expected to throw IOException after the cancel. A normal return means the request
            // was sent again and answered.
            engine.request(get("/engine/slow"), null);
            fail("the cancelled request was sent again and answered");
        } catch (IOException expected) {
        } finally {
            // Releasing in finally unblocks the server thread however the request ends.
            release.countDown();
        }
        assertEquals(1, sent.get());
    }

    @Test
    public void streamDownloadOfAProxyInstanceGoesThroughTheCarrierProxy() throws Exception {
        final List<String> carrierHeaders = new ArrayList<String>();
        StubServer.get().register("/engine/file", exchange -> {
            carrierHeaders.add(exchange.getRequestHeaders().getFirst("KG-Proxy-UNI"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        // The proxy port comes from the http.proxyPort system property; parseInt throws if it is
        // unset.
        final int port = Integer.parseInt(System.getProperty("http.proxyPort"));
        Config config = new Config();
        // applyHeaders adds KG-Proxy-UNI, which the handler records, so seeing auth shows the
        // request went through this proxy result.
        config.carrierProxy = new RequestResult() {
            @Override public HttpHost getProxyHost() { return new HttpHost("127.0.0.1", port); }
            @Override public boolean flipToggle() { return false; }
            @Override public boolean isUnicomNetwork() { return true; }
            @Override public boolean applyHeaders(HttpUriRequest request) {
                request.addHeader("KG-Proxy-UNI", "auth");
                return true;
            }
            @Override public RequestResult onProxyFailAfterConnected(RequestPackage rp, HttpResponse response,
                    HttpClient client) { return null; }
        };
        // The stream callback ignores the stream, size and byte count; only the header the server
        // saw is checked.
        new NetworkRequestTypes(true, RuntimeEnvironment.getApplication(), config)
                .request(get("/engine/file"), (stream, fileSize, contentBytes) -> { });
        assertEquals("auth", carrierHeaders.get(0));
    }
}
