// Stand-in for the app's web backend, which is not part of this project: it answers POST
// action.php with action=newest from quotes.tsv beside this file and serves the images in img/.
// Run it alone (after a build): java -cp target/classes backend.Backend
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class Backend {
    /** The port that the string baseurl names. */
    public static final int PORT = 8089;
    static final Path DIR = Path.of("stubs", "backend");
    /** The form body of the last action.php request. */
    public static volatile String lastForm;

    public static void main(String[] args) throws IOException {
        start();
    }

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/action.php", Backend::action);
        server.createContext("/img/", exchange -> send(exchange, Files.readAllBytes(DIR.resolve(exchange.getRequestURI().getPath().substring(1)))));
        server.start();
        return server;
    }

    static void action(HttpExchange exchange) throws IOException {
        lastForm = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : lastForm.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        if (!"newest".equals(form.get("action"))) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        // The first line names the fields; the quotes of the category (of all when c_id is 0), newest first.
        List<String> lines = Files.readAllLines(DIR.resolve("quotes.tsv"));
        String[] names = lines.get(0).split("\t");
        List<String[]> quotes = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] fields = line.split("\t", -1);
            if ("0".equals(form.get("c_id")) || fields[2].equals(form.get("c_id")))
                quotes.add(fields);
        }
        quotes.sort(Comparator.comparingInt((String[] fields) -> Integer.parseInt(fields[0])).reversed());
        StringJoiner array = new StringJoiner(",", "[", "]");
        for (String[] fields : quotes) {
            StringJoiner object = new StringJoiner(",", "{", "}");
            for (int i = 0; i < names.length; i++)
                object.add("\"" + names[i] + "\":\"" + fields[i].replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
            array.add(object.toString());
        }
        send(exchange, array.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
