/*
 * Runs a modal dialog for entering a new fuel consumption record or editing an existing one:
 * agency, driver and vehicle pickers plus date, distance, fuel, stop and driving fields. A caller
 * builds the dialog and may call setConsumption to load a record first, then shows it. Picking an
 * agency reloads the driver and vehicle lists for that agency. Typing in the km or liters field
 * recomputes the consumption field. Save runs add, which calls check, parses every field, then
 * inserts a new FuelConsumption or updates the loaded one through toShow, and closes the dialog
 * only when that succeeds.
 */
package transpo.system.ui.views;

import fr.bradevio.component.JFittedComboBox;
import fr.bradevio.component.JTextHour;
import fr.bradevio.connexion.TimsSession;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.FuelConsumption;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import transpo.system.Transport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * Panels, buttons, combo boxes and text fields held in fields are built lazily by their getters on
 * first call and then cached, so the same instance comes back however often or in whatever order
 * the getters are called; labels are created inside getPnlData instead.
 */
public class DialogConsumption extends JDialog {

	private static final long serialVersionUID = 1L;
	
	// Content of the dialog
	private JPanel	jContentPane		= null;
	private JPanel	pnlBtn				= null;
	private JButton	btnSave				= null;
	private JButton	btnCancel			= null;
	private JPanel	pnlContent			= null;
	private JPanel	pnlData				= null;
	
	private JLabel	lblAgency			= null;
	private JLabel	lblDriver			= null;
	private JLabel	lblVehicle			= null;
	private JLabel	lblDate				= null;
	private JLabel	lblKm				= null;
	private JLabel	lblKmCpt			= null;
	private JLabel	lblLiters			= null;
	private JLabel	lblLength			= null;
	private JLabel	lblConsumption		= null;
	private JLabel	lblStop				= null;
	private JLabel	lblStopStrength		= null;
	private JLabel	lblStopInTraffic	= null;
	private JLabel	lblLengthBrake		= null;
	private JLabel	lblRegDelta			= null;
	private JLabel	lblCo2				= null;
	private JLabel	lblTravelNotation	= null;
	
	private JFittedComboBox	cbAgency	= null;
	private JFittedComboBox	cbDriver	= null;
	private JFittedComboBox	cbVehicle	= null;
	
	private JTextField	txtDate			= null;
	private JTextHour	txtHour			= null;
	private JTextField	txtKmDone		= null;
	private JTextField	txtKmCpt		= null;
	private JTextField	txtLiters		= null;
	private JTextHour	txtLength		= null;
	private JTextField	txtConsumption	= null;
	private JTextHour	txtStop			= null;
	private JTextHour	txtStopStrength	= null;
	private JTextHour	txtStopInTraffic= null;
	private JTextField	txtLengthBrake	= null;
	private JTextField	txtRegDelta		= null;
	private JTextField	txtCo2			= null;
	private JTextField	txtTravelNotation= null;
	
	
	/**
	 * Record being edited, set only by setConsumption; while it stays null, add builds and inserts
	 * a new record, otherwise it updates this one in place.
	 */
	private FuelConsumption	toShow	= null;
	
	// For number format
	DecimalFormat	df				= new DecimalFormat();
	
	/**
	 * Constructor
	 * @param somFrame
	 */
	public DialogConsumption ( Frame somFrame ) {
		// The frame becomes the dialog owner, and initialize later centres the dialog on it
		// through getParent().
		super(somFrame);
		
		// Being modal, a setVisible(true) call on this dialog blocks the caller until a button
		// disposes it.
		setModal(true);
		
		// The formatter is shared by the automatic consumption calculation and by setConsumption;
		// with at most two decimals, 8.3333 is shown as 8.33.
		df.setMaximumFractionDigits(2);
		
		// Builds the whole component tree, so every getter has produced its component before the
		// constructor returns.
		initialize();
		
		TimsSession.getInstance().addVisit(getClass().getName());
	}
	
	/**
	 * Initialyse dialog
	 */
	private void initialize () {
		// The size is set before setLocationRelativeTo so that centring uses the final 550 by 320
		// bounds.
		setSize(550, 320);
		setTitle(LanguageTranslator.getString("generics.consumption"));
		setModal(true);
		setLocationRelativeTo(getParent());
		setContentPane(getJContentPane());
	}
	
