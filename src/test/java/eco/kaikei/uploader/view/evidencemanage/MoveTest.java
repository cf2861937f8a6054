/*
 * UI test of moving checked files. It shows a warning when none are checked. It then moves one
 * file from the send folder to the business's subfolder of sent after confirmation. Finally it
 * moves it back from sent.
 */
package eco.kaikei.uploader.view.evidencemanage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eco.kaikei.uploader.UploaderTestBase;
import eco.kaikei.uploader.view.evidencemanage.EvidenceManageView.TableRecord;

import java.nio.file.Files;

import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableRow;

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

		// 選択欄のチェックボックスをクリックすると、その行だけにチェックが付く
		clickOn(from(lookup(".table-row-cell").match((TableRow<TableRecord> row) -> row.getItem() != null
				&& row.getItem().evidenceFileProperty().get().equals(send.resolve("a.jpg").toString())))
				.lookup(".check-box").queryAs(CheckBox.class));
		// b.jpg is newer, so it is row 0; only a.jpg, in row 1, got checked.
		assertFalse(fileList().getItems().get(0).isChecked());
		assertTrue(fileList().getItems().get(1).isChecked());
		clickOn("#moveButton");
		assertEquals("選択した\u30001件のファイルを送信フォルダーから送信済フォルダーへ移動します。よろしいですか？", dialogText());
		answer(ButtonType.OK);
		// Moved into sent/2, the folder of business 2.
		assertTrue(Files.exists(sent.resolve("2").resolve("a.jpg")));
		assertTrue(Files.exists(send.resolve("b.jpg")));
		assertEquals(1, fileList().getItems().size());

		clickOn("#sentFolder");
		clickOn("#moveButton");
		// In the sent folder a.jpg is checked without a click, so the move back goes ahead.
		answer(ButtonType.OK);
		assertTrue(Files.exists(send.resolve("a.jpg")));
		assertEquals(0, sent.resolve("2").toFile().list().length);
	}
}
