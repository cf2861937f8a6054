/*
 * Drives the login screen. It checks that the account and password fields are filled, and on start
 * it loads the uploader configuration or creates one. On login it checks the server info,
 * authenticates the user, offers to restore leftover voucher files, and then selects a business.
 * Control runs authUser, then setAuthUser, then getBusiness, then authBusiness, and each step
 * stops with an alert when it fails. The view learns what to show next from published messages.
 * The config field is shared by these calls. The file size limit and the user and business details
 * go into the ApplicationProperties singleton for later screens.
 */
package eco.kaikei.uploader.view.login;

import de.saxsys.mvvmfx.ViewModel;
import de.saxsys.mvvmfx.utils.validation.ObservableRuleBasedValidator;
import de.saxsys.mvvmfx.utils.validation.ValidationMessage;
import de.saxsys.mvvmfx.utils.validation.ValidationStatus;

import eco.kaikei.uploader.ApplicationProperties;
import eco.kaikei.uploader.Config;
import eco.kaikei.uploader.dto.AuthBusinessResDto;
import eco.kaikei.uploader.dto.AuthResDto;
import eco.kaikei.uploader.dto.BusinessDto;
import eco.kaikei.uploader.dto.BusinessesResDto;
import eco.kaikei.uploader.dto.UploaderInfoResDto;
import eco.kaikei.uploader.exception.ServerException;
import eco.kaikei.uploader.service.ServerService;
import eco.kaikei.uploader.util.ConfigUtil;
import eco.kaikei.uploader.util.FileUtil;
import eco.kaikei.uploader.util.VoucherFileFilter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/**
 * ログイン画面のViewModel
 */
public class LoginViewModel implements ViewModel {

    /**
     * Published when no config could be read and a new one was created and written, so the view
     * can open the settings screen.
     */
    public static final String MESSAGE_SHOW_CONFIG = "SHOW_CONFIG";

    /**
     * Published with the business list as its payload when two or more businesses come back, so
     * the user can pick one.
     */
    public static final String MESSAGE_SHOW_BUSINESS = "SHOW_BUSINESS";

    public static final String MESSAGE_SHOW_UPLOAD = "SHOW_UPLOAD";

    /**
     * Published only after a business has been authenticated and its server connection succeeded.
     */
    public static final String MESSAGE_SHOW_EvidenceManage = "Evidence_Manage";

    /**
     * Bound to the account field; it is prefilled from the stored config in initialize and saved
     * back to the config after a successful login.
     */
    private StringProperty userAccount = new SimpleStringProperty();

    private StringProperty password = new SimpleStringProperty();

    /**
     * Both validators are replaced in initialize, which is also where their rules are added, so
     * before initialize runs they carry no rules.
     */
    private ObservableRuleBasedValidator userAccountValidator = new ObservableRuleBasedValidator();

    private ObservableRuleBasedValidator passwordValidator = new ObservableRuleBasedValidator();

    /**
     * Loaded in initialize and read again at the start of authUser; setAuthUser writes the
     * logged-in account back into it.
     */
    private Config config;

    private ServerService serverService;

    /**
     * The service is given a config here only when initialize creates a new one.
     */
    public LoginViewModel(ServerService serverService) {
        this.serverService = serverService;
    }

    /**
     * Called by mvvmFX after construction.
     */
    public void initialize() {
        // ユーザアカウントValidator
        userAccountValidator = new ObservableRuleBasedValidator();
        // isNotEmpty is an observable condition, so the error status updates as the field's text
        // changes.
        userAccountValidator.addRule(userAccount.isNotEmpty(),
                ValidationMessage.error("必須入力です。"));
        // パスワードバリデータ
        passwordValidator = new ObservableRuleBasedValidator();
        passwordValidator.addRule(password.isNotEmpty(),
                ValidationMessage.error("必須入力です。"));

        // 設定ファイル読み込み
        config = ConfigUtil.readConfig();
        // A null read means there is no usable config, so a new one is built, written out, passed
        // to the service, and the settings screen is requested.
        if (config == null) {
            // 設定ファイル初期処理
            config = ConfigUtil.initConfig(this.getClass());
            if (config == null) {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("起動エラー");
                alert.setHeaderText(null);
                alert.setContentText("初期設定に失敗しました。");
                alert.show();
                // Returning here leaves config null and the account field unset, so a later
                // authUser depends on readConfig succeeding by then.
                return;
            }
            // 設定ファイル出力
            ConfigUtil.writeConfig(config);
            // アップローダ設定をサーバサービスに設定
            serverService.setConfig(config);
            // 設定画面へ遷移
            this.publish(MESSAGE_SHOW_CONFIG);
        }

        // ユーザアカウントにセット
        userAccount.set(config.getUserAccount());
    }

