// Stand-in for the apps' own backend server: answers /xct/xct!<name>.do on 127.0.0.1 with form
// parameters in (query string or url-encoded POST body) and JSON out, computed from the State.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

public class BackendServer implements HttpHandler {
    /** Metres from a stop within which a car departs from it or ends its trip there. */
    public static final double RANGE = 500;
    private static final String PREFIX = "/xct/xct!";
    private static HttpServer server;
    private static State state;
    private static final Random random = new Random();

    /** Starts the server once per JVM; a later call while it runs returns at once. */
    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        if (state == null) {
            state = load();
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", new BackendServer());
        server.start();
    }

    /** Puts the state back to the seed. */
    public static synchronized void reset() {
        state = load();
    }

    /** The server's state, for tests to check stored effects. */
    public static synchronized State state() {
        if (state == null) {
            state = load();
        }
        return state;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + PREFIX);
    }

    private static State load() {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json");
        return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), State.class);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        synchronized (BackendServer.class) {
            if (path.matches("/icon/\\d+\\.jpg")) {
                body = state.icons.get(Integer.valueOf(path.substring(6, path.length() - 4)));
                type = "image/jpeg";
            } else if (path.matches("/code/\\d+\\.jpg")) {
                body = codeImage(Integer.parseInt(path.substring(6, path.length() - 4)));
                type = "image/jpeg";
            } else if (path.startsWith(PREFIX)) {
                Object reply;
                try {
                    reply = answer(path.substring(PREFIX.length()), p, base);
                } catch (RuntimeException e) { // a missing or malformed parameter
                    reply = reply("status", "no", "msg", "参数错误");
                }
                if (reply != null) {
                    body = new GsonBuilder().disableHtmlEscaping().create().toJson(reply).getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        if (body == null) {
            body = "not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(404, body.length);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
        }
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Object answer(String name, Map<String, String> p, String base) {
        State.Car car = state.cars.get(p.get("cp"));
        switch (name) {
            case "login.do":
                return login(p.get("phone"), p.get("cp"), p.get("type"), p.get("cid"), base);
            case "driverCommonLogin.do":
                return login(p.get("phone"), p.get("passWord"), "1", p.get("cid"), base);
            case "yzCode.do":
                return code(p.get("username"), false);
            case "driverCommonCode.do":
                return code(p.get("phone"), "0".equals(p.get("type")));
            case "driverCommonRegister.do":
                return register(p.get("phone"), p.get("passWord"));
            case "resetPwdDriver.do":
                return resetPwd(p);
            case "logout.do": {
                State.Driver d = state.driverByPhone(p.get("username"));
                if (d == null) {
                    return reply("status", "no");
                }
                d.cid = null;
                return reply("status", "ok");
            }
            case "xxxxx.do": {
                String s = p.get("suggestion");
                if (s == null || s.trim().isEmpty()) {
                    return reply("status", "no");
                }
                state.suggestions.add(s);
                return reply("status", "ok");
            }
            case "remind2.do":
                return car == null ? reply("status", "no_exist") : remind(car, p);
            case "getRoute.do":
                return car == null ? new ArrayList<>() : car.stops;
            case "upPosition2.do":
                return car == null ? reply("status", "no_exist") : upPosition(car, p);
            case "getPassengerPosition.do":
                return car == null ? reply("status", "no_exist") : passengers(car);
            case "getPhonesByCp.do":
                return car == null ? new ArrayList<>() : car.parents;
            case "getHoliday.do":
                return car == null ? new ArrayList<>() : car.leaves;
            case "updateDriverInfo.do":
                return updateIcon(state.driverByCar(p.get("cp")), p.get("icon"), base);
            case "driverCommonStop.do":
                return car == null ? reply("status", "no", "msg", "车辆不存在") : setStop(car, p);
            case "toEndPoint.do":
                if (car == null || !car.running) {
                    return reply("status", "no", "msg", car == null ? "车辆不存在" : "当前未发车");
                }
                car.running = false;
                return reply("status", "ok");
            default:
                return null;
        }
    }

    private static Object login(String phone, String password, String type, String cid, String base) {
        State.Driver d = state.driverByPhone(phone);
        if (d == null || !d.type.equals(type) || !d.password.equals(password)) {
            return reply("status", "no", "msg", "手机号或密码错误");
        }
        d.cid = cid;
        return reply("status", "ok", "msg", "登录成功", "id", d.id, "phone", d.phone, "car", d.car,
                "icon", d.icon, "codeIcon", "1".equals(d.type) ? base + "/code/" + d.id + ".jpg" : null);
    }

    /** Sends a code to a phone that must be new (register) or known (forgotten password). */
    private static Object code(String phone, boolean mustBeNew) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return reply("msg", "请输入正确的手机号");
        }
        boolean known = state.driverByPhone(phone) != null;
        if (mustBeNew && known) {
            return reply("msg", "该手机号已注册");
        }
        if (!mustBeNew && !known) {
            return reply("msg", "该手机号未注册");
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        state.codes.put(phone, code);
        return reply("msg", "验证码已发送", "code", code);
    }

    private static Object register(String phone, String password) {
        if (phone == null || !phone.matches("1\\d{10}") || password == null || password.isEmpty()) {
            return reply("status", "no", "msg", "参数错误");
        }
        if (state.driverByPhone(phone) != null) {
            return reply("status", "no", "msg", "该手机号已注册");
        }
        if (state.codes.remove(phone) == null) {
            return reply("status", "no", "msg", "请先获取验证码");
        }
        State.Driver d = new State.Driver();
        for (State.Driver o : state.drivers) {
            d.id = Math.max(d.id, o.id);
        }
        d.id++;
        d.phone = phone;
        d.password = password;
        d.type = "1";
        d.car = String.format("京C%05d", d.id);
        state.drivers.add(d);
        state.cars.put(d.car, new State.Car());
        return reply("status", "ok", "msg", "注册成功");
    }

    /** type 0: old password passWord checked; type 1: after a code was sent to the phone. */
    private static Object resetPwd(Map<String, String> p) {
        State.Driver d = state.driverByPhone(p.get("username"));
        String password = p.get("passWordConfirm");
        if (d == null) {
            return reply("status", "no", "msg", "用户不存在");
        }
        if (password == null || password.isEmpty()) {
            return reply("status", "no", "msg", "密码不能为空");
        }
        if ("0".equals(p.get("type"))) {
            if (!d.password.equals(p.get("passWord"))) {
                return reply("status", "no", "msg", "原密码错误");
            }
        } else if (state.codes.remove(d.phone) == null) {
            return reply("status", "no", "msg", "请先获取验证码");
        }
        d.password = password;
        return reply("status", "ok", "msg", "密码修改成功");
    }

    /** Without type=1 the car's status; with it a departure in direction SCHOOLSTATUS. */
    private static Object remind(State.Car car, Map<String, String> p) {
        if (!"1".equals(p.get("type"))) {
            return reply("status", "ok", "type", car.running ? "1" : "0",
                    "direction", car.running ? car.direction : null);
        }
        if (car.running) {
            return reply("msg", "已发车");
        }
        String dir = p.get("SCHOOLSTATUS");
        if (!("0".equals(dir) || "1".equals(dir)) || car.stops.size() < 2) {
            return reply("status", "no");
        }
        // Towards the first stop ("0") the trip starts at the last stop, and the other way round.
        State.Stop from = car.stops.get("0".equals(dir) ? car.stops.size() - 1 : 0);
        if (!"yes".equals(p.get("isForceGo"))
                && distance(Double.parseDouble(p.get("wd")), Double.parseDouble(p.get("jd")), from) > RANGE) {
            return reply("status", "ok", "goCar", "no", "msg", from.title, "schoolStatus", dir);
        }
        car.running = true;
        car.direction = dir;
        return reply("status", "ok", "goCar", "ok", "type", "1", "direction", dir);
    }

    /** Records the position; ends the trip at the last stop of its direction (type "0"). */
    private static Object upPosition(State.Car car, Map<String, String> p) {
        State.Position pos = new State.Position();
        pos.wd = Double.parseDouble(p.get("wd"));
        pos.jd = Double.parseDouble(p.get("jd"));
        pos.speed = p.get("speed");
        pos.time = System.currentTimeMillis();
        car.positions.add(pos);
        if (car.running) {
            State.Stop end = car.stops.get("0".equals(car.direction) ? 0 : car.stops.size() - 1);
            car.running = distance(pos.wd, pos.jd, end) > RANGE;
        }
        return reply("status", "ok", "type", car.running ? "1" : "0");
    }

    private static Object passengers(State.Car car) {
        List<Object> datas = new ArrayList<>();
        for (State.Stop s : car.stops) {
            List<Object> list = new ArrayList<>();
            for (State.Passenger m : car.passengers) {
                if (m.stopId == s.stopId) {
                    list.add(reply("schoolNo", m.schoolNo, "name", m.name, "wd", m.wd, "jd", m.jd));
                }
            }
            datas.add(reply("stopId", s.stopId, "passengers", list));
        }
        return reply("datas", datas);
    }

    private static Object updateIcon(State.Driver d, String icon, String base) {
        byte[] jpeg = d == null || icon == null ? new byte[0] : Base64.getMimeDecoder().decode(icon);
        if (jpeg.length < 2 || jpeg[0] != (byte) 0xFF || jpeg[1] != (byte) 0xD8) {
            return reply("status", "no");
        }
        state.icons.put(d.id, jpeg);
        d.icon = base + "/icon/" + d.id + ".jpg?v=" + System.currentTimeMillis();
        return reply("status", "ok", "icon", d.icon);
    }

    /** Sets one end of a common driver's line: orderId 0 the start, 1 the end. */
    private static Object setStop(State.Car car, Map<String, String> p) {
        State.Stop s = new State.Stop();
        s.stopId = Integer.parseInt(p.get("orderId"));
        s.wd = String.valueOf(Double.parseDouble(p.get("wd")));
        s.jd = String.valueOf(Double.parseDouble(p.get("jd")));
        s.title = p.get("title");
        s.address = p.get("address");
        s.subTitle = s.address;
        if (s.stopId != 0 && s.stopId != 1 || s.title == null || s.title.isEmpty()) {
            return reply("status", "no", "msg", "参数错误");
        }
        for (int i = car.stops.size() - 1; i >= 0; i--) {
            if (car.stops.get(i).stopId == s.stopId) {
                car.stops.remove(i);
            }
        }
        car.stops.add(s.stopId == 0 ? 0 : car.stops.size(), s);
        return reply("status", "ok", "msg", "站点设置成功");
    }

    /** Haversine distance in metres from a position to a stop. */
    private static double distance(double wd, double jd, State.Stop s) {
        double la1 = Math.toRadians(wd), la2 = Math.toRadians(Double.parseDouble(s.wd));
        double dla = la2 - la1, djd = Math.toRadians(Double.parseDouble(s.jd) - jd);
        double a = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(djd / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** A common driver's code picture: a 21 x 21 block pattern drawn from the car plate. */
    private static byte[] codeImage(int id) throws IOException {
        State.Driver d = null;
        for (State.Driver o : state.drivers) {
            if (o.id == id && "1".equals(o.type)) {
                d = o;
            }
        }
        if (d == null) {
            return null;
        }
        BufferedImage img = new BufferedImage(230, 230, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 230, 230);
        g.setColor(Color.BLACK);
        Random bits = new Random(d.car.hashCode());
        for (int i = 0; i < 21 * 21; i++) {
            if (bits.nextBoolean()) {
                g.fillRect(10 + i % 21 * 10, 10 + i / 21 * 10, 10, 10);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private static Map<String, Object> reply(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static void parse(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            p.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
