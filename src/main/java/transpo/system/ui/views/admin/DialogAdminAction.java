/*
 * Shows company actions in a filterable table and edits one action at a time in a detail form
 * below it. Every filter control calls reload(), which fetches the matching actions through
 * CompanyAction.loadList, wraps them in a TMCompanyAction model and then resets the form with
 * load(null); picking a table row passes that row's action to load(). The field selected links
 * load() and save(): null means the form holds a new action, otherwise it holds the loaded one,
 * and save() runs only after check() accepts the date, company and cost. The dialog registers for
 * database events after its first reload and unregisters in dispose(), rebuilding the company and
 * contact lists when those tables change.
 */
package transpo.system.ui.views.admin;

import fr.bradevio.component.JFittedComboBox;
import fr.bradevio.component.JTextDate;
import fr.bradevio.component.JTextHour;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.ActionPriority;
import fr.bradevio.data.bdd.ActionState;
import fr.bradevio.data.bdd.ActionType;
import fr.bradevio.data.bdd.CompanyAction;
import fr.bradevio.data.bdd.IcontactCompany;
import fr.bradevio.data.bdd.IcontactPerson;
import fr.bradevio.data.bdd.Product;
import fr.bradevio.data.bdd.Utilisateur;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.TMCompanyAction;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * Implements DataListener so that changeUpdate receives database change events for as long as the
 * constructor's registration lasts.
 */
public class DialogAdminAction extends JDialog  implements DataListener {

	public static final long serialVersionUID = 1L;
	/**
	 * Each component field stays null until its getter builds it on first call; the rest of the
	 * code reaches components only through those getters, so the order in which panels are
	 * assembled does not matter.
	 */
	private JPanel jContentPane = null;
	private JButton btnCompany 				 = null;
	private JButton btnContact 				 = null;
	private JButton btn 			 = null;
	private JButton btnQuit 			 = null;
	private JButton btnCreate 			 = null;
	private JButton btnSave 			 = null;
	private JPanel pnlBtn 					 = null;
	private JPanel pnlFilter 				 = null;
	private JTextDate txtFilterDate   	 = null;
	private JFittedComboBox cbFilterManager   	 = null;
	private JFittedComboBox cbFilterProduct   	 = null;
	private JFittedComboBox cbFilterAction   	 = null;
	private JFittedComboBox cbFilterPriority   	 = null;
	private JFittedComboBox cbFilterContact   	 = null;
	private JFittedComboBox cbFilterCompany  	 = null;
	private JFittedComboBox cbFilterState  	 = null;
	private JTextField txtLargeSearch  	 = null;
	private JPanel pnlCompanyAction 				 = null;
	private JPanel pnlTbl 					 = null;
	private JScrollPane jspTbl 				 = null;
	private JTable tblAction 				 = null;
	private JPanel pnlContentTechnical = null;
	private JTextDate txtDateTechnical   	 = null;
	private JTextHour txtHourTechnical   	 = null;
	private JComboBox<ActionState>    cbState   	 = null;
	private JComboBox<Utilisateur>    cbManager   	 = null;
	private JComboBox<Product>    cbProduct   	 = null;
	private JComboBox<ActionType>       cbAction   	 = null;
	private JComboBox<ActionPriority>   cbPriority   = null;
	private JComboBox<IcontactPerson>   cbContact    =	 null;
	private JComboBox<IcontactCompany>  cbCompany	 =	 null;
	private JScrollPane jspPb 				 = null;
	private JTextArea txtPbTechnical   	 = null;
	private JScrollPane jspSolve 				 = null;
	private JTextArea txtSolveTechnical   	 = null;
	private JTextHour txtLengthTelTechnical   	 = null;
	private JTextHour txtLengthIntervTechnical   	 = null;
	private JTextField cost = null;
	
	/**
	 * Action currently shown in the form. It is null after load(null), in which case save()
	 * creates a new CompanyAction; otherwise save() updates this instance through
	 * compareAndUpdate.
	 */
	private CompanyAction selected = null;

	@Override
	public void changeUpdate(DataEvent e) {
		// Only a BddEvent carries a table name; other event kinds, and events for tables other
		// than companies and persons, are ignored.
		if (e instanceof BddEvent) {
			BddEvent ev = (BddEvent) e;
			if (ev.getTable().equals(IcontactCompany.table)) {
				// A company table change rebuilds both the filter and the form company lists, so
				// new or renamed companies appear in each.
				reloadCompany();
			}
			else if (ev.getTable().equals(IcontactPerson.table)) {
				// A person table change rebuilds only the contact list, restricted to the company
				// picked in the form.
				updatePersonn();
			}
			
		}
	}
	
	@Override
	public void dispose() {
		TimsLogger.verbose("#DialogCompany.dispose()#");
		// Unregisters before disposing so database events no longer reach this dialog; the quit
		// button goes through this override as well.
		Transport.bdd.removeDataListener(this);
		super.dispose();
	}
	
	public DialogAdminAction(Frame owner) {
		super(owner);
		TimsLogger.verbose("#DialogCompanyAction()#");
		// initialize() builds the layout, then reload() fills the table and resets the form to
		// defaults; registration for database events comes last, once the lists and the form are
		// filled.
		initialize();
		reload();
		Transport.bdd.addDataListener(this);
	}
	
