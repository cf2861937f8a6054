/*
 * Controls the login window: binds the account and password fields to LoginViewModel, marks their
 * validation state, and keeps the login button disabled until both validators pass. It subscribes
 * to four view model messages. Each one opens a dialog owned by the injected primary stage:
 * settings, business selection, upload or evidence management. On startup and on every login
 * attempt it rereads the config. If the upload URL, user setting path or save path is empty, it
 * shows a notice and opens the settings dialog; otherwise login calls authUser on the view model.
 */
package eco.kaikei.uploader.view.login;

import de.saxsys.mvvmfx.FluentViewLoader;
import de.saxsys.mvvmfx.FxmlView;
import de.saxsys.mvvmfx.InjectViewModel;
import de.saxsys.mvvmfx.ViewTuple;
import de.saxsys.mvvmfx.utils.validation.visualization.ControlsFxVisualizer;
import de.saxsys.mvvmfx.utils.validation.visualization.ValidationVisualizer;

import eco.kaikei.uploader.ApplicationProperties;
import eco.kaikei.uploader.Config;
import eco.kaikei.uploader.dto.BusinessDto;
import eco.kaikei.uploader.exception.ServerException;
import eco.kaikei.uploader.service.ServerService;
import eco.kaikei.uploader.util.ConfigUtil;
import eco.kaikei.uploader.view.business.BusinessEvent;
import eco.kaikei.uploader.view.business.BusinessSelectView;
import eco.kaikei.uploader.view.business.BusinessSelectViewModel;
import eco.kaikei.uploader.view.config.ConfigView;
import eco.kaikei.uploader.view.config.ConfigViewModel;
import eco.kaikei.uploader.view.evidencemanage.EvidenceManageView;
import eco.kaikei.uploader.view.evidencemanage.EvidenceManageViewModel;
import eco.kaikei.uploader.view.upload.UploadView;
import eco.kaikei.uploader.view.upload.UploadViewModel;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.inject.Inject;

/**
 * <p>
 * LoginView
 * </p>
 *
 */
public class LoginView implements FxmlView<LoginViewModel>, Initializable {

    /** ユーザーアカウント入力部 */
    @FXML
    private TextField userAccountInput;

    /** パスワード入力部 */
    @FXML
    private TextField passwordInput;

    /** ログインボタン */
    @FXML
    private Button loginButton;

    /**
     * Decorates each bound field according to its validator's status, using ControlsFX.
     */
    private ValidationVisualizer visualizer = new ControlsFxVisualizer();

    /** ログインビュー_ビューモデル */
    @InjectViewModel
    private LoginViewModel viewModel;

    /**
     * Injected and set as the owner of every dialog this view opens.
     */
    @Inject
    private Stage primaryStage;

    /** 設定 */
    private Config config;
    private ServerService serverService;

    /**
     * 初期化
     *
     * @param location URL
     * @param resources ResourceBundle
     */
    @SuppressWarnings("unchecked")
    public void initialize(URL location, ResourceBundle resources) {
        userAccountInput.textProperty().bindBidirectional(viewModel.userAccount());
        passwordInput.textProperty().bindBidirectional(viewModel.password());

        visualizer.initVisualization(viewModel.userAccountValidator(), userAccountInput, true);
        visualizer.initVisualization(viewModel.passwordValidator(), passwordInput, true);

        // The button is enabled only when both validators report valid; either one failing
        // disables it.
        loginButton.disableProperty()
            .bind(viewModel.userAccountValidator().validProperty().not()
            .or(viewModel.passwordValidator().validProperty().not()));

        viewModel.subscribe("SHOW_CONFIG", (key, payload) -> showConfigView());
        // The first payload element is cast to List<BusinessDto> without a check, which is why
        // initialize suppresses unchecked warnings.
        viewModel.subscribe("SHOW_BUSINESS", (key, payload) -> showBusinessSelectView((List<BusinessDto>)payload[0]));
        // This key is the same text as EvidenceManageViewModel.MESSAGE_SHOW_UPLOAD, but here it is
        // received from LoginViewModel.
        viewModel.subscribe("SHOW_UPLOAD", (key, payload) -> showUploadView());
        viewModel.subscribe("Evidence_Manage", (key, payload) -> showEvidenceManageView());

        config = ConfigUtil.readConfig();
        // Any single empty setting triggers the notice; equals is called on each value, so all
        // three must be non-null.
        if (config.getUploadURL().equals("") || config.getUserSettingPath().equals("") || config.getUserSavePath().equals("")) {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle("環境設定");
            alert.setHeaderText(null);
            alert.setContentText("アップロード情報を設定してください。");
            alert.showAndWait();
            // The settings dialog blocks until it closes, and the values are not checked again
            // here, so login repeats the check before it authenticates.
            config();
        }
    }

