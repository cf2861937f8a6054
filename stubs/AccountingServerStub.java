/*
 * 会計Webサービスのスタンドイン(スタブ)。本物のサーバーは使えないため、アップローダーが呼ぶ
 * APIだけを JDK の com.sun.net.httpserver で 127.0.0.1 上に提供する。
 * 応答はすべて AccountingServerStub.properties の設定と要求から作る。
 *
 * 起動: java stubs/AccountingServerStub.java <ポート> <アップロード先フォルダー>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the uploader's HTTP calls through one handler, answering from the loaded properties and
 * three in-memory maps shared across requests. A form body sent to the auth path is checked
 * against the user.<account>.password setting, and a match sets a SESSION cookie. The businesses
 * and auth_business paths need that cookie; auth_business also issues a one-time token inside an
 * sso URL, but only for a business the account lists. The sso path removes the token, so each
 * token works once, and sets a RESTATE cookie scoped to that business's path. Only with that
 * cookie does the file path parse the multipart body and write its file part under
 * uploadDir/businessId/name.
 */
public class AccountingServerStub {

	private static final Pattern RESTATE = Pattern.compile("/restate/(\\d+)/(sso|file)");

	private final Properties settings = new Properties();
	private final Path uploadDir;
	/** セッションID → ユーザーアカウント */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	/** 一回限りのトークン → 事業者ID */
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	/** 事業者サーバーのクッキー → 事業者ID */
	private final Map<String, String> admitted = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		Path settingsFile = Path.of(System.getProperty("jdk.launcher.sourcefile"))
				.resolveSibling("AccountingServerStub.properties");
		AccountingServerStub stub = new AccountingServerStub(settingsFile, Path.of(args[1]));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", stub::handle);
		server.start();
		System.out.println("AccountingServerStub listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	AccountingServerStub(Path settingsFile, Path uploadDir) throws IOException {
		try (Reader reader = Files.newBufferedReader(settingsFile, StandardCharsets.UTF_8)) {
			settings.load(reader);
		}
		this.uploadDir = uploadDir;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Matcher restate = RESTATE.matcher(path);
			switch (path) {
			case "/common/uploader/info":
				json(ex, "{\"returnCd\":0,\"systemName\":" + quote(settings.getProperty("systemName"))
						+ ",\"maxFileSize\":" + settings.getProperty("maxFileSize") + "}");
				break;
			case "/common/uploader/auth":
				auth(ex);
				break;
			case "/common/uploader/businesses":
				businesses(ex);
				break;
			case "/common/uploader/auth_business":
				authBusiness(ex);
				break;
			default:
				if (!restate.matches()) {
					send(ex, 404, "");
				} else if (restate.group(2).equals("sso")) {
					sso(ex, restate.group(1));
				} else {
					file(ex, restate.group(1));
				}
			}
		} finally {
			ex.close();
		}
	}

	private void auth(HttpExchange ex) throws IOException {
		Map<String, String> form = parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String account = form.getOrDefault("userAccount", "");
		String password = settings.getProperty("user." + account + ".password");
		if (password == null || !password.equals(form.get("password"))) {
			json(ex, "{\"returnCd\":0}");
			return;
		}
		String session = UUID.randomUUID().toString();
		sessions.put(session, account);
		ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
		json(ex, "{\"returnCd\":0,\"userName\":" + quote(settings.getProperty("user." + account + ".name")) + "}");
	}

	private void businesses(HttpExchange ex) throws IOException {
		String account = sessions.get(cookie(ex, "SESSION"));
		if (account == null) {
			send(ex, 403, "Forbidden");
			return;
		}
		List<String> items = new ArrayList<>();
		for (String id : businessIds(account)) {
			items.add("{\"businessId\":" + id
					+ ",\"businessName\":" + quote(settings.getProperty("business." + id + ".name"))
					+ ",\"paygentSts\":" + settings.getProperty("business." + id + ".paygentSts")
					+ ",\"userAuthorityCls\":" + settings.getProperty("user." + account + ".authorityCls") + "}");
		}
		json(ex, "{\"returnCd\":0,\"businesses\":[" + String.join(",", items) + "]}");
	}

	private void authBusiness(HttpExchange ex) throws IOException {
		String account = sessions.get(cookie(ex, "SESSION"));
		String businessId = parseQuery(ex.getRequestURI().getRawQuery()).get("businessId");
		if (account == null || !businessIds(account).contains(businessId)) {
			send(ex, 403, "Forbidden");
			return;
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, businessId);
		String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/restate/" + businessId + "/sso?token=" + token;
		json(ex, "{\"returnCd\":0,\"url\":" + quote(url) + "}");
	}

	private void sso(HttpExchange ex, String businessId) throws IOException {
		String token = parseQuery(ex.getRequestURI().getRawQuery()).get("token");
		if (token == null || !businessId.equals(tokens.remove(token))) {
			send(ex, 403, "Forbidden");
			return;
		}
		String restateSession = UUID.randomUUID().toString();
		admitted.put(restateSession, businessId);
		ex.getResponseHeaders().add("Set-Cookie", "RESTATE=" + restateSession + "; Path=/restate/" + businessId);
		send(ex, 200, "");
	}

	private void file(HttpExchange ex, String businessId) throws IOException {
		if (!businessId.equals(admitted.get(cookie(ex, "RESTATE")))) {
			send(ex, 403, "Forbidden");
			return;
		}
		Map<String, byte[]> parts = parseMultipart(ex);
		String name = new String(parts.get("name"), StandardCharsets.UTF_8);
		Path target = uploadDir.resolve(businessId).resolve(name);
		Files.createDirectories(target.getParent());
		Files.write(target, parts.get("file"));
		json(ex, "{\"returnCd\":0}");
	}

	private List<String> businessIds(String account) {
		String ids = settings.getProperty("user." + account + ".businesses", "");
		return ids.isBlank() ? List.of() : List.of(ids.split("\\s*,\\s*"));
	}

	private static String cookie(HttpExchange ex, String name) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String pair : header.split(";")) {
				String[] kv = pair.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) {
					return kv[1];
				}
			}
		}
		return "";
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> map = new HashMap<>();
		if (query == null || query.isEmpty()) {
			return map;
		}
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length == 2 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return map;
	}

	/**
	 * multipart/form-data を部品名 → 内容のバイト列に分ける。ISO-8859-1 で読むと1バイトが1文字になるので、
	 * 文字列の位置がそのままバイトの位置になる。
	 */
	private static Map<String, byte[]> parseMultipart(HttpExchange ex) throws IOException {
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new HashMap<>();
		Pattern namePattern = Pattern.compile("name=\"([^\"]*)\"");
		int start = body.indexOf(boundary);
		while (start >= 0) {
			int from = start + boundary.length();
			int next = body.indexOf(boundary, from);
			if (next < 0 || body.startsWith("--", from)) {
				break;
			}
			String part = body.substring(from + 2, next - 2);
			int headerEnd = part.indexOf("\r\n\r\n");
			Matcher name = namePattern.matcher(part.substring(0, headerEnd));
			if (name.find()) {
				parts.put(name.group(1), part.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1));
			}
			start = next;
		}
		return parts;
	}

	private static String quote(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void json(HttpExchange ex, String body) throws IOException {
		ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
		send(ex, 200, body);
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes);
			}
		}
	}
}
