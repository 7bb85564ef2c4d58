/*
 * Popup menu holding a list of day types plus a none entry, recording whether the user picked a
 * type by double-clicking. Showing it resets the status to CANCELLED and attaches the double-click
 * listener. A double click calls saveAndExit, which sets VALIDATED and hides the popup, so the
 * caller reads getStatus and getSelectedType once it closes. It also listens to the database and
 * rebuilds the list model when the day-type table changes.
 */
package transpo.system.ui.views.conducteur;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.JourType;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JList;
import javax.swing.JPopupMenu;

import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class PnlCalendarPopup extends JPopupMenu implements DataListener {

	public static int CANCELLED = 0;
	public static int VALIDATED = 1;
	private int status = CANCELLED;
	JList list = null;

	@Override
	public void changeUpdate(final DataEvent dataEvent) {
		if (dataEvent instanceof BddEvent) {
			final BddEvent e = (BddEvent) dataEvent;
			// Only changes to the day-type table rebuild the model; setting a new model on the
			// JList clears the current selection.
			if (e.getTable().equals(JourType.table))
				getList().setModel(
						new ComboBoxModel(JourType.getList(), true, LanguageTranslator
								.getString("generics.none")));
		}
	}

	public PnlCalendarPopup() {
		this.initialize();
	}

	public void initialize() {
		this.add(this.getList());
		BddTransport.getInstance().addDataListener(this);
	}

	public JList getList() {
		if (this.list == null)
			this.list = new JList(new ComboBoxModel(JourType.getList(), true, LanguageTranslator
					.getString("generics.none")));
		return this.list;
	}

	public int getStatus() {
		return this.status;
	}

	@Override
	public void setVisible(final boolean visible) {
		if (!visible)
			getList().removeMouseListener(this.getMouseListener());
		if (visible) {
			this.status = CANCELLED;
			getList().addMouseListener(this.getMouseListener());
		}
		super.setVisible(visible);
	}

	public JourType getSelectedType() {
		// The list's selected index is mapped through the ComboBoxModel to the JourType; with no
		// selection the index is -1 and is passed on unchanged.
		return (JourType) ((ComboBoxModel) getList().getModel()).getObjectAt(getList()
				.getSelectedIndex());
	}

	public void saveAndExit() {
		this.status = VALIDATED;
		this.setVisible(false);
	}

	MouseListener lsl = null;

	public MouseListener getMouseListener() {
		if (this.lsl == null)
			this.lsl = new MouseAdapter() {

				@Override
				public void mouseReleased(final MouseEvent e) {
					// Only the second click of a double click validates; a single click just moves
					// the selection.
					if (e.getClickCount() == 2)
						saveAndExit();
				};
			};
		return this.lsl;
	}
}
