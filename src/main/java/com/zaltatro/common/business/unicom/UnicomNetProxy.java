/*
 * Holds one carrier proxy route for an HTTP request: the proxy host, whether it goes through a WAP
 * gateway, extra headers and a VIP flag. create() is the entry point and gives null when no proxy
 * applies; otherwise UnicomProxyManager builds the instance. Before sending, applyHeaders copies
 * the headers onto the request and tags its User-Agent. After a proxied response,
 * onProxyFailAfterConnected turns proxy status codes into a fallback proxy, a report or an
 * exception.
 */
package com.zaltatro.common.business.unicom;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.imsi.ProxyStatusUtil;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.HttpStatusException;
import com.zaltatro.common.network.NetModeMonitor;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.proxy.RequestResult;
import com.zaltatro.common.network.proxy.UnicomProxyFallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;
import org.apache.http.params.HttpParams;

public class UnicomNetProxy implements RequestResult {
    /**
     * Starts true, so the first flipToggle() call returns false and the second returns true again.
     */
    private boolean toggle;

    private HeaderGroup headers;

    private boolean wap;
    private boolean vip;
    private HttpHost proxyHost;
    /**
     * Decides two things in applyHeaders: whether headers are rebuilt for each request URI, and
     * whether the User-Agent gets "-CHN" or "-UNI".
     */
    private boolean chinaNetProxy = false;
    private String originalHost = "";

    /**
     * vip starts false and originalHost starts as "" until their setters are called.
     */
    public UnicomNetProxy(HttpHost proxyHost, boolean wap, boolean chinaNetProxy) {
        toggle = true;
        this.chinaNetProxy = chinaNetProxy;
        this.proxyHost = proxyHost;
        this.headers = new HeaderGroup();
        this.wap = wap;
    }

    /**
     * Returns null in three cases: the proxy cannot be used, the package is null, or the URL is
     * HTTPS while HTTPS proxying is off.
     */
    public static RequestResult create(RequestPackage requestPackage) {
        UnicomNetProxy unicomNetProxy = null;
        if (!UnicomProxyManager.canUseUnicomProxy() || requestPackage == null) {
            return unicomNetProxy;
        }
        String url = requestPackage.getUrl();
        boolean isHttps = isHttpsUrl(url);
        // HTTPS is proxied only when the config value is exactly 1. Any other value skips the
        // proxy.
        if (isHttps && ConfigManager.getInstance().getInt(ConfigKeys.UNICOM_HTTPS_PROXY_ENABLED) != 1) {
            return unicomNetProxy;
        }
        unicomNetProxy = UnicomProxyManager.createHttpProxyInfo(NetworkUtils.isNetworkUsable(), isHttps, url);
        return unicomNetProxy;
    }

    @Override
    public HttpHost getProxyHost() {
        return proxyHost;
    }

    public HeaderGroup getHeaders() {
        return headers;
    }

    @Override
    public boolean flipToggle() {
        toggle = !toggle;
        return toggle;
    }

    public boolean isWap() {
        return wap;
    }

    public boolean hasProxyHost() {
        // A host object whose host name is null or empty counts as no proxy host.
        return proxyHost != null && !TextUtils.isEmpty(proxyHost.getHostName());
    }

