/*
 * UI tests of choosing a business after login. A user with none gets a warning and no evidence
 * screen. A user with several sees a list; clicking one signs in to it, closes the list and opens
 * the evidence screen titled with the host and business name.
 */
package eco.kaikei.uploader.view.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eco.kaikei.uploader.ApplicationProperties;
import eco.kaikei.uploader.UploaderTestBase;

import javafx.scene.control.ButtonType;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/** ジョブ4: 事業者の選択(事業者1件はログインのテストで確認) */
class BusinessTest extends UploaderTestBase {

	@Test
	void noBusinessWarns() throws Exception {
		writeConfig(null);
		startApp();
		login("none", "none1234");

		assertEquals("証憑アップロード可能な事業者が存在しません", dialogText());
		answer(ButtonType.OK);
		assertTrue(lookup("#fileList").tryQuery().isEmpty());
	}

	@Test
	void chosenBusinessIsSignedInAndTitlesEvidenceScreen() throws Exception {
		writeConfig(null);
		startApp();
		login("demo", "demo1234");
		assertTrue(lookup("株式会社サンプル商事").tryQuery().isPresent());

		clickOn("サンプル工業株式会社");

		assertTrue(lookup("#businessSelectList").tryQuery().isEmpty());
		Stage evidence = (Stage) lookup("#fileList").query().getScene().getWindow();
		assertEquals("証憑管理(127.0.0.1) サンプル工業株式会社", evidence.getTitle());
		// Picking that name stores business ID 2 and the restate host built from it.
		assertEquals(2, ApplicationProperties.getInstance().getBusinessId());
		assertEquals("http://127.0.0.1:" + port + "/restate/2", ApplicationProperties.getInstance().getRestateHost());
	}
}
