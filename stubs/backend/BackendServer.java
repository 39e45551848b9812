/*
 * Stand-in for the freight service's backend, which cannot be had here: a small working server on
 * the JDK's HttpServer. It serves every path the app posts to under /v1/driver.php and
 * /v1/index.php, reading the form field "params" (JSON) or a multipart upload, and answers
 * {"status":200,"msg":...,"result":...}, or another status with a msg the app shows. Its state
 * (drivers, SMS codes, uploads, orders) starts from stubs/backend/data.json and lives in memory;
 * SMS codes are printed on the console. GET /pgyer/update serves the latest app version for the
 * update stand-in; /uploads/<file> serves the uploaded pictures back.
 *
 * Run: java -cp <classes and gson> backend.BackendServer [port] [data file]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class BackendServer {

	private final JsonObject data;
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Random random = new Random();
	private final File uploads;
	private HttpServer server;

	public BackendServer(File dataFile) throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject();
		uploads = Files.createTempDirectory("uploads").toFile();
	}

	/** Starts on 127.0.0.1:port (0 takes a free port) and returns the base URL. */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return url();
	}

	public void stop() {
		server.stop(0);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		File file = new File(args.length > 1 ? args[1] : "stubs/backend/data.json");
		System.out.println("backend stand-in on " + new BackendServer(file).start(port));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = readAll(exchange.getRequestBody());
		try {
			if (path.startsWith("/uploads/")) {
				File file = new File(uploads, new File(path).getName());
				send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
			} else if (path.equals("/pgyer/update")) {
				JsonObject app = data.getAsJsonObject("app").deepCopy();
				app.addProperty("downloadURL", url() + app.get("downloadURL").getAsString());
				send(exchange, 200, app.toString());
			} else if (path.endsWith("/reg/upload") || path.endsWith("/work/upload")) {
				send(exchange, 200, upload(exchange, body));
			} else {
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				JsonObject params = paramsOf(new String(body, StandardCharsets.UTF_8), type);
				String api = path.replaceFirst("^/v1/(driver|index)\\.php", "");
				send(exchange, 200, answer(api, params).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, String.valueOf(e));
		}
	}

	private JsonObject answer(String api, JsonObject p) {
		switch (api) {
		case "/driveruser/code": {
			String code = String.format("%04d", random.nextInt(10000));
			codes.put(str(p, "userAccount"), code);
			System.out.println("SMS code for " + str(p, "userAccount") + ": " + code);
			return ok("验证码已发送", null);
		}
		case "/driveruser/register": {
			if (driver(str(p, "userAccount")) != null) {
				return fail(201, "该手机号已注册");
			}
			if (!str(p, "code").equals(codes.get(str(p, "userAccount")))) {
				return fail(202, "验证码错误");
			}
			codes.remove(str(p, "userAccount"));
			JsonObject d = new JsonObject();
			d.addProperty("userAccount", str(p, "userAccount"));
			d.addProperty("userPwd", str(p, "pass"));
			d.addProperty("userName", str(p, "userName"));
			d.addProperty("refereePhone", str(p, "refereePhone"));
			d.addProperty("isAuthenty", -1);
			d.addProperty("carTypeId", "");
			d.addProperty("loginTime", "0");
			data.getAsJsonArray("drivers").add(d);
			return ok("注册成功", null);
		}
		case "/driveruser/login": {
			JsonObject d = driver(str(p, "userAccount"));
			if (d == null) {
				return fail(201, "该手机号未注册");
			}
			if (!str(d, "userPwd").equals(str(p, "pass"))) {
				return fail(202, "密码错误");
			}
			d.addProperty("online", true);
			JsonObject r = new JsonObject();
			for (String key : new String[] { "userAccount", "userPwd", "userName", "isAuthenty", "carTypeId", "loginTime" }) {
				r.add(key, d.get(key));
			}
			r.add("serviceTel", data.get("serviceTel"));
			return ok("登录成功", r);
		}
		case "/driveruser/findpass": {
			JsonObject d = driver(str(p, "userAccount"));
			if (d == null) {
				return fail(201, "该手机号未注册");
			}
			if (!str(p, "code").equals(codes.get(str(p, "userAccount")))) {
				return fail(202, "验证码错误");
			}
			codes.remove(str(p, "userAccount"));
			d.addProperty("userPwd", str(p, "pass"));
			return ok("密码已修改", null);
		}
		case "/driveruser/logout": {
			JsonObject d = driver(str(p, "userAccount"));
			if (d == null) {
				return fail(201, "该手机号未注册");
			}
			d.addProperty("online", false);
			return ok("已退出", null);
		}
		case "/driveruser/message": {
			JsonObject d = driver(str(p, "userAccount"));
			if (d == null) {
				return fail(201, "该手机号未注册");
			}
			JsonObject r = new JsonObject();
			for (String[] key : new String[][] { { "carType", "carType" }, { "carNum", "carNumber" }, { "praise", "praise" },
					{ "weight", "weight" }, { "area", "area" }, { "driverSeller", "driverSeller" }, { "idcImg", "idCard" },
					{ "drivingImg", "driving" }, { "xsImg", "drivingLicense" }, { "positiveImg", "drivingHead" },
					{ "driverImg", "head" }, { "carImg", "carBody" } }) {
				r.addProperty(key[0], str(d, key[1]));
			}
			return ok("", r);
		}
		case "/driveruser/driverlocation": {
			JsonObject d = driver(str(p, "userAccount"));
			if (d == null) {
				return fail(201, "该手机号未注册");
			}
			for (String key : new String[] { "latitude", "longitude", "city" }) {
				d.add(key, p.get(key));
			}
			return ok("", null);
		}
		case "/driveruser/drivercheck": {
			int check = 0;
			for (JsonElement o : orders()) {
				String status = str(o.getAsJsonObject(), "orderStatus");
				if (str(o.getAsJsonObject(), "driver").equals(str(p, "userAccount"))
						&& (status.equals("2") || Integer.parseInt(status) >= 5)) {
					check = 1;
				}
			}
			JsonObject r = new JsonObject();
			r.addProperty("check", check);
			return ok("", r);
		}
		case "/reg/driverreg": {
			JsonObject d = driver(str(p, "userAccount"));
			if (d == null) {
				return fail(201, "该手机号未注册");
			}
			for (String key : new String[] { "drivingLicense", "idCard", "head", "driving", "drivingHead", "carBody" }) {
				if (!str(p, key).startsWith(url() + "/uploads/")) {
					return fail(203, "请上传全部认证照片");
				}
			}
			if (carType(p.get("carTypeId").getAsInt()) == null) {
				return fail(204, "车型不存在");
			}
			for (String key : new String[] { "drivingLicense", "idCard", "head", "driving", "drivingHead", "carBody",
					"driverSeller", "carNumber", "carType", "carLength", "weight", "area" }) {
				d.add(key, p.get(key));
			}
			d.addProperty("carTypeId", p.get("carTypeId").getAsString());
			d.addProperty("isAuthenty", 0);
			d.addProperty("loginTime", String.valueOf(now()));
			return ok("认证已提交", null);
		}
		case "/type/cartype": {
			JsonObject r = new JsonObject();
			r.add("list", data.get("carTypes"));
			return ok("", r);
		}
		case "/work/driverwork":
		case "/work/searchwork": {
			boolean search = api.equals("/work/searchwork");
			JsonArray found = new JsonArray();
			for (JsonElement e : orders()) {
				JsonObject o = e.getAsJsonObject();
				boolean match = str(o, "orderStatus").equals("1") && (search
						? str(o, "fromCity").equals(str(p, "fromCityName")) && str(o, "toCity").equals(str(p, "toCityName"))
						: (str(p, "cxId").equals("") || str(o, "carTypeId").equals(str(p, "cxId")))
								&& (str(p, "driverCity").equals("") || str(o, "fromCity").equals(str(p, "driverCity"))));
				if (match) {
					found.add(row(o));
				}
			}
			return page(found, p, "isNextPage");
		}
		case "/history/message": {
			JsonArray found = new JsonArray();
			for (JsonElement e : orders()) {
				if (str(e.getAsJsonObject(), "driver").equals(str(p, "userAccount"))) {
					found.add(row(e.getAsJsonObject()));
				}
			}
			return page(found, p, "isNext");
		}
		case "/work/worklist": {
			JsonObject o = order(str(p, "hyId"));
			if (o == null) {
				return fail(201, "订单不存在");
			}
			JsonObject r = row(o);
			r.add("countDown", o.get("grabTime"));
			return ok("", r);
		}
		case "/work/startwork": {
			JsonObject o = order(str(p, "hyId"));
			JsonObject d = driver(str(p, "userAccount"));
			if (o == null) {
				return fail(201, "订单不存在");
			}
			if (d == null || d.get("isAuthenty").getAsInt() != 1) {
				return fail(202, "认证通过后才能抢单");
			}
			if (!str(o, "orderStatus").equals("1")) {
				return fail(203, "订单已被抢");
			}
			o.addProperty("orderStatus", "2");
			o.addProperty("driver", str(p, "userAccount"));
			o.addProperty("grabTime", String.valueOf(now()));
			o.addProperty("driverLatitude", p.get("driverLatitude").getAsDouble());
			o.addProperty("driverLongitude", p.get("driverLongitude").getAsDouble());
			JsonObject r = new JsonObject();
			r.add("bossTel", o.get("bossTel"));
			r.add("nickName", o.get("boss"));
			r.add("toAddr", o.get("toAddr"));
			r.addProperty("star", 5);
			r.add("serviceTel", data.get("serviceTel"));
			r.add("serviceTime", o.get("grabTime"));
			return ok("抢单成功", r);
		}
		case "/work/endwork": {
			JsonObject o = order(str(p, "hyId"));
			if (o == null) {
				return fail(201, "订单不存在");
			}
			if (Integer.parseInt(str(o, "orderStatus")) < 5) {
				return fail(202, "货主尚未支付");
			}
			if (!str(p, "arrivePic").startsWith(url() + "/uploads/")) {
				return fail(203, "请上传落地照片");
			}
			o.addProperty("orderStatus", "3");
			o.add("arrivePic", p.get("arrivePic"));
			o.add("arriveRemarks", p.get("remarks"));
			return ok("已到达", null);
		}
		case "/history/system": {
			JsonObject r = new JsonObject();
			r.add("list", data.get("system"));
			return ok("", r);
		}
		case "/system/systemtime": {
			JsonObject r = new JsonObject();
			r.addProperty("systemTime", String.valueOf(now()));
			return ok("", r);
		}
		case "/city/citymsg": {
			JsonObject list = new JsonObject();
			for (Map.Entry<String, JsonElement> letter : data.getAsJsonObject("cities").entrySet()) {
				JsonArray cities = new JsonArray();
				for (JsonElement name : letter.getValue().getAsJsonArray()) {
					JsonObject city = new JsonObject();
					city.add("cityName", name);
					cities.add(city);
				}
				list.add(letter.getKey(), cities);
			}
			JsonObject r = new JsonObject();
			r.add("list", list);
			return ok("", r);
		}
		default:
			return fail(404, "接口不存在：" + api);
		}
	}

	/** Stores the part "pic" and answers its URL as plain text, as the app takes it. */
	private String upload(HttpExchange exchange, byte[] body) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf(boundary);
		while (start >= 0) {
			int headerEnd = text.indexOf("\r\n\r\n", start);
			int next = text.indexOf("\r\n" + boundary, headerEnd);
			if (headerEnd < 0 || next < 0) {
				break;
			}
			String headers = text.substring(start, headerEnd);
			int nameAt = headers.indexOf("name=\"") + 6;
			String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
			byte[] value = new byte[next - headerEnd - 4];
			System.arraycopy(body, headerEnd + 4, value, 0, value.length);
			parts.put(name, value);
			start = next + 2;
		}
		if (!parts.containsKey("pic") || driver(new String(parts.get("userAccount"), StandardCharsets.UTF_8)) == null) {
			return "";
		}
		String name = new String(parts.get("type"), StandardCharsets.UTF_8) + "-" + System.nanoTime() + ".png";
		Files.write(new File(uploads, name).toPath(), parts.get("pic"));
		return url() + "/uploads/" + name;
	}

	/** A list row: the order with the names the list screens read. */
	private JsonObject row(JsonObject o) {
		JsonObject r = o.deepCopy();
		r.add("date", o.get(str(o, "sendTime").equals("") ? "orderTime" : "sendTime"));
		r.add("content", o.get("remark"));
		r.add("fhDate", o.get("orderTime"));
		r.add("price", o.get("orderMoney"));
		return r;
	}

	private JsonObject page(JsonArray all, JsonObject p, String nextKey) {
		int size = p.get("pageSize").getAsInt();
		int from = p.get("pageNumber").getAsInt() * size;
		JsonArray list = new JsonArray();
		for (int i = from; i < Math.min(all.size(), from + size); i++) {
			list.add(all.get(i));
		}
		JsonObject r = new JsonObject();
		r.add("list", list);
		r.addProperty(nextKey, from + size < all.size() ? 1 : 0);
		return ok("", r);
	}

	private JsonArray orders() {
		return data.getAsJsonArray("orders");
	}

	public JsonObject order(String hyId) {
		return find("orders", "hyId", hyId);
	}

	public JsonObject driver(String userAccount) {
		return find("drivers", "userAccount", userAccount);
	}

	private JsonObject carType(int carId) {
		for (JsonElement e : data.getAsJsonArray("carTypes")) {
			if (e.getAsJsonObject().get("carId").getAsInt() == carId) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject find(String table, String key, String value) {
		for (JsonElement e : data.getAsJsonArray(table)) {
			if (str(e.getAsJsonObject(), key).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static JsonObject ok(String msg, JsonObject result) {
		JsonObject r = fail(200, msg);
		r.add("result", result == null ? new JsonObject() : result);
		return r;
	}

	private static JsonObject fail(int status, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("status", status);
		r.addProperty("msg", msg);
		return r;
	}

	private static JsonObject paramsOf(String body, String contentType) throws IOException {
		String json = "";
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
			for (String field : body.split("&")) {
				if (field.startsWith("params=")) {
					json = URLDecoder.decode(field.substring(7), "UTF-8");
				}
			}
		}
		return json.trim().startsWith("{") ? new Gson().fromJson(json, JsonObject.class) : new JsonObject();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String text) throws IOException {
		send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
