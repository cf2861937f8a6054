/*
 * Tests ServerServiceImpl directly against the server process. It checks which scheme a configured
 * URL leads to, and the order a business upload needs: account auth, then authBusiness for a
 * one-time URL, then authRestate with that URL, then upload. The scheme checks listen on a port
 * themselves and look at the first byte the service sends.
 */
package eco.kaikei.uploader.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import eco.kaikei.uploader.ApplicationProperties;
import eco.kaikei.uploader.Config;
import eco.kaikei.uploader.UploaderTestBase;
import eco.kaikei.uploader.exception.ServerException;
import eco.kaikei.uploader.exception.UnAuthorizedException;
import eco.kaikei.uploader.util.ConfigUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

/** サーバー通信の規則: ポートとSSL使用フラグによる https/http の選択、事業者サーバーのホストと 403 */
class ServerServiceImplTest extends UploaderTestBase {

	/** 127.0.0.1 の port で受けた最初の1バイト(TLS のハンドシェイクは 0x16)を返す */
	private int firstByteOn(int port, Callable<?> call) throws Exception {
		ServerSocket listener;
		try {
			listener = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			listener = null;
		}
		assumeTrue(listener != null, "127.0.0.1:" + port + " で待ち受けられない");
		try (ServerSocket server = listener) {
			// Runs the call off the test thread, because accept below blocks until it connects.
			Future<?> result = WaitForAsyncUtils.async(call);
			int first;
			try (Socket socket = server.accept()) {
				// Only the first byte is read, then the socket closes, so the call cannot complete
				// its exchange.
				first = socket.getInputStream().read();
			}
			// The test requires the dropped connection to surface as a ServerException, wrapped by
			// the Future's ExecutionException.
			ExecutionException failure = assertThrows(ExecutionException.class, result::get);
			assertTrue(failure.getCause() instanceof ServerException);
			return first;
		}
	}

	@Test
	void portAndSslFlagDecideBetweenHttpAndHttps() throws Exception {
		writeConfig(null);
		ServerServiceImpl service = new ServerServiceImpl();

		// SSL使用フラグがなければ、443 以外のポートでは https と書いても http で接続する
		assertEquals("eco会計(スタンドイン)", service.getInfo("https://127.0.0.1:" + port + "/").getSystemName());
		// In the other direction, an http URL on port 443 makes the service start TLS.
		assertEquals(0x16, firstByteOn(443, () -> service.getInfo("http://127.0.0.1:443/")));

		// フラグが立っていれば、443 以外のポートでもパスワードは https で送る
		int free;
		// A port nothing listens on until firstByteOn binds it.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			free = socket.getLocalPort();
		}
		Config config = ConfigUtil.readConfig();
		config.setUploadURL("http://127.0.0.1:" + free + "/");
		// With sslMode "true", auth starts TLS even on this non-443 port, whereas getInfo above,
		// without the flag, used http.
		config.setSslMode("true");
		ConfigUtil.writeConfig(config);
		assertEquals(0x16, firstByteOn(free, () -> service.auth("demo", "demo1234")));

		// ポートのない設定は https の既定ポートへ
		config.setUploadURL("http://127.0.0.1/");
		ConfigUtil.writeConfig(config);
		assertEquals(0x16, firstByteOn(443, () -> service.auth("demo", "demo1234")));
	}

	@Test
	void businessServerIsSignedInThroughSignOnUrl() throws Exception {
		writeConfig(null);
		ServerServiceImpl service = new ServerServiceImpl();
		// サインイン前は 403。断られた応答の接続も返すので、続けて断られても止まらない
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			// If a refused response's connection were not released, a later call would block, and
			// the 10-second limit would then fail the test.
			for (int i = 0; i < 3; i++) {
				assertThrows(UnAuthorizedException.class, service::getBusinesses);
			}
		});
		service.auth("demo", "demo1234");
		// Any file works; voucher writes a small JPEG under the temporary home.
		File file = voucher(home, "a.jpg", 0).toFile();

		String url = service.authBusiness(1).getUrl();
		// authBusiness also stores the business server host, built from the configured URL plus
		// /restate/ and the business ID.
		assertEquals("http://127.0.0.1:" + port + "/restate/1", ApplicationProperties.getInstance().getRestateHost());
		// 事業者サーバーにサインインする前は 403
		assertThrows(UnAuthorizedException.class, () -> service.upload(file));
		// authRestate spends the one-time token in the URL; only after it does upload pass.
		assertTrue(service.authRestate(url));
		service.upload(file);
		// The server process stores each upload under its business ID in uploadDir.
		assertTrue(Files.exists(uploadDir.resolve("1").resolve("a.jpg")));
		// 種類の分からないファイル(点のない名前)も送る
		service.upload(voucher(home, "scanpdf", 0).toFile());
		assertTrue(Files.exists(uploadDir.resolve("1").resolve("scanpdf")));
		// 使用済みのトークンは 403
		assertThrows(UnAuthorizedException.class, () -> service.authRestate(url));
	}
}
