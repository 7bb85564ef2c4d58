/*
 * Shows a dialog for listing, filtering, creating and editing development actions held as
 * DevAction records. A row of filter combo boxes and a date field drives reload, which fetches the
 * matching actions into the table and then clears the detail form. Picking a table row calls load,
 * which copies that action into the form's fields. The save button runs check to mark empty
 * required fields, then save writes the form back through compareAndUpdate, on the selected action
 * or on a new one, and reloads. Each component is built by a getter that creates it on first call
 * and caches it in its field; the field selected holds the action being edited, and null means a
 * new one.
 */
package transpo.system.ui.views.admin;

import fr.bradevio.component.JFittedComboBox;
import fr.bradevio.component.JTextDate;
import fr.bradevio.component.JTextHour;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActionPriority;
import fr.bradevio.data.bdd.DevAction;
import fr.bradevio.data.bdd.DevCategory;
import fr.bradevio.data.bdd.DevProduct;
import fr.bradevio.data.bdd.DevState;
import fr.bradevio.data.bdd.DevType;
import fr.bradevio.data.bdd.Utilisateur;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.TMDevAction;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class DialogAdminDev extends JDialog {

	//#################################
	//### DELACRATION DES ATTRIBUTS ###
	//#################################
	public static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;
	
	private JButton btnQuit = null;
	private JButton btnCreate = null;
	private JButton btnSave = null;
	private JPanel pnlBtn = null;
	
	private JPanel pnlFilter = null;
	private JTextDate txtFilterDate = null;
	private JFittedComboBox cbFilterCategory = null;
	private JFittedComboBox cbFilterManager = null;
	private JFittedComboBox cbFilterDetectionVersion = null;
	private JFittedComboBox cbFilterCorrectionVersion = null;
	private JFittedComboBox cbFilterType = null;
	private JFittedComboBox cbFilterPriority = null;
	private JFittedComboBox cbFilterState = null;
	private JTextField txtFilterKeywords = null;
	
	private JPanel pnlCompanyAction = null;
	
	
	private JPanel pnlTbl = null;
	private JScrollPane jspTbl = null;
	private JTable tblAction = null;
	
	private JPanel pnlContentTechnical = null;
	private JTextDate txtDateTechnical = null;
	private JTextHour txtHourTechnical = null;
	private JComboBox<String> cbViewLevel = null;
	private JComboBox<DevState> cbState = null;
	private JComboBox<DevCategory> cbCategory = null;
	private JComboBox<Utilisateur> cbManager = null;
	private JComboBox<DevProduct> cbDetectionVersion = null;
	private JComboBox<DevProduct> cbCorrectionVersion = null;
	private JComboBox<DevType> cbType = null;
	private JComboBox<ActionPriority> cbPriority = null;
	private JScrollPane jspPb = null;
	private JTextArea txtPbTechnical = null;
	private JScrollPane jspSolve = null;
	private JTextArea txtSolveTechnical = null;
	private JTextHour txtLengthIntervTechnical = null;
	private JTextField txtKeywords = null;
	private JTextField txtShortDescription = null;
	
	/**
	 * The action whose values the detail form shows. It is null after reload, after Create and at
	 * startup, so the next save builds a new DevAction instead of updating an existing one.
	 */
	private DevAction selected = null;

	//##########################
	//### DEFINITION DE LUI-MEME ###
	//##########################
	@Override
	public void dispose() {
		// Logs before the normal JDialog dispose. The Quit button closes the dialog through this
		// method, so it logs too.
		TimsLogger.verbose("#DialogCompany.dispose()#");
		super.dispose();
	}
	
	//########################
	//### DEFINTION DE SOI ###
	//########################

	public DialogAdminDev(Frame owner) {
		// JDialog(Frame) builds a dialog that is owned by the frame and is not modal, so the frame
		// stays usable while the dialog is open.
		super(owner);
		TimsLogger.verbose("#DialogCompanyAction()#");
		// initialize builds the whole component tree through the lazy getters. reload then fills
		// the table and resets the form, and it relies on those components already existing.
		initialize();
		reload();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// The size is set before setLocationRelativeTo so that centring on the parent uses the
		// final 1400 x 900 bounds.
		this.setBounds(new Rectangle(0, 0, 1400, 900));
		this.setLocationRelativeTo(this.getParent());
		this.setTitle(LanguageTranslator.getString("dev.action"));
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			// The content pane stacks the action table with its filters, the detail area and the
			// button panel. Each getter builds its subtree on this first call.
			jContentPane.add(getPnlTbl(), Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 1, 1, -1, new Insets(5, 5, 5, 5)));
			jContentPane.add(getPnlCompanyAction(), Fonctions.getGridBagConstraints(0, 2, 1, 1, 1, 1, 1, -1, new Insets(5, 5, 5, 5)));
			jContentPane.add(getPnlBtn(), Fonctions.getGridBagConstraints(0, 3, 1, 1, 0, 0, 2, -1, new Insets(5, 5, 5, 5)));
		}
		return jContentPane;
	}

	private JButton getBtnQuit() {
		if (btnQuit == null) {
			btnQuit = new JButton();
			btnQuit.setText(LanguageTranslator.getString("button.quit"));
			btnQuit.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Disposes the dialog directly and does not prompt, so any unsaved edits in
					// the form are lost.
					DialogAdminDev.this.dispose();
				}
			});
		}
		return btnQuit;
	}

	private JButton getBtnCreate() {
		if (btnCreate == null) {
			btnCreate = new JButton();
			btnCreate.setText(LanguageTranslator.getString("button.new"));
			btnCreate.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Passing null clears selected and puts default values in the form, so the
					// next save inserts a new action rather than overwriting the row shown before.
					DialogAdminDev.this.load(null);
				}
			});
		}
		return btnCreate;
	}

	private JButton getBtnSave() {
		if (btnSave == null) {
			btnSave = new JButton();
			btnSave.setText(LanguageTranslator.getString("button.save"));
			btnSave.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// save runs only when all required fields are filled. When check fails,
					// nothing is written, and the empty fields stay highlighted until the next
					// check.
					if (DialogAdminDev.this.check())
						DialogAdminDev.this.save();
				}
			});
		}
		return btnSave;
	}
	
	/**
	 * Validates the three required fields: the date, the keywords and the problem text. Each test
	 * runs even after an earlier one fails, so every empty field is marked in one pass. Only an
	 * exact empty string fails, so a field holding just a space counts as filled.
	 */
	private boolean check() {
		boolean validation = true;
		if (getTxtDateTechnical().getText().equals("")) {
			// Pink background marks the field as missing. The else branch sets it back to white,
			// so a field fixed since the last attempt loses the mark.
			getTxtDateTechnical().setBackground(new Color(255,192,203));
			validation = false;
		} else {
			getTxtDateTechnical().setBackground(Color.white);
		}
		
		if (getTxtKeywords().getText().equals("")) {
			getTxtKeywords().setBackground(new Color(255,192,203));
			validation = false;
		} else {
			getTxtKeywords().setBackground(Color.white);
		}
		
		if (getTxtPbTechnical().getText().equals("")) {
			getTxtPbTechnical().setBackground(new Color(255,192,203));
			validation = false;
		} else {
			getTxtPbTechnical().setBackground(Color.white);
		}
		
		// This result is false if any of the three fields was empty, and true only when all three
		// hold text.
		return validation;
	}

	//##############################
	//### REDEFINITION COMPONENT ###
	//##############################
	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			pnlBtn = new JPanel();
			// Buttons are added in display order: Quit, then Save, then New.
			pnlBtn.add(getBtnQuit(), null);
			pnlBtn.add(getBtnSave(), null);
			pnlBtn.add(getBtnCreate(), null);
		}
		return pnlBtn;
	}

	private JPanel getPnlFilter() {
		if (pnlFilter == null) {
			pnlFilter = new JPanel();
			pnlFilter.setLayout(new GridBagLayout());
			// A header row of labels sits above the matching filter fields, which are placed in
			// the same columns one row lower.
			pnlFilter.add(new JLabel(LanguageTranslator.getString("generics.date")), Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 0, 2, -1, new Insets(2, 0, 2, 2)));
			pnlFilter.add(new JLabel(LanguageTranslator.getString("generics.responsible")), Fonctions.getGridBagConstraints(2, 0, 1, 1, 1, 0, 2, -1, new Insets(2, 0, 2, 2)));
			pnlFilter.add(new JLabel(LanguageTranslator.getString("generics.category")), Fonctions.getGridBagConstraints(3, 0, 1, 1, 1, 0, 2, -1, new Insets(2, 0, 2, 2)));
			pnlFilter.add(new JLabel(LanguageTranslator.getString("generics.action")), Fonctions.getGridBagConstraints(4, 0, 1, 1, 1, 0, 2, -1, new Insets(2, 0, 2, 2)));
			pnlFilter.add(new JLabel(LanguageTranslator.getString("generics.priority")), Fonctions.getGridBagConstraints(5, 0, 1, 1, 1, 0, 2, -1, new Insets(2, 0, 2, 2)));
			pnlFilter.add(new JLabel(LanguageTranslator.getString("generics.state")), Fonctions.getGridBagConstraints(6, 0, 1, 1, 1, 0, 2, -1, new Insets(2, 0, 2, 2)));
					
			pnlFilter.add(getTxtFilterDate(), 				Fonctions.getGridBagConstraints(1, 1, 1, 1, 0, 0, 2, -1, new Insets(2, 0, 2, 2)));
			pnlFilter.add(getCbFilterManager(), 			Fonctions.getGridBagConstraints(2, 1, 1, 1, 0, 0, 2, -1, new Insets(2, 0, 2, 2)));
			pnlFilter.add(getCbFilterCategory(), 		Fonctions.getGridBagConstraints(3, 1, 1, 1, 0, 0, 2, -1, new Insets(2, 0, 2, 2)));
			pnlFilter.add(getCbFilterType(), 				Fonctions.getGridBagConstraints(4, 1, 1, 1, 0, 0, 2, -1, new Insets(2, 0, 2, 2)));
			pnlFilter.add(getCbFilterPriority(), 			Fonctions.getGridBagConstraints(5, 1, 1, 1, 0, 0, 2, -1, new Insets(2, 0, 2, 2)));
			pnlFilter.add(getCbFilterState(), 				Fonctions.getGridBagConstraints(6, 1, 1, 1, 0, 0, 2, -1, new Insets(2, 0, 2, 2)));
		}
		return pnlFilter;
	}

	private JTextDate getTxtFilterDate() {
		if (txtFilterDate == null) {
			txtFilterDate = new JTextDate();
			txtFilterDate.addFocusListener(new FocusAdapter() {
				// Text of the date used by the last reload from this field. It starts empty, which
				// matches the empty field at startup, so focusing the field before typing a date
				// triggers no reload.
				private String filtered = "";
				@Override
				public void focusGained(FocusEvent e) {
					// The calendar fills the field while it has lost the focus, so a picked date is
					// seen when the focus comes back.
					focusLost(e);
				}
				@Override
				public void focusLost(FocusEvent e) {
					// The list is reloaded only when the date text differs from the one last filtered.
					if (!DialogAdminDev.this.getTxtFilterDate().getText().equals(filtered)) {
						filtered = DialogAdminDev.this.getTxtFilterDate().getText();
						DialogAdminDev.this.reload();
					}
				}
			});
		}
		return txtFilterDate;
	}

	private JFittedComboBox getCbFilterManager() {
		if (cbFilterManager == null) {
			cbFilterManager = new JFittedComboBox();
			cbFilterManager.setMaxWidth(125);
			// The model lists the admin users plus an entry labelled with the "none" text. reload
			// reads the selected key of this model, not the user object.
			cbFilterManager.setModel(new ComboBoxModel(Utilisateur.listAdmin(), false, LanguageTranslator.getString("generics.none")));
			cbFilterManager.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Changing a combo box selection fires a
					// DESELECTED event for the old item and a SELECTED event for the new one, so
					// this check makes each change reload the list once instead of twice.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						DialogAdminDev.this.reload();
					}
				}
			});
		}
		return cbFilterManager;
	}
	
	private JFittedComboBox getCbFilterCategory() {
		if (cbFilterCategory == null) {
			cbFilterCategory = new JFittedComboBox();
			cbFilterCategory.setMaxWidth(125);
			cbFilterCategory.setModel(new ComboBoxModel(DevCategory.getList(), false, LanguageTranslator.getString("generics.none")));
			cbFilterCategory.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// This SELECTED check works like the one in the manager filter, so each change
					// reloads the table once.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						DialogAdminDev.this.reload();
					}
				}
			});
		}
		return cbFilterCategory;
	}
	
	private JFittedComboBox getCbFilterType() {
		if (cbFilterType == null) {
			cbFilterType = new JFittedComboBox();
			cbFilterType.setMaxWidth(125);
			cbFilterType.setModel(new ComboBoxModel(DevType.getList(), false, LanguageTranslator.getString("generics.none")));
			cbFilterType.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						DialogAdminDev.this.reload();
					}
				}
			});
		}
		return cbFilterType;
	}
	
	private JFittedComboBox getCbFilterPriority() {
		if (cbFilterPriority == null) {
			cbFilterPriority = new JFittedComboBox();
			cbFilterPriority.setMaxWidth(125);
			cbFilterPriority.setModel(new ComboBoxModel(ActionPriority.getList(), false, LanguageTranslator.getString("generics.none")));
			cbFilterPriority.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						DialogAdminDev.this.reload();
					}
				}
			});
		}
		return cbFilterPriority;
	}
	
	private JFittedComboBox getCbFilterDetectionVersion() {
		if (cbFilterDetectionVersion == null) {
			cbFilterDetectionVersion = new JFittedComboBox();
			cbFilterDetectionVersion.setMaxWidth(125);
			// The detection and correction filter boxes both use the DevProduct list. reload reads
			// their selected keys together with those of the other filters.
			cbFilterDetectionVersion.setModel(new ComboBoxModel(DevProduct.getList(), false, LanguageTranslator.getString("generics.none")));
			cbFilterDetectionVersion.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						DialogAdminDev.this.reload();
					}
				}
			});
		}
		return cbFilterDetectionVersion;
	}
	
	private JFittedComboBox getCbFilterCorrectionVersion() {
		if (cbFilterCorrectionVersion == null) {
			cbFilterCorrectionVersion = new JFittedComboBox();
			cbFilterCorrectionVersion.setMaxWidth(125);
			cbFilterCorrectionVersion.setModel(new ComboBoxModel(DevProduct.getList(), false, LanguageTranslator.getString("generics.none")));
			cbFilterCorrectionVersion.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						DialogAdminDev.this.reload();
					}
				}
			});
		}
		return cbFilterCorrectionVersion;
	}

	private JFittedComboBox getCbFilterState() {
		if (cbFilterState == null) {
			cbFilterState = new JFittedComboBox();
			cbFilterState.setMaxWidth(125);
			cbFilterState.setModel(new ComboBoxModel(DevState.getList(), false, LanguageTranslator.getString("generics.none")));
			cbFilterState.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						DialogAdminDev.this.reload();
					}
				}
			});
		}
		return cbFilterState;
	}

	private JPanel getPnlCompanyAction() {
		if (pnlCompanyAction == null) {
			pnlCompanyAction = new JPanel();
			pnlCompanyAction.setLayout(new GridBagLayout());
			
			pnlCompanyAction.add(getPnlContentTechnical(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1, 1, -1, new Insets(5, 5, 5, 2)));
			pnlCompanyAction.add(getPnlBtn(), 			Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 1, 1, -1, new Insets(5, 5, 5, 2)));
			
		}
		return pnlCompanyAction;
	}

	private JPanel getPnlTbl() {
		if (pnlTbl == null) {
			pnlTbl = new JPanel();
			pnlTbl.setBorder(new TitledBorder(LanguageTranslator.getString("company.action")));
			pnlTbl.setLayout(new GridBagLayout());
			// The filter row sits directly above the scrolled table, and its bottom inset is zero
			// so the two look joined.
			pnlTbl.add(getPnlFilter(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, 2, -1, new Insets(5, 5, 0, 5)));
			pnlTbl.add(getJspTbl(), Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 1, 1, -1, new Insets(0, 5, 5, 5)));
		}
		return pnlTbl;
	}

	private JScrollPane getJspTbl() {
		if (jspTbl == null) {
			jspTbl = new JScrollPane();
			// The table is created here on the first call. reload later replaces its model, but
			// the component itself is kept.
			jspTbl.setViewportView(getTableAction());
		}
		return jspTbl;
	}

	private JTable getTableAction() {
		if (tblAction == null) {
			tblAction = new JTable();
			tblAction.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Skips events fired while a selection is still being adjusted, and also skips
					// the -1 row seen when the selection is cleared, for instance when reload
					// installs a new model.
					if (!e.getValueIsAdjusting() && DialogAdminDev.this.getTableAction().getSelectedRow() != -1) {
						TMDevAction tmp = (TMDevAction) DialogAdminDev.this.getTableAction().getModel();
						// No row sorter is set on the table, so the view row index is also the
						// index into the model's data list.
						DialogAdminDev.this.load(tmp.getData().get(DialogAdminDev.this.getTableAction().getSelectedRow()));
					}
				}
			});
		}
		return tblAction;
	}

	//###############
	//### METHODE ###
	//###############
	private void reload() {
		// An empty date field gives null, which reload passes on to loadList instead of parsing
		// the empty text.
		Date day = (getTxtFilterDate().getText().equals("")) ? null : getTxtFilterDate().getDate();
		// getSelectedCle gives the key of the entry chosen in each filter. Every filter is read at
		// each reload, whatever filter fired it.
		int managerId = ((ComboBoxModel) getCbFilterManager().getModel()).getSelectedCle();
		int categoryId = ((ComboBoxModel) getCbFilterCategory().getModel()).getSelectedCle();
		int typeId = ((ComboBoxModel) getCbFilterType().getModel()).getSelectedCle();
		int detectionVersionId = ((ComboBoxModel) getCbFilterDetectionVersion().getModel()).getSelectedCle();
		int correctionVersionId = ((ComboBoxModel) getCbFilterCorrectionVersion().getModel()).getSelectedCle();
		int priorityId = ((ComboBoxModel) getCbFilterPriority().getModel()).getSelectedCle();
		int stateId = ((ComboBoxModel) getCbFilterState().getModel()).getSelectedCle();
		
		// loadList takes category, manager, state, detection version, correction version, type,
		// priority, day and a final null, in that order, which is not the order the values are
		// read above. Keep this order when editing the call.
		getTableAction().setModel(new TMDevAction(DevAction.loadList(categoryId, managerId, stateId, detectionVersionId, correctionVersionId, typeId, priorityId, day, null)));	
		// Clearing the form after each reload keeps it from showing an action that may be absent
		// from the new list, and it also resets selected to null.
		this.load(null);
	}
	
	private void load(DevAction toLoad) {
		// Setting selected first matters because every later step reads it to choose between
		// default values and the action's stored values.
		selected = toLoad;
		// The form shows today's date for a new action, or the action's stored date, both
		// formatted as dd/MM/yyyy.
		getTxtDateTechnical().setText(selected == null ? ConversionTime.dateToString(new Date(), "dd/MM/yyyy") : ConversionTime.dateToString(selected.getDate(), "dd/MM/yyyy"));
		// The hour goes through an HH'h'mm string and then heureStringToInt with the "h"
		// separator, so the hour field gets the same integer form whether the time comes from now
		// or from the stored date.
		getTxtHourTechnical().setHourMinute(selected == null ? ConversionTime.heureStringToInt(ConversionTime.dateToString(new Date(), "HH'h'mm"), "h") : ConversionTime.heureStringToInt(ConversionTime.dateToString(selected.getDate(), "HH'h'mm"), "h"));
		if (selected == null) {
			// Combo boxes are selected by their label text. A new action starts on the "none"
			// label for state, versions, type, priority and category.
			getCbState().setSelectedItem(LanguageTranslator.getString("generics.none"));
			// A new action defaults its manager to the logged-in user, passed in its string form.
			getCbManager().setSelectedItem(ConnexionSettings.getInstance().user.toString());
			getCbDetectionVersion().setSelectedItem(LanguageTranslator.getString("generics.none"));
			getCbCorrectionVersion().setSelectedItem(LanguageTranslator.getString("generics.none"));
			getCbType().setSelectedItem(LanguageTranslator.getString("generics.none"));
			getCbPriority().setSelectedItem(LanguageTranslator.getString("generics.none"));
			getCbCategory().setSelectedItem(LanguageTranslator.getString("generics.none"));
			getCbViewLevel().setSelectedIndex(0);
			getTxtKeywords().setText("");
			getTxtShortDescription().setText("");
		} else {
			// For an existing action, getLabel turns each stored key back into the label that the
			// combo box selects. This is the reverse of getSelectedCle in save.
			getCbState().setSelectedItem(((ComboBoxModel) getCbState().getModel()).getLabel(selected.getStateId()));
			getCbManager().setSelectedItem(((ComboBoxModel) getCbManager().getModel()).getLabel(selected.getManagerId()));
			getCbCategory().setSelectedItem(((ComboBoxModel) getCbCategory().getModel()).getLabel(selected.getCategoryId()));
			getCbDetectionVersion().setSelectedItem(((ComboBoxModel) getCbDetectionVersion().getModel()).getLabel(selected.getDetectionVersionId()));
			getCbCorrectionVersion().setSelectedItem(((ComboBoxModel) getCbCorrectionVersion().getModel()).getLabel(selected.getCorrectionVersionId()));
			getCbType().setSelectedItem(((ComboBoxModel) getCbType().getModel()).getLabel(selected.getTypeId()));
			getCbPriority().setSelectedItem(((ComboBoxModel) getCbPriority().getModel()).getLabel(selected.getPriorityId()));
			// The stored view level is used as an index into the three view-level entries, so it
			// must be 0, 1 or 2. JComboBox.setSelectedIndex throws IllegalArgumentException for
			// any other value.
			getCbViewLevel().setSelectedIndex(selected.getViewLevel());
			getTxtKeywords().setText(selected.getKeywords());
			getTxtShortDescription().setText(selected.getDescription());
		}
		// A new action starts with zero intervention length and empty problem and solution texts.
		// An existing action shows its stored values.
		getTxtLengthIntervTechnical().setHourMinute(selected == null ? 0 : selected.getLengthInterv());
		getTxtPbTechnical().setText(selected == null ? "" : selected.getProblem());
		getTxtSolveTechnical().setText(selected == null ? "" : selected.getSolve());
	}

	private void save() {
		// Joins the date text and the hour text with one space, to fit the combined pattern parsed
		// on the next line.
		String sDate = getTxtDateTechnical().getText() + " " + getTxtHourTechnical().getText();
		Date date = ConversionTime.stringToDate(sDate, "dd/MM/yyyy HH'h'mm");
		// Each combo box gives the key of its selected entry, and these keys are what
		// compareAndUpdate receives.
		int stateId =         	((ComboBoxModel) getCbState().getModel()).getSelectedCle();
		int managerId =         ((ComboBoxModel) getCbManager().getModel()).getSelectedCle();
		int categoryId =  		((ComboBoxModel) getCbCategory().getModel()).getSelectedCle();
		int detectionVersionId =((ComboBoxModel) getCbDetectionVersion().getModel()).getSelectedCle();
		int correctionVersionId=((ComboBoxModel) getCbCorrectionVersion().getModel()).getSelectedCle();
		int typeId =  			((ComboBoxModel) getCbType().getModel()).getSelectedCle();
		int priorityId =  		((ComboBoxModel) getCbPriority().getModel()).getSelectedCle();
		// The length field is read back with the same "h" separator that load uses when it fills
		// the field.
		int lengthInterv = ConversionTime.heureStringToInt(getTxtLengthIntervTechnical().getText(), "h");
		// The view level is stored as the position of the chosen entry: 0, 1 or 2, in the order
		// that getCbViewLevel adds them.
		int viewLevel = getCbViewLevel().getSelectedIndex();
		// When no action is selected, a fresh DevAction is created, so compareAndUpdate inserts a
		// new record instead of changing an existing one.
		if (selected == null) selected = new DevAction();
		// compareAndUpdate reports success as a boolean, which picks the success or the error
		// message. Both messages are shown with null arguments.
		if (selected.compareAndUpdate(date, getTxtShortDescription().getText(), stateId, managerId, categoryId, detectionVersionId, correctionVersionId, typeId, priorityId, getTxtPbTechnical().getText(), getTxtSolveTechnical().getText(), lengthInterv, getTxtKeywords().getText(), viewLevel))
			Fonctions.showSuccessMessage(null, null);
		else 
			Fonctions.showErrorMessage(null, null);
		// The table reloads after both success and failure. Because reload calls load(null), the
		// form is cleared and selected drops back to null.
		this.reload();
	}
	
	private JPanel getPnlContentTechnical() {
		if (pnlContentTechnical == null) {
			pnlContentTechnical = new JPanel();
			pnlContentTechnical.setLayout(new GridBagLayout());
			pnlContentTechnical.setBorder(new TitledBorder(LanguageTranslator.getString("generics.detail")));
			
			// The left columns hold date and hour, manager, the two versions and keywords. The
			// columns further right hold category, state, type, priority and view level.
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.date")), Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, 0, -1, new Insets(5, 2, 0, 2)));
			pnlContentTechnical.add(getTxtDateTechnical(), 			Fonctions.getGridBagConstraints(1, 0, 1, 1, 0, 0, 0, -1, new Insets(5, 2, 0, 2)));
			pnlContentTechnical.add(getTxtHourTechnical(), 		Fonctions.getGridBagConstraints(2, 0, 1, 1, 0, 0, 0, -1, new Insets(5, 2, 0, 2)));

			
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.responsible")), Fonctions.getGridBagConstraints(0, 1, 1, 1, 0, 0, 0, -1, new Insets(5, 2, 0, 2)));
			pnlContentTechnical.add(getCbManager(), 	Fonctions.getGridBagConstraints(1, 1, 1, 2, 1, 0, 2, -1, new Insets(5, 2, 0, 2)));
			
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.detection")), Fonctions.getGridBagConstraints(0, 2, 1, 1, 0, 0, 0, -1, new Insets(5, 2, 0, 2)));
			pnlContentTechnical.add(getCbDetectionVersion(), 	Fonctions.getGridBagConstraints(1, 2, 1, 2, 0, 0, 2, -1, new Insets(5, 2, 0, 2)));
			
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.correction")), Fonctions.getGridBagConstraints(0, 3, 1, 1, 0, 0, 0, -1, new Insets(5, 2, 0, 2)));
			pnlContentTechnical.add(getCbCorrectionVersion(), 	Fonctions.getGridBagConstraints(1, 3, 1, 2, 0, 0, 2, -1, new Insets(5, 2, 0, 2)));
			
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.keywords")), Fonctions.getGridBagConstraints(0, 4, 1, 1, 0, 0, 0, -1, new Insets(5, 2, 0, 2)));
			pnlContentTechnical.add(getTxtKeywords(), 	Fonctions.getGridBagConstraints(1, 4, 1, 2, 0, 0, 2, -1, new Insets(5, 2, 0, 2)));
			
			
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.category")), Fonctions.getGridBagConstraints(3, 0, 1, 1, 0, 0, 0, -1, new Insets(5, 2, 0, 2)));
			pnlContentTechnical.add(getCbCategory(), 	Fonctions.getGridBagConstraints(4, 0, 1, 2, 1, 0, 2, -1, new Insets(5, 2, 0, 2)));
			
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.state")), Fonctions.getGridBagConstraints(3, 1, 1, 1, 0, 0, 0, -1, new Insets(5, 2, 0, 2)));
			pnlContentTechnical.add(getCbState(), 			Fonctions.getGridBagConstraints(4, 1, 1, 2, 0, 0, 2, -1, new Insets(5, 2, 0, 2)));
			
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.action")), Fonctions.getGridBagConstraints(3, 2, 1, 1, 0, 0, 0, -1, new Insets(5, 2, 0, 2)));
			pnlContentTechnical.add(getCbType(), 			Fonctions.getGridBagConstraints(4, 2, 1, 2, 0, 0, 2, -1, new Insets(5, 2, 0, 2)));
			
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.priority")), Fonctions.getGridBagConstraints(3, 3, 1, 1, 0, 0, 0, -1, new Insets(5, 2, 0, 2)));
			pnlContentTechnical.add(getCbPriority(), 			Fonctions.getGridBagConstraints(4, 3, 1, 2, 0, 0, 2, -1, new Insets(5, 2, 0, 2)));
			
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("dev.view.level")), Fonctions.getGridBagConstraints(3, 4, 1, 1, 0, 0, 0, -1, new Insets(5, 2, 0, 2)));
			pnlContentTechnical.add(getCbViewLevel(), 			Fonctions.getGridBagConstraints(4, 4, 1, 2, 0, 0, 2, -1, new Insets(5, 2, 0, 2)));
			
			// The problem box groups the short description line above the scrolled problem text,
			// under a titled border.
			JPanel pnlPb = new JPanel();
			pnlPb.setLayout(new GridBagLayout());
			pnlPb.add(new JLabel(LanguageTranslator.getString("generics.description")), Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, 1, -1, null));
			pnlPb.add(getTxtShortDescription(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 0, 1, -1, new Insets(0, 2, 5, 0)));
			
			pnlPb.add(getJspPb(), Fonctions.getGridBagConstraints(0, 1, 1, 2, 1, 1, 1, -1, null));
			pnlPb.setBorder(new TitledBorder(LanguageTranslator.getString("generics.problem")));
			pnlContentTechnical.add(pnlPb, 			Fonctions.getGridBagConstraints(0, 6, 1, 3, 1, 1, 1, -1, new Insets(5, 2, 0, 2)));
			
			// The solution box mirrors the problem box, with the intervention length field above
			// the scrolled solution text.
			JPanel pnlSolve = new JPanel();
			pnlSolve.setLayout(new GridBagLayout());
			pnlSolve.add(new JLabel(LanguageTranslator.getString("dev.length")), Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, 1, -1, null));
			pnlSolve.add(getTxtLengthIntervTechnical(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 0, 0, 1, -1, new Insets(0, 2, 5, 0)));
			
			pnlSolve.add(getJspSolve(), Fonctions.getGridBagConstraints(0, 1, 1, 2, 1, 1, 1, -1, null));
			pnlSolve.setBorder(new TitledBorder(LanguageTranslator.getString("generics.solve")));
			pnlContentTechnical.add(pnlSolve, 			Fonctions.getGridBagConstraints(3, 6, 1, 3, 1, 1, 1, -1, new Insets(5, 2, 0, 2)));
		}
		return pnlContentTechnical;
	}

	private JTextDate getTxtDateTechnical() {
		// Like the other getters, this one creates the field only on its first call. Later calls
		// return the same instance, so every method edits one shared component.
		if (txtDateTechnical == null)
			txtDateTechnical = new JTextDate();
		return txtDateTechnical;
	}

	private JTextHour getTxtHourTechnical() {
		if (txtHourTechnical == null) {
			txtHourTechnical = new JTextHour();
		}
		return txtHourTechnical;
	}

	private JComboBox<DevState> getCbState() {
		if (cbState == null) {
			cbState = new JComboBox<DevState>();
			// The model holds the DevState list plus the "none" label, which load selects for a
			// new action.
			cbState.setModel(new ComboBoxModel(DevState.getList(), false, LanguageTranslator.getString("generics.none")));
		}
		return cbState;
	}

	private JComboBox<Utilisateur> getCbManager() {
		if (cbManager == null) {
			cbManager = new JComboBox<Utilisateur>();
			// Uses the same admin list as the manager filter. load picks the entry by the label
			// that getLabel returns for the stored manager key.
			cbManager.setModel(new ComboBoxModel(Utilisateur.listAdmin(), false, LanguageTranslator.getString("generics.none")));
		}
		return cbManager;
	}

	private JComboBox<DevType> getCbType() {
		if (cbType == null) {
			cbType = new JComboBox<DevType>();
			cbType.setModel(new ComboBoxModel(DevType.getList(), false, LanguageTranslator.getString("generics.none")));
		}
		return cbType;
	}

	private JComboBox<DevProduct> getCbDetectionVersion() {
		if (cbDetectionVersion == null) {
			cbDetectionVersion = new JComboBox<DevProduct>();
			cbDetectionVersion.setModel(new ComboBoxModel(DevProduct.getList(), false, LanguageTranslator.getString("generics.none")));
		}
		return cbDetectionVersion;
	}

	private JComboBox<DevProduct> getCbCorrectionVersion() {
		if (cbCorrectionVersion == null) {
			cbCorrectionVersion = new JComboBox<DevProduct>();
			cbCorrectionVersion.setModel(new ComboBoxModel(DevProduct.getList(), false, LanguageTranslator.getString("generics.none")));
		}
		return cbCorrectionVersion;
	}

	private JComboBox<DevCategory> getCbCategory() {
		if (cbCategory == null) {
			cbCategory = new JComboBox<DevCategory>();
			cbCategory.setModel(new ComboBoxModel(DevCategory.getList(), false, LanguageTranslator.getString("generics.none")));
		}
		return cbCategory;
	}

	private JComboBox<ActionPriority> getCbPriority() {
		if (cbPriority == null) {
			cbPriority = new JComboBox<ActionPriority>();
			cbPriority.setModel(new ComboBoxModel(ActionPriority.getList(), false, LanguageTranslator.getString("generics.none")));
		}
		return cbPriority;
	}

	private JComboBox<String> getCbViewLevel() {
		if (cbViewLevel == null) {
			cbViewLevel = new JComboBox<String>();
			// The order in which entries are added sets the stored view level: not shown is 0,
			// admin is 1 and client is 2. Reordering these lines would change what saved levels
			// mean.
			cbViewLevel.addItem(LanguageTranslator.getString("dev.view.noShow"));
			cbViewLevel.addItem(LanguageTranslator.getString("dev.view.admin"));
			cbViewLevel.addItem(LanguageTranslator.getString("dev.view.client"));
		}
		return cbViewLevel;
	}

	private JTextField getTxtKeywords() {
		if (txtKeywords == null) {
			txtKeywords = new JTextField();
		}
		return txtKeywords;
	}

	private JTextField getTxtShortDescription() {
		if (txtShortDescription == null) {
			txtShortDescription = new JTextField();
		}
		return txtShortDescription;
	}

	private JScrollPane getJspPb() {
		if (jspPb == null) {
			jspPb = new JScrollPane();
			jspPb.setViewportView(getTxtPbTechnical());
		}
		return jspPb;
	}

	private JTextArea getTxtPbTechnical() {
		if (txtPbTechnical == null) {
			txtPbTechnical = new JTextArea();
			// Word wrapping keeps long problem text inside the visible width, so the scroll pane
			// only needs to scroll vertically.
			txtPbTechnical.setLineWrap(true);
			txtPbTechnical.setWrapStyleWord(true);
		}
		return txtPbTechnical;
	}

	private JScrollPane getJspSolve() {
		if (jspSolve == null) {
			jspSolve = new JScrollPane();
			jspSolve.setViewportView(getTxtSolveTechnical());
		}
		return jspSolve;
	}

	private JTextArea getTxtSolveTechnical() {
		if (txtSolveTechnical == null) {
			txtSolveTechnical = new JTextArea();
			// Uses the same wrapping as the problem area, so the two text boxes behave alike.
			txtSolveTechnical.setLineWrap(true);
			txtSolveTechnical.setWrapStyleWord(true);
		}
		return txtSolveTechnical;
	}

	private JTextHour getTxtLengthIntervTechnical() {
		if (txtLengthIntervTechnical == null) {
			// Holds the intervention length as an hour field. load fills it from an integer and
			// save reads it back as text.
			txtLengthIntervTechnical = new JTextHour();
		}
		return txtLengthIntervTechnical;
	}

}
