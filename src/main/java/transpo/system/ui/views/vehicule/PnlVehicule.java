/*
 * Shows and edits one vehicle record in a Swing panel made of lazily built parts: a description
 * grid of text fields and lookup combos, a rental block, a comment area, a session table, an
 * intervention table and an attachment list. setVehicle stores the record and clears the load
 * flag, and the next loadData copies every value into the widgets through update. The save button
 * runs check and then save, which sends the widget values back through compareAndUpdate. Database
 * events reach changeUpdate, which rebuilds the lookup combos, and connection permissions decide
 * which parts and buttons are added at all.
 */
package transpo.system.ui.views.vehicule;

import fr.bradevio.component.JFittedComboBox;
import fr.bradevio.component.JNotificationFrame;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Intervention;
import fr.bradevio.data.bdd.UevSession;
import fr.bradevio.data.bdd.VehicleAffectation;
import fr.bradevio.data.bdd.VehicleAnalyticCode;
import fr.bradevio.data.bdd.VehicleAttachment;
import fr.bradevio.data.bdd.VehicleBody;
import fr.bradevio.data.bdd.VehicleModel;
import fr.bradevio.data.bdd.VehicleType;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.CheckBoxBorder;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.LMSavableFile;
import transpo.system.ui.modele.LMVehicleAttachment;
import transpo.system.ui.modele.TMInterv;
import transpo.system.ui.modele.TMSession;
import transpo.system.ui.renderer.InterventionTableRenderer;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.PnlAttachment;
import transpo.system.ui.views.sync.SynchronizedMessage;
import transpo.system.ui.views.sync.SynchronizedOptionDialog;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;
import transpo.system.util.messaging.MessageSystemManager;
import transpo.system.util.messaging.StringMessage;

/**
 * Registered as a DataListener on Transport.bdd; every load, save, attachment and intervention
 * action reads the record held in the vehicle field.
 */
