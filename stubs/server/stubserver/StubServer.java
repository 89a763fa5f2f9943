/*
 * Stand-in for the car-service app's server, which can't be had here. JDK only; its state lives in
 * memory, loaded from a seed file, and every reply is computed from that state and the request.
 * Run alone: java stubs/server/stubserver/StubServer.java [baseAddress] [seedFile]
 * (defaults: the system property cartech.server or http://127.0.0.1:8080/, and
 * stubs/server/stubserver/seed.txt).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubServer {
	static final long DAY = 24L * 3600 * 1000;
	static final List<String> STATUSES = Arrays.asList("waitPay", "paySuccess", "confirming", "confirmed",
			"assigned", "break", "working", "worked", "finished", "canceled");

	static class Order {
		String id, tech, status, report;
		long finished;
		double star, income;
		Map<String, Object> workTimes = new LinkedHashMap<>();
		List<Object> materials = new ArrayList<>();
	}

	/** id → {id, phone, password, trueName} */
	final Map<String, String[]> techs = new LinkedHashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final List<Object> template = new ArrayList<>();
	final Map<String, String> sessions = new HashMap<>();
	final Map<String, Long> sessionExpiry = new HashMap<>();
	/** phone → the code last sent to it; tests read it here, as a person reads the console. */
	public final Map<String, String> authCodes = new HashMap<>();
	final SecureRandom random = new SecureRandom();
	HttpServer http;

	/**
	 * Seed lines, fields split by blanks, # for comments:
	 * tech id phone password trueName | order id techId status finishedDaysAgo|- star income |
	 * template item | material orderId name count
	 */
	public static StubServer start(String base, String seedFile) throws IOException {
		StubServer s = new StubServer();
		long now = System.currentTimeMillis();
		for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("tech"))
				s.techs.put(f[1], Arrays.copyOfRange(f, 1, 5));
			else if (f[0].equals("order")) {
				Order o = new Order();
				o.id = f[1];
				o.tech = f[2];
				o.status = f[3];
				o.finished = f[4].equals("-") ? 0 : now - (long) (Double.parseDouble(f[4]) * DAY);
				o.star = Double.parseDouble(f[5]);
				o.income = Double.parseDouble(f[6]);
				s.orders.put(o.id, o);
			} else if (f[0].equals("template"))
				s.template.add(f[1]);
			else if (f[0].equals("material"))
				s.orders.get(f[1]).materials.add(map("name", f[2], "count", Integer.parseInt(f[3])));
		}
		URI uri = URI.create(base);
		s.http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		s.http.createContext(uri.getPath(), s::handle);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		String base = args.length > 0 ? args[0] : System.getProperty("cartech.server", "http://127.0.0.1:8080/");
		start(base, args.length > 1 ? args[1] : "stubs/server/stubserver/seed.txt");
		System.out.println("stand-in server at " + base);
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		parse(ex.getRequestURI().getRawQuery(), p);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		parse(body.toString("UTF-8"), p);
		String path = ex.getRequestURI().getPath();
		Map<String, Object> reply = reply(path.substring(path.lastIndexOf('/') + 1), p);
		byte[] out = (reply == null ? "" : json(reply)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	Map<String, Object> reply(String call, Map<String, String> p) {
		String phone = p.get("phone");
		String[] t = techByPhone(phone);
		switch (call) {
		case "login":
			if (t == null || !t[2].equals(p.get("password")))
				return fail("10001", "手机号或密码错误");
			String token = UUID.randomUUID().toString();
			long expire = System.currentTimeMillis() + DAY;
			sessions.put(token, t[0]);
			sessionExpiry.put(token, expire);
			return ok("user", map("id", t[0], "trueName", t[3], "phone", t[1]), "token", token, "token_expire", expire);
		case "sendauthcode":
			if (t == null)
				return fail("10002", "手机号未注册");
			String code = String.format("%06d", random.nextInt(1000000));
			authCodes.put(phone, code);
			System.out.println("SMS to " + phone + ": " + code);
			return ok();
		case "resetpwd":
			if (t == null || p.get("authcode") == null || !p.get("authcode").equals(authCodes.get(phone)))
				return fail("10003", "验证码错误");
			authCodes.remove(phone);
			t[2] = p.get("password");
			return ok();
		}
		Long expire = sessionExpiry.get(p.get("token"));
		if (expire == null || expire < System.currentTimeMillis())
			return fail("10024", "登录已过期，请重新登录");
		String techId = sessions.get(p.get("token"));
		switch (call) {
		case "orderList":
			List<Object> list = new ArrayList<>();
			for (Order o : orders.values())
				if (o.tech.equals(techId))
					list.add(map("id", o.id, "status", o.status, "star", o.star, "income", o.income,
							"workTimes", o.workTimes, "report", o.report));
			return ok("orders", list);
		case "getReportTemplate":
			return ok("items", template);
		case "getTechnicianProfit":
			String[] tech = techs.get(techId);
			return ok("technician", map("id", tech[0], "trueName", tech[3]), "thisweekTotal", total(techId, 0, 7),
					"lastweekTotal", total(techId, 7, 14), "lastThreeMonty", total(techId, 0, 90));
		}
		if (!call.matches("getWuliaoInfo|updateStatus|updateWorkTime|addUserCarReport"))
			return null;
		Order o = orders.get(p.get("orderId"));
		if (o == null || !o.tech.equals(techId))
			return fail("10004", "订单不存在");
		switch (call) {
		case "getWuliaoInfo":
			return ok("wuliao", o.materials);
		case "updateStatus":
			if (!STATUSES.contains(p.get("status")))
				return fail("10005", "订单状态不正确");
			o.status = p.get("status");
			if (o.status.equals("finished"))
				o.finished = System.currentTimeMillis();
			return ok();
		case "updateWorkTime":
			if (!p.getOrDefault("type", "").matches("[0-3]"))
				return fail("10006", "时间类型不正确");
			String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			o.workTimes.put(p.get("type"), time);
			return ok("time", time);
		default:
			o.report = p.get("report");
			return ok();
		}
	}

	String[] techByPhone(String phone) {
		for (String[] t : techs.values())
			if (t[1].equals(phone))
				return t;
		return null;
	}

	/** Finished orders of the technician, finished fromDays to toDays ago: average star, income, count. */
	Map<String, Object> total(String techId, int fromDays, int toDays) {
		long now = System.currentTimeMillis();
		double stars = 0, income = 0;
		int n = 0;
		for (Order o : orders.values()) {
			long age = now - o.finished;
			if (o.tech.equals(techId) && o.status.equals("finished") && age >= fromDays * DAY && age < toDays * DAY) {
				stars += o.star;
				income += o.income;
				n++;
			}
		}
		return map("techStar", n == 0 ? 0 : stars / n, "income", income, "orderNum", n);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = map("responseCode", "00000");
		m.putAll(map(kv));
		return m;
	}

	static Map<String, Object> fail(String code, String msg) {
		return map("responseCode", code, "responseMsg", msg);
	}

	static void parse(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	static String json(Object v) {
		if (v == null)
			return "null";
		if (v instanceof Number || v instanceof Boolean)
			return v.toString();
		StringBuilder sb = new StringBuilder();
		if (v instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
				sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return sb.length() == 0 ? "{}" : sb.append('}').toString();
		}
		if (v instanceof List) {
			for (Object o : (List<?>) v)
				sb.append(sb.length() == 0 ? "[" : ",").append(json(o));
			return sb.length() == 0 ? "[]" : sb.append(']').toString();
		}
		sb.append('"');
		for (char c : v.toString().toCharArray())
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return sb.append('"').toString();
	}
}
