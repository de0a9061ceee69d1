// Stand-in for the app's server, for this machine only: the version check (/version), the APK
// download (/app.apk, a small placeholder) and file upload (/upload, stored under target/uploads).
// Run: java stubs/server/AppServer.java [port, 8686] [versionCode, 13]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves three routes on the loopback address only: /version answers JSON with the versionCode
 * from the command line and the local /app.apk url; /app.apk sends a zip holding one text entry;
 * /upload keeps only the first filename and the bytes between the first blank line and the
 * boundary, writing them under target/uploads by base name, replacing any same-named file.
 */
public class AppServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8686;
        String versionCode = args.length > 1 ? args[1] : "13";
        Path uploads = Files.createDirectories(Paths.get("target", "uploads"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/version", exchange -> answer(exchange, 200, "{\"versionCode\":" + versionCode
                + ",\"url\":\"http://localhost:" + port + "/app.apk\"}"));
        server.createContext("/app.apk", exchange -> answer(exchange, 200, placeholderApk()));
        server.createContext("/upload", exchange -> {
            // One multipart part: its file name from Content-Disposition, its bytes up to the boundary.
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("filename=\"([^\"]+)\"").matcher(body);
            int start = body.indexOf("\r\n\r\n");
            int end = type == null ? -1 : body.indexOf("\r\n--" + type.replaceAll(".*boundary=", ""), start);
            if (!name.find() || start < 0 || end < 0) {
                answer(exchange, 400, "not a multipart upload");
                return;
            }
            Path file = uploads.resolve(Paths.get(name.group(1)).getFileName());
            Files.write(file, body.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1));
            answer(exchange, 200, "{\"stored\":\"" + file.getFileName() + "\",\"size\":" + Files.size(file) + "}");
        });
        server.start();
        System.out.println("app server stand-in on http://localhost:" + port + ", version " + versionCode);
    }

    private static byte[] placeholderApk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("placeholder.txt"));
            zip.write("APK placeholder from the app server stand-in".getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        answer(exchange, code, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
