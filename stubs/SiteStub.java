// Stand-in for the sites that com.landerex.http talks to, which can't be reached from here: the
// Ningxia and Jiangxi traffic police sites (raw HTTP over a socket), the Fujian picture-code query,
// the Ordos query and the usage log, all on one port, chosen by path. Its answers come from a records
// file (stubs/records.txt). As an HTTP/1.1 server, it keeps a connection open after its answer while
// the client asks for keep-alive (until the client closes it or 20 s pass idle), else it closes it.
// Run alone: java stubs/SiteStub.java PORT [records]; tests start it in-process on port 0.
package stubs;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public class SiteStub {
	static final Charset GBK = Charset.forName("GBK");
	// Jiangxi's session page names the columns of a violation record (the W lines of the records)
	static final String COLS = "hphm,wfsj,wfdz,wfxw,fkje,wfjfs,jkbj,clbj";

	public final List<String> logs = Collections.synchronizedList(new ArrayList<>());
	// each /car/6.do request: its method, and "open" or "refused" for its session
	public final List<String> seen = Collections.synchronizedList(new ArrayList<>());
	// picture codes issued and not yet used: id -> code
	public final Map<String, String> codes = new ConcurrentHashMap<>();
	final Set<String> sessions = ConcurrentHashMap.newKeySet();
	final List<String[]> records = new ArrayList<>();
	final Random random = new Random();
	final ServerSocket server;
	final Thread acceptor = new Thread(this::serve);

	public SiteStub(int port, String recordsFile) throws IOException {
		System.setProperty("java.awt.headless", "true");
		for (String line : Files.readAllLines(Paths.get(recordsFile), UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				records.add(line.split("\\|", -1));
			}
		}
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public static void main(String[] args) throws Exception {
		SiteStub stub = new SiteStub(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/records.txt");
		System.out.println("stand-in for the sites on http://127.0.0.1:" + stub.port());
		Thread.currentThread().join();
	}

	public int port() {
		return server.getLocalPort();
	}

	// returns once nothing listens: the accepting thread holds the socket until it has stopped
	public void close() throws Exception {
		server.close();
		acceptor.join();
	}

	void serve() {
		while (true) {
			try {
				Socket c = server.accept();
				Thread t = new Thread(() -> answer(c));
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	void answer(Socket c) {
		try (c) {
			InputStream in = c.getInputStream();
			String[] request = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
				int i = h.indexOf(':');
				headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
			}
			// The body is read only by Content-Length, so a chunked request body is not parsed as
			// a form, unlike an HTTP/1.1 server, which must accept chunked transfer coding.
			byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
			String type = headers.getOrDefault("content-type", "");
			int cs = type.indexOf("charset=");
			String target = request[1];
			int q = target.indexOf('?');
			Map<String, String> form = form(q < 0 ? "" : target.substring(q + 1), UTF_8);
			form.putAll(form(new String(body, ISO_8859_1), cs < 0 ? UTF_8 : Charset.forName(type.substring(cs + 8).trim())));
			c.getOutputStream().write(route(request[0], q < 0 ? target : target.substring(0, q), form,
					headers.getOrDefault("cookie", "")));
			// Only an explicit Connection: keep-alive holds the connection open here, and no
			// second request on it is ever answered; an HTTP/1.1 server treats connections as
			// persistent unless Connection: close is sent, and it answers each request that
			// follows on them.
			boolean keepAlive = "keep-alive".equalsIgnoreCase(headers.get("connection"));
			// read what the client still sends (a raw client ends its request with a newline), so that
			// closing doesn't reset the connection before the client has read the answer
			if (!keepAlive) {
				c.shutdownOutput();
			}
			c.setSoTimeout(keepAlive ? 20000 : 500);
			while (in.read() >= 0) {
			}
		} catch (SocketTimeoutException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	byte[] route(String method, String path, Map<String, String> f, String cookie) throws IOException {
		String[] v = find("V", f.get("hpzl"), f.get("hphm"), f.get("clsbdh"));
		String[] d = find("D", f.get("xm"), f.get("sfzmhm"), f.get("dabh"));
		switch (path) {
		case "/android/savelog.asp":
			logs.add(f.get("d_message"));
			System.out.println("log: " + f.get("d_message"));
			return html("ok", UTF_8);
		case "/sys/wzblg_init.act":
			return init(v != null, "jdcwzGuest_displayAll.act", "你输入的信息有误，请按照机动车行驶证重新输入，并查询！");
		case "/sys/jdcwzGuest_displayAll.act":
			return html("<html><body>\n" + table(v, true) + "<h3>服务要约书</h3>\n</body></html>\n", UTF_8);
		case "/sys/jsywzGuest_init.act":
			return init(d != null, "jsywzGuest_displayJsyInfo.act", "你输入的信息有误，请按照驾驶证重新输入，并查询！");
		case "/sys/jsywzGuest_displayJsyInfo.act":
			StringBuilder info = new StringBuilder("<h3>您的驾驶证信息</h3>\n<table>\n<tr>");
			if (d != null) {
				for (String cell : new String[] {d[1], ref(d[4]), ref(d[5]), d[6], d[7], d[8], d[9], d[10], d[11], d[12]}) {
					info.append("<td bgcolor=\"#ffffff\">").append(cell).append("</td>");
				}
			}
			return html(info + "</tr>\n</table>\n<p>特别提醒：请按期审验驾驶证。</p>\n", UTF_8);
		case "/sys/jsywzGuest_displayAll.act":
			StringBuilder rows = new StringBuilder("<table>\n");
			int n = 0;
			for (String[] j : all("J", d == null ? null : d[2])) {
				rows.append("<tr class=\"jszArea1\">").append(tds(++n + "", ref(j[4]), ref(j[3]), j[2], j[5], j[7], j[6], j[8])).append("</tr>\n");
			}
			return html(rows + "</table>\n<p>版权所有 宁夏公安厅交通管理局</p>\n", UTF_8);
		case "/zhcx/web/car_jsp/car_wf.jsp":
			String id = Long.toHexString(random.nextLong());
			sessions.add(id);
			return reply("200 OK", "Set-Cookie: JSESSIONID=" + id + "; Path=/\r\n", "text/html;charset=UTF-8",
					("<html>\n<script type=\"text/javascript\">cols = '" + COLS + "'</script>\n</html>\n").getBytes(UTF_8));
		case "/car/6.do":
			String session = cookie.contains("JSESSIONID=") ? cookie.split("JSESSIONID=")[1].split(";")[0] : "";
			boolean open = sessions.contains(session);
			seen.add(method + " " + (open ? "open" : "refused"));
			return open ? reply("200 OK", "", "text/xml;charset=UTF-8", ("<rows cols=\"" + COLS + "\"/>\n").getBytes(UTF_8))
					: reply("403 Forbidden", "", "text/plain", "no open session\n".getBytes(UTF_8));
		case "/submit.aspx":
			if ("6".equals(f.get("q_tty"))) {
				String qid = String.valueOf(100000 + random.nextInt(900000));
				codes.put(qid, String.valueOf(1000 + random.nextInt(9000)));
				return html(qid, GBK);
			}
			if (!codes.values().remove(f.getOrDefault("code", ""))) {
				return html("验证码错误，请重新输入！", UTF_8);
			}
			v = find("V", f.get("q_hphm"), f.get("q_hpzl"), f.get("q_dn"));
			return html(v == null ? "没有找到该车辆，请核对号牌号码和发动机号！" : "<html><body>\n" + table(v, false) + "</body></html>\n", UTF_8);
		case "/image.aspx":
			String code = codes.get(f.getOrDefault("id", ""));
			return code == null ? reply("404 Not Found", "", "text/plain", new byte[0]) : reply("200 OK", "", "image/png", png(code));
		case "/ordosww/veh/wzcx/wzcx_preview.jsp":
			if (v == null) {
				return html("<html><body><p>没有找到该车辆，请核对号牌号码和车辆识别代号！</p></body></html>\n", UTF_8);
			}
			return html("<html><head><title>鄂尔多斯市公安局交通管理支队</title></head><body>\n" + table(v, false) + "</body></html>\n", GBK);
		default:
			return reply("404 Not Found", "", "text/plain", "not found\n".getBytes(UTF_8));
		}
	}

	// the first record of that kind whose leading fields are the keys
	String[] find(String kind, String... keys) {
		for (String[] r : records) {
			if (r[0].equals(kind) && Arrays.asList(keys).equals(Arrays.asList(r).subList(1, keys.length + 1))) {
				return r;
			}
		}
		return null;
	}

	List<String[]> all(String kind, String key) {
		List<String[]> ls = new ArrayList<>();
		for (String[] r : records) {
			if (r[0].equals(kind) && r[1].equals(key)) {
				ls.add(r);
			}
		}
		return ls;
	}

	// a vehicle's violations: a header row, a row of 8 cells each, then the confirm row
	String table(String[] v, boolean refs) {
		StringBuilder sb = new StringBuilder("<table class=\"resultlist\">\n<tr><th>序号</th><th>违法行为</th><th>违法地点</th><th>违法时间</th><th>罚款</th><th>记分</th><th>缴款</th><th>处理</th></tr>\n");
		int n = 0;
		for (String[] w : all("W", v == null ? null : v[2])) {
			sb.append("<tr>").append(tds(++n + "", refs ? ref(w[4]) : w[4], refs ? ref(w[3]) : w[3], w[2], w[5], w[6], w[7], w[8])).append("</tr>\n");
		}
		return sb.append("<tr class=\"confirmArea\"><td colspan=\"8\">共").append(n).append("条</td></tr>\n</table>\n").toString();
	}

	static String tds(String... cells) {
		StringBuilder sb = new StringBuilder();
		for (String cell : cells) {
			sb.append("<td>").append(cell).append("</td>");
		}
		return sb.toString();
	}

	// Chinese as the sites send it: 宁 -> &#23425;
	static String ref(String s) {
		StringBuilder sb = new StringBuilder();
		s.codePoints().forEach(c -> sb.append(c < 128 ? String.valueOf((char) c) : "&#" + c + ";"));
		return sb.toString();
	}

	// Ningxia's first step: a cookie, then a 55-byte body for a match, the site's message for a miss
	byte[] init(boolean known, String next, String miss) {
		String body = known ? String.format("%-55s", "{\"result\":\"ok\",\"next\":\"" + next + "\"}") : miss;
		return reply("200 OK", "Set-Cookie: JSESSIONID=" + Long.toHexString(random.nextLong()) + "; Path=/\r\n",
				"text/html;charset=UTF-8", body.getBytes(UTF_8));
	}

	static byte[] html(String text, Charset cs) {
		return reply("200 OK", "", "text/html;charset=" + cs.name(), text.getBytes(cs));
	}

	static byte[] reply(String status, String headers, String type, byte[] body) {
		byte[] head = ("HTTP/1.1 " + status + "\r\n" + headers + "Content-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\n\r\n").getBytes(ISO_8859_1);
		byte[] all = Arrays.copyOf(head, head.length + body.length);
		System.arraycopy(body, 0, all, head.length, body.length);
		return all;
	}

	static byte[] png(String code) throws IOException {
		BufferedImage image = new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 60, 20);
		g.setColor(Color.BLACK);
		g.drawString(code, 10, 15);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static Map<String, String> form(String s, Charset cs) {
		Map<String, String> m = new HashMap<>();
		for (String p : s.trim().split("&")) {
			int i = p.indexOf('=');
			if (i > 0) {
				m.put(URLDecoder.decode(p.substring(0, i), cs), URLDecoder.decode(p.substring(i + 1), cs));
			}
		}
		return m;
	}

	static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
			sb.append((char) b);
		}
		return sb.toString().replace("\r", "");
	}
}
