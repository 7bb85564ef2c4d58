/*
 * A popup for giving a driver one day type over an inclusive range of dates, or for clearing that
 * range. The caller sets the driver and start date with set, then shows the popup from a component
 * that implements PopupCaller. The plus and minus buttons move the end date one day at a time.
 * While the popup is visible, a double-click on the list calls saveAndExit. That method writes or
 * deletes one driver-day link per date, hides the popup and calls the invoker's submitPopup.
 * Database events on the JourType table rebuild the list model.
 */
package transpo.system.ui.views;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.Timestamp;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * popup used to set the absence days of a driver over a range of dates
 */
public class AbsencePopup extends JPopupMenu implements DataListener {
	
	/**
	 * Day types to choose from; a double-click here commits the popup through the listener managed
	 * in setVisible.
	 */
	JList<JourType> list = null;
	JTextField txtBegin = null;
	JTextField txtEnd = null;
	JButton btnPlus = null;
	JButton btnMinus = null;
	/**
	 * A single cached instance, so the listener removed in setVisible is the same object that was
	 * added.
	 */
	MouseListener lsl = null;
	
	/** JourType selected in this popup */
	JourType selected = null;
	
	/**
	 * The driver being edited; set must assign it before saveAndExit, which dereferences it
	 * without a check.
	 */
	Conducteur current = null;

	@Override
	public void changeUpdate(DataEvent dataEvent) {
		// Only database events on the JourType table rebuild the model, which also drops the
		// current selection; other events are ignored.
		if (dataEvent instanceof BddEvent) {
			BddEvent e = (BddEvent) dataEvent;
			if (e.getTable().equals(JourType.table)) {
				getList().setModel(new ComboBoxModel(JourType.getList(), true, LanguageTranslator.getString("generics.none")));
			}
		}
	}

	public AbsencePopup() {
		initialize();
	}
	
	public void set(Conducteur driver, Date begin){
		current = driver;
		getTxtBegin().setText(ConversionTime.dateToStringFr(begin));
		getTxtEnd().setText(ConversionTime.dateToStringFr(begin));
	}
	
	@Override
	public void show(Component invoker, int x, int y) {
		
		// The popup refuses to open for other invokers because saveAndExit casts getInvoker() to
		// PopupCaller.
		if (!(invoker instanceof PopupCaller)) {
			TimsLogger.debug("ListPopup must be invoked by a class which is implementing ListPopupCaller");
			return;
		}
		
		TimsLogger.debug(" source at " + invoker.getX() + " " + invoker.getY());
	
		
		super.show(invoker, x, y);
	}
	
	public void initialize() {
		
		this.setLayout(new GridBagLayout());
		
		add(new JLabel(LanguageTranslator.getString("generics.from")), Fonctions.getGridBagConstraints(0, 0));
		add(getTxtBegin(), Fonctions.getGridBagConstraints(1, 0, 1, 3, 1.0, 1.0, 1, -1, new Insets(5,5,5,5)));
		add(new JLabel(LanguageTranslator.getString("generics.to")), Fonctions.getGridBagConstraints(0, 1));
		
		add(getBtnMinus(), Fonctions.getGridBagConstraints(1, 1));
		add(getTxtEnd(), Fonctions.getGridBagConstraints(2, 1, 1, 1, 1.0, 1.0, 1, -1, new Insets(5,5,5,5)));
		add(getBtnPlus(), Fonctions.getGridBagConstraints(3, 1));
		
		
		add(getList(), Fonctions.getGridBagConstraints(0, 2, 1, 4, 1.0, 1.0, 1, -1, null));
	
	}

	public JList<JourType> getList(){
		if(list == null){
			list = new JList<>(new ComboBoxModel(JourType.getList(), true, LanguageTranslator.getString("generics.none")));
		}
		return list;
	}

	public JTextField getTxtBegin(){
		if(txtBegin == null)
			txtBegin = new JTextField();
		return txtBegin;
	}