	/**
	 * Content pane
	 * @return
	 */
	private JPanel getJContentPane () {
		// Two rows in one column: the content panel in row 0 takes all spare space in both
		// directions, and the button row sits below it.
		if ( jContentPane == null ) {
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.weighty = 1.0;
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.gridy = 0;
			// The button row gets no vertical weight and is anchored east, so the buttons stay at
			// the bottom right when the dialog grows.
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 0.0;
			gridBagConstraints.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.gridy = 1;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getPnlBtn(),		gridBagConstraints);
			jContentPane.add(getPnlContent(),	gridBagConstraints3);
		}
		return jContentPane;
	}
	
	/**
	 * The buttons' panel
	 * @return
	 */
	private JPanel getPnlBtn () {
		// Save is placed in column 1 and cancel in column 0, so cancel appears to the left of
		// save.
		if ( pnlBtn == null ) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.insets = new Insets(0, 0, 0, 1);
			gridBagConstraints2.gridy = 0;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.gridy = 0;
			pnlBtn = new JPanel();
			pnlBtn.setLayout(new GridBagLayout());
			pnlBtn.add(getBtnSave(),	gridBagConstraints1);
			pnlBtn.add(getBtnCancel(),	gridBagConstraints2);
		}
		return pnlBtn;
	}
	
	/**
	 * Button save
	 * @return
	 */
	private JButton getBtnSave () {
		if ( btnSave == null ) {
			btnSave = new JButton();
			// A fixed 25 by 25 size keeps these icon-only buttons square.
			btnSave.setPreferredSize(new Dimension(25, 25));
			btnSave.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_valid"))));
			btnSave.setToolTipText(LanguageTranslator.getString("button.valid"));
			btnSave.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed ( ActionEvent e ) {
					// A failed save leaves the dialog open with the invalid fields already
					// coloured pink by check, so the user can correct them and retry.
					if ( add() ) {
						dispose();
					}
				}
			});
		}
		return btnSave;
	}
	
	/**
	 * Add the information into the database
	 * @return
	 */
	public boolean add () {
		// Stays false unless the insert or update below reports success; it is what decides
		// whether the save button closes the dialog.
		boolean toReturn = false;
		
		// Validation runs first so the parses below only see non-empty numeric text for km done,
		// km counter, liters and consumption, and empty or whole numbers for reg delta, co2 and
		// travel notation. Date is only checked for being non-empty, not for its format.
		if ( !check() ) {
			return false;
		}
		
		/* Database information */
		Date date = ConversionTime.stringToDate(getTxtDate().getText() + " " + getTxtHour().getText(), "dd/MM/yyyy HH'h'mm");
		// Durations use the same "h" separator conversion that setConsumption uses to display
		// them, so loading a record and saving it unchanged converts the text both ways with
		// matching calls.
		int length = ConversionTime.heureStringToInt(getTxtLength().getText(), "h");
		Float consumption = Fonctions.parseFloat(getTxtConsumption().getText());
		Float liters = Fonctions.parseFloat(getTxtLiters().getText());
		Float km = Fonctions.parseFloat(getTxtKmDone().getText());
		int kmCpt = ( getTxtKmCpt().getText().equals("") ? 0 : Integer.parseInt(getTxtKmCpt().getText()));
		// Each combo model maps its selected label back to a database key; the result is taken as
		// it stands, with no check here that a real entry, and not the leading select prompt, is
		// chosen.
		int agencyId = ((ComboBoxModel) getCbAgency().getModel()).getSelectedCle();
		int driverId = ((ComboBoxModel) getCbDriver().getModel()).getSelectedCle();
		int vehicleId = ((ComboBoxModel) getCbVehicle().getModel()).getSelectedCle();
		int stop = ConversionTime.heureStringToInt(getTxtStop().getText(), "h");
		int stopStrength = ConversionTime.heureStringToInt(getTxtStopStrength().getText(), "h");
		int stopInTraffic = ConversionTime.heureStringToInt(getTxtStopInTraffic().getText(), "h");
		// The brake length field is not covered by check, so its text reaches Fonctions.parseFloat
		// exactly as typed.
		Float lengthBrake = Fonctions.parseFloat(getTxtLengthBrake().getText());
		// These three fields are optional: empty text is stored as 0. Any other text has passed
		// Fonctions.isInt in check(), so it is a plain integer.
		int regDelta = ( getTxtRegDelta().getText().equals("") ? 0 : Integer.parseInt(getTxtRegDelta().getText()));
		int co2 = ( getTxtCo2().getText().equals("") ? 0 : Integer.parseInt(getTxtCo2().getText()));
		int travelNotation = ( getTxtTravelNotation().getText().equals("") ? 0 : Integer.parseInt(getTxtTravelNotation().getText()));
		
		// A null toShow means no record was loaded, so a new object is created; it is then kept in
		// toShow, and a second add on the same dialog goes through compareAndUpdate on it.
		if ( toShow == null ) {
			// The record is created with id 0, and its update call stores it; the boolean it
			// returns becomes the result of add.
			toShow = new FuelConsumption(0, agencyId, driverId, vehicleId, date, consumption, liters, length, km, kmCpt, stop, stopStrength, stopInTraffic, lengthBrake, regDelta, co2, travelNotation);
			toReturn = toShow.update();
		}
		else{
			// An edited record receives every value from the form in one call, whose boolean
			// result becomes the result of add.
			toReturn = toShow.compareAndUpdate(agencyId, driverId, vehicleId, date, consumption, liters, length, km, kmCpt, stop, stopStrength, stopInTraffic, lengthBrake, regDelta, co2, travelNotation);
		}
		return toReturn;
	}
	
	/**
	 * Some checkup
	 * @return
	 */
	public boolean check () {
		// Failures only clear this flag instead of returning early, so every field is checked and
		// all invalid ones are marked in one pass.
		boolean toReturn = true;
		
		// Km done
		if ( getTxtKmDone().getText().equals("") || !Fonctions.isFloat(getTxtKmDone().getText()) ) {
			// Marque rouge la couleur
			getTxtKmDone().setBackground(new Color(255, 192, 203));
			// The tooltip tells the two failure cases apart: empty text asks for a value,
			// non-empty text that fails isFloat asks for a decimal number.
			if ( getTxtKmDone().getText().equals("") ) {
				getTxtKmDone().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			}
			else {
				getTxtKmDone().setToolTipText(LanguageTranslator.getString("generics.floatNeeded"));
			}
			toReturn = false;
		}
		else {
			// Marque blanc la couleur
			getTxtKmDone().setBackground(Color.white);
		}
		
		// Km counter
		if ( getTxtKmCpt().getText().equals("") || !Fonctions.isInt(getTxtKmCpt().getText()) ) {
			// Marque rouge la couleur
			getTxtKmCpt().setBackground(new Color(255, 192, 203));
			// Unlike km done, the km counter must pass Fonctions.isInt, because add parses it with
			// Integer.parseInt.
			if ( getTxtKmCpt().getText().equals("") ) {
				getTxtKmCpt().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			}
			else {
				getTxtKmCpt().setToolTipText(LanguageTranslator.getString("generics.intNeeded"));
			}
			toReturn = false;
		}
		else {
			// Marque blanc la couleur
			getTxtKmCpt().setBackground(Color.white);
		}
		
		// Liters
		if ( getTxtLiters().getText().equals("") || !Fonctions.isFloat(getTxtLiters().getText()) ) {
			// Marque rouge la couleur
			getTxtLiters().setBackground(new Color(255, 192, 203));
			if ( getTxtLiters().getText().equals("") ) {
				getTxtLiters().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			}
			else {
				getTxtLiters().setToolTipText(LanguageTranslator.getString("generics.floatNeeded"));
			}
			toReturn = false;
		}
		else {
			// Marque blanc la couleur
			getTxtLiters().setBackground(Color.white);
		}
		
		// Consumption
		if ( getTxtConsumption().getText().equals("") || !Fonctions.isFloat(getTxtConsumption().getText()) ) {
			// Marque rouge la couleur
			getTxtConsumption().setBackground(new Color(255, 192, 203));
			if ( getTxtConsumption().getText().equals("") ) {
				getTxtConsumption().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			}
			else {
				getTxtConsumption().setToolTipText(LanguageTranslator.getString("generics.floatNeeded"));
			}
			toReturn = false;
		}
		else {
			// Marque blanc la couleur
			getTxtConsumption().setBackground(Color.white);
		}
		
		// Date
		if ( getTxtDate().getText().equals("") ) {
			// Marque en rouge la couleur
			getTxtDate().setBackground(new Color(255, 192, 203));
			// Only emptiness is tested for the date; the hour field is not checked at all.
			getTxtDate().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			
			toReturn = false;
		}
		else {
			// Marque blanc la couleur
			getTxtDate().setBackground(Color.white);
		}
		
		// Reg delta, co2, travel notation: optional, but a whole number when filled
		for ( JTextField field : new JTextField[] { getTxtRegDelta(), getTxtCo2(), getTxtTravelNotation() } ) {
			if ( !field.getText().equals("") && !Fonctions.isInt(field.getText()) ) {
				field.setBackground(new Color(255, 192, 203));
				field.setToolTipText(LanguageTranslator.getString("generics.intNeeded"));
				toReturn = false;
			}
			else {
				// Resetting to white clears a pink mark left by an earlier failed check once the
				// text is empty or a whole number.
				field.setBackground(Color.white);
			}
		}
		
		// End
		return toReturn;
	}
	
	/**
	 * Button cancel
	 * @return
	 */
	private JButton getBtnCancel () {
		if ( btnCancel == null ) {
			btnCancel = new JButton();
			btnCancel.setPreferredSize(new Dimension(25, 25));
			btnCancel.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_sup"))));
			btnCancel.setToolTipText(LanguageTranslator.getString("button.cancel"));
			btnCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed ( ActionEvent e ) {
					// Closes without touching toShow or the database; the values typed are
					// dropped.
					dispose();
				}
			});
		}
		return btnCancel;
	}
	
	/**
	 * Panel which contains everything
	 * @return
	 */
	private JPanel getPnlContent () {
		// A single cell with full fill and weight, so the data panel takes all space in the
		// content panel, less a 5 pixel margin.
		if ( pnlContent == null ) {
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.fill = GridBagConstraints.BOTH;
			gridBagConstraints5.weightx = 1.0;
			gridBagConstraints5.weighty = 1.0;
			gridBagConstraints5.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints5.gridy = 1;
			pnlContent = new JPanel();
			pnlContent.setLayout(new GridBagLayout());
			// The data panel is added only here, so the labels and fields it creates exist once
			// getJContentPane has run.
			pnlContent.add(getPnlData(), gridBagConstraints5);
		}
		return pnlContent;
	}
	
	/**
	 * Data panel
	 * @return
	 */
	private JPanel getPnlData () {
		// Labels are created only when the panel is first built; their texts come from the
		// translation strings at that moment.
		if ( pnlData == null ) {
			lblAgency = new JLabel(LanguageTranslator.getString("generics.agency"));
			lblDriver = new JLabel(LanguageTranslator.getString("generics.driver"));
			lblVehicle = new JLabel(LanguageTranslator.getString("generics.vehicle"));
			lblDate = new JLabel(LanguageTranslator.getString("generics.date"));
			lblLength = new JLabel(LanguageTranslator.getString("generics.length"));
			lblKm = new JLabel(LanguageTranslator.getString("generics.kmDone"));
			lblKmCpt = new JLabel(LanguageTranslator.getString("generics.km.cpt"));
			lblLiters = new JLabel(LanguageTranslator.getString("generics.liters"));
			lblConsumption = new JLabel(LanguageTranslator.getString("generics.consumption"));
			lblStop = new JLabel(LanguageTranslator.getString("generics.stop"));
			lblStopStrength = new JLabel(LanguageTranslator.getString("generics.stopStrength"));
			lblStopInTraffic = new JLabel(LanguageTranslator.getString("generics.stopInTraffic"));
			lblLengthBrake = new JLabel(LanguageTranslator.getString("generics.lengthBrake"));
			lblRegDelta = new JLabel(LanguageTranslator.getString("generics.regDelta"));
			lblCo2 = new JLabel(LanguageTranslator.getString("generics.co2"));
			lblTravelNotation = new JLabel(LanguageTranslator.getString("generics.travelNotation"));
			
			// Each row pairs a label with its input: agency, driver and vehicle on their own rows,
			// then date with length and brake length, km done with km counter, liters with
			// consumption, the three stop durations, and reg delta with co2 and travel notation.
			pnlData = new JPanel();
			pnlData.setLayout(new GridBagLayout());
			
			// Agence
			pnlData.add(lblAgency,		Fonctions.getGridBagConstraints(0, 0, 1, 1, 0,   0, GridBagConstraints.NONE,	GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
			pnlData.add(getCbAgency(),	Fonctions.getGridBagConstraints(1, 0, 1, 5, 0,   0, GridBagConstraints.HORIZONTAL,	GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
			// Driver
			pnlData.add(lblDriver,		Fonctions.getGridBagConstraints(0, 1, 1, 1, 0,   0, GridBagConstraints.NONE,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			pnlData.add(getCbDriver(),	Fonctions.getGridBagConstraints(1, 1, 1, 5, 0,   0, GridBagConstraints.HORIZONTAL,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			// Vehicle
			pnlData.add(lblVehicle,		Fonctions.getGridBagConstraints(0, 2, 1, 1, 0,   0, GridBagConstraints.NONE,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			pnlData.add(getCbVehicle(),	Fonctions.getGridBagConstraints(1, 2, 1, 5, 0,   0, GridBagConstraints.HORIZONTAL,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			
			// Date
			JPanel date = new JPanel(new GridBagLayout());
			// Label and the date and hour fields are grouped in a nested panel so they can be
			// placed as one block in the data grid.
			date.add(lblDate,	Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			date.add(getPnlDate(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(2, 3, 0, 3)));
			// The nested date block is placed in the data grid like a single component.
			pnlData.add(date, Fonctions.getGridBagConstraints(0, 3, 1, 2, 0,   0, GridBagConstraints.HORIZONTAL,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			
			// Length, lengthBrake
			pnlData.add(lblLength,		Fonctions.getGridBagConstraints(2, 3, 1, 1, 0,	0, GridBagConstraints.NONE,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			pnlData.add(getTxtLength(),	Fonctions.getGridBagConstraints(3, 3, 1, 1, 0,	0, GridBagConstraints.NONE,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			pnlData.add(lblLengthBrake,		Fonctions.getGridBagConstraints(4, 3, 1, 1, 0,	0, GridBagConstraints.NONE,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			pnlData.add(getTxtLengthBrake(),Fonctions.getGridBagConstraints(5, 3, 1, 1, 0,	0, GridBagConstraints.HORIZONTAL,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			
			// Km, km cpt
			pnlData.add(lblKm,			Fonctions.getGridBagConstraints(0, 4, 1, 1, 0,	0, GridBagConstraints.NONE,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			pnlData.add(getTxtKmDone(),	Fonctions.getGridBagConstraints(1, 4, 1, 1, 0,	0, GridBagConstraints.HORIZONTAL,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			pnlData.add(lblKmCpt,		Fonctions.getGridBagConstraints(2, 4, 1, 1, 0,	0, GridBagConstraints.NONE,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			pnlData.add(getTxtKmCpt(),	Fonctions.getGridBagConstraints(3, 4, 1, 1, 0,	0, GridBagConstraints.HORIZONTAL,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			
			// Liters, consumption
			pnlData.add(lblLiters,			Fonctions.getGridBagConstraints(0, 5, 1, 1, 0,	0, GridBagConstraints.NONE,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			pnlData.add(getTxtLiters(),		Fonctions.getGridBagConstraints(1, 5, 1, 1, 0,	0, GridBagConstraints.HORIZONTAL,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			pnlData.add(lblConsumption,		Fonctions.getGridBagConstraints(2, 5, 1, 1, 0,	0, GridBagConstraints.NONE,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			pnlData.add(getTxtConsumption(),Fonctions.getGridBagConstraints(3, 5, 1, 1, 0,	0, GridBagConstraints.HORIZONTAL,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			// Stop, stopStrength, stopInTraffic
			pnlData.add(lblStop,			Fonctions.getGridBagConstraints(0, 6, 1, 1, 0,	0, GridBagConstraints.NONE,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			pnlData.add(getTxtStop(),		Fonctions.getGridBagConstraints(1, 6, 1, 1, 0,	0, GridBagConstraints.HORIZONTAL,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			pnlData.add(lblStopStrength,	Fonctions.getGridBagConstraints(2, 6, 1, 1, 0,	0, GridBagConstraints.NONE,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			pnlData.add(getTxtStopStrength(),Fonctions.getGridBagConstraints(3, 6, 1, 1, 0,	0, GridBagConstraints.HORIZONTAL,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			pnlData.add(lblStopInTraffic,	Fonctions.getGridBagConstraints(4, 6, 1, 1, 0,	0, GridBagConstraints.NONE,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			pnlData.add(getTxtStopInTraffic(),Fonctions.getGridBagConstraints(5, 6, 1, 1, 0,	0, GridBagConstraints.HORIZONTAL,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			// Reg delta, co2, travelNotation
			pnlData.add(lblRegDelta,			Fonctions.getGridBagConstraints(0, 7, 1, 1, 0,	0, GridBagConstraints.NONE,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			pnlData.add(getTxtRegDelta(),		Fonctions.getGridBagConstraints(1, 7, 1, 1, 0,	0, GridBagConstraints.HORIZONTAL,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			pnlData.add(lblCo2,					Fonctions.getGridBagConstraints(2, 7, 1, 1, 0,	0, GridBagConstraints.NONE,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			pnlData.add(getTxtCo2(),			Fonctions.getGridBagConstraints(3, 7, 1, 1, 0,	0, GridBagConstraints.HORIZONTAL,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			pnlData.add(lblTravelNotation,		Fonctions.getGridBagConstraints(4, 7, 1, 1, 0,	0, GridBagConstraints.NONE,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
			pnlData.add(getTxtTravelNotation(),	Fonctions.getGridBagConstraints(5, 7, 1, 1, 0,	0, GridBagConstraints.HORIZONTAL,	GridBagConstraints.WEST, new Insets(2, 3, 0, 3)));
		}
		return pnlData;
	}
	
	/**
	 * Date panel
	 * @return
	 */
	private Component getPnlDate () {
		// A new panel is made on every call, unlike the cached getters; it is called once, from
		// getPnlData, while the date and hour fields inside it are the cached ones.
		JPanel pnlDate = new JPanel();
		pnlDate.add(getTxtDate());
		pnlDate.add(getTxtHour());
		return pnlDate;
	}
	
	/**
	 * Date text field
	 * @return
	 */
	private JTextField getTxtDate () {
		if ( txtDate == null ) {
			// The date field's text is parsed by add with the day/month/year pattern, so its
			// content must follow that form when filled by hand.
			txtDate = new JTextField();
			txtDate.setPreferredSize(new Dimension(70, 20));
			txtDate.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked ( MouseEvent e ) {
					// The calendar picker is opened on click; when it reports true, the pink mark
					// that check may have set is cleared, while the tooltip text is left
					// unchanged.
					if ( Fonctions.afficheCalendrier(getTxtDate()) ) {
						getTxtDate().setBackground(Color.white);
					}
				}
			});
		}
		return txtDate;
	}
	
	/**
	 * Hour text field
	 * @return
	 */
	private JTextHour getTxtHour () {
		if ( txtHour == null ) {
			// The hour text is appended to the date text in add and parsed with the HH'h'mm part
			// of the pattern, so this field must produce text in that form.
			txtHour = new JTextHour(true);
		}
		return txtHour;
	}
	
	/**
	 * Km text field
	 * @return
	 */
	private JTextField getTxtKmDone () {
		if ( txtKmDone == null ) {
			txtKmDone = new JTextField();
			txtKmDone.addKeyListener(new KeyAdapter() {

				@Override
				public void keyReleased ( KeyEvent e ) {
					// Consumption is recomputed only when both km done and liters are non-empty
					// and pass isFloat; otherwise the consumption field keeps its current text.
					if ( !getTxtLiters().getText().equals("") && !getTxtKmDone().getText().equals("") && Fonctions.isFloat(getTxtLiters().getText()) && Fonctions.isFloat(getTxtKmDone().getText()) ) {
						float liters = Fonctions.parseFloat(getTxtLiters().getText());
						float km = Fonctions.parseFloat(getTxtKmDone().getText());
						// Litres per 100 km, for example 45 liters over 600 km gives 45 / 600 *
						// 100 = 7.5, and 50 over 600 gives 8.33 after the two-decimal format; any
						// hand-typed consumption is overwritten.
						String number = df.format((liters / km) * 100);
						getTxtConsumption().setText(number);
					}
				}
			});
		}
		return txtKmDone;
	}
	
	/**
	 * Km counter text field
	 * @return
	 */
	private JTextField getTxtKmCpt () {
		if ( txtKmCpt == null ) {
			txtKmCpt = new JTextField();
		}
		return txtKmCpt;
	}
	
	/**
	 * Liters text field
	 * @return
	 */
	private JTextField getTxtLiters () {
		if ( txtLiters == null ) {
			txtLiters = new JTextField();
			txtLiters.addKeyListener(new KeyAdapter() {

				@Override
				public void keyReleased ( KeyEvent e ) {
					// Same calculation as on the km field, so the result updates whichever of the
					// two fields is typed last.
					if ( !getTxtLiters().getText().equals("") && !getTxtKmDone().getText().equals("") && Fonctions.isFloat(getTxtLiters().getText()) && Fonctions.isFloat(getTxtKmDone().getText()) ) {
						float liters = Fonctions.parseFloat(getTxtLiters().getText());
						float km = Fonctions.parseFloat(getTxtKmDone().getText());
						String number = df.format((liters / km) * 100);
						getTxtConsumption().setText(number);
					}
				}
			});
		}
		return txtLiters;
	}
	
	/**
	 * Hour text field
	 * @return
	 */
	private JTextHour getTxtLength () {
		if ( txtLength == null ) {
			// Length is parsed and displayed with the "h" separator in add and setConsumption.
			txtLength = new JTextHour(false);
		}
		return txtLength;
	}
	
	/**
	 * Hour text field
	 * @return
	 */
	private JTextHour getTxtStop () {
		if ( txtStop == null ) {
			// The three stop durations go through the same "h" conversion as length, both when
			// saved and when loaded.
			txtStop = new JTextHour();
		}
		return txtStop;
	}
	
	/**
	 * Hour text field
	 * @return
	 */
	private JTextHour getTxtStopStrength () {
		if ( txtStopStrength == null ) {
			txtStopStrength = new JTextHour();
		}
		return txtStopStrength;
	}
	
	/**
	 * Hour text field
	 * @return
	 */
	private JTextHour getTxtStopInTraffic () {
		if ( txtStopInTraffic == null ) {
			txtStopInTraffic = new JTextHour();
		}
		return txtStopInTraffic;
	}
	
	/**
	 * Text field
	 * @return
	 */
	private JTextField getTxtLengthBrake () {
		if ( txtLengthBrake == null ) {
			txtLengthBrake = new JTextField();
		}
		return txtLengthBrake;
	}
	
	/**
	 * Text field
	 * @return
	 */
	private JTextField getTxtRegDelta () {
		if ( txtRegDelta == null ) {
			txtRegDelta = new JTextField();
		}
		return txtRegDelta;
	}
	
	/**
	 * Text field
	 * @return
	 */
	private JTextField getTxtCo2 () {
		if ( txtCo2 == null ) {
			txtCo2 = new JTextField();
		}
		return txtCo2;
	}
	
	/**
	 * Text field
	 * @return
	 */
	private JTextField getTxtTravelNotation () {
		if ( txtTravelNotation == null ) {
			txtTravelNotation = new JTextField();
		}
		return txtTravelNotation;
	}
	
	/**
	 * Text field
	 * @return
	 */
	private JTextField getTxtConsumption () {
		if ( txtConsumption == null ) {
			txtConsumption = new JTextField();
		}
		return txtConsumption;
	}
	
	/**
	 * Agency combo box
	 * @return
	 */
	private JComboBox getCbAgency () {
		if ( cbAgency == null ) {
			cbAgency = new JFittedComboBox();
			cbAgency.setMaxWidth(170);
			// The agency list is loaded once when the box is built, with a leading select entry
			// supplied to the model.
			cbAgency.setModel(new ComboBoxModel(Agence.getList(), true, LanguageTranslator.getString("generics.select")));
			cbAgency.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed ( ActionEvent e ) {
					// Any agency selection replaces the driver and vehicle models with lists
					// loaded for the chosen key, so a driver or vehicle chosen before the change
					// is lost.
					int cleAgence = (( ComboBoxModel ) getCbAgency().getModel()).getSelectedCle();
					getCbDriver().setModel((new ComboBoxModel(Conducteur.loadList(cleAgence), true, LanguageTranslator.getString("generics.select"))));
					getCbVehicle().setModel((new ComboBoxModel(Vehicule.loadList(cleAgence), true, LanguageTranslator.getString("generics.select"))));
				}
			});
		}
		return cbAgency;
	}
	
	/**
	 * Driver combo box
	 * @return
	 */
	private JComboBox getCbDriver () {
		if ( cbDriver == null ) {
			cbDriver = new JFittedComboBox();
			cbDriver.setMaxWidth(170);
			// Before any agency is chosen, the driver box holds the list from Conducteur.getList,
			// not one filtered by agency.
			cbDriver.setModel(new ComboBoxModel(Conducteur.getList(), true, LanguageTranslator.getString("generics.select")));
			cbDriver.addItemListener(new ItemListener() {
				
				@Override
				public void itemStateChanged ( ItemEvent e ) {
					
				}
			});
		}
		return cbDriver;
	}
	
	/**
	 * Vehicle combo box
	 * @return
	 */
	private JComboBox getCbVehicle () {
		if ( cbVehicle == null ) {
			cbVehicle = new JFittedComboBox();
			cbVehicle.setMaxWidth(170);
			// The vehicle box starts with Vehicule.loadList called with 0, the same loader the
			// agency listener later calls with the selected agency key.
			cbVehicle.setModel(new ComboBoxModel(Vehicule.loadList(0), true, LanguageTranslator.getString("generics.select")));
			cbVehicle.addItemListener(new ItemListener() {
				
				@Override
				public void itemStateChanged ( ItemEvent e ) {
					
				}
			});
		}
		return cbVehicle;
	}
	
	/**
	 * Show the consumption in the fields
	 * @param toShow
	 */
	public void setConsumption ( FuelConsumption toShow ) {
		// Keeping the record here makes the next add update it instead of inserting a new one.
		this.toShow = toShow;
		
		// The agency is selected first: JComboBox.setSelectedItem fires the agency box's action
		// listener, which reloads the driver and vehicle lists for that agency, so the driver and
		// vehicle labels are then looked up in the reloaded lists.
		getCbAgency().setSelectedItem((( ComboBoxModel ) getCbAgency().getModel()).getLabel(toShow.getAgencyId()));
		getCbDriver().setSelectedItem((( ComboBoxModel ) getCbDriver().getModel()).getLabel(toShow.getDriverId()));
		getCbVehicle().setSelectedItem((( ComboBoxModel ) getCbVehicle().getModel()).getLabel(toShow.getVehicleId()));
		
		// Date
		getTxtDate().setText(ConversionTime.dateToString(toShow.getDate(), "dd/MM/yyyy"));
		// The time of day is formatted as hours and minutes, turned into an int with ":" as
		// separator, and handed to the hour field, which turns it back into text.
		int hour = ConversionTime.heureStringToInt(ConversionTime.dateToString(toShow.getDate(), "HH:mm"), ":");
		getTxtHour().setHourMinute(hour);
		// KM done
		getTxtKmDone().setText(df.format(toShow.getKm()));
		// KM cpt
		getTxtKmCpt().setText(String.valueOf(toShow.getKmCpt()));
		// Liters
		getTxtLiters().setText(df.format(toShow.getLiters()));
		// Length
		getTxtLength().setText(ConversionTime.heureIntToString(toShow.getLength(), "h"));
		// Consumption
		getTxtConsumption().setText(df.format(toShow.getConsumption()));
		// Stops
		getTxtStop().setText(ConversionTime.heureIntToString(toShow.getStopLength(), "h"));
		// Stop durations use the inverse of the conversion add applies, so an unchanged field
		// saves back the same value.
		getTxtStopStrength().setText(ConversionTime.heureIntToString(toShow.getStopLengthStrength(), "h"));
		getTxtStopInTraffic().setText(ConversionTime.heureIntToString(toShow.getStopLengthInTraffic(), "h"));
		// Length brake
		getTxtLengthBrake().setText(df.format(toShow.getLengthBrake()));
		// Reg delta, co2, travel notation
		getTxtRegDelta().setText(String.valueOf(toShow.getRegDelta()));
		// These optional numbers are shown with String.valueOf, so a stored 0 appears as "0"
		// rather than as an empty field; both save as 0.
		getTxtCo2().setText(String.valueOf(toShow.getCo2()));
		getTxtTravelNotation().setText(String.valueOf(toShow.getTravelNotation()));
	}
	
	/**
	 * @param current
	 */
	public void setDriver ( Conducteur current ) {
		(( ComboBoxModel ) getCbAgency().getModel()).setSelected(current.getCleAgence());
		(( ComboBoxModel ) getCbDriver().getModel()).setSelected(current.getCleConducteur());
	}
	
	/**
	 * @param current
	 */
	public void setVehicle ( Vehicule current ) {
		(( ComboBoxModel ) getCbAgency().getModel()).setSelected(current.getAgencyId());
		(( ComboBoxModel ) getCbVehicle().getModel()).setSelected(current.getId());
	}
}