    /**
     * ユーザアカウントプロパティを取得する。
     * @return ユーザアカウントプロパティ
     */
    public StringProperty userAccount() {
        return userAccount;
    }

    /**
     * パスワードプロパティを取得する。
     * @return パスワードプロパティ
     */
    public StringProperty password() {
        return password;
    }

    /**
     * 画面入力チェック(ユーザアカウント)
     * @return 入力チェック結果
     */
    public ValidationStatus userAccountValidator() {
        // Returns the live status object, so the view can bind to its validity and messages.
        return userAccountValidator.getValidationStatus();
    }

    /**
     * 画面入力チェック(パスワード)
     * @return 入力チェック結果
     */
    public ValidationStatus passwordValidator() {
        return passwordValidator.getValidationStatus();
    }

    /**
     * ユーザ認証
     */
    public void authUser() throws ServerException {
        // 設定ファイルを再読み込む
        config = ConfigUtil.readConfig();
        // サーバ情報取得(最大ファイルサイズ等)
        Long maxFileSize = 1000000L;
        // The default of 1000000 is replaced only when the info reply has return code 0, a
        // non-null system name and a non-null size.
        UploaderInfoResDto uploaderInfoRes;
        try {
            uploaderInfoRes = serverService.getInfo(config.getUploadURL());
            // A non-zero return code and a missing system name are both treated like a bad URL.
            // showAndWait blocks until the alert is closed, and then login stops before the
            // credentials are sent.
            if (uploaderInfoRes.getReturnCd() != 0) {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("通信エラー");
                alert.setHeaderText(null);
                alert.setContentText("設定されたURLが現在使用不能か、正しくありません。eco会計のサイトを確認してください。");
                alert.showAndWait();
                return;
            } else if (uploaderInfoRes.getSystemName() == null) {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("通信エラー");
                alert.setHeaderText(null);
                alert.setContentText("設定されたURLが現在使用不能か、正しくありません。eco会計のサイトを確認してください。");
                alert.showAndWait();
                return;
            }else{
                if (uploaderInfoRes.getMaxFileSize() != null) {
                    maxFileSize = uploaderInfoRes.getMaxFileSize();
                }
            }
        } catch (ServerException e) {
            // Only errors from the info call are caught here; a ServerException from auth or from
            // the later business calls propagates to the caller of authUser.
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("通信エラー");
            alert.setHeaderText(null);
            alert.setContentText("設定されたURLが現在使用不能か、正しくありません。eco会計のサイトを確認してください。");
            alert.showAndWait();
            return;
        }
        // アプローダー情報を設定
        ApplicationProperties.getInstance().setMaxFileSize(maxFileSize);

        // 認証リクエストを送信
        AuthResDto authRes = serverService.auth(userAccount.get(), password.get());

        // 結果を取得
        if (authRes.getReturnCd() == 0) {
            // Return code 0 with no user name means the credentials were rejected, while a
            // non-zero code is reported as a connection failure instead.
            if (authRes.getUserName() != null) {
                // ユーザ情報を設定
                setAuthUser(authRes.getUserName());
            } else {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("認証エラー");
                alert.setHeaderText(null);
                alert.setContentText("ユーザーアカウントまたはパスワードが違います。");
                alert.show();
            }
        } else {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("通信エラー");
            alert.setHeaderText(null);
            alert.setContentText("eco会計のサイトに接続できません。");
            alert.show();
        }
    }

