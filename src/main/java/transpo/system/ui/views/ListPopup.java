/*
 * Shows a popup with an hour text field above a list of choices, used to pick an item and a time
 * for a driver activity. The caller first sets the activity with setActivity, which fills the
 * field with the activity's start hour, then shows the popup from a component implementing
 * PopupCaller. While the popup is visible, a double-click release on the list runs saveAndExit.
 * That method records the selected item and, if the typed hour lies within the activity, hides the
 * popup and calls submitPopup on the invoker; otherwise it marks and resets the field. A change to
 * the JourType table replaces the list's contents.
 */
package transpo.system.ui.views;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.JourType;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class ListPopup extends JPopupMenu implements DataListener {
	
	JList list = null;
	JTextField txtTime = null;
	MouseListener lsl = null;
	Object selected = null;
	/**
	 * Items for the first list model; read only when getList first builds the list.
	 */
	Vector<?> object = null;
	ActiviteConducteur focused = null;
	
	/**
	 * Reacts only to database events on the JourType table, swapping in a fresh model from
	 * JourType.getList(), so the list no longer shows the constructor's vector.
	 */
	public void changeUpdate(DataEvent dataEvent) {
		if(dataEvent instanceof BddEvent) {
			BddEvent e = (BddEvent) dataEvent;
			if(e.getTable().equals(JourType.table)) {
				getList().setModel(new ComboBoxModel(JourType.getList(), true, LanguageTranslator.getString("generics.none")));
			}
		}
	}

	public ListPopup(Vector<?> object) {
		this.object = object;
		this.initialize();
	}
	
	@Override
	public void show(Component invoker, int x, int y) {
		// The check matters because saveAndExit casts getInvoker() to PopupCaller; any other
		// invoker is logged and the popup is not shown.
		if(!(invoker instanceof PopupCaller)) {
			TimsLogger.debug("ListPopup must be invoked by a class which is implementing ListPopupCaller");
			return;
		}
		super.show(invoker, x, y);
	}
	
	public void initialize() {
		this.add(this.getTxtTime());
		this.add(this.getList());		
	}
	
	/**
	 * Must be called before saveAndExit, which reads this activity's start and end hours.
	 */
	public void setActivity(ActiviteConducteur focused) {
		this.focused = focused;
		this.getTxtTime().setText(ConversionTime.heureIntToString(focused.getHeureDebut(), "h"));
	}
	
	public int getHour() {
		return ConversionTime.heureStringToInt(this.getTxtTime().getText(), "h");

	}
	
	public JList getList() {
		if(list == null) {
			list = new JList<Object>(new ComboBoxModel(object, true, LanguageTranslator.getString("generics.none")));
		}
		return list;
	}
	
	public JTextField getTxtTime() {
		if(txtTime == null) 
			txtTime = new JTextField();
		return txtTime;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		// The listener is one lazily created instance, so the remove on hide finds the one added
		// on show, and the list reacts to clicks only while the popup is up.
		if(!visible)
			this.getList().removeMouseListener(getMouseListener());
		if(visible) {
			this.getList().addMouseListener(getMouseListener());
		}
		super.setVisible(visible);
	}

	public void saveAndExit() {
		// The selection is stored before the hour test, so submitPopup can read it through
		// getSelected.
		this.selected = ((ComboBoxModel)this.getList().getModel()).getObjectAt(this.getList().getSelectedIndex()); 
		// Both bounds are inclusive: an hour equal to the activity's end is accepted.
		if(this.getHour() >= focused.getHeureDebut() && this.getHour() <= focused.getHeureFin()) {
			this.getTxtTime().setBackground(Color.white);
			this.setVisible(false);
			((PopupCaller)this.getInvoker()).submitPopup();
		} else {
			// For a rejected hour, the field is tinted, reset to the start hour and given a
			// tooltip showing the allowed range, and the popup stays open.
			this.getTxtTime().setBackground(new Color(255, 192, 203));
			this.getTxtTime().setText(ConversionTime.heureIntToString(focused.getHeureDebut(), "h"));
			this.getTxtTime().setToolTipText(LanguageTranslator.getString("generics.hourBetween", ConversionTime.heureIntToString(focused.getHeureDebut(), "h"), ConversionTime.heureIntToString(focused.getHeureFin(), "h")));
		}
	}
	
	/**
	 * @return the lsl
	 */
	public MouseListener getMouseListener() {
		if(lsl == null) {
			lsl = new MouseAdapter() {
				
				@Override
				public void mouseReleased(MouseEvent e) {
					// Only the release that completes a double-click commits; single clicks just
					// move the selection.
					if(e.getClickCount() == 2) {
						saveAndExit();
					}
				}
			};
		}
		return lsl;
	}

	/**
	 * @return the selected
	 */
	public Object getSelected() {
		return selected;
	}
}
