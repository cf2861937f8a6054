/*
 * Shows the view model's business list as one full-width button per row. Pressing a button fires a
 * BusinessEvent of type SELECTED carrying that row's business, and it fires from the button
 * itself. The event therefore bubbles up through the list and its parents to any handler
 * registered for that type.
 */
package eco.kaikei.uploader.view.business;

import de.saxsys.mvvmfx.FxmlView;
import de.saxsys.mvvmfx.InjectViewModel;

import eco.kaikei.uploader.dto.BusinessDto;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.text.Font;

public class BusinessSelectView implements FxmlView<BusinessSelectViewModel>, Initializable {

	@FXML
	private ListView<BusinessDto> businessSelectList;

	@InjectViewModel
	private BusinessSelectViewModel viewModel;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The list's items follow the view model property, so calling setBusinesses there
		// refreshes the rows.
		businessSelectList.itemsProperty().bind(viewModel.businessSelect());
		businessSelectList.setCellFactory(listView -> {
			return new ListCell<BusinessDto>() {
				@Override
				public void updateItem(BusinessDto item, boolean empty) {
					super.updateItem(item, empty);
					// Empty or reused cells get their graphic cleared; each non-empty update
					// builds a fresh button for the current item.
					if (item != null) {
						final Button button = new Button(item.getBusinessName());
						button.setOnAction(new EventHandler<ActionEvent>() {
							@Override
							public void handle(ActionEvent event) {
								BusinessEvent businessEvent = new BusinessEvent(BusinessEvent.SELECTED);
								businessEvent.setBusiness(item);
								Event.fireEvent(button, businessEvent);
							}

						});
						button.setFont(new Font("Meiryo UI", 18));
						button.setStyle("-fx-alignment: center-left;");
						// Keeps the button 18 pixels narrower than the list as the list resizes.
						button.prefWidthProperty().bind(businessSelectList.widthProperty().subtract(18));
						setGraphic(button);
					} else {
						setGraphic(null);
					}
				}
			};
		});
	}
}
