/*
 * Base panel for dashboard widgets, providing a titled border and default build, print and load
 * methods that only log an error when a subclass does not override them.
 */
package transpo.system.ui.views.widget;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.Border;

import transpo.system.TimsLogger;
import transpo.system.ui.ButtonBorder;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public abstract class TimsWidget extends JPanel {
	
	protected JButton btnEdit = null;
	
	/**
	 * Wraps the translated titled border in a ButtonBorder only when setBtnEdit was called first,
	 * so the edit button must be set before a subclass builds its border.
	 */
	protected Border getBorder(String name) {
		Border border = BorderFactory.createTitledBorder(LanguageTranslator.getString(name));
		if (btnEdit == null) {
			return border;			
		}
		return new ButtonBorder(btnEdit, this, border);
	}
	
	public void setBtnEdit(JButton btnEdit) {
		this.btnEdit = btnEdit;
	}

	/**
	 * The default returns null, so a caller that chains on build() for a widget that does not
	 * override it gets a null panel.
	 */
	public TimsWidget build() {
		TimsLogger.error("#TimsWidget.build()# a widget should override build method");
		return null;
	}
	
	public void print() {
		TimsLogger.error("#TimsWidget.build()# a widget should override print method");
		return ;
	}
	
	public void load() {
		TimsLogger.error("#TimsWidget.build()# a widget should override print method");
		return ;
	}
}
