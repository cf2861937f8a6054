/*
 * Shared setup for the UI tests. Once per class, a server process is launched from
 * stubs/AccountingServerStub.java on a free loopback port, with a shared upload folder. Before
 * every test, a fresh temporary folder becomes user.home and gets send and sent subfolders.
 * Subclasses then call writeConfig and startApp, or openEvidenceManage, which chains both with a
 * login. They drive the screens through the FxRobot helpers below. After each test all stages are
 * closed, while the server process lives until the class ends.
 */
package eco.kaikei.uploader;

import eco.kaikei.uploader.util.ConfigUtil;
import eco.kaikei.uploader.view.evidencemanage.EvidenceManageView.TableRecord;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * 画面テストの共通処理。会計サーバーのスタンドイン(stubs/)を別プロセスで起動し、
 * 一時フォルダーをホームにして EcoUploader を起動する。
 */
public abstract class UploaderTestBase extends FxRobot {

	protected static Process stub;
	protected static int port;
	/**
	 * Static, so the same folder lasts for the whole class; it is handed to the server process as
	 * its upload target, and tests read uploaded files from it.
	 */
	@TempDir
	protected static Path uploadDir;

	/**
	 * A new folder for each test, so settings and files never carry over between tests.
	 */
	@TempDir
	protected Path home;
	protected Path send;
	protected Path sent;

	@BeforeAll
	static void startStub() throws Exception {
		// Binding port 0 makes the OS pick a free loopback port; the socket is closed at once so
		// the server process can bind that port.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		// Runs the server source file with the same JDK through the java launcher's single-file
		// mode; stderr is merged so the line read next comes from one stream.
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AccountingServerStub.java",
				String.valueOf(port), uploadDir.toString()).redirectErrorStream(true).start();
		// 待ち受け開始の1行を待つ
		new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		// Registering the primary stage starts the FX toolkit before any test runs.
		FxToolkit.registerPrimaryStage();
	}

	@AfterAll
	static void stopStub() {
		stub.destroy();
	}

	@BeforeEach
	void createHome() throws Exception {
		// Redirects user.home so that, as StartTest checks, the app creates its folders inside the
		// temporary home.
		System.setProperty("user.home", home.toString());
		send = Files.createDirectories(home.resolve("send"));
		sent = Files.createDirectories(home.resolve("sent"));
	}

	@AfterEach
	protected void closeWindows() throws Exception {
		FxToolkit.cleanupStages();
	}

	/** 前回までに保存された設定を用意する */
	protected void writeConfig(String userAccount) throws Exception {
		// Sets the work path before writing, because ConfigUtil writes the config under the work
		// path held by ApplicationProperties.
		Path work = Files.createDirectories(home.resolve("eco.kaikei.uploader.EcoUploader"));
		ApplicationProperties.getInstance().setWorkPath(work.toString());
		Config config = new Config();
		config.setUserAccount(userAccount);
		// Points the upload URL at the server process's port, so logins in these tests reach it.
		config.setUploadURL("http://127.0.0.1:" + port + "/");
		config.setUserSettingPath(send.toString());
		config.setUserSavePath(sent.toString());
		ConfigUtil.writeConfig(config);
	}

	/** ランチャーと同じく init の後に FX スレッドで start する(起動中のダイアログを待たない) */
	protected void startApp() throws Exception {
		// Reuses the registered primary stage as the window that start fills.
		Stage stage = FxToolkit.registerPrimaryStage();
		EcoUploader app = new EcoUploader();
		app.init();
		Platform.runLater(() -> {
			try {
				app.start(stage);
			} catch (Exception e) {
				// Wraps checked exceptions so the lambda compiles; a failure then surfaces on the
				// FX thread, not in the calling test.
				throw new IllegalStateException(e);
			}
		});
		// Returns once the queued FX events have run, so lookups that follow see the windows
		// opened by start.
		WaitForAsyncUtils.waitForFxEvents();
	}

	/** 入力欄の文字を全選択して、クリップボードから貼り付ける(1文字ずつ打つより速い) */
	protected void enter(String query, String text) {
		// Sets the clipboard on the FX thread, which JavaFX's Clipboard requires.
		interact(() -> {
			ClipboardContent content = new ClipboardContent();
			content.putString(text);
			Clipboard.getSystemClipboard().setContent(content);
		});
		// Ctrl+A first replaces any earlier text, so enter can be called again on a filled field,
		// as ConfigTest does.
		clickOn(query).push(KeyCode.CONTROL, KeyCode.A).push(KeyCode.CONTROL, KeyCode.V);
	}

	protected void login(String userAccount, String password) {
		enter("#userAccountInput", userAccount);
		enter("#passwordInput", password);
		clickOn("#loginButton");
	}

	/** 設定済みで起動し、事業者が1件のユーザー(事業者ID 2)で証憑管理画面まで進む */
	protected void openEvidenceManage() throws Exception {
		writeConfig(null);
		startApp();
		login("solo", "solo1234");
	}

	protected DialogPane dialog() {
		// TestFX's query throws when no node matches, so a dialog must already be open;
		// UploadFailureTest waits with waitUntil first.
		return lookup(".dialog-pane").queryAs(DialogPane.class);
	}

	protected String dialogText() {
		return dialog().getContentText();
	}

	protected void answer(ButtonType buttonType) {
		// Takes the button from the dialog pane by type, so its label text does not matter.
		clickOn(dialog().lookupButton(buttonType));
	}

	@SuppressWarnings("unchecked")
	protected TableView<TableRecord> fileList() {
		return lookup("#fileList").queryAs(TableView.class);
	}

	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		// Polls until the condition is true; after 20 seconds waitFor throws a TimeoutException
		// and the test fails.
		WaitForAsyncUtils.waitFor(20, TimeUnit.SECONDS, condition);
	}

	/** 証憑ファイル(jpg/jpeg は画像、pdf は1ページの文書、その他はテキスト)を作る */
	protected Path voucher(Path dir, String name, long lastModified) throws Exception {
		File file = dir.resolve(name).toFile();
		// The ending check is case-sensitive: a name like "a.JPG" gets text content.
		if (name.endsWith(".pdf")) {
			try (PDDocument document = new PDDocument()) {
				document.addPage(new PDPage());
				document.save(file);
			}
		} else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
			// A 40x30 image; BrowseTest checks that width in the preview.
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
		} else {
			Files.writeString(file.toPath(), name);
		}
		// Set after writing, since writing resets the time; tests use it to order the list, where
		// a larger value is newer.
		file.setLastModified(lastModified);
		return file.toPath();
	}
}
