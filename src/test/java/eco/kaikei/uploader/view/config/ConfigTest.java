/*
 * UI tests for the settings form. On first run it refuses each bad input with its own message and
 * keeps the stored URL empty. It saves a valid set of values, with host and port derived from the
 * URL. Opened from login and then cancelled, it leaves the saved config unchanged.
 */
package eco.kaikei.uploader.view.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eco.kaikei.uploader.Config;
import eco.kaikei.uploader.UploaderTestBase;
import eco.kaikei.uploader.util.ConfigUtil;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;

import org.junit.jupiter.api.Test;

/** ジョブ2: 設定 */
class ConfigTest extends UploaderTestBase {

	private void openSettingsOnFirstRun() throws Exception {
		startApp();
		// OK on the first-run prompt opens the settings form.
		answer(ButtonType.OK);
	}

	private void fill(String url, String userPath, String savePath) {
		enter("#uploadURL", url);
		enter("#userPathInput", userPath);
		enter("#savePathInput", savePath);
	}

	/** 保存できず、エラーを閉じた後も設定はURL空のまま */
	private void assertRefused(String message) {
		clickOn("#saveButton");
		assertEquals(message, dialogText());
		answer(ButtonType.OK);
		assertEquals("", ConfigUtil.readConfig().getUploadURL());
	}

	@Test
	void savesCheckedSettingsWithHostAndPort() throws Exception {
		openSettingsOnFirstRun();
		Button save = lookup("#saveButton").queryAs(Button.class);
		// Save stays disabled while the fields are empty.
		assertTrue(save.isDisabled());

		fill("no-host", send.toString(), sent.toString());
		assertFalse(save.isDisabled());
		// Checks run in order: URL format, send folder, sent folder, then whether the server
		// answers. Each later case has valid earlier fields, so only one check fails.
		assertRefused("アップロード先URLを正しく入力してください。");

		fill("http://127.0.0.1:" + port + "/", home.resolve("missing").toString(), sent.toString());
		assertRefused("送信フォルダーに指定したフォルダーは存在しません。");

		fill("http://127.0.0.1:" + port + "/", send.toString(), home.resolve("missing").toString());
		assertRefused("送信済フォルダーに指定したフォルダーは存在しません。");

		// Nothing is expected to listen on loopback port 1, so the server check fails.
		fill("http://127.0.0.1:1/", send.toString(), sent.toString());
		assertRefused("入力したURLが正しくありません。eco会計のサイトを指定してください。");

		fill("http://127.0.0.1:" + port + "/", send.toString(), sent.toString());
		clickOn("#saveButton");
		// A successful save closes the form.
		assertTrue(lookup("#saveButton").tryQuery().isEmpty());
		Config config = ConfigUtil.readConfig();
		assertEquals("http://127.0.0.1:" + port + "/", config.getUploadURL());
		assertEquals("127.0.0.1", config.getServerHost());
		assertEquals(port, config.getPortNo());
		assertEquals(send.toString(), config.getUserSettingPath());
		assertEquals(sent.toString(), config.getUserSavePath());
	}

	@Test
	void cancelFromLoginKeepsConfig() throws Exception {
		writeConfig(null);
		startApp();
		// Opens the settings from the login screen by its button label.
		clickOn("設定");
		fill("http://127.0.0.1:1/", send.toString(), sent.toString());
		clickOn("#cancelButton");

		assertTrue(lookup("#uploadURL").tryQuery().isEmpty());
		assertEquals("http://127.0.0.1:" + port + "/", ConfigUtil.readConfig().getUploadURL());
	}
}
