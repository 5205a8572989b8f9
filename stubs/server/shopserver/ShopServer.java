/*
 * Serves every request through one synchronized handle method, which picks a handler by HTTP
 * method and path, so handlers never run at once and seed fills the in-memory maps before start
 * opens the port. Registration and password reset run in order: auth issues a token, checkPhone
 * binds a phone and a code to it, and finishAccount consumes both. Login follows the CAS REST
 * steps: a ticket-granting ticket, then a service ticket, then one-time validation that returns
 * user attributes as XML. Cart, order and pay-account handlers read and change the seeded maps and
 * answer through the small JSON writer.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * 乐装商城服务端的替身（仅 JDK，com.sun.net.httpserver），监听 localhost:18080（参数可改端口）。
 * 代替：uc（资讯、注册、找回密码）、cas（CAS 登录，简化版）、mobile（购物车、订单、店铺支付账户）
 * 以及图片服务（任何 .png/.jpg 路径返回一张纯色小 PNG）。
 * 数据在内存中，启动时生成种子；短信校验码打印在标准输出上。
 * 启动：java stubs/server/shopserver/ShopServer.java [端口]
 */
public class ShopServer {

    /** 已发出的校验码：手机号 → 校验码（测试读取它代替收短信） */
    public final Map<String, String> checkCodes = new ConcurrentHashMap<String, String>();

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String base;
    private final SecureRandom random = new SecureRandom();

    // 资讯：类型 → 列表；首页轮播图
    private final Map<Integer, List<Map<String, Object>>> news = new LinkedHashMap<Integer, List<Map<String, Object>>>();
    private final List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
    // 用户：手机号 → 用户
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private int userSeq = 0;
    // 注册/找回令牌 → 已校验的手机号（未校验时为 ""）
    private final Map<String, String> regTokens = new HashMap<String, String>();
    private final Map<String, String> forgetTokens = new HashMap<String, String>();
    // CAS 票据 → 手机号
    private final Map<String, String> grantingTickets = new HashMap<String, String>();
    private final Map<String, String> serviceTickets = new HashMap<String, String>();
    // 店铺：id → 店铺
    private final Map<Integer, Shop> shops = new LinkedHashMap<Integer, Shop>();
    // 购物车：uid → 商品列表
    private final Map<String, List<Map<String, Object>>> carts = new LinkedHashMap<String, List<Map<String, Object>>>();
    // 订单：每项为 {"order":{…},"list":[…]}，按 id 递增
    private final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
    private int orderSeq = 0;

    private static class User {
        String uid, phone, password, userName, email;
    }

    private static class Shop {
        int id;
        String name;
        KeyPair keyPair; // 无支付宝账户时为 null
        String pid, sellerAccount;
    }

