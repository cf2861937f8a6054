package eco.kaikei.uploader.view.evidencemanage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eco.kaikei.uploader.UploaderTestBase;

import java.nio.file.Files;

import javafx.scene.control.ButtonType;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;

/** ジョブ6: 送信フォルダーと送信済フォルダーの間の移動 */
class MoveTest extends UploaderTestBase {

	@Test
	void movesCheckedFilesToSentAndBack() throws Exception {
		voucher(send, "a.jpg", 1_000_000_000_000L);
		voucher(send, "b.jpg", 2_000_000_000_000L);
		openEvidenceManage();

		clickOn("#releaseButton");
		clickOn("#moveButton");
		assertEquals("移動するファイルが選択されていません。", dialogText());
		answer(ButtonType.OK);

		clickOn(send.resolve("a.jpg").toString()).type(KeyCode.SPACE);
		clickOn("#moveButton");
		assertEquals("選択した\u30001件のファイルを送信フォルダーから送信済フォルダーへ移動します。よろしいですか？", dialogText());
		answer(ButtonType.OK);
		assertTrue(Files.exists(sent.resolve("2").resolve("a.jpg")));
		assertTrue(Files.exists(send.resolve("b.jpg")));
		assertEquals(1, fileList().getItems().size());

		clickOn("#sentFolder");
		clickOn("#moveButton");
		answer(ButtonType.OK);
		assertTrue(Files.exists(send.resolve("a.jpg")));
		assertEquals(0, sent.resolve("2").toFile().list().length);
	}
}
