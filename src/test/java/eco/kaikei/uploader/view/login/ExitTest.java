/*
 * Checks that the exit button on the login screen ends the JavaFX thread within ten seconds.
 */
package eco.kaikei.uploader.view.login;

import static org.junit.jupiter.api.Assertions.assertFalse;

import eco.kaikei.uploader.UploaderTestBase;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

/** ジョブ10: 終了 */
class ExitTest extends UploaderTestBase {

	@Test
	void exitEndsTheProgram() throws Exception {
		writeConfig(null);
		startApp();
		// Captures the FX thread so the test can join it after exit.
		Thread fxThread = WaitForAsyncUtils.asyncFx(Thread::currentThread).get();

		// 終了後はFXイベントを待てないので、クリックは別スレッドで行う
		WaitForAsyncUtils.async(() -> clickOn("終了"));

		fxThread.join(10000);
		assertFalse(fxThread.isAlive());
	}

	@Override
	protected void closeWindows() {
		// 終了後は閉じる画面がない
	}
}
