/*
 * Stand-in for the program's servers: one small HTTP server on a free loopback port, with a handler
 * per endpoint that a job calls. StubServer.get() starts it once and sets the JVM's HTTP proxy
 * setting (http.proxyHost / http.proxyPort) to it, so the server URLs that stay in the code reach it:
 * a request for http://any.host/some/path?q arrives here with the path /some/path and is served by
 * the handler registered for the longest matching path prefix (the host is in the Host header).
 */
package stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class StubServer {

    /** Each part's handlers: a class with a static install(StubServer), called by its name. */
    private static final String[] INSTALLERS = {
            "stubserver.network.NetworkHandlers",
            "stubserver.identify.IdentifyHandlers",
            "stubserver.data.DataHandlers",
            "stubserver.screens.ScreensHandlers",
            "stubserver.share.ShareHandlers",
            "stubserver.services.PushHandlers",
    };

    private static StubServer sInstance;

    private final HttpServer server;

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static synchronized StubServer get() {
        if (sInstance == null) {
            try {
                sInstance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException("stub server did not start", e);
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(sInstance.server.getAddress().getPort()));
            for (String name : INSTALLERS) {
                try {
                    Class.forName(name).getMethod("install", StubServer.class).invoke(null, sInstance);
                } catch (ClassNotFoundException e) {
                    // that part's handlers are not in the build yet
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("installer " + name + " failed", e);
                }
            }
        }
        return sInstance;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void register(String path, HttpHandler handler) {
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException e) {
            // nothing registered there yet
        }
        server.createContext(path, exchange -> {
            System.out.println("stand-in server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            handler.handle(exchange);
        });
    }
}
