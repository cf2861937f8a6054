/*
 * UI tests for files left in the account's staging folder under the work path. After login a
 * prompt offers recovery: OK moves the files to the send folder, including across file systems,
 * and Cancel deletes them.
 */
package eco.kaikei.uploader.view.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import eco.kaikei.uploader.UploaderTestBase;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.ButtonType;

import org.junit.jupiter.api.Test;

/** ジョブ9: 処理中フォルダーに残ったファイルの復元 */
class RecoverTest extends UploaderTestBase {

	private Path leftInStaging() throws Exception {
		writeConfig("solo");
		// The staging folder is named after the account, under the work folder that writeConfig
		// created.
		Path staging = Files.createDirectories(home.resolve("eco.kaikei.uploader.EcoUploader").resolve("solo"));
		voucher(staging, "left.jpg", 0);
		startApp();
		login("solo", "solo1234");
		assertEquals("前回異常終了した処理中ファイルを復元しますか？", dialogText());
		return staging;
	}

	@Test
	void okRestoresToSendFolder() throws Exception {
		Path staging = leftInStaging();
		answer(ButtonType.OK);

		assertTrue(Files.exists(send.resolve("left.jpg")));
		assertFalse(Files.exists(staging.resolve("left.jpg")));
	}

	/** 送信フォルダーが別のドライブ(ファイルシステム)にあっても復元する */
	@Test
	void okRestoresToSendFolderOnAnotherDrive() throws Exception {
		Path shm = Path.of("/dev/shm");
		// Runs only where /dev/shm is on a different file store from the temporary home, so the
		// move has to copy across file systems.
		assumeTrue(Files.isDirectory(shm) && !Files.getFileStore(shm).equals(Files.getFileStore(home)));
		// Replaced before leftInStaging, so that writeConfig stores this folder as the send
		// folder.
		send = Files.createTempDirectory(shm, "send");
		try {
			leftInStaging();
			answer(ButtonType.OK);
			assertTrue(Files.exists(send.resolve("left.jpg")));
		} finally {
			// /dev/shm is outside the auto-deleted temporary folder, so the file and folder are
			// removed here.
			Files.deleteIfExists(send.resolve("left.jpg"));
			Files.delete(send);
		}
	}

	@Test
	void cancelDeletesThem() throws Exception {
		Path staging = leftInStaging();
		answer(ButtonType.CANCEL);

		assertFalse(Files.exists(staging.resolve("left.jpg")));
		assertFalse(Files.exists(send.resolve("left.jpg")));
	}
}
