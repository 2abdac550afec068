/*
 * Stand-in for the feedback server: keeps what it was sent. A form feedback (?cmd=501) with
 * content and contact gets a new fid; its attachment (?cmd=517, multipart with fid) and failed
 * recordings (.../audio) are kept. The history answers from what it holds: .../list pages the
 * sent feedbacks, .../chat pages one feedback's conversation, .../reply adds the user's message;
 * the service's answers are added with reply(). List, chat and reply must carry a valid sign
 * (md5 of the sorted key+value pairs plus the app's sign key). .../report.html is the report page,
 * /v1/report_ill takes an ill-content report that names its song's hash and refuses one that doesn't.
 */
package stubserver.screens;

import stubserver.network.NetworkHandlers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FeedbackHandler implements HttpHandler {

    /** The sign keys the app's feedback history requests use. */
    private static final String[] SIGN_KEYS = { "YOUR_FEEDBACK_SIGN_KEY", "FEEDBACK_SIGN_KEY" };

    /** One feedback the server received. */
    public static final class Feedback {
        public final int fid;
        public final Map<String, String> form;
        public final String addTime;
        public byte[] attachment;
        final List<Message> messages = new ArrayList<Message>();

        Feedback(int fid, Map<String, String> form, String addTime) {
            this.fid = fid;
            this.form = form;
            this.addTime = addTime;
        }
    }

    /** One message of a feedback's conversation; from 1 is the user, 2 the service. */
    public static final class Message {
        public final int rid;
        public final int from;
        public final String content;
        public final String addTime;

        Message(int rid, int from, String content, String addTime) {
            this.rid = rid;
            this.from = from;
            this.content = content;
            this.addTime = addTime;
        }
    }

    private final List<Feedback> feedbacks = new ArrayList<Feedback>();
    private final List<Map<String, String>> recordings = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
    private int nextFid = 1001;
    private int nextRid = 1;

    public synchronized List<Feedback> getFeedbacks() {
        return new ArrayList<Feedback>(feedbacks);
    }

    public synchronized List<Map<String, String>> getRecordings() {
        return new ArrayList<Map<String, String>>(recordings);
    }

    public synchronized List<Map<String, String>> getReports() {
        return new ArrayList<Map<String, String>>(reports);
    }

    /** The service answers feedback fid with content; returns false when there is no such fid. */
    public synchronized boolean reply(int fid, String content) {
        Feedback f = find(fid);
        if (f == null) {
            return false;
        }
        f.messages.add(new Message(nextRid++, 2, content, now()));
        return true;
    }

    public synchronized List<Message> getMessages(int fid) {
        Feedback f = find(fid);
        return f == null ? new ArrayList<Message>() : new ArrayList<Message>(f.messages);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = NetworkHandlers.parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = NetworkHandlers.readAll(exchange.getRequestBody());
        if (path.endsWith("/report.html")) {
            NetworkHandlers.answer(exchange, 200, "text/html; charset=utf-8",
                    "<html><body><p>report</p></body></html>".getBytes("UTF-8"));
            return;
        }
        String answer;
        synchronized (this) {
            if (path.startsWith(ScreensHandlers.REPORT_ILL_PATH)) {
                answer = report(query);
            } else if (path.endsWith("/audio")) {
                answer = recording(query, body);
            } else if (path.endsWith("/list")) {
                answer = list(query);
            } else if (path.endsWith("/chat")) {
                answer = chat(query);
            } else if (path.endsWith("/reply")) {
                answer = sendReply(NetworkHandlers.parseForm(new String(body, "UTF-8")));
            } else if ("517".equals(query.get("cmd"))) {
                answer = attachment(exchange, body);
            } else if ("501".equals(query.get("cmd"))) {
                answer = submit(NetworkHandlers.parseForm(new String(body, "UTF-8")));
            } else {
                answer = "{\"status\":\"0\",\"error\":\"unknown command\"}";
            }
        }
        NetworkHandlers.answer(exchange, 200, "application/json", answer.getBytes("UTF-8"));
    }

    private String submit(Map<String, String> form) {
        String content = form.get("content");
        String contact = form.get("contact");
        if (content == null || content.trim().isEmpty() || contact == null || contact.trim().isEmpty()) {
            return "{\"status\":\"0\",\"error\":\"content and contact are required\"}";
        }
        Feedback f = new Feedback(nextFid++, form, now());
        feedbacks.add(f);
        return "{\"status\":\"1\",\"fid\":\"" + f.fid + "\"}";
    }

    private String attachment(HttpExchange exchange, byte[] body) throws IOException {
        String text = new String(body, "ISO-8859-1");
        Matcher m = Pattern.compile("name=\"fid\"[^\\r\\n]*\\r?\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n(\\d+)").matcher(text);
        Feedback f = m.find() ? find(Integer.parseInt(m.group(1))) : null;
        if (f == null) {
            return "{\"status\":\"0\",\"error\":\"unknown fid\"}";
        }
        f.attachment = body;
        return "{\"status\":\"1\"}";
    }

    private String recording(Map<String, String> query, byte[] body) {
        if (body.length == 0 || !query.containsKey("fpid")) {
            return "{\"status\":0,\"error\":\"no recording\"}";
        }
        query.put("size", String.valueOf(body.length));
        recordings.add(query);
        return "{\"status\":1}";
    }

    private String report(Map<String, String> query) {
        if (query.isEmpty()) {
            return "{\"status\":0,\"error\":\"empty report\"}";
        }
        if (query.get("hash") == null || query.get("hash").isEmpty()) {
            return "{\"status\":0,\"error\":\"no song named\"}";
        }
        reports.add(query);
        return "{\"status\":1}";
    }

    private String list(Map<String, String> query) {
        if (!signed(query)) {
            return "{\"status\":\"0\",\"error\":\"bad sign\"}";
        }
        int refid = parse(query.get("refid"), -1);
        int pageSize = parse(query.get("pagesize"), 10);
        List<Feedback> older = new ArrayList<Feedback>();
        for (Feedback f : feedbacks) {
            if (refid < 0 || f.fid < refid) {
                older.add(f);
            }
        }
        List<Feedback> page = older.subList(Math.max(0, older.size() - pageSize), older.size());
        StringBuilder sb = new StringBuilder("{\"status\":1,\"data\":{\"info\":[");
        for (int i = 0; i < page.size(); i++) {
            Feedback f = page.get(i);
            sb.append(i > 0 ? "," : "").append("{\"fid\":").append(f.fid).append(",\"content\":")
                    .append(ScreensHandlers.quote(f.form.get("content"))).append(",\"addtime\":")
                    .append(ScreensHandlers.quote(f.addTime)).append('}');
        }
        return sb.append("]}}").toString();
    }

    private String chat(Map<String, String> query) {
        if (!signed(query)) {
            return "{\"status\":\"0\",\"error\":\"bad sign\"}";
        }
        Feedback f = find(parse(query.get("fid"), -1));
        if (f == null) {
            return "{\"status\":\"0\",\"error\":\"unknown fid\"}";
        }
        int refid = parse(query.get("refid"), -1);
        int pageSize = parse(query.get("pagesize"), 10);
        List<Message> older = new ArrayList<Message>();
        for (Message m : f.messages) {
            if (refid < 0 || m.rid < refid) {
                older.add(m);
            }
        }
        List<Message> page = older.subList(Math.max(0, older.size() - pageSize), older.size());
        StringBuilder sb = new StringBuilder("{\"status\":1,\"data\":{\"info\":[");
        for (int i = 0; i < page.size(); i++) {
            Message m = page.get(i);
            sb.append(i > 0 ? "," : "").append("{\"rid\":").append(m.rid).append(",\"from\":").append(m.from)
                    .append(",\"content\":").append(ScreensHandlers.quote(m.content)).append(",\"addtime\":")
                    .append(ScreensHandlers.quote(m.addTime)).append('}');
        }
        return sb.append("]}}").toString();
    }

    private String sendReply(Map<String, String> form) {
        if (!signed(form)) {
            return "{\"status\":0,\"error\":\"bad sign\"}";
        }
        Feedback f = find(parse(form.get("fid"), -1));
        String content = form.get("content");
        if (f == null || content == null || content.trim().isEmpty()) {
            return "{\"status\":0,\"error\":\"unknown fid or empty content\"}";
        }
        Message m = new Message(nextRid++, parse(form.get("from"), 1), content, now());
        f.messages.add(m);
        return "{\"status\":1,\"data\":{\"rid\":" + m.rid + "}}";
    }

    private Feedback find(int fid) {
        for (Feedback f : feedbacks) {
            if (f.fid == fid) {
                return f;
            }
        }
        return null;
    }

    /** sign = md5(k1 v1 k2 v2 ... in key order, without sign, + key) for one of the app's keys. */
    private static boolean signed(Map<String, String> params) {
        String sign = params.get("sign");
        if (sign == null) {
            return false;
        }
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            if (!"sign".equals(k)) {
                sb.append(k).append(params.get(k));
            }
        }
        for (String key : SIGN_KEYS) {
            if (md5(sb + key).equalsIgnoreCase(sign)) {
                return true;
            }
        }
        return false;
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
