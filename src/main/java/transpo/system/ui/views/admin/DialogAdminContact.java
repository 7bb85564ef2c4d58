/*
 * Provides a modal Swing dialog for listing, creating and editing contact persons, with the list
 * filtered by company. The left column holds a company filter combo, the contact list and a "new"
 * button; the right holds the edit form and the quit and save buttons. Picking a contact loads it
 * into the form and into the shared `current` field. Saving writes the form back into `current`
 * and refreshes the list. The dialog also listens to database events so that company or person
 * changes reload the combos or the list, and it stops listening when disposed.
 */
package transpo.system.ui.views.admin;

import fr.bradevio.component.JFittedComboBox;
import fr.bradevio.connexion.TimsSession;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.IcontactCompany;
import fr.bradevio.data.bdd.IcontactPerson;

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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * Shows contacts and edits one at a time; `current` holds the person being edited, or null while a
 * new one is being entered.
 */
public class DialogAdminContact extends JDialog implements DataListener {
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JFittedComboBox cbFilterCompany = null;
	private JPanel pnlListe = null;
	private JPanel pnlDetail = null;
	private JPanel pnlGeneral = null;
	private JScrollPane jpsListe = null;
	private JList listContact = null;
	private JPanel pnlBtn = null;
	private JButton btnCreer = null;
	private JButton btnQuitter = null;
	private JButton btnEnregistrer = null;
	private JTextField txtFirstName = null;
	private JTextField txtLastName = null;
	private JTextField txtPhone = null;
	private JFittedComboBox cbCompany = null;
	private JTextField txtMail = null;
	/**
	 * Set by load() and by save(); updateList() uses it to reselect the edited contact after the
	 * list model is replaced.
	 */
	private IcontactPerson current = null;

	/**
	 * @see java.awt.Dialog#dispose()
	 */
	public void dispose() {
		TimsLogger.verbose("#DialogAdminContact.dispose()#");
		// The listener is removed before the dialog is disposed, so database events no longer
		// reach this dialog's components.
		Transport.bdd.removeDataListener(this);
		super.dispose();
	}

	/**
	 * Builds the modal dialog and registers it as a data listener
	 * 
	 */
	public DialogAdminContact(Frame owner) {
		super(owner);
		// The components are built before the dialog is made modal and before the listener is
		// added, so any event that arrives afterwards finds the combos and list in place.
		initialize();
		setModal(true);
		TimsSession.getInstance().addVisit(this.getClass().getName());
		
		// This dialog is registered as a data listener here and is removed in dispose()
		// above.
		Transport.bdd.addDataListener(this);
	}

