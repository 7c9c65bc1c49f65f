/*
 * Stand-in for the cinema chain's API server, which can't be had here. It serves, on 127.0.0.1 only,
 * what the app asks of the API, from the data files in stubs/data:
 *   GET  /billboard                          the movies (billboard.json)
 *   GET  /coupons?latitude=..&longitude=..   the coupons within radius_km of that point (coupons.json)
 *   POST /coupons/activate                   coupon_id, uuid, device_model: the activation code
 *   GET  /app/version?version=..             whether that version is at least the minimum (version.json)
 *   GET  /images/NAME_DENSITY.png            images/NAME.png, for every density code
 * Every answer is {"response": {"status": "ok", "payload": ...}} or
 * {"response": {"status": "error", "code": ..., "error": ...}}. "${base}" in the data becomes the
 * stand-in's own address. Run it alone with: java stubs.ApiStandIn (port: -Dapi.port, default 8089).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiStandIn {

	private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private final HttpServer server;
	private final File data;
	private final String base;
	private final SecureRandom random = new SecureRandom();
	/** Activation codes by coupon id and device uuid; a code may be null. */
	private final Map<String, String> activations = new ConcurrentHashMap<String, String>();

	public ApiStandIn(int port, File data) throws IOException {
		this.data = data;
		this.base = "http://127.0.0.1:" + port + "/";
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					route(exchange);
				} catch (JSONException e) {
					send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		});
	}

	public static ApiStandIn start() throws IOException {
		ApiStandIn api = new ApiStandIn(Integer.getInteger("api.port", 8089), new File(System.getProperty("api.data", "stubs/data")));
		api.server.start();
		return api;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("API stand-in at " + start().base);
	}

	private void route(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		boolean post = exchange.getRequestMethod().equals("POST");

		if (path.equals("/billboard") && !post) {
			ok(exchange, new JSONArray(read("billboard.json")));
		} else if (path.equals("/coupons") && !post) {
			coupons(exchange, query);
		} else if (path.equals("/coupons/activate") && post) {
			activate(exchange, form(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8)));
		} else if (path.equals("/app/version") && !post) {
			version(exchange, query);
		} else if (path.startsWith("/images/") && !post) {
			// poster1_AXH.png is images/poster1.png: one image serves every density
			File image = new File(new File(data, "images"), path.substring(8).replaceAll("_[A-Z]+(\\.png)$", "$1"));
			if (image.isFile() && !path.contains(".."))
				send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
			else
				send(exchange, 404, "text/plain", new byte[0]);
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	private void coupons(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
		double latitude, longitude;
		try {
			latitude = Double.parseDouble(query.get("latitude"));
			longitude = Double.parseDouble(query.get("longitude"));
		} catch (RuntimeException e) {
			error(exchange, "1001", "latitude and longitude are needed", null);
			return;
		}
		JSONObject all = new JSONObject(read("coupons.json"));
		double radius = all.getDouble("radius_km");
		JSONArray near = new JSONArray();
		JSONArray coupons = all.getJSONArray("coupons");
		for (int i = 0; i < coupons.length(); i++) {
			JSONObject c = coupons.getJSONObject(i);
			JSONObject at = c.getJSONObject("location");
			if (distanceKm(latitude, longitude, at.getDouble("latitude"), at.getDouble("longitude")) <= radius)
				near.put(new JSONObject().put("coupon", c.getJSONObject("coupon")).put("brand", c.getJSONObject("brand")));
		}
		ok(exchange, near);
	}

	private void activate(HttpExchange exchange, Map<String, String> form) throws IOException, JSONException {
		String couponId = form.get("coupon_id");
		String uuid = form.get("uuid");
		if (couponId == null || uuid == null) {
			error(exchange, "1001", "coupon_id and uuid are needed", couponId);
			return;
		}
		JSONObject coupon = null;
		JSONArray coupons = new JSONObject(read("coupons.json")).getJSONArray("coupons");
		for (int i = 0; i < coupons.length(); i++)
			if (coupons.getJSONObject(i).getJSONObject("coupon").getString("id").equals(couponId))
				coupon = coupons.getJSONObject(i).getJSONObject("coupon");
		if (coupon == null) {
			error(exchange, "2003", "Este cupón no existe", couponId);
			return;
		}
		String key = couponId + "|" + uuid;
		synchronized (activations) {
			if (activations.containsKey(key)) {
				error(exchange, "2002", "Este cupón ya fue activado en este teléfono", couponId);
				return;
			}
			activations.put(key, coupon.getBoolean("use_acode") ? newCode() : "");
		}
		String acode = activations.get(key);
		ok(exchange, new JSONObject().put("acode", acode.isEmpty() ? JSONObject.NULL : acode).put("object_id", couponId));
	}

	private void version(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
		String version = query.get("version");
		if (version == null) {
			error(exchange, "1001", "version is needed", null);
			return;
		}
		String minimum = new JSONObject(read("version.json")).getString("minimum");
		ok(exchange, new JSONObject().put("supported", compareVersions(version, minimum) >= 0));
	}

	/** Dotted versions compared part by part as numbers: 1.10 is after 1.9, 1.0 equals 1. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q)
				return p < q ? -1 : 1;
		}
		return 0;
	}

	/** Great-circle distance in kilometres. */
	static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}

	private String newCode() {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 8; i++)
			code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
		return code.toString();
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8).replace("${base}", base);
	}

	private void ok(HttpExchange exchange, Object payload) throws IOException, JSONException {
		answer(exchange, new JSONObject().put("status", "ok").put("payload", payload));
	}

	private void error(HttpExchange exchange, String code, String message, String objectId) throws IOException, JSONException {
		JSONObject response = new JSONObject().put("status", "error").put("code", code).put("error", message);
		if (objectId != null)
			response.put("object_id", objectId);
		answer(exchange, response);
	}

	private void answer(HttpExchange exchange, JSONObject response) throws IOException, JSONException {
		send(exchange, 200, "application/json; charset=utf-8", new JSONObject().put("response", response).toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> form(String encoded) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		if (encoded != null && !encoded.isEmpty())
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return values;
	}
}
