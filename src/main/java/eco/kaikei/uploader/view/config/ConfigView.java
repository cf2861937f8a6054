/*
 * Settings screen for the upload URL, the folder of files to send and the folder for sent files.
 * Each text field is bound both ways to the view model, so the stored values fill the fields and
 * typing or choosing a folder updates the model. Each field shows its validator's state, and Save
 * stays disabled while any field is empty. Save closes the window only when the view model accepts
 * and stores the input; Cancel closes it without saving.
 */
package eco.kaikei.uploader.view.config;

import de.saxsys.mvvmfx.FxmlView;
import de.saxsys.mvvmfx.InjectViewModel;
import de.saxsys.mvvmfx.utils.validation.visualization.ControlsFxVisualizer;
import de.saxsys.mvvmfx.utils.validation.visualization.ValidationVisualizer;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

import javax.inject.Inject;

/**
 * 設定画面View
 *
 */
public class ConfigView implements FxmlView<ConfigViewModel>, Initializable {

	@FXML
	private TextField uploadURL;

	@FXML
	private TextField userPathInput;

	@FXML
	private TextField savePathInput;

	@FXML
	private Button saveButton;

	@FXML
	private Button cancelButton;

	private ValidationVisualizer visualizer = new ControlsFxVisualizer();

	@InjectViewModel
	private ConfigViewModel viewModel;

	@Inject
	private Stage primaryStage;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		uploadURL.textProperty().bindBidirectional(viewModel.uploadURL());
		userPathInput.textProperty().bindBidirectional(viewModel.userPath());
		savePathInput.textProperty().bindBidirectional(viewModel.savePath());

		// The true argument marks each field as required in its visual decoration.
		visualizer.initVisualization(viewModel.uploadURLValidator(), uploadURL, true);
		visualizer.initVisualization(viewModel.userPathValidator(), userPathInput, true);
		visualizer.initVisualization(viewModel.savePathValidator(), savePathInput, true);

		saveButton.disableProperty()
				.bind(viewModel.uploadURLValidator().validProperty().not()
						.or(viewModel.userPathValidator().validProperty().not())
						.or(viewModel.savePathValidator().validProperty().not()));
	}

	@FXML
	public void chooseFile() {
		DirectoryChooser dc = new DirectoryChooser();
		dc.setTitle("送信する証憑ファイルのフォルダー選択");
		// The dialog opens at the current folder only when the field is non-empty and that path
		// exists; otherwise it uses the platform default.
		if (!viewModel.userPath().get().isEmpty() && new File(viewModel.userPath().get()).exists()) {
			dc.setInitialDirectory(new File(viewModel.userPath().get()));
		}
		File file = dc.showDialog(this.primaryStage);
		if (file != null) {
			// Setting the field text also updates the view model through the two-way binding.
			this.userPathInput.setText(file.getPath());
		}
	}

	@FXML
	public void chooseSave() {
		DirectoryChooser dc = new DirectoryChooser();
		dc.setTitle("送信済証憑ファイルのフォルダー選択");
		// Opens at the current folder only when it is non-empty and still exists.
		if (!viewModel.savePath().get().isEmpty() && new File(viewModel.savePath().get()).exists()) {
			dc.setInitialDirectory(new File(viewModel.savePath().get()));
		}
		File file = dc.showDialog(this.primaryStage);
		if (file != null) {
			this.savePathInput.setText(file.getPath());
		}
	}

	@FXML
	public void save() {
		if (viewModel.save()) {
			close();
		}
	}

	@FXML
	public void cancel() {
		close();
	}

	public void close() {
		// The window is taken from the URL field's scene; any control on this screen shares the
		// same window.
		Stage stage = (Stage) this.uploadURL.getScene().getWindow();
		stage.close();
	}

}
