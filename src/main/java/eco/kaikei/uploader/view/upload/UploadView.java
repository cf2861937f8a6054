/*
 * Shows upload progress by binding its labels, progress bar and button text to the view model.
 * When the view is initialized, it starts the view model's upload task on a separate thread. The
 * single button either cancels a running upload or closes the window, depending on the current
 * caption.
 */
package eco.kaikei.uploader.view.upload;

import de.saxsys.mvvmfx.FxmlView;
import de.saxsys.mvvmfx.InjectViewModel;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.stage.Stage;

import javax.inject.Inject;

/**
 * 証憑ファイルアップロード画面
 */
public class UploadView implements FxmlView<UploadViewModel>, Initializable {

    @FXML
    private ProgressBar uploadProgress;

    @FXML
    private Label uploadCaption;

    @FXML
    private Label uploadFileNameLabel;

    @FXML
    private Button cancelButton;

    @InjectViewModel
    private UploadViewModel viewModel;

    @Inject
    private Stage primaryStage;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // ラベルのバインド
        uploadCaption.textProperty().bind(viewModel.uploadCaption());
        uploadFileNameLabel.textProperty().bind(viewModel.uploadFileName());
        // プログレスバー
        uploadProgress.progressProperty().bind(viewModel.getUploadTask().progressProperty());
        // キャンセルボタン
        cancelButton.textProperty().bind(viewModel.cancelButton());

        // タスクを別スレッドで開始
        Platform.runLater(()->{
            // タスクを実行
            Thread thread = new Thread(viewModel.getUploadTask());
            // A daemon thread does not keep the JVM running if the application exits during an
            // upload.
            thread.setDaemon(true);
            thread.start();
        });
    }

    public void cancel(){
        // While the caption shows the running text the button cancels the task; once the caption
        // has changed, it closes the window instead.
        if(uploadCaption.getText() == "アップロード処理 実行中"){
            viewModel.cancel();
        }else{
            close();
        }
    }

    public void close(){
        // ステージを取得
        Stage stage = (Stage)cancelButton.getScene().getWindow();
        // ステージを閉じる
        stage.close();
    }
}
