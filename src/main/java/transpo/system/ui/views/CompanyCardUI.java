/*
 * Swing dialog that lists company cards on the left and edits one of them in a form on the right.
 * Picking a list entry calls setSelected, which copies that card into the form fields. New puts a
 * blank CompanyCard into the form. Save runs check, then either updates a stored card or inserts a
 * new one, and finally reloads the list. The field selected links these steps: null means an empty
 * form, and an id of 0 means a card not yet stored. Components are built lazily by getters, and
 * the Save and New buttons appear only when the connection settings allow modifying or adding
 * COMPANY_CARD.
 */
package transpo.system.ui.views;

import fr.bradevio.component.JFittedComboBox;
import fr.bradevio.component.JRoundButton;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.CompanyCard;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * <b>Define the UI allowing the management of company cards.
 */

public class CompanyCardUI extends JDialog {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Card shown in the form. It is null when the form is empty (no list selection), and a
	 * CompanyCard with id 0 when New was clicked; save picks update or insert from this.
	 */
	private CompanyCard selected = null;

	/**
	 * Every component field starts null and is created on first call to its getter. Code reads
	 * components through the getters, never the fields, so they exist before use.
	 */
	private JPanel jContentPane = null;
	private JScrollPane jspListe = null;
	private JList cardList = null;
	private JPanel pnlBtn = null;
	private JRoundButton btnQuitter = null;
	private JTextField txtCardNumber = null;
	private JPanel pnlDetail = null;
	private JRoundButton btnEnregistrer = null;
	private JLabel lblNom = null;
	private JRoundButton btnCreer = null;
	private JTextField txtDelivery = null;
	private JLabel lblHeureContrat = null;
	private JTextField txtValidityBegin = null;
	private JLabel lblValidityBegin = null;
	private JLabel lblExpiry = null;
	private JTextField txtExpiry = null;
	private JLabel lblAgency = null;
	private JFittedComboBox cbAgency = null;
	private JCheckBox cbArchive = null;
	private JTextField txtOwner = null;
	private JLabel lblOwner = null;
	
	/**
	 * Disposes this dialog
	 */
	public void dispose(){
		TimsLogger.verbose("#DialogTypeContrat.dispose()#");

		super.dispose();
	}
	
	/**
	 * Default constructor
	 * @param owner The parent frame for the dialog
	 */
	public CompanyCardUI(Frame owner){
		
		// Both constructors only set the owner and delegate to initialize, so they build and show
		// the same dialog.
		super(owner);
		
		initialize();
	}
	
	/**
	 * Default constructor;
	 * @param owner The parent dialog for the dialog
	 */
	public CompanyCardUI(Dialog owner){
		
		super(owner);

		initialize();
	}
	
