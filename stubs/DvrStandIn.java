// Stand-in for the network video recorder (DVR), a device that can't be had here.
// It checks user and password, answers /login with its channel count, and for /play
// draws one 352x288 JPEG frame for the asked channel at the asked quality.
// Fields of a query are split on '+', as the app writes them, and their values percent-decoded.
// Start: java stubs/DvrStandIn.java <port> <user> <password> <channel count>
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class DvrStandIn implements HttpHandler {
	private final String mUser, mPassword;
	private final int mChnCount;
	private int mFrames = 0;

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1], args[2], Integer.parseInt(args[3]));
	}

	public static HttpServer start(int port, String user, String password, int chnCount) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new DvrStandIn(user, password, chnCount));
		server.start();
		System.out.println("DVR stand-in on port " + server.getAddress().getPort());
		return server;
	}

	DvrStandIn(String user, String password, int chnCount) {
		mUser = user;
		mPassword = password;
		mChnCount = chnCount;
	}

	public void handle(HttpExchange exchange) throws IOException {
		System.out.println("DVR: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
		Map<String, String> fields = fields(exchange);
		boolean userOk = mUser.equals(fields.get("usr")) && mPassword.equals(fields.get("pwd"));
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/login")) {
			reply(exchange, 200, (userOk ? "login=ok+max_ch=" + mChnCount : "login=no+failedCode=111").getBytes());
		} else if (path.equals("/play") && userOk) {
			try {
				int chn = Integer.parseInt(fields.get("chn"));
				int quality = Integer.parseInt(fields.get("quality"));
				if (chn < 1 || chn > mChnCount)
					reply(exchange, 404, ("no channel " + chn).getBytes());
				else
					reply(exchange, 200, frame(chn, quality));
			} catch (NumberFormatException e) {
				reply(exchange, 400, e.toString().getBytes());
			}
		} else {
			reply(exchange, userOk ? 404 : 403, "refused".getBytes());
		}
	}

	private byte[] frame(int chn, int quality) throws IOException {
		BufferedImage image = new BufferedImage(352, 288, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(chn / 8f, 0.8f, 0.6f));
		g.fillRect(0, 0, 352, 288);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
		g.drawString("CH " + chn, 20, 60);
		g.drawString("#" + (++mFrames), 20, 260);
		g.dispose();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality / 100f);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(jpeg)) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(image, null, null), param);
		}
		writer.dispose();
		return jpeg.toByteArray();
	}

	private static Map<String, String> fields(HttpExchange exchange) {
		Map<String, String> fields = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String field : (query == null ? "" : query).split("\\+")) {
			int eq = field.indexOf('=');
			if (eq > 0)
				fields.put(field.substring(0, eq), URLDecoder.decode(field.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
