/*
 * Stand-in for the push message server that the pull push asks (DeviceStatusChecker, MessageFetcher):
 * it holds messages waiting for users, tells a device whether its user has any, and hands them out.
 */
package stubserver.services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer;
import stubserver.network.NetworkHandlers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PushHandlers {

    /** Path of the config key push.device.status.url. */
    public static final String STATUS_PATH = "/push/v1/device_status";
    /** Path of the config key push.message.url. */
    public static final String MESSAGE_PATH = "/push/v1/message";

    /** How many messages one pull hands out; the rest is reported as remaining. */
    private static final int PAGE = 10;

    private static final Map<Integer, List<String[]>> pending = new HashMap<Integer, List<String[]>>();
    private static final Map<String, Integer> userOfDevice = new HashMap<String, Integer>();
    private static int sendNo = 0;

    private PushHandlers() {
    }

    /** Installs the services part's stand-ins: this push server and the avatar server. */
    public static void install(StubServer server) {
        AvatarHandlers.install(server);
        server.register(STATUS_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 0;
                try {
                    JSONObject body = new JSONObject(new String(NetworkHandlers.readAll(exchange.getRequestBody()), "UTF-8"));
                    int uid = body.optInt("uid", 0);
                    synchronized (pending) {
                        userOfDevice.put(body.optString("device"), uid);
                        List<String[]> list = pending.get(uid);
                        status = list != null && !list.isEmpty() ? 1 : 0;
                    }
                } catch (Exception e) {
                    status = 0;
                }
                NetworkHandlers.answer(exchange, 200, "application/json", ("{\"status\":" + status + "}").getBytes("UTF-8"));
            }
        });
        server.register(MESSAGE_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                NetworkHandlers.readAll(exchange.getRequestBody());
                String device = NetworkHandlers.parseForm(exchange.getRequestURI().getRawQuery()).get("device");
                JSONObject json = new JSONObject();
                try {
                    synchronized (pending) {
                        Integer uid = userOfDevice.get(device);
                        if (uid == null) {
                            json.put("status", 0).put("error", "unknown device");
                        } else {
                            List<String[]> list = pending.get(uid);
                            JSONArray info = new JSONArray();
                            while (list != null && !list.isEmpty() && info.length() < PAGE) {
                                String[] m = list.remove(0);
                                info.put(new JSONObject().put("module", m[0]).put("message", m[1]).put("sendno", m[2]));
                            }
                            json.put("status", 1).put("data", new JSONObject().put("uid", uid.intValue())
                                    .put("remain", list == null ? 0 : list.size()).put("info", info));
                        }
                    }
                } catch (Exception e) {
                    throw new IOException(e);
                }
                NetworkHandlers.answer(exchange, 200, "application/json", json.toString().getBytes("UTF-8"));
            }
        });
    }

    /** Queues a message for a user; the next pull of one of the user's devices gets it. */
    public static void queueMessage(int uid, String module, String message) {
        synchronized (pending) {
            List<String[]> list = pending.get(uid);
            if (list == null) {
                list = new ArrayList<String[]>();
                pending.put(uid, list);
            }
            list.add(new String[] {module, message, String.valueOf(++sendNo)});
        }
    }
}
