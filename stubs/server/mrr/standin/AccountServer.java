// Stand-in for the game's account service (HTTP), which cannot be had here: it creates accounts
// from the values of the request it is sent, whatever their names, and refuses a login twice.
package mrr.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AccountServer {
    private final Set<String> logins = new HashSet<>();
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery())
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The base address for the client's "accountserver" setting. */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/?";
    }

    public void stop() {
        server.stop(0);
    }

    // The e-mail is the value holding '@'; the login (Base64) is the value before it.
    synchronized String answer(String uri) {
        List<String> values = new ArrayList<>();
        for (String part : uri.split("[?&]")) {
            if (part.contains("=")) values.add(part.substring(part.indexOf('=') + 1));
        }
        for (int i = 1; i < values.size(); i++) {
            String email = URLDecoder.decode(values.get(i), StandardCharsets.UTF_8);
            if (!email.contains("@")) continue;
            String login;
            try {
                login = new String(Base64.getMimeDecoder().decode(URLDecoder.decode(values.get(i - 1), StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return "False|Неверный логин";
            }
            if (!logins.add(login)) return "False|Логин " + login + " уже занят";
            return "True|Аккаунт " + login + " создан, пароль отправлен на " + email;
        }
        return "False|Неверные параметры запроса";
    }
}
