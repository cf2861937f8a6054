/*
 * UI tests of uploading checked files. A full run sends five files, moves them to sent/2 and
 * leaves staging empty. Nothing checked gives a warning. Cancelling mid-run returns the unsent
 * files to the send folder.
 */
package eco.kaikei.uploader.view.upload;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eco.kaikei.uploader.UploaderTestBase;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;

/** ジョブ8: アップロード */
class UploadTest extends UploaderTestBase {

	private int count(Path dir) {
		return count(dir, "");
	}

	/**
	 * Returns 0 when the folder does not exist, since File.list then gives null.
	 */
	private int count(Path dir, String prefix) {
		String[] names = dir.toFile().list((d, name) -> name.startsWith(prefix));
		return names == null ? 0 : names.length;
	}

	private String caption() {
		return lookup("#uploadCaption").queryAs(Label.class).getText();
	}

	/**
	 * File i gets time i×1000 ms, so the last one is newest.
	 */
	private void upload(String prefix, int files) throws Exception {
		for (int i = 1; i <= files; i++) {
			voucher(send, prefix + i + ".jpg", i * 1000L);
		}
		openEvidenceManage();
		clickOn("#uploadButton");
		assertEquals("選択した\u3000" + files + "件のファイルをアップロードします。よろしいですか？", dialogText());
		answer(ButtonType.OK);
	}

	@Test
	void uploadsCheckedFilesAndMovesThemToSent() throws Exception {
		// An oversized file; after the run it is the one file left in send, so it was not
		// uploaded.
		Files.write(send.resolve("big.jpg"), new byte[5_000_001]);
		// Made the same way under home, to compare its bytes with what the server stored.
		Path original = voucher(home, "receipt1.jpg", 0);
		upload("receipt", 5);
		waitUntil(() -> "アップロード処理 完了".equals(caption()));

		for (int i = 1; i <= 5; i++) {
			assertTrue(Files.exists(sent.resolve("2").resolve("receipt" + i + ".jpg")));
		}
		// The prefix filter counts only this test's files, since uploadDir is shared by the class.
		assertEquals(5, count(uploadDir.resolve("2"), "receipt"));
		assertArrayEquals(Files.readAllBytes(original), Files.readAllBytes(uploadDir.resolve("2").resolve("receipt1.jpg")));
		assertEquals(1, count(send));
		assertEquals(0, count(home.resolve("eco.kaikei.uploader.EcoUploader").resolve("solo")));
	}

	@Test
	void nothingCheckedWarns() throws Exception {
		voucher(send, "a.jpg", 0);
		openEvidenceManage();
		clickOn("#releaseButton");
		clickOn("#uploadButton");

		assertEquals("アップロードするファイルが選択されていません。", dialogText());
		assertTrue(Files.exists(send.resolve("a.jpg")));
	}

	@Test
	void cancelReturnsTheRestToSendFolder() throws Exception {
		upload("cancel", 10);
		// Waits for the running caption so Cancel lands mid-run.
		waitUntil(() -> "アップロード処理 実行中".equals(caption()));
		clickOn("#cancelButton");

		// Every file ends up either in send or in sent/2.
		waitUntil(() -> count(send) + count(sent.resolve("2")) == 10);
		assertTrue(count(send) > 0);
		// The files moved to sent are exactly those the server received.
		assertEquals(count(sent.resolve("2")), count(uploadDir.resolve("2"), "cancel"));
	}
}