public class PnlVehicule extends ViewPanel implements DataListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Null until setVehicle is called. update, save, reloadIntervList and the attachment and file
	 * handlers read its key directly, so they must run only after setVehicle; changeUpdate alone
	 * tests it for null before reselecting.
	 */
	private Vehicule vehicle = null ;
	
	private JLabel lblDesignation = null;
	private JTextField txtDesignation = null;
	private JLabel lblImmatriculation = null;
	private JTextField txtImmatriculation = null;
	private JLabel lblMarque = null;
	private JTextField txtMarque = null;
	private JLabel lblFamille = null;
	private JTextField txtFamille = null;
	private JButton btnEnregistrer = null;
	private JPanel pnlDescription = null;
	private JLabel lblAgence = null;
	private JComboBox cbAgence = null;
	private JTextField txtDateEntree = null;
	private JLabel lblAchat = null;
	private JTextField txtDateSortie = null;
	private JLabel lblDateSortie = null;
	private JTextArea txtComm = null;
	private JLabel lblIdentification;
	private JTextField txtIdentification;
	private JTextField txtGuarantee = null;
	private JLabel lblGuarantee = null;
	private JScrollPane jspSession = null;
	private JTable tblSession = null;
	private JPanel pnlIntervention = null;
	private JScrollPane jspTbl = null;
	private JTable tblInterv = null;
	private JButton btnAdd = null;
	private JPanel pnlBtnInterv = null;
	private JButton btnDeleteIntervention = null;
	private JCheckBox cbLast = null;
	private JPanel pnlComm = null;
	private JButton btnUpdate = null;
	private JPanel pnlSession = null;
	private JPanel pnlLocation = null;
	private JCheckBox cbLocation = null;
	private JLabel lblLocationPrice = null;
	private JTextField txtLocationPrice = null;
	private JLabel lblOwner = null;
	private JTextField txtOwner = null;
	private JLabel lblLength = null;
	private JTextField txtLocationLimit = null;
	private JLabel lblKmMaxi = null;
	private JTextField txtKm = null;
	private JLabel lblType = null;
	private JFittedComboBox cbType = null;
	private JButton btnAddType = null;
	private JLabel lblBody = null;
	private JFittedComboBox cbBody = null;
	private JButton btnAddBody = null;
	private JLabel lblAffectation = null;
	private JFittedComboBox cbAffectation = null;
	private JButton btnAddAffectation = null;
	private JLabel lblModel = null;
	private JFittedComboBox cbModel = null;
	private JButton btnAddModel = null;
	private JLabel lblAnalyticCode = null;
	private JFittedComboBox cbAnalyticCode = null;
	private JButton btnAddAnalyticCode = null;

	/** Icone du bouton add */
	private ImageIcon imgAdd = null;
	private JLabel lblVuBrand = null ;
	private JTextField txtVuBrand = null ;
	private JLabel lblVuVersion = null ;
	private JTextField txtVuVersion = null ;
	
	
	/**
	 * Built once in getPnlAttachment as an anonymous subclass whose load, delete and add actions
	 * use the current vehicle's key.
	 */
	private PnlAttachment pnlAttachment ;
	
	/**
	 * Each matching table name rebuilds one combo model from a fresh getList call and then selects
	 * the label mapped from the vehicle's stored id, because the new model drops the previous
	 * selection. An event on t_societe matches every branch and rebuilds all six combos, while an
	 * event on VEHICLE_TYPE rebuilds only the type combo. Events that are not BddEvent instances
	 * are ignored.
	 */
	@Override
	public void changeUpdate(DataEvent dataEvent) {
		if (dataEvent instanceof BddEvent) {
			BddEvent e = (BddEvent) dataEvent;
			if (e.getTable().equals("t_agence") || e.getTable().equals("t_societe")) { // une modification a eu lieu dans une agence
				getCbAgence().setModel(new ComboBoxModel(Agence.getList(), false,LanguageTranslator.getString("generics.none")));
				if (vehicle != null)
					getCbAgence().setSelectedItem(((ComboBoxModel)getCbAgence().getModel()).getLabel(vehicle.getAgencyId()));
			}
			if (e.getTable().equals("VEHICLE_TYPE") || e.getTable().equals("t_societe")) { 
				getCbType().setModel(new ComboBoxModel(VehicleType.getList(), false,LanguageTranslator.getString("generics.none")));
				if (vehicle != null)
					getCbType().setSelectedItem(((ComboBoxModel)getCbType().getModel()).getLabel(vehicle.getTypeId()));
			}
			if (e.getTable().equals("VEHICLE_AFFECTATION") || e.getTable().equals("t_societe")) { 
				getCbAffectation().setModel(new ComboBoxModel(VehicleAffectation.getList(), false,LanguageTranslator.getString("generics.none")));
				if (vehicle != null)
					getCbAffectation().setSelectedItem(((ComboBoxModel)getCbAffectation().getModel()).getLabel(vehicle.getAffectationId()));
			}
			if (e.getTable().equals("BODY_TYPE") || e.getTable().equals("t_societe")) { 
				getCbBody().setModel(new ComboBoxModel(VehicleBody.getList(), false,LanguageTranslator.getString("generics.none")));
				if (vehicle != null)
					getCbBody().setSelectedItem(((ComboBoxModel)getCbBody().getModel()).getLabel(vehicle.getBodyId()));
			}
			if (e.getTable().equals("VEHICLE_MODEL") || e.getTable().equals("t_societe")) {
				TimsLogger.debug("on recharge la liste modèle");
				getCbModel().setModel(new ComboBoxModel(VehicleModel.getList(), false,LanguageTranslator.getString("generics.none")));
				if (vehicle != null)
					getCbModel().setSelectedItem(((ComboBoxModel)getCbModel().getModel()).getLabel(vehicle.getModelId()));
			}
			if (e.getTable().equals("VEHICLE_ANALYTIC_CODE") || e.getTable().equals("t_societe")) {
				getCbAnalyticCode().setModel(new ComboBoxModel(VehicleAnalyticCode.getList(), false,LanguageTranslator.getString("generics.none")));
				if (vehicle != null)
					getCbAnalyticCode().setSelectedItem(((ComboBoxModel)getCbAnalyticCode().getModel()).getLabel(vehicle.getAnalyticCodeId()));
			}
		}
	}
	/**
	 * Builds every part through initialize first, then registers with Transport.bdd so later
	 * database events reach changeUpdate.
	 */
	public PnlVehicule() {
		super();
		initialize();
		
		Transport.bdd.addDataListener(this);
	}


	/**
	 * The top-level constraints are all prepared before anything is added. The description grid,
	 * rental block, comment area and session table are always added; the intervention section, the
	 * save button and the attachment panel appear only when the connection allows consulting
	 * interventions, modifying vehicles and consulting vehicle attachments. A part left out still
	 * exists once its getter runs, as update does for the attachment panel.
	 */
	private void initialize() {
		GridBagConstraints gcbAttachment = Fonctions.getGridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.BOTH, -1,null);
		GridBagConstraints gcbSession = Fonctions.getGridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.BOTH, -1,null);
		GridBagConstraints gcbComm = Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.BOTH, -1,new Insets(5, 5, 0, 5));
		GridBagConstraints gcbBtnSave = Fonctions.getGridBagConstraints(0, 5, 1, 4, 0, 0, -1, -1,new Insets(5, 0, 5, 0));
		GridBagConstraints gcbIntervention = Fonctions.getGridBagConstraints(0, 4, 1, 2, 1, 1, GridBagConstraints.BOTH, -1,new Insets(5, 5, 5, 5));
		GridBagConstraints gcbLocation = Fonctions.getGridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.BOTH, -1,new Insets(5, 5, 5, 5));
		GridBagConstraints gcbDescription = Fonctions.getGridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST,new Insets(0, 0, 5, 0));
		this.setLayout(new GridBagLayout());
		this.setPreferredSize(new Dimension(250, 450));
		this.setSize(new Dimension(750, 500));
		this.add(getPnlDescription(), gcbDescription);
		this.add(getPnlLocation(), gcbLocation);
		if(ConnexionSettings.getInstance().isConsultable("INTERVENTION"))
			this.add(getPnlIntervention(), gcbIntervention);
		if(ConnexionSettings.getInstance().isModifiable("VEHICULE"))
			this.add(getBtnEnregistrer(), gcbBtnSave);
		this.add(getPnlComm(), gcbComm);
		if(ConnexionSettings.getInstance().isConsultable("VEHICLE_ATTACHMENT"))
			this.add(getPnlAttachment(), gcbAttachment);
		this.add(getPnlSession() , gcbSession) ;
	}

	/**
	 * Runs update at most once per vehicle: the inherited load flag is false after setVehicle, the
	 * first call loads and sets it, and later calls do nothing until setVehicle clears it again.
	 */
	@Override
	public void loadData(){
		if(!load) {
			update();
			load = true ;
		}
	}
	/**
	 * Donne le véhicule pour lequel les informations doivent s'afficher. 
	 * Les données ne sont affichées qu'au prochain appel de {@link #loadData()}.
	 * @param current véhicule à afficher
	 */
	public void setVehicle(Vehicule current) {
		vehicle = current ;
		load = false ;
	}


	/**
	 * Copies the current vehicle into every widget; vehicle must not be null. Each combo is
	 * positioned by mapping the stored id to a label through its ComboBoxModel, and the guarantee
	 * and rental limit dates are written with the dd/MM/yyyy pattern.
	 */
	private void update() {
		getTxtDesignation().setText(vehicle.getDesignation());
		getTxtImmatriculation().setText(vehicle.getRegistrationNumber());
		getTxtMarque().setText(vehicle.getBrand());
		getTxtFamille().setText(vehicle.getCategory());
		getCbAgence().setSelectedItem(((ComboBoxModel)getCbAgence().getModel()).getLabel(vehicle.getAgencyId()));
		// Entry and exit dates go through dateFromBDDToFrance here and back through
		// dateFromFranceToBDD in save.
		getTxtDateEntree().setText(ConversionTime.dateFromBDDToFrance(vehicle.getDateEntree(), false,true));
		getTxtDateSortie().setText(ConversionTime.dateFromBDDToFrance(vehicle.getDateSortie(), false,true));
		getTxtComm().setText(vehicle.getComment());
		getTxtIdentification().setText(vehicle.getIdentificationNumber());
		getTxtGuarantee().setText(ConversionTime.dateToString(vehicle.getGuarantee(), "dd/MM/yyyy",""));
		// The session table gets a new TMSession model on every load, read for this vehicle's key
		// with both other filters null.
		getTblSession().setModel(new TMSession(UevSession.getUevSession(vehicle.getCleVehicule(),null, null)));

		getCbAffectation().setSelectedItem(((ComboBoxModel)getCbAffectation().getModel()).getLabel(vehicle.getAffectationId()));
		getCbBody().setSelectedItem(((ComboBoxModel)getCbBody().getModel()).getLabel(vehicle.getBodyId()));
		getCbType().setSelectedItem(((ComboBoxModel)getCbType().getModel()).getLabel(vehicle.getTypeId()));
		getCbModel().setSelectedItem(((ComboBoxModel)getCbModel().getModel()).getLabel(vehicle.getModelId()));
		getCbAnalyticCode().setSelectedItem(((ComboBoxModel)getCbAnalyticCode().getModel()).getLabel(vehicle.getAnalyticCodeId()));
		
		// A non-null rental limit marks the vehicle as rented: ticking the box fires its item
		// listener, which enables the whole rental block, and the three rental fields are filled
		// through String.valueOf, so a km value of 20000 shows "20000" and a price of 350.5 shows
		// "350.5".
		if(vehicle.getLocationLimit()!=null) {
			getCbLocation().setSelected(true);
			getTxtLocationLimit().setText(ConversionTime.dateToString(vehicle.getLocationLimit(), "dd/MM/yyyy"));
			getTxtKm().setText(String.valueOf(vehicle.getLocationKm()));
			getTxtLocationPrice().setText(String.valueOf(vehicle.getLocationPrice()));
		} else {
			// When there is no limit, the checkbox is cleared and the km, price and limit fields
			// are emptied.
			getCbLocation().setSelected(false);
			getTxtLocationLimit().setText("");
			getTxtKm().setText("");
			getTxtLocationPrice().setText("");
		}
		getTxtOwner().setText(vehicle.getOwner());
		// Same permission test as the one under which initialize added the intervention section.
		if(ConnexionSettings.getInstance().isConsultable("INTERVENTION"))
			reloadIntervList();
		// Runs even when the attachment panel was never added to the layout, since
		// getPnlAttachment creates it on demand.
		getPnlAttachment().loadAttachment();
		getTxtVuBrand().setText(vehicle.getVuBrand());
		// A version "V3" with a generation of 2 reads "V3 (generation 2)"; a null version leaves
		// the field empty. Both fields are disabled and save does not read them, so they are
		// display only.
		getTxtVuVersion().setText(vehicle.getVuVersion()!=null ? vehicle.getVuVersion()+" (generation "+Fonctions.getGeneration(vehicle)+")" :"");
	}


	@Override
	public void close() {

	}
	@Override
	public String getMnemo() {
		return null;
	}
	@Override
	public String getViewName() {
		return "Véhicule";
	}
	/**
	 * Nothing is reloaded here; data reaches the panel through loadData after setVehicle and
	 * through changeUpdate.
	 */
	@Override
	public void refresh() {

	}


	/**
	 * Builds the icon once from the resource path stored under icone_cliq and shares it among the
	 * five lookup add buttons; getBtnAdd loads the same resource into its own icon.
	 */
	private ImageIcon getImgAdd() {
		if(imgAdd==null) {
			ClassLoader cl = this.getClass().getClassLoader() ;
			imgAdd = new ImageIcon(cl.getResource(Transport.res.getResourceString("icone_cliq")));
		}
		return imgAdd ;
	}
	/**
	 * Each widget is created on the first call and kept in its field, so layout code, update and
	 * save all work on the same instance.
	 */
	private JTextField getTxtDesignation() {
		if(txtDesignation == null) {
			txtDesignation = new JTextField();
		}
		return txtDesignation;
	}
	private JTextField getTxtImmatriculation() {
		if(txtImmatriculation == null) {
			txtImmatriculation = new JTextField();
		}
		return txtImmatriculation;
	}
	private JTextField getTxtMarque() {
		if(txtMarque == null) {
			txtMarque = new JTextField();
		}
		return txtMarque;
	}
	private JTextField getTxtFamille() {
		if(txtFamille == null) {
			txtFamille = new JTextField();
		}
		return txtFamille;
	}
	/**
	 * A click calls save only when check returns true, so an empty registration or a refused
	 * designation never reaches compareAndUpdate.
	 */
	private JButton getBtnEnregistrer() {
		if(btnEnregistrer == null) {
			btnEnregistrer = new JButton();
			btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
			btnEnregistrer.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if(check())
							save();
				}
			});
		}
		return btnEnregistrer;
	}
	/**
	 * Both tests always run, so one click marks every failing field with a pink background and a
	 * tooltip, while a passing field gets a white background. Example: an empty registration and
	 * the designation "Van - 12" both fail and false is returned; "Van 12" or "Van-12" passes,
	 * because only the exact sequence space, hyphen, space is refused.
	 */
	public boolean check() {
		boolean toReturn = true ;
		if(getTxtImmatriculation().getText().equals("")) {
			getTxtImmatriculation().setBackground(new Color(255, 192, 203));
			getTxtImmatriculation().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false ;
		} else {
			getTxtImmatriculation().setBackground(Color.white);
		}
		if(getTxtDesignation().getText().contains(" - ")) {
			getTxtDesignation().setBackground(new Color(255, 192, 203));
			getTxtDesignation().setToolTipText(LanguageTranslator.getString("vehicle.errorCode"));
			toReturn = false ;
		} else {
			getTxtDesignation().setBackground(Color.white);
		}
		return toReturn ;
	}
	/**
	 * Sends every editable value to compareAndUpdate in the order it expects and shows an
	 * information or error dialog from its boolean. Combos contribute their selected key through
	 * getSelectedCle; the guarantee and rental limit are parsed with dd/MM/yyyy. The average daily
	 * distance has no widget here, so the vehicle's own value is passed back unchanged. Validation
	 * is left to the caller, as the save button does with check.
	 */
	public void save() {
		// An empty km or price field is sent as 0 or 0.0f; other text is parsed, so "20000" gives
		// 20000 and "350.5" gives 350.5f, and text that is not a number makes parseInt or
		// parseFloat throw before compareAndUpdate runs. The rental fields are read even when the
		// rental box is unticked.
		if(vehicle.compareAndUpdate(
				((ComboBoxModel)getCbAgence().getModel()).getSelectedCle(),
				getTxtDesignation().getText(),
				getTxtMarque().getText(),
				getTxtFamille().getText(),
				getTxtImmatriculation().getText(),
				getTxtIdentification().getText(),
				ConversionTime.dateFromFranceToBDD(getTxtDateEntree().getText(),false),
				ConversionTime.dateFromFranceToBDD(getTxtDateSortie().getText(),false),
				getTxtComm().getText(),
				ConversionTime.stringToDate(getTxtGuarantee().getText(), "dd/MM/yyyy"),
				getTxtOwner().getText(), 
				ConversionTime.stringToDate2(getTxtLocationLimit().getText(), "dd/MM/yyyy"),
				!getTxtKm().getText().equals("")?Integer.parseInt(getTxtKm().getText()):0,
				!getTxtLocationPrice().getText().equals("")?Float.parseFloat(getTxtLocationPrice().getText()):0.0f,
				vehicle.getAverageDailyKm(),
				((ComboBoxModel)getCbType().getModel()).getSelectedCle(),
				((ComboBoxModel)getCbAffectation().getModel()).getSelectedCle(),
				((ComboBoxModel)getCbBody().getModel()).getSelectedCle(),
				((ComboBoxModel)getCbModel().getModel()).getSelectedCle(),
				((ComboBoxModel)getCbAnalyticCode().getModel()).getSelectedCle()))
			JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.saveSucceed"),LanguageTranslator.getString("message.done"), JOptionPane.INFORMATION_MESSAGE);
		else
			JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.saveError"),LanguageTranslator.getString("message.error"), JOptionPane.ERROR_MESSAGE);
	}

	// -----------------------------------------------------------------------------------
	// ---------------------------------- PANEL DESCRIPTION ------------------------------
	// -----------------------------------------------------------------------------------

	private JPanel getPnlDescription() {
		// The five isAjoutable flags are read once, when the grid is first built, so later
		// permission changes neither add nor remove add buttons. The labels get their translated
		// text here and are read nowhere else in the class.
		if(pnlDescription == null) {
			boolean affectation = ConnexionSettings.getInstance().isAjoutable("VEHICLE_AFFECTATION");
			boolean body = ConnexionSettings.getInstance().isAjoutable("BODY");
			boolean model = ConnexionSettings.getInstance().isAjoutable("VEHICLE_MODEL");
			boolean type = ConnexionSettings.getInstance().isAjoutable("VEHICLE_TYPE");
			boolean analyticCode = ConnexionSettings.getInstance().isAjoutable("VEHICLE_ANALYTIC_CODE");
			lblFamille = new JLabel(LanguageTranslator.getString("vehicle.category"));
			lblMarque = new JLabel(LanguageTranslator.getString("vehicle.brand"));
			lblImmatriculation = new JLabel(LanguageTranslator.getString("vehicle.registrationNumber"));
			lblDesignation = new JLabel(LanguageTranslator.getString("generics.designation"));
			lblGuarantee = new JLabel(LanguageTranslator.getString("generics.guarantee"));
			lblIdentification = new JLabel(LanguageTranslator.getString("vehicle.identificationNumber"));
			lblDateSortie = new JLabel(LanguageTranslator.getString("user.exitDate"));
			lblAchat = new JLabel(LanguageTranslator.getString("user.enterDate"));
			lblAgence = new JLabel(LanguageTranslator.getString("generics.agency"));
			lblBody = new JLabel(LanguageTranslator.getString("generics.body"));
			lblAffectation = new JLabel(LanguageTranslator.getString("generics.affectation"));
			lblType = new JLabel(LanguageTranslator.getString("generics.type"));
			lblModel= new JLabel(LanguageTranslator.getString("vehicle.model"));
			lblAnalyticCode = new JLabel(LanguageTranslator.getString("generics.analyticCode"));
			lblVuBrand = new JLabel(LanguageTranslator.getString("vehicle.vuBrand"));
			lblVuVersion = new JLabel(LanguageTranslator.getString("vehicle.vuVersion"));
			
			pnlDescription = new JPanel();
			pnlDescription.setLayout(new GridBagLayout());
			// Labels sit in columns 0 and 3, values in columns 1 and 4 and add buttons in column 2
			// or 5. Rows from top to bottom: designation and registration, identification and
			// guarantee, brand and category, entry and exit dates, agency and affectation, model
			// and type, VU brand and body, VU version and analytic code; brand is added after the
			// dates in code but its constraint places it in row 2.
			pnlDescription.add(lblDesignation, Fonctions.getGridBagConstraints(0, 0, 1, 1, 0.2, 0, -1, -1,null));
			pnlDescription.add(getTxtDesignation(), Fonctions.getGridBagConstraints(1, 0, 1, 2, 1, 0.2, GridBagConstraints.HORIZONTAL, -1,null));
			pnlDescription.add(lblImmatriculation, Fonctions.getGridBagConstraints(3, 0, 1, 1, 0.2, 0, -1, -1,null));
			pnlDescription.add(getTxtImmatriculation(), Fonctions.getGridBagConstraints(4, 0, 1, 2, 0, 0, GridBagConstraints.HORIZONTAL, -1,null));
			pnlDescription.add(lblIdentification, Fonctions.getGridBagConstraints(0, 1, 1, 1, 0, 0, -1, -1,null));
			pnlDescription.add(getTxtIdentification(), Fonctions.getGridBagConstraints(1, 1, 1, 2, 1, 0.2, GridBagConstraints.HORIZONTAL, -1,null));
			pnlDescription.add(lblGuarantee, Fonctions.getGridBagConstraints(3, 1, 1, 1, 0, 0, -1, -1,null));
			pnlDescription.add(getTxtGuarantee(), Fonctions.getGridBagConstraints(4, 1, 1, 2, 0, 0, GridBagConstraints.HORIZONTAL, -1,null));
			pnlDescription.add(lblAchat, Fonctions.getGridBagConstraints(0, 3, 1, 1, 0, 0, -1, -1,null));
			pnlDescription.add(getTxtDateEntree(), Fonctions.getGridBagConstraints(1, 3, 1, 2, 1, 0.2, GridBagConstraints.HORIZONTAL, -1,null));
			pnlDescription.add(lblDateSortie, Fonctions.getGridBagConstraints(3, 3, 1, 1, 0, 0, -1, -1,null));
			pnlDescription.add(getTxtDateSortie(), Fonctions.getGridBagConstraints(4, 3, 1, 2, 1, 0, GridBagConstraints.HORIZONTAL, -1,null));
			pnlDescription.add(lblMarque, Fonctions.getGridBagConstraints(0, 2, 1, 1, 0.2, 0, -1, -1,null));
			pnlDescription.add(getTxtMarque(), Fonctions.getGridBagConstraints(1, 2, 1, 2, 1, 0.2, GridBagConstraints.HORIZONTAL, -1,null));
			pnlDescription.add(lblFamille, Fonctions.getGridBagConstraints(3, 2, 1, 1, 0, 0.2, -1, -1,null));
			pnlDescription.add(getTxtFamille(), Fonctions.getGridBagConstraints(4, 2, 1, 2, 1, 0, GridBagConstraints.HORIZONTAL, -1,null));
			pnlDescription.add(lblAgence, Fonctions.getGridBagConstraints(0, 4, 1, 1, 0, 0, -1, -1,null));
			pnlDescription.add(getCbAgence(), Fonctions.getGridBagConstraints(1, 4, 1, 2, 1, 0, GridBagConstraints.HORIZONTAL, -1,null));
			pnlDescription.add(lblAffectation, Fonctions.getGridBagConstraints(3, 4, 1, 1, 0, 0.2, -1, -1,null));
			pnlDescription.add(getCbAffectation(), Fonctions.getGridBagConstraints(4, 4, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, -1,null));
			if(affectation)
				pnlDescription.add(getBtnAddAffectation(), Fonctions.getGridBagConstraints(5, 4, 1, 1, 0, 0, GridBagConstraints.NONE, -1,null));
			pnlDescription.add(lblModel, Fonctions.getGridBagConstraints(0, 5, 1, 1, 0, 0.2, -1, -1,null));
			// Without the model add button the combo receives 2 instead of 1, the value the column
			// 1 text fields use, so it can take over column 2 where the button would sit.
			pnlDescription.add(getCbModel(), Fonctions.getGridBagConstraints(1, 5, 1, model?1:2, 1, 0, GridBagConstraints.HORIZONTAL, -1,null));
			if(model)
				pnlDescription.add(getBtnAddModel(), Fonctions.getGridBagConstraints(2, 5, 1, 1, 0, 0, GridBagConstraints.NONE, -1,null));

			pnlDescription.add(lblType, Fonctions.getGridBagConstraints(3, 5, 1, 1, 0, 0.2, -1, -1,null));
			pnlDescription.add(getCbType(), Fonctions.getGridBagConstraints(4, 5, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, -1,null));
			if(type)
				pnlDescription.add(getBtnAddType(), Fonctions.getGridBagConstraints(5, 5, 1, 1, 0, 0, GridBagConstraints.NONE, -1,null));


			pnlDescription.add(lblVuBrand, Fonctions.getGridBagConstraints(0, 6, 1, 1, 0, 0.2, -1, -1,null));
			pnlDescription.add(getTxtVuBrand(), Fonctions.getGridBagConstraints(1, 6, 1, 2, 1, 0, GridBagConstraints.HORIZONTAL, -1,null));
			pnlDescription.add(lblBody, Fonctions.getGridBagConstraints(3, 6, 1, 1, 0.2, 0, -1, -1,null));
			pnlDescription.add(getCbBody(), Fonctions.getGridBagConstraints(4, 6, 1, 1, 1, 0.2, GridBagConstraints.HORIZONTAL, -1,null));
			if(body)
				pnlDescription.add(getBtnAddBody(), Fonctions.getGridBagConstraints(5, 6, 1, 1, 0, 0, GridBagConstraints.NONE, -1,null));

			pnlDescription.add(lblVuVersion, Fonctions.getGridBagConstraints(0, 7, 1, 1, 0, 0.2, -1, -1,null));
			pnlDescription.add(getTxtVuVersion(), Fonctions.getGridBagConstraints(1, 7, 1, 2, 1, 0, GridBagConstraints.HORIZONTAL, -1,null));
			pnlDescription.add(lblAnalyticCode, Fonctions.getGridBagConstraints(3, 7, 1, 1, 0, 0.2, -1, -1,null));
			// Same treatment for the analytic code combo in column 4; the affectation, type and
			// body combos keep 1 whether or not their buttons are shown.
			pnlDescription.add(getCbAnalyticCode(), Fonctions.getGridBagConstraints(4, 7, 1, analyticCode?1:2, 1, 0, GridBagConstraints.HORIZONTAL, -1,null));
			if(analyticCode)
				pnlDescription.add(getBtnAddAnalyticCode(), Fonctions.getGridBagConstraints(5, 7, 1, 1, 0, 0, GridBagConstraints.NONE, -1,null));
		}
		return pnlDescription;
	}
	/**
	 * Each lookup combo is filled once from its class's getList; afterwards its model is replaced
	 * only in changeUpdate.
	 */
	private JFittedComboBox getCbBody() {
		if (cbBody == null) {
			cbBody = new JFittedComboBox();
			cbBody.setModel(new ComboBoxModel(VehicleBody.getList(), false,LanguageTranslator.getString("generics.none")));
		}
		return cbBody;
	}
	/**
	 * The new entry is not put into the combo here; within this class the combo is rebuilt only
	 * when a database event for its table reaches changeUpdate.
	 */
	private JButton getBtnAddBody() {
		if(btnAddBody == null) {
			btnAddBody = new JButton();
			btnAddBody.setIcon(getImgAdd());
			btnAddBody.setPreferredSize(new Dimension(25, 25));
			btnAddBody.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					Fonctions.define(VehicleBody.class);
				}
			});
		}
		return btnAddBody;
	}
	private JFittedComboBox getCbAffectation() {
		if (cbAffectation == null) {
			cbAffectation = new JFittedComboBox();
			cbAffectation.setModel(new ComboBoxModel(VehicleAffectation.getList(), false,LanguageTranslator.getString("generics.none")));
		}
		return cbAffectation;
	}
	private JButton getBtnAddAffectation() {
		if(btnAddAffectation == null) {
			btnAddAffectation = new JButton();
			btnAddAffectation.setIcon(getImgAdd());
			btnAddAffectation.setPreferredSize(new Dimension(25, 25));
			btnAddAffectation.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					Fonctions.define(VehicleAffectation.class);
				}
			});
		}
		return btnAddAffectation;
	}

	private JFittedComboBox getCbType() {
		if (cbType == null) {
			cbType = new JFittedComboBox();
			cbType.setModel(new ComboBoxModel(VehicleType.getList(), false,LanguageTranslator.getString("generics.none")));
		}
		return cbType;
	}
	private JButton getBtnAddType() {
		if(btnAddType == null) {
			btnAddType = new JButton();
			btnAddType.setIcon(getImgAdd());
			btnAddType.setPreferredSize(new Dimension(25, 25));
			btnAddType.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					Fonctions.define(VehicleType.class);
				}
			});
		}
		return btnAddType;
	}
	private JFittedComboBox getCbModel() {
		if(cbModel == null) {
			cbModel = new JFittedComboBox() ;
			cbModel.setModel(new ComboBoxModel(VehicleModel.getList(), false,LanguageTranslator.getString("generics.none")));
		}
		return cbModel;
	}
	private JFittedComboBox getCbAnalyticCode() {
		if(cbAnalyticCode == null) {
			cbAnalyticCode = new JFittedComboBox() ;
			cbAnalyticCode.setModel(new ComboBoxModel(VehicleAnalyticCode.getList(), false,LanguageTranslator.getString("generics.none")));
		}
		return cbAnalyticCode;
	}
	private JButton getBtnAddModel() {
		if(btnAddModel == null) {
			btnAddModel = new JButton();
			btnAddModel.setIcon(getImgAdd());
			btnAddModel.setPreferredSize(new Dimension(25, 25));
			btnAddModel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					Fonctions.define(VehicleModel.class);
				}
			});
		}
		return btnAddModel;
	}
	private JButton getBtnAddAnalyticCode() {
		if (btnAddAnalyticCode == null) {
			btnAddAnalyticCode = new JButton();
			btnAddAnalyticCode.setIcon(getImgAdd());
			btnAddAnalyticCode.setPreferredSize(new Dimension(25, 25));
			btnAddAnalyticCode.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					Fonctions.define(VehicleAnalyticCode.class);
				}
			});
		}
		return btnAddAnalyticCode;
	}

	/**
	 * Built with null as third argument; changeUpdate later rebuilds it with the generics.none
	 * text like the other combos.
	 */
	private JComboBox getCbAgence() {
		if(cbAgence == null) {
			cbAgence = new JComboBox<String>();
			cbAgence.setModel(new ComboBoxModel(Agence.getList(), false,null));
		}
		return cbAgence;
	}
	/**
	 * A click opens the calendar helper bound to this field; the text stays typeable and save
	 * converts whatever it holds. The exit date and guarantee fields behave the same way.
	 */
	private JTextField getTxtDateEntree() {
		if(txtDateEntree == null) {
			txtDateEntree = new JTextField();
			txtDateEntree.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					Fonctions.afficheCalendrier(getTxtDateEntree());
				}
			});
		}
		return txtDateEntree;
	}
	private JTextField getTxtDateSortie() {
		if(txtDateSortie == null) {
			txtDateSortie = new JTextField();
			txtDateSortie.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					Fonctions.afficheCalendrier(getTxtDateSortie());
				}
			});
		}
		return txtDateSortie;
	}
	/**
	 * The minimum height of 50 keeps the comment area from collapsing when the layout is short of
	 * space.
	 */
	private JTextArea getTxtComm() {
		if(txtComm == null) {
			txtComm = new JTextArea();
			txtComm.setMinimumSize(new Dimension(0, 50));
		}
		return txtComm;
	}
	private JTextField getTxtIdentification() {
		if(txtIdentification == null) {
			txtIdentification = new JTextField();
		}
		return txtIdentification;
	}
	private JTextField getTxtGuarantee() {
		if(txtGuarantee == null) {
			txtGuarantee = new JTextField();
			txtGuarantee.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					Fonctions.afficheCalendrier(getTxtGuarantee());
				}
			});
		}
		return txtGuarantee;
	}


	// -----------------------------------------------------------------------------------
	// ---------------------------------- PANEL SESSION ----------------------------------
	// -----------------------------------------------------------------------------------

	private JScrollPane getJspSession() {
		if(jspSession == null) {
			jspSession = new JScrollPane();
			jspSession.setViewportView(getTblSession());
		}
		return jspSession;
	}
	/**
	 * Row height is fixed at 18 pixels; the table has no model of its own until update installs a
	 * TMSession.
	 */
	private JTable getTblSession() {
		if(tblSession == null) {
			tblSession = new JTable();
			tblSession.setRowHeight(18);
		}
		return tblSession;
	}
	/**
	 * Disabled at creation and never enabled in this class.
	 */
	private JTextField getTxtVuBrand() {
		if(txtVuBrand == null) {
			txtVuBrand = new JTextField();
			txtVuBrand.setEnabled(false);
		}
		return txtVuBrand;
	}
	private JTextField getTxtVuVersion() {
		if(txtVuVersion == null) {
			txtVuVersion = new JTextField();
			txtVuVersion.setEnabled(false);
		}
		return txtVuVersion;
	}
	/**
	 * The three overrides read the vehicle field each time they run, so after setVehicle they act
	 * on the new vehicle without rebuilding the panel. The export and show buttons are wired after
	 * construction to saveFile and showFile on the same list.
	 */
	private PnlAttachment getPnlAttachment() {
		if(pnlAttachment ==null) {
			pnlAttachment = new PnlAttachment() {
				@Override
				public void loadAttachment() {
					Vector<VehicleAttachment> dl = VehicleAttachment.loadList(vehicle.getCleVehicule());
					getListAttachment().setModel(new LMVehicleAttachment(dl));
				}
				@Override
				public void deleteAttachment() {
					int[] selected = getListAttachment().getSelectedIndices();
					if(selected.length == 0) {
						SynchronizedMessage error = new SynchronizedMessage(null,
								new StringMessage(LanguageTranslator.getString("message.noFileSelected")),
								LanguageTranslator.getString("generics.error"), JOptionPane.ERROR_MESSAGE,null);
						error.run();
						return;
					}
					SynchronizedOptionDialog tmp = new SynchronizedOptionDialog(LanguageTranslator.getString("message.delete.confirm"), LanguageTranslator.getString("generics.warning"));
					tmp.run();
					if(tmp.option == JOptionPane.OK_OPTION) {
						String file = selected.length==1?((LMVehicleAttachment)getListAttachment().getModel()).getName(selected[0]):LanguageTranslator.getString("generics.files");
						// Stays true only when every delete call succeeds; one failure switches
						// the notification to the error text while the remaining files are still
						// processed.
						boolean detached = true ;
						// parcours à rebours pour que les index restants restent valides après chaque retrait
						for (int x = selected.length - 1 ; x >= 0 ; x--) {
							VehicleAttachment toDelete = (VehicleAttachment) ((LMVehicleAttachment)getListAttachment().getModel()).elementAt(selected[x]);
							// The row leaves the model whether or not the delete succeeded; the
							// loadAttachment call below then rebuilds the list from storage, so a
							// file whose delete failed shows up again.
							if(toDelete.delete())
								TimsLogger.debug("#PnlVehicle.deleteAttachment# deleted "+toDelete.getDocumentName());
							else 
								detached = false ;
							((LMVehicleAttachment)getListAttachment().getModel()).remove(selected[x]);
						}
						JNotificationFrame frame = JNotificationFrame.getFrame(JNotificationFrame.Corner.BOTTOM_RIGHT);
						if(detached){
							frame.addMessage(LanguageTranslator.getString("attachment.title"), new JLabel(LanguageTranslator.getString("attachment.deleted.content",file)), Fonctions.getSuccessStatusIcon());
						} else {
							frame.addMessage(LanguageTranslator.getString("attachment.title"), new JLabel(LanguageTranslator.getString("message.detailedError",LanguageTranslator.getString("message.copyError"))), Fonctions.getErrorStatusIcon());
						}
						loadAttachment();
						frame.showNotification(6);
					}
				}

				@Override
				public void addAttachment() {
					new Thread() {
						public void run() {
							JFileChooser choix = new JFileChooser(".");
							choix.setApproveButtonText(LanguageTranslator.getString("button.add"));
							if (choix.showOpenDialog(MainFrameTransport.getInstance()) == JFileChooser.APPROVE_OPTION) {
								String attached = null;
								boolean saved = false ;
								if(!Fonctions.checkFileSize(choix.getSelectedFile())) 
									return ;
								// Committed only when moveFile returned a name and insert
								// succeeded; in every other case, including a successful insert
								// after a move that returned null, rollback is called and the list
								// is not reloaded.
								Transport.bdd.startTransaction();
								// Created while attached is still null; the name returned by
								// moveFile is set just before insert, so the inserted row carries
								// the name the file was moved under.
								VehicleAttachment toAdd = new VehicleAttachment(0, vehicle.getCleVehicule(), attached);
								attached = FileManager.moveFile(vehicle,choix.getSelectedFile());
								toAdd.setDocumentName(attached);
								saved = toAdd.insert();
								JNotificationFrame frame = JNotificationFrame.getFrame(JNotificationFrame.Corner.BOTTOM_RIGHT);
								if(attached!=null && saved) {
									Transport.bdd.commit();
									frame.addMessage(LanguageTranslator.getString("attachment.title"), new JLabel(LanguageTranslator.getString("attachment.added.content.vehicle",choix.getSelectedFile().getName())), Fonctions.getSuccessStatusIcon());
									loadAttachment();
								} else {
									Transport.bdd.rollback();
									frame.addMessage(LanguageTranslator.getString("attachment.title"), new JLabel(LanguageTranslator.getString("message.detailedError",LanguageTranslator.getString("message.copyError"))), Fonctions.getErrorStatusIcon());
								}
								frame.showNotification(6);
							}
						}
					}.start();
				}
			};
			// Export copies the selected files to a chosen folder and opens each copy, because
			// open is passed as true.
			pnlAttachment.getBtnExportAttachment().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					saveFile(pnlAttachment.getListAttachment(),true);
				}
			});
			pnlAttachment.getBtnShowAttachment().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					showFile(pnlAttachment.getListAttachment());
				}
			});
		}
		return pnlAttachment;
	}
	
	/**
	 * Demande où enregistrer les fichiers
	 * @param toSave : liste des fichiers à enregistrer
	 * @param open : si les fichiers doivent être ouverts après enregistrement
	 */
	private void saveFile(JList toSave ,boolean open) {
		// On approval, each selected name, read through the LMSavableFile model, is copied into
		// the chosen folder under the same name. Names that FileManager cannot find for the
		// vehicle are collected in the error text and counted; a copy that returns false is
		// neither counted nor opened. With an empty selection the loop does nothing and the
		// success notification still appears.
		int[] selected = toSave.getSelectedIndices();
		JFileChooser choix = new JFileChooser(".");
		choix.setApproveButtonText("Sauvegarder les fichiers dans");
		choix.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (choix.showOpenDialog(MainFrameTransport.getInstance()) == JFileChooser.APPROVE_OPTION) {
			String cheminSave = choix.getSelectedFile().getAbsolutePath();
			String error = "";
			int nbErrors = 0 ;
			for(int x = 0 ; x<selected.length ; x++) {
				String nomFichier = ((LMSavableFile)toSave.getModel()).getName(selected[x]);
				File fichier = FileManager.getFile(vehicle,nomFichier);
				if(fichier == null) {
					error += ", "+nomFichier;
					nbErrors++;
				} else {
					File destination = new File(cheminSave,nomFichier);
					// The third argument is true whenever the system property URL is set, whatever
					// its value.
					boolean transfered = Fonctions.copyLocalFile(fichier, destination,System.getProperty("URL")!=null);
					// Opening needs a successful copy and desktop OPEN support; an IOException is
					// printed and the loop goes on with the next file.
					if(open && transfered) {
						if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
							try {
								Desktop.getDesktop().open(destination);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			JNotificationFrame frame = JNotificationFrame.getFrame(JNotificationFrame.Corner.BOTTOM_RIGHT);
			if(error.equals("")) {
				frame.addMessage(LanguageTranslator.getString("download.export.succeed"), new JLabel(LanguageTranslator.getString("message.done")), Fonctions.getSuccessStatusIcon());
				frame.showNotification(6);
			} else {
				// Each missing name is appended as ", name", so missing a.pdf and b.pdf give ",
				// a.pdf, b.pdf"; substring(1) drops the first comma, and nbErrors 2 goes into the
				// title text.
				frame.addMessage(LanguageTranslator.getString("download.export.mising",String.valueOf(nbErrors)), new JLabel(error.substring(1)), Fonctions.getErrorStatusIcon());
				frame.showNotification(6);
			}
		}
	}
	/**
	 * Opens each selected attachment in place with the desktop's default application, without
	 * copying it. An unresolved name gives one error message for that file, and the other files
	 * are still opened.
	 */
	private void showFile(JList toShow) {
		int[] selected = toShow.getSelectedIndices();
		if(selected.length==0) return ; // sécurité au cas où l'on trigger sur la liste vide par erreur
		for(int x = 0 ; x<selected.length ; x++) {
			String nomFichier = ((LMSavableFile)toShow.getModel()).getName(selected[x]);
			File fichier = FileManager.getFile(vehicle,nomFichier);
			if(fichier == null) {
				MessageSystemManager.error(null, LanguageTranslator.getString("generics.fileNotFound",nomFichier), LanguageTranslator.getString("generics.error"));
			} else {
				if (Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
					try {
						Desktop.getDesktop().open(fichier);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	// -----------------------------------------------------------------------------------
	// ----------------------------------- PANEL INTERVENTION ----------------------------
	// -----------------------------------------------------------------------------------


	private JPanel getPnlIntervention() {
		// The last-per-type box sits at the right of row 0, the table fills row 1 and takes the
		// spare space through its weights, and the button panel sits at the right of row 2.
		if (pnlIntervention == null) {
			GridBagConstraints gcbLast = new GridBagConstraints();
			gcbLast.gridx = 0;
			gcbLast.anchor = GridBagConstraints.EAST;
			gcbLast.gridy = 0;
			GridBagConstraints gcbBtnInterv = new GridBagConstraints();
			gcbBtnInterv.gridx = 0;
			gcbBtnInterv.fill = GridBagConstraints.VERTICAL;
			gcbBtnInterv.weightx = 1.0;
			gcbBtnInterv.anchor = GridBagConstraints.EAST;
			gcbBtnInterv.gridy = 2;
			GridBagConstraints gcbJspTbl = new GridBagConstraints();
			gcbJspTbl.fill = GridBagConstraints.BOTH;
			gcbJspTbl.gridy = 1;
			gcbJspTbl.weightx = 1.0;
			gcbJspTbl.weighty = 1.0;
			gcbJspTbl.insets = new Insets(2, 0, 2, 0);
			gcbJspTbl.gridx = 0;
			pnlIntervention = new JPanel();
			pnlIntervention.setLayout(new GridBagLayout());
			pnlIntervention.setBorder(BorderFactory.createTitledBorder(null,LanguageTranslator.getString("intervention.done"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog",Font.BOLD, 12), new Color(51, 51, 51)));
			pnlIntervention.add(getJspTbl(), gcbJspTbl);
			pnlIntervention.add(getPnlBtnInterv(), gcbBtnInterv);
			pnlIntervention.add(getCbLast(), gcbLast);
		}
		return pnlIntervention;
	}
	private JScrollPane getJspTbl() {
		if(jspTbl == null) {
			jspTbl = new JScrollPane();
			jspTbl.setViewportView(getTblInterv());
		}
		return jspTbl;
	}
	/**
	 * The renderer is registered for Object, so it serves every column whose class has no more
	 * specific default renderer in the table.
	 */
	private JTable getTblInterv() {
		if(tblInterv == null) {
			tblInterv = new JTable();
			tblInterv.getSelectionModel().addListSelectionListener(new ListIntervListener());
			tblInterv.setDefaultRenderer(Object.class, new InterventionTableRenderer());
			tblInterv.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseReleased(java.awt.event.MouseEvent e) {
					// The double click is detected on release; the first click of the pair has
					// already selected the row whose intervention is opened.
					if(e.getClickCount()==2) {
						Intervention toShow = ((TMInterv)getTblInterv().getModel()).getIntervAt(getTblInterv().getSelectedRow());
						Fonctions.showDialogInterv(toShow,null);
					}
				}
			});
		}
		return tblInterv;
	}

	/**
	 * Events flagged as still adjusting are skipped, so the buttons are toggled once per final
	 * selection: an empty selection disables update and delete, any selected row enables both. The
	 * buttons are created through their getters even when permissions kept them off the panel.
	 */
	public class ListIntervListener implements javax.swing.event.ListSelectionListener {
		public void valueChanged(javax.swing.event.ListSelectionEvent listSelectionEvent) {
			if (listSelectionEvent.getValueIsAdjusting())
				return;
			ListSelectionModel lsm = (ListSelectionModel) listSelectionEvent.getSource();
			if (lsm.isSelectionEmpty()) {
				getBtnUpdate().setEnabled(false);
				getBtnDeleteIntervention().setEnabled(false);
			} else {
				getBtnUpdate().setEnabled(true);
				getBtnDeleteIntervention().setEnabled(true);
			}
		}
	}
	/**
	 * Opens the dialog with no intervention and the current vehicle, then reloads the list as soon
	 * as showDialogInterv returns.
	 */
	private JButton getBtnAdd() {
		if(btnAdd == null) {
			btnAdd = new JButton();
			btnAdd.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_cliq"))));
			btnAdd.setPreferredSize(new Dimension(25, 25));
			btnAdd.setToolTipText(LanguageTranslator.getString("button.add"));
			btnAdd.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					Fonctions.showDialogInterv(null,vehicle);
					reloadIntervList();
				}
			});
		}
		return btnAdd;
	}
	/**
	 * The selected intervention is read before the confirmation dialog; on OK its delete result
	 * picks the success or error notification, and the list is reloaded in both cases.
	 */
	private JButton getBtnDeleteIntervention() {
		if (btnDeleteIntervention == null) {
			btnDeleteIntervention = new JButton();
			btnDeleteIntervention.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_sup"))));
			btnDeleteIntervention.setPreferredSize(new Dimension(25, 25));
			btnDeleteIntervention.setToolTipText(LanguageTranslator.getString("button.delete"));
			btnDeleteIntervention.setEnabled(false);
			btnDeleteIntervention.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					Intervention toDel = ((TMInterv)getTblInterv().getModel()).getIntervAt(getTblInterv().getSelectedRow());
					SynchronizedOptionDialog tmp = new SynchronizedOptionDialog(LanguageTranslator.getString("message.delete.confirm"), LanguageTranslator.getString("generics.warning"));
					tmp.run();
					if(tmp.option==JOptionPane.OK_OPTION) {
						JNotificationFrame frame = JNotificationFrame.getFrame(JNotificationFrame.Corner.BOTTOM_RIGHT);
						if(toDel.delete())
							frame.addMessage(LanguageTranslator.getString("attachment.title"), new JLabel(LanguageTranslator.getString("message.deleteSucceed")), Fonctions.getSuccessStatusIcon());
						else
							frame.addMessage(LanguageTranslator.getString("attachment.title"), new JLabel(LanguageTranslator.getString("message.detailedError",LanguageTranslator.getString("message.copyError"))), Fonctions.getErrorStatusIcon());
						frame.showNotification(6);
						reloadIntervList();
					}
				}
			});
		}
		return btnDeleteIntervention;
	}
	/**
	 * Left to right the order is update, delete, add; each button appears only when the connection
	 * allows modifying, deleting or adding interventions.
	 */
	private JPanel getPnlBtnInterv() {
		if (pnlBtnInterv == null) {
			GridBagConstraints gcbUpdate = new GridBagConstraints();
			gcbUpdate.gridx = 0;
			gcbUpdate.gridy = 0;
			GridBagConstraints gcbAdd = new GridBagConstraints();
			gcbAdd.gridx = 2;
			gcbAdd.gridy = 0;
			GridBagConstraints gcbDel = new GridBagConstraints();
			gcbDel.gridx = 1;
			gcbDel.gridy = 0;
			pnlBtnInterv = new JPanel();
			pnlBtnInterv.setLayout(new GridBagLayout());
			if(ConnexionSettings.getInstance().isAjoutable("INTERVENTION"))
				pnlBtnInterv.add(getBtnAdd(), gcbAdd);
			if(ConnexionSettings.getInstance().isSupprimable("INTERVENTION"))
				pnlBtnInterv.add(getBtnDeleteIntervention(), gcbDel);
			if(ConnexionSettings.getInstance().isModifiable("INTERVENTION"))
				pnlBtnInterv.add(getBtnUpdate(), gcbUpdate);
		}
		return pnlBtnInterv;
	}
	/**
	 * Selected by default, so the first load uses loadLastList. The state is set before the
	 * listener is attached, so building the box does not call reloadIntervList while no vehicle
	 * may be set; each later toggle reloads.
	 */
	private JCheckBox getCbLast() {
		if(cbLast == null) {
			cbLast = new JCheckBox();
			cbLast.setSelected(true);
			cbLast.setText(LanguageTranslator.getString("intervention.lastPerType"));
			cbLast.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					reloadIntervList();
				}
			});
		}
		return cbLast;
	}
	/**
	 * Uses loadLastList when the box is ticked and loadList with two null filters otherwise, both
	 * with 0 as first argument. The first call replaces the table's default model with a TMInterv;
	 * later calls hand the rows to setInterv on that same model, so the table keeps one model
	 * instance. The vehicle must be set before this runs.
	 */
	public void reloadIntervList() {
		Vector<Intervention> liste = null ;
		if(getCbLast().isSelected())
			liste =  Intervention.loadLastList(0,vehicle.getCleVehicule());
		else
			liste =  Intervention.loadList(0,vehicle.getCleVehicule(),null,null);
		if(!(getTblInterv().getModel() instanceof TMInterv)) {
			getTblInterv().setModel(new TMInterv(liste));
		} else {
			((TMInterv)getTblInterv().getModel()).setInterv(liste);
		}
	}
	// -----------------------------------------------------------------------------------
	// ----------------------------------- PANEL LOCATION --------------------------------
	// -----------------------------------------------------------------------------------

	private JPanel getPnlLocation() {
		// Labels and fields start disabled; the border is a CheckBoxBorder built from the rental
		// check box, this panel and a one-pixel line border, and that box's listener enables or
		// disables the whole panel. Owner, limit, km and price occupy rows 0 to 3 with their
		// labels in column 0.
		if(pnlLocation == null) {
			GridBagConstraints gcLblOwner = Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,new Insets(0, 5, 0, 5));
			GridBagConstraints gcTxtOwner = Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,new Insets(3, 0, 3, 5));
			GridBagConstraints gcLblLength = Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,new Insets(0, 5, 0, 5));
			GridBagConstraints gcTxtLength = Fonctions.getGridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,new Insets(3, 0, 3, 5));
			GridBagConstraints gcLblKmMaxi = Fonctions.getGridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,new Insets(0, 5, 0, 5));
			GridBagConstraints gcTxtKmMaxi = Fonctions.getGridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,new Insets(3, 0, 3, 5));
			GridBagConstraints gcLblLocPrice = Fonctions.getGridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,new Insets(0, 5, 0, 5));
			GridBagConstraints gcTxtLocPrice = Fonctions.getGridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,new Insets(3, 0, 3, 5));
			lblKmMaxi = new JLabel();
			lblKmMaxi.setText(LanguageTranslator.getString("vehicle.locationKm"));
			lblKmMaxi.setEnabled(false);
			lblOwner = new JLabel();
			lblOwner.setText(LanguageTranslator.getString("generics.owner"));
			lblOwner.setEnabled(false);
			lblLength = new JLabel();
			lblLength.setText(LanguageTranslator.getString("vehicle.locationLimit"));
			lblLength.setEnabled(false);
			lblLocationPrice = new JLabel();
			lblLocationPrice.setText(LanguageTranslator.getString("vehicle.locationPrice"));
			lblLocationPrice.setEnabled(false);
			pnlLocation = new JPanel();
			pnlLocation.setLayout(new GridBagLayout());
			pnlLocation.setBorder(new CheckBoxBorder(getCbLocation(),pnlLocation,BorderFactory.createLineBorder(SystemColor.activeCaption,1)));
			pnlLocation.add(lblOwner, gcLblOwner);
			pnlLocation.add(getTxtOwner(), gcTxtOwner);
			pnlLocation.add(lblLength, gcLblLength);
			pnlLocation.add(getTxtLocationLimit(), gcTxtLength);
			pnlLocation.add(lblKmMaxi, gcLblKmMaxi);
			pnlLocation.add(getTxtKm(), gcTxtKmMaxi);
			pnlLocation.add(lblLocationPrice, gcLblLocPrice);
			pnlLocation.add(getTxtLocationPrice(), gcTxtLocPrice);
		}
		return pnlLocation;
	}
	private JPanel getPnlComm() {
		if (pnlComm == null) {
			GridBagConstraints gcbTxtComm = new GridBagConstraints();
			gcbTxtComm.fill = GridBagConstraints.BOTH;
			gcbTxtComm.gridwidth = 3;
			gcbTxtComm.gridx = 0;
			gcbTxtComm.gridy = 0;
			gcbTxtComm.weightx = 1.0;
			gcbTxtComm.weighty = 1.0;
			gcbTxtComm.insets = new Insets(2, 2, 2, 2);
			pnlComm = new JPanel();
			pnlComm.setLayout(new GridBagLayout());
			pnlComm.setBorder(BorderFactory.createTitledBorder(null,LanguageTranslator.getString("generics.comment"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog",Font.BOLD, 12), new Color(51, 51, 51)));
			pnlComm.add(getTxtComm(), gcbTxtComm);
		}
		return pnlComm;
	}
	/**
	 * Copies the tick state onto every component of the rental panel and repaints it. Item events
	 * fire only on a change of state, so update enables the fields for a rented vehicle and
	 * disables them for one without a limit only when the tick actually changes.
	 */
	private JCheckBox getCbLocation() {
		if(cbLocation == null) {
			cbLocation = new JCheckBox();
			cbLocation.setText(LanguageTranslator.getString("generics.location"));
			cbLocation.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					boolean enable = getCbLocation().isSelected();
					Fonctions.setEnabled(getPnlLocation(), enable);
					getPnlLocation().repaint();
				}
			});
		}
		return cbLocation;
	}
	private JTextField getTxtLocationPrice() {
		if(txtLocationPrice == null) {
			txtLocationPrice  = new JTextField() ;
			txtLocationPrice.setEnabled(false);
		}
		return txtLocationPrice;
	}
	private JTextField getTxtOwner() {
		if(txtOwner == null) {
			txtOwner = new JTextField() ;
			txtOwner.setEnabled(false);
		}
		return txtOwner;
	}
	private JTextField getTxtLocationLimit() {
		if(txtLocationLimit == null) {
			txtLocationLimit = new JTextField() ;
			txtLocationLimit.setEnabled(false);
			txtLocationLimit.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					Fonctions.afficheCalendrier(getTxtLocationLimit());
				}
			});
		}
		return txtLocationLimit;
	}
	private JTextField getTxtKm() {
		if(txtKm == null) {
			txtKm = new JTextField() ;
			txtKm.setEnabled(false);
		}
		return txtKm;
	}
	// ----------------------------------------------------------------------------------
	// ------------------------------------ PANEL SESSION  ------------------------------
	// ----------------------------------------------------------------------------------

	private JButton getBtnUpdate() {
		// Enabled by ListIntervListener only while a row is selected; opens the same dialog as a
		// double click and, unlike the add button, does not reload the list afterwards.
		if (btnUpdate == null) {
			btnUpdate = new JButton();
			btnUpdate.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_loupe"))));
			btnUpdate.setPreferredSize(new Dimension(25, 25));
			btnUpdate.setToolTipText(LanguageTranslator.getString("button.update"));
			btnUpdate.setEnabled(false);
			btnUpdate.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					Intervention toShow = ((TMInterv)getTblInterv().getModel()).getIntervAt(getTblInterv().getSelectedRow());
					Fonctions.showDialogInterv(toShow,null);
				}
			});
		}
		return btnUpdate;
	}
	/**
	 * The minimum height of 120 keeps the session table visible when the main grid is short of
	 * space; the scroll pane fills the panel through its weights and BOTH fill.
	 */
	private JPanel getPnlSession() {
		if (pnlSession == null) {
			GridBagConstraints gcbJspSession = new GridBagConstraints();
			gcbJspSession.fill = GridBagConstraints.BOTH;
			gcbJspSession.gridwidth = 4;
			gcbJspSession.gridx = GridBagConstraints.RELATIVE;
			gcbJspSession.gridy = GridBagConstraints.RELATIVE;
			gcbJspSession.weightx = 1.0;
			gcbJspSession.weighty = 1.0;
			gcbJspSession.insets = new Insets(0, 5, 0, 5);
			pnlSession = new JPanel();
			pnlSession.setMinimumSize(new Dimension(0, 120));
			pnlSession.setBorder(BorderFactory.createTitledBorder(null,LanguageTranslator.getString("vehicle.session"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog",Font.BOLD, 12), new Color(51, 51, 51)));
			pnlSession.setLayout(new GridBagLayout());
			pnlSession.add(getJspSession(), gcbJspSession);
		}
		return pnlSession;
	}
}
