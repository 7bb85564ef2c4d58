/*
 * Modal dialog for creating or editing a vehicle intervention: type, date, km, performer, two
 * costs, state and attached files. The Save button runs check(), which marks every invalid field
 * at once, then add(), which writes the values through Intervention.compareAndUpdate inside a
 * database transaction that is committed on success and rolled back otherwise. Callers must first
 * call setSelectedVehicle (new record) or setIntervention (edit). These fill `selected` and
 * `ioList`, which the date listener, add() and the attachment actions all read. Widgets are built
 * lazily by their getters, and the attachment panel's export and show buttons go to saveFile and
 * showFile.
 */
package transpo.system.ui.views;

import fr.bradevio.component.JNotificationFrame;
import fr.bradevio.connexion.TimsSession;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.ElementArbre;
import fr.bradevio.data.bdd.Intervention;
import fr.bradevio.data.bdd.InterventionType;
import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Color;
import java.awt.Desktop;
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
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.LMFileAttachment;
import transpo.system.ui.modele.LMSavableFile;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.sync.SynchronizedOptionDialog;
import transpo.system.util.FileManager;
import transpo.system.util.Fonctions;
import transpo.system.util.messaging.MessageSystemManager;

/**
 * Each widget field stays null until its getter first builds it, and the rest of the class reaches
 * widgets only through those getters, so the order in which panels are assembled does not matter.
 */
public class DialogIntervention extends JDialog {
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel pnlBtn = null;
	private JButton btnSave = null;
	private JButton btnCancel = null;
	private JPanel pnlContent = null;
	private JLabel lblVehicle = null;
	private JPanel pnlData = null;
	private JLabel lblDate = null;
	private JLabel lblKm = null;
	private JLabel lblPerformer = null;
	private JLabel lblCost = null;
	private JLabel lblType = null;
	private JTextField txtDate = null;
	private JTextField txtKm = null;
	private JTextField txtPerformer = null;
	private JTextField txtCost = null;
	private JComboBox cbType = null;
	private JTextField txtVehicle = null;
	/**
	 * Vehicle the intervention belongs to, set only by setSelectedVehicle; its key is saved by
	 * add(), and FileManager stores and finds attachment files under it.
	 */
	private Vehicule selected = null;
	/**
	 * Usage records of the selected vehicle, scanned in list order by the date field's click
	 * listener to suggest a km value.
	 */
	private Vector<VehicleUsed> ioList = null;
	private JTextField txtMo = null;
	private JLabel lblMo = null;
	private JLabel lblState = null;
	private JComboBox cbState = null;
	/**
	 * Intervention being edited; null means add mode. Once add() has created an instance it stays
	 * here, so later saves from the same dialog update that same object.
	 */
	private Intervention toShow = null;
	private PnlAttachment pnlAttachment = null;

	/**
	 * Constructeur
	 * 
	 * @param owner
	 */
	public DialogIntervention(final Frame owner) {
		super(owner);
		initialize();
		// Records a visit under this class's fully qualified name in the session singleton.
		TimsSession.getInstance().addVisit(this.getClass().getName());
	}

