/*
 * Swing dialog for listing, creating, editing and archiving employee obligation types. Each
 * component is built lazily by its getter on first call and reused afterwards, so listeners can
 * call the getters in any order. Selecting an entry in the left-hand list, or pressing New, passes
 * an EmployeeObligationType to load(), which fills the form and makes it the current object. Save
 * runs check() and then compareAndUpdate on that object, and Archive flags it archived and updates
 * it. While the dialog is open it stays registered with Transport.bdd so that a change to the
 * group table rebuilds the group combo, and dispose() removes that registration.
 */
package transpo.system.ui.views.conducteur;

import fr.bradevio.component.JFittedComboBox;
import fr.bradevio.component.JTextHour;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.connexion.TimsSession;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.EmployeeObligationType;
import fr.bradevio.data.bdd.EmployeeObligationTypeGroup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.LMEmployeeObligationType;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * Dialog de gestion des types d'obligations employé
 */
public class DialogEmployeeObligationType extends JDialog implements DataListener {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel pnlListe = null;
	private JPanel pnlDetail = null;
	private JScrollPane jpsListe = null;
	private JList listEmployeeObligation = null;
	private JButton btnCreer = null;
	private JPanel pnlBtn = null;
	private JButton btnQuitter = null;
	private JButton btnArchive = null;
	private JButton btnEnregistrer = null;
	private JTextField txtDesignation = null;
	private JLabel lblDesignation = null;
	private JTextField txtCode = null;
	private JLabel lblCode = null;
	private JCheckBox cbArchive = null;
	private JLabel lblCost = null;
	private JTextField txtCost = null;
	private JLabel lblHour = null;
	private JTextHour txtHour = null;
	private JLabel lblPeriod = null;
	private JTextField txtPeriod = null;	
	private JLabel lblWarningThreshold = null;
	private JTextField txtWarningThreshold = null;	
	private JLabel lblErrorThreshold = null;
	private JTextField txtErrorThreshold = null;	
	private JLabel lblGroup = null;
	private JFittedComboBox cbGroup = null;
	private JCheckBox cbManualExpiration = null;
	private JPanel pnlAlert = null;
	private JPanel pnlExpirationDetail = null;

	/**
	 * Object the form is editing. It is null until an entry is selected or New is pressed, and
	 * only load() replaces it. Save and Archive do nothing while it is null.
	 */
	private EmployeeObligationType current = null;

	@Override
	public void dispose() {
		TimsLogger.verbose("#DialogEmployeeObligationType.dispose()#");
		Transport.bdd.removeDataListener(this);
		super.dispose();
	}

	@Override
	public void changeUpdate(DataEvent dataEvent) {
		// Only database events on the group table matter here. The group combo model is rebuilt
		// from EmployeeObligationTypeGroup.getList() so it reflects that table's new content.
		// Events for other tables and non-bdd events are ignored.
		if(dataEvent instanceof BddEvent){
			BddEvent e  = (BddEvent) dataEvent;
			if(e.getTable().equals("EMPLOYEE_OBLIGATION_TYPE_GROUP")) {
				getCbGroup().setModel(new ComboBoxModel(EmployeeObligationTypeGroup.getList(), false, LanguageTranslator.getString("generics.none")));
			}
		}

	}

	public DialogEmployeeObligationType(Frame owner) {
		super(owner);
		// The UI is built before the dialog registers as a data listener, so every component
		// already exists when changeUpdate first runs. The visit is recorded with the session
		// under this class's name.
		TimsLogger.verbose("#DialogEmployeeObligationType()#");
		initialize();
		TimsSession.getInstance().addVisit(this.getClass().getName());
		Transport.bdd.addDataListener(this);
	}

	private void initialize() {
		// Fixed 650x350 size, centred on the owner frame.
		setSize(650, 350);
		setLocationRelativeTo(getParent());
		setTitle(LanguageTranslator.getString("employee.obligation.type"));
		this.setContentPane(getJContentPane());
	}

	private JPanel getJContentPane() {
		// The content pane places the list panel, the detail panel and the button row with GridBag
		// constraints built by Fonctions. Each panel is created by its own lazy getter.
		if (jContentPane == null) {
			
			GridBagConstraints gcbList = Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTH, new Insets(5, 5, 5, 5));
			GridBagConstraints gcbDetail = Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH, new Insets(5, 0, 5, 5));
			GridBagConstraints gcbBtn = Fonctions.getGridBagConstraints(0, 1, 1, 2, 1, 0, GridBagConstraints.BOTH, -1, new Insets(5, 0, 5, 0));
			
