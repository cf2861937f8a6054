/*
 * Holds the state of the evidence management screen and carries out its file actions: staging
 * files for upload, deleting them and moving them between folders. initialize must run first; it
 * reads the saved config and fills the business name, user setting path and save path properties.
 * upload moves the chosen files into the user account folder. confirmUpload then asks the user
 * about every voucher file found there: OK publishes MESSAGE_SHOW_UPLOAD, and any other answer
 * moves the folder's files back to the user setting folder. delete and move each warn and stop on
 * an empty selection, and act only after the user clicks OK.
 */
package eco.kaikei.uploader.view.evidencemanage;

import de.saxsys.mvvmfx.ViewModel;
import de.saxsys.mvvmfx.utils.validation.ObservableRuleBasedValidator;
import de.saxsys.mvvmfx.utils.validation.ValidationStatus;

import eco.kaikei.uploader.ApplicationProperties;
import eco.kaikei.uploader.Config;
import eco.kaikei.uploader.util.ConfigUtil;
import eco.kaikei.uploader.util.FileUtil;
import eco.kaikei.uploader.util.VoucherFileFilter;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/**
 * <p>
 * EvidenceManageViewModel
 * </p>
 *
 */
public class EvidenceManageViewModel implements ViewModel {

    /**
     * Message key that confirmUpload publishes through the ViewModel publish mechanism when the
     * user confirms the upload.
     */
    public final static String MESSAGE_SHOW_UPLOAD = "SHOW_UPLOAD";

    /** 事業者名 */
    private StringProperty businessName = new SimpleStringProperty();
    /** ユーザー設定パス */
    private StringProperty userPath  = new SimpleStringProperty();
    /** 送信済フォルダーパス */
    private StringProperty savePath = new SimpleStringProperty();

    /** アップロード先URL入力値検証 */
    private ObservableRuleBasedValidator uploadURLValidator = new ObservableRuleBasedValidator();
    /** ユーザーPATH入力値検証 */
    private ObservableRuleBasedValidator userPathValidator = new ObservableRuleBasedValidator();
    /** 送信済フォルダーパス入力値検証 */
    private ObservableRuleBasedValidator savePathValidator = new ObservableRuleBasedValidator();

    /** 設定 */
    private Config config;

    /**
     * 初期化
     *
     */
    public void initialize() {
        // The config is read once here, but the file actions below take their folders from
        // FileUtil, not from this copy.
        config = ConfigUtil.readConfig();
        businessName.set(ApplicationProperties.getInstance().getBusinessName());
        userPath.set(config.getUserSettingPath());
        savePath.set(config.getUserSavePath());
    }

    /**
     * 事業者取得
     *
     * @return 事業者名
     */
    public StringProperty businessName() {
        return businessName;
    }

    /**
     * 送信済パス取得
     *
     * @return 送信済パス
     */
    public StringProperty savePath() {
        return savePath;
    }

    /**
     * アップロード先URL入力値検証取得
     *
     * @return アップロード先URL入力値検証
     */
    public ValidationStatus uploadURLValidator() {
        return uploadURLValidator.getValidationStatus();
    }

    /**
     * ユーザーPATH入力値検証取得
     *
     * @return ユーザーPATH入力値検証
     */
    public ValidationStatus userPathValidator() {
        return userPathValidator.getValidationStatus();
    }

    /**
     * 送信済フォルダーパス入力値検証取得
     *
     * @return 送信済フォルダーパス入力値検証
     */
    public ValidationStatus savePathValidator() {
        return savePathValidator.getValidationStatus();
    }

