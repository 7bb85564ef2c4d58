/*
 * Lets the user browse, create, edit and archive garage records in one dialog: a list of garages
 * sits beside a form of their fields, with a row of action buttons below. Every component is built
 * lazily by its getter on first call, so the getters can be called in any order. Picking a list
 * entry passes that garage to load(), which stores it in current and copies its values into the
 * form. Saving runs check() on the form and then hands its values to current.compareAndUpdate().
 * After that the list model is rebuilt from Garage.getList() and the entry is selected again by
 * name. The archive checkbox swaps the list to archived garages and disables editing until it is
 * unchecked.
 */
package transpo.system.ui.views;

import fr.bradevio.connexion.TimsSession;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Garage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.LMGarage;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * Dialog whose state is the single field current plus the form components; every action reads or
 * replaces current rather than keeping its own copy.
 */
public class DialogGarage extends JDialog {

	private static final long serialVersionUID = 1L;                
	
	/**
	 * Logs and then delegates, so the Quit button and a window close both pass through this log
	 * line.
	 */
	@Override
	public void dispose() {
		TimsLogger.verbose("#DialogGarage.dispose()#");
		super.dispose();
	}

	private JPanel jContentPane = null;   

	private JPanel pnlListe = null;

	private JPanel pnlDetail = null;
	
	private JScrollPane jpsListe = null;

	/**
	 * Its model is never edited in place: updateList() and the archive checkbox replace it with a
	 * fresh LMGarage each time.
	 */
	private JList listGarage = null;
	
	private JCheckBox cbArchive = null;
	
	private JPanel pnlBtn = null;
	
	private JButton btnCreer = null;
	
	private JButton btnQuitter = null;
	
	private JButton btnArchive = null;
	
	private JButton btnEnregistrer = null;
	
	private JPanel pnlContent = null;
	
	private JLabel lblAgency = null;
	
	private JComboBox cbAgency = null;
	
	private JLabel lblName = null;

	private JTextField txtName = null;

	private JLabel lblCode = null;

	private JTextField txtCode = null;
	
	private JLabel lblContact = null;

	private JTextField txtContact = null;
	
	private JLabel lblAddress = null;
	
	private JTextArea txtAddress = null;
	
	private JLabel lblCity = null;
	
	private JTextField txtCity = null;
	
	private JLabel lblPostalCode = null;
	
	private JTextField txtPostalCode = null;
	
	private JLabel lblPhone = null;
	
	private JTextField txtPhone = null;
	
	private JLabel lblFax = null;
	
	private JTextField txtFax = null;
	
	/**
	 * The garage shown in the form and the target of save() and archive(); it is set to null when
	 * the archive checkbox toggles, and both buttons do nothing while it is null.
	 */
	private Garage current = null;
	
	/**
	 * initialize() must run before addVisit, because it builds the components and loads a blank
	 * garage that the form depends on.
	 */
	public DialogGarage(Frame owner) {
		super(owner);
		TimsLogger.verbose("#DialogGarage()#");
		initialize();
		TimsSession.getInstance().addVisit(this.getClass().getName());
	}

	/**
	 * setLocationRelativeTo comes after setSize so the position is worked out from the final
	 * 570x320 size; loading a new Garage at the end leaves current non-null, so the form starts as
	 * an unsaved new entry.
	 */
	private void initialize() {
		this.setSize(570, 320);
		this.setLocationRelativeTo(this.getParent());
		this.setTitle(LanguageTranslator.getString("generics.garage"));
		this.setContentPane(getJContentPane());
		load(new Garage());
	}

