/*
 * A modal dialog for managing companies: a filterable company list on the left and an edit form on
 * the right. Picking a list entry, or pressing the new button, calls load, which copies a company
 * into every form field and keeps it in the field current. The save button validates the name,
 * writes the form back through compareAndUpdate, and rebuilds the list with updateList, which
 * reselects current by its label. Outside callers can preselect a company with setSelectedCompany
 * and read the chosen id back with getSelectedCompanyId.
 */
package transpo.system.ui.views.admin;

import fr.bradevio.component.JFittedComboBox;
import fr.bradevio.connexion.TimsSession;
import fr.bradevio.data.bdd.ContractState;
import fr.bradevio.data.bdd.IcontactCompany;
import fr.bradevio.data.bdd.IcontactRegion;
import fr.bradevio.data.bdd.Utilisateur;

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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class DialogAdminCompany extends JDialog
{
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel pnlListe = null;
	private JPanel pnlDetail = null;
	private JPanel pnlGeneral = null;
	private JScrollPane jpsListe = null;
	private JList listCompany = null;
	private JPanel pnlBtn = null;
	private JButton btnCreer = null;
	private JButton btnQuitter = null;
	private JButton btnEnregistrer = null;
	private JCheckBox cbClient = null;
	private JTextField txtName = null;
	private JTextField txtAddress = null;
	private JTextField txtPostal = null;
	private JTextField txtCity = null;
	private JTextField txtPhone = null;
	private JTextField txtFax = null;
	private JFittedComboBox cbRegion = null;
	private JTextField txtWeb = null;
	private JFittedComboBox cbManager = null;
	private JTextField txtContract = null;
	private JFittedComboBox cbContractState = null;
	private JTextField txtContractCost = null;
	private JScrollPane jspComm = null;
	private JTextArea txtComm = null;
	private JCheckBox cbFilterClient = null;
	/**
	 * The company the form is showing and that save writes into; it stays null until a list entry
	 * is picked or the new button is pressed, and the save button does nothing while it is null.
	 */
	private IcontactCompany current = null;

	/**
	 * Logs the call before handing over to JDialog, so each close, including the quit button,
	 * leaves a verbose trace.
	 */
	@Override
	public void dispose()
	{
		TimsLogger.verbose("#DialogAdminCompany.dispose()#");
		super.dispose();
	}

	/**
	 * initialize builds the whole component tree, including the company list, before the dialog is
	 * made modal, so once shown, setVisible blocks the caller until the dialog is disposed. The
	 * class name is then recorded as a visit on the shared session.
	 */
	public DialogAdminCompany(final Frame owner)
	{
		super(owner);
		initialize();
		setModal(true);
		TimsSession.getInstance().addVisit(getClass().getName());
	}

	/**
	 * Sets a fixed 750 by 600 size before centring on the parent, since setLocationRelativeTo
	 * centres using the current size.
	 */
	private void initialize()
	{
		setSize(750, 600);
		setLocationRelativeTo(getParent());
		setTitle(LanguageTranslator.getString("generics.company"));
		setContentPane(getJContentPane());
	}

	/**
	 * Splits the content into two columns on one row, the list at gridx 0 and the detail at gridx
	 * 1. Both have weights of 1.0, so spare space is shared between them, with the list panel's
	 * preferred width of 120 as its starting width.
	 */
	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			final GridBagConstraints constraintsDetail = new GridBagConstraints();
			constraintsDetail.gridx = 1;
			constraintsDetail.fill = GridBagConstraints.BOTH;
			constraintsDetail.weightx = 1.0D;
			constraintsDetail.weighty = 1.0D;
			constraintsDetail.insets = new Insets(5, 0, 5, 5);
			constraintsDetail.gridy = 0;
			final GridBagConstraints constraintsListe = new GridBagConstraints();
			constraintsListe.gridx = 0;
			constraintsListe.fill = GridBagConstraints.BOTH;
			constraintsListe.insets = new Insets(5, 5, 5, 5);
			constraintsListe.weightx = 1.0D;
			constraintsListe.weighty = 1.0D;
			constraintsListe.gridy = 0;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getPnlListe(), constraintsListe);
			jContentPane.add(getPnlDetail(), constraintsDetail);
		}
		return jContentPane;
	}

	/**
	 * Stacks three rows: the client filter checkbox, the scrolling list, which is the only row
	 * with weight and so takes all spare height, and the new button. getCbFilterClient runs first
	 * here, so the checkbox exists before getListCompany reads its state for the first model.
	 */
	private JPanel getPnlListe()
	{
		if (pnlListe == null)
		{
			pnlListe = new JPanel();
			pnlListe.setLayout(new GridBagLayout());
			pnlListe.setPreferredSize(new Dimension(120, 0));
			pnlListe.add(getCbFilterClient(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.HORIZONTAL, -1, null));
			pnlListe.add(getJpsListe(), Fonctions.getGridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.BOTH, -1, new Insets(0, 0, 5, 0)));
			pnlListe.add(getBtnCreer(), Fonctions.getGridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.HORIZONTAL, -1, null));
		}
		return pnlListe;
	}

	/**
	 * Only the relative row order matters in GridBagLayout, so the form at gridy 2 sits above the
	 * buttons at gridy 15, and empty rows take no space. The buttons have a vertical weight of 0,
	 * so all extra height goes to the form.
	 */
	private JPanel getPnlDetail()
	{
		if (pnlDetail == null)
		{
			final GridBagConstraints constraintsGeneral = new GridBagConstraints();
			constraintsGeneral.gridx = 0;
			constraintsGeneral.fill = GridBagConstraints.BOTH;
			constraintsGeneral.insets = new Insets(5, 0, 5, 0);
			constraintsGeneral.weightx = 1.0D;
			constraintsGeneral.weighty = 1.0D;
			constraintsGeneral.gridwidth = 2;
			constraintsGeneral.gridy = 2;
			final GridBagConstraints constraintsButtons = new GridBagConstraints();
			constraintsButtons.gridx = 0;
			constraintsButtons.weightx = 1.0D;
			constraintsButtons.weighty = 0.0D;
			constraintsButtons.fill = GridBagConstraints.BOTH;
			constraintsButtons.gridwidth = 2;
			constraintsButtons.insets = new Insets(2, 0, 0, 0);
			constraintsButtons.anchor = GridBagConstraints.SOUTH;
			constraintsButtons.gridy = 15;
			pnlDetail = new JPanel();
			pnlDetail.setLayout(new GridBagLayout());
			pnlDetail.add(getPnlBtn(), constraintsButtons);
			pnlDetail.add(getPnlGeneral(), constraintsGeneral);
		}
		return pnlDetail;
	}

	/**
	 * A zero preferred size stops long company labels from setting the width of the list column;
	 * the column is sized by the panel constraints instead.
	 */
	private JScrollPane getJpsListe()
	{
		if (jpsListe == null)
		{
			jpsListe = new JScrollPane();
			jpsListe.setPreferredSize(new Dimension(0, 0));
			jpsListe.setViewportView(getListCompany());
		}
		return jpsListe;
	}

	/**
	 * The first model is built with the filter as it stands at creation, which is unchecked.
	 * updateList replaces the model later but keeps this listener.
	 */
	private JList getListCompany()
	{
		if (listCompany == null)
		{
			listCompany = new JList();
			listCompany.setModel(new ComboBoxModel(IcontactCompany.getList(getCbFilterClient().isSelected()), true, null));
			listCompany.addListSelectionListener(new ListSelectionListener()
			{
				@Override
				public void valueChanged(final ListSelectionEvent e)
				{
					// Skips events raised while a selection is still changing, and index -1, which
					// occurs when the selection is cleared, for example when updateList installs a
					// new model.
					if (!e.getValueIsAdjusting() && getListCompany().getSelectedIndex() != -1)
					{
						// Copies the list selection into the model's own selected item, so
						// getSelectedCompanyId, which reads getSelectedCle from the model, returns
						// the company that load is about to show.
						final IcontactCompany selected = (IcontactCompany) ((ComboBoxModel) getListCompany().getModel()).getObjectAt(getListCompany().getSelectedIndex());
						((ComboBoxModel) getListCompany().getModel()).setSelectedItem(getListCompany().getSelectedValue());
						load(selected);
					}
				}
			});
		}
		return listCompany;
	}

	private JButton getBtnCreer()
	{
		if (btnCreer == null)
		{
			btnCreer = new JButton();
			btnCreer.setText(LanguageTranslator.getString("button.new"));
			btnCreer.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent e)
				{
					// Loads a fresh, empty company rather than null, so current becomes non-null
					// and the save button will store the entries as a new company.
					load(new IcontactCompany());
				}
			});
		}
		return btnCreer;
	}

	private JTextField getTxtName()
	{
		if (txtName == null)
		{
			txtName = new JTextField();
		}
		return txtName;
	}

	private JTextField getTxtAddress()
	{
		if (txtAddress == null)
		{
			txtAddress = new JTextField();
			txtAddress.setPreferredSize(new Dimension(70, 20));
		}
		return txtAddress;
	}

	private JTextField getTxtPostal()
	{
		if (txtPostal == null)
		{
			txtPostal = new JTextField();
			txtPostal.setPreferredSize(new Dimension(70, 20));
		}
		return txtPostal;
	}

	private JTextField getTxtCity()
	{
		if (txtCity == null)
		{
			txtCity = new JTextField();
		}
		return txtCity;
	}

	private JTextField getTxtPhone()
	{
		if (txtPhone == null)
		{
			txtPhone = new JTextField();
			txtPhone.setPreferredSize(new Dimension(45, 20));
		}
		return txtPhone;
	}

	private JTextField getTxtFax()
	{
		if (txtFax == null)
		{
			txtFax = new JTextField();
		}
		return txtFax;
	}

	private JTextField getTxtWeb()
	{
		if (txtWeb == null)
		{
			txtWeb = new JTextField();
		}
		return txtWeb;
	}

	private JTextField getTxtContract()
	{
		if (txtContract == null)
		{
			txtContract = new JTextField();
		}
		return txtContract;
	}

	/**
	 * save parses this text with Float.parseFloat: "12.5" gives 12.5, while "12,5" or an empty
	 * string makes save stop with an error message.
	 */
	private JTextField getTxtContractCost()
	{
		if (txtContractCost == null)
		{
			txtContractCost = new JTextField();
		}
		return txtContractCost;
	}

	/**
	 * The model is given the translated "none" label, and load selects that same label when
	 * clearing the form, so both must use the same key.
	 */
	private JFittedComboBox getCbRegion()
	{
		if (cbRegion == null)
		{
			cbRegion = new JFittedComboBox();
			cbRegion.setMaxWidth(125);
			cbRegion.setModel(new ComboBoxModel(IcontactRegion.getList(), false, LanguageTranslator.getString("generics.none")));
		}
		return cbRegion;
	}

	private JFittedComboBox getCbManager()
	{
		if (cbManager == null)
		{
			cbManager = new JFittedComboBox();
			cbManager.setMaxWidth(125);
			// The manager choices come from Utilisateur.list with the fixed argument shown, plus
			// the same "none" entry as the other combo boxes.
			cbManager.setModel(new ComboBoxModel(Utilisateur.list("PGH"), false, LanguageTranslator.getString("generics.none")));
		}
		return cbManager;
	}

	private JFittedComboBox getCbContractState()
	{
		if (cbContractState == null)
		{
			cbContractState = new JFittedComboBox();
			cbContractState.setMaxWidth(125);
			cbContractState.setModel(new ComboBoxModel(ContractState.getList(), false, LanguageTranslator.getString("generics.none")));
		}
		return cbContractState;
	}

	private JTextArea getTxtComm()
	{
		if (txtComm == null)
		{
			txtComm = new JTextArea();
			txtComm.setLineWrap(true);
			txtComm.setWrapStyleWord(true);
		}
		return txtComm;
	}

	private JScrollPane getJspComm()
	{
		if (jspComm == null)
		{
			jspComm = new JScrollPane();
			jspComm.setViewportView(getTxtComm());
		}
		return jspComm;
	}

	private JCheckBox getCbClient()
	{
		if (cbClient == null)
		{
			cbClient = new JCheckBox(LanguageTranslator.getString("generics.client"));
		}
		return cbClient;
	}

	/**
	 * The item listener fires on both check and uncheck; updateList reads isSelected again, so the
	 * list always matches the current checkbox state.
	 */
	private JCheckBox getCbFilterClient()
	{
		if (cbFilterClient == null)
		{
			cbFilterClient = new JCheckBox(LanguageTranslator.getString("generics.client.filter"));
			cbFilterClient.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(final ItemEvent e)
				{
					updateList();
				}
			});
		}
		return cbFilterClient;
	}

	/**
	 * Affiche la société donnée en paramètre dans l'interface.
	 * 
	 * @param toLoad
	 *            la société à afficher.
	 */
	private void load(final IcontactCompany toLoad)
	{
		current = toLoad;
		if (current == null)
		{
			getTxtComm().setText("");
			getTxtName().setText("");
			getTxtAddress().setText("");
			getTxtPostal().setText("");
			getTxtCity().setText("");
			getTxtPhone().setText("");
			getTxtFax().setText("");
			getTxtWeb().setText("");
			getTxtContract().setText("");
			getTxtContractCost().setText("0");
			getCbRegion().setSelectedItem(LanguageTranslator.getString("generics.none"));
			getCbManager().setSelectedItem(LanguageTranslator.getString("generics.none"));
			getCbContractState().setSelectedItem(LanguageTranslator.getString("generics.none"));
			getCbClient().setSelected(false);
		}
		else
		{
			getTxtComm().setText(toLoad.getComm());
			getTxtName().setText(toLoad.getName());
			getTxtAddress().setText(toLoad.getAddress());
			getTxtPostal().setText(toLoad.getPostal());
			getTxtCity().setText(toLoad.getCity());
			getTxtPhone().setText(toLoad.getPhone());
			getTxtFax().setText(toLoad.getFax());
			getTxtWeb().setText(toLoad.getWeb());
			getTxtContract().setText(toLoad.getContract());
			getTxtContractCost().setText(String.valueOf(toLoad.getContractCost()));
			getCbRegion().setSelectedItem(((ComboBoxModel) getCbRegion().getModel()).getLabel(current.getRegionId()));
			getCbManager().setSelectedItem(((ComboBoxModel) getCbManager().getModel()).getLabel(current.getManagerId()));
			getCbContractState().setSelectedItem(((ComboBoxModel) getCbContractState().getModel()).getLabel(current.getContractStateId()));
			getCbClient().setSelected(toLoad.isClient());
		}
	}

	/**
	 * Places quit at column 0 and save at column 1 of one row, each with right and top insets of 5
	 * pixels.
	 */
	private JPanel getPnlBtn()
	{
		if (pnlBtn == null)
		{
			final GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 2;
			constraints.anchor = GridBagConstraints.SOUTH;
			constraints.weighty = 1.0D;
			constraints.weightx = 1.0D;
			constraints.gridy = 0;
			pnlBtn = new JPanel();
			pnlBtn.setLayout(new GridBagLayout());
			pnlBtn.add(getBtnQuitter(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.NONE, -1, new Insets(5, 0, 0, 5)));
			pnlBtn.add(getBtnEnregistrer(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.NONE, -1, new Insets(5, 0, 0, 5)));
		}
		return pnlBtn;
	}

	private JButton getBtnQuitter()
	{
		if (btnQuitter == null)
		{
			btnQuitter = new JButton();
			btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			btnQuitter.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent e)
				{
					dispose();
				}
			});
		}
		return btnQuitter;
	}

	private JButton getBtnEnregistrer()
	{
		if (btnEnregistrer == null)
		{
			btnEnregistrer = new JButton();
			btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
			btnEnregistrer.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent e)
				{
					// Saving needs a loaded or new company. After save, the list held by
					// IcontactCompany is set to null and the model is rebuilt. This happens even
					// when check or the cost parse stopped save early, so the list is refreshed
					// either way.
					if (current != null)
					{
						save();
						IcontactCompany.setList(null);
						updateList();
					}
				}
			});
		}
		return btnEnregistrer;
	}

	/**
	 * Builds twelve label and field rows (gridy 0 to 11), with labels in column 0 and editors in
	 * column 1; only the editors take horizontal weight. The client checkbox sits at row 12 and
	 * the comments pane at row 13. The comments pane has weight in both directions, so it takes
	 * the height left below the fields.
	 */
	private JPanel getPnlGeneral()
	{
		if (pnlGeneral == null)
		{
			pnlGeneral = new JPanel();
			pnlGeneral.setLayout(new GridBagLayout());
			pnlGeneral.add(new JLabel(LanguageTranslator.getString("generics.name")), Fonctions.getGridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(5, 5, 0, 5)));
			pnlGeneral.add(getTxtName(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(5, 0, 0, 5)));
			pnlGeneral.add(new JLabel(LanguageTranslator.getString("generics.address")), Fonctions.getGridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(5, 5, 0, 5)));
			pnlGeneral.add(getTxtAddress(), Fonctions.getGridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(5, 0, 0, 5)));
			pnlGeneral.add(new JLabel(LanguageTranslator.getString("generics.cp")), Fonctions.getGridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(5, 5, 0, 5)));
			pnlGeneral.add(getTxtPostal(), Fonctions.getGridBagConstraints(1, 2, 1, 1, 1.0D, 0.0D, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(5, 0, 0, 5)));
			pnlGeneral.add(new JLabel(LanguageTranslator.getString("generics.city")), Fonctions.getGridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(5, 5, 0, 5)));
			pnlGeneral.add(getTxtCity(), Fonctions.getGridBagConstraints(1, 3, 1, 1, 1.0D, 0.0D, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(5, 0, 0, 5)));
			pnlGeneral.add(new JLabel(LanguageTranslator.getString("generics.phone")), Fonctions.getGridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(5, 5, 0, 5)));
			pnlGeneral.add(getTxtPhone(), Fonctions.getGridBagConstraints(1, 4, 1, 1, 1.0D, 0.0D, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(5, 0, 0, 5)));
			pnlGeneral.add(new JLabel(LanguageTranslator.getString("generics.fax")), Fonctions.getGridBagConstraints(0, 5, 1, 1, 0.0D, 0.0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(5, 5, 0, 5)));
			pnlGeneral.add(getTxtFax(), Fonctions.getGridBagConstraints(1, 5, 1, 1, 1.0D, 0.0D, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(5, 0, 0, 5)));
			pnlGeneral.add(new JLabel(LanguageTranslator.getString("generics.web")), Fonctions.getGridBagConstraints(0, 6, 1, 1, 0.0D, 0.0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(5, 5, 0, 5)));
			pnlGeneral.add(getTxtWeb(), Fonctions.getGridBagConstraints(1, 6, 1, 1, 1.0D, 0.0D, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(5, 0, 0, 5)));
			pnlGeneral.add(new JLabel(LanguageTranslator.getString("generics.contract")), Fonctions.getGridBagConstraints(0, 7, 1, 1, 0.0D, 0.0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(5, 5, 0, 5)));
			pnlGeneral.add(getTxtContract(), Fonctions.getGridBagConstraints(1, 7, 1, 1, 1.0D, 0.0D, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(5, 0, 0, 5)));
			pnlGeneral.add(new JLabel(LanguageTranslator.getString("generics.contractCost")), Fonctions.getGridBagConstraints(0, 8, 1, 1, 0.0D, 0.0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(5, 5, 0, 5)));
			pnlGeneral.add(getTxtContractCost(), Fonctions.getGridBagConstraints(1, 8, 1, 1, 1.0D, 0.0D, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(5, 0, 0, 5)));
			pnlGeneral.add(new JLabel(LanguageTranslator.getString("generics.region")), Fonctions.getGridBagConstraints(0, 9, 1, 1, 0.0D, 0.0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(5, 5, 0, 5)));
			pnlGeneral.add(getCbRegion(), Fonctions.getGridBagConstraints(1, 9, 1, 1, 1.0D, 0.0D, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(5, 0, 0, 5)));
			pnlGeneral.add(new JLabel(LanguageTranslator.getString("generics.responsible")), Fonctions.getGridBagConstraints(0, 10, 1, 1, 0.0D, 0.0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(5, 5, 0, 5)));
			pnlGeneral.add(getCbManager(), Fonctions.getGridBagConstraints(1, 10, 1, 1, 1.0D, 0.0D, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(5, 0, 0, 5)));
			pnlGeneral.add(new JLabel(LanguageTranslator.getString("generics.contractState")), Fonctions.getGridBagConstraints(0, 11, 1, 1, 0.0D, 0.0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(5, 5, 0, 5)));
			pnlGeneral.add(getCbContractState(), Fonctions.getGridBagConstraints(1, 11, 1, 1, 1.0D, 0.0D, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(5, 0, 0, 5)));
			pnlGeneral.add(getCbClient(), Fonctions.getGridBagConstraints(0, 12, 1, 2, 1.0D, 0.0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(5, 0, 0, 5)));
			final JPanel pnlSolve = new JPanel();
			pnlSolve.setLayout(new GridBagLayout());
			pnlSolve.add(getJspComm(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.BOTH, -1, null));
			// The titled border frames the scrolling comment area as a separate detail section.
			pnlSolve.setBorder(new TitledBorder(LanguageTranslator.getString("generics.detail")));
			pnlGeneral.add(pnlSolve, Fonctions.getGridBagConstraints(0, 13, 1, 2, 1.0D, 1.0D, GridBagConstraints.BOTH, -1, new Insets(5, 2, 0, 2)));
		}
		return pnlGeneral;
	}

	/**
	 * Sauve la société courante au niveau de la base de données.
	 */
	private void save()
	{
		// The name check runs before anything else, so an empty name stops the save before the
		// contract cost is parsed.
		if (check())
		{
			if (current == null)
			{
				current = new IcontactCompany();
			}
			// Reads the selected key from each combo box model instead of the displayed label, so
			// the ids passed to compareAndUpdate do not depend on the translated text.
			final int regionId = ((ComboBoxModel) getCbRegion().getModel()).getSelectedCle();
			final int managerId = ((ComboBoxModel) getCbManager().getModel()).getSelectedCle();
			final int contractStateId = ((ComboBoxModel) getCbContractState().getModel()).getSelectedCle();
			final float contractCost;
			try
			{
				// Parsing happens before any write. A failure shows the error message and returns,
				// so current keeps its previous values.
				contractCost = Float.parseFloat(getTxtContractCost().getText());
			}
			catch (final NumberFormatException nfe)
			{
				Fonctions.showErrorMessage(null, null);
				return;
			}
			// Passes every form value to compareAndUpdate in the order shown; its boolean result
			// decides between the success message and the error message.
			if (current.compareAndUpdate(getTxtName().getText(), getTxtAddress().getText(), getTxtPostal().getText(), getTxtCity().getText(), 
					getTxtPhone().getText(), getTxtFax().getText(), regionId, getTxtWeb().getText(), managerId, getTxtContract().getText(), 
					contractStateId, contractCost, getTxtComm().getText(), getCbClient().isSelected()))
			{
				Fonctions.showSuccessMessage(null, null);
			}
			else
			{
				Fonctions.showErrorMessage(null, null);
			}
		}
	}

	/**
	 * Vérifie la validité des données de la classe.
	 * 
	 * @return vrai si les données sont valides, faux sinon.
	 */
	private boolean check()
	{
		boolean toReturn = true;
		if (getTxtName().getText().equals(""))
		{
			getTxtName().setBackground(new Color(255, 192, 203));
			getTxtName().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		}
		else
		{
			getTxtName().setBackground(Color.white);
		}
		return toReturn;
	}

	/**
	 * Met à jour la liste des sociétés affichées dans l'interface.
	 */
	public void updateList()
	{
		getListCompany().setModel(new ComboBoxModel(IcontactCompany.getList(getCbFilterClient().isSelected()), true, null));
		if (current != null)
		{
			getListCompany().setSelectedValue(current.getName() + " - " + current.getPhone(), true);
		}
	}

	/**
	 * Permet de sélectionner directement l'entreprise donnée en paramètre dans l'interface.
	 * 
	 * @param companyId
	 *            l'id de l'entreprise à sélectionner.
	 */
	public void setSelectedCompany(final int companyId)
	{
		getListCompany().setSelectedValue(((ComboBoxModel) getListCompany().getModel()).getLabel(companyId), true);
		updateList();
	}

	/**
	 * @return l'id de l'entreprise actuellement sélectionnée.
	 */
	public int getSelectedCompanyId()
	{
		// Reads the model's selected key, which the list listener keeps in step with the visible
		// selection.
		int companyId = ((ComboBoxModel) getListCompany().getModel()).getSelectedCle();
		return companyId;

	}
}
