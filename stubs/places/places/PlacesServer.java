// Stand-in for the Google Places web service (a server that can't be had here): answers the
// nearby search on loopback from a places data file, one "name<TAB>lat<TAB>lng" a line. A place is
// in the answer when its great-circle distance to the asked location is within the asked radius,
// nearest first. Run: java stubs/places/places/PlacesServer.java [port] [data file]
package places;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlacesServer {
	static final double RADIUS_OF_EARTH_METERS = 6371009;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		String data = args.length > 1 ? args[1] : "stubs/places/places.tsv";
		HttpServer server = start(port, data);
		System.out.println("Places stand-in at " + url(server));
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free one. */
	public static HttpServer start(int port, String dataFile) throws IOException {
		final List<String[]> places = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty()) {
				places.add(line.split("\t"));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> answer(exchange, places));
		server.start();
		return server;
	}

	/** The nearby search address of a started server, for the app's rethink.places.url. */
	public static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/place/nearbysearch/json";
	}

	static void answer(HttpExchange exchange, List<String[]> places) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		// Only location and radius are read; the real service answers REQUEST_DENIED without a
		// valid key.
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String body;
		try {
			String[] location = query.get("location").split(",");
			double lat = Double.parseDouble(location[0]);
			double lng = Double.parseDouble(location[1]);
			double radius = Double.parseDouble(query.get("radius"));
			List<double[]> found = new ArrayList<double[]>();
			for (int i = 0; i < places.size(); i++) {
				double d = distance(lat, lng, Double.parseDouble(places.get(i)[1]), Double.parseDouble(places.get(i)[2]));
				// No radius cap here; the real service allows at most 50000 metres.
				if (d <= radius) {
					found.add(new double[] {d, i});
				}
			}
			// Nearest first; the real service ranks by prominence unless rankby=distance is asked.
			found.sort((a, b) -> Double.compare(a[0], b[0]));
			StringBuilder results = new StringBuilder();
			for (double[] f : found) {
				String[] p = places.get((int) f[1]);
				// Each result carries only name and location; real results carry many more fields.
				results.append(results.length() == 0 ? "" : ",")
						.append("{\"name\":\"").append(p[0].replace("\\", "\\\\").replace("\"", "\\\""))
						.append("\",\"geometry\":{\"location\":{\"lat\":").append(p[1])
						.append(",\"lng\":").append(p[2]).append("}}}");
			}
			body = "{\"status\":\"" + (found.isEmpty() ? "ZERO_RESULTS" : "OK") + "\",\"results\":[" + results + "]}";
		} catch (RuntimeException e) {
			body = "{\"status\":\"INVALID_REQUEST\",\"results\":[]}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Great-circle distance in metres (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * RADIUS_OF_EARTH_METERS * Math.asin(Math.sqrt(a));
	}
}
