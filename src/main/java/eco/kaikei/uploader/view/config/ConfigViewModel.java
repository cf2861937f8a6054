/*
 * Backs the settings screen. Three string properties hold the URL and the two folder paths, and
 * each has a not-empty validator whose state the view displays. initialize loads the stored Config
 * and fills the properties from it. save checks the URL host, then that both folders exist, then
 * sends a server info request; it shows an error alert and returns false at the first failure. On
 * success it records the maximum file size, copies the input into the Config and writes it.
 */
package eco.kaikei.uploader.view.config;

import de.saxsys.mvvmfx.ViewModel;
import de.saxsys.mvvmfx.utils.validation.ObservableRuleBasedValidator;
import de.saxsys.mvvmfx.utils.validation.ValidationMessage;
import de.saxsys.mvvmfx.utils.validation.ValidationStatus;

import eco.kaikei.uploader.ApplicationProperties;
import eco.kaikei.uploader.Config;
import eco.kaikei.uploader.dto.UploaderInfoResDto;
import eco.kaikei.uploader.exception.ServerException;
import eco.kaikei.uploader.service.ServerService;
import eco.kaikei.uploader.util.ConfigUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Alert;

public class ConfigViewModel implements ViewModel {

	/**
	 * アップロード先URL入力
	 */
	private StringProperty uploadURL = new SimpleStringProperty();

	/**
	 * ユーザ設定ファイルパス入力
	 */
	private StringProperty userPath = new SimpleStringProperty();

	/**
	 * 送信済データ保存パス
	 */
	private StringProperty savePath = new SimpleStringProperty();

	/*
	 * Validator
	 */
	private ObservableRuleBasedValidator uploadURLValidator = new ObservableRuleBasedValidator();

	private ObservableRuleBasedValidator userPathValidator = new ObservableRuleBasedValidator();

	private ObservableRuleBasedValidator savePathValidator = new ObservableRuleBasedValidator();

	private Config config;

	private ServerService serverService;

	public ConfigViewModel(ServerService serverService) {
		this.serverService = serverService;
	}

	public void initialize() {
		// initialize replaces the validators created with the fields, so a validation status
		// fetched before this call belongs to the old validator without rules.
		uploadURLValidator = new ObservableRuleBasedValidator();
		uploadURLValidator.addRule(uploadURL.isNotEmpty(), ValidationMessage.error("必須入力です。"));

		userPathValidator = new ObservableRuleBasedValidator();
		userPathValidator.addRule(userPath.isNotEmpty(), ValidationMessage.error("必須入力です。"));

		savePathValidator = new ObservableRuleBasedValidator();
		savePathValidator.addRule(savePath.isNotEmpty(), ValidationMessage.error("必須入力です。"));

		// The same Config object is kept and updated in save, so fields this screen does not edit
		// are written back as they were read.
		config = ConfigUtil.readConfig();
		uploadURL.set(config.getUploadURL());
		userPath.set(config.getUserSettingPath());
		savePath.set(config.getUserSavePath());
	}

	public StringProperty userPath() {
		return userPath;
	}

	public StringProperty savePath() {
		return savePath;
	}

	public StringProperty uploadURL() {
		return uploadURL;
	}

	public ValidationStatus uploadURLValidator() {
		return uploadURLValidator.getValidationStatus();
	}

	public ValidationStatus userPathValidator() {
		return userPathValidator.getValidationStatus();
	}

	public ValidationStatus savePathValidator() {
		return savePathValidator.getValidationStatus();
	}

	public Boolean save() {
		// デフォルトファイルサイズ
		Long maxFileSize = 1000000L;

		// URLリンク入力判断
		String serverHost;
		try {
			// A parse failure and a URL with no host end in the same alert: "abc" has no protocol
			// and throws, while a file: URL parses but has an empty host.
			URL url = new URL(uploadURL.get());
			serverHost = url.getHost();
		} catch (MalformedURLException e1) {
			serverHost = "";
		}
		if (serverHost.isEmpty()) {
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("アップロード先URLエラー");
			alert.setHeaderText(null);
			alert.setContentText("アップロード先URLを正しく入力してください。");
			alert.show();
			return false;
		}

		// 送信フォルダー存在確認
		if (!new File(userPath.get()).exists()) {
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("送信フォルダー");
			alert.setHeaderText(null);
			alert.setContentText("送信フォルダーに指定したフォルダーは存在しません。");
			alert.show();
			return false;
		}
		if (!new File(savePath.get()).exists()) {
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("送信フォルダー");
			alert.setHeaderText(null);
			alert.setContentText("送信済フォルダーに指定したフォルダーは存在しません。");
			alert.show();
			return false;
		}
		try {
			// URLチェック
			UploaderInfoResDto dto = serverService.getInfo(uploadURL.get());
			// A return code of 0 together with a non-null system name is the only path that saves;
			// other codes and a thrown ServerException show the same message under a communication
			// title.
			if (dto.getReturnCd() == 0) {
				if (dto.getSystemName() != null) {
					// maxFileSize存在チェック
					if (dto.getMaxFileSize() != null) {
						// For example, a response without maxFileSize leaves the default of
						// 1000000, which is stored in ApplicationProperties before the Config is
						// written.
						maxFileSize = dto.getMaxFileSize();
					}
					ApplicationProperties.getInstance().setMaxFileSize(maxFileSize);
					// 保存
					config.setUploadURL(uploadURL.get());
					config.setUserSettingPath(userPath.get());
					config.setUserSavePath(savePath.get());
					// writeConfig also derives the host and port from the URL and pushes the URL
					// and paths into ApplicationProperties; a write failure surfaces as a
					// RuntimeException, not as false.
					ConfigUtil.writeConfig(config);
					return true;
				} else {
					Alert alert = new Alert(Alert.AlertType.ERROR);
					alert.setTitle("Siteエラー");
					alert.setHeaderText(null);
					alert.setContentText("入力したURLが正しくありません。eco会計のサイトを指定してください。");
					alert.show();
				}
			} else {
				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("通信エラー");
				alert.setHeaderText(null);
				alert.setContentText("入力したURLが正しくありません。eco会計のサイトを指定してください。");
				alert.show();
			}
		} catch (ServerException e) {
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("通信エラー");
			alert.setHeaderText(null);
			alert.setContentText("入力したURLが正しくありません。eco会計のサイトを指定してください。");
			alert.show();
		}
		return false;
	}
}
