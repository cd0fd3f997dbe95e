// Stand-in for the shop's PHP web service at CMS_Global.url, which can't be had here.
// It serves the five endpoints and the item pictures that the app calls, under /android/tea_001/,
// from data held in memory and loaded at start from stubs/seed.json (pictures: stubs/images/).
// Run alone: main(port); tests start it in-process on port 0.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService {

    static final String ROOT = "/android/tea_001/";
    static final Path DIR = Paths.get("stubs");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final Map<String, String> STATUS = Map.of("Pending", "F", "Delivered", "T", "Cancel", "C");

    final HttpServer server;
    final JSONArray customers, items, rates, orders;

    public WebService(int port) throws IOException, JSONException {
        JSONObject seed = new JSONObject(Files.readString(DIR.resolve("seed.json")));
        customers = seed.getJSONArray("customers");
        items = seed.getJSONArray("items");
        rates = seed.getJSONArray("rates");
        orders = seed.getJSONArray("orders");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(ROOT, this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        WebService service = new WebService(Integer.parseInt(args[0]));
        System.out.println("Serving http://127.0.0.1:" + service.port() + ROOT);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(ROOT.length());
        Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("images/items/")) {
                Path file = DIR.resolve("images").resolve(Paths.get(path).getFileName());
                if (Files.isRegularFile(file)) send(exchange, 200, "image/png", Files.readAllBytes(file));
                else send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            String body = switch (path) {
                case "login_customer.php" -> login(q.get("username"), q.get("password"));
                case "read_itemfororder.php" -> itemsFor(q.get("custid"), "true".equals(q.get("selectall")));
                case "insert_order.php" -> insertOrder(new JSONArray(params(new String(
                        exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("jsonorder")));
                case "read_order.php" -> readOrders(q.get("custid"), q.get("fromdate"), q.get("todate"), q.get("status"));
                case "cancel_order.php" -> cancelOrder(q.get("orderno"));
                default -> null;
            };
            if (body == null) send(exchange, 404, "text/plain", new byte[0]);
            else send(exchange, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    String login(String mobileno, String password) throws JSONException {
        JSONObject answer = new JSONObject().put("ctr", "0").put("id", "").put("custid", "")
                .put("mobileno", "").put("custname", "");
        for (int i = 0; i < customers.length(); i++) {
            JSONObject c = customers.getJSONObject(i);
            if (c.getString("mobileno").equals(mobileno) && c.getString("password").equals(password)) {
                answer.put("ctr", "1").put("id", c.getString("id")).put("custid", c.getString("custid"))
                        .put("mobileno", mobileno).put("custname", c.getString("custname"));
            }
        }
        return new JSONArray().put(answer).toString();
    }

    String itemsFor(String custid, boolean selectall) throws JSONException {
        JSONArray answer = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String rate = customerRate(custid, item.getString("im_itemid"));
            if (rate == null && !selectall) continue;
            answer.put(new JSONObject().put("im_itemid", item.getString("im_itemid"))
                    .put("im_itemname", item.getString("im_itemname"))
                    .put("im_filename", item.getString("im_filename"))
                    .put("CRate", rate != null ? rate : item.getString("rate")));
        }
        return answer.toString();
    }

    String customerRate(String custid, String itemid) throws JSONException {
        for (int i = 0; i < rates.length(); i++) {
            JSONObject r = rates.getJSONObject(i);
            if (r.getString("custid").equals(custid) && r.getString("itemid").equals(itemid)) return r.getString("rate");
        }
        return null;
    }

    String insertOrder(JSONArray lines) throws JSONException {
        if (lines.length() == 0) return "0";
        int orderno = 0;
        for (int i = 0; i < orders.length(); i++) {
            orderno = Math.max(orderno, Integer.parseInt(orders.getJSONObject(i).getString("orderno")));
        }
        JSONObject first = lines.getJSONObject(0);
        orders.put(new JSONObject().put("orderno", String.valueOf(orderno + 1))
                .put("custid", first.getString("custid")).put("custname", first.getString("custname"))
                .put("date", first.getString("orderdate")).put("time", first.getString("localtime"))
                .put("status", first.getString("status")).put("lines", lines));
        return String.valueOf(orderno + 1);
    }

    String readOrders(String custid, String fromdate, String todate, String status) throws JSONException {
        LocalDate from = LocalDate.parse(fromdate, DATE), to = LocalDate.parse(todate, DATE);
        JSONArray answer = new JSONArray();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            LocalDate date = LocalDate.parse(o.getString("date"), DATE);
            if (!o.getString("custid").equals(custid) || date.isBefore(from) || date.isAfter(to)) continue;
            if (!"All".equals(status) && !o.getString("status").equals(STATUS.get(status))) continue;
            JSONArray lines = o.getJSONArray("lines");
            double total = 0;
            StringBuilder detail = new StringBuilder(), sdetail = new StringBuilder();
            for (int j = 0; j < lines.length(); j++) {
                JSONObject line = lines.getJSONObject(j);
                total += Double.parseDouble(line.getString("total"));
                String sep = j > 0 ? ", " : "";
                detail.append(sep).append(line.getString("itemname")).append(" x ").append(line.getString("qty"));
                sdetail.append(sep).append(line.getString("qty")).append(" x ").append(line.getString("rate"));
            }
            answer.put(new JSONObject().put("om_orderno", o.getString("orderno")).put("totalamt", String.valueOf(total))
                    .put("om_custname", o.getString("custname")).put("Detail1", detail.toString())
                    .put("SDetail1", sdetail.toString()).put("om_date", o.getString("date"))
                    .put("om_time", o.getString("time")).put("om_status", o.getString("status"))
                    .put("om_custid", o.getString("custid")));
        }
        return answer.toString();
    }

    String cancelOrder(String orderno) throws JSONException {
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (o.getString("orderno").equals(orderno) && o.getString("status").equals("F")) {
                o.put("status", "C");
                return "1";
            }
        }
        return "0";
    }

    static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