	/**
	 * @see fr.bradevio.data.DataListener#changeUpdate(fr.bradevio.data.DataEvent)
	 */
	public void changeUpdate(DataEvent dataEvent) {
		// Only database events are handled, and they are routed by table: a company change
		// rebuilds both company combos, and a person change rebuilds the contact list. Any other
		// table is ignored.
		if(dataEvent instanceof BddEvent){
			BddEvent e = (BddEvent) dataEvent;
			if (e.getTable().equals(IcontactCompany.table)) {

				this.reloadCompany();
			}else if (e.getTable().equals(IcontactPerson.table)) {

				this.updateList();
			}
		}
		
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(750, 500);
		this.setLocationRelativeTo(this.getParent());
		this.setTitle(LanguageTranslator.getString("generics.contact"));
		this.setContentPane(getJContentPane());
		// Fills both company combos once the content pane exists; the contact list stays empty
		// until updateList() runs, for example through the filter combo or setSelectedCompany().
		this.reloadCompany();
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
			// Both columns get weight 1 in each direction, so the list side and the detail side
			// share extra space as the dialog is resized.
			jContentPane.add(getPnlListe(), Fonctions.getGridBagConstraints(0,
			        0, 1, 1, 1, 1, GridBagConstraints.BOTH, -1, new Insets(5, 5,
			                5, 5)));
			jContentPane.add(getPnlDetail(), Fonctions.getGridBagConstraints(1,
			        0, 1, 1, 1, 1, GridBagConstraints.BOTH, -1, new Insets(5, 5,
			                5, 5)));
		}
		return jContentPane;
	}

	/**
	 * This method initializes pnlListe
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlListe() {
		if (pnlListe == null) {
			pnlListe = new JPanel();
			pnlListe.setLayout(new GridBagLayout());
			// The preferred width of 120 combines with the grid weights to set how wide the list
			// column starts.
			pnlListe.setPreferredSize(new Dimension(120, 0));
			pnlListe.add(getCbFilterCompany(), Fonctions
			        .getGridBagConstraints(0, 0, 1, 1, 0, 0,
			                GridBagConstraints.HORIZONTAL, -1, new Insets(0, 0,
			                        5, 0)));
			pnlListe.add(getJpsListe(), Fonctions.getGridBagConstraints(0, 1, 1,
			        1, 1, 1, GridBagConstraints.BOTH, -1, new Insets(0, 0, 5, 0)));
			// The button's vertical weight is 0, so it keeps its height while the scroll pane
			// above takes the extra space.
			pnlListe.add(getBtnCreer(), Fonctions.getGridBagConstraints(0, 2, 1,
			        1, 1, 0, GridBagConstraints.HORIZONTAL, -1, new Insets(0, 0,
			                5, 0)));
		}
		return pnlListe;
	}

	/**
	 * This method initializes pnlDetail
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlDetail() {
		if (pnlDetail == null) {
			pnlDetail = new JPanel();
			pnlDetail.setLayout(new GridBagLayout());
			// The button row gets vertical weight 0 and the form row gets weight 1, so extra
			// height goes to the form and the buttons stay at the bottom.
			pnlDetail.add(getPnlBtn(), Fonctions.getGridBagConstraints(0, 1, 1,
			        1, 1, 0, GridBagConstraints.BOTH, GridBagConstraints.SOUTH,
			        new Insets(2, 0, 0, 0)));
			pnlDetail.add(getPnlGeneral(), Fonctions.getGridBagConstraints(0, 0,
			        1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.SOUTH,
			        new Insets(5, 0, 5, 0)));
		}
		return pnlDetail;
	}

	/**
	 * This method initializes jpsListe
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJpsListe() {
		if (jpsListe == null) {
			jpsListe = new JScrollPane();
			// A zero preferred size lets the grid weights decide the scroll pane's size, instead
			// of the length of the contact list.
			jpsListe.setPreferredSize(new Dimension(0, 0));
			jpsListe.setViewportView(getListContact());
		}
		return jpsListe;
	}

	/**
	 * This method initializes listContact
	 * 
	 * @return javax.swing.JList
	 */
	private JList getListContact() {
		if (listContact == null) {
			listContact = new JList();
			listContact.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Events fired while a selection is still changing are skipped, and so is
					// index -1, which occurs when the selection is cleared, for example when
					// updateList() installs a new model.
					if (!e.getValueIsAdjusting()
					        && getListContact().getSelectedIndex() != -1) {
						// The cast relies on updateList() installing a ComboBoxModel; getObjectAt
						// maps the row back to the person object behind the displayed text.
						IcontactPerson selected = (IcontactPerson) ((ComboBoxModel) getListContact()
						        .getModel()).getObjectAt(getListContact()
						        .getSelectedIndex());
						load(selected);
					}
				}
			});
		}
		return listContact;
	}

	/**
	 * This method initializes btnCreer
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnCreer() {
		if (btnCreer == null) {
			btnCreer = new JButton();
			btnCreer.setText(LanguageTranslator.getString("button.new"));
			btnCreer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Clearing `current` puts the form into creation mode: the next save() builds
					// a new IcontactPerson.
					load(null);
				}
			});
		}
		return btnCreer;
	}

	/**
	 * This method initializes txtFirstName
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtFirstName() {
		if (txtFirstName == null) {
			txtFirstName = new JTextField();
		}
		return txtFirstName;
	}

	/**
	 * This method initializes txtLastName
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtLastName() {
		if (txtLastName == null) {
			txtLastName = new JTextField();
			txtLastName.setPreferredSize(new Dimension(70, 20));
		}
		return txtLastName;
	}

	/**
	 * This method initializes txtPhone
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtPhone() {
		if (txtPhone == null) {
			txtPhone = new JTextField();
			txtPhone.setPreferredSize(new Dimension(45, 20));
		}
		return txtPhone;
	}

	/**
	 * This method initializes txtMail
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtMail() {
		if (txtMail == null) {
			txtMail = new JTextField();
		}
		return txtMail;
	}

	/**
	 * This method initializes cbCompany
	 * 
	 * @return fr.bradevio.component.JFittedComboBox
	 */
	private JFittedComboBox getCbCompany() {
		if (cbCompany == null) {
			cbCompany = new JFittedComboBox();
			cbCompany.setMaxWidth(125);
		}
		return cbCompany;
	}

	/**
	 * reload the combo box
	 */
	private void reloadCompany() {
		// Each combo gets its own model, built by an identical call with the translated "none"
		// label as a placeholder. load() and setSelectedCompany() use this to carry an index or a
		// label from one combo to the other, and check() uses the placeholder to detect a missing
		// company.
		this.getCbCompany().setModel(
		        new ComboBoxModel(IcontactCompany.getList(false), false,
		                LanguageTranslator.getString("generics.none")));
		this.getCbFilterCompany().setModel(
		        new ComboBoxModel(IcontactCompany.getList(false), false,
		                LanguageTranslator.getString("generics.none")));
	}

	/**
	 * This method initializes cbFilterCompany
	 * 
	 * @return fr.bradevio.component.JFittedComboBox
	 */
	private JFittedComboBox getCbFilterCompany() {
		if (cbFilterCompany == null) {
			cbFilterCompany = new JFittedComboBox();
			cbFilterCompany.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// A selection change fires one event for the item that was deselected and one
					// for the item that was selected; reacting only to the second avoids
					// rebuilding the list twice.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						updateList();
					}
				}
			});
		}
		return cbFilterCompany;
	}

	/**
	 * load a contact into the form, or clear the form when null
	 * 
	 * @param toLoad
	 */
	private void load(IcontactPerson toLoad) {
		this.current = toLoad;
		// With no person, the text fields are emptied and the company combo takes the filter's
		// index. Because both models come from the same call, a new contact defaults to the
		// company being viewed; for example, a filter at index 2 sets index 2 in the form.
		if (this.current == null) {
			this.getTxtFirstName().setText("");
			this.getTxtLastName().setText("");
			this.getTxtPhone().setText("");
			this.getTxtMail().setText("");
			this.getCbCompany().setSelectedIndex(
			        this.getCbFilterCompany().getSelectedIndex());
		} else {
			this.getTxtFirstName().setText(toLoad.getFirstName());
			this.getTxtLastName().setText(toLoad.getLastName());
			this.getTxtPhone().setText(toLoad.getPhone());
			this.getTxtMail().setText(toLoad.getMail());
			// The company is chosen by the label the model holds for the person's company id,
			// because the combo selects by displayed item and not by key.
			this.getCbCompany().setSelectedItem(
			        ((ComboBoxModel) this.getCbCompany().getModel())
			                .getLabel(current.getCompanyId()));
		}
	}

	/**
	 * set a company id to be display in the combobox
	 * 
	 * @param companyId
	 */
	public void setSelectedCompany(int companyId) {
		// The label is looked up in the form combo's model and then selected in the filter combo.
		// This works because both models list the same companies under the same labels.
		getCbFilterCompany().setSelectedItem(
		        ((ComboBoxModel) this.getCbCompany().getModel())
		                .getLabel(companyId));
		// The list is rebuilt here as well as through the filter's item listener, which fires only
		// when the selection actually changes.
		updateList();
	}

	/**
	 * This method initializes pnlBtn
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			pnlBtn = new JPanel();
			pnlBtn.setLayout(new GridBagLayout());
			pnlBtn.add(getBtnQuitter(), Fonctions.getGridBagConstraints(0, 0, 1,
			        1, 1, 0, GridBagConstraints.NONE, -1, new Insets(5, 0, 0, 5)));
			pnlBtn.add(getBtnEnregistrer(), Fonctions.getGridBagConstraints(1,
			        0, 1, 1, 1, 0, GridBagConstraints.NONE, -1, new Insets(5, 0,
			                0, 5)));
		}
		return pnlBtn;
	}

	/**
	 * This method initializes btnQuitter
	 * 
	 * @return javax.swing.JButton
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

	/**
	 * This method initializes btnEnregistrer
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnEnregistrer() {
		if (btnEnregistrer == null) {
			btnEnregistrer = new JButton();
			btnEnregistrer
			        .setText(LanguageTranslator.getString("button.save"));
			btnEnregistrer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Saving comes first so that `current` holds the stored person. updateList()
					// then rebuilds the list and reselects that person.
					save();
					updateList();
				}
			});
		}
		return btnEnregistrer;
	}

	/**
	 * This method initializes pnlGeneral
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlGeneral() {
		if (pnlGeneral == null) {
			pnlGeneral = new JPanel();
			pnlGeneral.setLayout(new GridBagLayout());
			pnlGeneral
			        .add(new JLabel(LanguageTranslator
			                .getString("user.firstName")), Fonctions
			                .getGridBagConstraints(0, 0, 1, 1, 0, 0,
			                        GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
			                        new Insets(5, 5, 0, 5)));
			pnlGeneral.add(getTxtFirstName(), Fonctions.getGridBagConstraints(1,
			        0, 1, 1, 1, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER,
			        new Insets(5, 0, 0, 5)));
			pnlGeneral
			        .add(new JLabel(LanguageTranslator
			                .getString("user.lastName")), Fonctions
			                .getGridBagConstraints(0, 1, 1, 1, 0, 0,
			                        GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
			                        new Insets(5, 5, 0, 5)));
			pnlGeneral.add(getTxtLastName(), Fonctions.getGridBagConstraints(1,
			        1, 1, 1, 1, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER,
			        new Insets(5, 0, 0, 5)));
			pnlGeneral.add(new JLabel(LanguageTranslator
			        .getString("generics.company")), Fonctions
			        .getGridBagConstraints(0, 2, 1, 1, 0, 0,
			                GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
			                new Insets(5, 5, 0, 5)));
			pnlGeneral.add(getCbCompany(), Fonctions.getGridBagConstraints(1, 2,
			        1, 1, 1, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER,
			        new Insets(5, 0, 0, 5)));
			pnlGeneral.add(new JLabel(LanguageTranslator
			        .getString("generics.phone")), Fonctions
			        .getGridBagConstraints(0, 3, 1, 1, 0, 0,
			                GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
			                new Insets(5, 5, 0, 5)));
			pnlGeneral.add(getTxtPhone(), Fonctions.getGridBagConstraints(1, 3,
			        1, 1, 1, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER,
			        new Insets(5, 0, 0, 5)));
			pnlGeneral.add(new JLabel(LanguageTranslator
			        .getString("generics.mail")), Fonctions
			        .getGridBagConstraints(0, 4, 1, 1, 0, 0,
			                GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
			                new Insets(5, 5, 0, 5)));
			pnlGeneral.add(getTxtMail(), Fonctions.getGridBagConstraints(1, 4,
			        1, 1, 1, 0, GridBagConstraints.BOTH, GridBagConstraints.CENTER,
			        new Insets(5, 0, 0, 5)));
		}
		return pnlGeneral;
	}

	/**
	 * Writes the form into `current` only when check() passes. If the form fails validation,
	 * nothing is saved and no message is shown; the empty fields are only highlighted.
	 */
	private void save() {
		if (check()) {
			if (this.current == null) {
				// Having no current person, for instance after the "new" button, means the form
				// describes a new contact.
				this.current = new IcontactPerson();
			}
			// getSelectedCle gives the key of the chosen company, not its label.
			int companyId = ((ComboBoxModel) getCbCompany().getModel())
			        .getSelectedCle();

			// compareAndUpdate receives first name, last name, company id, mail and phone in that
			// order; its boolean result decides whether the success message or the error message
			// is shown.
			if (this.current.compareAndUpdate(getTxtFirstName().getText(),
			        getTxtLastName().getText(), companyId, getTxtMail()
			                .getText(), getTxtPhone().getText())) {
				Fonctions.showSuccessMessage(null, null);

			} else {
				Fonctions.showErrorMessage(null, null);
			}
		}
	}

	/**
	 * Every required field is checked, rather than stopping at the first one that is empty, so all
	 * the missing fields are marked pink in a single pass. A field that is filled in gets its
	 * normal background back.
	 */
	private boolean check() {
		boolean toReturn = true;
		// Only an exactly empty string fails; text made only of spaces passes.
		if (getTxtFirstName().getText().equals("")) {
			getTxtFirstName().setBackground(new Color(255, 192, 203));
			getTxtFirstName().setToolTipText(
			        LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		} else {
			getTxtFirstName().setBackground(Color.white);
		}

		if (getTxtLastName().getText().equals("")) {
			getTxtLastName().setBackground(new Color(255, 192, 203));
			getTxtLastName().setToolTipText(
			        LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		} else {
			getTxtLastName().setBackground(Color.white);
		}
		if (getTxtPhone().getText().equals("")) {
			getTxtPhone().setBackground(new Color(255, 192, 203));
			getTxtPhone().setToolTipText(
			        LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		} else {
			getTxtPhone().setBackground(Color.white);
		}
		if (getTxtMail().getText().equals("")) {
			getTxtMail().setBackground(new Color(255, 192, 203));
			getTxtMail().setToolTipText(
			        LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		} else {
			getTxtMail().setBackground(Color.white);
		}
		// The company is missing when the selected item equals the translated "none" placeholder
		// that reloadCompany() passes to both models.
		if (getCbCompany().getSelectedItem().equals(
		        LanguageTranslator.getString("generics.none"))) {
			getCbCompany().setBackground(new Color(255, 192, 203));
			toReturn = false;
		} else {
			// The look-and-feel default is used here instead of white, so a corrected combo
			// matches the other combos.
			getCbCompany().setBackground(
			        UIManager.getColor("ComboBox.background"));
		}

		return toReturn;
	}

	/**
	 * update the contact list
	 */
	public void updateList() {
		// The filter's key selects which persons are loaded; the list model has no placeholder,
		// unlike the company combos.
		int companyId = ((ComboBoxModel) getCbFilterCompany().getModel())
		        .getSelectedCle();
		// load the list
		this.getListContact().setModel(
		        new ComboBoxModel(IcontactPerson.filterCompany(companyId), true,
		                null));
		// Installing a new model clears the selection, so the edited person is selected again by
		// its display string, name followed by " - " and the phone. This only matches if the list
		// shows entries in that same format. A match fires the selection listener, which reloads
		// the form from the freshly read object.
		if (current != null) {
			this.getListContact().setSelectedValue(
			        current.toString() + " - " + current.getPhone(), true);
		}
	}

	/**
	 * @return the id of the selected company
	 */
	public int getSelectedCompanyId() {
		// Returns the key of the filter combo, not of the form's company combo, so callers get the
		// company whose contacts are currently listed.
		int companyId = ((ComboBoxModel) getCbFilterCompany().getModel())
		        .getSelectedCle();
		return companyId;
	}

}