	/**
	 * Initialisations
	 */
	private void initialize() {
		// The size is set before setLocationRelativeTo, which centres the dialog using its current
		// size.
		setSize(550, 290);
		setTitle(LanguageTranslator.getString("intervention.add.title"));
		// Being modal, setVisible(true) blocks the caller until the dialog is disposed by Save or
		// Cancel.
		setModal(true);
		setLocationRelativeTo(getParent());
		setContentPane(getJContentPane());
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			// Form content sits at cell (0,0) and takes the spare space, attachments sit to its
			// right at (1,0), and the button row goes below the form, aligned east.
			final GridBagConstraints contentConstraints = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1., 1., GridBagConstraints.BOTH, -1,
					new Insets(0, 2, 0, 2));
			final GridBagConstraints gcbAttachment = Fonctions.getGridBagConstraints(1, 0, 1, 1, 1., 0., GridBagConstraints.BOTH, -1,
					new Insets(0, 2, 0, 2));
			final GridBagConstraints buttonsConstraints = Fonctions.getGridBagConstraints(0, 1, 1, 1, 1., 0., GridBagConstraints.VERTICAL,
					GridBagConstraints.EAST, new Insets(5, 5, 5, 5));
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getPnlContent(), contentConstraints);
			jContentPane.add(getPnlBtn(), buttonsConstraints);
			jContentPane.add(getPnlAttachment(), gcbAttachment);
		}
		return jContentPane;
	}

	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			// Cancel is placed at gridx 0 and Save at gridx 1, so Cancel appears on the left even
			// though it is added second.
			final GridBagConstraints cancelConstraints = new GridBagConstraints();
			cancelConstraints.gridx = 0;
			cancelConstraints.insets = new Insets(0, 0, 0, 1);
			cancelConstraints.gridy = 0;
			final GridBagConstraints saveConstraints = new GridBagConstraints();
			saveConstraints.gridx = 1;
			saveConstraints.gridy = 0;
			pnlBtn = new JPanel();
			pnlBtn.setLayout(new GridBagLayout());
			pnlBtn.add(getBtnSave(), saveConstraints);
			pnlBtn.add(getBtnCancel(), cancelConstraints);
		}
		return pnlBtn;
	}

	/**
	 * This method initializes button
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnSave() {
		if (btnSave == null) {
			btnSave = new JButton();
			btnSave.setPreferredSize(new Dimension(25, 25));
			// The icon path is read from the resource bundle under the key, then resolved through
			// the class loader.
			btnSave.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_valid"))));
			btnSave.setToolTipText(LanguageTranslator.getString("button.valid"));
			btnSave.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					// The dialog closes only when the save succeeds; otherwise it stays open with
					// the invalid fields highlighted by check().
					if (add()) {
						dispose();
					}
				}
			});
		}
		return btnSave;
	}

	/**
	 * Returns true only if check() passes and compareAndUpdate reports success, which is also the
	 * only case that commits; a failed update is rolled back and leaves the dialog open.
	 */
	public boolean add() {
		boolean toReturn = false;
		if (!check()) {
			return false;
		}
		// check() has already rejected a null vehicle, a non-integer km and a non-float cost or
		// labour cost, so these parses are reached only with validated text. The date format is
		// not checked, so the date conversion may still fail here.
		final int vehicleId = selected.getCleVehicule();
		// A key of 0 has already been rejected by check(), so this is a real intervention type
		// key.
		final int interventionId = ((ComboBoxModel) getCbType().getModel()).getSelectedCle();
		final Date day = ConversionTime.stringToDate(getTxtDate().getText(), "dd/MM/yyyy");
		final int km = Integer.parseInt(getTxtKm().getText());
		final Float moCost = Float.parseFloat(getTxtMo().getText());
		final Float cost = Float.parseFloat(getTxtCost().getText());
		// Attachment names are joined with a leading ';' before each one, and the first ';' is
		// removed at save time. For example a.pdf and b.jpg give ";a.pdf;b.jpg" and then
		// "a.pdf;b.jpg"; an empty list stores null. loadAttachment splits on the same separator.
		String attachment = "";
		// Récupération des fichiers
		final Enumeration<?> files = ((LMFileAttachment) getPnlAttachment().getListAttachment().getModel()).getFiles();
		while (files.hasMoreElements()) {
			attachment += ";" + files.nextElement().toString();
		}

		if (toShow == null) {
			// Tentative d'ajout
			toShow = new Intervention();
		}
		// The transaction must be open before compareAndUpdate so that its outcome can decide
		// between commit and rollback.
		BddTransport.getInstance().startTransaction();
		// The state is passed as the combo index 0 to 2, since check() rejects index 3.
		toReturn = toShow.compareAndUpdate(interventionId, vehicleId, day, km, getTxtPerformer().getText(), moCost, cost,
				getCbState().getSelectedIndex(), (attachment.equals("") ? null : attachment.substring(1)));
		if (!toReturn) {
			BddTransport.getInstance().rollback();
		} else {
			BddTransport.getInstance().commit();
		}
		return toReturn;
	}

	/**
	 * Vérification des champs remplis par l'utilisateurs
	 * 
	 * @return
	 */
	public boolean check() {
		// Every field is checked without stopping at the first error, so all invalid fields turn
		// pink and get a tooltip in one pass; valid fields are reset to white.
		boolean toReturn = true;
		// Vérification véhicule
		if (selected == null) {
			getTxtVehicle().setBackground(new Color(255, 192, 203));
			getTxtVehicle().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		} else {
			getTxtVehicle().setBackground(Color.white);
		}

		// Vérification du type d'intervention
		if (((ComboBoxModel) getCbType().getModel()).getSelectedCle() == 0) {
			getCbType().setBackground(new Color(255, 192, 203));
			getCbType().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		}

		// Vérification km
		if (getTxtKm().getText().equals("") || !Fonctions.isInt(getTxtKm().getText())) {
			getTxtKm().setBackground(new Color(255, 192, 203));
			getTxtKm().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		} else {
			getTxtKm().setBackground(Color.white);
		}
		// Vérification intervenant
		if (getTxtPerformer().getText().equals("")) {
			getTxtPerformer().setBackground(new Color(255, 192, 203));
			getTxtPerformer().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		} else {
			getTxtPerformer().setBackground(Color.white);
		}
		// Vérification date
		if (getTxtDate().getText().equals("")) {
			getTxtDate().setBackground(new Color(255, 192, 203));
			getTxtDate().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		} else {
			getTxtDate().setBackground(Color.white);
		}
		// Vérification coût
		if (getTxtCost().getText().equals("") || !Fonctions.isFloat(getTxtCost().getText())) {
			getTxtCost().setBackground(new Color(255, 192, 203));
			getTxtCost().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		} else {
			getTxtCost().setBackground(Color.white);
		}
		// Vérification coût main d'oeuvre
		if (getTxtMo().getText().equals("") || !Fonctions.isFloat(getTxtMo().getText())) {
			getTxtMo().setBackground(new Color(255, 192, 203));
			getTxtMo().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		} else {
			getTxtMo().setBackground(Color.white);
		}
		// Vérification état
		if (getCbState().getSelectedIndex() == 3) {
			getCbState().setBackground(new Color(255, 192, 203));
			getCbState().setToolTipText(LanguageTranslator.getString("message.state.suggestedError"));
			toReturn = false;
		} else {
			getCbState().setBackground(Color.white);
		}
		return toReturn;
	}

	/**
	 * This method initializes button
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setPreferredSize(new Dimension(25, 25));
			btnCancel.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_sup"))));
			btnCancel.setToolTipText(LanguageTranslator.getString("button.cancel"));
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					dispose();
				}
			});
		}
		return btnCancel;
	}

	private JPanel getPnlContent() {
		if (pnlContent == null) {
			// The data panel goes in row 1 of pnlContent with 5-pixel insets, filling both
			// directions.
			final GridBagConstraints dataConstraints = new GridBagConstraints();
			dataConstraints.gridx = 0;
			dataConstraints.fill = GridBagConstraints.BOTH;
			dataConstraints.weightx = 1.0;
			dataConstraints.weighty = 1.0;
			dataConstraints.insets = new Insets(5, 5, 5, 5);
			dataConstraints.gridy = 1;

			pnlContent = new JPanel();
			pnlContent.setLayout(new GridBagLayout());
			pnlContent.add(getPnlData(), dataConstraints);
		}
		return pnlContent;
	}

	private JPanel getPnlData() {
		if (pnlData == null) {
			// Column 0 holds labels anchored west and column 1 holds inputs. Rows are 0 vehicle, 1
			// type, 2 date, 3 km, 4 performer, 5 cost, 6 txtMo, 7 state.
			final GridBagConstraints cbStateConstraints = new GridBagConstraints();
			cbStateConstraints.fill = GridBagConstraints.BOTH;
			cbStateConstraints.gridy = 7;
			cbStateConstraints.weightx = 1.0;
			cbStateConstraints.insets = new Insets(5, 0, 0, 5);
			cbStateConstraints.gridx = 1;
			final GridBagConstraints lblStateConstraints = new GridBagConstraints();
			lblStateConstraints.gridx = 0;
			lblStateConstraints.insets = new Insets(5, 5, 0, 0);
			lblStateConstraints.anchor = GridBagConstraints.WEST;
			lblStateConstraints.gridy = 7;
			lblState = new JLabel();
			lblState.setText(LanguageTranslator.getString("generics.state"));
			final GridBagConstraints lblMoConstraints = new GridBagConstraints();
			lblMoConstraints.gridx = 0;
			lblMoConstraints.anchor = GridBagConstraints.WEST;
			lblMoConstraints.insets = new Insets(5, 5, 0, 0);
			lblMoConstraints.gridy = 6;
			lblMo = new JLabel();
			lblMo.setText(LanguageTranslator.getString("generics.moCost"));
			final GridBagConstraints txtMoConstraints = new GridBagConstraints();
			txtMoConstraints.fill = GridBagConstraints.BOTH;
			txtMoConstraints.gridy = 6;
			txtMoConstraints.weightx = 1.0;
			txtMoConstraints.insets = new Insets(5, 0, 0, 5);
			txtMoConstraints.gridx = 1;
			final GridBagConstraints txtVehicleConstraints = new GridBagConstraints();
			txtVehicleConstraints.fill = GridBagConstraints.BOTH;
			txtVehicleConstraints.gridy = 0;
			txtVehicleConstraints.weightx = 1.0;
			txtVehicleConstraints.gridx = 1;
			final GridBagConstraints spareConstraints = new GridBagConstraints();
			spareConstraints.fill = GridBagConstraints.HORIZONTAL;
			spareConstraints.gridx = 1;
			spareConstraints.gridy = 0;
			spareConstraints.weightx = 2.0;
			spareConstraints.weighty = 1.0;
			spareConstraints.insets = new Insets(0, 0, 0, 5);
			final GridBagConstraints lblVehicleConstraints = new GridBagConstraints();
			lblVehicleConstraints.anchor = GridBagConstraints.WEST;
			lblVehicleConstraints.gridx = 0;
			lblVehicleConstraints.gridy = 0;
			lblVehicleConstraints.insets = new Insets(0, 5, 0, 5);
			final GridBagConstraints cbTypeConstraints = new GridBagConstraints();
			cbTypeConstraints.fill = GridBagConstraints.BOTH;
			cbTypeConstraints.gridy = 1;
			cbTypeConstraints.weightx = 1.0;
			cbTypeConstraints.insets = new Insets(5, 0, 0, 5);
			cbTypeConstraints.gridx = 1;
			final GridBagConstraints txtCostConstraints = new GridBagConstraints();
			txtCostConstraints.fill = GridBagConstraints.BOTH;
			txtCostConstraints.gridy = 5;
			txtCostConstraints.weightx = 1.0;
			txtCostConstraints.insets = new Insets(5, 0, 0, 5);
			txtCostConstraints.gridx = 1;
			final GridBagConstraints txtPerformerConstraints = new GridBagConstraints();
			txtPerformerConstraints.fill = GridBagConstraints.BOTH;
			txtPerformerConstraints.gridy = 4;
			txtPerformerConstraints.weightx = 1.0;
			txtPerformerConstraints.insets = new Insets(5, 0, 0, 5);
			txtPerformerConstraints.gridx = 1;
			final GridBagConstraints txtKmConstraints = new GridBagConstraints();
			txtKmConstraints.fill = GridBagConstraints.BOTH;
			txtKmConstraints.gridy = 3;
			txtKmConstraints.weightx = 1.0;
			txtKmConstraints.insets = new Insets(5, 0, 0, 5);
			txtKmConstraints.gridx = 1;
			final GridBagConstraints txtDateConstraints = new GridBagConstraints();
			// The date field fills only vertically with no right inset, so it keeps its 70-pixel
			// preferred width instead of stretching like the other inputs.
			txtDateConstraints.fill = GridBagConstraints.VERTICAL;
			txtDateConstraints.gridy = 2;
			txtDateConstraints.weightx = 1.0;
			txtDateConstraints.insets = new Insets(5, 0, 0, 0);
			txtDateConstraints.gridx = 1;
			final GridBagConstraints lblTypeConstraints = new GridBagConstraints();
			lblTypeConstraints.gridx = 0;
			lblTypeConstraints.anchor = GridBagConstraints.WEST;
			lblTypeConstraints.insets = new Insets(5, 5, 0, 0);
			lblTypeConstraints.gridy = 1;
			lblType = new JLabel();
			lblType.setText(LanguageTranslator.getString("intervention.type"));
			final GridBagConstraints lblCostConstraints = new GridBagConstraints();
			lblCostConstraints.gridx = 0;
			lblCostConstraints.anchor = GridBagConstraints.WEST;
			lblCostConstraints.insets = new Insets(5, 5, 0, 0);
			lblCostConstraints.gridy = 5;
			lblCost = new JLabel();
			lblCost.setText(LanguageTranslator.getString("generics.cost"));
			final GridBagConstraints lblPerformerConstraints = new GridBagConstraints();
			lblPerformerConstraints.gridx = 0;
			lblPerformerConstraints.anchor = GridBagConstraints.WEST;
			lblPerformerConstraints.insets = new Insets(5, 5, 0, 0);
			lblPerformerConstraints.gridy = 4;
			lblPerformer = new JLabel();
			lblPerformer.setText(LanguageTranslator.getString("intervention.performer"));
			final GridBagConstraints lblKmConstraints = new GridBagConstraints();
			lblKmConstraints.gridx = 0;
			lblKmConstraints.anchor = GridBagConstraints.WEST;
			lblKmConstraints.insets = new Insets(5, 5, 0, 0);
			lblKmConstraints.gridy = 3;
			lblKm = new JLabel();
			lblKm.setText(LanguageTranslator.getString("generics.km"));
			final GridBagConstraints lblDateConstraints = new GridBagConstraints();
			lblDateConstraints.gridx = 0;
			lblDateConstraints.anchor = GridBagConstraints.WEST;
			lblDateConstraints.insets = new Insets(5, 5, 0, 0);
			lblDateConstraints.gridy = 2;
			lblVehicle = new JLabel();
			lblVehicle.setText(LanguageTranslator.getString("generics.vehicle"));
			lblDate = new JLabel();
			lblDate.setText(LanguageTranslator.getString("generics.date"));
			pnlData = new JPanel();
			pnlData.setLayout(new GridBagLayout());
			pnlData.add(lblDate, lblDateConstraints);
			pnlData.add(lblKm, lblKmConstraints);
			pnlData.add(lblPerformer, lblPerformerConstraints);
			pnlData.add(lblCost, lblCostConstraints);
			pnlData.add(lblType, lblTypeConstraints);
			pnlData.add(getTxtDate(), txtDateConstraints);
			pnlData.add(getTxtKm(), txtKmConstraints);
			pnlData.add(getTxtPerformer(), txtPerformerConstraints);
			pnlData.add(getTxtCost(), txtCostConstraints);
			pnlData.add(getCbType(), cbTypeConstraints);
			pnlData.add(lblVehicle, lblVehicleConstraints);
			pnlData.add(getTxtVehicle(), txtVehicleConstraints);
			pnlData.add(getTxtMo(), txtMoConstraints);
			pnlData.add(lblMo, lblMoConstraints);
			pnlData.add(lblState, lblStateConstraints);
			pnlData.add(getCbState(), cbStateConstraints);
		}
		return pnlData;
	}

	private JTextField getTxtDate() {
		if (txtDate == null) {
			txtDate = new JTextField();
			txtDate.setPreferredSize(new Dimension(70, 20));
			// A click opens the calendar through Fonctions.afficheCalendrier. Only when that
			// returns true is a km value suggested from ioList for the chosen date.
			txtDate.addMouseListener(new MouseAdapter() {
				public void mouseClicked(final MouseEvent e) {
					if (Fonctions.afficheCalendrier(getTxtDate())) {
						getTxtDate().setBackground(Color.white);
						int km = 0;
						boolean found = false;
						final Date selectedDay = ConversionTime.stringToDate(getTxtDate().getText(), "dd/MM/yyyy");

						// Records missing either date are skipped. km takes the start km of each
						// complete record scanned, so with no match it ends as the last complete
						// record's start km, or 0 if none. Example: records ending 10/01 at 5000
						// and 20/01 at 5400; choosing 15/01 stops on the second and gives 5400
						// marked reachable, while 25/01 gives 5400 marked unreachable.
						for (final VehicleUsed vehicleUsed : ioList) {
							if (vehicleUsed.getDateDebut() == null || vehicleUsed.getDateFin() == null) {
								continue;
							}
							final Date end = vehicleUsed.getDateFin();
							km = vehicleUsed.getKmDebut();
							// Première utilisation se terminant après la date choisie, avec un comptage correct
							if (selectedDay.before(end) && vehicleUsed.getLecteur() == 0 && vehicleUsed.getKmDebut() >= 0
									&& vehicleUsed.getKmDebut() < 16000000) {
								TimsLogger.debug("#DialogIntervention.getTxtDate# before end " + vehicleUsed.getDateDebut() + " "
										+ vehicleUsed.getDateFin() + " " + vehicleUsed.getKmDebut() + " " + vehicleUsed.getKmFin());
								found = true;
								break;
							}
						}
						// The suggested km is written whether or not a match was found; only the
						// colour and tooltip show the difference.
						getTxtKm().setText(String.valueOf(km));
						if (found) {
							getTxtKm().setBackground(Color.white);
							getTxtKm().setToolTipText(LanguageTranslator.getString("intervention.reacheable"));
						} else {
							// A pale yellow background (250,233,145) marks a suggestion that comes
							// from no matching record.
							getTxtKm().setBackground(new Color(250, 233, 145));
							getTxtKm().setToolTipText(LanguageTranslator.getString("intervention.unreacheable"));
						}
					}
				}
			});
		}
		return txtDate;
	}

	private JTextField getTxtKm() {
		if (txtKm == null) {
			txtKm = new JTextField();
			txtKm.addKeyListener(new KeyAdapter() {
				public void keyTyped(final KeyEvent e) {
				}
			});
		}
		return txtKm;
	}

	private JTextField getTxtPerformer() {
		if (txtPerformer == null) {
			txtPerformer = new JTextField();
		}
		return txtPerformer;
	}

	private JTextField getTxtCost() {
		if (txtCost == null) {
			txtCost = new JTextField();
		}
		return txtCost;
	}

	@SuppressWarnings("unchecked")
	private JComboBox getCbType() {
		if (cbType == null) {
			cbType = new JComboBox();
			// Listenner
			cbType.addItemListener(new ItemListener() {
				// Any real type selection overwrites the cost and txtMo fields with that type's
				// defaults, erasing values typed earlier; index 0 leaves them as they are.
				public void itemStateChanged(final ItemEvent e) {
					if (getCbType().getSelectedIndex() == 0) {
						return;
					}
					final InterventionType selectedType = (InterventionType) ((ComboBoxModel) getCbType().getModel()).getObjectAt(getCbType()
							.getSelectedIndex());
					getTxtCost().setText(String.valueOf(selectedType.getDefaultCost()));
					getTxtMo().setText(String.valueOf(selectedType.getMoCost()));
				}
			});
			// The model is built from InterventionType.loadList(false) plus a leading placeholder
			// labelled with the "select" text, which is why index 0 is ignored by the listener.
			final ComboBoxModel typeModel = new ComboBoxModel(InterventionType.loadList(false), true, LanguageTranslator.getString("generics.select"));
			cbType.setModel(typeModel);
		}
		return cbType;
	}

	private JTextField getTxtVehicle() {
		if (txtVehicle == null) {
			txtVehicle = new JTextField();
			// Disabled so the vehicle can be set only through setSelectedVehicle, never typed.
			txtVehicle.setEnabled(false);
		}
		return txtVehicle;
	}

	private JTextField getTxtMo() {
		if (txtMo == null) {
			txtMo = new JTextField();
		}
		return txtMo;
	}

	@SuppressWarnings("unchecked")
	private JComboBox getCbState() {
		if (cbState == null) {
			cbState = new JComboBox();
			// The insertion order fixes the index saved as the state: 0 done, 1 scheduled, 2
			// cancelled, 3 suggested. Reordering these lines changes which values are stored.
			cbState.addItem(LanguageTranslator.getString("generics.done"));
			cbState.addItem(LanguageTranslator.getString("generics.scheduled"));
			cbState.addItem(LanguageTranslator.getString("generics.cancelled"));
			cbState.addItem(LanguageTranslator.getString("generics.suggested"));
		}
		return cbState;
	}

	/**
	 * The vehicle's usage list is taken from the main frame's IO panel when the tree selection is
	 * a Vehicule and that panel already has a list. Otherwise it is loaded from the database by
	 * vehicle key.
	 */
	public void setSelectedVehicle(final Vehicule vehicle) {
		selected = vehicle;
		getTxtVehicle().setText(selected.toString());
		// On récupère l'ensemble des ios du véhicule si on les possède déjà, sinon on doit les chercher
		final ElementArbre elt = MainFrameTransport.getInstance().getTree().getSelected();
		ioList = (elt instanceof Vehicule && MainFrameTransport.getInstance().getPnlIO().getIOList() != null) ? MainFrameTransport.getInstance()
				.getPnlIO().getIOList() : VehicleUsed.loadListVehicle(0, selected.getCleVehicule(), null, null);
		// Resets the attachment list to an empty model; in edit mode setIntervention calls
		// loadAttachment after this to fill it.
		getPnlAttachment().getListAttachment().setModel(new LMFileAttachment());
	}

	/**
	 * Permet de définir l'intervention à éditer et d'indiquer que la fenetre est une fenetre d'édition et non d'ajout
	 * 
	 * @param toShow
	 */
	public void setIntervention(final Intervention toShow) {
		// toShow is assigned first so that loadAttachment, called at the end, and a later add()
		// both act on this intervention.
		this.toShow = toShow;
		try {
			// If the vehicle lookup throws, the stack trace is printed and the remaining fields
			// are still filled in.
			setSelectedVehicle(Vehicule.getVehicule(null, toShow.getVehicleId()));
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		// Selecting the type fires the item listener, which writes the type's default costs; txtMo
		// and txtCost are set afterwards, so the stored costs replace those defaults.
		getCbType().setSelectedItem(((ComboBoxModel) getCbType().getModel()).getLabel(toShow.getTypeId()));
		getTxtDate().setText(ConversionTime.dateToString(toShow.getDay(), "dd/MM/yyyy"));
		getTxtKm().setText(String.valueOf(toShow.getKm()));
		getTxtPerformer().setText(toShow.getPerformer());
		getTxtMo().setText(String.valueOf(toShow.getMoCost()));
		getTxtCost().setText(String.valueOf(toShow.getCost()));
		// Les états à partir de 3 sont affichés comme suggérés
		getCbState().setSelectedIndex(toShow.getState() >= 3 ? 3 : toShow.getState());
		// Chargement des pièces jointes
		getPnlAttachment().loadAttachment();
	}

	private PnlAttachment getPnlAttachment() {
		if (pnlAttachment == null) {
			// Anonymous subclass that supplies the load, delete and add behaviour of the
			// attachment list for this dialog.
			pnlAttachment = new PnlAttachment(2) {
				@Override
				public void loadAttachment() {
					// Splits the ';'-joined string produced by add() back into one list entry per
					// file; a null attachment gives an empty list.
					if (DialogIntervention.this.toShow.getAttachment() == null) {
						getListAttachment().setModel(new LMFileAttachment());
					} else {
						getListAttachment().setModel(new LMFileAttachment(DialogIntervention.this.toShow.getAttachment().split(";")));
					}
				}

				@Override
				public void deleteAttachment() {
					final SynchronizedOptionDialog dialog = new SynchronizedOptionDialog(LanguageTranslator.getString("message.delete.confirm"),
							LanguageTranslator.getString("generics.warning"));
					// The chosen option is read after run() returns, and nothing is removed unless
					// it is YES_OPTION.
					dialog.run();
					if (dialog.option == JOptionPane.YES_OPTION) {
						// Récupération de la sélection
						final int[] selected = getListAttachment().getSelectedIndices();
						// The notification names the file when exactly one is selected and uses
						// the generic plural label otherwise.
						final String file = (selected.length == 1) ? ((LMFileAttachment) getListAttachment().getModel()).getName(selected[0])
								: LanguageTranslator.getString("generics.files");
						final JNotificationFrame frame = JNotificationFrame.getFrame(JNotificationFrame.Corner.BOTTOM_RIGHT);
						frame.addMessage(LanguageTranslator.getString("attachment.title"),
								new JLabel(LanguageTranslator.getString("attachment.deleted.content", file)), Fonctions.getSuccessStatusIcon());
						// Suppression en partant de la fin pour ne pas décaler les indices restants
						for (int x = selected.length - 1; x >= 0; x--) {
							((LMFileAttachment) getListAttachment().getModel()).remove(selected[x]);
						}
						frame.showNotification(6);
					}
				}

				@Override
				public void addAttachment() {
					// Sélection et ajout du fichier dans un thread séparé
					new Thread() {
						public void run() {
							// The chooser runs on a new thread rather than the event thread, and
							// the list model is updated from that thread.
							final JFileChooser choix = new JFileChooser(".");
							choix.setApproveButtonText(LanguageTranslator.getString("button.add"));
							if (choix.showOpenDialog(MainFrameTransport.getInstance()) == JFileChooser.APPROVE_OPTION) {
								String attached = null;
								// On vérifie la taille du fichier avant l'ajout
								if (!Fonctions.checkFileSize(choix.getSelectedFile())) {
									return;
								}

								// On ajoute le fichier
								attached = FileManager.moveFile(DialogIntervention.this.selected, choix.getSelectedFile());
								// Trace système
								final JNotificationFrame frame = JNotificationFrame.getFrame(JNotificationFrame.Corner.BOTTOM_RIGHT);
								// On rafraichit la liste d'attachement s'il y a eu succès
								if (attached != null) {
									frame.addMessage(LanguageTranslator.getString("attachment.title"),
											new JLabel(LanguageTranslator.getString("attachment.added.content.intervention", choix
													.getSelectedFile().getName())), Fonctions.getSuccessStatusIcon());
									((LMFileAttachment) getListAttachment().getModel()).addElement(attached);
								}
								frame.showNotification(6);
							}
						};
					}.start();
				}
			};
			// Export copies the selected attachments to a folder chosen by the user; Show opens
			// them with the system's default application.
			pnlAttachment.getBtnExportAttachment().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					saveFile(pnlAttachment.getListAttachment(), true);
				}
			});
			pnlAttachment.getBtnShowAttachment().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					showFile(pnlAttachment.getListAttachment());
				}
			});
		}
		return pnlAttachment;
	}

	/**
	 * Sauvegarde en local les fichiers sélectionnés dans le répertoire choisi par l'utilisateur
	 */
	private void saveFile(final JList toSave, final boolean open) {
		// Each selected name is resolved through FileManager for the selected vehicle and copied
		// into the chosen directory under the same name. A missing file reports an error and the
		// loop goes on with the next one.
		final int selected[] = toSave.getSelectedIndices();
		final JFileChooser choix = new JFileChooser(".");
		choix.setApproveButtonText("Sauvegarder les fichiers dans");
		choix.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (choix.showOpenDialog(MainFrameTransport.getInstance()) == JFileChooser.APPROVE_OPTION) {
			final String cheminSave = choix.getSelectedFile().getAbsolutePath();
			for (int x = 0; x < selected.length; x++) {
				final String nomFichier = ((LMSavableFile) toSave.getModel()).getName(selected[x]);
				final File fichier = FileManager.getFile(this.selected, nomFichier);
				// Si le fichier n'a pas été trouvé
				if (fichier == null) {
					try {
						MessageSystemManager.error(null, LanguageTranslator.getString("generics.fileNotFound", nomFichier),
								LanguageTranslator.getString("generics.error"));
					} catch (final Exception ex) {
						// If showing the error itself throws, only a warning is logged, and the
						// stack trace is printed when Transport.debug is 1 or more.
						TimsLogger.warn("#DialogIntervention.run# InterruptedException on invokeAndWait ");
						if (Transport.debug >= 1) {
							ex.printStackTrace();
						}
					}
				} else {
					// On le copie en local
					Fonctions.copyLocalFile(fichier, new File(cheminSave, nomFichier), (java.lang.System.getProperty("URL") != null));
				}
			}
		}
	}

	/**
	 * Ouvre les fichiers sélectionnés
	 */
	private void showFile(final JList toShow) {
		// Returns early when nothing is selected. Each file is then looked up the same way as in
		// saveFile.
		final int selected[] = toShow.getSelectedIndices();
		if (selected.length == 0) {
			return;
		}

		for (int x = 0; x < selected.length; x++) {
			final String nomFichier = ((LMSavableFile) toShow.getModel()).getName(selected[x]);
			final File fichier = FileManager.getFile(this.selected, nomFichier);
			// Si le fichier n'a pas été trouvé
			if (fichier == null) {
				MessageSystemManager.error(null, LanguageTranslator.getString("generics.fileNotFound", nomFichier),
						LanguageTranslator.getString("generics.error"));
			} else {
				// Sinon on l'affiche
				if (Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
					try {
						Desktop.getDesktop().open(fichier);
					} catch (final IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
