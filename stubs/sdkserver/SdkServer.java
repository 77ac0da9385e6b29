// Stand-in for the SDK's account and payment server (api.sdk-host.example:3443): a plain in-memory HTTP server.
package sdkserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers the SDK's calls on 127.0.0.1:3443 as {"code","message","data"} with the fields the request
 * classes read. Accounts, SMS codes, orders and balances live in memory; the products and the
 * starting balance come from products.json. Failure codes are YogrtEventCode's.
 */
public class SdkServer implements HttpHandler {

    public static final int PORT = 3443;
    /** Data file, relative to the working directory unless this system property names another. */
    public static final String PRODUCTS_PROPERTY = "sdkserver.products";

    // YogrtEventCode values
    static final int DATA_FORMAT_ERROR = 100, PRODUCT_NOT_EXIT = 10, GOOGLE_ORDER_ERROR = 30,
            INVALID_PARAMETER = 1001, ACCOUNT_NOT_FOUND = 1101, ACCOUNT_ALREADY_EXIST = 1102,
            ACCOUNT_PASSWORD_INVALID = 1103, ACCOUNT_AUTHORIZE_FAILED = 1104, ACCOUNT_BIND_GOT_YOGRT = 1107,
            INSUFFICIENT_YCOINS = 1112, EVENT_ORDER_NOT_EXIST = 100081, EVENT_ORDER_INVALID = 100082;

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Account {
        String yoId, password, token, countryCode = "", phoneNum = "", facebookId;
        int coins;
    }

    private static class Order {
        Account user;
        JsonObject product;
        boolean paid;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final JsonArray products;
    private final int newAccountCoins;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    /** "countryCode phone" -> {referenceCode, verificationCode} of the last SMS sent there. */
    private final Map<String, String[]> sms = new HashMap<String, String[]>();
    private final Map<String, Order> orders = new HashMap<String, Order>();
    private long nextYoId = 10000001, nextOrder = 1;