	private void initialize() {
		// The size is set before centering because setLocationRelativeTo positions the window from
		// its current size.
		this.setBounds(new Rectangle(0, 0, 1010, 730));
		this.setLocationRelativeTo(this.getParent());
		this.setTitle(LanguageTranslator.getString("company.action.title"));
		this.setContentPane(getJContentPane());
	}
	
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			
			// The table panel and the form panel both carry weight 1.0, so they share any extra
			// height; the button row at gridy 3 has no weight and keeps its preferred height.
			jContentPane.add(getPnlTbl(), Fonctions.getGridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,5)));
			jContentPane.add(getPnlCompanyAction(),   Fonctions.getGridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,5)));
			jContentPane.add(getPnlBtn(),   Fonctions.getGridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,5,5)));
		}
		return jContentPane;
	}
	
	private JButton getBtnCompany() {
		if (btnCompany == null) {
			btnCompany = new JButton();
			btnCompany.setPreferredSize(new Dimension(25,25));
			btnCompany.setIcon(Fonctions.getIcon(Transport.res.getResourceString("icone_cliq")));
			btnCompany.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Opens the company dialog on the company chosen in the filter combo, not the
					// one in the form; its key comes from the filter model's getSelectedCle.
					DialogAdminCompany dac = new DialogAdminCompany(null);
					int companyId = ((transpo.system.ui.modele.ComboBoxModel) getCbFilterCompany().getModel()).getSelectedCle();
					dac.setSelectedCompany(companyId);
					dac.setVisible(true);
				}
			});
		}
		return btnCompany;
	}
	
	private JButton getBtnContact() {
		if (btnContact == null) {
			btnContact = new JButton();
			btnContact.setPreferredSize(new Dimension(25,25));
			btnContact.setIcon(Fonctions.getIcon(Transport.res.getResourceString("icone_cliq")));
			btnContact.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Like the company button, this passes the filter combo's company key, so the
					// contact dialog opens on the filtered company rather than on the form's
					// company.
					DialogAdminContact dac = new DialogAdminContact(null);
					int companyId = ((transpo.system.ui.modele.ComboBoxModel) getCbFilterCompany().getModel()).getSelectedCle();
					dac.setSelectedCompany(companyId);
					dac.setVisible(true);
				}
			});
		}
		return btnContact;
	}
	

	/**
	 * This method initializes button Quitter	
 * 	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnQuit() {
		if (btnQuit == null) {
			btnQuit = new JButton();
			btnQuit.setText(LanguageTranslator.getString("button.quit"));
			btnQuit.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Goes through the overridden dispose(), which also removes the database
					// listener.
					DialogAdminAction.this.dispose();
				}
			});
		}
		return btnQuit;
	}

	/**
	 * This method initializes btnCreate	
 * 	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnCreate() {
		if (btnCreate == null) {
			btnCreate = new JButton();
			btnCreate.setText(LanguageTranslator.getString("button.new"));
			btnCreate.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Clears selected and resets the form to defaults, so the next save creates a
					// new action instead of updating the last one loaded.
					load(null);
				}
			});
		}
		return btnCreate;
	}

	/**
	 * This method initializes btnSave	
 * 	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnSave() {
		if (btnSave == null) {
			btnSave = new JButton();
			btnSave.setText(LanguageTranslator.getString("button.save"));
			btnSave.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// check() colours each invalid field and returns false if any test fails, so
					// nothing is saved until all three pass; save() relies on check() having
					// already parsed the cost.
					if (check()) {
						save();
					}
				}
			});
		}
		return btnSave;
	}
	
	private boolean check(){
		// Every test runs even after an earlier failure, so all invalid fields are marked at the
		// same time rather than only the first.
		boolean validation = true;
		
		// Only an empty date is rejected here; a passing field goes back to white.
		if (getTxtDateTechnical().getText().equals("")) {
			getTxtDateTechnical().setBackground(new Color(255,192,203));
			validation = false;
		}
		else {
			getTxtDateTechnical().setBackground(Color.white);
		}
		
		// The company fails while the selected item equals the translated none text, so a new
		// action cannot be saved without a company.
		if (getCbCompany().getSelectedItem().equals(LanguageTranslator.getString("generics.none"))) {
			getCbCompany().setBackground(new Color(255,192,203));
			validation = false;
		}
		else{
			// A passing field is given back the look-and-feel default colour, which clears any
			// pink left by an earlier failed check.
			getCbCompany().setBackground(UIManager.getColor("ComboBox.background"));
		}	
		
		// The cost must parse with Float.parseFloat: "12.5" passes, while "12,5" or an empty field
		// throws NumberFormatException and turns the field pink.
		try {
			Float.parseFloat(getCost().getText());
			getCost().setBackground(UIManager.getColor("TextField.background"));
		}
		catch (NumberFormatException e) {
			getCost().setBackground(new Color(255,192,203));
			validation = false;
		}
		
		return validation;
	}

	/**
	 * This method initializes pnlBtn	
 * 	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			pnlBtn = new JPanel();
			// The buttons appear in the order quit, save, new, in JPanel's default flow layout.
			pnlBtn.add(getBtnQuit(), null);
			pnlBtn.add(getBtnSave(), null);
			pnlBtn.add(getBtnCreate(), null);
		}
		return pnlBtn;
	}
	
	/**
	 * This method initializes pnlFilter	
 * 	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlFilter() {
		if (pnlFilter == null) {
			pnlFilter = new JPanel();
			pnlFilter.setLayout(new GridBagLayout());
			
			// The company filter sits in column 0 with the free-text search box under it in row 1;
			// the remaining filters run along row 0 in columns 1 to 7 and do not stretch
			// horizontally.
			pnlFilter.add(getCbFilterCompany(),   Fonctions.getGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.VERTICAL, -1, new Insets(2,0,2,2)));
			pnlFilter.add(getTxtLargeSearch(),   Fonctions.getGridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.BOTH, -1, new Insets(2,0,2,2)));
			pnlFilter.add(getTxtFilterDate(),   Fonctions.getGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.VERTICAL, -1, new Insets(2,0,2,2)));
			pnlFilter.add(getCbFilterManager(),   Fonctions.getGridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.VERTICAL, -1, new Insets(2,0,2,2)));
			pnlFilter.add(getCbFilterProduct(),   Fonctions.getGridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.VERTICAL, -1, new Insets(2,0,2,2)));
			pnlFilter.add(getCbFilterAction(),   Fonctions.getGridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.VERTICAL, -1, new Insets(2,0,2,2)));
			pnlFilter.add(getCbFilterPriority(),   Fonctions.getGridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.VERTICAL, -1, new Insets(2,0,2,2)));
			pnlFilter.add(getCbFilterContact(),   Fonctions.getGridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.VERTICAL, -1, new Insets(2,0,2,2)));
			pnlFilter.add(getCbFilterState(),   Fonctions.getGridBagConstraints(7, 0, 1, 1, 0.0, 0.0, GridBagConstraints.VERTICAL, -1, new Insets(2,0,2,2)));
		}
		return pnlFilter;
	}

	/**
	 * This method initializes txtFilterDate	
 * 	
	 * 	
	 * @return fr.bradevio.component.JTextDate	
	 */
	private JTextDate getTxtFilterDate() {
		if (txtFilterDate == null) {
			txtFilterDate = new JTextDate();
			txtFilterDate.addFocusListener(new FocusAdapter() {
				// Date text used for the last reload. Because it starts empty, focusing the field
				// while it is still empty triggers no reload.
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
					if (!getTxtFilterDate().getText().equals(filtered)) {
						filtered = getTxtFilterDate().getText();
						reload();
					}
				}
			});
		}
		return txtFilterDate;
	}

	/**
	 * This method initializes cbFilterManager	
 * 	
	 * 	
	 * @return fr.bradevio.component.JFittedComboBox	
	 */
	private JFittedComboBox getCbFilterManager() {
		if (cbFilterManager == null) {
			cbFilterManager = new JFittedComboBox();
			cbFilterManager.setMaxWidth(125);
			cbFilterManager.setModel(new ComboBoxModel(Utilisateur.listAdmin(), false, LanguageTranslator.getString("generics.none")));
			cbFilterManager.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// A selection change fires DESELECTED for the old item and SELECTED for the
					// new one; reacting only to SELECTED gives one reload per change instead of
					// two.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						reload();
					}
				}
			});
		}
		return cbFilterManager;
	}

	/**
	 * This method initializes cbFilterProduct	
 * 	
	 * 	
	 * @return fr.bradevio.component.JFittedComboBox	
	 */
	private JFittedComboBox getCbFilterProduct() {
		if (cbFilterProduct == null) {
			cbFilterProduct = new JFittedComboBox();
			cbFilterProduct.setMaxWidth(125);
			cbFilterProduct.setModel(new ComboBoxModel(Product.getList(), false, LanguageTranslator.getString("generics.none")));
			cbFilterProduct.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Same single-reload rule as the manager filter; the chosen key reaches
					// reload() as productId.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						reload();
					}
				}
			});
		}
		return cbFilterProduct;
	}

	/**
	 * This method initializes cbFilterAction	
 * 	
	 * 	
	 * @return fr.bradevio.component.JFittedComboBox	
	 */
	private JFittedComboBox getCbFilterAction() {
		if (cbFilterAction == null) {
			cbFilterAction = new JFittedComboBox();
			cbFilterAction.setMaxWidth(125);
			cbFilterAction.setModel(new ComboBoxModel(ActionType.getList(), false, LanguageTranslator.getString("generics.none")));
			cbFilterAction.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// The chosen key reaches reload() as actionTypeId.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						reload();
					}
				}
			});
		}
		return cbFilterAction;
	}

	/**
	 * This method initializes cbFilterPriority	
 * 	
	 * 	
	 * @return fr.bradevio.component.JFittedComboBox	
	 */
	private JFittedComboBox getCbFilterPriority() {
		if (cbFilterPriority == null) {
			cbFilterPriority = new JFittedComboBox();
			cbFilterPriority.setMaxWidth(125);
			cbFilterPriority.setModel(new ComboBoxModel(ActionPriority.getList(), false, LanguageTranslator.getString("generics.none")));
			cbFilterPriority.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// The chosen key reaches reload() as priorityId.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						reload();
					}
				}
			});
		}
		return cbFilterPriority;
	}

	/**
	 * This method initializes cbFilterContact	
 * 	
	 * 	
	 * @return fr.bradevio.component.JFittedComboBox	
	 */
	private JFittedComboBox getCbFilterContact() {
		if (cbFilterContact == null) {
			cbFilterContact = new JFittedComboBox();
			cbFilterContact.setMaxWidth(125);
			cbFilterContact.setModel(new ComboBoxModel(IcontactPerson.getList(), false, LanguageTranslator.getString("generics.none")));
			cbFilterContact.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// This list holds every contact from IcontactPerson.getList(), unlike the
					// form's contact combo, which is limited to one company.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						reload();
					}
				}
			});
		}
		return cbFilterContact;
	}

	/**
	 * This method initializes cbFilterCompany	
 * 	
	 * 	
	 * @return fr.bradevio.component.JFittedComboBox	
	 */
	private JFittedComboBox getCbFilterCompany() {
		if (cbFilterCompany == null) {
			cbFilterCompany = new JFittedComboBox();
			cbFilterCompany.setMaxWidth(125);
			// Built from the same IcontactCompany.getList(false) call and none label as the form's
			// company combo; load(null) copies the selected index across, which relies on the two
			// lists having the same order.
			cbFilterCompany.setModel(new ComboBoxModel(IcontactCompany.getList(false), false, LanguageTranslator.getString("generics.none")));
			cbFilterCompany.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// A change of company also decides which loadList overload reload() uses,
					// since the text search applies only when this key is 0.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						reload();
					}
				}
			});
		}
		return cbFilterCompany;
	}

	/**
	 * This method initializes txtLargeSearch	
 * 	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtLargeSearch() {
		if (txtLargeSearch == null) {
			txtLargeSearch = new JTextField();
			txtLargeSearch.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent event) {
					String key = getTxtLargeSearch().getText();
					// Reloads on each key release once the text has at least 3 characters: typing
					// "abc" reloads on "c" and again on "d" of "abcd", and non-character keys such
					// as arrows also trigger it. Below 3 characters no reload runs, so erasing
					// back to "ab" keeps the earlier results.
					if (key.length() >= 3) {
						TimsLogger.debug("key : " + key);
						reload();
					}
				}
			});
		}
		return txtLargeSearch;
	}
	
	private void reloadCompany() {
		// Both company lists are rebuilt with identical arguments, so their indexes still line up
		// for the index copy in load(null).
		getCbFilterCompany().setModel(new ComboBoxModel(IcontactCompany.getList(false), false, LanguageTranslator.getString("generics.none"))); 
		getCbCompany().setModel(new ComboBoxModel(IcontactCompany.getList(false), false, LanguageTranslator.getString("generics.none")));
	}
	
	public void updatePersonn() {
		// Same rebuild as the company combo's action listener: contacts are limited to those that
		// IcontactPerson.filterCompany returns for the key picked in the form, not in the filter.
		getCbContact().setModel(new ComboBoxModel(IcontactPerson.filterCompany(((transpo.system.ui.modele.ComboBoxModel) getCbCompany().getModel()).getSelectedCle()), false, LanguageTranslator.getString("generics.none")));
		
	}

	/**
	 * This method initializes cbFilterState	
 * 	
	 * 	
	 * @return fr.bradevio.component.JFittedComboBox	
	 */
	private JFittedComboBox getCbFilterState() {
		if (cbFilterState == null) {
			cbFilterState = new JFittedComboBox();
			cbFilterState.setMaxWidth(125);
			cbFilterState.setModel(new ComboBoxModel(ActionState.getList(), false, LanguageTranslator.getString("generics.none")));
			cbFilterState.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// The chosen key reaches reload() as stateId.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						reload();
					}
				}
			});
		}
		return cbFilterState;
	}
	
	/**
	 * This method initializes pnlCompanyAction	
 * 	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlCompanyAction() {
		if (pnlCompanyAction == null) {
			pnlCompanyAction = new JPanel();
			pnlCompanyAction.setLayout(new GridBagLayout());
			pnlCompanyAction.add(getPnlContentTechnical(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));
			pnlCompanyAction.add(getPnlBtn(), Fonctions.getGridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,5,5,2)));
		}
		return pnlCompanyAction;
	}

	

	/**
	 * This method initializes pnlTbl	
 * 	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlTbl() {
		if (pnlTbl == null) {
			pnlTbl = new JPanel();
			// Only the scroll pane takes the panel's extra space; the filter row above it keeps
			// its preferred height.
			pnlTbl.setBorder(new TitledBorder(LanguageTranslator.getString("company.action")));
			pnlTbl.setLayout(new GridBagLayout());
			pnlTbl.add(getPnlFilter(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,5,0,5)));
			pnlTbl.add(getJspTbl(), Fonctions.getGridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(0,5,5,5)));
		}
		return pnlTbl;
	}

	/**
	 * This method initializes jspTbl	
 * 	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJspTbl() {
		if (jspTbl == null) {
			jspTbl = new JScrollPane();
			// The table sits in a scroll pane, which also shows its column header.
			jspTbl.setViewportView(getTableAction());
		}
		return jspTbl;
	}

	/**
	 * This method initializes tblAction	
 * 	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getTableAction() {
		if (tblAction == null) {
			tblAction = new JTable();
			tblAction.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// getValueIsAdjusting skips the intermediate events fired while a selection is
					// dragged, and -1 occurs when the selection is cleared, for example when
					// reload() installs a new model. The view row is used directly as an index
					// into the model data, which holds because no row sorter is installed on this
					// table.
					if (!e.getValueIsAdjusting() && getTableAction().getSelectedRow() != -1) {
						TMCompanyAction tmp = (TMCompanyAction) getTableAction().getModel();
						load(tmp.getData().get(getTableAction().getSelectedRow()));
					}
				}
			});
		}
		return tblAction;
	}
	/**
	 * This method fills the tableAction with the actions matching the filters
	 */
	private void reload(){
		// An empty date filter becomes null, so the date does not restrict the query; otherwise
		// the date parsed by the JTextDate is used.
		Date day = getTxtFilterDate().getText().equals("")?null:getTxtFilterDate().getDate();
		// Each filter contributes the key of its selected entry through getSelectedCle.
		int companyId = ((transpo.system.ui.modele.ComboBoxModel) getCbFilterCompany().getModel()).getSelectedCle();
		int managerId = ((transpo.system.ui.modele.ComboBoxModel) getCbFilterManager().getModel()).getSelectedCle();
		int productId = ((transpo.system.ui.modele.ComboBoxModel) getCbFilterProduct().getModel()).getSelectedCle();
		int actionTypeId = ((transpo.system.ui.modele.ComboBoxModel) getCbFilterAction().getModel()).getSelectedCle();
		int priorityId = ((transpo.system.ui.modele.ComboBoxModel) getCbFilterPriority().getModel()).getSelectedCle();
		int contactId = ((transpo.system.ui.modele.ComboBoxModel) getCbFilterContact().getModel()).getSelectedCle();
		int stateId = ((transpo.system.ui.modele.ComboBoxModel) getCbFilterState().getModel()).getSelectedCle();
		
		String field = getTxtLargeSearch().getText();
		// With company key 0 and search text different from the translated none text, the
		// text-search overload of loadList runs and no company restricts the query; with any other
		// company key, the company overload runs and the search text is ignored. For example,
		// company key 0 with an empty search box runs the text overload with "".
		if (companyId == 0 &&  !field.equals(LanguageTranslator.getString("generics.none"))) {
			getTableAction().setModel(new TMCompanyAction(CompanyAction.loadList(field, managerId, actionTypeId, stateId, productId, contactId, priorityId, day, null)));
		}
		else{
			getTableAction().setModel(new TMCompanyAction(CompanyAction.loadList(companyId, managerId, actionTypeId, stateId, productId, contactId, priorityId, day, null)));
		}
		
		// Every reload ends with load(null), so any unsaved edit in the form is replaced by
		// defaults whenever a filter changes or a save succeeds.
		load(null);
		
	}
	/**
	 * This method loads the selected action or default values
	 */
	private void load(CompanyAction ca){
		selected = ca;
		// The date and hour come from the selected action, or from the current time for a new one.
		// The hour is formatted as "HH'h'mm", so 14:05 gives "14h05", which heureStringToInt
		// splits on "h" before setHourMinute receives it.
		getTxtDateTechnical().setText(selected==null?ConversionTime.dateToString(new Date(), "dd/MM/yyyy"):ConversionTime.dateToString(selected.getDate(), "dd/MM/yyyy"));
		getTxtHourTechnical().setHourMinute(selected==null?ConversionTime.heureStringToInt(ConversionTime.dateToString(new Date(), "HH'h'mm"), "h"):ConversionTime.heureStringToInt(ConversionTime.dateToString(selected.getDate(), "HH'h'mm"), "h"));
		
		if (selected == null) { 
			// The company is set first because setting a JComboBox selection fires its action
			// listener, which rebuilds the contact list for that company; the contact selection
			// further down must come after it. The index is copied from the filter combo, whose
			// list was built from the same call.
			getCbCompany().setSelectedIndex(getCbFilterCompany().getSelectedIndex()); 
			getCbState().setSelectedItem(LanguageTranslator.getString("generics.none")); 
			// A new action defaults its manager to the logged-in user, matched by the text of
			// ConnexionSettings's user.
			getCbManager().setSelectedItem(ConnexionSettings.getInstance().user.toString()); 
			getCbProduct().setSelectedItem(LanguageTranslator.getString("generics.none")); 
			getCbAction().setSelectedItem(LanguageTranslator.getString("generics.none")); 
			getCbPriority().setSelectedItem(LanguageTranslator.getString("generics.none"));
			getCbContact().setSelectedItem(LanguageTranslator.getString("generics.none"));
		}
		else{
			// Each combo is selected by the label that its own model returns for the stored key
			// through ComboBoxModel.getLabel; the company is again set before the contact, for the
			// reason given above.
			getCbCompany().setSelectedItem(((ComboBoxModel) getCbCompany().getModel()).getLabel(selected.getCompanyId()));
			getCbState().setSelectedItem(((ComboBoxModel) getCbState().getModel()).getLabel(selected.getStateId()));
			getCbManager().setSelectedItem(((ComboBoxModel) getCbManager().getModel()).getLabel(selected.getManagerId()));
			getCbProduct().setSelectedItem(((ComboBoxModel) getCbProduct().getModel()).getLabel(selected.getProductId()));
			getCbAction().setSelectedItem(((ComboBoxModel) getCbAction().getModel()).getLabel(selected.getActionTypeId()));
			getCbPriority().setSelectedItem(((ComboBoxModel) getCbPriority().getModel()).getLabel(selected.getPriorityId()));
			getCbContact().setSelectedItem(((ComboBoxModel) getCbContact().getModel()).getLabel(selected.getContactId()));
		}
		
		// A new action starts with zero durations and a cost of "0", which passes the cost test in
		// check().
		getTxtLengthTelTechnical().setHourMinute(selected==null?0:selected.getLengthTel());
		getTxtLengthIntervTechnical().setHourMinute(selected==null?0:selected.getLengthInterv());
		getTxtPbTechnical().setText(selected==null?"":selected.getProblem());
		getTxtSolveTechnical().setText(selected==null?"":selected.getSolve());
		getCost().setText(selected==null?"0":String.valueOf(selected.getCost()));
	}
	
	private void save(){
		// The date and hour texts are joined with a space and parsed as "dd/MM/yyyy HH'h'mm", so
		// the hour field text must be in the "14h05" form.
		String sDate = getTxtDateTechnical().getText()+" "+getTxtHourTechnical().getText();
		Date date = ConversionTime.stringToDate(sDate,"dd/MM/yyyy HH'h'mm");
		int companyId = ((ComboBoxModel) getCbCompany().getModel()).getSelectedCle();
		int stateId = ((ComboBoxModel) getCbState().getModel()).getSelectedCle();
		int managerId = ((transpo.system.ui.modele.ComboBoxModel) getCbManager().getModel()).getSelectedCle();
		int productId = ((transpo.system.ui.modele.ComboBoxModel) getCbProduct().getModel()).getSelectedCle();
		int actionTypeId = ((transpo.system.ui.modele.ComboBoxModel) getCbAction().getModel()).getSelectedCle();
		int priorityId = ((transpo.system.ui.modele.ComboBoxModel) getCbPriority().getModel()).getSelectedCle();
		int contactId = ((ComboBoxModel) getCbContact().getModel()).getSelectedCle();
		// The durations go back through heureStringToInt with "h", the reverse of the
		// setHourMinute calls in load().
		int lengthTel = ConversionTime.heureStringToInt(getTxtLengthTelTechnical().getText(), "h");
		int lengthInterv = ConversionTime.heureStringToInt(getTxtLengthIntervTechnical().getText(), "h");
		
		// check() ran just before in the same save handler and already parsed this text, so this
		// parse does not throw there.
		float costInterv = Float.parseFloat(getCost().getText());
		
		// A null selected means a new action. After a successful save, reload() sets selected back
		// to null; after a failed one, the new instance stays in selected, so the next save is
		// sent to that same object.
		if (selected == null) {
			selected = new CompanyAction();		
		}

		// compareAndUpdate receives every form value at once and reports success as a boolean. On
		// success the list is fetched again and the form cleared; on failure an error message is
		// shown and the form keeps its values.
		if (selected.compareAndUpdate(companyId, date, stateId, managerId, productId, actionTypeId, priorityId, contactId, getTxtPbTechnical().getText(), getTxtSolveTechnical().getText(), lengthTel, lengthInterv, costInterv)) {
			Fonctions.showSuccessMessage(null,null);
			reload();
		}
		else{
			Fonctions.showErrorMessage(null, null);
		}
	}
	
	/**
	 * This method initializes pnlContentTechnical	
 * 	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlContentTechnical() {
		if (pnlContentTechnical == null) {
			pnlContentTechnical = new JPanel();
			pnlContentTechnical.setLayout(new GridBagLayout());
			pnlContentTechnical.setBorder(new TitledBorder(LanguageTranslator.getString("generics.detail")));
			
			// Labels sit in columns 0 and 3 and their fields in columns 1 and 4; the date row also
			// uses column 2 for the hour and column 5 for the company button, and the contact row
			// uses column 2 for its button.
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.date")),Fonctions.getGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, -1, new Insets(5,2,0,2)));
			pnlContentTechnical.add(getTxtDateTechnical(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, -1, new Insets(5,2,0,2)));
			pnlContentTechnical.add(getTxtHourTechnical(), Fonctions.getGridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, -1, new Insets(5,2,0,2)));
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.company")),Fonctions.getGridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, -1, new Insets(5,2,0,2)));
			pnlContentTechnical.add(getCbCompany(), Fonctions.getGridBagConstraints(4, 0, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,2,0,2)));
			pnlContentTechnical.add(getBtnCompany(), Fonctions.getGridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, -1, new Insets(5,2,0,2)));
			
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.responsible")),Fonctions.getGridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, -1, new Insets(5,2,0,2)));
			pnlContentTechnical.add(getCbManager(), Fonctions.getGridBagConstraints(1, 1, 1, 2, 0.0, 0.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,2,0,2)));
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.state")),Fonctions.getGridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, -1, new Insets(5,2,0,2)));
			pnlContentTechnical.add(getCbState(), Fonctions.getGridBagConstraints(4, 1, 1, 2, 0.0, 0.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,2,0,2)));
			
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.action")),Fonctions.getGridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, -1, new Insets(5,2,0,2)));
			pnlContentTechnical.add(getCbAction(), Fonctions.getGridBagConstraints(1, 2, 1, 2, 0.0, 0.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,2,0,2)));
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.product")),Fonctions.getGridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, -1, new Insets(5,2,0,2)));
			pnlContentTechnical.add(getCbProduct(), Fonctions.getGridBagConstraints(4, 2, 1, 2, 0.0, 0.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,2,0,2)));
			
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.contact")),Fonctions.getGridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, -1, new Insets(5,2,0,2)));
			pnlContentTechnical.add(getCbContact(), Fonctions.getGridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,2,0,2)));
			pnlContentTechnical.add(getBtnContact(), Fonctions.getGridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, -1, new Insets(5,2,0,2)));
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.priority")),Fonctions.getGridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, -1, new Insets(5,2,0,2)));
			pnlContentTechnical.add(getCbPriority(), Fonctions.getGridBagConstraints(4, 3, 1, 2, 0.0, 0.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,2,0,2)));
			
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.length.interv")),Fonctions.getGridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, -1, new Insets(5,2,0,2)));
			pnlContentTechnical.add(getTxtLengthIntervTechnical(), Fonctions.getGridBagConstraints(1, 4, 1, 2, 0.0, 0.0, GridBagConstraints.NONE, -1, new Insets(5,2,0,2)));
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.length.tel")),Fonctions.getGridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, -1, new Insets(5,2,0,2)));
			pnlContentTechnical.add(getTxtLengthTelTechnical(), Fonctions.getGridBagConstraints(4, 4, 1, 2, 0.0, 0.0, GridBagConstraints.NONE, -1, new Insets(5,2,0,2)));
			
			pnlContentTechnical.add(new JLabel(LanguageTranslator.getString("generics.cost")),Fonctions.getGridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, -1, new Insets(5,2,0,2)));
			pnlContentTechnical.add(getCost(), Fonctions.getGridBagConstraints(1, 5, 1, 2, 0.0, 0.0, GridBagConstraints.HORIZONTAL, -1, new Insets(5,2,0,2)));
			
			// The problem and solution text areas each sit in their own titled panel with weight
			// 1.0 in both directions, so they take the form's spare room, side by side from row 6.
			JPanel pnlPb = new JPanel();
			pnlPb.setLayout(new GridBagLayout());
			pnlPb.add(getJspPb(),Fonctions.getGridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, null));
			pnlPb.setBorder(new TitledBorder(LanguageTranslator.getString("generics.problem")));
			pnlContentTechnical.add(pnlPb, Fonctions.getGridBagConstraints(0, 6, 1, 3, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,2,0,2)));
			
			JPanel pnlSolve = new JPanel();
			pnlSolve.setLayout(new GridBagLayout());
			pnlSolve.add(getJspSolve(),Fonctions.getGridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, -1, null));
			pnlSolve.setBorder(new TitledBorder(LanguageTranslator.getString("generics.solve")));
			pnlContentTechnical.add(pnlSolve, Fonctions.getGridBagConstraints(3, 6, 1, 3, 1.0, 1.0, GridBagConstraints.BOTH, -1, new Insets(5,2,0,2)));
		}
		return pnlContentTechnical;
	}
	
	/**
	 * This method initializes txtDateTechnical	
 * 	
	 * 	
	 * @return fr.bradevio.component.JTextDate	
	 */
	private JTextDate getTxtDateTechnical() {
		if (txtDateTechnical == null) {
			// load(null) fills this with the current date, and an empty field fails check().
			txtDateTechnical = new JTextDate();
		}
		return txtDateTechnical;
	}

	/**
	 * This method initializes txtHourTechnical	
 * 	
	 * 	
	 * @return fr.bradevio.component.JTextHour	
	 */
	private JTextHour getTxtHourTechnical() {
		if (txtHourTechnical == null) {
			// save() joins its text to the date and parses it with the HH'h'mm part of the
			// pattern.
			txtHourTechnical = new JTextHour();
		}
		return txtHourTechnical;
	}

	/**
	 * This method initializes cbState	
 * 	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox<ActionState> getCbState() {
		if (cbState == null) {
			cbState = new JComboBox<ActionState>();
			// The state, manager, product, action and priority combos are built from the same
			// lists and none label as their filter counterparts, so getLabel in load() finds the
			// same entries.
			cbState.setModel(new ComboBoxModel(ActionState.getList(), false, LanguageTranslator.getString("generics.none")));
		}
		return cbState;
	}

	/**
	 * This method initializes cbManager	
 * 	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox<Utilisateur> getCbManager() {
		if (cbManager == null) {
			cbManager = new JComboBox<Utilisateur>();
			// Only the users returned by Utilisateur.listAdmin can be chosen as manager, and
			// load(null) selects the logged-in user from this list.
			cbManager.setModel(new ComboBoxModel(Utilisateur.listAdmin(), false, LanguageTranslator.getString("generics.none")));
		}
		return cbManager;
	}

	/**
	 * This method initializes cbProduct	
 * 	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox<Product> getCbProduct() {
		if (cbProduct == null) {
			cbProduct = new JComboBox<Product>();
			cbProduct.setModel(new ComboBoxModel(Product.getList(), false, LanguageTranslator.getString("generics.none")));
		}
		return cbProduct;
	}

	/**
	 * This method initializes cbAction	
 * 	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox<ActionType> getCbAction() {
		if (cbAction == null) {
			cbAction = new JComboBox<ActionType>();
			cbAction.setModel(new ComboBoxModel(ActionType.getList(), false, LanguageTranslator.getString("generics.none")));
		}
		return cbAction;
	}

	/**
	 * This method initializes cbPriority	
 * 	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox<ActionPriority> getCbPriority() {
		if (cbPriority == null) {
			cbPriority = new JComboBox<ActionPriority>();
			cbPriority.setModel(new ComboBoxModel(ActionPriority.getList(), false, LanguageTranslator.getString("generics.none")));
		}
		return cbPriority;
	}

	/**
	 * This method initializes cbContact	
 * 	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox<IcontactPerson> getCbContact() {
		if (cbContact == null) {
			// No model is set here: the contact list is filled only by the company combo's action
			// listener or by updatePersonn, so it holds no entries until a company selection is
			// made.
			cbContact = new JComboBox<IcontactPerson>();
		}
		return cbContact;
	}

	/**
	 * This method initializes cbCompany	
 * 	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox<IcontactCompany> getCbCompany() {
		if (cbCompany == null) {
			cbCompany = new JComboBox<IcontactCompany>();
			cbCompany.setModel(new transpo.system.ui.modele.ComboBoxModel(IcontactCompany.getList(false), false, LanguageTranslator.getString("generics.none")));
			// Fires on user picks and on programmatic selection from load(), replacing the contact
			// model each time and so dropping any contact chosen before.
			cbCompany.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					getCbContact().setModel(new transpo.system.ui.modele.ComboBoxModel(IcontactPerson.filterCompany(((transpo.system.ui.modele.ComboBoxModel) getCbCompany().getModel()).getSelectedCle()), false, LanguageTranslator.getString("generics.none")));
				}
			});
		}
		return cbCompany;
	}

	/**
	 * This method initializes jspPb	
 * 	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJspPb() {
		if (jspPb == null) {
			jspPb = new JScrollPane();
			jspPb.setViewportView(getTxtPbTechnical());
		}
		return jspPb;
	}

	/**
	 * This method initializes txtPbTechnical	
 * 	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getTxtPbTechnical() {
		if (txtPbTechnical == null) {
			txtPbTechnical = new JTextArea();
			// With line wrapping on, the text area follows the viewport width, so long text wraps
			// at word boundaries and scrolls only vertically.
			txtPbTechnical.setLineWrap(true);
			txtPbTechnical.setWrapStyleWord(true);
		}
		return txtPbTechnical;
	}

	/**
	 * This method initializes jspSolve	
 * 	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJspSolve() {
		if (jspSolve == null) {
			jspSolve = new JScrollPane();
			jspSolve.setViewportView(getTxtSolveTechnical());
		}
		return jspSolve;
	}

	/**
	 * This method initializes txtSolveTechnical	
 * 	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getTxtSolveTechnical() {
		if (txtSolveTechnical == null) {
			txtSolveTechnical = new JTextArea();
			// Wraps at word boundaries like the problem area.
			txtSolveTechnical.setLineWrap(true);
			txtSolveTechnical.setWrapStyleWord(true);
		}
		return txtSolveTechnical;
	}

	/**
	 * This method initializes txtLengthTelTechnical	
 * 	
	 * 	
	 * @return fr.bradevio.component.JTextHour	
	 */
	private JTextHour getTxtLengthTelTechnical() {
		if (txtLengthTelTechnical == null) {
			// load() sets this through setHourMinute, and save() reads its text back through
			// heureStringToInt.
			txtLengthTelTechnical = new JTextHour();
		}
		return txtLengthTelTechnical;
	}

	/**
	 * This method initializes txtLengthIntervTechnical	
 * 	
	 * 	
	 * @return fr.bradevio.component.JTextHour	
	 */
	private JTextHour getTxtLengthIntervTechnical() {
		if (txtLengthIntervTechnical == null) {
			// Handled like the phone duration: setHourMinute in load() and heureStringToInt on its
			// text in save().
			txtLengthIntervTechnical = new JTextHour();
		}
		return txtLengthIntervTechnical;
	}

	/**
	 * This method initializes cost	
 * 	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getCost() {
		if (cost == null) {
			// Must hold text that Float.parseFloat accepts, or check() marks it pink and blocks
			// the save.
			cost = new JTextField();
		}
		return cost;
	}
}
