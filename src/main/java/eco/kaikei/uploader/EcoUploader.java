/*
 * JavaFX entry point built on mvvmFX with EasyDI. main launches the application. The framework
 * then calls initEasyDi to bind ServerService to ServerServiceImpl, and then startMvvmfx. That
 * method ensures a per-user work directory exists and records its path in ApplicationProperties
 * before loading the login view. If the directory can be neither found nor created, an error alert
 * is shown and the login view is never opened.
 */
package eco.kaikei.uploader;

import de.saxsys.mvvmfx.FluentViewLoader;
import de.saxsys.mvvmfx.ViewTuple;
import de.saxsys.mvvmfx.easydi.MvvmfxEasyDIApplication;

import eco.kaikei.uploader.service.ServerService;
import eco.kaikei.uploader.service.impl.ServerServiceImpl;
import eco.kaikei.uploader.view.login.LoginView;
import eco.kaikei.uploader.view.login.LoginViewModel;

import eu.lestard.easydi.EasyDI;

import java.io.File;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.stage.Stage;

/**
 * アップローダメイン処理
 *
 */
public class EcoUploader extends MvvmfxEasyDIApplication {
	public static void main(String[] args) {
		launch(args);
	}

	// 依存注入処理
	@Override
	protected void initEasyDi(EasyDI context) throws Exception {
		// Keeps the base class's injector setup before this class adds its own binding.
		super.initEasyDi(context);

		// Any view or model that asks for ServerService is given a ServerServiceImpl.
		context.bindInterface(ServerService.class, ServerServiceImpl.class);
	}

	// アプリ起動
	@Override
	public void startMvvmfx(Stage stage) {

		// 未処理の例外を表示
		Thread.setDefaultUncaughtExceptionHandler(
				(Thread t, Throwable e) -> e.printStackTrace());

		File workDir = new File(getWorkDirectory());
		// Reuses an existing directory. mkdir creates only the last path level, so it fails if the
		// parent directory is missing.
		if (!workDir.exists() && !workDir.mkdir()) {
			// 失敗した場合
			Alert alert = new Alert(Alert.AlertType.ERROR);

			alert.setTitle("起動エラー");
			alert.setHeaderText(null);
			alert.setContentText("作業スペースの作成に失敗しました。");
			alert.show();
			return;
		}
		// The path is stored only after the directory is known to exist.
		ApplicationProperties.getInstance().setWorkPath(workDir.toString());

		stage.setTitle("eco会計アップローダー");
		// イントロ（ログイン）ページ表示
		showLoginView(stage);

	}

	/**
	 * 初期画面設定
	 */
	private void showLoginView(Stage stage) {
		// Loads the FXML view together with its view model. The view model's dependencies come
		// from the injector configured above.
		ViewTuple<LoginView, LoginViewModel> viewTuple =
				FluentViewLoader.fxmlView(LoginView.class).load();

		Parent view = viewTuple.getView();
		stage.setScene(new Scene(view));

		stage.setResizable(false);
		stage.show();
	}

	/**
	 * ワークパスの取得
	 * @return ワークパス
	 */
	public String getWorkDirectory() {
		String workDir;
		String OS = System.getProperty("os.name").toUpperCase();
		if (OS.contains("WIN")) {
			workDir = System.getenv("AppData");
		} else {
			workDir = System.getProperty("user.home");
		}

		// Index 0 is getStackTrace itself and index 1 is this method, so className is this class's
		// fully qualified name.
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		String className = ste[1].getClassName();

		// For example, on Windows this gives the AppData folder plus a separator plus
		// eco.kaikei.uploader.EcoUploader.
		return workDir + File.separator + className;
	}
}
