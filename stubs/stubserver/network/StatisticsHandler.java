/*
 * Stand-in for the statistics servers: keeps every report it was sent (its path and its
 * parameters, from the query string and a form body) and acknowledges it: a file upload (path
 * ending in /upload) with the name the server stores it under, a realtime report with JSON, any
 * other report with the 1x1 image the statistics beacons expect.
 */
package stubserver.network;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class StatisticsHandler implements HttpHandler {

    /** A 1x1 PNG. */
    private static final byte[] PIXEL = {
            (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0, 0, 1, 8, 6,
            0, 0, 0, 31, 21, (byte) 0xc4, (byte) 0x89, 0, 0, 0, 13, 'I', 'D', 'A', 'T', 120, (byte) 0x9c, 99, 96, 0, 2,
            0, 0, 5, 0, 1, (byte) 0xe9, (byte) 0xfa, (byte) 0xdc, (byte) 0xd8, 0, 0, 0, 0, 'I', 'E', 'N', 'D',
            (byte) 0xae, 'B', 96, (byte) 0x82};

    /** One report as the server received it. */
    public static final class Report {
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;

        Report(String path, Map<String, String> params, byte[] body) {
            this.path = path;
            this.params = params;
            this.body = body;
        }
    }

    private final List<Report> reports = new ArrayList<Report>();

    public List<Report> getReports() {
        synchronized (reports) {
            return Collections.unmodifiableList(new ArrayList<Report>(reports));
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = NetworkHandlers.readAll(exchange.getRequestBody());
        Map<String, String> params = NetworkHandlers.parseForm(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(NetworkHandlers.parseForm(new String(body, "UTF-8")));
        }
        int index;
        synchronized (reports) {
            reports.add(new Report(path, params, body));
            index = reports.size();
        }
        if (path.endsWith("/upload")) {
            String answer = "{\"status\":1,\"filename\":\"upload_" + index + "_" + body.length + ".zip\"}";
            NetworkHandlers.answer(exchange, 200, "application/json", answer.getBytes("UTF-8"));
        } else if (path.contains("realtime")) {
            NetworkHandlers.answer(exchange, 200, "application/json", "{\"status\":1}".getBytes("UTF-8"));
        } else {
            NetworkHandlers.answer(exchange, 200, "image/png", PIXEL);
        }
    }
}
