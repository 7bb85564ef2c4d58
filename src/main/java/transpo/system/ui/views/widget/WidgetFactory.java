/*
 * Maps numeric widget ids 1 to 6 to new widget instances and supplies the translated widget names
 * for selection, listed in the same order as the id cases.
 */
package transpo.system.ui.views.widget;

import java.util.Vector;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class WidgetFactory {

	/**
	 * Each call returns a new, unbuilt widget, so the caller still has to call build(); any id
	 * outside 1 to 6 gives null.
	 */
	public static TimsWidget getWidget(int widgetId) {
		switch (widgetId) {
		case 1:
			return new DriverDownloadWidget();
		case 2:
			return new VehicleDownloadWidget();
		case 3:
			return new DriverExpirationWidget();
		case 4:
			return new DriverCardExpirationWidget();
		case 5:
			return new ConflictWidget();
		case 6:
			return new DriverHourWidget();
		default:
			return null;
		}
	}

	/**
	 * Builds a new list on each call, with names translated in the current language; index i lines
	 * up with widget id i + 1, for example index 1 is the vehicle download widget, id 2.
	 */
	public static Vector<String> getAvailable() {
		Vector<String> list = new Vector<String>();
		list.add(LanguageTranslator.getString("widget.driverDownloadWidget"));
		list.add(LanguageTranslator.getString("widget.vehicleDownloadWidget"));
		list.add(LanguageTranslator.getString("widget.driverExpirationWidget"));
		list.add(LanguageTranslator.getString("widget.driverCardExpirationWidget"));
		list.add(LanguageTranslator.getString("widget.conflictWidget"));
		list.add(LanguageTranslator.getString("widget.driverHourWidget"));
		return list;
	}
}
