/*
 * Stand-in for the game's high-score server (ScoreSubmitter.HOST), which is not rebuilt:
 * a small server on the JDK's com.sun.net.httpserver, listening on 127.0.0.1.
 *   java stubs/HighScoreServer.java PORT
 * The game reaches it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT (see README).
 *
 * GET /hs/add.php?u=NAME&p=PASSWORD&l=LEVEL&g=GAME&s=SCORE&n=0 keeps, in memory and for each
 * game id, each name's password and best score; a name seen first is registered with its
 * password. A wrong password is answered with one line, "2"; else three lines: "1", the
 * name's rank among that game's best scores (1 is the best) and a message.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class HighScoreServer {
    static class Player {
        final String password;
        int best;

        Player(String password, int best) {
            this.password = password;
            this.best = best;
        }
    }

    private static final Map<String, Map<String, Player>> GAMES = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/hs/add.php", HighScoreServer::add);
        server.start();
        System.out.println("high-score stand-in listening on 127.0.0.1:" + args[0]);
    }

    static synchronized String answer(Map<String, String> query) {
        Map<String, Player> players = GAMES.computeIfAbsent(query.get("g"), g -> new HashMap<>());
        String name = query.get("u");
        int score = Integer.parseInt(query.get("s"));
        Player player = players.computeIfAbsent(name, n -> new Player(query.get("p"), score));
        if (!player.password.equals(query.get("p"))) {
            return "2";
        }
        player.best = Math.max(player.best, score);
        int rank = 1;
        for (Player other : players.values()) {
            if (other.best > player.best) {
                rank++;
            }
        }
        return "1\n" + rank + "\n" + name + ": best " + player.best + " of " + players.size() + " pilots";
    }

    static void add(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] bytes = answer(query).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
