/*
 * Holds the businesses offered for selection; setBusinesses keeps the given list and also sets it
 * as the value of businessSelect, the property the selection view binds its rows to.
 */
package eco.kaikei.uploader.view.business;

import de.saxsys.mvvmfx.ViewModel;

import eco.kaikei.uploader.dto.BusinessDto;

import javafx.beans.property.SimpleListProperty;
import javafx.collections.ObservableList;

public class BusinessSelectViewModel implements ViewModel {

	private ObservableList<BusinessDto> businesses;

	private SimpleListProperty<BusinessDto> businessSelect = new SimpleListProperty<BusinessDto>();

	public SimpleListProperty<BusinessDto> businessSelect() {
		return businessSelect;
	}

	/**
	 * Replacing the property object does not move bindings made to the previous one.
	 */
	public void businessSelect(SimpleListProperty<BusinessDto> businessSelect) {
		this.businessSelect = businessSelect;
	}

	public ObservableList<BusinessDto> getBusinesses() {
		return businesses;
	}

	public void setBusinesses(ObservableList<BusinessDto> businesses) {
		this.businesses = businesses;
		businessSelect.set(businesses);
	}
}
