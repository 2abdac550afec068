/*
 * Stand-in for the statistics servers: keeps every report it was sent (its path and its
 * parameters, from the query string and a form body) and acknowledges it: a file upload (path
 * ending in /upload) with the name the server stores it under, the trace stream (cmd=10000) with
 * OK, a realtime report with JSON, any other report with the 1x1 image the statistics beacons
 * expect.
 */
package stubserver.network;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class StatisticsHandler implements HttpHandler {

    /** A 1x1 PNG. */
    private static final byte[] PIXEL = pixel();

    private static byte[] pixel() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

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
        } else if ("10000".equals(params.get("cmd"))) {
            // the trace stream (easytrace) is acknowledged with the text OK
            NetworkHandlers.answer(exchange, 200, "text/plain", "OK".getBytes("UTF-8"));
        } else if (path.contains("realtime")) {
            NetworkHandlers.answer(exchange, 200, "application/json", "{\"status\":1}".getBytes("UTF-8"));
        } else {
            NetworkHandlers.answer(exchange, 200, "image/png", PIXEL);
        }
    }
}
