/*
 * Drives the evidence-file management screen. It fills a table from either the outgoing folder or
 * the sent folder, previews the selected file, and passes the paths of checked rows to the view
 * model for upload, delete or move. setList is the only refresh path: it first copies the rows now
 * on screen into tableRecordSend or tableRecordSended, then rebuilds the rows from disk and
 * restores each file's check state by path. Selecting a row calls setEvidenceImage, and a
 * "SHOW_UPLOAD" notification from the view model opens the upload dialog.
 */
package eco.kaikei.uploader.view.evidencemanage;

import de.saxsys.mvvmfx.FluentViewLoader;
import de.saxsys.mvvmfx.FxmlView;
import de.saxsys.mvvmfx.InjectViewModel;
import de.saxsys.mvvmfx.ViewTuple;

import eco.kaikei.uploader.ApplicationProperties;
import eco.kaikei.uploader.Config;
import eco.kaikei.uploader.util.ConfigUtil;
import eco.kaikei.uploader.util.FileUtil;
import eco.kaikei.uploader.util.VoucherFileFilter;
import eco.kaikei.uploader.view.upload.UploadView;
import eco.kaikei.uploader.view.upload.UploadViewModel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.imageio.ImageIO;
import javax.inject.Inject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class EvidenceManageView implements FxmlView<EvidenceManageViewModel>, Initializable {

	@FXML
	private Label businessName;
	@FXML
	private ToggleGroup selectFolder;
	@FXML
	private RadioButton sendFolder;
	@FXML
	private RadioButton sentFolder;


	@FXML
	private TableView<TableRecord> fileList;

	@FXML
	private TableColumn<TableRecord, Boolean> selectedFlg;
	@FXML
	private TableColumn<TableRecord, String> evidenceFile;
	@FXML
	private TableColumn<TableRecord, String> updateAt;
	@FXML
	private TableColumn<TableRecord, String> message;

	@FXML
	private Button selectButton;
	@FXML
	private Button releaseButton;
	@FXML
	private Button moveButton;
	@FXML
	private Button deleteButton;
	@FXML
	private Button uploadButton;


	@FXML
	private ImageView imageEvidence;


	@InjectViewModel
	private EvidenceManageViewModel viewModel;

	@Inject
	private Stage primaryStage;


    /**
     * Rows bound to the table; setList clears and refills this same list instead of replacing it,
     * so the table keeps one backing list.
     */
    private ObservableList<TableRecord> tableRecord = FXCollections.observableArrayList();
    /**
     * Snapshots of rows for the outgoing folder (code 1) and the sent folder (code 2); setList
     * reads them only to carry a file's check state across a refresh.
     */
    private List<TableRecord> tableRecordSend = new ArrayList<>();
    private List<TableRecord> tableRecordSended = new ArrayList<>();

    // 設定
	private Config config;

	private Image image;
    /**
     * Fit size and offsets of the preview, reset by setEvidenceImage every time a new image is
     * shown.
     */
    private int w, h, offsetX, offsetY, moveX, moveY;




	@SuppressWarnings("unchecked")
	@Override
	public void initialize(URL location, ResourceBundle resources) {

		// 事業エリア名 業務名をバインディング
		businessName.textProperty().bindBidirectional(viewModel.businessName());





		// チェックボックスカラム作成
		CheckBoxColumn selectedFlg = new CheckBoxColumn();
		// The check column is built in code, and its cells write straight back to each row's
		// selectedFlg.
		selectedFlg.setMinWidth(60);
		selectedFlg.setText("選択");
		fileList.getColumns().add(selectedFlg);


		// 証憑ファイルカラム設定
		TableColumn<TableRecord, String> evidenceFile = new TableColumn<>("ファイル名");
		evidenceFile.setMinWidth(350);
		evidenceFile.setEditable(false);
		// PropertyValueFactory resolves "evidenceFile" to TableRecord.evidenceFileProperty(), so
		// cells follow later changes to that property.
		evidenceFile.setCellValueFactory(new PropertyValueFactory<TableRecord, String>("evidenceFile"));
		fileList.getColumns().add(evidenceFile);


		// 日時カラム設定
		TableColumn<TableRecord, String> updateAt = new TableColumn<>("更新日時");
		updateAt.setMinWidth(160);
		updateAt.setEditable(false);
		updateAt.setCellValueFactory(new PropertyValueFactory<TableRecord, String>("updateAt"));
		fileList.getColumns().add(updateAt);


		// メッセージカラム設定
		TableColumn<TableRecord, String> message = new TableColumn<>("メッセージ");
		message.setMinWidth(230);
		message.setEditable(false);
		message.setCellValueFactory(new PropertyValueFactory<TableRecord, String>("message"));
		fileList.getColumns().add(message);


	    // 設定
		config = ConfigUtil.readConfig();


		// テーブルクリックイベント
	    fileList.getSelectionModel()
	    	.selectedItemProperty()
	    	.addListener(
	    			(observable, oldVal, newVal) -> {
 	    				// Null arrives when the selection is cleared, for example by
 	    				// tableRecord.clear() in setList; the preview then stays as setList
 	    				// already reset it.
 	    				if (newVal != null) {
									try {
	 	    					// evidenceImage is filled with the same path as evidenceFile, so
	 	    					// the preview is read from the listed file itself.
	 	    					setEvidenceImage(newVal.evidenceImage.getValue());
									} catch (IOException e) {
										e.printStackTrace();
									}
	 	    			}
	    			});


	    // フォルダ切替時の一覧再表示とアップロードボタンの表示制御
	    selectFolder.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
	      public void changed(ObservableValue<? extends Toggle> ov, Toggle oldToggle, Toggle newToggle) {
		    		// The switch uses the radio button id; an id that matches neither case falls
		    		// to default, which shows the outgoing folder with upload hidden. Passing
		    		// false tells setList that the rows on screen belong to the previous folder.
		    		RadioButton r = (RadioButton) selectFolder.getSelectedToggle();
	    			switch (r.idProperty().getValue()) {
	      		case "sendFolder":
	      			setList(1, false);
	      			uploadButton.visibleProperty().set(true);
	  	    		    break;
	      		case "sentFolder":
	      			setList(2, false);
	      			uploadButton.visibleProperty().set(false);
	      		    break;
	      		default:
	      			setList(1, false);
	      			uploadButton.visibleProperty().set(false);
	      		}
	      }
	    });

	    // アップロードダイアログOPEN
	    viewModel.subscribe("SHOW_UPLOAD", (key, payload) -> showUploadView());


		// マウスホイール対応
		imageEvidence.setOnScroll(sc -> {
			// Scale restarts from 1 on every event, so it is not cumulative: deltaY 40 with Ctrl
			// gives 1 + 40/1000*10 = 1.4, with Shift 1.2, and with neither 1.04.
			double scale = 1;
			double scaleBase = sc.isControlDown() ? 10 : (sc.isShiftDown() ? 5 : 1);
			scale += sc.getDeltaY() / 1000 * scaleBase;
			imageEvidence.setScaleX(scale);
			imageEvidence.setScaleY(scale);
        });

	    // SPACEキー押下
	    fileList.setOnKeyPressed((event) -> {
	    		// Compares the key code's enum name, so only the space bar toggles the check.
	    		switch (event.getCode().toString()) {
	    		case "SPACE":
    				if (fileList.getSelectionModel().getSelectedItem() == null) break;
    				// Flips the check of the focused row; with no selected row the break above
    				// leaves every row unchanged.
    				if (fileList.getSelectionModel().getSelectedItem().selectedFlg.get()) {
    					fileList.getSelectionModel().getSelectedItem().selectedFlg.set(false);
    				} else {
    					fileList.getSelectionModel().getSelectedItem().selectedFlg.set(true);
    				}
	    			break;
	    		default:break;
	    		}
        });

	    // 起動時表示設定
	    setList(1, true);

	}


	/**
	 * アップロードボタン押下
	 */
	@FXML
	public void upload() {
		List<String>filePath = new ArrayList<>();
		for (TableRecord rec : this.tableRecord) {
			// Collects only checked rows with an empty message, so rows marked as oversize by
			// setList are not uploaded.
			if (rec.selectedFlg.getValue() && (rec.getMessage() == "")) {
				filePath.add(rec.evidenceFile.getValue());
			}
		}

		// アップロード
		viewModel.upload(filePath);

		// 再表示
		RadioButton r = (RadioButton) selectFolder.getSelectedToggle();
		// Passing true tells setList that the table still shows the same folder, so its rows are
		// saved into that folder's own snapshot before reloading.
		switch (r.idProperty().getValue()) {
		case "sendFolder":
      		setList(1, true);
		    break;
		case "sentFolder":
      		setList(2, true);
		    break;
		default:
      		setList(1, true);
		}
	}

	/**
	 * 削除ボタン押下
	 */
	@FXML
	public void delete() {
		// Unlike upload, delete takes every checked row whatever its message says.
		List<String>filePath = new ArrayList<>();
		for (TableRecord rec : this.tableRecord) {
			if (rec.selectedFlg.getValue()) {
				filePath.add(rec.evidenceFile.getValue());
			}
		}

		// 削除
		viewModel.delete(filePath);

		// 再表示
		RadioButton r = (RadioButton) selectFolder.getSelectedToggle();
		switch (r.idProperty().getValue()) {
		case "sendFolder":
      		setList(1, true);
		    break;
		case "sentFolder":
      		setList(2, true);
		    break;
		default:
      		setList(1, true);
		}
	}

	/**
	 * 移動ボタン押下
	 */
	@FXML
	public void move() {
		List<String>filePath = new ArrayList<>();
		for (TableRecord rec : this.tableRecord) {
			if (rec.selectedFlg.getValue()) {
				filePath.add(rec.evidenceFile.getValue());
			}
		}

		// 移動
		RadioButton r = (RadioButton) selectFolder.getSelectedToggle();
		// The view model receives the folder the files come from: 1 for outgoing, 2 for sent.
		switch (r.idProperty().getValue()) {
		case "sendFolder":
			viewModel.move(filePath, 1);
		    break;
		case "sentFolder":
			viewModel.move(filePath, 2);
		    break;
		default:viewModel.move(filePath, 1);
		}

		// 再表示
		switch (r.idProperty().getValue()) {
		case "sendFolder":
      		setList(1, true);
		    break;
		case "sentFolder":
      		setList(2, true);
		    break;
		default:
      		setList(1, true);
		}
	}

	/**
	 * 解除ボタン押下
	 */
	@FXML
	public void allRelease() {
		// Only the check state changes; the table and snapshots stay as they are until the next
		// setList.
		for (TableRecord rec : this.tableRecord) {
			rec.selectedFlg.set(false);
		}

	}

	/**
	 * 選択ボタン押下
	 */
	@FXML
	public void allSelect() {

		for (TableRecord rec : this.tableRecord) {
			rec.selectedFlg.set(true);
		}
	}

	/**
	 * クローズ
	 */
	public void close() {
	}


	/**
	 * 証憑ファイル一覧設定
	 *
	 * @param setPt 証憑ファイル一覧既存　1：送信フォルダ　2：送信済みフォルダ
	 * @param clearSaveRecord 証憑ファイルリストクリア要否
	 */
	private void setList(int setPt, Boolean clearSaveRecord) {

		// The preview is cleared first because the rows, and with them the selection, are about to
		// be replaced.
		imageEvidence.setImage(null);

		Long maxFileSize = ApplicationProperties.getInstance().getMaxFileSize();

		List<TableRecord> tableRecordWork = new ArrayList<>();

	    // 現在表示ファイルセーブ
		if (clearSaveRecord) {
			// Picks which snapshot receives the rows on screen. With true the table shows folder
			// setPt, so its own list is refreshed. With false the table shows the other folder:
			// switching from outgoing to sent calls setList(2, false), and the outgoing rows go
			// into tableRecordSend. Any other code is treated as 1.
			switch (setPt) {
			case 1:
			    tableRecordSend.clear();
			    for (TableRecord rec : this.tableRecord) {
				    // Copies are stored, so the snapshot is unaffected when tableRecord is cleared
				    // and refilled below.
				    tableRecordSend.add(new TableRecord(
				    		rec.selectedFlg.getValue(),
				    		rec.evidenceFile.getValue(),
				    		rec.evidenceFile.getValue(),
				    		rec.updateAt.getValue(),
				    		rec.message.getValue()));
			    }
			    break;
			case 2:
			    tableRecordSended.clear();
			    for (TableRecord rec : this.tableRecord) {
				    tableRecordSended.add(new TableRecord(
				    		rec.selectedFlg.getValue(),
				    		rec.evidenceFile.getValue(),
				    		rec.evidenceFile.getValue(),
				    		rec.updateAt.getValue(),
				    		rec.message.getValue()));
			    }
			    break;
			default:
			    tableRecordSend.clear();
			    for (TableRecord rec : this.tableRecord) {
				    tableRecordSend.add(new TableRecord(
				    		rec.selectedFlg.getValue(),
				    		rec.evidenceFile.getValue(),
				    		rec.evidenceFile.getValue(),
				    		rec.updateAt.getValue(),
				    		rec.message.getValue()));
			    }
			}
		} else {
			switch (setPt) {
			case 1:
				tableRecordSended.clear();
			    for (TableRecord rec : this.tableRecord) {
					tableRecordSended.add(new TableRecord(
				    		rec.selectedFlg.getValue(),
				    		rec.evidenceFile.getValue(),
				    		rec.evidenceFile.getValue(),
				    		rec.updateAt.getValue(),
				    		rec.message.getValue()));
			    }
				break;
			case 2:
				tableRecordSend.clear();
			    for (TableRecord rec : this.tableRecord) {
				    tableRecordSend.add(new TableRecord(
				    		rec.selectedFlg.getValue(),
				    		rec.evidenceFile.getValue(),
				    		rec.evidenceFile.getValue(),
				    		rec.updateAt.getValue(),
				    		rec.message.getValue()));
			    }
				break;
			default:
				tableRecordSended.clear();
			    for (TableRecord rec : this.tableRecord) {
					tableRecordSended.add(new TableRecord(
				    		rec.selectedFlg.getValue(),
				    		rec.evidenceFile.getValue(),
				    		rec.evidenceFile.getValue(),
				    		rec.updateAt.getValue(),
				    		rec.message.getValue()));
			    }
			}
		}

		// 新規表示フォルダ設定
		File path;
		// Code 1 lists the user setting folder; any other code lists the save folder's subfolder
		// for the current business id.
		if (setPt == 1) {
			path = new File(FileUtil.getUserSettingPath());
		} else {
			path = new File(FileUtil.getUserSavePath() + File.separator + ApplicationProperties.getInstance().getBusinessId());
		}
    	// File.listFiles returns null when the path is not a readable directory, which leaves the
    	// table empty.
    	File[] uploadFiles = path.listFiles(new VoucherFileFilter());

		// アップロードファイルテーブル作成
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

		tableRecordWork.clear();

    	if (uploadFiles != null) {
    	    for (File file : uploadFiles) {
    	    		final TableRecord findRec;
    	    		// The snapshot is searched by full path, so a file keeps its earlier check
    	    		// state only if its path is unchanged.
    	    		if (setPt == 1) {
    	    		    findRec = tableRecordSend.stream()
    	    		        .filter(r -> ( r.evidenceFile.getValue().equals(file.getPath())) )
    	    		        .findFirst()
    	    		        .orElse(null);
    	    		} else {
      	    		    findRec = tableRecordSended.stream()
      	    		        .filter(r -> ( r.evidenceFile.getValue().equals(file.getPath())) )
      	    		        .findFirst()
      	    		        .orElse(null);
    	    		}
    	    		Boolean flg;
    	    		if (findRec == null) {
    	    			// A file not seen before in this folder starts checked.
    	    			flg = true;
    	    		} else {
    	    			flg = findRec.selectedFlg.get();
    	    		}

    	    		// ファイルサイズが最大ファイルサイズよりも大きい場合メッセージ設定
    	    		String message;
    	    		// Files larger than the configured maximum get a message; upload skips rows
    	    		// whose message is not empty.
    	    		if (file.length() > maxFileSize) {
    	    			message = "ファイルサイズオーバー";
    	    		} else {
    	    			message = "";
    	    		}

 	    			tableRecordWork.add(new TableRecord(
    	    				flg,
    	    				file.getPath(),
    	    				file.getPath(),
    	    				sdf.format(file.lastModified()),
    	    				message));
    	    }
    	}

    	tableRecord.clear();

    	// 更新日時の降順で並べ替え
		Comparator<TableRecord> comparator = Comparator.comparing(TableRecord::getUpdateAt).reversed();
        // Sorting compares the formatted timestamp strings. Because every field is zero-padded and
        // ordered from year down to millisecond, string order equals time order, so the newest
        // file comes first.
        tableRecordWork.stream()
        .sorted(comparator)
        .forEach(record -> {
        		// Rows are copied again from the sorted work list, with the timestamp re-read from
        		// the file.
        		tableRecord.add(new TableRecord(
        			record.selectedFlg.get(),
        			record.evidenceImage.getValue(),
        			record.evidenceFile.getValue(),
        			sdf.format(new File(record.evidenceFile.getValue()).lastModified()),
        			record.message.getValue()));
        	});
        // テーブルへデータ追加
      	fileList.setItems(tableRecord);

	    // 選択状態に設定
      	fileList.requestFocus();
      	// Selecting the first row fires the selection listener, which loads its preview; on an
      	// empty list nothing is selected.
      	fileList.getSelectionModel().select(0);

	}


	/**
	 * 証憑イメージ設定
	 *
	 * @param imageFilePath イメージファイルの存在パス
	 * @throws IOException
	 */
	public void setEvidenceImage(String imageFilePath) throws IOException {

		FileInputStream is = null;

		// Paths whose end matches this pattern are rendered as PDF; all others are decoded
		// directly by JavaFX Image.
		Pattern p = Pattern.compile(".pdf$");

		ByteArrayOutputStream outputImage = null;
		PDDocument document = null;

		if (p.matcher(imageFilePath).find()) {

			try {

				document = PDDocument.load(new File(imageFilePath));
				PDFRenderer renderer = new PDFRenderer(document);

				// Only the first page, index 0, is rendered for the preview.
				BufferedImage img = renderer.renderImage(0);

				outputImage = new ByteArrayOutputStream();
				// The page is encoded to JPEG bytes in memory and decoded again, because JavaFX
				// Image reads from a stream rather than from a BufferedImage.
				ImageIO.write(img, "jpg",outputImage);
				outputImage.flush();
				byte[] imageData = outputImage.toByteArray();

				image = new Image(new ByteArrayInputStream(imageData));

			} catch (java.io.FileNotFoundException e) {
				// A load failure sets the image to null, so the preview below ends up blank
				// instead of keeping the previous file's image.
				image = null;
			} catch (java.io.IOException e){
				image = null;
			} finally {

				// The stream and the document are closed in every case, including when rendering
				// fails after loading.
				if (outputImage != null) {
					outputImage.close();
				}
				if (document != null) {
					document.close();
				}
			}

		} else {

			try {
				is = new FileInputStream(imageFilePath);
				image = new Image(is);
			} catch (FileNotFoundException e) {
				image = null;
			} finally {

				if (is != null) {
					is.close();
				}
			}

		}


		// The stored fit size and zero offsets are refreshed for each new image.
		this.w = (int)imageEvidence.getFitWidth();
        this.h = (int)imageEvidence.getFitHeight();
        this.offsetX = 0;
        this.offsetY = 0;

		imageEvidence.setImage(image);
	}


	/**
	 * 証憑アップロード画面表示
	 */
	private void showUploadView() {
		// mvvmFX loads the dialog's FXML together with its own view model, separate from this
		// screen's view model.
		ViewTuple<UploadView, UploadViewModel> viewTuple = FluentViewLoader.fxmlView(UploadView.class).load();
		Parent view = viewTuple.getView();

		Stage dialogStage = new Stage(StageStyle.UTILITY);
		dialogStage.initOwner(primaryStage);
		// The dialog is owned by the main stage and blocks input to other windows, but show()
		// returns at once, so the caller does not wait for it to close.
		dialogStage.initModality(Modality.APPLICATION_MODAL);
		dialogStage.setScene(new Scene(view));
		dialogStage.setTitle("証憑アップロード");
		dialogStage.sizeToScene();
		dialogStage.setResizable(false);
		dialogStage.show();
	}

	/**
	 * 証憑テーブルレコード
	 *
     */
    public static class TableRecord {
        /**
         * Each row holds JavaFX properties so that the table columns and the check cells can
         * observe and change them.
         */
        private BooleanProperty selectedFlg;
        private StringProperty evidenceImage;
        private StringProperty evidenceFile;
        private StringProperty updateAt;
        private StringProperty message;

        public BooleanProperty selectedFlgProperty() {
            return selectedFlg;
        }
        public void setChecked(Boolean n) {
            selectedFlg.setValue(n);
        }
        public boolean isChecked() {
            return selectedFlg.get();
        }
        public StringProperty evidenceImageProperty(){
        	return evidenceImage;
        }
        public StringProperty evidenceFileProperty(){
        	return evidenceFile;
        }
        public StringProperty updateAtProperty() {
        	return updateAt;
        }
        public StringProperty messageProperty(){
        	return message;
        }
        /**
         * The constructor is private, so rows are created only inside this view. In setList, image
         * and name both receive the file path.
         */
        private TableRecord(Boolean flg, String image, String name, String update, String message) {
            this.selectedFlg = new SimpleBooleanProperty(flg);
            this.evidenceImage = new SimpleStringProperty(image);
            this.evidenceFile = new SimpleStringProperty(name);
            this.updateAt = new SimpleStringProperty(update);
            this.message = new SimpleStringProperty(message);
        }
        /**
         * Plain getter that the sorting comparator in setList uses as its key.
         */
        public String getUpdateAt() {
        	return updateAt.getValue();
        }
        public String getMessage() {
        	return message.getValue();
        }
    }

	/**
	 * 証憑イメージテーブルセル
	 *
	 */
	public static class EvidenceImage extends TableCell<TableRecord, String> {

	    private final ImageView imageView;

	    public EvidenceImage() {

	    	// テーブルセルに表示するイメージを生成
	        imageView = new ImageView();
					imageView.maxHeight(50);
					imageView.maxWidth(50);
					imageView.minHeight(50);
					imageView.minWidth(50);
					imageView.prefHeight(this.getMinHeight());
					imageView.prefWidth(this.getMinWidth());

	        setText(null);
	        setGraphic(imageView);
	    }

	    @Override
	    protected void updateItem(String item, boolean empty) {
	        // For a non-empty cell, the image is read from the path held in the item; a read error
	        // is printed and the cell keeps its image view.
	        super.updateItem(item, empty);

			if (!empty) {

				FileInputStream is = null;
				try {
					is = new FileInputStream(item);
					imageView.setImage(new Image(is));
					is.close();
				} catch (java.io.IOException e) {
					e.printStackTrace();
				}

				setText(null);
				setGraphic(imageView);
			}
	    }
	}


    private class CheckBoxColumn extends TableColumn<TableRecord, Boolean> {
        public CheckBoxColumn() {
            setCellValueFactory(new PropertyValueFactory<TableRecord, Boolean>("selectedFlg"));

            // The callback takes a row index and returns the property the check box binds to, in
            // place of the cell value.
            setCellFactory(column -> new CheckBoxTableCell<TableRecord, Boolean>(rowIndex -> {
                    final int index = rowIndex;
                    // Each call builds a fresh property that starts from the row's current check
                    // state.
                    BooleanProperty selected = new SimpleBooleanProperty(getTableView().getItems().get(index).isChecked());
                    selected.addListener((ov, o, n) -> {
                        // A click writes the new state back to the row, then selects that row and
                        // refocuses the table, which also updates the preview.
                        getTableView().getItems().get(index).setChecked(n);
            	     		getTableView().getSelectionModel().select(index);
                        fileList.requestFocus();
                    	    	fileList.getSelectionModel().select(index);
                    });
                    return selected;
            }));
        }
    }


}
