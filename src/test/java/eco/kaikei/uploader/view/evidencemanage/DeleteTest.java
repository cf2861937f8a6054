/*
 * UI test of delete. With nothing checked it warns. With both files checked it asks for
 * confirmation showing the count: Cancel keeps the files, and OK removes them from disk and from
 * the list.
 */
package eco.kaikei.uploader.view.evidencemanage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eco.kaikei.uploader.UploaderTestBase;

import javafx.scene.control.ButtonType;

import org.junit.jupiter.api.Test;

/** ジョブ7: 削除 */
class DeleteTest extends UploaderTestBase {

	@Test
	void deletesCheckedFilesAfterConfirmation() throws Exception {
		voucher(send, "a.jpg", 0);
		voucher(send, "b.pdf", 0);
		openEvidenceManage();

		clickOn("#releaseButton");
		clickOn("#deleteButton");
		assertEquals("削除するファイルが選択されていません。", dialogText());
		answer(ButtonType.OK);

		clickOn("#selectButton");
		clickOn("#deleteButton");
		assertEquals("選択した\u30002件のファイルを削除します。よろしいですか？", dialogText());
		answer(ButtonType.CANCEL);
		assertEquals(2, send.toFile().list().length);

		clickOn("#deleteButton");
		answer(ButtonType.OK);
		assertEquals(0, send.toFile().list().length);
		assertEquals(0, fileList().getItems().size());
	}
}