    /**
     * Only the name is checked here, and duplicate names are kept as separate headers in the
     * group.
     */
    public void addHeader(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("Header name may not be null");
        }
        headers.addHeader(new BasicHeader(name, value));
    }

    public Header[] getHeaderArray() {
        return headers.getAllHeaders();
    }

    public boolean isVip() {
        return vip;
    }


    @Override
    public boolean isUnicomNetwork() {
        // Asks the manager on every call, so the answer follows the current network state rather
        // than the state when this object was built.
        return UnicomProxyManager.canUseUnicomProxy();
    }

    @Override
    public boolean applyHeaders(HttpUriRequest httpUriRequest) {

        // Returns true without adding headers or changing the User-Agent when the proxy is not
        // usable.
        if (!isUnicomNetwork())
            return true;

        Header[] headers = null;
        // In this mode the stored headers are ignored, and a new proxy info is built for the
        // request's own URI and scheme.
        if (chinaNetProxy) {
            UnicomNetProxy info = UnicomProxyManager.createHttpProxyInfo(
                    NetworkUtils.isNetworkUsable(), "https".equals(httpUriRequest.getURI().getScheme()),
                    httpUriRequest.getURI().toString());
            // A null info adds no headers, but the User-Agent suffix below is still applied.
            if (info != null)
                headers = info.getHeaders().getAllHeaders();
        } else
            headers = getHeaders().getAllHeaders();

        if (headers != null) {
            for (Header header : headers) {
                httpUriRequest.addHeader(header);
            }
        }

        // Example: "App/2.0" becomes "App/2.0-UNI", or "App/2.0-CHN" in chinaNetProxy mode.
        // setHeader replaces every existing User-Agent header. A missing or empty User-Agent is
        // left as it is.
        Header oriUserAgent = httpUriRequest.getFirstHeader("User-Agent");
        if (oriUserAgent != null && !TextUtils.isEmpty(oriUserAgent.getValue())) {
            String value = "";
            if (!chinaNetProxy) {
                value = oriUserAgent.getValue() + "-UNI";
            } else {
                value = oriUserAgent.getValue() + "-CHN";
            }
            httpUriRequest.setHeader("User-Agent", value);
        }
        return true;
    }

    @Override
    public RequestResult onProxyFailAfterConnected(RequestPackage rp, HttpResponse response, HttpClient client)
            throws Exception {
        int status = response.getStatusLine().getStatusCode();
        String statusDetail = response.getStatusLine().getReasonPhrase();
        DebugLog.logInfo("unicom", "onProxyFailAfterConnected status:" + status + "statusDetail:" + statusDetail);
        // 984 and 985 are handed to the manager. Only a result of 3 builds a fallback proxy; any
        // other result falls through to return null.
        if (status == 985 || status == 984) {

            int i = UnicomProxyManager.syncProxyStatus(status);
            if (3 == i) {
                // route through the WAP gateway on cmwap, otherwise connect without proxy
                HttpParams params = client.getParams();
                boolean isWAP = NetworkUtils.isCmwap(KGCommonApplication.getAppContext());
                if (isWAP) {
                    // Overwrites this object's proxyHost as well as the client's default route, so
                    // later getProxyHost calls return the fallback host on port 80.
                    proxyHost = new HttpHost(NetModeMonitor.fallbackIp, 80, "http");
                    params.setParameter("http.route.default-proxy", proxyHost);
                } else {
                    // Off cmwap, the default proxy is removed from the client's shared params so
                    // later requests connect directly.
                    params.removeParameter("http.route.default-proxy");
                }
                return UnicomProxyFallback.createProxy(KGCommonApplication.getAppContext(), rp);
            }
        } else if (status == 987) {
            // Status 987 throws only when debug logging is on; otherwise it returns null.
            if (DebugLog.isDebugEnabled())
                throw new IllegalAccessException("illegal header in unicom ");
        } else if (status == 801
                || status == 802
                || status == 803
                || status == 804
                || status == 805
                || status == 806
                || status == 901) {
            // These codes are reported with the request URL and then return null instead of
            // throwing.
            ProxyStatusUtil.onProxyError(status, rp.getUrl());
        } else {
            // Any status not listed above is raised to the caller as an HttpStatusException.
            throw new HttpStatusException(status, statusDetail);
        }

        // Null tells the caller there is no replacement proxy to retry with.
        return null;
    }

    public void setVip(boolean mIsVIP) {
        this.vip = mIsVIP;
    }

    /**
     * Example: wap true and vip false give "UNI(WAP, NORMAL)".
     */
    public String describe() {
        final StringBuilder sb = new StringBuilder();
        sb.append("UNI");
        sb.append("(");
        sb.append(isWap() ? "WAP" : "NET");
        sb.append(", ");
        sb.append(isVip() ? "VIP" : "NORMAL");
        sb.append(")");
        return sb.toString();
    }


    private static boolean isHttpsUrl(String url) {
        boolean s = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                URI uri = new URI(url);
                String proto = uri.getScheme();
                s = "https".equalsIgnoreCase(proto);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return s;
    }


    public String getOriginalHost() {
        return originalHost;
    }


    public void setOriginalHost(String originalHost) {
        this.originalHost = originalHost;
    }

}
