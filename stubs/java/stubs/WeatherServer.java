/*
 * Stands in for the weather service that lxWeather asks (http://t.weather.sojson.com/api/weather/city/<code>,
 * an HTTP JSON service that can't be had here).
 *
 * The app's URL stays as it is: the JVM's http.proxyHost and http.proxyPort point at this server, which
 * answers the proxied GET /api/weather/city/<code> with the JSON that lxWeather.lxChian.lxWeatherInFo
 * reads (message, status, date, time, cityInfo, data with forecast and yesterday), computed from
 * stubs/weather-data.tsv and today's date. A code that file has no city for is answered with status 404
 * in the JSON, which is where the app's parser looks for it (HttpRequest drops the body of a non-200 reply).
 *
 * Start it from the project's root:  java stubs/java/stubs/WeatherServer.java 8089
 * then run the app's JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8089.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class WeatherServer {
    static final String DATA = "stubs/weather-data.tsv";
    static final String PATH = "/api/weather/city/";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = start(port);
        System.out.println("WeatherServer: port " + server.getAddress().getPort() + ", data " + DATA);
    }

    /** Listens on the loopback address (port 0: any free port) until stopped. */
    public static HttpServer start(int port) throws IOException {
        Map<String, City> cities = load();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, ex -> {
            String code = ex.getRequestURI().getPath().substring(PATH.length());
            byte[] body = reply(code, cities.get(code), LocalDateTime.now()).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static class City {
        String[] info;                                   // code, city, parent, shidu, pm25, pm10, quality, wendu, ganmao, sunrise, sunset
        final TreeMap<Integer, String[]> days = new TreeMap<>();   // offset from today -> code, offset, high, low, type, fx, fl, aqi, notice
    }

    static Map<String, City> load() throws IOException {
        Map<String, City> cities = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            String[] rest = java.util.Arrays.copyOfRange(f, 1, f.length);
            City city = cities.computeIfAbsent(rest[0], k -> new City());
            if (f[0].equals("city")) {
                city.info = rest;
            } else {
                city.days.put(Integer.parseInt(rest[1]), rest);
            }
        }
        cities.values().removeIf(c -> c.info == null);
        return cities;
    }

    static String reply(String code, City city, LocalDateTime now) {
        StringBuilder sb = new StringBuilder("{");
        if (city == null) {
            field(sb, "message", "no weather for city code " + code).append(',');
            sb.append("\"status\":404,");
        } else {
            field(sb, "message", "success").append(',');
            sb.append("\"status\":200,");
        }
        field(sb, "date", now.format(DateTimeFormatter.BASIC_ISO_DATE)).append(',');
        field(sb, "time", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        if (city != null) {
            String[] c = city.info;
            sb.append(",\"cityInfo\":{");
            field(sb, "city", c[1]).append(',');
            field(sb, "citykey", c[0]).append(',');
            field(sb, "parent", c[2]).append(',');
            field(sb, "updateTime", now.format(DateTimeFormatter.ofPattern("HH:mm"))).append("},");
            sb.append("\"data\":{");
            field(sb, "shidu", c[3]).append(',');
            sb.append("\"pm25\":").append(c[4]).append(',');
            sb.append("\"pm10\":").append(c[5]).append(',');
            field(sb, "quality", c[6]).append(',');
            field(sb, "wendu", c[7]).append(',');
            field(sb, "ganmao", c[8]).append(',');
            sb.append("\"forecast\":[");
            String sep = "";
            for (String[] d : city.days.tailMap(0).values()) {
                day(sb.append(sep), d, c, now.toLocalDate());
                sep = ",";
            }
            sb.append(']');
            String[] y = city.days.get(-1);
            if (y != null) {
                day(sb.append(",\"yesterday\":"), y, c, now.toLocalDate());
            }
            sb.append('}');
        }
        return sb.append('}').toString();
    }

    /** One forecast day: its date comes from today and the line's offset; high and low carry the service's labels. */
    static void day(StringBuilder sb, String[] d, String[] city, LocalDate today) {
        LocalDate date = today.plusDays(Integer.parseInt(d[1]));
        sb.append('{');
        field(sb, "date", String.format(Locale.ENGLISH, "%02d", date.getDayOfMonth())).append(',');
        field(sb, "high", "高温 " + d[2] + "℃").append(',');
        field(sb, "low", "低温 " + d[3] + "℃").append(',');
        field(sb, "ymd", date.toString()).append(',');
        field(sb, "week", date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.CHINESE)).append(',');
        field(sb, "sunrise", city[9]).append(',');
        field(sb, "sunset", city[10]).append(',');
        sb.append("\"aqi\":").append(d[7]).append(',');
        field(sb, "fx", d[5]).append(',');
        field(sb, "fl", d[6]).append(',');
        field(sb, "type", d[4]).append(',');
        field(sb, "notice", d[8]);
        sb.append('}');
    }

    static StringBuilder field(StringBuilder sb, String name, String value) {
        return sb.append('"').append(name).append("\":\"")
                .append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
    }
}
