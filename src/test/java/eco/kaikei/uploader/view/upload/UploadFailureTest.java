/*
 * UI test that a dead server during upload shows an error, ends the FX thread and leaves both
 * files in the account's staging folder.
 */
package eco.kaikei.uploader.view.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import eco.kaikei.uploader.UploaderTestBase;

import java.nio.file.Path;

import javafx.scene.control.ButtonType;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

/** ジョブ8: サーバーが応答しないときはエラーを出して終了し、ファイルは処理中フォルダーに残る */
class UploadFailureTest extends UploaderTestBase {

	@Test
	void serverFailureEndsProgramAndKeepsFilesInStaging() throws Exception {
		voucher(send, "a.jpg", 0);
		voucher(send, "b.jpg", 0);
		openEvidenceManage();
		// Killed after login, so only the upload fails; waitFor makes sure the process is gone
		// before the click.
		stub.destroy();
		stub.waitFor();
		Thread fxThread = WaitForAsyncUtils.asyncFx(Thread::currentThread).get();

		clickOn("#uploadButton");
		answer(ButtonType.OK);
		// The error dialog appears only after the background upload fails, so it is polled for.
		waitUntil(() -> lookup(".dialog-pane").tryQuery().isPresent());
		assertEquals("ファイルのアップロード中にエラーが発生しました。", dialogText());
		// Answered from another thread, because closing the dialog ends the FX thread and waiting
		// for FX events would then hang.
		WaitForAsyncUtils.async(() -> answer(ButtonType.OK));

		fxThread.join(10000);
		assertFalse(fxThread.isAlive());
		Path staging = home.resolve("eco.kaikei.uploader.EcoUploader").resolve("solo");
		assertEquals(2, staging.toFile().list().length);
	}

	@Override
	protected void closeWindows() {
		// 終了後は閉じる画面がない
	}
}