			jContentPane = new JPanel();			
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getPnlListe(), gcbList);
			jContentPane.add(getPnlDetail(), gcbDetail);
			jContentPane.add(getPnlBtn(), gcbBtn);
		}
		return jContentPane;
	}

	private JPanel getPnlListe() {
		// The list column is held at 180 pixels wide through both its preferred and minimum size.
		// The list fills the column's height, and the see-archive checkbox sits under it.
		if (pnlListe == null) {
			GridBagConstraints gcbArchiveCheck = new GridBagConstraints();
			gcbArchiveCheck.gridx = 0;
			gcbArchiveCheck.insets = new Insets(0, 0, 5, 0);
			gcbArchiveCheck.gridy = 1;
			GridBagConstraints gcbListe = new GridBagConstraints();
			gcbListe.fill = GridBagConstraints.BOTH;
			gcbListe.gridy = 0;
			gcbListe.weightx = 1.0;
			gcbListe.weighty = 1.0;
			gcbListe.insets = new Insets(0, 0, 5, 0);
			gcbListe.gridx = 0;
			
			pnlListe = new JPanel();
			pnlListe.setLayout(new GridBagLayout());
			pnlListe.setPreferredSize(new Dimension(180, 0));
			pnlListe.setMinimumSize(new Dimension(180, 0));
			pnlListe.add(getJpsListe(), gcbListe);
			pnlListe.add(getCbArchive(), gcbArchiveCheck);
		}
		return pnlListe;
	}

	private JPanel getPnlDetail() {
		// From the top, the rows are designation, code and group, then a sub-panel with default
		// length and default cost side by side. The validity panel and the alert threshold panel
		// follow.
		if (pnlDetail == null) {
			lblDesignation = new JLabel(LanguageTranslator.getString("generics.designation"));
			lblCode = new JLabel(LanguageTranslator.getString("generics.code"));
			lblGroup = new JLabel(LanguageTranslator.getString("generics.group"));
			lblCost = new JLabel(LanguageTranslator.getString("generics.default.cost"));
			lblHour = new JLabel(LanguageTranslator.getString("generics.default.length"));			
	
			pnlDetail = new JPanel();
			pnlDetail.setLayout(new GridBagLayout());

			pnlDetail.add(lblDesignation, Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, -1, new Insets(5, 5, 0, 5)));
			pnlDetail.add(getTxtDesignation(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.BOTH, -1, new Insets(5, 0, 0, 5)));
			pnlDetail.add(lblCode, Fonctions.getGridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, -1, new Insets(5, 5, 0, 5)));
			pnlDetail.add(getTxtCode(), Fonctions.getGridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.BOTH, -1, new Insets(5, 0, 0, 5)));
			pnlDetail.add(lblGroup, Fonctions.getGridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, -1, new Insets(5, 5, 0, 5)));
			pnlDetail.add(getCbGroup(), Fonctions.getGridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.BOTH, -1, new Insets(5, 0, 0, 5)));


			JPanel pnl = new JPanel(new GridBagLayout());
			pnl.add(lblHour, Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(5, 5, 0, 5)));
			pnl.add(getTxtHour(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(5, 5, 0, 5)));

			pnl.add(lblCost, Fonctions.getGridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(5, 5, 0, 5)));
			pnl.add(getTxtCost(), Fonctions.getGridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(5, 5, 0, 5)));

			pnlDetail.add(pnl, Fonctions.getGridBagConstraints(0, 3, 1, 2, 1, 0, GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(5, 5, 0, 5)));			

			pnlDetail.add(getPnlExpirationDetail(), Fonctions.getGridBagConstraints(0, 4, 1, 2, 1, 1, GridBagConstraints.BOTH, -1, new Insets(0, 5, 0, 5)));
			pnlDetail.add(getPnlAlert(), Fonctions.getGridBagConstraints(0, 5, 1, 2, 0, 1, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 5, 0, 5)));
		}
		return pnlDetail;
	}
	
	private JPanel getPnlAlert() {
		// pnlAlert keeps JPanel's default FlowLayout, so the two labels and two fields are laid
		// out in add order along a row.
		if (pnlAlert == null) {
			pnlAlert = new JPanel();
			pnlAlert.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("generics.alert.threshold"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));

			lblWarningThreshold = new JLabel(LanguageTranslator.getString("generics.alert.orange"));
			lblErrorThreshold = new JLabel(LanguageTranslator.getString("generics.alert.red"));
			
			pnlAlert.add(lblWarningThreshold, Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1, -1, -1, null));
			pnlAlert.add(getTxtWarningThreshold(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 1, -1, -1, null));
			pnlAlert.add(lblErrorThreshold, Fonctions.getGridBagConstraints(2, 0, 1, 1, 1, 1, -1, -1, null));
			pnlAlert.add(getTxtErrorThreshold(), Fonctions.getGridBagConstraints(3, 0, 1, 1, 1, 1, -1, -1, null));			
		}
		return pnlAlert;
	}
	
	private JPanel getPnlExpirationDetail() {
		// The manual-expiration checkbox sits above the period label and field. Its listener
		// enables, disables or clears the period field.
		if (pnlExpirationDetail == null) {
			
			pnlExpirationDetail = new JPanel(new GridBagLayout());
			pnlExpirationDetail.setBorder(BorderFactory.createTitledBorder(
					null, LanguageTranslator.getString("generics.validity"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));

			lblPeriod = new JLabel(LanguageTranslator.getString("obligation.period"));
			
			pnlExpirationDetail.add(getCbManualExpiration(), Fonctions.getGridBagConstraints(0, 0, 1, 2, 1, 1, -1, GridBagConstraints.WEST, null ));
			pnlExpirationDetail.add(lblPeriod, Fonctions.getGridBagConstraints(0, 1, 1, 1, 0, 0, -1, GridBagConstraints.WEST, null ));
			pnlExpirationDetail.add(getTxtPeriod(), Fonctions.getGridBagConstraints(1, 1, 1, 1, 1, 1, -1, GridBagConstraints.WEST, null ));
			
		}
		return pnlExpirationDetail;
	}

	private JScrollPane getJpsListe() {
		if (jpsListe == null) {
			// A zero preferred size lets the scroll pane take only the space the enclosing GridBag
			// grants, instead of growing with the number of entries.
			jpsListe = new JScrollPane();
			jpsListe.setPreferredSize(new Dimension(0, 0));
			jpsListe.setViewportView(getListEmployeeObligation());
		}
		return jpsListe;
	}

	private JList getListEmployeeObligation() {
		if (listEmployeeObligation == null) {
			// Starts on the non-archived list from EmployeeObligationType.getList(). The archive
			// checkbox and updateList() later replace the model.
			listEmployeeObligation = new JList<EmployeeObligationType>();
			listEmployeeObligation.setModel(new LMEmployeeObligationType(EmployeeObligationType.getList()));
			listEmployeeObligation.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Adjusting events are skipped, so one selection loads the form once. Index -1
					// (no selection, as after a model swap) leaves the form unchanged. The
					// selected row is resolved through the LMEmployeeObligationType model.
					if (!e.getValueIsAdjusting()) {
						if (getListEmployeeObligation().getSelectedIndex() != -1) {
							LMEmployeeObligationType tmp = (LMEmployeeObligationType) getListEmployeeObligation().getModel();
							load(tmp.getEmployeeObligationAt(getListEmployeeObligation().getSelectedIndex()));
						}
					}
				}
			});
		}
		return listEmployeeObligation;
	}

	private JButton getBtnCreer() {
		if (btnCreer == null) {
			btnCreer = new JButton();
			btnCreer.setText(LanguageTranslator.getString("button.new"));
			btnCreer.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// A fresh, unsaved object becomes current. The form shows its default values,
					// and the next Save goes through compareAndUpdate on it.
					load(new EmployeeObligationType());
				}
			});
		}
		return btnCreer;
	}

	private JTextField getTxtPeriod() {
		if (txtPeriod == null) {
			txtPeriod = new JTextField();
			txtPeriod.setPreferredSize(new java.awt.Dimension(70,20));
		}
		return txtPeriod;
	}

	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			GridBagConstraints gcbAdd = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1, -1, -1, null);
			GridBagConstraints gcbArchive = Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 1, -1, -1, null);
			GridBagConstraints gcbSave = Fonctions.getGridBagConstraints(2, 0, 1, 1, 1, 1, -1, -1, null);
			GridBagConstraints gcbQuit = Fonctions.getGridBagConstraints(3, 0, 1, 1, 1, 1, -1, -1, null);
			
			pnlBtn = new JPanel();
			pnlBtn.setLayout(new GridBagLayout());
			// Each action button is added only if the connection settings allow adding, deleting
			// or modifying on EMPLOYEE_OBLIGATION_TYPE, while Quit is always added. A button left
			// out is still created when the archive checkbox calls its getter to enable or disable
			// it, but it is never placed in the panel.
			if (ConnexionSettings.getInstance().isAjoutable("EMPLOYEE_OBLIGATION_TYPE"))
				pnlBtn.add(getBtnCreer(), gcbAdd);
			if (ConnexionSettings.getInstance().isSupprimable("EMPLOYEE_OBLIGATION_TYPE"))
				pnlBtn.add(getBtnArchive(), gcbArchive);
			if (ConnexionSettings.getInstance().isModifiable("EMPLOYEE_OBLIGATION_TYPE"))
				pnlBtn.add(getBtnEnregistrer(), gcbSave);
			pnlBtn.add(getBtnQuitter(), gcbQuit);
		}
		return pnlBtn;
	}

	private JButton getBtnQuitter() {
		if (btnQuitter == null) {
			btnQuitter = new JButton();
			btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			btnQuitter.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Goes through the overridden dispose(), which also drops the data listener.
					dispose();
				}
			});
		}
		return btnQuitter;
	}

	private JButton getBtnArchive() {
		if (btnArchive == null) {
			btnArchive = new JButton();
			btnArchive.setText(LanguageTranslator.getString("button.archive"));
			btnArchive.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					archive();
				}
			});
		}
		return btnArchive;
	}

	/**
	 * Confirm and archive the current {@link EmployeeObligationType}
	 */
	public void archive() {
		// Nothing happens when there is no current object or the user answers No. On Yes the
		// archived flag is set and written with update(), then updateList() rebuilds the list from
		// getList() and reselects current.
		if (current != null) {
			if (JOptionPane.showConfirmDialog(
					this,
					LanguageTranslator.getString("obligation.confirmArchive"), 
					LanguageTranslator.getString("button.archive"), 
					JOptionPane.YES_NO_OPTION, 
					JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
				current.setArchived(true);
				current.update();
				updateList();
			}
		}
	}

	private JButton getBtnEnregistrer() {
		if (btnEnregistrer == null) {
			btnEnregistrer = new JButton();
			btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
			btnEnregistrer.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// save() already rebuilds the list itself. After it returns, the list held by
					// EmployeeObligationType is cleared with setList(null) and updateList() runs
					// again, so this second rebuild reads getList() after the clear. With no
					// current object the click does nothing.
					if (current != null) {
						save();
						EmployeeObligationType.setList(null);
						updateList();
					}
				}
			});
		}
		return btnEnregistrer;
	}

	private JTextField getTxtDesignation() {
		if (txtDesignation == null) {
			txtDesignation = new JTextField();
		}
		return txtDesignation;
	}

	private JTextField getTxtCode() {
		if (txtCode == null) {
			txtCode = new JTextField();
		}
		return txtCode;
	}

	private JCheckBox getCbArchive() {
		if (cbArchive == null) {
			cbArchive = new JCheckBox();
			cbArchive.setText(LanguageTranslator.getString("generics.seeArchive"));
			cbArchive.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// The state is read from the checkbox rather than the event, so selection and
					// deselection both land here. When checked, the list shows loadList(true) and
					// New, Save and Archive are disabled, so archived entries can be viewed but
					// not changed here. When unchecked, the list goes back to getList() and the
					// buttons are enabled again. Selecting an entry still loads it into the form
					// either way.
					boolean enable = getCbArchive().isSelected();
					if (enable) {
						getListEmployeeObligation().setModel(new LMEmployeeObligationType(EmployeeObligationType.loadList(true)));
						getBtnEnregistrer().setEnabled(false);
						getBtnArchive().setEnabled(false);
						getBtnCreer().setEnabled(false);
					} else {
						getListEmployeeObligation().setModel(new LMEmployeeObligationType(EmployeeObligationType.getList()));
						getBtnEnregistrer().setEnabled(true);
						getBtnArchive().setEnabled(true);
						getBtnCreer().setEnabled(true);
					}
				}
			});
		}
		return cbArchive;
	}

	private JTextField getTxtCost() {
		if (txtCost == null) {
			txtCost = new JTextField();
			txtCost.setPreferredSize(new Dimension(70, 20));
		}
		return txtCost;
	}

	private JTextHour getTxtHour() {
		if (txtHour == null) {
			txtHour = new JTextHour(false);
			txtHour.setPreferredSize(new Dimension(70, 20));
		}
		return txtHour;
	}

	private JCheckBox getCbManualExpiration() {
		if (cbManualExpiration == null) {
			cbManualExpiration = new JCheckBox(LanguageTranslator.getString("obligation.manual.expiration"));
			cbManualExpiration.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Manual expiration disables the period field and empties it, and save() turns
					// the blank text into 0. Unchecking restores the current object's stored
					// period, or blank when there is none. load() fires this listener only when
					// setSelected actually changes the state.
					boolean select = e.getStateChange() == ItemEvent.SELECTED;
					getTxtPeriod().setEnabled(!select);
					if (select) {
						getTxtPeriod().setText("");
					} else {
						getTxtPeriod().setText(current == null ? "" : String.valueOf(current.getPeriodExpiration()));
					}
				}
			});
		}
		return cbManualExpiration;
	}

	private JFittedComboBox getCbGroup() {
		if (cbGroup == null) {
			cbGroup = new JFittedComboBox();
			// Built from EmployeeObligationTypeGroup.getList() with a "none" label. changeUpdate
			// rebuilds the model the same way when the group table changes.
			cbGroup.setModel(new ComboBoxModel(EmployeeObligationTypeGroup.getList(), false, LanguageTranslator.getString("generics.none")));
		}
		return cbGroup;
	}

	/**
	 * Fills the panel with a given {@link EmployeeObligationType}
	 * @param toLoad EmployeeObligationType to load
	 */
	private void load(EmployeeObligationType toLoad) {
		// toLoad must not be null, as its getters are called straight away; the callers pass
		// either a list model entry or a new object. The group is selected through the label the
		// combo model holds for the object's group id. The period text is set after the checkbox,
		// so the field shows the stored period whichever way the checkbox ends up.
		current = toLoad;
		getTxtDesignation().setText(current.getName());
		getTxtHour().setHourMinute(current.getLength());
		getTxtCode().setText(current.getCode());
		getTxtCost().setText(String.valueOf(current.getDefaultCost()));
		getTxtWarningThreshold().setText(String.valueOf(current.getWarningThreshold()));
		getTxtErrorThreshold().setText(String.valueOf(current.getErrorThreshold()));
		getCbGroup().setSelectedItem(((ComboBoxModel) getCbGroup().getModel()).getLabel(current.getGroupId()));
		getCbManualExpiration().setSelected(current.isManualExpiration());
		getTxtPeriod().setText(String.valueOf(current.getPeriodExpiration()));
	}

	/**
	 * Tries to save the current {@link EmployeeObligationType}
	 */	
	private void save() { 
		// On invalid input nothing is saved and the list is not refreshed; check() has already
		// marked the bad fields.
		if(!check()) {
			return;
		}
		// Blank period and threshold fields are saved as 0. check() has refused any other text that
		// is not a number, so the parses below do not throw. Example: a period of "12" is passed
		// as 12 and "" as 0, while "12a" is refused by check().
		if (current.compareAndUpdate(
				((ComboBoxModel) getCbGroup().getModel()).getSelectedCle(),
				getTxtDesignation().getText(), 
				getTxtCode().getText(),
				getTxtHour().getMinuteHour(),
				getTxtPeriod().getText().equals("")?0:Integer.parseInt(getTxtPeriod().getText()),
				getTxtCost().getText().equals("")?0:Float.parseFloat(getTxtCost().getText()),
				getTxtWarningThreshold().getText().equals("")?0:Integer.parseInt(getTxtWarningThreshold().getText()),
				getTxtErrorThreshold().getText().equals("")?0:Integer.parseInt(getTxtErrorThreshold().getText()),
				current.getPermissionRequired(), 
				current.isHabilitation(),
				getCbManualExpiration().isSelected(),
				current.getSubstitute(),
				current.isArchived())) {
			// The success message appears only when compareAndUpdate returns true. The permission,
			// habilitation, substitute and archived values are passed back unchanged from current,
			// as the form has no fields for them.
			JOptionPane.showMessageDialog(
					this, 
					LanguageTranslator.getString("message.saveSucceed"), 
					LanguageTranslator.getString("message.done"), 
					JOptionPane.INFORMATION_MESSAGE);
		}
		// The list is rebuilt whether or not compareAndUpdate reported success, and updateList()
		// reselects current.
		updateList();
	}

	/**
	 * Checks the fields to ensure their validity before any saving
	 * If it returns false, it will change the fields' colors to pink, and add a tooltip text to help the user
	 * @return <strong>false</strong> this form is invalid 
	 * <strong>true</strong> otherwise
	 */
	private boolean check() {
		// Every field is checked even after one fails, so all invalid fields are marked in a
		// single pass. A failed field turns pink and a passing one white, and a tooltip is set
		// only on failure.
		boolean toReturn = true;
		// Only the exact empty string fails, so a designation made of spaces is accepted.
		if (getTxtDesignation().getText().equals("")) {
			getTxtDesignation().setBackground(new Color(255, 192, 203));
			getTxtDesignation().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		} else {
			getTxtDesignation().setBackground(Color.white);
		}
		if (getTxtCode().getText().equals("")) {
			getTxtCode().setBackground(new Color(255, 192, 203));
			getTxtCode().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		} else {
			getTxtCode().setBackground(Color.white);
		}
		// Whether the length is valid is decided by JTextHour.isValidHour().
		if (!getTxtHour().isValidHour()) {
			getTxtHour().setBackground(new Color(255, 192, 203));
			getTxtHour().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		} else {
			getTxtHour().setBackground(Color.white);
		}
		// The cost must be a number, as save() parses it with Float.parseFloat.
		if (getTxtCost().getText().equals("") || !Fonctions.isFloat(getTxtCost().getText())) {
			getTxtCost().setBackground(new Color(255, 192, 203));
			// The tooltip key depends on the failure. A blank cost gets the fill-needed text, and
			// non-blank text rejected by Fonctions.isFloat gets the float-needed text.
			getTxtCost().setToolTipText(LanguageTranslator.getString(getTxtCost().getText().equals("") ? "generics.fillNeeded" : "generics.floatNeeded"));
			toReturn = false;
		} else {
			getTxtCost().setBackground(Color.white);
		}
		// The period and thresholds may stay blank; any other text must be a whole number, as
		// save() parses them with Integer.parseInt.
		for (JTextField field : new JTextField[] { getTxtPeriod(), getTxtWarningThreshold(), getTxtErrorThreshold() }) {
			// The three fields share one int-needed tooltip. Example: "" passes and is saved as 0,
			// while text rejected by Fonctions.isInt turns the field pink.
			if (!field.getText().equals("") && !Fonctions.isInt(field.getText())) {
				field.setBackground(new Color(255, 192, 203));
				field.setToolTipText(LanguageTranslator.getString("generics.intNeeded"));
				toReturn = false;
			} else {
				field.setBackground(Color.white);
			}
		}

		return toReturn;
	}

	public void updateList() {
		// Requires current to be non-null, as its name is read; the shown callers run this only
		// after a current object exists. The model is replaced, then setSelectedValue selects, and
		// scrolls to, the list element equal to current's name. If the selection changes, the list
		// listener reloads the form from that element.
		getListEmployeeObligation().setModel(new LMEmployeeObligationType(EmployeeObligationType.getList()));
		getListEmployeeObligation().setSelectedValue(current.getName(), true);
	}

	/**
	 * This method initializes txtWarningThreshold	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	public JTextField getTxtWarningThreshold() {
		// Public lazy getter; a blank warning threshold is saved as 0.
		if (txtWarningThreshold == null) {
			txtWarningThreshold = new JTextField();
			txtWarningThreshold.setPreferredSize(new java.awt.Dimension(70,20));
		}
		return txtWarningThreshold;
	}

	/**
	 * This method initializes txtErrorThreshold	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	public JTextField getTxtErrorThreshold() {
		// Public lazy getter; a blank error threshold is saved as 0.
		if (txtErrorThreshold == null) {
			txtErrorThreshold = new JTextField();
			txtErrorThreshold.setPreferredSize(new java.awt.Dimension(70,20));
		}
		return txtErrorThreshold;
	}
}
