/*
 * Turns each exchange on the JDK's HTTP server into a CloudState.Call: the query (less method) and
 * the form or multipart body fill its form, the JSESSIONID cookie picks its session, and the route
 * key built from the path and method goes to CloudState.invoke, whose JSON is sent with a
 * Set-Cookie when a login opened a session. The APK and CDN handlers serve stored bytes through
 * sendBytes. Each handler closes its exchange in finally, and both servers share one daemon thread
 * pool.
 */
package cloudstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A stand-in for the app's cloud server, written from the app's own calls (the classes in
 * com.teltazo.android.service.ws and their callers). It is not the real server. It holds its
 * state in memory (CloudState) and does the work itself: it assigns the numbers, keeps what it is
 * sent and returns it.
 *
 * HTTPS: the API, POST /fcpHB/mobile/x.do?method=y (form or multipart), and the APK,
 * GET /APPDownload/android/fp.apk. Plain HTTP: GET /cdn/hb/download.do?homeAcctNo&fileNo&fileType
 * with the Basic auth CloudFileDownload sends.
 *
 * System properties: cloud.host (127.0.0.1), cloud.httpsPort (443), cloud.httpPort (80),
 * cloud.keystore (PKCS12 file) and cloud.keystorePass; optional cloud.timeZone (Asia/Shanghai),
 * cloud.helpdeskPassword (home 999's code, 123456), cloud.apk and cloud.apkVersionCode,
 * cloud.jwtSecret.
 */
public final class CloudServer {
	static final String COOKIE = "JSESSIONID";
	static final String CDN_AUTH = "Basic " + Base64.getEncoder().encodeToString("CDN_USER:CDN_PASSWORD".getBytes(StandardCharsets.UTF_8));
	private static CloudServer instance;

	public final CloudState state = new CloudState();
	private final HttpsServer https;
	private final HttpServer http;

	/** Starts the stand-in once per class loader and returns it; later calls return the same one. */
	public static synchronized CloudServer start() {
		if (instance == null) {
			try {
				instance = new CloudServer(System.getProperty("cloud.host", "127.0.0.1"),
						Integer.getInteger("cloud.httpsPort", 443), Integer.getInteger("cloud.httpPort", 80));
			} catch (Exception x) {
				throw new IllegalStateException("cloud stand-in failed to start: " + x, x);
			}
		}
		return instance;
	}

	public static CloudState state() {
		return start().state;
	}

	public int httpsPort() {
		return https.getAddress().getPort();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws Exception {
		CloudServer s = start();
		System.out.println("cloud stand-in: https port " + s.httpsPort() + ", http port " + s.httpPort());
		new CountDownLatch(1).await();
	}

	private CloudServer(String host, int httpsPort, int httpPort) throws Exception {
		String store = System.getProperty("cloud.keystore");
		if (store == null)
			throw new IllegalStateException("system property cloud.keystore (PKCS12) is not set");
		char[] pass = System.getProperty("cloud.keystorePass", "").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(store);
		try {
			ks.load(in, pass);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "cloud-stand-in");
			t.setDaemon(true);
			return t;
		});
		https = HttpsServer.create(new InetSocketAddress(host, httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.setExecutor(pool);
		https.createContext("/fcpHB/", this::api);
		https.createContext("/APPDownload/", this::apk);
		http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
		http.setExecutor(pool);
		http.createContext("/cdn/", this::cdn);
		// started from a daemon thread, so their dispatcher threads are daemons and never hold the JVM
		Thread t = new Thread(() -> {
			https.start();
			http.start();
		});
		t.setDaemon(true);
		t.start();
		t.join();
	}

	void api(HttpExchange ex) throws IOException {
		try {
			CloudState.Call c = new CloudState.Call();
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			String method = query.remove("method");
			c.form.putAll(query);
			byte[] body = read(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/"))
				multipart(body, type, c);
			else
				c.form.putAll(form(new String(body, StandardCharsets.UTF_8)));
			c.session = state.session(cookie(ex.getRequestHeaders().getFirst("Cookie")));
			String path = ex.getRequestURI().getPath();
			String json = state.invoke(path.substring("/fcpHB".length()) + "?method=" + method, c);
			if (json == null) {
				send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (c.newSession != null)
				ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + c.newSession + "; Path=/fcpHB");
			send(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	void apk(HttpExchange ex) throws IOException {
		try {
			if (!"/APPDownload/android/fp.apk".equals(ex.getRequestURI().getPath()))
				send(ex, 404, "text/plain", new byte[0]);
			else
				sendBytes(ex, state.apk(), "application/vnd.android.package-archive");
		} finally {
			ex.close();
		}
	}

	void cdn(HttpExchange ex) throws IOException {
		try {
			if (!"/cdn/hb/download.do".equals(ex.getRequestURI().getPath())) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			// Only the one fixed credential in CDN_AUTH passes, compared with the whole trimmed
			// header; any other value, or no header, gets 401 with a Basic challenge.
			if (auth == null || !CDN_AUTH.equals(auth.trim())) {
				ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"cdn\"");
				send(ex, 401, "text/plain", new byte[0]);
				return;
			}
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			Long home = CloudState.toLong(q.get("homeAcctNo")), no = CloudState.toLong(q.get("fileNo")), type = CloudState.toLong(q.get("fileType"));
			CloudState.CloudFile f = home == null || no == null || type == null ? null : state.download(home, no, (int) (long) type);
			if (f == null) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			sendBytes(ex, f.data, f.fileType == 1 ? "image/jpeg" : f.fileType == 2 ? "video/mp4" : f.fileType == 3 ? "audio/amr" : "application/octet-stream");
		} finally {
			ex.close();
		}
	}

	/** 200 with the bytes, or 206 for a "Range: bytes=a-b" request. */
	static void sendBytes(HttpExchange ex, byte[] data, String type) throws IOException {
		ex.getResponseHeaders().add("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
		// One range per request is served: a list such as "bytes=0-1,5-6" fails the pattern and
		// the whole body goes out with 200. For 10 bytes, "bytes=-4" gives 6-9, "bytes=3-" gives
		// 3-9 and "bytes=12-" gives 416.
		if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
			int len = data.length, from, to;
			if (m.group(1).isEmpty()) {
				from = Math.max(0, len - Integer.parseInt(m.group(2)));
				to = len - 1;
			} else {
				from = Integer.parseInt(m.group(1));
				to = m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Integer.parseInt(m.group(2)));
			}
			if (from >= len || from > to) {
				ex.getResponseHeaders().add("Content-Range", "bytes */" + len);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			byte[] part = new byte[to - from + 1];
			System.arraycopy(data, from, part, 0, part.length);
			ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + len);
			send(ex, 206, type, part);
			return;
		}
		send(ex, 200, type, data);
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", "" + body.length);
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	static String cookie(String header) {
		if (header == null)
			return null;
		for (String part : header.split(";")) {
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2 && COOKIE.equals(kv[0].trim()))
				return kv[1].trim();
		}
		return null;
	}

	/** Decodes "a=1&b=x" (UTF-8); a name without "=" gets "". */
	static Map<String, String> form(String s) throws UnsupportedEncodingException {
		Map<String, String> m = new HashMap<String, String>();
		if (s == null || s.isEmpty())
			return m;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			m.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	/** Splits a multipart/form-data body: the part named "file" goes to c.file, the others to c.form. */
	static void multipart(byte[] body, String contentType, CloudState.Call c) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!bm.find())
			return;
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			pos += delim.length;
			if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-')
				break;
			pos += 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
			if (end < 0)
				break;
			String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
			byte[] content = new byte[end - headEnd - 4];
			System.arraycopy(body, headEnd + 4, content, 0, content.length);
			String name = param(head, "name"), fileName = param(head, "filename");
			if ("file".equals(name)) {
				c.file = content;
				c.fileName = fileName;
			} else if (name != null) {
				String cs = param(head, "charset");
				c.form.put(name, new String(content, cs != null && Charset.isSupported(cs) ? Charset.forName(cs) : StandardCharsets.UTF_8));
			}
			pos = end + 2;
		}
	}

	static String param(String head, String key) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"?([^\";\\r\\n]*)\"?").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
