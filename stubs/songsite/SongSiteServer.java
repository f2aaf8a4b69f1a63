// Stand-in for the song site that KeerthanaDetailsActivity downloads missing texts from. It answers
// DetailedKirPoem.asp and DetailSong.asp by id and TableName with an HTML page built from its data
// file (page, table, id and text, tab-separated), and 404 for an id it doesn't hold. The app reaches
// it through the JVM's proxy settings: http.proxyHost=127.0.0.1 and http.proxyPort=<its port>.
package songsite;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class SongSiteServer {
    /**
     * Reads the whole data file once into a map before serving, so edits to the file are not seen
     * until restart. Port 0 binds a free port, which the caller reads from getAddress().
     */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        Map<String, String> songs = new HashMap<>();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            // The limit of 4 keeps tabs inside the text, so "P\tT\t12\ta\tb" gives key "P T 12"
            // and text "a\tb". A line with fewer than three tabs, including an empty line, throws
            // ArrayIndexOutOfBoundsException and stops startup.
            String[] fields = line.split("\t", 4);
            // For duplicate page, table and id, the later line wins.
            songs.put(fields[0] + " " + fields[1] + " " + fields[2], fields[3]);
        }
        // Listens on loopback only; a backlog of 0 leaves the queue length to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            Map<String, String> query = new HashMap<>();
            // A request with no query gives the string "null", so TableName and id both look up as
            // null.
            for (String pair : String.valueOf(uri.getQuery()).split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
            }
            // Only the last path segment counts, so /x/y/DetailSong.asp matches like
            // /DetailSong.asp.
            String page = uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1);
            // A missing parameter puts "null" into the key, which then finds nothing.
            String text = songs.get(page + " " + query.get("TableName") + " " + query.get("id"));
            // The text is inserted as is, without escaping, so HTML in the data file passes
            // straight into the page.
            byte[] body = (text == null ? "<html><body>Not found</body></html>"
                    : "<html><body>self.focus() " + text + " ಮುದ್ರಿಸು</body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            // The length is counted in bytes, not characters, because non-ASCII text takes several
            // bytes each in UTF-8.
            exchange.sendResponseHeaders(text == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // Returns at once; requests are handled on the server's own dispatcher thread.
        server.start();
        return server;
    }

    /** Arguments: the port (8080 if none) and the data file (stubs/songsite/songs.txt if none). */
    public static void main(String[] args) throws IOException {
        // main returns after printing, while the server's thread keeps the JVM running.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/songsite/songs.txt");
        HttpServer server = start(port, data);
        System.out.println("Song site stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }
}
