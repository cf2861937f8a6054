/*
 * UI test of login. The button stays disabled while the password is empty. A wrong password shows
 * an error and saves no account. The right one saves the account, loads the maximum file size and
 * opens the evidence screen.
 */
package eco.kaikei.uploader.view.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eco.kaikei.uploader.ApplicationProperties;
import eco.kaikei.uploader.UploaderTestBase;
import eco.kaikei.uploader.util.ConfigUtil;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;

import org.junit.jupiter.api.Test;

/** ジョブ3: ログイン */
class LoginTest extends UploaderTestBase {

	@Test
	void wrongPasswordIsRefusedAndRightOneStoresAccount() throws Exception {
		writeConfig(null);
		startApp();
		enter("#userAccountInput", "solo");
		assertTrue(lookup("#loginButton").queryAs(Button.class).isDisabled());

		login("solo", "wrong");
		assertEquals("ユーザーアカウントまたはパスワードが違います。", dialogText());
		answer(ButtonType.OK);
		// The account is saved only after a successful login.
		assertNull(ConfigUtil.readConfig().getUserAccount());

		login("solo", "solo1234");
		assertEquals("solo", ConfigUtil.readConfig().getUserAccount());
		assertEquals(5000000L, ApplicationProperties.getInstance().getMaxFileSize());
		assertTrue(lookup("#fileList").tryQuery().isPresent());
	}
}
