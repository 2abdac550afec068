/*
 * Stand-in for the region check server: a client may use the service when its SIM (the IMSI's
 * country code) is of a served country; without a SIM, when it calls from this machine.
 */
package stubserver.network;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class RegionHandler implements HttpHandler {

    /** Mobile country codes of the countries the service is offered in. */
    private final Set<String> servedCountries = new HashSet<String>();

    RegionHandler() {
        servedCountries.add("460");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = NetworkHandlers.parseForm(exchange.getRequestURI().getRawQuery());
        String imsi = query.get("imsi");
        boolean allowed;
        if (imsi != null && imsi.length() >= 3) {
            synchronized (servedCountries) {
                allowed = servedCountries.contains(imsi.substring(0, 3));
            }
        } else {
            allowed = exchange.getRemoteAddress().getAddress().isLoopbackAddress();
        }
        String body = "{\"status\":\"1\",\"info\":{\"flag\":\"" + (allowed ? 1 : 0) + "\"}}";
        NetworkHandlers.answer(exchange, 200, "application/json", body.getBytes("UTF-8"));
    }
}