    /**
     * ユーザ情報を設定
     * @param userName ユーザ氏名
     */
    public void setAuthUser(String userName) throws ServerException {
        // ユーザアカウント格納
        ApplicationProperties.getInstance().setUserAccount(userAccount.get());
        // These values stay in the ApplicationProperties singleton for the screens that follow.
        ApplicationProperties.getInstance().setUserName(userName);

        // 設定ファイルのユーザアカウント値へ格納
        if (config.getUserAccount() == null
                || !config.getUserAccount().equals(userAccount.get())) {
            // The config is rewritten only when the account changed, for example when the stored
            // value is null or belongs to another account; logging in again with the same account
            // skips the write.
            config.setUserAccount(userAccount.get());
            ConfigUtil.writeConfig(config);
        }

        // フォルダ配下のファイル移動
        File files = new File(FileUtil.getUserAccountPath());
        // Voucher files left in the account folder come from an earlier interrupted run. A null
        // result or an empty list skips the prompt.
        String[] fileNames = files.list(new VoucherFileFilter());
        if (fileNames != null && fileNames.length != 0) {
            // 復元確認
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("ファイルの復元");
            alert.setHeaderText(null);
            alert.setContentText("前回異常終了した処理中ファイルを復元しますか？");
            Optional<ButtonType> result = alert.showAndWait();
            // OK moves every entry in the folder, not only the filtered names, to the user
            // settings folder; any other choice deletes only the filtered voucher files.
            if (result.get() == ButtonType.OK) {
                FileUtil.moveFiles(files.listFiles(), FileUtil.getUserSettingPath());
            } else {
                // ファイル削除
                for(String fileName: fileNames) {
                    // A file that cannot be deleted is skipped, so the remaining files are still
                    // tried.
                    try {
                        Path sourcePath = Paths.get(FileUtil.getUserAccountPath() + File.separator + fileName);
                        Files.delete(sourcePath);
                    } catch (IOException e) {
                        // 削除に失敗した場合でも処理継続
                    }
                }
            }
        }

        // 事業者取得
        getBusiness();
    }

    /**
     * 事業者取得
     */
    public void getBusiness() throws ServerException {
        BusinessesResDto businessesRes = serverService.getBusinesses();

        List<BusinessDto> businesses = businessesRes.getBusinesses();
        // Zero businesses ends with a warning. Exactly one business is authenticated directly, and
        // two or more are handed to the view for selection.
        if (businesses == null || businesses.size() == 0) {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle("認証エラー");
            alert.setHeaderText(null);
            alert.setContentText("証憑アップロード可能な事業者が存在しません");
            alert.show();
        } else if (businesses.size() == 1) {
            // 事業者認証
            authBusiness(businesses.get(0));
        } else {
            this.publish(MESSAGE_SHOW_BUSINESS, businesses);
        }
    }

    /**
     * 事業者認証
     */
    public void authBusiness(BusinessDto business) {
        // A null reply, a failed connection to the business server URL, or a ServerException each
        // ends with an alert and no screen change. The business id and name are stored only when
        // the connection succeeds.
        AuthBusinessResDto authBusinessRes;
        try {
            // 事業者情報のAPI実行
            authBusinessRes = serverService.authBusiness(business.getBusinessId());
            if (authBusinessRes == null) {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("認証エラー");
                alert.setHeaderText(null);
                alert.setContentText("事業者の認証に失敗しました。");
                alert.show();
                return;
            } else {
                // 事業者のサーバへ接続
                if (serverService.authRestate(authBusinessRes.getUrl())) {
                    // 事業者情報を設定
                    ApplicationProperties appconfig = ApplicationProperties.getInstance();
                    appconfig.setBusinessId(business.getBusinessId());
                    appconfig.setBusinessName(business.getBusinessName());
                }else{
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("認証エラー");
                    alert.setHeaderText(null);
                    alert.setContentText("ECO会計への接続に失敗しました。");
                    alert.show();
                    return;
                }
            }
        } catch (ServerException e) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("認証エラー");
            alert.setHeaderText(null);
            alert.setContentText("事業者の認証中にエラーが発生しました。");
            alert.show();
            return;
        }

        // 証憑管理画面へ遷移
        this.publish(MESSAGE_SHOW_EvidenceManage);
    }
}