    private SdkServer(String productsFile) throws IOException {
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(productsFile)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        products = data.getAsJsonArray("products");
        newAccountCoins = data.get("newAccountCoins").getAsInt();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Binds 127.0.0.1:3443 (throws when the port is taken) and loads the product file. */
    public static SdkServer start() {
        try {
            return new SdkServer(System.getProperty(PRODUCTS_PROPERTY, "stubs/sdkserver/products.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** The verification code of the last SMS "sent" to this number and not used yet, or null. */
    public synchronized String lastCode(String countryCode, String phone) {
        String[] sent = sms.get(countryCode + " " + phone);
        return sent == null ? null : sent[1];
    }

    /** Runs the server until the process is killed; an argument names another product file. */
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty(PRODUCTS_PROPERTY, args[0]);
        }
        start();
        System.out.println("SDK stand-in server on http://127.0.0.1:" + PORT);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        int status = 200;
        try {
            Object data = route(ex.getRequestURI().getPath(), body(ex), ex);
            out.put("code", 0);
            out.put("message", "success");
            if (data != null) {
                out.put("data", data);
            }
        } catch (Fail f) {
            status = f.code == 404 ? 404 : 200;
            out.put("code", f.code);
            out.put("message", f.getMessage());
        }
        byte[] bytes = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private Object route(String path, JsonObject r, HttpExchange ex) {
        switch (path) {
            case "/v3account/login": return login(r);
            case "/v3account/register": return register(r);
            case "/v3account/facebooklogin": return facebookLogin(r);
            case "/v3account/bind": return bind(r, ex);
            case "/v3account/getBalance": return balance(r);
            case "/verification/sms/generate": return generateSms(r, ex);
            case "/product/getList": return map("products", products);
            case "/order/create": return createOrder(r, ex);
            case "/order/coinsPay": return coinsPay(r);
            case "/order/googlepay": return googlePay(r);
            default: throw new Fail(404, "NOT FOUND " + path);
        }
    }

    private Object login(JsonObject r) {
        String type = need(r, "requestType");
        Account a;
        boolean fresh = false;
        if (type.equals("guest")) {
            a = newAccount(null);
            fresh = true;
        } else if (type.equals("plain")) {
            a = accounts.get(need(r, "yoId"));
            if (a == null) {
                throw new Fail(ACCOUNT_NOT_FOUND, "ACCOUNT NOT FOUND");
            }
            if (!a.password.equals(str(r, "password"))) {
                throw new Fail(ACCOUNT_PASSWORD_INVALID, "ACCOUNT PASSWORD INVALID");
            }
        } else if (type.equals("phone")) {
            String cc = need(r, "countryCode"), phone = need(r, "phoneNum");
            useSms(cc, phone, str(r, "referenceCode"), str(r, "verificationCode"));
            a = byPhone(cc, phone);
            if (a == null) {
                a = newAccount(null);
                a.countryCode = cc;
                a.phoneNum = phone;
                fresh = true;
            }
        } else {
            // facebook: this request carries no Facebook id; /v3account/facebooklogin serves it
            throw new Fail(INVALID_PARAMETER, "INVALID PARAMETER requestType " + type);
        }
        return account(a, fresh);
    }

    private Object register(JsonObject r) {
        Account a = newAccount(need(r, "password"));
        Map<String, Object> data = map("yoId", a.yoId);
        data.put("password", a.password);
        data.put("token", a.token);
        return data;
    }

    private Object facebookLogin(JsonObject r) {
        String facebookId = need(r, "facebookId");
        for (Account a : accounts.values()) {
            if (facebookId.equals(a.facebookId)) {
                return account(a, false);
            }
        }
        Account a = newAccount(null);
        a.facebookId = facebookId;
        return account(a, true);
    }

    private Object bind(JsonObject r, HttpExchange ex) {
        Account a = caller(ex);
        if (a == null) {
            throw new Fail(ACCOUNT_AUTHORIZE_FAILED, "ACCOUNT AUTHORIZE FAILED");
        }
        String cc = need(r, "countryCode"), phone = need(r, "phoneNum");
        useSms(cc, phone, str(r, "referenceCode"), str(r, "verificationCode"));
        Account owner = byPhone(cc, phone);
        if (owner != null && owner != a) {
            throw new Fail(ACCOUNT_BIND_GOT_YOGRT, "PHONE ALREADY BOUND");
        }
        a.countryCode = cc;
        a.phoneNum = phone;
        Map<String, Object> data = map("phoneNum", phone);
        data.put("yoId", a.yoId);
        return data;
    }

    private Object balance(JsonObject r) {
        Account a = accounts.get(need(r, "userId"));
        if (a == null) {
            throw new Fail(ACCOUNT_NOT_FOUND, "ACCOUNT NOT FOUND");
        }
        return map("coins", a.coins);
    }

    /** A signed-in caller (binding) may not take a number that another account holds. */
    private Object generateSms(JsonObject r, HttpExchange ex) {
        String cc = need(r, "countryCode"), phone = need(r, "phoneNumber");
        Account a = caller(ex), owner = byPhone(cc, phone);
        if (a != null && owner != null && owner != a) {
            throw new Fail(ACCOUNT_ALREADY_EXIST, "ACCOUNT ALREADY EXIST");
        }
        String reference = hex(8), code = String.format("%04d", random.nextInt(10000));
        sms.put(cc + " " + phone, new String[]{reference, code});
        System.out.println("SMS to " + cc + " " + phone + ": your verification code is " + code
                + " (reference " + reference + ")");
        return map("referenceCode", reference);
    }

    private Object createOrder(JsonObject r, HttpExchange ex) {
        Account a = caller(ex);
        if (a == null) {
            throw new Fail(ACCOUNT_AUTHORIZE_FAILED, "ACCOUNT AUTHORIZE FAILED");
        }
        String id = need(r, "productId");
        for (JsonElement e : products) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                Order o = new Order();
                o.user = a;
                o.product = e.getAsJsonObject();
                String orderId = "SO" + System.currentTimeMillis() + "-" + nextOrder++;
                orders.put(orderId, o);
                return map("orderId", orderId);
            }
        }
        throw new Fail(PRODUCT_NOT_EXIT, "PRODUCT NOT EXIST");
    }

    /** Takes the price of a ycoins product from the buyer's balance. */
    private Object coinsPay(JsonObject r) {
        Order o = openOrder(need(r, "orderId"), "ycoins");
        int price = Integer.parseInt(o.product.get("price").getAsString());
        if (o.user.coins < price) {
            throw new Fail(INSUFFICIENT_YCOINS, "INSUFFICIENT ACCOUNT BALANCE");
        }
        o.user.coins -= price;
        o.paid = true;
        return null;
    }

    /** Credits the additiveCoin of a google product once its purchase data names that product. */
    private Object googlePay(JsonObject r) {
        String orderId = need(r, "orderId");
        Order o = openOrder(orderId, "google");
        String sku = null;
        try {
            sku = str(new JsonParser().parse(need(r, "purchaseData")).getAsJsonObject(), "productId");
        } catch (RuntimeException e) {
            // not purchase JSON: sku stays null
        }
        if (!o.product.get("googleID").getAsString().equals(sku)) {
            throw new Fail(GOOGLE_ORDER_ERROR, "GOOGLE ORDER ERROR");
        }
        o.user.coins += o.product.get("additiveCoin").getAsInt();
        o.paid = true;
        Map<String, Object> data = map("orderId", orderId);
        data.put("coins", o.user.coins);
        return data;
    }

    private Order openOrder(String orderId, String type) {
        Order o = orders.get(orderId);
        if (o == null) {
            throw new Fail(EVENT_ORDER_NOT_EXIST, "PAY ORDER INVALID");
        }
        if (o.paid || !type.equals(o.product.get("type").getAsString())) {
            throw new Fail(EVENT_ORDER_INVALID, "PAY ORDER INVALID");
        }
        return o;
    }

    /** Checks and uses up the codes of the last SMS sent to the number. */
    private void useSms(String cc, String phone, String reference, String code) {
        String[] sent = sms.get(cc + " " + phone);
        if (sent == null || !sent[0].equals(reference) || !sent[1].equals(code)) {
            throw new Fail(ACCOUNT_AUTHORIZE_FAILED, "VERIFICATION CODE INVALID");
        }
        sms.remove(cc + " " + phone);
    }

    /** The account named by X-abn-uid when Authorization carries its token ("<token>:<signature>"). */
    private Account caller(HttpExchange ex) {
        Account a = accounts.get(ex.getRequestHeaders().getFirst("X-abn-uid"));
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return a != null && auth != null && auth.startsWith(a.token + ":") ? a : null;
    }

    private Account byPhone(String cc, String phone) {
        for (Account a : accounts.values()) {
            if (cc.equals(a.countryCode) && phone.equals(a.phoneNum)) {
                return a;
            }
        }
        return null;
    }

    private Account newAccount(String password) {
        Account a = new Account();
        a.yoId = String.valueOf(nextYoId++);
        a.password = password != null ? password : hex(4);
        a.token = hex(16);
        a.coins = newAccountCoins;
        accounts.put(a.yoId, a);
        return a;
    }

    private Map<String, Object> account(Account a, boolean newUser) {
        Map<String, Object> data = map("yoId", a.yoId);
        data.put("token", a.token);
        data.put("password", a.password);
        data.put("countryCode", a.countryCode);
        data.put("phoneNum", a.phoneNum);
        data.put("coins", a.coins);
        data.put("newUser", newUser);
        data.put("facebookId", a.facebookId);
        return data;
    }

    private JsonObject body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        try {
            return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new Fail(DATA_FORMAT_ERROR, "DATA_FORMAT_ERROR");
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String need(JsonObject o, String key) {
        String value = str(o, key);
        if (value == null || value.isEmpty()) {
            throw new Fail(INVALID_PARAMETER, "INVALID PARAMETER " + key);
        }
        return value;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put(key, value);
        return m;
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }
}