	/**
	 * This method initializes this
	 */
	private void initialize() {
		// Fixed starting size. The detail panel takes the extra width because only its cell has a
		// horizontal weight.
		setSize(450, 270);
		setTitle(LanguageTranslator.getString("card.company"));
		// Building the content pane triggers the whole lazy chain: list, button panel and detail
		// panel with all their fields. This also loads the card and agency lists.
		setContentPane(getJContentPane());
		
		//Centre la fenêtre par rapport à la fenêtre parent
		setLocationRelativeTo(getParent());

		//Affichage la fenetre
		setVisible(true);
	}

	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		// Built once. Repeated calls return the same panel with the same three children.
		if(jContentPane == null){
			
			// Cell (1,2) holds the detail panel. Weights of 1.0 and BOTH fill let it absorb extra
			// width and height.
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();

			gridBagConstraints2.gridx = 1;

			gridBagConstraints2.weightx = 1.0;

			gridBagConstraints2.weighty = 1.0;

			gridBagConstraints2.fill = GridBagConstraints.BOTH;

			gridBagConstraints2.insets = new Insets(10, 5, 10, 5);

			gridBagConstraints2.gridy = 2;



			// Cell (0,3) holds the button panel, spanning both columns below the list and the
			// form. It has no fill, so it stays centred at its preferred size.
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();

			gridBagConstraints1.gridx = 0;

			gridBagConstraints1.ipadx = 0;

			gridBagConstraints1.gridwidth = 2;

			gridBagConstraints1.gridy = 3;



			// Cell (0,2) holds the list. VERTICAL fill with weighty 1.0 and weightx 0 stretches it
			// to the dialog's height but keeps its width fixed.
			GridBagConstraints gridBagConstraints = new GridBagConstraints();

			gridBagConstraints.fill = GridBagConstraints.VERTICAL;

			gridBagConstraints.gridx = 0;

			gridBagConstraints.gridy = 2;

			gridBagConstraints.ipady = 0;

			gridBagConstraints.weightx = 0.0;

			gridBagConstraints.weighty = 1.0;

			gridBagConstraints.insets = new Insets(10, 5, 10, 5);

			jContentPane = new JPanel();

			jContentPane.setLayout(new GridBagLayout());

			// Children are added list, buttons, detail. Their positions come from the constraints,
			// not from this order.
			jContentPane.add(getJspListe(), gridBagConstraints);

			jContentPane.add(getPnlBtn(), gridBagConstraints1);

			jContentPane.add(getPnlDetail(), gridBagConstraints2);

		}

