/*
 * UI test of the evidence list and preview. Voucher files in the send folder are listed newest
 * first, all checked, with a size warning on oversized ones. The preview shows the selected file,
 * and the select, release and space-key controls change the checks. Switching to the sent folder
 * lists that folder, and switching back restores the earlier checks.
 */
package eco.kaikei.uploader.view.evidencemanage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eco.kaikei.uploader.UploaderTestBase;
import eco.kaikei.uploader.view.evidencemanage.EvidenceManageView.TableRecord;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.geometry.VerticalDirection;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;

/** ジョブ5: 証憑ファイルの一覧とプレビュー */
class BrowseTest extends UploaderTestBase {

	private List<String> names() {
		// Reduces each row's full path to its file name, so comparisons do not depend on the
		// temporary folder.
		return fileList().getItems().stream().map(r -> Path.of(r.evidenceFileProperty().get()).getFileName().toString())
				.collect(Collectors.toList());
	}

	private List<Boolean> checks() {
		return fileList().getItems().stream().map(TableRecord::isChecked).collect(Collectors.toList());
	}

	@Test
	void listsPreviewsAndKeepsChecks() throws Exception {
		voucher(send, "old.jpg", 1_000_000_000_000L);
		voucher(send, "new.pdf", 2_000_000_000_000L);
		voucher(send, "note.txt", 3_000_000_000_000L);
		// One byte over 5,000,000, the maximum size LoginTest expects from the server, so this row
		// gets the size message yet stays listed and checked.
		Files.write(send.resolve("big.jpg"), new byte[5_000_001]);
		send.resolve("big.jpg").toFile().setLastModified(1_500_000_000_000L);
		openEvidenceManage();
		List<Throwable> errors = new ArrayList<>();
		// Collects exceptions thrown on the FX thread, so a failure in a key handler shows in the
		// assertion below.
		interact(() -> Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> errors.add(e)));

		// Sorted by modified time, newest first; note.txt is left out of the list.
		assertEquals(List.of("new.pdf", "big.jpg", "old.jpg"), names());
		assertEquals(List.of(true, true, true), checks());
		assertEquals(List.of("", "ファイルサイズオーバー", ""),
				fileList().getItems().stream().map(TableRecord::getMessage).collect(Collectors.toList()));

		// 先頭行(PDF)は1ページ目、選んだ行は画像をそのまま表示する
		ImageView preview = lookup("#imageEvidence").queryAs(ImageView.class);
		// The first row is previewed on open; 612 matches the default page width of a new PDFBox
		// page in points.
		assertEquals(612, preview.getImage().getWidth());
		clickOn(send.resolve("old.jpg").toString());
		assertEquals(40, preview.getImage().getWidth());
		// Scrolling over the preview zooms it.
		moveTo(preview).scroll(2, VerticalDirection.UP);
		assertNotEquals(1.0, preview.getScaleX());

		clickOn("#releaseButton");
		assertEquals(List.of(false, false, false), checks());
		clickOn("#selectButton");
		// old.jpg is the third row; space clears its check after select checked all three.
		clickOn(send.resolve("old.jpg").toString()).type(KeyCode.SPACE);
		assertEquals(List.of(true, true, false), checks());

		// 送信済フォルダーはまだない: 空の一覧でアップロードは隠れ、スペースキーでは何も起きない
		clickOn("#sentFolder");
		assertTrue(fileList().getItems().isEmpty());
		assertFalse(lookup("#uploadButton").query().isVisible());
		// With the list empty, space has no row to toggle, and errors must stay empty.
		type(KeyCode.SPACE);
		assertEquals(List.of(), errors);
		// Sent files sit under 2, the business ID of user solo.
		voucher(Files.createDirectories(sent.resolve("2")), "done.jpg", 0);
		Files.writeString(sent.resolve("2").resolve("broken.pdf"), "broken");
		clickOn("#sendFolder");
		// Returning to the send folder brings back the checks set before.
		assertEquals(List.of(true, true, false), checks());
		// 読めない PDF を選ぶと、前に表示したファイルは残らない
		clickOn("#sentFolder");
		assertEquals(List.of("broken.pdf", "done.jpg"), names());
		// broken.pdf is newer than done.jpg, which has time 0, so it comes first and is previewed
		// on open; it cannot be read, which leaves no image.
		assertNull(preview.getImage());
	}
}