    private ShopServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** 创建、生成种子并启动 */
    public static ShopServer start(int port) {
        try {
            ShopServer s = new ShopServer(port);
            s.seed();
            s.server.start();
            return s;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** 有支付宝账户的店铺的公钥，否则 null */
    public PublicKey publicKey(String shopId) {
        Shop shop = shops.get(Integer.valueOf(shopId));
        return shop == null || shop.keyPair == null ? null : shop.keyPair.getPublic();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("ShopServer 已启动：http://localhost:" + port);
    }

    // ---------------- 种子数据 ----------------

    private void seed() throws Exception {
        String[] typeNames = {"装修资讯", "家装设计", "建材选购"};
        int[] counts = {15, 5, 3};
        int newsId = 0;
        for (int t = 0; t < 3; t++) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int i = 1; i <= counts[t]; i++) {
                newsId++;
                list.add(map("id", newsId, "title", typeNames[t] + " 第" + i + "期",
                        "content", "<p>" + typeNames[t] + "第" + i + "期：选材、施工与验收要点。</p>"
                                + "<img src=\"" + base + "/img/news" + newsId + ".png\" />"
                                + "<p>更多内容请关注乐装。</p>"));
            }
            news.put(13 + t, list);
        }
        banners.add(map("img", base + "/img/banner1.png", "name", "家装设计", "newsType", 14));
        banners.add(map("img", base + "/img/banner2.png", "name", "建材选购", "newsType", 15));
        banners.add(map("img", base + "/img/banner3.png", "name", "装修资讯", "newsType", 13));

        User u1 = addUser("13800000000", "12345678");
        u1.userName = "测试用户";

        Shop s1 = new Shop();
        s1.id = 1;
        s1.name = "乐装旗舰店";
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        s1.keyPair = gen.generateKeyPair();
        s1.pid = "2088101234567890";
        s1.sellerAccount = "pay@shop1.example";
        shops.put(1, s1);
        Shop s2 = new Shop();
        s2.id = 2;
        s2.name = "装修建材店";
        shops.put(2, s2);

        List<Map<String, Object>> cart = new ArrayList<Map<String, Object>>();
        cart.add(carItem(101, s1, "实木地板", 1, 25, 1, 10, "SKU-1001-A", "颜色:原木色", 1001));
        cart.add(carItem(102, s1, "防水涂料", 2, 80, 3, 3, "SKU-1002-5L", "规格:5L", 1002));
        cart.add(carItem(103, s2, "抛光瓷砖", 3, 12, 2, 50, "SKU-2001-600", "规格:600x600", 2001));
        carts.put(u1.uid, cart);

        // 12 张订单：1–10 已支付，11 为店铺 2 未支付，12（最新）为店铺 1 未支付
        long day = 24L * 3600 * 1000;
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 12; i++) {
            Shop shop = i % 2 == 0 ? s1 : s2;
            if (i == 11) shop = s2;
            if (i == 12) shop = s1;
            List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
            if (shop == s1) {
                details.add(detail("实木地板", "颜色:原木色", 2, 2500, base + "/img/pro1.png"));
                details.add(detail("防水涂料", "规格:5L", 1, 8000, base + "/img/pro2.png"));
            } else {
                details.add(detail("抛光瓷砖", "规格:600x600", 10, 1200, base + "/img/pro3.png"));
            }
            Date created = new Date(now - (13 - i) * day);
            Map<String, Object> order = newOrder(created, u1.uid, shop.id, details, "张三", "13800000000",
                    "广东省 深圳市 南山区 科技园1号", i == 12 ? "请工作日送货" : "");
            if (i <= 10) {
                order.put("state", 1);
                order.put("finishTime", format(new Date(created.getTime() + day / 2)));
                order.put("orderDesc", "已签收");
            }
        }
    }

    private User addUser(String phone, String password) {
        User u = new User();
        userSeq++;
        u.uid = "u" + userSeq;
        u.phone = phone;
        u.password = password;
        u.userName = "用户" + phone.substring(phone.length() - 4);
        u.email = u.uid + "@mail.example";
        users.put(phone, u);
        return u;
    }

    private Map<String, Object> carItem(int id, Shop shop, String proName, int img, int price, int number,
                                        int stock, String skuCode, String skuOption, int productId) {
        return map("id", id, "shopId", shop.id, "shopName", shop.name, "proName", proName,
                "proImage", base + "/img/pro" + img + ".png", "price", price, "number", number, "stock", stock,
                "skuCode", skuCode, "skuOption", skuOption, "productId", productId);
    }

    private static Map<String, Object> detail(String name, String sku, int count, int unitFen, String logo) {
        return map("productName", name, "skuOption", sku, "productCount", count,
                "dealUnitPrice", unitFen, "productLogo", logo);
    }

    /** 生成一张未支付订单并存入；dealPrice 由明细算出（分） */
    private Map<String, Object> newOrder(Date created, String userId, int shopId, List<Map<String, Object>> details,
                                         String name, String phone, String address, String remark) {
        int price = 0;
        String orderName = "";
        for (Map<String, Object> d : details) {
            price += (Integer) d.get("productCount") * (Integer) d.get("dealUnitPrice");
            orderName += d.get("productName") + " ";
        }
        return storeOrder(created, userId, shopId, price, orderName, details, name, phone, address, remark);
    }

    private Map<String, Object> storeOrder(Date created, String userId, int shopId, int dealPrice, String orderName,
                                           List<Map<String, Object>> details, String name, String phone,
                                           String address, String remark) {
        orderSeq++;
        String no = new SimpleDateFormat("yyyyMMddHHmmss").format(created) + String.format("%04d", orderSeq);
        Map<String, Object> order = map("id", orderSeq, "orderNo", "LZ" + no, "payOrderNo", "PAY" + no,
                "createTime", format(created), "finishTime", "", "orderDesc", "", "remark", remark,
                "dealPrice", dealPrice, "state", 0, "shopId", shopId, "orderName", orderName,
                "receiveName", name, "receivePhone", phone, "receiveAddress", address, "userId", userId);
        orders.add(map("order", order, "list", details));
        return order;
    }

    private static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    // ---------------- 请求分发 ----------------

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            boolean get = "GET".equals(method), post = "POST".equals(method);
            if (get && (path.endsWith(".png") || path.endsWith(".jpg"))) {
                send(ex, 200, "image/png", png(path));
            } else if (get && path.equals("/uc/news/type")) {
                newsList(ex, q);
            } else if (get && path.equals("/uc/news/banners")) {
                json(ex, map("bannerList", banners));
            } else if (post && path.equals("/uc/user/reg/auth")) {
                json(ex, map("regNumber", newToken(regTokens)));
            } else if (post && path.equals("/uc/user/forget/auth")) {
                json(ex, map("forgetNumber", newToken(forgetTokens)));
            } else if (post && path.equals("/uc/user/reg/checkPhone")) {
                Map<String, String> f = parseForm(body(ex));
                checkPhone(ex, regTokens, f.get("regNumber"), f.get("phone"), true);
            } else if (post && path.equals("/uc/user/forget/checkPhone")) {
                Map<String, String> f = parseForm(body(ex));
                checkPhone(ex, forgetTokens, f.get("forgetNumber"), f.get("phone"), false);
            } else if (post && path.equals("/uc/user/reg/new")) {
                Map<String, String> f = parseForm(body(ex));
                finishAccount(ex, regTokens, f.get("regNumber"), f, true);
            } else if (post && path.equals("/uc/user/forget/reset")) {
                Map<String, String> f = parseForm(body(ex));
                finishAccount(ex, forgetTokens, f.get("forgetNumber"), f, false);
            } else if (post && path.equals("/cas/v1/tickets")) {
                grantTicket(ex, parseForm(body(ex)));
            } else if (post && path.startsWith("/cas/v1/tickets/")) {
                serviceTicket(ex, path.substring("/cas/v1/tickets/".length()));
            } else if (get && path.equals("/cas/serviceValidate")) {
                validate(ex, q.get("ticket"));
            } else if (get && path.startsWith("/mobile/product/cars/")) {
                json(ex, map("carList", cartOf(path.substring("/mobile/product/cars/".length()))));
            } else if (get && path.startsWith("/mobile/product/car/delete/")) {
                deleteCarItems(path.substring("/mobile/product/car/delete/".length()).split("_"));
                json(ex, result(200, "删除成功"));
            } else if (post && path.equals("/mobile/product/order/new")) {
                createOrder(ex, parseForm(body(ex)));
            } else if (get && path.startsWith("/mobile/product/order/list/")) {
                String[] p = path.substring("/mobile/product/order/list/".length()).split("/");
                orderList(ex, p[0], Integer.parseInt(p[1]));
            } else if (get && path.startsWith("/mobile/product/order/show/")) {
                orderShow(ex, path.substring("/mobile/product/order/show/".length()));
            } else if (get && path.startsWith("/mobile/shop/payAccount/")) {
                payAccount(ex, path.substring("/mobile/shop/payAccount/".length()));
            } else {
                send(ex, 404, "text/plain;charset=UTF-8", "未找到".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", "服务器错误".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------- uc ----------------

    private void newsList(HttpExchange ex, Map<String, String> q) throws IOException {
        int begin = q.containsKey("begin") ? Integer.parseInt(q.get("begin")) : 0;
        List<Map<String, Object>> all = null;
        try {
            all = news.get(Integer.valueOf(q.get("type")));
        } catch (NumberFormatException e) {
            // 类型不是数字（如 "null"）：空列表
        }
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (int i = begin; all != null && i < all.size() && i < begin + 10; i++) {
            data.add(all.get(i));
        }
        json(ex, map("newsList", map("data", data, "page", map("current", begin / 10))));
    }

    private String newToken(Map<String, String> tokens) {
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        tokens.put(token, "");
        return token;
    }

    private void checkPhone(HttpExchange ex, Map<String, String> tokens, String token, String phone, boolean reg)
            throws IOException {
        if (token == null || !tokens.containsKey(token)) {
            json(ex, result(400, "验证码已过期，请重新打开"));
        } else if (phone == null || !phone.matches("1\\d{10}")) {
            json(ex, result(400, "手机号码有误"));
        } else if (reg && users.containsKey(phone)) {
            json(ex, result(400, "手机号已注册"));
        } else if (!reg && !users.containsKey(phone)) {
            json(ex, result(400, "手机号未注册"));
        } else {
            String code = String.format("%04d", random.nextInt(10000));
            tokens.put(token, phone);
            checkCodes.put(phone, code);
            System.out.println("[SMS] " + phone + " 校验码 " + code);
            json(ex, result(200, "校验码已发送"));
        }
    }

    /** 注册新用户（reg）或重设密码；令牌、手机号、校验码须与 checkPhone 时一致 */
    private void finishAccount(HttpExchange ex, Map<String, String> tokens, String token, Map<String, String> f,
                               boolean reg) throws IOException {
        String phone = f.get("phone");
        if (token == null || !tokens.containsKey(token)) {
            json(ex, result(400, "验证码已过期，请重新打开"));
        } else if (phone == null || phone.isEmpty() || !phone.equals(tokens.get(token))) {
            json(ex, result(400, "手机号与校验的不一致"));
        } else if (!checkCodes.getOrDefault(phone, "").equals(f.get("checkCode"))) {
            json(ex, result(400, "校验码错误"));
        } else if (reg && users.containsKey(phone)) {
            json(ex, result(400, "手机号已注册"));
        } else {
            tokens.remove(token);
            checkCodes.remove(phone);
            if (reg) {
                addUser(phone, f.get("passWord"));
                json(ex, result(200, "注册成功"));
            } else {
                users.get(phone).password = f.get("passWord");
                json(ex, result(200, "密码重置成功"));
            }
        }
    }

    // ---------------- cas ----------------

    private void grantTicket(HttpExchange ex, Map<String, String> f) throws IOException {
        User u = users.get(f.get("username"));
        if (u == null || !u.password.equals(f.get("password"))) {
            send(ex, 400, "text/plain;charset=UTF-8", "用户名或密码错误".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Tickets here never expire, and a DELETE on the ticket URL falls through to 404, so a
        // ticket-granting ticket cannot be destroyed; a CAS server expires tickets by policy and
        // destroys one on DELETE.
        String tgt = "TGT-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        grantingTickets.put(tgt, u.phone);
        // A CAS server answers 201 with an HTML form that points at the ticket URL. This stub
        // sends the bare ticket id as plain text, so a client that reads the Location header works
        // with both.
        ex.getResponseHeaders().set("Location", base + "/cas/v1/tickets/" + tgt);
        send(ex, 201, "text/plain;charset=UTF-8", tgt.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A CAS server takes a service form parameter here and binds the service ticket to it. This
     * stub drains the body and ignores it, so any service, or none, gets a ticket.
     */
    private void serviceTicket(HttpExchange ex, String tgt) throws IOException {
        body(ex);
        String phone = grantingTickets.get(tgt);
        if (phone == null) {
            send(ex, 404, "text/plain;charset=UTF-8", "票据不存在".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String st = "ST-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        serviceTickets.put(st, phone);
        send(ex, 200, "text/plain;charset=UTF-8", st.getBytes(StandardCharsets.UTF_8));
    }

    /** CAS XML；属性顺序与 LoginFragment.saveUserInfo 的截取顺序一致；票据只能用一次 */
    private void validate(HttpExchange ex, String ticket) throws IOException {
        // Unlike CAS, no service parameter is compared against the one the ticket was issued for.
        // A request with no ticket gets the INVALID_TICKET code here, where CAS answers
        // INVALID_REQUEST.
        String phone = ticket == null ? null : serviceTickets.remove(ticket);
        String xml = "<cas:serviceResponse xmlns:cas='http://www.yale.edu/tp/cas'>\n";
        if (phone == null) {
            xml += "    <cas:authenticationFailure code='INVALID_TICKET'>票据 " + xml(ticket)
                    + " 无效</cas:authenticationFailure>\n";
        } else {
            User u = users.get(phone);
            xml += "    <cas:authenticationSuccess>\n"
                    + "        <cas:user>" + xml(u.phone) + "</cas:user>\n"
                    + "        <cas:attributes>\n"
                    + "            <cas:uid>" + xml(u.uid) + "</cas:uid>\n"
                    + "            <cas:authorities>ROLE_USER</cas:authorities>\n"
                    + "            <cas:email>" + xml(u.email) + "</cas:email>\n"
                    + "            <cas:userKey>key-" + xml(u.uid) + "</cas:userKey>\n"
                    + "            <cas:userAvatarBig>" + base + "/img/avatar_" + xml(u.uid) + ".png</cas:userAvatarBig>\n"
                    + "            <cas:userStatus>1</cas:userStatus>\n"
                    + "            <cas:userName>" + xml(u.userName) + "</cas:userName>\n"
                    + "        </cas:attributes>\n"
                    + "    </cas:authenticationSuccess>\n";
        }
        xml += "</cas:serviceResponse>\n";
        send(ex, 200, "text/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------- mobile ----------------

    /** 按店铺分组的购物车：{"店铺id":[商品…]} */
    private Map<String, List<Map<String, Object>>> cartOf(String uid) {
        Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<String, List<Map<String, Object>>>();
        List<Map<String, Object>> cart = carts.get(uid);
        if (cart == null) return groups;
        for (Map<String, Object> item : cart) {
            String shopId = item.get("shopId").toString();
            if (!groups.containsKey(shopId)) groups.put(shopId, new ArrayList<Map<String, Object>>());
            groups.get(shopId).add(item);
        }
        return groups;
    }

    private void deleteCarItems(String[] ids) {
        for (List<Map<String, Object>> cart : carts.values()) {
            for (Iterator<Map<String, Object>> it = cart.iterator(); it.hasNext(); ) {
                String id = it.next().get("id").toString();
                for (String d : ids) {
                    if (id.equals(d)) {
                        it.remove();
                        break;
                    }
                }
            }
        }
    }

    /** PreOrderFragment 提交的表单：order.*、list[i].*、carIds */
    private void createOrder(HttpExchange ex, Map<String, String> f) throws IOException {
        String userId = f.get("order.userId");
        if (userId == null || userId.isEmpty()) {
            json(ex, result(400, "用户未登录"));
            return;
        }
        List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
        for (int i = 0; f.containsKey("list[" + i + "].productName"); i++) {
            String p = "list[" + i + "].";
            details.add(detail(f.get(p + "productName"), orEmpty(f.get(p + "skuOption")),
                    Integer.parseInt(f.get(p + "productCount")), Integer.parseInt(f.get(p + "dealUnitPrice")),
                    orEmpty(f.get(p + "productLogo"))));
        }
        storeOrder(new Date(), userId, Integer.parseInt(f.get("order.shopId")),
                Integer.parseInt(f.get("order.dealPrice")), orEmpty(f.get("order.orderName")), details,
                orEmpty(f.get("order.receiveName")), orEmpty(f.get("order.receivePhone")),
                orEmpty(f.get("order.receiveAddress")), orEmpty(f.get("order.remark")));
        if (f.containsKey("carIds")) deleteCarItems(f.get("carIds").split("_"));
        json(ex, result(201, "下单成功"));
    }

    /** 用户的订单，新的在前，每页 10 条，page 从 1 起 */
    private void orderList(HttpExchange ex, String uid, int page) throws IOException {
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (uid.equals(((Map) orders.get(i).get("order")).get("userId"))) mine.add(orders.get(i));
        }
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (int i = (page - 1) * 10; i >= 0 && i < mine.size() && i < page * 10; i++) {
            data.add(mine.get(i));
        }
        json(ex, map("listRange", map("data", data, "page", map("current", page - 1))));
    }

    private void orderShow(HttpExchange ex, String id) throws IOException {
        for (Map<String, Object> view : orders) {
            if (((Map) view.get("order")).get("id").toString().equals(id)) {
                json(ex, map("orderView", view));
                return;
            }
        }
        send(ex, 404, "text/plain;charset=UTF-8", "订单不存在".getBytes(StandardCharsets.UTF_8));
    }

    private void payAccount(HttpExchange ex, String shopId) throws IOException {
        Shop shop = null;
        try {
            shop = shops.get(Integer.valueOf(shopId));
        } catch (NumberFormatException e) {
            // 非数字的店铺 id：视为无账户
        }
        if (shop == null || shop.keyPair == null) {
            json(ex, new LinkedHashMap<String, Object>());
        } else {
            json(ex, map("pid", shop.pid, "sellerAccount", shop.sellerAccount,
                    "pidKey", Base64.getEncoder().encodeToString(shop.keyPair.getPrivate().getEncoded())));
        }
    }

    // ---------------- 工具 ----------------

    private static Map<String, Object> result(int code, String message) {
        return map("result", map("code", code, "message", message));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** 解析 a=1&b=2（UTF-8 编码）；同名取最后一个 */
    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private void json(HttpExchange ex, Object value) throws IOException {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        send(ex, 200, "application/json;charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** 小型 JSON 输出：Map、Collection、String、Number、Boolean；null 写成 "" */
    private static void writeJson(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                writeJson(sb, e.getKey().toString());
                sb.append(':');
                writeJson(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            String sep = "";
            for (Object o : (Collection<?>) v) {
                sb.append(sep);
                writeJson(sb, o);
                sep = ",";
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            String s = v == null ? "" : v.toString();
            sb.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** 8x8 纯色 PNG，颜色由路径决定 */
    private static byte[] png(String path) throws IOException {
        int h = path.hashCode();
        byte r = (byte) (0x80 | h), g = (byte) (0x80 | h >> 8), b = (byte) (0x80 | h >> 16);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        for (int y = 0; y < 8; y++) {
            z.write(0); // 行过滤类型：无
            for (int x = 0; x < 8; x++) {
                z.write(new byte[]{r, g, b});
            }
        }
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        pngChunk(out, "IHDR", ByteBuffer.allocate(13).putInt(8).putInt(8).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        pngChunk(out, "IDAT", raw.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