		return jContentPane;
	}

	/**
	 * This method initializes jspListe	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJspListe() {
		if (jspListe == null) {
			jspListe = new JScrollPane();
			jspListe.setViewportView(getCardList());
			// Width 120 fixes the list column. The height of 0 is overridden by the vertical fill
			// of its cell.
			jspListe.setPreferredSize(new Dimension(120, 0));

		}
		
		return jspListe;
	}

	/**
	 * This method initializes cardList	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getCardList() {
		// The list model is a ComboBoxModel over CompanyCard.loadList(). The same model type is
		// rebuilt by save, so the listener can always cast getModel() back to ComboBoxModel.
		if (cardList == null) {
			cardList = new JList();
			// Single selection ensures getSelectedIndex names the one card that fills the form.
			cardList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			cardList.setModel(new ComboBoxModel(CompanyCard.loadList(), true, null));
			cardList.addListSelectionListener(new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent e) {
					// -1 means nothing is selected, as after the selection is cleared or the model
					// is replaced.
					int selected = getCardList().getSelectedIndex();
					// Intermediate events from a drag (valueIsAdjusting) are skipped, so the form
					// loads only once, for the final index. The index is mapped to its card
					// through the model's getObjectAt.
					if(!e.getValueIsAdjusting() && selected != -1){
						CompanyCard toSel = (CompanyCard)((ComboBoxModel)getCardList().getModel()).getObjectAt(selected);
						setSelected(toSel);
					}
					
					// Unlike the branch above, this runs even while adjusting, so losing the
					// selection always empties the form through setSelected(null).
					if(selected == -1){
						setSelected(null);
					}
				}
			});
		}
		
		return cardList;
	}

	/**
	 * This method initializes pnlBtn	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			// Column layout: New in column 0, Quit in column 1 and Save in column 2. Quit's
			// constraints leave gridy at its default RELATIVE.
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 1;
			gridBagConstraints11.insets = new Insets(0, 5, 5, 5);
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.insets = new Insets(0, 0, 5, 5);
			gridBagConstraints5.gridy = 0;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 2;
			gridBagConstraints3.insets = new Insets(0, 5, 5, 0);
			gridBagConstraints3.gridy = 0;
			pnlBtn = new JPanel();
			pnlBtn.setLayout(new GridBagLayout());
			// Quit is always added. The other two depend on the permission checks below.
			pnlBtn.add(getBtnQuitter(), gridBagConstraints11);
			// Without modify rights for COMPANY_CARD, no Save button exists and save can only be
			// reached by calling it directly.
			if(ConnexionSettings.getInstance().isModifiable("COMPANY_CARD")){
				pnlBtn.add(getBtnEnregistrer(), gridBagConstraints3);
			}
			
			// Without add rights for COMPANY_CARD, no New button exists. An empty form after
			// clearing the selection still lets save insert a card.
			if(ConnexionSettings.getInstance().isAjoutable("COMPANY_CARD")){
				pnlBtn.add(getBtnCreer(), gridBagConstraints5);
			}
		}
		return pnlBtn;
	}

	/**
	 * This method initializes btnQuitter	
	 * 	
	 * @return fr.bradevio.component.JRoundButton	
	 */
	private JRoundButton getBtnQuitter() {
		if (btnQuitter == null) {
			btnQuitter = new JRoundButton(LanguageTranslator.getString("button.quit"));
			btnQuitter.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		}
		return btnQuitter;
	}

	/**
	 * This method initializes txtCardNumber	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtCardNumber() {
		if (txtCardNumber == null) {
			txtCardNumber = new JTextField();
		}
		return txtCardNumber;
	}

	/**
	 * This method initializes pnlDetail	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlDetail() {
		if (pnlDetail == null) {
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.gridx = 0;
			// Detail rows: 0 card number, 1 agency, 2 owner, 3 issue date, 4 validity start, 5
			// expiry, 6 archive box. Labels sit in column 0, anchored west.
			gridBagConstraints17.anchor = GridBagConstraints.WEST;
			gridBagConstraints17.insets = new Insets(5, 0, 0, 0);
			gridBagConstraints17.gridy = 2;
			lblOwner = new JLabel();
			lblOwner.setText(LanguageTranslator.getString("generics.owner"));
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.fill = GridBagConstraints.BOTH;
			gridBagConstraints16.gridy = 2;
			gridBagConstraints16.weightx = 1.0;
			gridBagConstraints16.insets = new Insets(5, 5, 0, 5);
			// The card number and owner fields span two columns and fill their cells. The agency
			// combo fills only horizontally, within column 1.
			gridBagConstraints16.gridwidth = 2;
			gridBagConstraints16.gridx = 1;
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.gridx = 0;
			gridBagConstraints15.gridy = 6;
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints14.gridy = 1;
			gridBagConstraints14.weightx = 1.0;
			gridBagConstraints14.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints14.gridx = 1;
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 0;
			gridBagConstraints13.anchor = GridBagConstraints.WEST;
			gridBagConstraints13.gridy = 1;
			lblAgency = new JLabel();
			lblAgency.setText(LanguageTranslator.getString("generics.agency"));
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.fill = GridBagConstraints.NONE;
			gridBagConstraints12.gridy = 5;
			gridBagConstraints12.weightx = 1.0;
			gridBagConstraints12.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints12.anchor = GridBagConstraints.WEST;
			gridBagConstraints12.gridx = 1;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.anchor = GridBagConstraints.WEST;
			gridBagConstraints10.insets = new Insets(5, 0, 0, 0);
			gridBagConstraints10.gridy = 5;
			lblExpiry = new JLabel();
			lblExpiry.setText(LanguageTranslator.getString("generics.expiry"));
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 0;
			gridBagConstraints9.anchor = GridBagConstraints.WEST;
			gridBagConstraints9.insets = new Insets(5, 0, 0, 0);
			gridBagConstraints9.gridy = 4;
			lblValidityBegin = new JLabel();
			lblValidityBegin.setText(LanguageTranslator.getString("generics.validityBegin"));
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			// NONE fill with WEST anchor keeps each date field at its 70x20 preferred size,
			// aligned left, instead of stretching across the row.
			gridBagConstraints7.fill = GridBagConstraints.NONE;
			gridBagConstraints7.gridy = 4;
			gridBagConstraints7.weightx = 1.0;
			gridBagConstraints7.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints7.anchor = GridBagConstraints.WEST;
			gridBagConstraints7.gridx = 1;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.insets = new Insets(5, 0, 0, 0);
			gridBagConstraints6.gridy = 3;
			lblHeureContrat = new JLabel();
			lblHeureContrat.setText(LanguageTranslator.getString("generics.delivery"));
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.NONE;
			gridBagConstraints4.gridy = 3;
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints4.anchor = GridBagConstraints.WEST;
			gridBagConstraints4.gridx = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.gridy = 0;
			lblNom = new JLabel();
			lblNom.setText(LanguageTranslator.getString("generics.cardNumber"));
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.insets = new Insets(5, 0, 0, 0);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints2.gridwidth = 2;
			gridBagConstraints2.gridx = 1;
			pnlDetail = new JPanel();
			pnlDetail.setLayout(new GridBagLayout());
			pnlDetail.add(getTxtCardNumber(), gridBagConstraints2);
			pnlDetail.add(lblNom, gridBagConstraints1);
			pnlDetail.add(getTxtDelivery(), gridBagConstraints4);
			pnlDetail.add(lblHeureContrat, gridBagConstraints6);
			pnlDetail.add(getTxtValidityBegin(), gridBagConstraints7);
			pnlDetail.add(lblValidityBegin, gridBagConstraints9);
			pnlDetail.add(lblExpiry, gridBagConstraints10);
			pnlDetail.add(getTxtExpiry(), gridBagConstraints12);
			pnlDetail.add(lblAgency, gridBagConstraints13);
			pnlDetail.add(getCbAgency(), gridBagConstraints14);
			pnlDetail.add(getCbArchive(), gridBagConstraints15);
			pnlDetail.add(getTxtOwner(), gridBagConstraints16);
			pnlDetail.add(lblOwner, gridBagConstraints17);
			
		}
		return pnlDetail;
	}

	/**
	 * This method initializes btnEnregistrer	
	 * 	
	 * @return fr.bradevio.component.JRoundButton	
	 */
	private JRoundButton getBtnEnregistrer() {
		if (btnEnregistrer == null) {
			btnEnregistrer = new JRoundButton(LanguageTranslator.getString("button.save"));
			btnEnregistrer.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					save();
				}
			});
		}
		return btnEnregistrer;
	}
	
	/**
	 * Saves the element currently being edited
	 */
	public void save(){
		// check runs first and paints every invalid field. On failure nothing is written and the
		// form keeps its contents.
		if(!check()){
			return;
		}
		
		// Key of the agency currently chosen in the combo, as reported by its ComboBoxModel. It is
		// passed on unchanged whether updating or inserting.
		int agencyId = ((ComboBoxModel)getCbAgency().getModel()).getSelectedCle();
		
		// A non-null card with a non-zero id already exists in storage. compareAndUpdate receives
		// the form values for card number, agency, dates, archive flag and trimmed owner. Member
		// state, company address, company name and preferred language are taken back from the card
		// itself, since the form has no fields for them.
		if(selected != null && selected.getId() != 0){
			// Each date field is parsed with the pattern dd/MM/yyyy, the same pattern setSelected
			// uses to format them.
			selected.compareAndUpdate(getTxtCardNumber().getText(), agencyId, selected.getMemberState(),
					ConversionTime.stringToDate(getTxtDelivery().getText(), "dd/MM/yyyy"),
					ConversionTime.stringToDate(getTxtValidityBegin().getText(), "dd/MM/yyyy"),
					ConversionTime.stringToDate(getTxtExpiry().getText(), "dd/MM/yyyy"), 
					selected.getCompanyAddress(), selected.getCompanyName(), selected.getPreferredLanguage(), 
					getCbArchive().isSelected(), getTxtOwner().getText().trim());
		}
		
		else{
			// Reached both for a blank CompanyCard from newLine (id 0) and for a null selection.
			// In the null case the form was filled without picking a card, so a fresh card is
			// created here.
			if(selected == null){
				selected = new CompanyCard();
			}
			
			selected.setAgencyId(agencyId);
			selected.setCardNumber(getTxtCardNumber().getText());
			selected.setIssueDate(ConversionTime.stringToDate(getTxtDelivery().getText(), "dd/MM/yyyy"));
			selected.setValidityBegin(ConversionTime.stringToDate(getTxtValidityBegin().getText(), "dd/MM/yyyy"));
			selected.setExpiryDate(ConversionTime.stringToDate(getTxtExpiry().getText(), "dd/MM/yyyy"));
			// New cards get a member state of 17, and their company address and name are cleared
			// to null, regardless of the form. The archive box is not copied onto new cards in
			// this branch.
			selected.setMemberState(17);
			selected.setCompanyAddress(null);
			selected.setCompanyName(null);
			selected.setOwner(getTxtOwner().getText().trim());
			
			// insert stores the card built from the form. The card object stays in selected.
			selected.insert();
			
		}
		
		// Replacing the model makes the list show the saved values. JList.setModel also clears the
		// selection, and when an entry was selected the listener then receives -1 and empties the
		// form via setSelected(null).
		getCardList().setModel(new ComboBoxModel(CompanyCard.loadList(), true, null));
	}
	
	/**
	 * Checks the entered inputs
	 * @return <i>true</i> if they are good<br>
	 * 		   <i>false</i> if anyone is wrong
	 */
	public boolean check(){
		// Every rule is checked without stopping at the first failure, so all bad fields turn pink
		// together. Fields that pass are reset to white.
		boolean toReturn = true;
		
		// Card numbers shorter than 14 characters fail. For example, 13 characters turn the field
		// pink and make check return false, while 14 or more pass. Length is measured on the raw
		// text, without trimming.
		if (getTxtCardNumber().getText().length() < 14) {
			getTxtCardNumber().setBackground(new Color(255, 192, 203));
			getTxtCardNumber().setToolTipText(LanguageTranslator.getString("generics.maxAuthorised", "14"));
			toReturn = false;
		} else {
			getTxtCardNumber().setBackground(Color.white);
		}
		
		// The three date fields are only tested for being non-empty here. Their text is parsed
		// later in save.
		if (getTxtDelivery().getText().equals("")) {
			getTxtDelivery().setBackground(new Color(255, 192, 203));
			getTxtDelivery().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		} else {
			getTxtDelivery().setBackground(Color.white);
		}
		
		if (getTxtValidityBegin().getText().equals("")) {
			getTxtValidityBegin().setBackground(new Color(255, 192, 203));
			getTxtValidityBegin().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		} else {
			getTxtValidityBegin().setBackground(Color.white);
		}
		
		if(getTxtExpiry().getText().equals("")){
			getTxtExpiry().setBackground(new Color(255, 192, 203));
			getTxtExpiry().setToolTipText(LanguageTranslator.getString("generics.fillNeeded"));
			toReturn = false;
		} else {
			getTxtExpiry().setBackground(Color.white);
		}
		
		
		// True only if all four fields passed. save relies on this to decide whether to write
		// anything.
		return toReturn;
	}

	/**
	 * This method initializes btnCreer	
	 * 	
	 * @return fr.bradevio.component.JRoundButton	
	 */
	private JRoundButton getBtnCreer() {
		if (btnCreer == null) {
			btnCreer = new JRoundButton(LanguageTranslator.getString("button.new"));
			btnCreer.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					newLine();
				}
			});
		}
		return btnCreer;
	}
	
	/**
	 * Sets up a new element to be created
	 */
	public void newLine(){
		// A blank card has id 0, so a later save takes the insert branch. The list selection is
		// left unchanged.
		setSelected(new CompanyCard());
	}
	
	/**
	 * Sets the currently selected element and fills the fields with its information
	 * @param toSelect The element to choose
	 */
	public void setSelected(CompanyCard toSelect) {
		// Copies every editable property of the card into the form, or clears the form when given
		// null. Member state, company address, company name and language are not shown.
		selected = toSelect;
		
		getTxtCardNumber().setText((selected == null)?"":selected.getCardNumber());
		
		// An agency id of 0, like a null card, selects the first combo entry. Otherwise the entry
		// whose label matches the card's agency id is selected.
		if(selected != null && selected.getAgencyId() != 0){
			getCbAgency().setSelectedItem(((ComboBoxModel)getCbAgency().getModel()).getLabel(selected.getAgencyId()));
		}
		
		else{
			getCbAgency().setSelectedIndex(0);
		}
		
		// Dates are formatted as dd/MM/yyyy so save can parse the same text back.
		getTxtDelivery().setText((selected == null)?"":ConversionTime.dateToString(selected.getIssueDate(), 
				"dd/MM/yyyy"));
		
		getTxtValidityBegin().setText((selected == null)?"":ConversionTime.dateToString(selected.getValidityBegin(), 
				"dd/MM/yyyy"));
		
		getTxtExpiry().setText((selected == null)?"":ConversionTime.dateToString(selected.getExpiryDate(), 
				"dd/MM/yyyy"));
		
		// A null card leaves the archive box unticked.
		getCbArchive().setSelected((selected == null)?false:selected.isArchived());
		getTxtOwner().setText((selected == null)?"":selected.getOwner());
		
	}

	/**
	 * This method initializes txtDelivery	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtDelivery() {
		if (txtDelivery == null) {
			txtDelivery = new JTextField();
			// Fixed 70x20 size to fit one formatted date. The field keeps it because its cell uses
			// NONE fill.
			txtDelivery.setPreferredSize(new Dimension(70, 20));
			// A click on the field calls Fonctions.afficheCalendrier with this same field. The
			// validity and expiry fields do the same with their own fields.
			txtDelivery.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					Fonctions.afficheCalendrier(getTxtDelivery());
				}
			});
		}
		return txtDelivery;
	}

	/**
	 * This method initializes txtValidityBegin	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtValidityBegin() {
		if (txtValidityBegin == null) {
			txtValidityBegin = new JTextField();
			txtValidityBegin.setPreferredSize(new Dimension(70, 20));
			txtValidityBegin.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					Fonctions.afficheCalendrier(getTxtValidityBegin());
				}
			});
		}
		return txtValidityBegin;
	}

	/**
	 * This method initializes txtExpiry	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtExpiry() {
		if (txtExpiry == null) {
			txtExpiry = new JTextField();
			txtExpiry.setPreferredSize(new Dimension(70, 20));
			txtExpiry.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					Fonctions.afficheCalendrier(getTxtExpiry());
				}
			});
		}
		return txtExpiry;
	}

	/**
	 * This method initializes cbAgency	
	 * 	
	 * @return fr.bradevio.component.JFittedComboBox	
	 */
	private JFittedComboBox getCbAgency() {
		if (cbAgency == null) {
			// The agency list is loaded once, when the combo is first built. setSelected and save
			// read the combo's selection back through this ComboBoxModel.
			cbAgency = new JFittedComboBox(new ComboBoxModel(Agence.getList(), true, null));
			// Preferred width 0 lets the HORIZONTAL fill of its cell set the width. Only the
			// height of 25 matters.
			cbAgency.setPreferredSize(new Dimension(0, 25));
		}
		return cbAgency;
	}

	/**
	 * This method initializes cbArchive	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getCbArchive() {
		if (cbArchive == null) {
			cbArchive = new JCheckBox();
			// The checked state is read by save only when updating a stored card, and written by
			// setSelected from the card's archived flag.
			cbArchive.setText(LanguageTranslator.getString("generics.archive"));
		}
		return cbArchive;
	}

	/**
	 * This method initializes txtOwner	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtOwner() {
		if (txtOwner == null) {
			txtOwner = new JTextField();
		}
		return txtOwner;
	}

}
