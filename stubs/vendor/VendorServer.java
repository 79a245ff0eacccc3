/*
 * Stand-in for the vendor's servers (map tiles, place search, mail), which can't be had here.
 * The emulator reaches it through its JVM's proxy setting (-Dhttp.proxyHost=localhost
 * -Dhttp.proxyPort=<port>), so the application's own URLs are used unchanged:
 *   GET  /tiles/<r|a><quadkey>.png  a 256x256 PNG with the tile's zoom, x and y written on it
 *   POST /search                    the lines of the places file whose name or address holds the text
 *   POST /mail                      "to\nsubject\ntext" appended to the mail file
 * Settings (system properties): vendor.port (default 8089), places (default stubs/places.txt),
 * mail.outbox (default mail-outbox.txt).
 */
package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

public final class VendorServer {

    private static final Color ROAD = new Color(0xF2, 0xEF, 0xE9);
    private static final Color AERIAL = new Color(0x3A, 0x5F, 0x3A);

    public static void main(String[] args) throws IOException {
	HttpServer server = start(Integer.getInteger("vendor.port", 8089));
	System.out.println("Vendor stand-in listening on port " + server.getAddress().getPort());
    }

    /** Starts the server on the port (0: any free one) of this machine's loopback. */
    public static HttpServer start(int port) throws IOException {
	HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
	server.createContext("/tiles/", VendorServer::tile);
	server.createContext("/search", VendorServer::search);
	server.createContext("/mail", VendorServer::mail);
	server.start();
	return server;
    }

    private static void tile(HttpExchange exchange) throws IOException {
	String name = exchange.getRequestURI().getPath().substring("/tiles/".length());
	String quadkey = name.endsWith(".png") ? name.substring(1, name.length() - 4) : "";
	if (name.isEmpty() || !quadkey.matches("[0-3]+") || "ra".indexOf(name.charAt(0)) < 0) {
	    answer(exchange, 404, "text/plain", new byte[0]);
	    return;
	}
	int x = 0, y = 0;
	for (int i = 0; i < quadkey.length(); i++) {
	    int digit = quadkey.charAt(i) - '0';
	    x = (x << 1) | (digit & 1);
	    y = (y << 1) | (digit >> 1);
	}
	boolean aerial = name.charAt(0) == 'a';
	BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
	Graphics2D g = image.createGraphics();
	g.setColor(aerial ? AERIAL : ROAD);
	g.fillRect(0, 0, 256, 256);
	g.setColor(aerial ? Color.WHITE : Color.DARK_GRAY);
	g.drawRect(0, 0, 255, 255);
	for (int row = 0; row < 4; row++) {
	    g.drawString("z=" + quadkey.length() + " x=" + x + " y=" + y, 8, 24 + 64 * row);
	}
	g.dispose();
	ByteArrayOutputStream png = new ByteArrayOutputStream();
	ImageIO.write(image, "png", png);
	answer(exchange, 200, "image/png", png.toByteArray());
    }

    private static void search(HttpExchange exchange) throws IOException {
	String text = body(exchange).trim().toLowerCase();
	StringBuilder found = new StringBuilder();
	for (String line : Files.readAllLines(Paths.get(System.getProperty("places", "stubs/places.txt")), StandardCharsets.UTF_8)) {
	    String[] fields = line.split("\\|");
	    if (fields.length > 3 && !text.isEmpty()
		    && (fields[2].toLowerCase().contains(text) || fields[3].toLowerCase().contains(text))) {
		found.append(line).append('\n');
	    }
	}
	answer(exchange, 200, "text/plain; charset=UTF-8", found.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void mail(HttpExchange exchange) throws IOException {
	String[] parts = body(exchange).split("\n", 3);
	String text = parts.length > 2 ? parts[2].replace("\\n", "\n") : "";
	try (Writer out = new OutputStreamWriter(new FileOutputStream(System.getProperty("mail.outbox", "mail-outbox.txt"), true), StandardCharsets.UTF_8)) {
	    out.write("To: " + parts[0] + "\nSubject: " + (parts.length > 1 ? parts[1] : "") + "\n\n" + text + "\n\n");
	}
	answer(exchange, 200, "text/plain", new byte[0]);
    }

    private static String body(HttpExchange exchange) throws IOException {
	InputStream in = exchange.getRequestBody();
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	byte[] buf = new byte[4096];
	int len;
	while ((len = in.read(buf)) != -1) {
	    bytes.write(buf, 0, len);
	}
	return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
	exchange.getResponseHeaders().set("Content-Type", type);
	exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
	try (OutputStream out = exchange.getResponseBody()) {
	    out.write(data);
	}
    }
}
