/*
 * Stand-in for the outside web services the app calls: the place search, the nearest place of a
 * position and the weather of a place (YahooClient), the translation service (TranslateUtils) and
 * the photo search, owner info and photo files (WeatherRequest in WeatherFragment and
 * MyWidgetProvider). Its data is places.json beside it.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInServer {

    private static final int MAX_RESULTS = 20;
    private static final Pattern IMAGE = Pattern.compile("^/([^/]+)/([^/_]+)_([^/_]+)_b\\.jpg$");

    private final JsonObject data;

    private StandInServer(JsonObject data) {
        this.data = data;
    }

    /**
     * Starts the server on 127.0.0.1 at the given port (0: any free port). getAddress().getPort()
     * gives the port, stop(0) stops it.
     */
    public static HttpServer start(int port) throws IOException {
        Reader reader = new InputStreamReader(StandInServer.class.getResourceAsStream("places.json"), "UTF-8");
        final StandInServer standIn;
        try {
            standIn = new StandInServer(JsonParser.parseReader(reader).getAsJsonObject());
        } finally {
            reader.close();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    standIn.answer(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 400, error(String.valueOf(e.getMessage())));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        Matcher image = IMAGE.matcher(path);
        if (path.equals("/geo/search")) {
            send(exchange, 200, search(params.get("q")));
        } else if (path.equals("/geo/nearest")) {
            send(exchange, 200, nearest(Double.parseDouble(params.get("lat")), Double.parseDouble(params.get("lon"))));
        } else if (path.equals("/weather")) {
            JsonObject place = placeByKey(params.get("w"));
            if (place == null) {
                send(exchange, 404, error("unknown place key"));
            } else {
                send(exchange, 200, weather(place, !"f".equalsIgnoreCase(params.get("u"))));
            }
        } else if (path.equals("/translate")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("text", translate(params.get("q"), params.get("from"), params.get("to")));
            send(exchange, 200, answer);
        } else if (path.startsWith("/services/rest") && "flickr.photos.search".equals(params.get("method"))) {
            // Without per_page, at most 20 photos are sent, and a larger per_page is cut to 20.
            // Flickr's default page is 100 photos and its maximum is 500.
            send(exchange, 200, photos(params.get("tags"), params.containsKey("per_page") ? Integer.parseInt(params.get("per_page")) : MAX_RESULTS));
        } else if (path.startsWith("/services/rest") && "flickr.people.getInfo".equals(params.get("method"))) {
            JsonObject person = person(params.get("user_id"));
            send(exchange, person == null ? 404 : 200, person == null ? error("unknown user") : person);
        } else if (image.matches() && photo(image.group(1), image.group(2), image.group(3))) {
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            byte[] jpeg = image(image.group(2));
            exchange.sendResponseHeaders(200, jpeg.length);
            exchange.getResponseBody().write(jpeg);
        } else {
            send(exchange, 404, error("not found"));
        }
    }

    private JsonArray places() {
        return data.getAsJsonArray("places");
    }

    private JsonObject placeByKey(String key) {
        for (JsonElement e : places()) {
            if (e.getAsJsonObject().get("key").getAsString().equals(key)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A place as YahooClient reads it, without its weather and photos. */
    private static JsonObject summary(JsonObject place) {
        JsonObject s = new JsonObject();
        for (String field : new String[]{"key", "name", "label", "timeZone", "lat", "lon"}) {
            s.add(field, place.get(field));
        }
        return s;
    }

    private JsonObject search(String text) {
        String q = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement e : places()) {
            JsonObject place = e.getAsJsonObject();
            if (found.size() < MAX_RESULTS && place.get("name").getAsString().toLowerCase(Locale.ROOT).contains(q)) {
                found.add(summary(place));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("places", found);
        return answer;
    }

    /** The place at the least great-circle distance from the position, null without places. */
    private JsonObject nearest(double lat, double lon) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement e : places()) {
            JsonObject place = e.getAsJsonObject();
            double pLat = Math.toRadians(place.get("lat").getAsDouble());
            double pLon = Math.toRadians(place.get("lon").getAsDouble());
            double a = Math.pow(Math.sin((pLat - Math.toRadians(lat)) / 2), 2) + Math.cos(pLat)
                    * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin((pLon - Math.toRadians(lon)) / 2), 2);
            double distance = 2 * Math.asin(Math.min(1, Math.sqrt(a)));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("place", best == null ? JsonNull.INSTANCE : summary(best));
        return answer;
    }

    /** The weather of a place as a channel (the shape of model.Weather), in °C or °F. */
    private JsonObject weather(JsonObject place, boolean celsius) {
        JsonObject w = place.getAsJsonObject("weather");
        String zone = place.get("timeZone").getAsString();
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy hh:mm a z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(zone));
        // Only the report time changes between calls; the readings are fixed from places.json,
        // unlike a live weather service.
        String now = format.format(new Date());

        JsonObject units = new JsonObject();
        units.addProperty("temperature", celsius ? "C" : "F");
        units.addProperty("distance", celsius ? "km" : "mi");
        units.addProperty("pressure", celsius ? "mb" : "in");
        units.addProperty("speed", celsius ? "km/h" : "mph");

        JsonObject location = new JsonObject();
        location.addProperty("city", place.get("name").getAsString());
        location.addProperty("country", place.get("label").getAsString());
        location.addProperty("region", "");
        location.addProperty("name", place.get("name").getAsString() + ", " + place.get("label").getAsString());

        JsonObject wind = new JsonObject();
        wind.addProperty("chill", temp(w.get("chill").getAsInt(), celsius));
        wind.addProperty("direction", w.get("direction").getAsInt());
        wind.addProperty("speed", celsius ? w.get("speed").getAsDouble() : round(w.get("speed").getAsDouble() / 1.609344));

        JsonObject atmosphere = new JsonObject();
        atmosphere.addProperty("humidity", w.get("humidity").getAsInt());
        atmosphere.addProperty("pressure", celsius ? w.get("pressure").getAsDouble() : round(w.get("pressure").getAsDouble() * 0.02953));
        atmosphere.addProperty("rising", w.get("rising").getAsInt());
        atmosphere.addProperty("visibility", celsius ? w.get("visibility").getAsDouble() : round(w.get("visibility").getAsDouble() / 1.609344));

        JsonObject astronomy = new JsonObject();
        astronomy.addProperty("sunrise", w.get("sunrise").getAsString());
        astronomy.addProperty("sunset", w.get("sunset").getAsString());

        JsonObject condition = new JsonObject();
        condition.addProperty("temp", temp(w.get("temp").getAsInt(), celsius));
        condition.addProperty("code", w.get("code").getAsInt());
        condition.addProperty("text", w.get("text").getAsString());
        condition.addProperty("date", now);

        JsonArray forecast = new JsonArray();
        for (JsonElement e : w.getAsJsonArray("forecast")) {
            JsonObject day = e.getAsJsonObject().deepCopy();
            day.addProperty("low", temp(day.get("low").getAsInt(), celsius));
            day.addProperty("high", temp(day.get("high").getAsInt(), celsius));
            forecast.add(day);
        }
        JsonObject item = new JsonObject();
        item.add("condition", condition);
        item.add("forecast", forecast);

        JsonObject channel = new JsonObject();
        channel.add("units", units);
        channel.add("location", location);
        channel.add("wind", wind);
        channel.add("atmosphere", atmosphere);
        channel.add("astronomy", astronomy);
        channel.add("item", item);
        channel.addProperty("lastUpdate", now);
        channel.addProperty("timeZone", zone);

        JsonObject results = new JsonObject();
        results.add("channel", channel);
        JsonObject query = new JsonObject();
        query.addProperty("count", 1);
        query.add("results", results);
        JsonObject answer = new JsonObject();
        answer.add("query", query);
        return answer;
    }

    private static int temp(int celsius, boolean inCelsius) {
        return inCelsius ? celsius : (int) Math.round(celsius * 9 / 5.0 + 32);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** The word list's translation of the text; unknown text comes back unchanged. */
    private String translate(String text, String from, String to) {
        JsonObject words = data.getAsJsonObject("words").getAsJsonObject(from);
        JsonObject list = words == null ? null : words.getAsJsonObject(to);
        JsonElement word = list == null || text == null ? null : list.get(text.toLowerCase(Locale.ROOT));
        return word == null ? text : word.getAsString();
    }

    private JsonObject photos(String tag, int perPage) {
        JsonArray found = new JsonArray();
        for (JsonElement e : places()) {
            JsonObject place = e.getAsJsonObject();
            if (place.get("name").getAsString().equalsIgnoreCase(tag) && place.has("photos")) {
                for (JsonElement photo : place.getAsJsonArray("photos")) {
                    if (found.size() < Math.min(perPage, MAX_RESULTS)) {
                        found.add(photo);
                    }
                }
            }
        }
        JsonObject photos = new JsonObject();
        photos.addProperty("page", 1);
        // Only page (always 1), total and photo are sent, and total counts the photos sent rather
        // than all matches. Flickr also sends pages and perpage, and its total counts every match.
        photos.addProperty("total", found.size());
        photos.add("photo", found);
        JsonObject answer = new JsonObject();
        answer.add("photos", photos);
        answer.addProperty("stat", "ok");
        return answer;
    }

    private boolean photo(String server, String id, String secret) {
        for (JsonElement e : places()) {
            JsonObject place = e.getAsJsonObject();
            for (JsonElement p : place.has("photos") ? place.getAsJsonArray("photos") : new JsonArray()) {
                JsonObject photo = p.getAsJsonObject();
                if (photo.get("server").getAsString().equals(server) && photo.get("id").getAsString().equals(id)
                        && photo.get("secret").getAsString().equals(secret)) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject person(String userId) {
        JsonObject owner = userId == null ? null : data.getAsJsonObject("owners").getAsJsonObject(userId);
        if (owner == null) {
            return null;
        }
        JsonObject person = new JsonObject();
        person.addProperty("id", userId);
        person.add("realname", content(owner.get("realname").getAsString()));
        person.add("username", content(owner.get("username").getAsString()));
        JsonObject answer = new JsonObject();
        answer.add("person", person);
        answer.addProperty("stat", "ok");
        return answer;
    }

    private static JsonObject content(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("_content", text);
        return o;
    }

    /** A JPEG of one solid colour picked from the photo id. */
    private static byte[] image(String id) throws IOException {
        BufferedImage image = new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(id.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                if (!params.containsKey(name)) {
                    params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
