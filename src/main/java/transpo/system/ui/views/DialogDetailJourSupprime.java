/*
 * Modal dialog that shows one driver's days from a list of keys, one day per page, in a GraphJour
 * graph. The constructor stores the driver, the date and the key list, and sets nbJour from the
 * list size. It then builds the layout and calls loadJour for page 1. The "<" and ">" buttons move
 * jourCourant by one and call loadJour again, which reads that key's activities from Transport.bdd
 * into activities. Restore saves those activities through Fonctions.saveDriverActivities, and New
 * opens DialogCreerJour for the same driver and date; both then close this dialog.
 */
package transpo.system.ui.views;

import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Jour;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class DialogDetailJourSupprime extends JDialog {

	private static final long serialVersionUID = 1L;
	
	private JPanel jContentPane = null;
	private GraphJour graphJour = null;
	private JButton btnRestaurer = null;
	/**
	 * Date passed on to DialogCreerJour and used by restaurerJour to look up an existing day for
	 * the driver.
	 */
	private String dateJour = null;
	private Conducteur conducteur = null;
	private JButton btnQuitter = null;
	/**
	 * Number of keys in cleJour, and so the number of pages.
	 */
	private int nbJour = 0;
	/**
	 * One-based page number in the range 1..nbJour; the key shown is cleJour.get(jourCourant - 1).
	 */
	private int jourCourant = 1;
	private JPanel pnlBtn = null;
	private JButton btnMoins = null;
	private JLabel lblPage = null;
	private JButton btnPlus = null;
	/**
	 * Day keys kept as strings; loadJour parses the current one with Integer.parseInt, so each key
	 * must be numeric text.
	 */
	private Vector<String> cleJour = null;
	private JButton btnCreer = null;
	/**
	 * Activities of the current page only; each loadJour replaces them, and restaurer saves this
	 * value.
	 */
	private Vector<ActiviteConducteur> activities = null;
	private Jour day = null;
	
	@Override
	public void dispose() {
		TimsLogger.verbose("#DialogDetailJourSupprime.dispose()#");
		super.dispose();
	}

	
	/**
	 * The jour vector needs at least one key: an empty one gives nbJour 0, and loadJour's get(0)
	 * then throws.
	 */
	public DialogDetailJourSupprime(Frame owner, Conducteur conducteur, String dateJour, Vector jour) {
		super(owner);
		TimsLogger.verbose("#DialogDetailJourSupprime()#");
		this.conducteur = conducteur;
		this.dateJour = dateJour;
		nbJour = jour.size();
		cleJour = jour;
		
		initialize();
		
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setBounds(new Rectangle(0, 0, 660, 200));
		this.setLocationRelativeTo(this.getParent());
		this.setContentPane(getJContentPane());
		this.setModal(true);
		// loadJour must run after setContentPane, because lblPage is only created inside getPnlBtn
		// and would still be null before it.
		loadJour();
		
	}
	
	/**
	 * Enables the paging buttons for the current page and reloads the graph with the activities
	 * of the deleted day of that page.
	 */
	public void loadJour(){
		// Both buttons start disabled, so with a single day neither can be pressed.
		getBtnMoins().setEnabled(false);
		getBtnPlus().setEnabled(false);
		// With more than one day, "<" is enabled off the first page; ">" is enabled off the
		// last page. With 3 days on page 2, both are enabled.
		if(nbJour != 1){
			if(jourCourant != 1){
				getBtnMoins().setEnabled(true);
			}
			if(jourCourant != nbJour){
				getBtnPlus().setEnabled(true);
			}
		}

		// For page 2 of 3 the label reads "2 sur 3", replacing the translated text set in
		// getPnlBtn.
		lblPage.setText(jourCourant + " sur " + nbJour);

		// Reads the deleted day of the current page alone, by its key; page 1 maps to index 0.
		activities = Transport.bdd.getActivite(conducteur.getCleConducteur(), 
							" AND CLE = " + Integer.parseInt(cleJour.get(jourCourant - 1)),
							-1, 1);

		// The graph is reinitialised on every page change with the newly read activities.
		getGraphJour().initialiser(activities, 0, 0);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Row 1 holds the graph across four columns; row 2 holds the paging panel, Restore, New
		// and Quit in columns 0 to 3.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 2;
			gridBagConstraints6.gridy = 2;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.weightx = 1.0;
			gridBagConstraints5.weighty = 1.0;
			gridBagConstraints5.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints5.fill = GridBagConstraints.BOTH;
			gridBagConstraints5.gridy = 2;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 3;
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.weighty = 0.0D;
			gridBagConstraints4.gridy = 2;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.weighty = 0.0D;
			gridBagConstraints3.gridy = 2;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.weighty = 1.0;
			gridBagConstraints1.gridwidth = 4;
			gridBagConstraints1.insets = new Insets(10, 10, 10, 10);
			gridBagConstraints1.gridy = 1;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getGraphJour(), gridBagConstraints1);
			jContentPane.add(getBtnRestaurer(), gridBagConstraints3);
			jContentPane.add(getBtnQuitter(), gridBagConstraints4);
			jContentPane.add(getPnlBtn(), gridBagConstraints5);
			jContentPane.add(getBtnCreer(), gridBagConstraints6);
		}
		return jContentPane;
	}

	/**
	 * This method initializes graphJour	
	 * 	
	 * @return GraphJour	
	 */
	private GraphJour getGraphJour() {
		if (graphJour == null) {
			graphJour = new GraphJour();
		}
		return graphJour;
	}

	/**
	 * This method initializes btnRestaurer	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnRestaurer() {
		if (btnRestaurer == null) {
			btnRestaurer = new JButton();
			btnRestaurer.setText(LanguageTranslator.getString("button.restore"));
			btnRestaurer.setEnabled(true);
			btnRestaurer.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					restaurer();
				}
			});
		}
		return btnRestaurer;
	}

	/**
	 * Looks up a day key for this driver and date and shows a message when the lookup result
	 * differs from "", then passes the current page's key to restaureJour.
	 */
	public void restaurerJour(){
		if(Transport.bdd.getJourCle(conducteur.getCleConducteur(), dateJour) != ""){
			JOptionPane.showMessageDialog(this.getParent(), "impossible");
		}
		String cleDel = cleJour.get(jourCourant-1);
		Transport.bdd.restaureJour(cleDel);
	}

	public void restaurer() {

		// Saves the activities of the page on screen, so restoring acts on the day currently
		// displayed.
		int res = Fonctions.saveDriverActivities(activities, conducteur, 0, LanguageTranslator.getString("generics.restore"));
		// Only a result of 2 counts as success; any other value shows the error message.
		if(res != 2){
			JOptionPane
			.showMessageDialog(
					this,
					"Erreur d'enregistrement", 
					"Journ\u00e9e non ajout\u00e9e", 
					JOptionPane.ERROR_MESSAGE);
		}else{
			JOptionPane
			.showMessageDialog(
					this,
					"Enregistrement effectu\u00e9", 
					"Journ\u00e9e ajout\u00e9e", 
					JOptionPane.INFORMATION_MESSAGE);
		}
		// The dialog closes after either message, so each opening allows one restore.
		this.dispose();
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
			btnQuitter.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					dispose();
				}
			});
		}
		return btnQuitter;
	}

	/**
	 * This method initializes pnlBtn	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 2;
			gridBagConstraints4.insets = new Insets(0, 10, 0, 10);
			gridBagConstraints4.weightx = 1.0D;
			gridBagConstraints4.weighty = 1.0D;
			gridBagConstraints4.gridy = 0;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.weightx = 1.0D;
			gridBagConstraints3.weighty = 1.0D;
			gridBagConstraints3.gridy = 0;
			lblPage = new JLabel();
			lblPage.setText(LanguageTranslator.getString("generics.page"));
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.insets = new Insets(0, 10, 0, 10);
			gridBagConstraints2.weightx = 1.0D;
			gridBagConstraints2.weighty = 1.0D;
			gridBagConstraints2.gridy = 0;
			pnlBtn = new JPanel();
			pnlBtn.setLayout(new GridBagLayout());
			pnlBtn.add(getBtnMoins(), gridBagConstraints2);
			pnlBtn.add(lblPage, gridBagConstraints3);
			pnlBtn.add(getBtnPlus(), gridBagConstraints4);
		}
		return pnlBtn;
	}

	/**
	 * This method initializes btnMoins	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnMoins() {
		if (btnMoins == null) {
			btnMoins = new JButton();
			btnMoins.setText("<");
			btnMoins.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// No lower bound check here; loadJour disables this button on page 1, which
					// keeps jourCourant at 1 or above.
					jourCourant = jourCourant -1;
					loadJour();
				}
			});
		}
		return btnMoins;
	}

	/**
	 * This method initializes btnPlus	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnPlus() {
		if (btnPlus == null) {
			btnPlus = new JButton();
			btnPlus.setText(">");
			btnPlus.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Likewise bounded only by loadJour disabling ">" on the last page.
					jourCourant = jourCourant + 1;
					loadJour();
				}
			});
		}
		return btnPlus;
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
			btnCreer.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The new dialog's owner is the main frame rather than this dialog, and this
					// dialog is disposed once setVisible returns.
					new DialogCreerJour(MainFrameTransport.getInstance(), conducteur, dateJour).setVisible(true);
					dispose();
				}
			});
		}
		return btnCreer;
	}

}
