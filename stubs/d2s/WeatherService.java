// Stand-in for the d2s.php weather service, which can't be had: a small HTTP server on
// 127.0.0.1 port 80 (the JDK's com.sun.net.httpserver) that answers action=search and
// action=update from the cities in cities.txt beside it, dating the days from today.
package d2s;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherService {
	// the fields of a cities.txt line after cid, pinyin and name, as the service names them
	private static final String[] SK = { "holiday", "lunar", "skgx", "skwd", "sksd", "skap", "skfl", "skfx",
			"skfxrank", "rc", "rl" };
	private static final String[] DAY = { "tq", "wd", "fx", "fl" };
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return; // already serving, from this JVM's other class loader
		}
		server.createContext("/d2s.php", WeatherService::answer);
		server.start();
	}

	static void answer(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String kv : (query == null ? "" : query).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		List<String[]> cities = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get("stubs/d2s/cities.txt")))
			if (!line.startsWith("#"))
				cities.add(line.split("\\|"));

		StringBuilder x = new StringBuilder();
		if ("search".equals(q.get("action")))
			search(cities, q.get("py") == null ? "" : q.get("py").toLowerCase(), x);
		else if ("update".equals(q.get("action")))
			update(cities, q.get("cid"), x);
		if (x.length() == 0)
			x.append("<errorflag>1</errorflag><errorinfo>没有找到该城市</errorinfo>");

		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><wservicexml>" + x + "</wservicexml>")
				.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static void search(List<String[]> cities, String py, StringBuilder x) {
		StringBuilder found = new StringBuilder();
		int n = 0;
		for (String[] c : cities)
			if (py.length() > 0 && (c[1].contains(py) || c[2].contains(py))) {
				found.append("<city>").append(el("cid", c[0])).append(el("cname", c[2])).append("</city>");
				n++;
			}
		if (n > 0)
			x.append(el("errorflag", "0")).append(el("citiesnum", "" + n)).append(found);
	}

	static void update(List<String[]> cities, String cid, StringBuilder x) {
		for (String[] c : cities) {
			if (!c[0].equals(cid))
				continue;
			Calendar day = Calendar.getInstance(Locale.CHINA);
			x.append(el("errorflag", "0")).append(el("cityname", c[2]))
					.append(el("skdate", new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(day.getTime())));
			for (int i = 0; i < SK.length; i++) {
				x.append(el(SK[i], c[3 + i]));
				if (SK[i].equals("lunar"))
					x.append(el("skupdate", new SimpleDateFormat("HH:mm").format(day.getTime())));
			}
			for (int d = 0; d < 14; d++) {
				String tag = (d % 2 == 0 ? "d" : "n") + (d / 2 + 1);
				x.append('<').append(tag).append('>')
						.append(el("xdate", new SimpleDateFormat("M月d日", Locale.CHINA).format(day.getTime())))
						.append(el("weekday", new SimpleDateFormat("EEEE", Locale.CHINA).format(day.getTime())));
				String[] v = c[3 + SK.length + d].split(",");
				for (int i = 0; i < DAY.length; i++)
					x.append(el(DAY[i], v[i]));
				x.append("</").append(tag).append('>');
				if (d % 2 == 1)
					day.add(Calendar.DATE, 1);
			}
		}
	}

	static String el(String name, String text) {
		return "<" + name + ">" + text + "</" + name + ">";
	}
}
