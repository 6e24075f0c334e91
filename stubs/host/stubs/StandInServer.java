/*
 * Stand-in for the weather service and the update server, servers that can't be had here. One HTTP
 * server on 127.0.0.1 answers what WeatherWidget asks (setting "weather_server" = url()):
 *   /places?q=CITY&format=json       the place of CITY (gson.Woeid), looked up in cities.csv beside
 *                                    this file; an unknown city gets a place list without places
 *   /public/yql?q=...woeid=N...      the forecast of place N (gson.Weather), today's dates in
 *                                    Utils.createGson's pattern; u='f' gives Fahrenheit
 * and serves every other path as a file of the folder it is given, such as the update server's
 * /NetWidget/app/Health/Update/APK/cwatchinfo.txt and the APK that file names (setting
 * "update_server" = url()). Start: java stubs/host/stubs/StandInServer.java [port] [folder]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves canned answers on the loopback address from a local city table, not from live data: each
 * weather answer is built from the city's row, with dates taken from the current clock. A yql
 * query is only searched for its woeid number and a u='f' unit; the rest of the select text is
 * ignored, unlike a real YQL service, which evaluates the whole query.
 */
public class StandInServer {
	public static final File CITIES = new File("stubs/host/stubs/cities.csv");
	private final List<String[]> cities = new ArrayList<>();
	private final File folder;
	private final HttpServer server;

	public StandInServer(int port, File folder) throws IOException {
		for (String line : Files.readAllLines(CITIES.toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.isBlank()) {
				cities.add(line.split(","));
			}
		}
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/places", ex -> send(ex, 200, places(param(ex, "q"))));
		server.createContext("/public/yql", ex -> send(ex, 200, forecast(param(ex, "q"))));
		server.createContext("/", this::file);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private String[] city(int column, String value) {
		for (String[] city : cities) {
			for (String name : city[column].split("\\|")) {
				if (name.equalsIgnoreCase(value == null ? "" : value.trim())) {
					return city;
				}
			}
		}
		return null;
	}

	private String places(String name) {
		String[] city = city(1, name);
		if (city == null) {
			return "{\"places\":{\"start\":0,\"count\":0,\"total\":0}}";
		}
		return "{\"places\":{\"place\":[{\"woeid\":" + q(city[0]) + ",\"country\":" + q(city[2])
				+ ",\"locality1\":" + q(name.trim()) + "}],\"start\":0,\"count\":1,\"total\":1}}";
	}

	private String forecast(String query) {
		Matcher woeid = Pattern.compile("woeid\\s*=\\s*'?(\\d+)").matcher(query == null ? "" : query);
		String[] city = woeid.find() ? city(0, woeid.group(1)) : null;
		if (city == null) {
			return "{\"query\":{\"count\":0,\"results\":null}}";
		}
		boolean f = query.matches(".*u\\s*=\\s*'f'.*");
		long now = System.currentTimeMillis();
		String pubDate = new SimpleDateFormat("EEE, dd MMM yyyy h:mm a zzz", Locale.US).format(new Date(now));
		StringBuilder days = new StringBuilder();
		String[] day = city[6].split(";");
		for (int i = 0; i < day.length; i++) {
			String[] d = day[i].split("/");
			Date date = new Date(now + i * 86400000L);
			days.append(i == 0 ? "" : ",").append("{\"code\":").append(q(d[2]))
					.append(",\"date\":").append(q(new SimpleDateFormat("dd MMM yyyy", Locale.US).format(date)))
					.append(",\"day\":").append(q(new SimpleDateFormat("EEE", Locale.US).format(date)))
					.append(",\"high\":").append(q(t(d[1], f))).append(",\"low\":").append(q(t(d[0], f)))
					.append(",\"text\":").append(q(d[3])).append("}");
		}
		String name = city[1].split("\\|")[0];
		return "{\"query\":{\"count\":1,\"results\":{\"channel\":{\"location\":{\"city\":" + q(name)
				+ ",\"country\":" + q(city[2]) + ",\"region\":\"\"},\"item\":{\"title\":"
				+ q("Conditions for " + name + " at " + pubDate) + ",\"pubDate\":" + q(pubDate)
				+ ",\"condition\":{\"code\":" + q(city[4]) + ",\"date\":" + q(pubDate) + ",\"temp\":"
				+ q(t(city[3], f)) + ",\"text\":" + q(city[5]) + "},\"forecast\":[" + days + "]}}}}}";
	}

	private static String t(String celsius, boolean fahrenheit) {
		return fahrenheit ? String.valueOf(Math.round(Integer.parseInt(celsius) * 1.8 + 32)) : celsius;
	}

	/** A JSON string, non-ASCII as \\u escapes. */
	private static String q(String text) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			quoted.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 || c > 0x7e ? String.format("\\u%04x", (int) c) : c);
		}
		return quoted.append('"').toString();
	}

	private static String param(HttpExchange ex, String name) {
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private void file(HttpExchange ex) throws IOException {
		File file = folder == null ? null : new File(folder, ex.getRequestURI().getPath()).getCanonicalFile();
		if (file == null || !file.isFile() || !file.getPath().startsWith(folder.getCanonicalPath())) {
			send(ex, 404, "not found");
		} else {
			send(ex, 200, Files.readAllBytes(file.toPath()));
		}
	}

	private static void send(HttpExchange ex, int code, String json) throws IOException {
		send(ex, code, json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? new File(args[1]) : null);
		System.out.println("stand-in weather and update server at " + server.url());
	}
}