	public JTextField getTxtEnd(){
		if(txtEnd == null)
			txtEnd = new JTextField();
		return txtEnd;
	}

	public JButton getBtnPlus(){
		if(btnPlus == null){
			btnPlus = new JButton("+");
			btnPlus.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Parses the end text as dd/MM/yyyy, adds one day, and re-enables minus so the
					// range can shrink again.
					getTxtEnd().setText(ConversionTime.addDay(getTxtEnd().getText(), "dd/MM/yyyy", 1));
					getBtnMinus().setEnabled(true);
				}
			});
		}
		return btnPlus;
	}

	public JButton getBtnMinus(){
		if(btnMinus == null){
			btnMinus = new JButton("-");
			// Starts disabled because a new range covers a single day.
			btnMinus.setEnabled(false);
			btnMinus.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					getTxtEnd().setText(ConversionTime.addDay(getTxtEnd().getText(), "dd/MM/yyyy", -1));
					// The end and begin texts are compared as strings, so stopping at one day
					// relies on both fields using the same date format.
					if(getTxtEnd().getText().equals(getTxtBegin().getText()))
						getBtnMinus().setEnabled(false);
					else
						getBtnMinus().setEnabled(true);
				}
			});
		}
		return btnMinus;
	}
	
	/**
	 * The double-click listener is attached only while the popup is shown and is removed when it
	 * hides.
	 */
	public void setVisible(boolean visible){
		if(!visible)
			getList().removeMouseListener(getMouseListener());
		if(visible)
			getList().addMouseListener(getMouseListener());
		super.setVisible(visible);
	}
	
	public void saveAndExit(){
		// A null result is treated below as a request to clear the days.
		selected = (JourType) ((ComboBoxModel) getList().getModel()).getObjectAt(getList().getSelectedIndex());
		Date beginDate= ConversionTime.stringToDateFr(getTxtBegin().getText());
		Date endDate= ConversionTime.stringToDateFr(getTxtEnd().getText());
		
		// The loop is inclusive: equal dates run once, and an end before the begin writes nothing.
		while(beginDate.compareTo(endDate) <= 0){
			TimsLogger.verbose("#AbsencePopup.saveAndExit# add "+((selected==null)?"none":selected.getCode())+" on "+beginDate);
			// Clearing loads the existing link by driver key and date, and deletes it only when a
			// record was found (non-zero key).
			if(selected == null){
				LienJourConducteur tmp = new LienJourConducteur();
				tmp.load(current.getCle(), new Timestamp(beginDate.getTime()));
	   			if(tmp.getCle() != 0){
	   				TimsLogger.debug("#AbsencePopup.saveAndExit# delete "+tmp.getDesignation());
	   				tmp.delete();
	   			}
			}else{
				LienJourConducteur ljc = new LienJourConducteur();
				ljc.setCleUser(ConnexionSettings.getInstance().getUserCle());
				ljc.setCleConducteur(current.getCleConducteur());
				ljc.setDateJour(beginDate);
				ljc.setHeureDebut(480);
				ljc.setCleJourType(selected.getCle());
				ljc.setType(2);
				ljc.update();
			}
			// Moves one day forward; the loop ends once the date passes the end date.
			beginDate = ConversionTime.addDay(beginDate, 1);
		}
		// Hiding first also detaches the mouse listener before the invoker is notified.
		setVisible(false);
		((PopupCaller)getInvoker()).submitPopup();
	}
	
	public MouseListener getMouseListener(){
		if(lsl == null){
			lsl = new MouseAdapter(){
				public void mouseReleased(MouseEvent e) {					
					// Only a double-click release commits; single clicks just change the
					// selection.
					if(e.getClickCount() == 2)
						saveAndExit();
				}
			};
		}
		return lsl;
	}
	
	/**
	 * The day type from the last commit, or null before any save or after a clear.
	 */
	public Object getSelected() {
		return selected;
	}
	
}
