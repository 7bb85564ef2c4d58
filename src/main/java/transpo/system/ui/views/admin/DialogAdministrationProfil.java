/*
 * Modal dialog for editing user profiles: a profile list on the left and, on the right, a name
 * field, a default checkbox and two tables for the profile's access rights and report access. The
 * field `current` is the profile every button and the selection listener act on. Selecting a list
 * row points `current` at that row and loads its rights and reports into fresh table models. "New"
 * instead points it at an empty Profil filled with default access. "Save" copies the field,
 * checkbox and both table contents back into `current`, writes it inside a transaction and reloads
 * the list.
 */
package transpo.system.ui.views.admin;

import fr.bradevio.data.bdd.Profil;
import fr.bradevio.data.bdd.ReportAccess;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.modele.LMProfil;
import transpo.system.ui.modele.TMFiche;
import transpo.system.ui.modele.TMReportAccess;
import transpo.system.ui.resources.i18n.LanguageTranslator;

import transport.report.ProfilDetail;

/**
 * Widgets are built lazily by their getters. Because pDetail is built before pProfil, tblFiche,
 * txtNomProfil and lblNomProfil already exist when the list and its listener are created.
 */
public class DialogAdministrationProfil extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JList listeProfil = null;
	private JPanel pDetail = null;
	private JButton btnNouveau = null;
	private JScrollPane jspTable = null;
	private JTable tblFiche = null;
	private JButton btnEnregistrer = null;
	private JLabel lblNomProfil = null;
	private JTextField txtNomProfil = null;
	private JPanel pProfil = null;
	private LMProfil modeleListe = null;
	/**
	 * Profile being shown or edited; null until a row is selected or "New" is pressed, and the
	 * save button does nothing while it is null.
	 */
	private Profil current = null;
	/**
	 * Stays 0: it is passed to setDetailProfil, which works from `current` instead.
	 */
	private int cleProfilSelectionne = 0;
	private JButton btnQuitter = null;
	private JScrollPane jspListe = null;
	private JButton btnSupprimer = null;
	private JScrollPane jspRapport = null;
	private JTable tblRapport = null;
	private JPanel pnlProfil = null;
	private JLabel lblDefault = null;
	private JCheckBox cbDefault = null;
	private JPanel pnlBtn = null;
	private JButton btnExport = null;

	/* (non-Javadoc)
	 * @see java.awt.Window#dispose()
	 */
	@Override
	public void dispose(){
		TimsLogger.verbose("#DialogAdministrationProfil.dispose()#");
		
		super.dispose();
		
	}
	/**
	 * This is the default constructor
	 */
	public DialogAdministrationProfil(JFrame owner) {
		super(owner);
		TimsLogger.verbose("#DialogAdministrationProfil()#");
		
		initialize();
	}
	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// Size is set before centering so that setLocationRelativeTo uses the final 750x400
		// bounds.
		this.setSize(750, 400);
		this.setLocationRelativeTo(this.getParent());
		this.setTitle(LanguageTranslator.getString("profil.title"));
		this.setModal(true);
		
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Two columns sharing one row. Both panels ask for a 0x0 preferred size, so the width is
		// split by weight alone: 0.3 versus 1.0 gives the profile list about 23% and the detail
		// panel about 77%.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.fill = GridBagConstraints.BOTH;
			gridBagConstraints11.insets = new Insets(10, 10, 10, 5);
			gridBagConstraints11.weightx = 0.3D;
			gridBagConstraints11.weighty = 1.0D;
			gridBagConstraints11.gridy = 0;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.gridheight = 1;
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.insets = new Insets(10, 5, 10, 10);
			gridBagConstraints1.weightx = 1.0D;
			gridBagConstraints1.weighty = 1.0D;
			gridBagConstraints1.gridy = 0;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
			jContentPane.setPreferredSize(new Dimension(0, 0));
			// pDetail must be built first: it creates lblNomProfil and the tables that
			// getPProfil's list listener and getPnlProfil use directly.
			jContentPane.add(getPDetail(), gridBagConstraints1);
			jContentPane.add(getPProfil(), gridBagConstraints11);
		}
		return jContentPane;
	}

	/**
	 * This method initializes listeProfil	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getListeProfil() {
		// The list model is filled once here from Profil.list(); refreshListe later replaces it
		// with one built from Transport.bdd.getProfil().
		if (listeProfil == null) {
			listeProfil = new JList();
			
			listeProfil.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			listeProfil.setAutoscrolls(true);
			
			Vector<Profil> liste = new Vector<Profil>();
			liste = Profil.list();
			modeleListe = new LMProfil(liste);
			
			listeProfil.setModel(modeleListe);
			listeProfil.addListSelectionListener(new ListSelectionListener(){

				public void valueChanged(ListSelectionEvent e) {
					// Skips events fired while the user is still dragging the selection, and skips
					// index -1. That index appears when the selection is cleared, for example by
					// the "New" button or by a model replacement in refreshListe.
					if (!e.getValueIsAdjusting() && listeProfil.getSelectedIndex() != -1){
						current = (Profil)modeleListe.get(listeProfil.getSelectedIndex());
						setDetailProfil(cleProfilSelectionne);
					}
						
				}
				
			});
		}
		return listeProfil;
	}

	/**
	 * @param cleProfil
	 */
	private void setDetailProfil(int cleProfil) {
		
		// loadRight and loadReportAccess must run before the getters below, which read the lists
		// they fill.
		current.loadRight();
		current.loadReportAccess();
		tblFiche.setModel(new TMFiche(current.getDroit()));
		// setModel recreates the table's columns, so the first column's width of 200 has to be
		// applied again after each model change.
		tblFiche.getColumnModel().getColumn(0).setPreferredWidth(200);
		
		txtNomProfil.setText(current.getNomProfil());
		getCbDefault().setSelected(current.isDefault());
		getTblRapport().setModel(new TMReportAccess(current.getReport()));
	}
	
	/**
	 * This method initializes pDetail	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPDetail() {
		// Row 1 holds the name/default strip across both columns, row 2 the two tables side by
		// side, and row 3 the buttons. With weights 1.0 and 0.5, the rights table gets about two
		// thirds of the extra width and the report table about one third.
		if (pDetail == null) {
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.gridx = 0;
			gridBagConstraints14.gridwidth = 2;
			gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints14.gridy = 3;
			GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
			gridBagConstraints41.gridx = 0;
			gridBagConstraints41.gridwidth = 2;
			gridBagConstraints41.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints41.gridy = 1;
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.fill = GridBagConstraints.BOTH;
			gridBagConstraints13.gridy = 2;
			gridBagConstraints13.weightx = 0.5D;
			gridBagConstraints13.weighty = 1.0D;
			gridBagConstraints13.insets = new Insets(10, 5, 10, 5);
			gridBagConstraints13.gridx = 1;
			// Created here, not in getPnlProfil, which adds it without a null check; this line
			// therefore has to run before getPnlProfil below.
			lblNomProfil = new JLabel();
			lblNomProfil.setText(LanguageTranslator.getString("profil.name"));
			lblNomProfil.setHorizontalAlignment(SwingConstants.CENTER);
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.gridy = 2;
			gridBagConstraints3.weightx = 1.0D;
			gridBagConstraints3.weighty = 1.0D;
			gridBagConstraints3.insets = new Insets(10, 5, 10, 5);
			gridBagConstraints3.gridx = 0;
			pDetail = new JPanel();
			pDetail.setLayout(new GridBagLayout());
			pDetail.setPreferredSize(new Dimension(0, 0));
			pDetail.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("profil.detail"), TitledBorder.LEFT, TitledBorder.TOP, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pDetail.add(getJspTable(), gridBagConstraints3);
			pDetail.add(getJspRapport(), gridBagConstraints13);
			pDetail.add(getPnlProfil(), gridBagConstraints41);
			pDetail.add(getPnlBtn(), gridBagConstraints14);
		}
		return pDetail;
	}

	/**
	 * This method initializes btnNouveau	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnNouveau() {
		if (btnNouveau == null) {
			btnNouveau = new JButton();
			btnNouveau.setText(LanguageTranslator.getString("button.new"));
			btnNouveau.setPreferredSize(new Dimension(90, 26));
			
			btnNouveau.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					// Clearing first removes the old highlight and lets the user re-select the
					// same row later. That re-selection fires a real selection change, which
					// reloads that profile. The -1 event fired here is ignored by the list
					// listener.
					listeProfil.clearSelection();
					nouveauProfil();
				}
				
			});
		}
		return btnNouveau;
	}
	
	private void nouveauProfil(){
		
		// The new Profil's getCle() is 0, which is how the save handler recognizes an unsaved
		// profile and applies its duplicate-name check.
		current = new Profil();
		
		initialiseTable();
		
	}

	/**
	 * Fills the tables with the default access rights of a new profile.
	 */
	private void initialiseTable() {
		
		current.setDroit(Transport.bdd.loadProfileDefaultAccess(0));
		
		current.setReport(ReportAccess.loadDefaultAccess());
		
		getTblFiche().setModel(new TMFiche(current.getDroit()));
		getTblRapport().setModel(new TMReportAccess(current.getReport()));
	}

	/**
	 * This method initializes jspTable	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJspTable() {
		if (jspTable == null) {
			jspTable = new JScrollPane();
			jspTable.setViewportView(getTblFiche());
		}
		return jspTable;
	}

	/**
	 * This method initializes tblFiche	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getTblFiche() {
		if (tblFiche == null) {
			tblFiche = new JTable();
			tblFiche.setGridColor(Color.lightGray);
			tblFiche.setRowHeight(18);
			// With both row and column selection disabled, clicking a cell highlights nothing.
			tblFiche.setRowSelectionAllowed(false);
			tblFiche.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			tblFiche.setBackground(new Color(238, 238, 238));
			tblFiche.setColumnSelectionAllowed(false);
			tblFiche.setShowVerticalLines(false);
		}
		return tblFiche;
	}

	/**
	 * This method initializes btnEnregistrer	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnEnregistrer() {
		if (btnEnregistrer == null) {
			btnEnregistrer = new JButton();
			btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
			
			btnEnregistrer.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					
					// Nothing to save until a profile has been selected or created.
					if (current == null) {
						TimsLogger.debug("pas d'infos saisie");
						return ;
					}
					
					// Only a new profile (key 0) is checked against existing names. The comparison
					// is exact and case-sensitive on the typed text. For example, with "ADMIN" and
					// "Chauffeur" listed, typing "Chauffeur" for a new profile only logs a debug
					// message; "chauffeur" is saved.
					if (current.getCle() == 0){
						Vector<Profil> existant = modeleListe.getListe();
						boolean flag = false;
						Iterator<Profil> iter = existant.iterator();
						while (iter.hasNext() && !flag){
							if (iter.next().getNomProfil().equals(txtNomProfil.getText())){
								flag = true;
							}
						}
						if (flag){
							TimsLogger.debug("deja existant");
							return;
						} else {
							updateProfil();
							refreshListe();
						}
					} else {
						updateProfil();
						refreshListe();
					}
					
				}
				
			});
			
		}
		return btnEnregistrer;
	}
	
	private void updateProfil(){
		// Tests the name stored in `current`, before the typed text is copied in, so the profile
		// loaded as ADMIN is refused even if renamed in the field.
		if (current.getNomProfil().equals("ADMIN")){
			JOptionPane.showMessageDialog(this, LanguageTranslator.getString("profil.adminUpdate"), LanguageTranslator.getString("message.saveError"), JOptionPane.ERROR_MESSAGE);
		} else {
			current.setNomProfil(getTxtNomProfil().getText());
			current.setDefault(getCbDefault().isSelected());
			// The casts assume the tables still hold the TMFiche and TMReportAccess models set by
			// setDetailProfil or initialiseTable.
			current.setDroit(((TMFiche)getTblFiche().getModel()).getTableau());
			current.setReport(((TMReportAccess)getTblRapport().getModel()).getTableau());
			
			Transport.bdd.startTransaction();
			
			
			// update() reporting false rolls back everything done since startTransaction; true
			// commits it. The user gets a message either way.
			if (!current.update()){
				Transport.bdd.rollback();
				
				JOptionPane.showMessageDialog(this.getParent(), LanguageTranslator.getString("message.saveError"), LanguageTranslator.getString("message.saveError"),JOptionPane.ERROR_MESSAGE);
			} else {
				Transport.bdd.commit();
				
				JOptionPane.showMessageDialog(this.getParent(), LanguageTranslator.getString("message.saveSucceed"), LanguageTranslator.getString("message.done"),JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	
	private void deleteProfil(){
		// Acts on `current`, which the selection listener set to the selected row; the ADMIN guard
		// in the delete handler checks that same row.
		current.delete();
	}
	
	private void refreshListe(){
		modeleListe = null;
		Vector<Profil> liste = new Vector<Profil>();
		liste = Transport.bdd.getProfil();
		modeleListe = new LMProfil(liste);
		
		// Replacing the JList model clears its selection, so no profile stays highlighted after a
		// save or delete, while `current` still holds the last profile.
		listeProfil.setModel(modeleListe);
	}

	/**
	 * This method initializes txtNomProfil	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtNomProfil() {
		if (txtNomProfil == null) {
			txtNomProfil = new JTextField();
			txtNomProfil.setHorizontalAlignment(JTextField.LEFT);
		}
		return txtNomProfil;
	}

	/**
	 * This method initializes pProfil	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPProfil() {
		if (pProfil == null) {
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.fill = GridBagConstraints.BOTH;
			gridBagConstraints12.gridy = 0;
			gridBagConstraints12.weightx = 1.0;
			gridBagConstraints12.weighty = 1.0;
			gridBagConstraints12.gridx = 0;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.weighty = 0.0D;
			gridBagConstraints2.gridy = 1;
			pProfil = new JPanel();
			pProfil.setLayout(new GridBagLayout());
			pProfil.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("profil"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pProfil.setPreferredSize(new Dimension(0, 0));
			pProfil.add(getBtnNouveau(), gridBagConstraints2);
			pProfil.add(getJspListe(), gridBagConstraints12);
		}
		return pProfil;
	}

	/**
	 * This method initializes btnQuitter	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnQuitter() {
		if (btnQuitter == null) {
			btnQuitter = new JButton();
			btnQuitter.setPreferredSize(new Dimension(98, 26));
			btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			// VK_UNDEFINED leaves the button with no keyboard mnemonic.
			btnQuitter.setMnemonic(KeyEvent.VK_UNDEFINED);
			
			btnQuitter.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					dispose();
				}
				
			});
		}
		return btnQuitter;
	}

	/**
	 * This method initializes jspListe	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJspListe() {
		if (jspListe == null) {
			jspListe = new JScrollPane();
			jspListe.setViewportView(getListeProfil());
		}
		return jspListe;
	}

	/**
	 * This method initializes btnSupprimer	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnSupprimer() {
		if (btnSupprimer == null) {
			btnSupprimer = new JButton();
			btnSupprimer.setText(LanguageTranslator.getString("button.delete"));
			
			btnSupprimer.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					// Delete only works on a highlighted list row.
					if (listeProfil.getSelectedIndex() == -1){
						return;
					}
					// The profile named exactly "ADMIN" cannot be deleted; an error dialog with an
					// empty title is shown instead.
					if (((Profil)modeleListe.get(listeProfil.getSelectedIndex())).getNomProfil().equals("ADMIN")){
						JOptionPane.showMessageDialog(getParent(), LanguageTranslator.getString("profil.adminDeletion"), "", JOptionPane.ERROR_MESSAGE);
					} else {
						deleteProfil();
						refreshListe();
					}
				}
				
			});
		}
		return btnSupprimer;
	}

	/**
	 * This method initializes jspRapport	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJspRapport() {
		if (jspRapport == null) {
			jspRapport = new JScrollPane();
			jspRapport.setViewportView(getTblRapport());
		}
		return jspRapport;
	}

	/**
	 * This method initializes tblRapport	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getTblRapport() {
		if (tblRapport == null) {
			tblRapport = new JTable();
			tblRapport.setGridColor(Color.lightGray);
			tblRapport.setRowHeight(18);
			tblRapport.setRowSelectionAllowed(false);
			tblRapport.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			tblRapport.setBackground(new Color(238, 238, 238));
			tblRapport.setColumnSelectionAllowed(false);
			tblRapport.setShowVerticalLines(false);
		}
		return tblRapport;
	}

	/**
	 * This method initializes pnlProfil	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlProfil() {
		// Single row: label in column 0, name field spanning columns 1 and 2 and taking all extra
		// width (weightx 1.0), then the default label and checkbox in columns 3 and 4.
		if (pnlProfil == null) {
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 4;
			gridBagConstraints9.gridy = 0;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 3;
			gridBagConstraints7.gridy = 0;
			lblDefault = new JLabel();
			lblDefault.setText(LanguageTranslator.getString("generics.default"));
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.fill = GridBagConstraints.BOTH;
			gridBagConstraints5.gridwidth = 2;
			gridBagConstraints5.gridx = 1;
			gridBagConstraints5.gridy = 0;
			gridBagConstraints5.weightx = 1.0;
			gridBagConstraints5.insets = new Insets(5, 1, 5, 15);
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.fill = GridBagConstraints.BOTH;
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.gridy = 0;
			gridBagConstraints6.weightx = 0.0;
			gridBagConstraints6.insets = new Insets(5, 10, 5, 0);
			pnlProfil = new JPanel();
			pnlProfil.setLayout(new GridBagLayout());
			pnlProfil.add(lblNomProfil, gridBagConstraints6);
			pnlProfil.add(getTxtNomProfil(), gridBagConstraints5);
			pnlProfil.add(lblDefault, gridBagConstraints7);
			pnlProfil.add(getCbDefault(), gridBagConstraints9);
		}
		return pnlProfil;
	}

	/**
	 * This method initializes cbDefault	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getCbDefault() {
		if (cbDefault == null) {
			cbDefault = new JCheckBox();
		}
		return cbDefault;
	}

	/**
	 * This method initializes pnlBtn	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			pnlBtn = new JPanel();
			// Buttons appear left to right in the order they are added: quit, delete, export,
			// save.
			pnlBtn.setLayout(new FlowLayout());
			pnlBtn.add(getBtnQuitter(), null);
			pnlBtn.add(getBtnSupprimer(), null);
			pnlBtn.add(getBtnExport(), null);
			pnlBtn.add(getBtnEnregistrer(), null);
		}
		return pnlBtn;
	}
	/**
	 * This method initializes btnExport	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnExport() {
		if (btnExport == null) {
			btnExport = new JButton(LanguageTranslator.getString("button.export"));
			
			btnExport.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					
					// The export builds its report from a ProfilDetail created without any
					// argument, so it does not depend on the selected profile.
					ProfilDetail pt = new ProfilDetail();
					pt.generate();
				}
				
			});
		}
		
		return btnExport;
	}
}
