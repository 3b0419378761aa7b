// Stand-in for the game's ghost server (GameSettings.serverUrl + "/tl_getscore.do"): a small HTTP server on
// this machine that serves the ghosts it holds.
package ghostserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.po.pequenosvelozestwo.track.TimeRecord;

/**
 * The ghosts are the files of one folder, each a GZIP'd serialized TimeRecord as the game saves its own.
 * A POST to .../tl_getscore.do?pos=N carries one multipart part holding the asker's GZIP'd serialized
 * TimeRecord; the answer is the N-th fastest held ghost of the same track, GZIP'd and serialized the same
 * way, or an empty body when there is none.
 */
public final class GhostServer implements HttpHandler {
	private final File folder;
	private final HttpServer server;

	/**
	 * Starts listening on 127.0.0.1 at port (0 takes a free one).
	 */
	public GhostServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		byte[] answer = new byte[0];
		int status = 200;
		try {
			if (!exchange.getRequestURI().getPath().endsWith("/tl_getscore.do")) {
				status = 404;
			} else {
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				byte[] part = part(exchange.getRequestBody().readAllBytes(), type.substring(type.indexOf("boundary=") + 9));
				TimeRecord asked = read(new ByteArrayInputStream(part));
				TimeRecord ghost = ghost(asked.trackIndex, position(exchange.getRequestURI().getQuery()));
				if (ghost != null) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes));
					out.writeObject(ghost);
					out.close();
					answer = bytes.toByteArray();
				}
			}
		} catch (Exception e) {
			status = 400;
		}
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		OutputStream body = exchange.getResponseBody();
		body.write(answer);
		body.close();
	}

	/**
	 * The data of the body's first part: after its headers, up to the next boundary.
	 */
	private static byte[] part(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf("\r\n\r\n") + 4;
		int end = text.indexOf("\r\n--" + boundary, start);
		return Arrays.copyOfRange(body, start, end);
	}

	private static int position(String query) {
		for (String parameter : query.split("&")) {
			if (parameter.startsWith("pos=")) {
				return Integer.parseInt(parameter.substring(4));
			}
		}
		return 0;
	}

	private static TimeRecord read(InputStream in) throws IOException, ClassNotFoundException {
		ObjectInputStream objects = new ObjectInputStream(new GZIPInputStream(in));
		try {
			return (TimeRecord) objects.readObject();
		} finally {
			objects.close();
		}
	}

	/**
	 * Files that are no ghost are passed over.
	 */
	private TimeRecord ghost(int trackIndex, int position) {
		List<TimeRecord> ghosts = new ArrayList<TimeRecord>();
		File[] files = folder.listFiles();
		for (File file : files != null ? files : new File[0]) {
			try {
				TimeRecord ghost = read(new FileInputStream(file));
				if (ghost.trackIndex == trackIndex) {
					ghosts.add(ghost);
				}
			} catch (Exception e) {
			}
		}
		ghosts.sort(Comparator.comparingLong(ghost -> ghost.bestTime));
		return position >= 0 && position < ghosts.size() ? ghosts.get(position) : null;
	}
}