    /**
     * ログイン
     *
     * @throws ServerException 例外事項
     */
    public void login() throws ServerException {
        config = ConfigUtil.readConfig();
        if (config.getUploadURL().equals("") || config.getUserSettingPath().equals("") || config.getUserSavePath().equals("")) {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle("環境設定");
            alert.setHeaderText(null);
            alert.setContentText("アップロード情報を設定してください。");
            alert.showAndWait();
            config();
        } else {
            // Reached only when all three settings are filled in.
            viewModel.authUser();
        }
    }

    /**
     * 設定ダイアログ表示
     */
    public void config() {
        showConfigView();
        // Rereads the config after the dialog closes, so the config field that the evidence manage
        // window title uses reflects what was saved.
        config = ConfigUtil.readConfig();
    }

    /**
     * アプリケーション終了
     *
     */
    public void close() {
        Platform.exit();
    }

    /**
     * 設定ビュー表示
     *
     */
    private void showConfigView() {
        ViewTuple<ConfigView, ConfigViewModel> viewTuple = FluentViewLoader.fxmlView(ConfigView.class).load();
        Parent view = viewTuple.getView();
        Stage dialogStage = new Stage(StageStyle.UTILITY);
        dialogStage.initOwner(primaryStage);
        // APPLICATION_MODAL blocks input to all other windows, and showAndWait below also blocks
        // the caller until this dialog closes.
        dialogStage.initModality(Modality.APPLICATION_MODAL);
        dialogStage.setScene(new Scene(view));
        dialogStage.setTitle("設定");
        dialogStage.sizeToScene();
        dialogStage.setResizable(true);
        dialogStage.showAndWait();
    }

    /**
     * 事業者選択ビュー表示
     *
     */
    private void showBusinessSelectView(List<BusinessDto> businesses) {
        ViewTuple<BusinessSelectView, BusinessSelectViewModel> viewTuple = FluentViewLoader.fxmlView(BusinessSelectView.class).load();
        Parent view = viewTuple.getView();
        viewTuple.getViewModel().setBusinesses(FXCollections.observableArrayList(businesses));
        // On selection, the dialog closes itself and hands the chosen business to authBusiness;
        // because the stage uses show, this method returns before any choice is made.
        viewTuple.getView().addEventHandler(BusinessEvent.SELECTED, new EventHandler<BusinessEvent>() {
            @Override
            public void handle(BusinessEvent event) {
                Stage stage = (Stage) view.getScene().getWindow();
                stage.close();
                viewModel.authBusiness(event.getBusiness());
            }
        });
        Stage dialogStage = new Stage(StageStyle.UTILITY);
        dialogStage.initOwner(primaryStage);
        dialogStage.initModality(Modality.APPLICATION_MODAL);
        dialogStage.setScene(new Scene(view));
        dialogStage.setTitle("事業者選択");
        dialogStage.sizeToScene();
        dialogStage.setResizable(false);
        dialogStage.show();
    }


    /**
     * アップロードビュー表示
     *
     */
    private void showUploadView() {
        ViewTuple<UploadView, UploadViewModel> viewTuple = FluentViewLoader.fxmlView(UploadView.class).load();
        Parent view = viewTuple.getView();
        Stage dialogStage = new Stage(StageStyle.UTILITY);
        dialogStage.initOwner(primaryStage);
        dialogStage.initModality(Modality.APPLICATION_MODAL);
        dialogStage.setScene(new Scene(view));
        dialogStage.setTitle("証憑アップロード");
        dialogStage.sizeToScene();
        dialogStage.setResizable(false);
        // Uses show rather than showAndWait, so the subscriber returns while the dialog stays
        // open.
        dialogStage.show();
    }

    /**
     * 証憑管理ビュー表示
     *
     */
    private void showEvidenceManageView() {
        ViewTuple<EvidenceManageView, EvidenceManageViewModel> viewTuple = FluentViewLoader.fxmlView(EvidenceManageView.class).load();
        Parent view = viewTuple.getView();
        Stage dialogStage = new Stage(StageStyle.UTILITY);
        dialogStage.initOwner(primaryStage);
        dialogStage.initModality(Modality.APPLICATION_MODAL);
        dialogStage.setScene(new Scene(view));
        // The title combines the server host from the config this view last read with the business
        // name held in ApplicationProperties, e.g. host h and name n give 証憑管理(h) n.
        dialogStage.setTitle("証憑管理(" + config.getServerHost() + ") " + ApplicationProperties.getInstance().getBusinessName());
        dialogStage.sizeToScene();
        dialogStage.setResizable(false);
        dialogStage.show();
    }

}