	/**
	 * Built once; later calls return the same panel, so the list, form and button panels are each
	 * added only on the first call.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gcbList = Fonctions.getGridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 1, -1, new Insets(5, 5, 5, 5));
			GridBagConstraints gcbContent = Fonctions.getGridBagConstraints(1, 0, 1, 1, 1.0D, 1.0D, 1, -1, new Insets(5, 0, 5, 5));
			GridBagConstraints gcbBtn = Fonctions.getGridBagConstraints(0, 1, 1, 2, 1.0D, 0.0D, 1, GridBagConstraints.SOUTH, new Insets(2, 2, 2, 2));
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getPnlListe(), gcbList);
			jContentPane.add(getPnlContent(), gcbContent);
			jContentPane.add(getPnlBtn(), gcbBtn);
		}
		return jContentPane;
	}
	
	private JPanel getPnlListe() {
		if (pnlListe == null) {
			GridBagConstraints gcbListe = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, 1, -1, new Insets(0, 0, 5, 0));
			GridBagConstraints gcbArchive = Fonctions.getGridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 1, -1, new Insets(0, 0, 5, 0));
			pnlListe = new JPanel();
			pnlListe.setLayout(new GridBagLayout());
			// A preferred width of 150 fixes the list column's width, while the zero height leaves
			// the column's height to the layout.
			pnlListe.setPreferredSize(new Dimension(150, 0));
			pnlListe.add(getJpsListe(), gcbListe);
			pnlListe.add(getCbArchive(), gcbArchive);
		}
		return pnlListe;
	}

	private JScrollPane getJpsListe() {
		if (jpsListe == null) {
			jpsListe = new JScrollPane();
			// A zero preferred size stops a long garage list from growing the dialog; the scroll
			// pane takes its size from the layout instead.
			jpsListe.setPreferredSize(new Dimension(0, 0));
			jpsListe.setViewportView(getListGarage());
		}
		return jpsListe;
	}

	/**
	 * Selecting an entry loads the garage at that index of the current LMGarage model into the
	 * form, replacing whatever was being edited without saving it.
	 */
	private JList getListGarage() {
		if (listGarage == null) {
			listGarage = new JList();
			listGarage.setModel(new LMGarage(Garage.getList()));
			listGarage.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Skips events fired mid-drag and events with no selection (index -1), such as
					// when a new model clears the selection, so load() only ever gets an actual
					// list entry.
					if (!e.getValueIsAdjusting() && getListGarage().getSelectedIndex() != -1) {
						LMGarage tmp = (LMGarage) getListGarage().getModel();
						load(tmp.getSpecifiedObjectAt(getListGarage().getSelectedIndex()));
					}
			    }
			});
		}
		return listGarage;
	}
	
	/**
	 * New only replaces current with a fresh Garage and blanks the form; nothing is stored until
	 * Save is pressed.
	 */
	private JButton getBtnCreer() {
		if (btnCreer == null) {
			btnCreer = new JButton();
			btnCreer.setText(LanguageTranslator.getString("button.new"));
			btnCreer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					load(new Garage());
				}
			});
		}
		return btnCreer;
	}
	
	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			pnlBtn = new JPanel();
			pnlBtn.add(getBtnCreer());
			pnlBtn.add(getBtnArchive());
			pnlBtn.add(getBtnQuitter());
			pnlBtn.add(getBtnEnregistrer());
		}
		return pnlBtn;
	}
	
	/**
	 * Calls the overridden dispose(), so quitting is logged the same way as any other close.
	 */
	private JButton getBtnQuitter() {
		if (btnQuitter == null) {
			btnQuitter = new JButton();
			btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			btnQuitter.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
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
				public void actionPerformed(ActionEvent e) {
					archive();
				}
			});
		}
		return btnArchive;
	}
	
	/**
	 * Archiving goes through save(true), so it is blocked by the same check() rules as a normal
	 * save. Only a YES answer continues; NO or closing the confirmation leaves the garage
	 * unchanged.
	 */
	public void archive() {
		if (current != null) {
			if (JOptionPane.showConfirmDialog(this, LanguageTranslator.getString("generics.confirmArchive"), LanguageTranslator.getString("button.archive"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) 
					== JOptionPane.YES_OPTION)
			save(true);
		}
	}
	
	/**
	 * updateList() runs after save(false) even when check() rejects the form, so the list is
	 * rebuilt and the current garage selected again whether or not anything was stored.
	 */
	private JButton getBtnEnregistrer() {
		if (btnEnregistrer == null) {
			btnEnregistrer = new JButton();
			btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
			btnEnregistrer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (current != null) {
						save(false);
						updateList();
					}
				}
			});
		}
		return btnEnregistrer;
	}
	
	/**
	 * The model combines Agence.getList() with a prompt entry. check() treats a selected key of 0
	 * as no agency chosen, and load() selects 0 when current is null.
	 */
	private JComboBox getCbAgency() {
		if (cbAgency == null) {
			cbAgency = new JComboBox();
			cbAgency.setModel(new ComboBoxModel(Agence.getList(), true, LanguageTranslator.getString("generics.select")));

		}
		return cbAgency;
	}
	
	private JTextField getTxtName() {
		if (txtName == null) {
			txtName = new JTextField();
		}
		return txtName;
	}
	
	private JTextField getTxtCode() {
		if (txtCode == null) {
			txtCode = new JTextField();
		}
		return txtCode;
	}
	
	private JTextField getTxtContact() {
		if (txtContact == null) {
			txtContact = new JTextField();
		}
		return txtContact;
	}
	
	/**
	 * Borrows the city field's border so the multi-line address looks like the single-line fields;
	 * this call creates txtCity if it does not exist yet.
	 */
	private JTextArea getTxtAddress() {
		if (txtAddress == null) {
			txtAddress = new JTextArea();
			txtAddress.setBorder(getTxtCity().getBorder());
		}
		return txtAddress;
	}
	
	private JTextField getTxtCity() {
		if (txtCity == null) {
			txtCity = new JTextField();
		}
		return txtCity;
	}
	
	private JTextField getTxtPostalCode() {
		if (txtPostalCode == null) {
			txtPostalCode = new JTextField();
		}
		return txtPostalCode;
	}
	
	private JTextField getTxtPhone() {
		if (txtPhone == null) {
			txtPhone = new JTextField();
		}
		return txtPhone;
	}
	
	private JTextField getTxtFax() {
		if (txtFax == null) {
			txtFax = new JTextField();
		}
		return txtFax;
	}
	
	/**
	 * Labels are created here, not in getters, because nothing else reads them. Each row puts a
	 * label in column 0 and its editor in column 1. The address row alone uses BOTH fill and a
	 * NORTHWEST label anchor, so the label stays level with the top of the multi-line area.
	 */
	private JPanel getPnlContent() {
		if (pnlContent == null) {
			lblAgency = new JLabel(LanguageTranslator.getString("generics.agency"));
			lblName = new JLabel(LanguageTranslator.getString("generics.designation"));
			lblCode = new JLabel(LanguageTranslator.getString("generics.code"));
			lblContact = new JLabel(LanguageTranslator.getString("generics.contact"));
			lblAddress = new JLabel(LanguageTranslator.getString("generics.address"));
			lblCity = new JLabel(LanguageTranslator.getString("generics.city"));
			lblPostalCode = new JLabel(LanguageTranslator.getString("generics.cp"));
			lblPhone = new JLabel(LanguageTranslator.getString("generics.phone"));
			lblFax = new JLabel(LanguageTranslator.getString("generics.fax"));

			GridBagConstraints gcbLblAgency = Fonctions.getGridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, -1, GridBagConstraints.WEST, new Insets(5, 5, 0, 5));
			GridBagConstraints gcbCbAgency = Fonctions.getGridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(5, 0, 0, 5));
			GridBagConstraints gcbLblName = Fonctions.getGridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, -1, GridBagConstraints.WEST, new Insets(5, 5, 0, 5));
			GridBagConstraints gcbTxtName = Fonctions.getGridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(5, 0, 0, 5));
			GridBagConstraints gcbLblCode = Fonctions.getGridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, -1, GridBagConstraints.WEST, new Insets(5, 5, 0, 5));
			GridBagConstraints gcbTxtCode = Fonctions.getGridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(5, 0, 0, 5));
			GridBagConstraints gcbLblContact = Fonctions.getGridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, -1, GridBagConstraints.WEST, new Insets(5, 5, 0, 5));
			GridBagConstraints gcbTxtContact = Fonctions.getGridBagConstraints(1, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(5, 0, 0, 5));
			GridBagConstraints gcbLblAddress = Fonctions.getGridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, -1, GridBagConstraints.NORTHWEST, new Insets(5, 5, 0, 5));
			GridBagConstraints gcbTxtAddress = Fonctions.getGridBagConstraints(1, 4, 1, 1, 0.0D, 1.0D, GridBagConstraints.BOTH, GridBagConstraints.EAST, new Insets(5, 0, 0, 5));
			GridBagConstraints gcbLblCity = Fonctions.getGridBagConstraints(0, 5, 1, 1, 0.0D, 0.0D, -1, GridBagConstraints.WEST, new Insets(5, 5, 0, 5));
			GridBagConstraints gcbTxtCity = Fonctions.getGridBagConstraints(1, 5, 1, 1, 0.0D, 0.0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(5, 0, 0, 5));
			GridBagConstraints gcbLblPostalCode = Fonctions.getGridBagConstraints(0, 6, 1, 1, 0.0D, 0.0D, -1, GridBagConstraints.WEST, new Insets(5, 5, 0, 5));
			GridBagConstraints gcbTxtPostalCode = Fonctions.getGridBagConstraints(1, 6, 1, 1, 0.0D, 0.0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(5, 0, 0, 5));
			GridBagConstraints gcbLblPhone = Fonctions.getGridBagConstraints(0, 7, 1, 1, 0.0D, 0.0D, -1, GridBagConstraints.WEST, new Insets(5, 5, 0, 5));
			GridBagConstraints gcbTxtPhone = Fonctions.getGridBagConstraints(1, 7, 1, 1, 0.0D, 0.0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(5, 0, 0, 5));
			GridBagConstraints gcbLblFax = Fonctions.getGridBagConstraints(0, 8, 1, 1, 0.0D, 0.0D, -1, GridBagConstraints.WEST, new Insets(5, 5, 0, 5));
			GridBagConstraints gcbTxtFax = Fonctions.getGridBagConstraints(1, 8, 1, 1, 0.0D, 0.0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, new Insets(5, 0, 0, 5));
			
			pnlContent = new JPanel();
			pnlContent.setLayout(new GridBagLayout());
			pnlContent.add(lblAgency, gcbLblAgency);
			pnlContent.add(getCbAgency(), gcbCbAgency);
			pnlContent.add(lblName, gcbLblName);
			pnlContent.add(getTxtName(), gcbTxtName);
			pnlContent.add(lblCode, gcbLblCode);
			pnlContent.add(getTxtCode(), gcbTxtCode);
			pnlContent.add(lblContact, gcbLblContact);
			pnlContent.add(getTxtContact(), gcbTxtContact);
			pnlContent.add(lblAddress, gcbLblAddress);
			pnlContent.add(getTxtAddress(), gcbTxtAddress);
			pnlContent.add(lblCity, gcbLblCity);
			pnlContent.add(getTxtCity(), gcbTxtCity);
			pnlContent.add(lblPostalCode, gcbLblPostalCode);
			pnlContent.add(getTxtPostalCode(), gcbTxtPostalCode);
			pnlContent.add(lblPhone, gcbLblPhone);
			pnlContent.add(getTxtPhone(), gcbTxtPhone);
			pnlContent.add(lblFax, gcbLblFax);
			pnlContent.add(getTxtFax(), gcbTxtFax);
		}
		return pnlContent;
	}
	
	/**
	 * The checkbox switches between working on live garages and viewing archived ones.
	 */
	private JCheckBox getCbArchive() {
		if (cbArchive == null) {
			cbArchive = new JCheckBox();
			cbArchive.setText(LanguageTranslator.getString("generics.seeArchive"));
			cbArchive.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					boolean enable = getCbArchive().isSelected();
					// current is cleared first, so the updateList() call below does not try to
					// select anything and the buttons' null checks block any save on the stale
					// form.
					current = null;
					updateList();			
					if (enable) {
						// The list filled by updateList() is replaced at once with
						// Garage.loadList(0, true). Create, save and archive are turned off, so
						// archived entries can be viewed but not changed from here.
						getListGarage().setModel(new LMGarage(Garage.loadList(0, true)));
						getBtnEnregistrer().setEnabled(false);
						getBtnArchive().setEnabled(false);
						getBtnCreer().setEnabled(false);
					} else {
						// Unchecking restores the live list and turns the three buttons back on.
						getListGarage().setModel(new LMGarage(Garage.getList()));
						getBtnEnregistrer().setEnabled(true);
						getBtnArchive().setEnabled(true);
						getBtnCreer().setEnabled(true);
					}
				}
			});
		}
		return cbArchive;
	}
	
	/**
	 * Sets current before filling the form, so every later action works on this exact object. The
	 * agency combo is selected by the garage's agency id, and each text field gets the matching
	 * property.
	 */
	private void load(Garage toLoad) {
		current = toLoad;
		((ComboBoxModel)getCbAgency().getModel()).setSelected(current == null ? 0 : current.getAgencyId());
		getTxtName().setText(current.getName());
		getTxtCode().setText(current.getCode());
		getTxtContact().setText(current.getContact());
		getTxtAddress().setText(current.getAddress());
		getTxtCity().setText(current.getCity());
		getTxtPostalCode().setText(current.getPostalCode());
		getTxtPhone().setText(current.getPhone());
		getTxtFax().setText(current.getFax());
	}
	
	/**
	 * Nothing is sent unless check() passes. compareAndUpdate receives the selected agency key,
	 * all eight text values and the archive flag. Only when it returns true is the list refreshed
	 * and the success message shown; a false result shows nothing.
	 */
	private void save(boolean archive) {
		if (check()) {
			if (current.compareAndUpdate(
					((ComboBoxModel)getCbAgency().getModel()).getSelectedCle(), 
					getTxtName().getText(), 
					getTxtCode().getText(), 
					getTxtContact().getText(),
					getTxtAddress().getText(), 
					getTxtCity().getText(), 
					getTxtPostalCode().getText(), 
					getTxtPhone().getText(), 
					getTxtFax().getText(), 
					archive)) {	
				updateList();
				JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.saveSucceed"), LanguageTranslator.getString("message.done"), JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	
	/**
	 * All three rules are always checked, without stopping at the first failure, so every invalid
	 * field turns pink at once. Fields that pass get their normal background back, but their
	 * tooltip is left as it was.
	 */
	private boolean check() {
		boolean toReturn = true;
		if (((ComboBoxModel)getCbAgency().getModel()).getSelectedCle() == 0) {
			getCbAgency().setBackground(new Color(255, 192, 203));
			getCbAgency().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		} else {
			getCbAgency().setBackground(UIManager.getColor("ComboBox.background"));
		}
		// The code may be at most 8 characters: for example "GARAGE01" (8) passes, while
		// "GARAGE001" (9) is flagged and makes the method return false.
		if (getTxtCode().getText().length() > 8) {
			getTxtCode().setBackground(new Color(255, 192, 203));
			getTxtCode().setToolTipText(LanguageTranslator.getString("generics.maxAuthorised", "8"));
			toReturn = false;
		} else {
			getTxtCode().setBackground(UIManager.getColor("ComboBox.background"));
		}
		// The postal code may be at most 5 characters: for example "75001" passes, and "750012"
		// (6) is rejected.
		if (getTxtPostalCode().getText().length() > 5) {
			getTxtPostalCode().setBackground(new Color(255, 192, 203));
			getTxtPostalCode().setToolTipText(LanguageTranslator.getString("generics.maxAuthorised", "5"));
			toReturn = false;
		} else {
			getTxtPostalCode().setBackground(UIManager.getColor("ComboBox.background"));
		}
		return toReturn;
	}
	
	/**
	 * Builds a new model from Garage.getList() every time, so the list shows the stored data
	 * rather than local edits.
	 */
	public void updateList() {
		getListGarage().setModel(new LMGarage(Garage.getList()));
		if (current != null) {
			// Selects the entry equal to current's name and scrolls to it. The resulting selection
			// change fires the list listener, which loads the garage at that index from the new
			// model.
			getListGarage().setSelectedValue(current.getName(), true);
		}
	}
}
