/*
 * Stand-in for the sign-in server of com.normeria.StartActivity, an outside server that is not
 * part of the app. It answers the three requests of R.string.sendEnter, downloadCertKey and
 * getConfiguration on 127.0.0.1 from its own small data below.
 * Start it with: java stubs/server/pinserver/PinServer.java
 */
package pinserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PinServer {
    public static final int PORT = 47831;

    /** One code's account: its credentials, the files of its archive and its servers. */
    static class Account {
        final String code, name, pass, site, cookieId;
        final Map<String, String> files = new LinkedHashMap<>();
        final Map<String, String[]> servers = new LinkedHashMap<>();

        Account(String code, String name, String pass, String site, String cookieId) {
            this.code = code;
            this.name = name;
            this.pass = pass;
            this.site = site;
            this.cookieId = cookieId;
        }

        Account file(String fileName, String text) {
            files.put(fileName, text);
            return this;
        }

        /** address, port, proto, country */
        Account server(String key, String... entry) {
            servers.put(key, entry);
            return this;
        }
    }

    static final String CA = "-----BEGIN CERTIFICATE-----\nstand-in certificate of the sign-in server\n-----END CERTIFICATE-----\n";

    static final List<Account> ACCOUNTS = List.of(
            new Account("AB123", "alice@vpnasia", "tulip7", "https://provider.example/welcome", "c-7001")
                    .file("ca.crt", CA).file("client.key", "stand-in key of alice\n")
                    .server("sg1", "asia-sg1.provider.example", "443", "tcp", "SG")
                    .server("jp1", "asia-jp1.provider.example", "1194", "udp", "JP"),
            // No archive: the archive request fails
            new Account("NOZIP", "bob@vpnasia", "maple3", "https://provider.example/welcome", "c-7002")
                    .server("sg1", "asia-sg1.provider.example", "1194", "udp", "SG"),
            // No servers: the configuration request fails
            new Account("NOCFG", "carol@vpnasia", "cedar5", "https://provider.example/welcome", "c-7003")
                    .file("ca.crt", CA));

    private final HttpServer server;

    public PinServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/enter", exchange -> {
            Account account = find(query(exchange).get("code"), null, null);
            String data = account == null ? "\"session\":\"invalid\"" : "\"session\":\"" + UUID.randomUUID()
                    + "\",\"un\":\"" + account.name + "\",\"ps\":\"" + account.pass + "\",\"site_access\":\""
                    + account.site + "\",\"cookie_id\":\"" + account.cookieId + "\"";
            send(exchange, 200, ("{\"data\":{" + data + "}}").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/archive", exchange -> {
            Map<String, String> query = query(exchange);
            Account account = find(null, query.get("name"), a -> a.cookieId.equals(query.get("cookie_id")));
            if (account == null || account.files.isEmpty()) {
                send(exchange, 404, new byte[0]);
                return;
            }
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                for (Map.Entry<String, String> file : account.files.entrySet()) {
                    out.putNextEntry(new ZipEntry(file.getKey()));
                    out.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                    out.closeEntry();
                }
            }
            send(exchange, 200, zip.toByteArray());
        });
        server.createContext("/configuration", exchange -> {
            Map<String, String> query = query(exchange);
            Account account = find(null, query.get("name"), a -> a.pass.equals(query.get("pass")));
            if (account == null || account.servers.isEmpty()) {
                send(exchange, 404, new byte[0]);
                return;
            }
            StringBuilder json = new StringBuilder("{\"data\":{\"status\":\"active\"");
            for (Map.Entry<String, String[]> entry : account.servers.entrySet()) {
                String[] s = entry.getValue();
                json.append(",\"").append(entry.getKey()).append("\":{\"address\":\"").append(s[0])
                        .append("\",\"port\":\"").append(s[1]).append("\",\"proto\":\"").append(s[2])
                        .append("\",\"country\":\"").append(s[3]).append("\"}");
            }
            send(exchange, 200, json.append("}}").toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    private static Account find(String code, String name, java.util.function.Predicate<Account> check) {
        for (Account account : ACCOUNTS) {
            if (code != null ? account.code.equalsIgnoreCase(code) : account.name.equals(name) && check.test(account)) {
                return account;
            }
        }
        return null;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new PinServer(port).start();
        System.out.println("Sign-in server stand-in on 127.0.0.1:" + port + "; codes: AB123, NOZIP, NOCFG");
    }
}
