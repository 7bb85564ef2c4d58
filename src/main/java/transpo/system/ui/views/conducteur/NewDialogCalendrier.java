/*
 * A Swing dialog where the user picks an agency and then a driver, sees that driver's calendar in
 * an embedded panel, and types date ranges that create or remove absence days and expense lines in
 * bulk. Picking an agency reloads the driver list. Picking a real driver enables Delete and loads
 * the calendar panel. Save and Delete each handle the absence range first and the expense range
 * second, record Fault rows for clashes they find, then refresh the calendar. Every component is
 * built lazily by its getter. The dialog listens for language changes to relabel itself and for
 * table events to reload its combos, and dispose() unhooks both.
 */
package transpo.system.ui.views.conducteur;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.ExpensesType;
import fr.bradevio.data.bdd.ExpensesValidation;
import fr.bradevio.data.bdd.Fault;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Service;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.TMDay;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * Dialogue de saisie rapide de journée ou de frais
 */
public class NewDialogCalendrier extends JDialog implements Observer, DataListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Each component field stays null until its getter first runs. The absence panel, the expense
	 * panel and the Save button are created only when the "CALENDRIER" add right is granted.
	 */
	private JPanel jContentPane = null;
	private JPanel pnlFiltre = null;
	private JLabel lblAgence = null;
	private JLabel lblConducteur = null;
	private JComboBox cbAgence = null;
	private JComboBox cbConducteur = null;
	/**
	 * Built only by getPnlPeriode, so update() tests it for null before setting its border.
	 */
	private JPanel pnlPeriode = null;
	/**
	 * Built only by getPnlAbs, together with lblFin, so update() tests both for null.
	 */
	private JLabel lblDebut = null;
	private JTextField txtDebut = null;
	private JLabel lblFin = null;
	private JTextField txtFin = null;
	private JComboBox cbJour = null;
	private JPanel pnlBtn = null;
	private JButton btnEnregistrer = null;
	private JButton btnQuitter = null;
	private TMDay tableModelDay = null;
	private JButton btnEffacer = null;
	private NewPnlCalendrier pnlCal = null;
	private JTextField txtBeginExpenses = null;
	private JTextField txtEndExpenses = null;
	private JComboBox cbExpenses = null;
	/**
	 * These are the "to" and "from" labels of the expense row, created in getPnlPeriode.
	 */
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JPanel pnlAbs = null;
	private JCheckBox cbSatAbs = null;
	private JCheckBox cbSunAbs = null;
	private JCheckBox cbSatExp = null;
	private JCheckBox cbSunExp = null;
	private JPanel pnlQuickInput = null;
	private JCheckBox cbMissingDay = null;
	private JCheckBox cbExpense = null;
	private JCheckBox cbForeign = null;

	/**
	 * Unregisters before the Swing teardown, so later language changes or table events no longer
	 * reach this dialog's components.
	 */
	@Override
	public void dispose() {
		TimsLogger.verbose("#DialogCalendrier.dispose()#");
		LanguageTranslator.getInstance().deleteObserver(this);
		Transport.bdd.removeDataListener(this);
		super.dispose();
	}

	@Override
	public void update(Observable o, Object arg) {
		this.lblAgence.setText(LanguageTranslator.getString("generics.agency"));
		this.lblConducteur.setText(LanguageTranslator.getString("generics.driver"));
		if (this.pnlPeriode != null)
			this.pnlPeriode.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("calendar.period"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
		if (this.lblDebut != null)
			this.lblDebut.setText(LanguageTranslator.getString("calendar.from"));
		if (this.lblFin != null)
			this.lblFin.setText(LanguageTranslator.getString("calendar.to"));
		// The checkbox getters create the box on first call, so these lines need no null test,
		// unlike the optional labels above.
		this.getCbSatAbs().setText(LanguageTranslator.getString("calendar.satIncluding"));
		this.getCbSunAbs().setText(LanguageTranslator.getString("calendar.sunIncluding"));
		this.getCbSatExp().setText(LanguageTranslator.getString("calendar.satIncluding"));
		this.getCbSunExp().setText(LanguageTranslator.getString("calendar.sunIncluding"));
		// getPnlBtn always builds Quit and Delete while the content pane is built, so these two
		// are never null here. Save may be null without the add right.
		this.btnQuitter.setText(LanguageTranslator.getString("button.quit"));
		this.btnEffacer.setText(LanguageTranslator.getString("button.delete"));
		if (this.btnEnregistrer != null)
			this.btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
	}

	@Override
	public void changeUpdate(DataEvent dataEvent) {
		if (dataEvent instanceof BddEvent) {
			BddEvent e = (BddEvent) dataEvent;
			// A driver change reloads the list for the currently selected agency, not for every
			// agency.
			if (e.getTable().equals("t_conducteur"))
				this.initialiseCbConducteur();
			else if (e.getTable().equals("t_agence"))
				this.getCbAgence().setModel(new ComboBoxModel(Agence.getList(), false, null));
			else if (e.getTable().equals("t_frais"))
				this.getCbExpenses().setModel(new ComboBoxModel(ExpensesType.getList(), true, null));
			else if (e.getTable().equals(JourType.table))
				this.getCbJour().setModel(new ComboBoxModel(JourType.getList(), true, null));
		}
	}

	/**
	 * Creates the dialog for the given owner
	 */
	public NewDialogCalendrier(JFrame owner) {
		super(owner);
		TimsLogger.verbose("#DialogCalendrier()#");
		// The dialog registers as a language observer and as a data listener here; dispose()
		// removes both.
		LanguageTranslator.getInstance().addObserver(this);
		Transport.bdd.addDataListener(this);
		// Builds the content pane. That in turn creates the combos, and their getters load
		// agencies, drivers, day types and expense types from the database.
		this.initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// With the system property max.height set to "1", the dialog takes 80% of the screen, for
		// example 1536x768 on a 1920x960 screen. Any other value, or no value, gives 1024x768.
		if (System.getProperty("max.height", "0").equals("1")) {
			Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
			this.setSize((int) (size.getWidth() * 0.8), (int) (size.getHeight() * 0.8));
		} else
			this.setSize(1024, 768);

		// Runs after setSize because centring relative to the owner uses the dialog's current
		// size.
		this.setLocationRelativeTo(this.getParent());
		this.setContentPane(this.getJContentPane());
		this.setTitle(LanguageTranslator.getString("calendar.title"));
	}

	/**
	 * Selects by display text, not by key. The text is built as last name, two spaces, then first
	 * name.
	 */
	public void setDriver(Conducteur driver) {
		((ComboBoxModel) this.getCbConducteur().getModel()).setSelectedItem(driver.getNom() + "  " + driver.getPrenom());
	}

	/**
	 * Selects by the agency's description text, not by its key.
	 */
	public void setAgency(Agence agency) {
		((ComboBoxModel) this.getCbAgence().getModel()).setSelectedItem(agency.getDescription());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Rows from top to bottom: filter at row 0, calendar at row 2, absence range at row 3,
		// expense range at row 4, buttons at row 5. Nothing is placed in row 1.
		if (this.jContentPane == null) {
			GridBagConstraints gbcSpacer = new GridBagConstraints();
			gbcSpacer.gridx = 0;
			gbcSpacer.fill = GridBagConstraints.BOTH;
			gbcSpacer.gridy = 1;
			GridBagConstraints gbcAbs = new GridBagConstraints();
			gbcAbs.gridx = 0;
			gbcAbs.fill = GridBagConstraints.BOTH;
			gbcAbs.gridy = 3;
			GridBagConstraints gbcCal = new GridBagConstraints();
			gbcCal.gridx = 0;
			// Only the calendar has non-zero weights, so it takes all extra space when the dialog
			// is resized.
			gbcCal.weightx = 1D;
			gbcCal.weighty = 1D;
			gbcCal.fill = GridBagConstraints.BOTH;
			gbcCal.gridy = 2;
			gbcCal.insets = new Insets(0, 5, 0, 5);
			GridBagConstraints gbcBtn = new GridBagConstraints();
			gbcBtn.fill = GridBagConstraints.BOTH;
			gbcBtn.gridx = 0;
			gbcBtn.gridy = 5;
			gbcBtn.weightx = 0D;
			gbcBtn.weighty = 0D;
			gbcBtn.insets = new Insets(0, 2, 0, 2);
			GridBagConstraints gbcPeriode = new GridBagConstraints();
			gbcPeriode.gridx = 0;
			gbcPeriode.gridy = 4;
			gbcPeriode.fill = GridBagConstraints.BOTH;
			gbcPeriode.weightx = 0D;
			gbcPeriode.weighty = 0D;
			GridBagConstraints gbcFiltre = new GridBagConstraints();
			gbcFiltre.gridx = 0;
			gbcFiltre.gridy = 0;
			gbcFiltre.fill = GridBagConstraints.HORIZONTAL;
			gbcFiltre.weightx = 0D;
			gbcFiltre.weighty = 0D;
			gbcFiltre.insets = new Insets(2, 2, 2, 2);
			this.jContentPane = new JPanel();
			this.jContentPane.setLayout(new GridBagLayout());
			this.jContentPane.add(this.getPnlFiltre(), gbcFiltre);
			this.jContentPane.add(this.getPnlCal(), gbcCal);
			// The same add-right check guards both range panels. Without it only the filter, the
			// calendar and the buttons are shown.
			if (ConnexionSettings.getInstance().isAjoutable("CALENDRIER"))
				this.jContentPane.add(this.getPnlAbs(), gbcAbs);
			if (ConnexionSettings.getInstance().isAjoutable("CALENDRIER"))
				this.jContentPane.add(this.getPnlPeriode(), gbcPeriode);
			this.jContentPane.add(this.getPnlBtn(), gbcBtn);
		}
		return this.jContentPane;
	}

	/**
	 * This method initializes pnlFiltre
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlFiltre() {
		// A two-by-two grid: labels in column 0 and combos in column 1. The combos have weightx 1,
		// so they stretch to the panel width.
		if (this.pnlFiltre == null) {
			GridBagConstraints gbcUnused = new GridBagConstraints();
			gbcUnused.fill = GridBagConstraints.HORIZONTAL;
			gbcUnused.gridx = 0;
			gbcUnused.gridy = 1;
			gbcUnused.weightx = 0.0D;
			gbcUnused.weighty = 0.0D;
			gbcUnused.insets = new Insets(2, 2, 2, 2);
			GridBagConstraints gbcCbConducteur = new GridBagConstraints();
			gbcCbConducteur.fill = GridBagConstraints.HORIZONTAL;
			gbcCbConducteur.gridy = 1;
			gbcCbConducteur.weightx = 1.0D;
			gbcCbConducteur.insets = new Insets(2, 2, 2, 2);
			gbcCbConducteur.gridx = 1;
			GridBagConstraints gbcCbAgence = new GridBagConstraints();
			gbcCbAgence.fill = GridBagConstraints.HORIZONTAL;
			gbcCbAgence.gridy = 0;
			gbcCbAgence.weightx = 1.0;
			gbcCbAgence.weighty = 0.0D;
			gbcCbAgence.insets = new Insets(2, 2, 2, 2);
			gbcCbAgence.gridx = 1;
			GridBagConstraints gbcLblConducteur = new GridBagConstraints();
			gbcLblConducteur.gridx = 0;
			gbcLblConducteur.gridy = 1;
			// update() relabels these two labels on a language change.
			this.lblConducteur = new JLabel();
			this.lblConducteur.setText(LanguageTranslator.getString("generics.driver"));
			GridBagConstraints gbcLblAgence = new GridBagConstraints();
			gbcLblAgence.gridx = 0;
			gbcLblAgence.insets = new Insets(0, 0, 5, 0);
			gbcLblAgence.gridy = 0;
			this.lblAgence = new JLabel();
			this.lblAgence.setText(LanguageTranslator.getString("generics.agency"));
			this.pnlFiltre = new JPanel();
			this.pnlFiltre.setLayout(new GridBagLayout());
			this.pnlFiltre.add(this.lblAgence, gbcLblAgence);
			this.pnlFiltre.add(this.lblConducteur, gbcLblConducteur);
			this.pnlFiltre.add(this.getCbAgence(), gbcCbAgence);
			this.pnlFiltre.add(this.getCbConducteur(), gbcCbConducteur);
		}
		return this.pnlFiltre;
	}

	/**
	 * This method initializes cbAgence
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbAgence() {
		// The agency list has the "generics.none" entry at its head. The model is set before the
		// listener is added, so loading the model does not trigger a driver reload.
		if (this.cbAgence == null) {
			this.cbAgence = new JComboBox();
			this.cbAgence.setModel(new ComboBoxModel(Agence.getList(), false, LanguageTranslator.getString("generics.none")));
			this.cbAgence.addItemListener(new java.awt.event.ItemListener() {
				@Override
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					NewDialogCalendrier.this.initialiseCbConducteur();
				}
			});
		}
		return this.cbAgence;
	}

	/**
	 * Called when the driver combo is created, on agency item events, and on t_conducteur table
	 * events. It takes the selected agency key and refills the existing driver model in place with
	 * that agency's drivers, headed by the "generics.none" entry.
	 */
	private void initialiseCbConducteur() {
		int cleAgence = ((ComboBoxModel) this.getCbAgence().getModel()).getSelectedCle();
		((ComboBoxModel) this.getCbConducteur().getModel()).updateList(Conducteur.loadList(Integer.valueOf(cleAgence)), false, LanguageTranslator.getString("generics.none"));
	}

	/**
	 * This method initializes cbConducteur
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbConducteur() {
		// Starts with an empty model. The list is filled only at the end, after the listener is
		// attached, so any selection event fired by that first fill reaches it.
		if (this.cbConducteur == null) {
			this.cbConducteur = new JComboBox();
			this.cbConducteur.setModel(new ComboBoxModel(null, false, null));
			this.cbConducteur.addItemListener(new ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// Deselect events are ignored. A missing selection or key 0 only disables
					// Delete and leaves the calendar panel showing whatever it showed before. Any
					// other key enables Delete and reloads the panel for that driver.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						int selectedId = ((ComboBoxModel) NewDialogCalendrier.this.getCbConducteur().getModel()).getSelectedCle();
						if (NewDialogCalendrier.this.getCbConducteur().getSelectedIndex() == -1 || selectedId == 0) {
							NewDialogCalendrier.this.getBtnEffacer().setEnabled(false);
						} else {
							NewDialogCalendrier.this.getBtnEffacer().setEnabled(true);
							Conducteur toShow  = new Conducteur(selectedId);
							NewDialogCalendrier.this.getPnlCal().update(toShow );
						}
					}
				}
			});
			this.initialiseCbConducteur();
		}
		return this.cbConducteur;
	}

	/**
	 * This method initializes pnlPeriode
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlPeriode() {
		// All items sit on row 1. From label in column 0, start field in 1, to label in 2, end
		// field in 3, expense type combo in 4 (the only one that stretches), foreign box in 5,
		// Saturday in 6, Sunday in 7.
		if (this.pnlPeriode == null) {
			GridBagConstraints gbcCbForeign = new GridBagConstraints();
			gbcCbForeign.gridx = 5;
			gbcCbForeign.gridy = 1;
			GridBagConstraints gbcCbSunExp = new GridBagConstraints();
			gbcCbSunExp.gridx = 7;
			gbcCbSunExp.insets = new Insets(0, 3, 0, 0);
			gbcCbSunExp.gridy = 1;
			GridBagConstraints gbcCbSatExp = new GridBagConstraints();
			gbcCbSatExp.gridx = 6;
			gbcCbSatExp.insets = new Insets(0, 3, 0, 0);
			gbcCbSatExp.gridy = 1;
			GridBagConstraints gbcLblFromExp = new GridBagConstraints();
			gbcLblFromExp.gridx = 0;
			gbcLblFromExp.insets = new Insets(0, 3, 0, 3);
			gbcLblFromExp.gridy = 1;
			this.jLabel1 = new JLabel();
			this.jLabel1.setText(LanguageTranslator.getString("calendar.from"));
			GridBagConstraints gbcLblToExp = new GridBagConstraints();
			gbcLblToExp.gridx = 2;
			gbcLblToExp.insets = new Insets(0, 3, 0, 3);
			gbcLblToExp.gridy = 1;
			this.jLabel = new JLabel();
			this.jLabel.setText(LanguageTranslator.getString("calendar.to"));
			GridBagConstraints gbcCbExpenses = new GridBagConstraints();
			gbcCbExpenses.fill = GridBagConstraints.HORIZONTAL;
			gbcCbExpenses.gridy = 1;
			gbcCbExpenses.weightx = 1.0D;
			gbcCbExpenses.insets = new Insets(0, 5, 0, 0);
			gbcCbExpenses.gridx = 4;
			GridBagConstraints gbcTxtEndExpenses = new GridBagConstraints();
			gbcTxtEndExpenses.fill = GridBagConstraints.NONE;
			gbcTxtEndExpenses.gridy = 1;
			gbcTxtEndExpenses.weightx = 0.0;
			gbcTxtEndExpenses.gridx = 3;
			GridBagConstraints gbcTxtBeginExpenses = new GridBagConstraints();
			gbcTxtBeginExpenses.fill = GridBagConstraints.NONE;
			gbcTxtBeginExpenses.gridy = 1;
			gbcTxtBeginExpenses.weightx = 0.0;
			gbcTxtBeginExpenses.gridx = 1;
			this.pnlPeriode = new JPanel();
			this.pnlPeriode.setLayout(new GridBagLayout());
			this.pnlPeriode.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("calendar.expPeriod"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			this.pnlPeriode.add(this.getTxtBeginExpenses(), gbcTxtBeginExpenses);
			this.pnlPeriode.add(this.getTxtEndExpenses(), gbcTxtEndExpenses);
			this.pnlPeriode.add(this.getCbExpenses(), gbcCbExpenses);
			this.pnlPeriode.add(this.jLabel, gbcLblToExp);
			this.pnlPeriode.add(this.jLabel1, gbcLblFromExp);
			this.pnlPeriode.add(this.getCbSatExp(), gbcCbSatExp);
			this.pnlPeriode.add(this.getCbSunExp(), gbcCbSunExp);
			this.pnlPeriode.add(this.getCbForeign(), gbcCbForeign);
		}
		return this.pnlPeriode;
	}

	/**
	 * This method initializes txtDebut
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtDebut() {
		// A fixed 70x20 field. A click opens the date picker from Fonctions for this field.
		// enregistrer and deleteLJC parse its text as dd/MM/yyyy.
		if (this.txtDebut == null) {
			this.txtDebut = new JTextField();
			this.txtDebut.setPreferredSize(new Dimension(70, 20));
			this.txtDebut.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					Fonctions.afficheCalendrier(NewDialogCalendrier.this.getTxtDebut());
				}
			});
		}
		return this.txtDebut;
	}

	/**
	 * This method initializes txtFin
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtFin() {
		// The end of the absence range, with the same picker and the same dd/MM/yyyy parsing as
		// the start field.
		if (this.txtFin == null) {
			this.txtFin = new JTextField();
			this.txtFin.setPreferredSize(new Dimension(70, 20));
			this.txtFin.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					Fonctions.afficheCalendrier(NewDialogCalendrier.this.getTxtFin());
				}
			});
		}
		return this.txtFin;
	}

	/**
	 * This method initializes cbJour
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbJour() {
		// Lists the day types. savePeriode refuses to run unless an entry with a non-zero key is
		// selected. A table event on JourType.table rebuilds the model.
		if (this.cbJour == null) {
			this.cbJour = new JComboBox();
			this.cbJour.setModel(new ComboBoxModel(JourType.getList(), true, null));
		}
		return this.cbJour;
	}

	/**
	 * This method initializes pnlBtn
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlBtn() {
		// Quit goes in column 0, Delete in column 1 and Save in column 2. Quit and Save carry the
		// horizontal weight. Save is added only with the "CALENDRIER" add right.
		if (this.pnlBtn == null) {
			GridBagConstraints gbcBtnEffacer = new GridBagConstraints();
			gbcBtnEffacer.gridx = 1;
			gbcBtnEffacer.insets = new Insets(0, 0, 5, 0);
			gbcBtnEffacer.gridy = 0;
			GridBagConstraints gbcBtnEnregistrer = new GridBagConstraints();
			gbcBtnEnregistrer.gridx = 2;
			gbcBtnEnregistrer.insets = new Insets(0, 0, 5, 0);
			gbcBtnEnregistrer.weightx = 1D;
			GridBagConstraints gbcBtnQuitter = new GridBagConstraints();
			gbcBtnQuitter.gridx = 0;
			gbcBtnQuitter.weightx = 1D;
			gbcBtnQuitter.insets = new Insets(0, 0, 5, 0);
			gbcBtnQuitter.gridy = 0;
			this.pnlBtn = new JPanel();
			this.pnlBtn.setLayout(new GridBagLayout());
			if (ConnexionSettings.getInstance().isAjoutable("CALENDRIER"))
				this.pnlBtn.add(this.getBtnEnregistrer(), gbcBtnEnregistrer);
			this.pnlBtn.add(this.getBtnQuitter(), gbcBtnQuitter);
			this.pnlBtn.add(this.getBtnEffacer(), gbcBtnEffacer);
		}
		return this.pnlBtn;
	}

	/**
	 * This method initializes btnEnregistrer
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnEnregistrer() {
		if (this.btnEnregistrer == null) {
			this.btnEnregistrer = new JButton();
			this.btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
			this.btnEnregistrer.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Calls the public enregistrer(), so a click runs exactly what an outside call
					// would.
					NewDialogCalendrier.this.enregistrer();
				}
			});
		}
		return this.btnEnregistrer;
	}

	/**
	 * Absence and expense periods are saved separately; each one runs only when both of its dates
	 * parse as dd/MM/yyyy. Unless no driver is selected, the success message and calendar refresh
	 * follow, even if nothing was saved or a save stopped on a missing day or expense type.
	 */
	public void enregistrer() {
		// A key of 0 means no driver is selected; the Delete button stays disabled in that case,
		// and Save stops without writing anything.
		int driverId = ((ComboBoxModel) this.getCbConducteur().getModel()).getSelectedCle();
		if (driverId == 0)
			return;

		Date debut = ConversionTime.stringToDate(this.getTxtDebut().getText(), "dd/MM/yyyy");
		Date fin = ConversionTime.stringToDate(this.getTxtFin().getText(), "dd/MM/yyyy");

		if (debut != null && fin != null) {
			// Returns early, with the absence fields still filled, when no valid day type is
			// chosen. Processing still goes on to the expense range below.
			this.savePeriode(driverId, debut, fin);
		}

		// The local variables are reused for the expense range. That range is parsed and saved on
		// its own, whatever happened to the absence range.
		debut = ConversionTime.stringToDate(this.getTxtBeginExpenses().getText(), "dd/MM/yyyy");
		fin = ConversionTime.stringToDate(this.getTxtEndExpenses().getText(), "dd/MM/yyyy");

		if (debut != null && fin != null) {
			this.saveExpensesPeriod(driverId, debut, fin);
		}
		JOptionPane.showMessageDialog(NewDialogCalendrier.this, LanguageTranslator.getString("calendar.saveSucceed"), LanguageTranslator.getString("message.saveSucceed"), JOptionPane.INFORMATION_MESSAGE);
		// Reloads the panel so the rows just written are shown.
		this.getPnlCal().updateCalendar();
	}

	/**
	 * Walks every day from debut to fin inclusive. It creates a day record of the chosen type on
	 * each weekday, and on Saturday or Sunday only if the matching box is ticked. Days that
	 * already have a day record are skipped. Services and expenses for the whole range are loaded
	 * once here and searched in memory for each day.
	 */
	public void savePeriode(int driverId, Date debut, Date fin) {
		// Services et frais existants sur la periode, pour signaler les incoherences
		Vector<Service> services = Service.getService(0, driverId, debut, fin);
		Vector<DriverExpenses> expenses = DriverExpenses.loadList(0, driverId, debut, fin);

		// If either field is empty, no day is written, but the code still falls through to the
		// clearing below.
		if (!this.getTxtDebut().getText().equals("") && !this.getTxtFin().getText().equals("")) {
			// A null result or key 0 aborts the whole range before any day is written. The date
			// fields are left filled in that case.
			JourType tmpType = (JourType) ((ComboBoxModel) this.getCbJour().getModel()).getObjectAt(this.getCbJour().getSelectedIndex());
			// Verification d'un type de jour selectionne
			if (tmpType == null || tmpType.getCle() == 0) {
				JOptionPane.showMessageDialog(NewDialogCalendrier.this, LanguageTranslator.getString("calendar.emptyDayType"), LanguageTranslator.getString("message.inputError"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The range is inclusive. If debut is after fin, the loop does not run. Example:
			// Friday to Monday with only Saturday ticked visits four days and creates Friday,
			// Saturday and Monday.
			while (debut.compareTo(fin) <= 0) {
				boolean toAdd = false;
				int dayOfWeek = ConversionTime.getDayOfWeek(debut, false);
				if (this.getCbSatAbs().isSelected() && dayOfWeek == Calendar.SATURDAY)
					toAdd = true;
				if (this.getCbSunAbs().isSelected() && dayOfWeek == Calendar.SUNDAY)
					toAdd = true;
				// A weekday always qualifies. A weekend day qualifies only when its own box set
				// toAdd.
				if ((dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY) || toAdd) {
					LienJourConducteur tmp = new LienJourConducteur();
					if (!tmp.load(driverId, new Timestamp(debut.getTime()))) { // On ne fait rien si on trouve un jour pour cette date
						// The new day records the current user's key from ConnexionSettings.
						tmp.setValues(0, driverId, tmpType.getCle(), ConnexionSettings.getInstance().getUserCle(), debut, LienJourConducteur.DEFAULT_BEGIN_VALUE, 0, 2);
						tmp.update();
						// The searches run on the lists loaded before the loop, so only services
						// and expenses that existed before this save count as clashes.
						boolean service = Service.find(services, driverId, debut).size() != 0;
						boolean expense = DriverExpenses.find(expenses, driverId, debut).size() != 0;
						if (service) {
							// A clash with a service gives a Fault of type 4, and a clash with an
							// expense gives type 2. A day with both gets two faults.
							Fault fault = new Fault(0, driverId, debut, ConnexionSettings.getInstance().getUserCle(), 4);
							fault.insert();
						}
						if (expense) {
							Fault fault = new Fault(0, driverId, debut, ConnexionSettings.getInstance().getUserCle(), 2);
							fault.insert();
						}
					}
				}
				debut = ConversionTime.addDay(debut, 1);
			}
		}
		// Reached on every exit except a missing day type, including when both fields were empty.
		this.getTxtDebut().setText("");
		this.getTxtFin().setText("");
	}

	/**
	 * Writes one expense line of the selected type for each qualifying day from debut to fin
	 * inclusive. The weekend boxes work as in savePeriode. Days covered by an ExpensesValidation
	 * are skipped. A Fault of type 1 is recorded when a day record of another type already exists
	 * on that day.
	 */
	public void saveExpensesPeriod(int driverId, Date debut, Date fin) {
		Vector<LienJourConducteur> ljc = LienJourConducteur.loadList(0, driverId, debut, fin);
		// Loaded only when the user may consult "EXPENSES_VALIDATION". Otherwise null is passed to
		// ExpensesValidation.find in the loop.
		Vector<ExpensesValidation> expValids = null;
		if (ConnexionSettings.getInstance().isConsultable("EXPENSES_VALIDATION"))
			expValids = ExpensesValidation.loadList(driverId, debut, fin);

		// On a besoin que des jours de frais (null) donc on retire les absences deja saisies
		for (int x = 0; x < ljc.size(); x++) {
			// Stepping x back after a removal keeps the next element from being skipped. Example:
			// for types [0, 0, 5], both zeros are removed in turn, and the loop ends with [5].
			LienJourConducteur tmp = ljc.get(x);
			if (tmp.getType() == 0) {
				ljc.remove(x);
				x--;
			}
		}

		if (!this.getTxtBeginExpenses().getText().equals("") && !this.getTxtEndExpenses().getText().equals("")) {
			// With no expense type selected, the method returns before writing anything and keeps
			// the expense date fields filled.
			ExpensesType expenses = (ExpensesType) ((ComboBoxModel) this.getCbExpenses().getModel()).getObjectAt(this.getCbExpenses().getSelectedIndex());
			if (expenses == null) {
				JOptionPane.showMessageDialog(NewDialogCalendrier.this, LanguageTranslator.getString("generics.fillNeeded"), LanguageTranslator.getString("message.inputError"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			boolean foreign = this.getCbForeign().isSelected();
			// The foreign flag becomes 1 and a domestic entry becomes 0. This type is passed to
			// getMontant, so the amount depends on both the day and the flag.
			int type = foreign ? 1 : 0;
			while (debut.compareTo(fin) <= 0) {
				boolean add = false;
				int dayOfWeek = ConversionTime.getDayOfWeek(debut, false);
				if (this.getCbSatExp().isSelected() && dayOfWeek == Calendar.SATURDAY)
					add = true;
				if (this.getCbSunExp().isSelected() && dayOfWeek == Calendar.SUNDAY)
					add = true;
				// A validated day gets neither an expense nor a fault, whatever the weekend boxes
				// say.
				if (((dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY) || add) && ExpensesValidation.find(expValids, driverId, debut).size() == 0) {
					float amount = expenses.getMontant(debut, type);
					DriverExpenses toAdd = new DriverExpenses(0, driverId, debut, expenses.getCle(), true, 0F, 0F, amount, foreign, 0);
					toAdd.update();
					// Searches ljc, which was loaded before the loop and had its type-0 entries
					// removed above.
					boolean jour = LienJourConducteur.find(ljc, driverId, debut).size() != 0;
					if (jour) {
						Fault fault = new Fault(0, driverId, debut, ConnexionSettings.getInstance().getUserCle(), 1);
						fault.insert();
					}
				}
				debut = ConversionTime.addDay(debut, 1);
			}
		}
		// Cleared on every exit except a missing expense type, including when the parsed dates
		// were null and nothing was saved.
		this.getTxtBeginExpenses().setText("");
		this.getTxtEndExpenses().setText("");
	}

	/**
	 * Runs the absence deletion and then the expense deletion for the selected driver key. The
	 * Delete button is enabled only for a non-zero key. The success message appears when either
	 * part returns true, and the calendar is refreshed in every case.
	 */
	public void delete() {
		int cleConducteur = ((ComboBoxModel) this.getCbConducteur().getModel()).getSelectedCle();
		boolean dayDeleted = this.deleteLJC(cleConducteur);
		boolean expensesDeleted = this.deleteExpenses(cleConducteur);
		// On indique a l'utilisateur que la suppression a reussie
		if (dayDeleted || expensesDeleted)
			JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.deleteSucceed"));
		this.getPnlCal().updateCalendar();
	}

	public boolean deleteLJC(int cleConducteur) {
		// Returns false only when both fields are empty. A single filled field still leads to the
		// confirmation prompt.
		if (this.getTxtDebut().getText().equals("") && this.getTxtFin().getText().equals("")) {
			return false;
		}

		try {
			// The prompt is parented on the main frame, not on this dialog. It shows the raw text
			// of both fields.
			int i = JOptionPane.showOptionDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("calendar.deletion", this.getTxtDebut().getText(), this.getTxtFin().getText()), LanguageTranslator.getString("generics.warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null);
			// Anything but an explicit Yes cancels, including closing the dialog.
			if (i != JOptionPane.YES_OPTION) {
				return false;
			}
		} catch (Exception ex) {
			// If showing the prompt throws, the stack trace is printed and deletion goes ahead as
			// though confirmed.
			ex.printStackTrace();
		}

		Date debut = ConversionTime.stringToDate(this.getTxtDebut().getText(), "dd/MM/yyyy");
		Date fin = ConversionTime.stringToDate(this.getTxtFin().getText(), "dd/MM/yyyy");
		// A one-day range where debut equals fin still deletes that day.
		if (debut != null && fin != null && !fin.before(debut)) {
			// Faults for the whole range are loaded once and filtered by day inside the loop.
			Vector<Fault> toDel = Fault.loadList(cleConducteur, debut, fin);
			while (debut.compareTo(fin) <= 0) {
				LienJourConducteur tmp = new LienJourConducteur();
				// Only days that have a day record are deleted. Only those days also lose their
				// faults of types 1, 2, 3 and 4.
				if (tmp.load(cleConducteur, new Timestamp(debut.getTime()))) {
					tmp.delete();
					for (Fault fault : toDel)
						if (fault.getDay().equals(debut) && (fault.getType() == 4 || fault.getType() == 2 || fault.getType() == 3 || fault.getType() == 1))
							fault.delete();
				}
				debut = ConversionTime.addDay(debut, 1);
			}
		}
		// Returns true after any confirmed attempt, even one that deleted nothing, so delete() may
		// report success.
		this.getTxtDebut().setText("");
		this.getTxtFin().setText("");
		return true;
	}

	public boolean deleteExpenses(int cleConducteur) {
		// Follows deleteLJC: empty fields or a declined prompt return false, and anything else
		// returns true.
		if (this.getTxtBeginExpenses().getText().equals("") && this.getTxtEndExpenses().getText().equals("")) {
			return false;
		}
		try {
			int i = JOptionPane.showOptionDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("expenses.deletion", this.getTxtBeginExpenses().getText(), this.getTxtEndExpenses().getText()), LanguageTranslator.getString("generics.warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null);
			// Anything but an explicit Yes cancels, including closing the dialog.
			if (i != JOptionPane.YES_OPTION) {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Date debut = ConversionTime.stringToDate(this.getTxtBeginExpenses().getText(), "dd/MM/yyyy");
		Date fin = ConversionTime.stringToDate(this.getTxtEndExpenses().getText(), "dd/MM/yyyy");
		if (debut != null && fin != null && !fin.before(debut)) {
			// As in saveExpensesPeriod, this stays null without the consult right and is then
			// passed to find as null.
			Vector<ExpensesValidation> expValids = null;
			if (ConnexionSettings.getInstance().isConsultable("EXPENSES_VALIDATION"))
				expValids = ExpensesValidation.loadList(cleConducteur, debut, fin);
			Vector<Fault> toDel = Fault.loadList(cleConducteur, debut, fin);
			Vector<DriverExpenses> de = DriverExpenses.loadList(0, cleConducteur, debut, fin);
			// Expenses on validated days are kept and dropped from de, and the others are deleted.
			// After the loop, de holds only the deleted lines. Stepping x back after a removal
			// keeps the next element from being skipped.
			for (int x = 0; x < de.size(); x++) {
				DriverExpenses deToDel = de.get(x);
				if (ExpensesValidation.find(expValids, cleConducteur, deToDel.getDate()).size() != 0) {
					de.remove(x);
					x--;
				} else
					deToDel.delete();
			}
			// For each day in the range where a line was deleted, removes that day's faults of
			// types 1 and 2. Days whose expenses were all validated keep their faults.
			while (debut.compareTo(fin) <= 0) {
				if (DriverExpenses.find(de, cleConducteur, debut).size() != 0) {
					for (Fault fault : toDel) {
						if (fault.getDay().equals(debut) && (fault.getType() == 2 || fault.getType() == 1))
							fault.delete();
					}
				}
				debut = ConversionTime.addDay(debut, 1);
			}
		}
		this.getTxtBeginExpenses().setText("");
		this.getTxtEndExpenses().setText("");
		return true;
	}

	/**
	 * This method initializes btnQuitter
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnQuitter() {
		// Quit goes through this class's dispose(), so both listener registrations are removed.
		if (this.btnQuitter == null) {
			this.btnQuitter = new JButton();
			this.btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			this.btnQuitter.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					NewDialogCalendrier.this.dispose();
				}
			});
		}
		return this.btnQuitter;
	}

	/**
	 * This method initializes btnEffacer
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnEffacer() {
		// Starts disabled. Only the driver combo's listener enables it, once a driver with a
		// non-zero key is selected.
		if (this.btnEffacer == null) {
			this.btnEffacer = new JButton();
			this.btnEffacer.setText(LanguageTranslator.getString("button.delete"));
			this.btnEffacer.setEnabled(false);
			this.btnEffacer.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					NewDialogCalendrier.this.delete();
				}
			});
		}
		return this.btnEffacer;
	}

	/**
	 * This method initializes pnlCal
	 * 
	 * @return NewPnlCalendrier
	 */
	private NewPnlCalendrier getPnlCal() {
		// The panel receives this dialog. The driver listener and the save and delete methods call
		// it to show and refresh the calendar.
		if (this.pnlCal == null) {
			this.pnlCal = new NewPnlCalendrier(this);
		}
		return this.pnlCal;
	}

	/**
	 * This method initializes txtBeginExpenses
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtBeginExpenses() {
		// The start of the expense range, with the same picker and the same dd/MM/yyyy parsing as
		// the absence fields.
		if (this.txtBeginExpenses == null) {
			this.txtBeginExpenses = new JTextField();
			this.txtBeginExpenses.setPreferredSize(new Dimension(70, 20));
			this.txtBeginExpenses.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					Fonctions.afficheCalendrier(NewDialogCalendrier.this.getTxtBeginExpenses());
				}
			});
		}
		return this.txtBeginExpenses;
	}

	/**
	 * This method initializes txtEndExpenses
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtEndExpenses() {
		// The end of the expense range, parsed by enregistrer and deleteExpenses.
		if (this.txtEndExpenses == null) {
			this.txtEndExpenses = new JTextField();
			this.txtEndExpenses.setPreferredSize(new Dimension(70, 20));
			this.txtEndExpenses.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					Fonctions.afficheCalendrier(NewDialogCalendrier.this.getTxtEndExpenses());
				}
			});
		}
		return this.txtEndExpenses;
	}

	/**
	 * This method initializes cbExpenses
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbExpenses() {
		// Lists the expense types. The selected entry's amount and key are used for each line
		// written. A t_frais table event rebuilds the model.
		if (this.cbExpenses == null) {
			this.cbExpenses = new JComboBox();
			this.cbExpenses.setModel(new ComboBoxModel(ExpensesType.getList(), true, null));
		}
		return this.cbExpenses;
	}

	/**
	 * This method initializes pnlAbs
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlAbs() {
		// All items sit on row 0. From label, start field, to label in column 2, end field in
		// column 3, day type combo in column 4 (the only one that stretches), Saturday in column
		// 5, Sunday in column 6.
		if (this.pnlAbs == null) {
			GridBagConstraints gbcCbSunAbs = new GridBagConstraints();
			gbcCbSunAbs.gridx = 6;
			gbcCbSunAbs.insets = new Insets(0, 3, 0, 0);
			gbcCbSunAbs.gridy = 0;
			GridBagConstraints gbcCbSatAbs = new GridBagConstraints();
			gbcCbSatAbs.gridx = 5;
			gbcCbSatAbs.insets = new Insets(0, 3, 0, 0);
			gbcCbSatAbs.gridy = 0;
			GridBagConstraints gbcCbJour = new GridBagConstraints();
			gbcCbJour.fill = GridBagConstraints.BOTH;
			gbcCbJour.gridx = 4;
			gbcCbJour.gridy = 0;
			gbcCbJour.weightx = 1.0;
			gbcCbJour.insets = new Insets(0, 5, 0, 0);
			GridBagConstraints gbcTxtFin = new GridBagConstraints();
			gbcTxtFin.fill = GridBagConstraints.NONE;
			gbcTxtFin.gridy = 0;
			gbcTxtFin.weightx = 0;
			gbcTxtFin.gridx = 3;
			GridBagConstraints gbcLblFin = new GridBagConstraints();
			gbcLblFin.insets = new Insets(0, 3, 0, 3);
			gbcLblFin.gridy = 0;
			gbcLblFin.gridx = 2;
			GridBagConstraints gbcTxtDebut = new GridBagConstraints();
			gbcTxtDebut.fill = GridBagConstraints.NONE;
			// The start label and field are placed after the previous component in the row.
			gbcTxtDebut.gridy = GridBagConstraints.RELATIVE;
			gbcTxtDebut.weightx = 0.0D;
			gbcTxtDebut.gridx = GridBagConstraints.RELATIVE;
			GridBagConstraints gbcLblDebut = new GridBagConstraints();
			gbcLblDebut.insets = new Insets(0, 3, 0, 3);
			gbcLblDebut.gridy = GridBagConstraints.RELATIVE;
			gbcLblDebut.gridx = GridBagConstraints.RELATIVE;
			this.lblFin = new JLabel();
			this.lblFin.setText(LanguageTranslator.getString("calendar.to"));
			this.lblDebut = new JLabel();
			this.lblDebut.setText(LanguageTranslator.getString("calendar.from"));
			this.pnlAbs = new JPanel();
			// Uses the "calendar.absPeriod" title.
			this.pnlAbs.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("calendar.absPeriod"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			this.pnlAbs.setLayout(new GridBagLayout());
			this.pnlAbs.add(this.lblDebut, gbcLblDebut);
			this.pnlAbs.add(this.getTxtDebut(), gbcTxtDebut);
			this.pnlAbs.add(this.lblFin, gbcLblFin);
			this.pnlAbs.add(this.getTxtFin(), gbcTxtFin);
			this.pnlAbs.add(this.getCbJour(), gbcCbJour);
			this.pnlAbs.add(this.getCbSatAbs(), gbcCbSatAbs);
			this.pnlAbs.add(this.getCbSunAbs(), gbcCbSunAbs);
		}
		return this.pnlAbs;
	}

	/**
	 * This method initializes cbSatAbs
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbSatAbs() {
		// savePeriode reads this box and the Sunday one below to decide whether weekend days get
		// an absence record.
		if (this.cbSatAbs == null) {
			this.cbSatAbs = new JCheckBox();
			this.cbSatAbs.setText(LanguageTranslator.getString("calendar.satIncluding"));
		}
		return this.cbSatAbs;
	}

	/**
	 * This method initializes cbSunAbs
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbSunAbs() {
		if (this.cbSunAbs == null) {
			this.cbSunAbs = new JCheckBox();
			this.cbSunAbs.setText(LanguageTranslator.getString("calendar.sunIncluding"));
		}
		return this.cbSunAbs;
	}

	/**
	 * This method initializes cbSatExp
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbSatExp() {
		// saveExpensesPeriod reads this box and the Sunday one below to decide whether weekend
		// days get an expense line.
		if (this.cbSatExp == null) {
			this.cbSatExp = new JCheckBox();
			this.cbSatExp.setText(LanguageTranslator.getString("calendar.satIncluding"));
		}
		return this.cbSatExp;
	}

	/**
	 * This method initializes cbSunExp
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbSunExp() {
		if (this.cbSunExp == null) {
			this.cbSunExp = new JCheckBox();
			this.cbSunExp.setText(LanguageTranslator.getString("calendar.sunIncluding"));
		}
		return this.cbSunExp;
	}

	/**
	 * This method initializes pnlQuickInput
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlQuickInput() {
		// The ButtonGroup lets at most one of the two quick-input boxes be selected at a time.
		if (this.pnlQuickInput == null) {
			GridBagConstraints gbcCbExpense = new GridBagConstraints();
			gbcCbExpense.gridx = 1;
			gbcCbExpense.gridy = 0;
			this.pnlQuickInput = new JPanel();
			this.pnlQuickInput.setLayout(new GridBagLayout());
			this.pnlQuickInput.add(this.getCbMissingDay(), new GridBagConstraints());
			this.pnlQuickInput.add(this.getCbExpense(), gbcCbExpense);
			ButtonGroup tmp = new ButtonGroup();
			tmp.add(this.getCbMissingDay());
			tmp.add(this.getCbExpense());
		}
		return this.pnlQuickInput;
	}

	/**
	 * This method initializes cbMissingDay
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbMissingDay() {
		if (this.cbMissingDay == null) {
			this.cbMissingDay = new JCheckBox();
			// The text is fixed, not looked up through LanguageTranslator, so update() leaves it
			// unchanged.
			this.cbMissingDay.setText("Saisie rapide des journ\u00e9es suppl\u00e9mentaires");
		}
		return this.cbMissingDay;
	}

	/**
	 * Reports the quick-day box state for callers outside this class.
	 */
	public boolean isQuickDay() {
		return this.getCbMissingDay().isSelected();
	}

	/**
	 * This method initializes cbExpense
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbExpense() {
		if (this.cbExpense == null) {
			this.cbExpense = new JCheckBox();
			this.cbExpense.setText("Saisie rapide des frais");
		}
		return this.cbExpense;
	}

	/**
	 * Reports the quick-expense box state. Through the ButtonGroup it is never true while
	 * isQuickDay is.
	 */
	public boolean isQuickExpense() {
		return this.getCbExpense().isSelected();
	}

	/**
	 * This method initializes cbForeign
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbForeign() {
		if (this.cbForeign == null) {
			// The caption is translated once, at creation. saveExpensesPeriod turns the box state
			// into type 1 or 0 and stores it on each new line.
			this.cbForeign = new JCheckBox(LanguageTranslator.getString("expenses.foreign"));
		}
		return this.cbForeign;
	}

}
