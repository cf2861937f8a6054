/*
 * Two ordered UI tests of start-up. With no saved settings, the app creates its folder under the
 * temporary home and stores a config with an empty upload URL. It then asks for settings, and OK
 * opens the settings form. With a complete config, it opens login with the last account filled in
 * and no dialog.
 */
package eco.kaikei.uploader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eco.kaikei.uploader.util.ConfigUtil;

import java.nio.file.Files;

import javafx.scene.control.ButtonType;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** ジョブ1: 起動と初回起動 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest extends UploaderTestBase {

	@Test
	@Order(1)
	void firstRunWritesDefaultConfigAndOpensSettings() throws Exception {
		startApp();

		assertEquals("アップロード情報を設定してください。", dialogText());
		assertTrue(Files.isDirectory(home.resolve("ecokaikei")));
		assertEquals("", ConfigUtil.readConfig().getUploadURL());

		answer(ButtonType.OK);
		assertTrue(lookup("#uploadURL").tryQuery().isPresent());
	}

	@Test
	@Order(2)
	void completeConfigOpensLoginWithLastAccount() throws Exception {
		writeConfig("demo");
		startApp();

		assertEquals("demo", lookup("#userAccountInput").queryAs(TextField.class).getText());
		assertTrue(lookup(".dialog-pane").tryQuery().isEmpty());
	}
}
