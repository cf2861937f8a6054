/*
 * Uploads each voucher file in the user's account folder to the server on a background JavaFX
 * Task. Each uploaded file is moved into a save folder for the current business, and the current
 * file name and progress are reported through properties that the view binds to. The task is built
 * once in the constructor, so it can run only once per view model; the view starts it and may call
 * cancel. At the end, any files still in the folder are moved to the user settings folder. The
 * success, cancel and failure handlers then update the captions or show an error and exit.
 */
package eco.kaikei.uploader.view.upload;

import de.saxsys.mvvmfx.ViewModel;

import eco.kaikei.uploader.ApplicationProperties;
import eco.kaikei.uploader.exception.ServerException;
import eco.kaikei.uploader.service.ServerService;
import eco.kaikei.uploader.util.FileUtil;
import eco.kaikei.uploader.util.VoucherFileFilter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Task;
import javafx.scene.control.Alert;

/**
 * 証憑ファイルアップロードのViewModel
 */
public class UploadViewModel implements ViewModel {

    private Task<Void> uploadTask;

    private StringProperty uploadCaption = new SimpleStringProperty();

    private StringProperty uploadFileName = new SimpleStringProperty();

    private StringProperty cancelButton = new SimpleStringProperty();

    public UploadViewModel(ServerService serverService) {
        /*
         * アップロードタスク
         */
        uploadTask = new Task<Void>() {
            @Override
            protected Void call() {
                // GUI表示
                File path = new File(FileUtil.getUserAccountPath());
                // The file count is the progress denominator, so 4 files give the steps 1/4
                // through 4/4.
                File[] uploadFiles = path.listFiles(new VoucherFileFilter());
                int progressMax = uploadFiles.length;
                int count = 0;
                // Property updates go through Platform.runLater because call runs off the JavaFX
                // thread and the view binds these properties.
                Platform.runLater(() -> cancelButton.set("Cancel"));
                Platform.runLater(() -> uploadCaption.set("アップロード処理 実行中"));

                // 戻りメッセージ
                String uploadStatusCaptionWk = "  アップロード処理 完了";
                String uploadMessageWk = "    アップロード処理が完了しました。";

                // ファイル毎に処理を実施
                for (File file: uploadFiles) {
                    // The count is copied to an effectively final local so that the later runLater
                    // lambda captures this iteration's value, not the value after count++.
                    int progressCount = count;
                    Platform.runLater(() -> uploadFileName.set(file.getName()));
                    // キャンセルチェック
                    if (isCancelled()) {
                        uploadStatusCaptionWk = "  アップロード処理 キャンセル";
                        uploadMessageWk = "    アップロード処理がキャンセルされました。";
                        break;
                    }
                    // ファイルのアップロード
                    try {
                        serverService.upload(file);
                    } catch (ServerException e) {
                        // Wrapping the error makes call throw, which fails the task and triggers
                        // onFailed. The final move is skipped, so the files not yet uploaded stay
                        // in the account folder.
                        throw new RuntimeException(e);
                    }
                    // ファイル移動
                    moveVoucherFiles(FileUtil.getUserAccountPath(), FileUtil.getUserSavePath(), file);
                    // アップロード件数を加算
                    count++;
                    // プログレス更新
                    Platform.runLater(()-> updateProgress(progressCount+1, progressMax));
                    // 処理を200ミリ秒待機
                    try {
                        // An interrupted sleep restores the thread's interrupt flag, so the
                        // interruption is not lost.
                        Thread.sleep(200);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
                // Final copies are needed so the lambdas below can capture the last values.
                final String uploadStatusCaption = uploadStatusCaptionWk;
                final String uploadMessage = uploadMessageWk;
                Platform.runLater(() -> cancelButton.set("OK"));
                Platform.runLater(() -> uploadCaption.set(uploadStatusCaption));
                Platform.runLater(() -> uploadFileName.set(uploadMessage));
                // 残ったファイルを設定フォルダへ移動
                File[] files = path.listFiles(new VoucherFileFilter());
                // Files left after a cancel, or after a failed move, are moved to the user
                // settings folder.
                FileUtil.moveFiles(files, FileUtil.getUserSettingPath());
                return null;
            }

            /**
             * 証憑ファイルを所定フォルダへ移動
             */
            private void moveVoucherFiles(String fromPath, String toPath, File file) {
                // Files go into a subfolder named after the current business id. mkdir creates
                // only that last level and returns false if it already exists.
                String sendPath = toPath + File.separator + ApplicationProperties.getInstance().getBusinessId();
                File path = new File(sendPath);
                try {
                    path.mkdir();
                } catch (SecurityException e) {
                    return;
                }
                Path sourcePath = Paths.get(file.getPath());
                Path targetPath = Paths.get(sendPath + File.separator + file.getName());
                try {
                    // REPLACE_EXISTING overwrites a saved file with the same name. A failed move
                    // is ignored, so the file stays in the account folder until the move at the
                    // end of call.
                    Files.move(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    // 例外が発生しても処理は継続
                }
            }
        };

        /*
         * 成功イベント
         */
        uploadTask.setOnSucceeded((e) -> {
            // GUI表示
            Platform.runLater(()-> uploadCaption.set("アップロード処理 完了"));
            // This handler runs after call returns, so on success its texts are queued after the
            // ones posted at the end of call.
            Platform.runLater(()-> uploadFileName.set("アップロード処理が完了しました。"));
        });

        /*
         * キャンセルイベント
         */
        uploadTask.setOnCancelled((e) -> {
            // Task.cancel puts the task into the cancelled state at once, so this handler runs
            // instead of onSucceeded.
            Platform.runLater(()-> uploadCaption.set("ファイルのアップロードを中断しました。"));
        });

        /*
         * 異常終了イベント
         */
        uploadTask.setOnFailed((e) -> {
            // Any exception thrown from call ends up here, such as a wrapped upload error, and the
            // application exits once the alert is closed.
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("アップロード失敗");
            alert.setHeaderText(null);
            alert.setContentText("ファイルのアップロード中にエラーが発生しました。");
            alert.showAndWait();
            //アプリ終了
            Platform.exit();
        });
    }

    public StringProperty uploadCaption() {
        return uploadCaption;
    }

    public StringProperty cancelButton() {
        return cancelButton;
    }

    public StringProperty uploadFileName() {
        return uploadFileName;
    }

    /**
     * アップロードタスクを取得する。
     * @return uploadTask アップロードタスク
     */
    public Task<Void> getUploadTask() {
        // The same instance is returned each time; the view binds to its progress and runs it.
        return this.uploadTask;
    }

    /**
     * 処理をキャンセルする。
     */
    public void cancel() {
        // Task.cancel also interrupts the worker thread, which can cut short the 200 ms pause
        // between files.
        uploadTask.cancel();
    }
}
