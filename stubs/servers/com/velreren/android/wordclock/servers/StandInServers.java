// Stand-ins for the two web services the world map asks (they cannot be reached here): small
// HTTP servers on 127.0.0.1 that answer in the services' formats. The time zone server hands the
// work to the timeshape library; the weather server says the sun is up where local solar time is
// between 6 and 18 and gives a temperature that falls with the distance from the equator.
package com.velreren.android.wordclock.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.iakovlev.timeshape.TimeZoneEngine;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public final class StandInServers {
    private static TimeZoneEngine engine;

    /** Starts the time zone server; returns the address to put under "timeZoneApiUrl". */
    public static String startTimeZoneServer() throws IOException {
        // Reads only location; the Google Time Zone API also requires timestamp and key
        // parameters.
        return start("/maps/api/timezone/json", exchange -> {
            String[] location = query(exchange).get("location").split(",");
            Optional<ZoneId> zone = engine().query(Double.parseDouble(location[0]), Double.parseDouble(location[1]));
            // the open sea has only nautical zones (Etc/GMT+n), where the service finds none
            return zone.isPresent() && !zone.get().getId().startsWith("Etc/") ? "{\"status\":\"OK\",\"timeZoneId\":\"" + zone.get().getId() + "\"}"
                    : "{\"status\":\"ZERO_RESULTS\"}";
        });
    }

    /** Starts the weather server; returns the address to put under "weatherApiUrl". */
    public static String startWeatherServer() throws IOException {
        return start("/data/2.5/weather", exchange -> {
            Map<String, String> query = query(exchange);
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            double solarHours = ((System.currentTimeMillis() / 3600000.0 + lon / 15) % 24 + 24) % 24;
            // Only 01d or 01n; the real weather service gives other icons with the weather.
            String icon = solarHours >= 6 && solarHours < 18 ? "01d" : "01n";
            double kelvin = 303.15 - 0.6 * Math.abs(lat);
            return "{\"coord\":{\"lat\":" + lat + ",\"lon\":" + lon + "},\"weather\":[{\"icon\":\"" + icon
                    + "\"}],\"main\":{\"temp\":" + kelvin + "}}";
        });
    }

    private static synchronized TimeZoneEngine engine() {
        if (engine == null) {
            engine = TimeZoneEngine.initialize();
        }
        return engine;
    }

    private interface Answer {
        String answer(HttpExchange exchange);
    }

    private static String start(String path, Answer answer) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                int status = 200;
                try {
                    body = answer.answer(exchange).getBytes(StandardCharsets.UTF_8);
                } catch (RuntimeException e) {
                    status = 400;
                    body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> result = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            result.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        return result;
    }
}
