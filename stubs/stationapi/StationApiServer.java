/*
 * Stand-in for the station API server that the app's URLs name, which can't be had here: a small
 * working replacement that computes every answer from the station data file beside it
 * (stations.tsv). The app reaches it through the JVM's http.proxyHost / http.proxyPort settings,
 * whatever host a URL names; requests are told apart by their path.
 *
 * Run alone: java -cp target/classes stationapi.StationApiServer [port] [data file]
 */
package stationapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StationApiServer {

	/** Stations further than this from the asked location are not local. */
	static final double LOCAL_RADIUS_KM = 100;

	static class Station {
		String id, callsign, dial, band, genre, subgenre, city, state, country;
		double latitude, longitude;
		String streamUrl, encoding, imageUrl, artist, title;
	}

	private final List<Station> stations;
	private final HttpServer server;

	public StationApiServer(int port, File dataFile) throws IOException {
		stations = load(dataFile);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File data = new File(args.length > 1 ? args[1] : "stubs/stationapi/stations.tsv");
		StationApiServer server = new StationApiServer(port, data);
		server.start();
		System.out.println("Station API stand-in listening on 127.0.0.1:" + server.getPort());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
		((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	static List<Station> load(File file) throws IOException {
		List<Station> list = new ArrayList<>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#") || line.startsWith("id\t")) {
				continue;
			}
			String[] f = line.split("\t", -1);
			Station s = new Station();
			s.id = f[0];
			s.callsign = f[1];
			s.dial = f[2];
			s.band = f[3];
			s.genre = f[4];
			s.subgenre = f[5];
			s.city = f[6];
			s.state = f[7];
			s.country = f[8];
			s.latitude = Double.parseDouble(f[9]);
			s.longitude = Double.parseDouble(f[10]);
			s.streamUrl = f[11];
			s.encoding = f[12];
			s.imageUrl = f[13];
			s.artist = f[14];
			s.title = f[15];
			list.add(s);
		}
		return list;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String path = uri.getRawPath();
			Map<String, String> q = query(uri.getRawQuery());
			String name = path.substring(path.lastIndexOf('/') + 1);
			switch (name) {
			case "uberstationurlxml.php":
				xml(exchange, streamInfo(q));
				return;
			case "station_search.php":
				xml(exchange, stationSearch(q));
				return;
			case "autocomplete_by_artist.php":
				xml(exchange, artistSuggestions(q));
				return;
			case "darstations.php":
				xml(exchange, localStations(q));
				return;
			case "onnow_api.php":
				xml(exchange, onNow(q));
				return;
			case "playlist.php":
				xml(exchange, playlistSearch(q));
				return;
			case "guide_search_latest_by_multi.php":
				xml(exchange, stationsPlayingArtist(q));
				return;
			case "related_stations_api.php":
				xml(exchange, relatedStations(q));
				return;
			default:
				media(exchange, uri);
			}
		} catch (RuntimeException e) {
			send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	private Station byCallsign(String callsign) {
		for (Station s : stations) {
			if (s.callsign.equalsIgnoreCase(callsign.trim())) {
				return s;
			}
		}
		return null;
	}

	// uberstationurlxml.php?station_id=... or ?callsign=...
	String streamInfo(Map<String, String> q) {
		StringBuilder out = new StringBuilder("<uberurl>");
		for (Station s : stations) {
			boolean match = q.containsKey("station_id") ? s.id.equals(q.get("station_id").trim())
					: s.callsign.equalsIgnoreCase(q.getOrDefault("callsign", "").trim());
			if (match) {
				out.append("<stations>");
				tag(out, "callsign", s.callsign);
				tag(out, "url", s.streamUrl);
				tag(out, "encoding", s.encoding);
				tag(out, "websiteurl", website(s));
				out.append("</stations>");
			}
		}
		return out.append("</uberurl>").toString();
	}

	// station_search.php?search_term=GENRE&offset=N&page_size=N: stations of that genre or sub-genre
	String stationSearch(Map<String, String> q) {
		String term = q.getOrDefault("search_term", "").trim();
		int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
		int pageSize = Integer.parseInt(q.getOrDefault("page_size", "20"));
		List<Station> found = new ArrayList<>();
		for (Station s : stations) {
			if (!term.isEmpty() && (s.genre.equalsIgnoreCase(term) || s.subgenre.equalsIgnoreCase(term))) {
				found.add(s);
			}
		}
		StringBuilder out = new StringBuilder("<results>");
		for (int i = offset; i < Math.min(found.size(), offset + pageSize); i++) {
			Station s = found.get(i);
			out.append("<station>");
			tag(out, "station_id", s.id);
			tag(out, "callsign", s.callsign);
			tag(out, "ubergenre", s.genre);
			tag(out, "subgenre", s.subgenre);
			tag(out, "country", s.country);
			out.append("</station>");
		}
		return out.append("</results>").toString();
	}

	// autocomplete_by_artist.php?search_term=PREFIX*&page_size=N: artist names on now with that prefix
	String artistSuggestions(Map<String, String> q) {
		String prefix = q.getOrDefault("search_term", "").replace("*", "").trim().toLowerCase(Locale.ROOT);
		int pageSize = Integer.parseInt(q.getOrDefault("page_size", "5"));
		TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		for (Station s : stations) {
			if (!s.artist.isEmpty() && !prefix.isEmpty() && s.artist.toLowerCase(Locale.ROOT).startsWith(prefix)) {
				names.add(s.artist);
			}
		}
		StringBuilder out = new StringBuilder("<artists>");
		for (String n : names) {
			if (pageSize-- <= 0) {
				break;
			}
			tag(out, "artist", n);
		}
		return out.append("</artists>").toString();
	}

	// darstations.php?latitude=..&longitude=..: stations within LOCAL_RADIUS_KM, nearest first
	String localStations(Map<String, String> q) {
		final double lat = Double.parseDouble(q.get("latitude"));
		final double lon = Double.parseDouble(q.get("longitude"));
		List<Station> near = new ArrayList<>();
		for (Station s : stations) {
			if (distanceKm(lat, lon, s.latitude, s.longitude) <= LOCAL_RADIUS_KM) {
				near.add(s);
			}
		}
		near.sort((a, b) -> Double.compare(distanceKm(lat, lon, a.latitude, a.longitude),
				distanceKm(lat, lon, b.latitude, b.longitude)));
		return stationList(near);
	}

	// related_stations_api.php?callsign=..: the other stations of that station's genre
	String relatedStations(Map<String, String> q) {
		Station of = byCallsign(q.getOrDefault("callsign", ""));
		List<Station> related = new ArrayList<>();
		for (Station s : stations) {
			if (of != null && s != of && s.genre.equalsIgnoreCase(of.genre)) {
				related.add(s);
			}
		}
		return stationList(related);
	}

	private String stationList(List<Station> list) {
		StringBuilder out = new StringBuilder("<stations>");
		for (Station s : list) {
			out.append("<station>");
			tag(out, "station_id", s.id);
			tag(out, "callsign", s.callsign);
			tag(out, "dial", s.dial);
			tag(out, "band", s.band);
			tag(out, "city", s.city);
			tag(out, "state", s.state);
			tag(out, "country", s.country);
			tag(out, "genre", s.genre);
			tag(out, "websiteurl", website(s));
			tag(out, "imageurl", s.imageUrl);
			tag(out, "description", s.genre + " from " + s.city);
			tag(out, "encoding", s.encoding);
			out.append("</station>");
		}
		return out.append("</stations>").toString();
	}

	// onnow_api.php?callsign=X or ?callsign_list=A;B;: the song on now of each known station
	String onNow(Map<String, String> q) {
		String list = q.containsKey("callsign_list") ? q.get("callsign_list") : q.getOrDefault("callsign", "");
		StringBuilder out = new StringBuilder("<onnow>");
		for (String callsign : list.split(";")) {
			Station s = callsign.trim().isEmpty() ? null : byCallsign(callsign);
			if (s != null) {
				out.append("<event>");
				tag(out, "callsign", s.callsign);
				tag(out, "artist", s.artist);
				tag(out, "title", s.title);
				tag(out, "event_expires_seconds", "20");
				out.append("</event>");
			}
		}
		return out.append("</onnow>").toString();
	}

	// playlist.php?q=TEXT: stations whose song on now names TEXT in its artist or title
	String playlistSearch(Map<String, String> q) {
		String text = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
		StringBuilder out = new StringBuilder("<playlist>");
		for (Station s : stations) {
			if (!text.isEmpty() && (s.artist.toLowerCase(Locale.ROOT).contains(text)
					|| s.title.toLowerCase(Locale.ROOT).contains(text))) {
				out.append("<station>");
				tag(out, "station_id", s.id);
				tag(out, "callsign", s.callsign);
				tag(out, "artist", s.artist);
				tag(out, "title", s.title);
				tag(out, "genre", s.genre);
				tag(out, "songstamp", String.valueOf(System.currentTimeMillis() / 1000));
				out.append("</station>");
			}
		}
		return out.append("</playlist>").toString();
	}

	// guide_search_latest_by_multi.php?artist=NAME: stations playing that artist now
	String stationsPlayingArtist(Map<String, String> q) {
		String artist = q.getOrDefault("artist", "").trim();
		StringBuilder out = new StringBuilder("<results>");
		for (Station s : stations) {
			if (!artist.isEmpty() && s.artist.equalsIgnoreCase(artist)) {
				out.append("<station>");
				tag(out, "callsign", s.callsign);
				tag(out, "songcontrol_id", s.id);
				tag(out, "songlist_id", s.id + "-" + Math.abs(s.title.hashCode()));
				tag(out, "songstamp", String.valueOf(System.currentTimeMillis() / 1000));
				tag(out, "songtitle", s.title);
				tag(out, "songartist", s.artist);
				out.append("</station>");
			}
		}
		return out.append("</results>").toString();
	}

	/** A station's stream answers some audio bytes, its logo a small image; anything else is 404. */
	private void media(HttpExchange exchange, URI uri) throws IOException {
		String path = uri.getRawPath();
		for (Station s : stations) {
			if (URI.create(s.streamUrl).getRawPath().equals(path) && path.startsWith("/stream/")) {
				byte[] audio = new byte[8192];
				for (int i = 0; i < audio.length; i++) {
					audio[i] = (byte) (i * 31 + s.id.hashCode());
				}
				send(exchange, 200, "audio/mpeg", audio);
				return;
			}
			if (URI.create(s.imageUrl).getRawPath().equals(path)) {
				send(exchange, 200, "image/png", logo(s));
				return;
			}
		}
		send(exchange, 404, "text/plain", ("Nothing at " + path).getBytes(StandardCharsets.UTF_8));
	}

	/** A solid 32x32 square in a colour taken from the call sign. */
	static byte[] logo(Station s) throws IOException {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = s.callsign.hashCode() & 0xFFFFFF;
		for (int x = 0; x < 32; x++) {
			for (int y = 0; y < 32; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	static String website(Station s) {
		return "http://" + s.callsign.toLowerCase(Locale.ROOT) + ".radio.test/";
	}

	static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static void tag(StringBuilder out, String name, String value) {
		out.append('<').append(name).append('>');
		out.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		out.append("</").append(name).append('>');
	}

	private static void xml(HttpExchange exchange, String body) throws IOException {
		send(exchange, 200, "text/xml; charset=utf-8",
				("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
