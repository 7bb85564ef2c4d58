/*
 * Popup form for a planning entry: start and end dates with an "until" checkbox, a day-type list,
 * multi-selection lists of drivers and vehicles, a comment area and save and cancel buttons.
 * initialize lays out the widgets and registers the popup as a listener on the transport data
 * source. Through that listener, changes to the day-type table rebuild the day-type list.
 * saveAndExit and exit record VALIDATED or CANCELLED and hide the popup, so callers read getStatus
 * after it closes to tell the two outcomes apart.
 */
package transpo.system.ui.views.conducteur;

import fr.bradevio.component.JMultiListBox;
import fr.bradevio.component.JPanelButton;
import fr.bradevio.component.JTextDate;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.GridBagLayout;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class PnlPlanningPopup extends JPopupMenu implements DataListener {

	public static int CANCELLED = 0;
	public static int VALIDATED = 1;
	/**
	 * Starts as CANCELLED, so a popup closed without saveAndExit reports a cancellation.
	 */
	private int status = CANCELLED;
	
	JTextDate 				txtBegin				=	null;
	JCheckBox				cbUntil				=	null;
	JTextDate 				txtEnd				=	null;
	JList<JourType> 	dayTypeList	=	null;
	JMultiListBox<Conducteur> 	mbDriversList = null;
	JMultiListBox<Vehicule> 		mbVehiclesList = null;
	JTextArea 				txtComm=null;
	JPanelButton 	 pnlBtn=null;
	JButton			btnValid		=	null;
	JButton			btnCancel		=	null;
	MouseListener lsl = null;
	
	
	public void changeUpdate(DataEvent dataEvent) {
		// Only database events on the day-type table trigger a rebuild; other events and tables
		// are ignored.
		if(dataEvent instanceof BddEvent){
			BddEvent e = (BddEvent)dataEvent;
			if(e.getTable().equals(JourType.table)){
				// The list gets a new model with a leading "none" entry, built the same way as in
				// getDayTypeList; any previous selection is lost.
				getDayTypeList().setModel(new ComboBoxModel(JourType.getList(), true, LanguageTranslator.getString("generics.none")));	
			}
		}
	}
	
	/**
	 * Constructeur
	 */
	public PnlPlanningPopup() {
		super();
		initialize();
	}
	
	
	/**
	 * Initialise les composants de la fiche
	 */
	public void initialize(){
		
		setLayout(new GridBagLayout());
		add(getTxtBegin(),Fonctions.getGridBagConstraints(0, 0));
		add(getCbUntil(),Fonctions.getGridBagConstraints(1, 0));
		add(getTxtEnd(),Fonctions.getGridBagConstraints(2, 0));
		add(getDayTypeList(),Fonctions.getGridBagConstraints(0, 1));
		add(getMbDriversList(),Fonctions.getGridBagConstraints(0, 2));
		add(getMbVehiclesList(),Fonctions.getGridBagConstraints(0, 3));
		add(getTxtComm(),Fonctions.getGridBagConstraints(0, 4));
		add(getPnlBtn(),Fonctions.getGridBagConstraints(0, 5));
		
		// From this point on, changeUpdate runs whenever the transport data source dispatches an
		// event.
		BddTransport.getInstance().addDataListener(this);
	}
	
	/**
	 * Accesseur de l'attribut <code>dayTypeList</code>
	 * 
	 * @return dayTypeList
	 */
	public JList<JourType> getDayTypeList() {
		if(dayTypeList==null){
			// Keep this model in step with the one rebuilt in changeUpdate, so the list looks the
			// same before and after a refresh.
			dayTypeList = new JList<JourType>(new ComboBoxModel(JourType.getList(), true, LanguageTranslator.getString("generics.none")));
		}
		return dayTypeList;
	}
	
	/**
	 * Accesseur de l'attribut <code>mbDriversList</code>
	 * 
	 * @return mbDriversList
	 */
	public JMultiListBox<Conducteur> getMbDriversList() {
		if(mbDriversList==null){
			// Drivers and vehicles are loaded once on first access; changeUpdate does not refresh
			// them.
			mbDriversList = new JMultiListBox<Conducteur>(Conducteur.loadList(),false);
		}
		return mbDriversList;
	}
	
	/**
	 * Accesseur de l'attribut <code>mbVehiclesList</code>
	 * 
	 * @return mbVehiclesList
	 */
	public JMultiListBox<Vehicule> getMbVehiclesList() {
		if(mbVehiclesList==null){
			mbVehiclesList = new JMultiListBox<Vehicule>(Vehicule.loadList(),false);
		}
		return mbVehiclesList;
	}


	/**
	 * @return status
	 */
	public int getStatus() {
		return status;
	}
	
	/**
	 * Accesseur de l'attribut <code>txtComm</code>
	 * 
	 * @return txtComm
	 */
	private JTextArea getTxtComm() {
		if(txtComm==null){
			txtComm = new JTextArea();
		}
		return txtComm;
	}
	
	/**
	 * Accesseur de l'attribut <code>txtBegin</code>
	 * 
	 * @return txtBegin
	 */
	private JTextDate getTxtBegin() {
		if(txtBegin==null){
			txtBegin = new JTextDate();
		}
		return txtBegin;
	}
	
	/**
	 * Accesseur de l'attribut <code>txtEnd</code>
	 * 
	 * @return txtEnd
	 */
	private JTextDate getTxtEnd() {
		if(txtEnd==null){
			txtEnd = new JTextDate();
		}
		return txtEnd;
	}
	
	/**
	 * Accesseur de l'attribut <code>cbUntil</code>
	 * 
	 * @return cbUntil
	 */
	private JCheckBox getCbUntil() {
		if(cbUntil==null){
			cbUntil = new JCheckBox("generics.doUntil");
		}
		return cbUntil;
	}
	
	
	private JPanelButton getPnlBtn(){
		if(pnlBtn == null){
			pnlBtn = new JPanelButton();
			pnlBtn.addBtn(getBtnValid());
			pnlBtn.addBtn(getBtnCancel());
		}
		return pnlBtn;
	}

	private JButton getBtnValid() {
		if(btnValid==null){
			btnValid = new JButton(LanguageTranslator.getString("generics.save"));
		}
		return btnValid;
	}
	
	private JButton getBtnCancel() {
		if(btnCancel==null){
			btnCancel = new JButton(LanguageTranslator.getString("generics.cancel"));
		}
		return btnCancel;
	}

	/**
	 * @param b
	 */
	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		
	}


	/**
	 * Valide et ferme la fenetre
	 */
	public void saveAndExit() {
		// Status is set before hiding, so code that reacts to the popup closing reads the final
		// outcome.
		status = VALIDATED;
		setVisible(false);
	}
	
	/**
	 * Annule et ferme la fenetre
	 */
	public void exit() {
		status = CANCELLED;
		setVisible(false);
	}

}
