// Stand-in for the school's web server (index.php and sendPhoto.php), which cannot be had here.
// Its state is a plain data file (state.txt beside this file is a sample), read on each request
// and written back after a change, so editing that file is what the school's side does:
//   points=25
//   mathNotes=3 4 5
//   shop=1;0 2;0 ...        item id;bought, in shop order
//   homeworks=11;-1 12;0 ... homework id;note (-1 to do, 0 waiting, 1..6 graded)
// Sent photos are saved beside the data file. Alone: java stubs/server/school/SchoolServer.java PORT FILE
package school;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SchoolServer {

    static final int PRICE = 10;

    public static HttpServer start(int port, File stateFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer(exchange, stateFile).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    static String answer(HttpExchange exchange, File stateFile) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (exchange.getRequestURI().getPath().endsWith("/sendPhoto.php")) {
            Map<String, String> form = fields(body);
            Files.write(new File(stateFile.getAbsoluteFile().getParentFile(), form.get("ImageName")).toPath(),
                    Base64.getMimeDecoder().decode(form.get("base64")));
            return "";
        }
        Map<String, String> state = new LinkedHashMap<>();
        for (String line : Files.readAllLines(stateFile.toPath(), StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (eq > 0) state.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        Map<String, String> query = fields(exchange.getRequestURI().getRawQuery());
        String action = query.getOrDefault("action", "");
        switch (action) {
            case "getPoints":
                return state.get("points");
            case "getMathNotes":
                return lines(state.get("mathNotes"));
            case "getShop":
                return lines(state.get("shop"));
            case "getHomeworks":
                return lines(state.get("homeworks"));
            case "buy":
                int points = Integer.parseInt(state.get("points"));
                if (points < PRICE) return "0";
                state.put("points", "" + (points - PRICE));
                state.put("shop", set(state.get("shop"), query.get("id"), "1"));
                break;
            case "setHomeworks":
                state.put("homeworks", set(state.get("homeworks"), query.get("id"), query.get("note")));
                break;
            default:
                return "";
        }
        StringBuilder file = new StringBuilder();
        state.forEach((key, value) -> file.append(key).append('=').append(value).append('\n'));
        Files.write(stateFile.toPath(), file.toString().getBytes(StandardCharsets.UTF_8));
        return "1";
    }

    /** "3 4 5" as the lines "3\n4\n5\n". */
    static String lines(String list) {
        StringBuilder out = new StringBuilder();
        for (String entry : list.trim().split("\\s+")) {
            if (!entry.isEmpty()) out.append(entry).append('\n');
        }
        return out.toString();
    }

    /** The "id;value" entries of list, with id's value replaced. */
    static String set(String list, String id, String value) {
        StringBuilder out = new StringBuilder();
        for (String entry : list.trim().split("\\s+")) {
            out.append(entry.startsWith(id + ";") ? id + ";" + value : entry).append(' ');
        }
        return out.toString().trim();
    }

    static Map<String, String> fields(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form == null) return fields;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }
}
