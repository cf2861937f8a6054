/*
 * JavaFX event that carries the BusinessDto the user picked; its SELECTED type, whose parent is
 * Event.ANY, lets ancestors of the firing control handle the choice.
 */
package eco.kaikei.uploader.view.business;

import eco.kaikei.uploader.dto.BusinessDto;

import javafx.event.Event;
import javafx.event.EventType;

public class BusinessEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType<BusinessEvent> SELECTED = new EventType<>("selected");

	private BusinessDto business;

	public BusinessDto getBusiness() {
		return business;
	}

	public void setBusiness(BusinessDto business) {
		this.business = business;
	}

	public BusinessEvent(EventType<? extends Event> eventType) {
		super(eventType);
	}

}
