package eco.kaikei.uploader.view.evidencemanage;

import javafx.beans.property.SimpleStringProperty;

/**
 * Row model whose four columns are all held as strings; every property starts as an empty string.
 */
public class EvidenceFile {

	private final SimpleStringProperty selectedFlg = new SimpleStringProperty("");
	private final SimpleStringProperty evidenceFile = new SimpleStringProperty("");
	private final SimpleStringProperty updateAt = new SimpleStringProperty("");
	private final SimpleStringProperty message = new SimpleStringProperty("");

	/**
	 * コンストラクタ
	 */
	public EvidenceFile() {
		// Delegates so that the no-argument form yields a row with all four values empty.
		this("", "", "", "");
	}

	/**
	 * Tableビューに追加するレコードを引数とし、オブジェクトを生成する
	 * @param selectedFlg チェックボックス設定の有無
	 * @param evidenceFile 証憑ファイル名
	 * @param updateAt 証憑ファイル日時
	 * @param message メッセージ
	 */
	public EvidenceFile(String selectedFlg, String evidenceFile, String updateAt, String message) {

		// Routes through the setters so the properties are filled in the same way as later
		// updates.
		setSelectedFlg(selectedFlg);
		setEvidenceFile(evidenceFile);
		setUpdateAt(updateAt);
		setMessage(message);

	}

	/**
	 * チェックボックス設定の有無
	 */
	public String getSelectedFlg() {
		return this.selectedFlg.get();
	}

	/**
	 * チェックボックス設定の有無
	 * @param flg チェックボックス設定
	 */
	public void setSelectedFlg(String flg) {
		this.selectedFlg.set(flg);
	}

	/**
	 * 証憑ファイル名
	 */
	public String getEvidenceFile() {
		return this.evidenceFile.get();
	}

	/**
	 * 証憑ファイル名
	 * @param fName 証憑ファイル名
	 */
	public void setEvidenceFile(String fName) {
		this.evidenceFile.set(fName);
	}

	/**
	 * 証憑ファイル日時
	 */
	public String getUpdateAt() {
		return this.updateAt.get();
	}

	/**
	 * 証憑ファイル日時
	 * @param upd 証憑ファイル日時
	 */
	public void setUpdateAt(String upd) {
		this.updateAt.set(upd);
	}

	/**
	 * メッセージ
	 * @param ms メッセージ
	 */
	public void setMessage(String ms) {
		this.message.set(ms);
	}

}