    /**
     * アップロード
     *
     */
    public void upload(List<String> filePath) {
       // Every selected file is moved into this account folder before any dialog appears, so the
       // folder serves as the staging area that confirmUpload later counts.
       File path = new File(FileUtil.getUserAccountPath());
        try {
            // mkdir creates only the last folder level and returns false, without throwing, when
            // the folder exists or cannot be made; the early return happens only if a security
            // manager denies access.
            path.mkdir();
        } catch (SecurityException se) {
            return;
        }
        String separator = FileSystems.getDefault().getSeparator();

        for (String fileName : filePath) {
            try {
                File sourceFile = new File(fileName);
                Path sourcePath = Paths.get(fileName);
                // The target keeps the source file's name, e.g. C:\scan\a.pdf goes to <account
                // path>\a.pdf; REPLACE_EXISTING overwrites a same-named file already staged, and a
                // move that throws IOException does not stop the loop.
                Path targetPath = Paths.get(FileUtil.getUserAccountPath() + separator + sourceFile.getName());
                Files.move(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
            } catch(IOException ioe) {
            }
        }
        // Runs even if every move failed, because the count comes from the folder's contents, not
        // from filePath.
        confirmUpload();
    }

    private void confirmUpload() {
        File files = new File(FileUtil.getUserAccountPath());
        // Counts every file in the folder that VoucherFileFilter accepts, including any left from
        // earlier runs, so 2 newly moved files plus 1 already there shows 3.
        String[] fileNames = files.list(new VoucherFileFilter());
        // list returns null when the folder cannot be read; that is handled as no files.
        if (fileNames == null || fileNames.length == 0) {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle("ファイルなし");
            alert.setHeaderText(null);
            alert.setContentText("アップロードするファイルが選択されていません。");
            alert.show();
            return;
        }
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("アップロード確認");
        alert.setHeaderText(null);
        alert.setContentText("選択した\u3000" + fileNames.length + "件のファイルをアップロードします。よろしいですか？");
        Optional<ButtonType> result = alert.showAndWait();
        // showAndWait blocks until the dialog closes, and any result other than OK takes the else
        // branch.
        if (result.get() == ButtonType.OK) {
            // The evidence manage view subscribes to this message and opens the upload dialog.
            publish(MESSAGE_SHOW_UPLOAD);
        } else {
            // listFiles takes every entry in the account folder, unfiltered, and sends it back to
            // the user setting folder, so nothing stays staged after a cancel.
            FileUtil.moveFiles(files.listFiles(),FileUtil.getUserSettingPath() );
        }
    }

    /**
     * 削除
     *
     */
    public void delete(List<String> filePath) {
        // An empty selection only shows a non-blocking warning and then returns.
        if(filePath.size()==0){
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle("ファイルなし");
            alert.setHeaderText(null);
            alert.setContentText("削除するファイルが選択されていません。");
            alert.show();
            return;
        }
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("削除確認");
        alert.setHeaderText(null);
        alert.setContentText("選択した\u3000" + filePath.size() + "件のファイルを削除します。よろしいですか？");
        Optional<ButtonType> result = alert.showAndWait();
        // Each path is deleted permanently with Files.delete; if one file fails, the remaining
        // files are still tried.
        if (result.get() == ButtonType.OK) {
            for (String fileName : filePath) {
                try {
                    Path sourcePath = Paths.get(fileName);
                    Files.delete(sourcePath);
                } catch(IOException ioe) {
                }
            }
        }
    }

    /**
     * フォルダー間移動（1:送信済フォルダーへ、2:ユーザー設定フォルダーへ）
     *
     */
    public void move(List<String> filePath, int movePt) {
        if(filePath.size()==0){
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle("ファイルなし");
            alert.setHeaderText(null);
            alert.setContentText("移動するファイルが選択されていません。");
            alert.show();
            return;
        }
        String sendPath ="";
        // movePt 1 and any unrecognised value both target <save path>/<business id>, and 2 targets
        // the user setting folder; e.g. movePt 5 behaves like 1.
        switch (movePt) {
            case 1:
                sendPath = FileUtil.getUserSavePath()+File.separator+ApplicationProperties.getInstance().getBusinessId();
                break;
            case 2:
                sendPath = FileUtil.getUserSettingPath();
                break;
            default:
                sendPath = FileUtil.getUserSavePath()+File.separator+ApplicationProperties.getInstance().getBusinessId();
                break;
        }
        String message = "";
        // The message follows the same cases as the target above, so the default case again
        // describes a move to the sent folder.
        switch (movePt) {
            case 1:
                message = "選択した\u3000" + filePath.size() + "件のファイルを送信フォルダーから送信済フォルダーへ移動します。よろしいですか？";
                break;
            case 2:
                message = "選択した\u3000" + filePath.size() + "件のファイルを送信済フォルダーから送信フォルダーへ移動します。よろしいですか？";
                break;
            default:
                message ="選択した\u3000" + filePath.size() + "件のファイルを送信フォルダーから送信済フォルダーへ移動します。よろしいですか？";
                break;
        }
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("移動確認");
        alert.setHeaderText(null);
        alert.setContentText(message);
        Optional<ButtonType> result = alert.showAndWait();
        if (result.get() == ButtonType.OK) {
            String separator = FileSystems.getDefault().getSeparator();
            // Only the last level is created, so for case 1 the save path must already exist
            // before the business id folder can be made.
            new File(sendPath).mkdir();
            for (String fileName : filePath) {
                try {
                    File sourceFile = new File(fileName);
                    Path sourcePath = Paths.get(fileName);
                    // Same naming as upload: the file keeps its name and replaces any same-named
                    // file in the target folder.
                    Path targetPath = Paths.get(sendPath + separator + sourceFile.getName());
                    Files.move(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
                } catch(IOException ioe) {
                }
            }
        }


    }
}
