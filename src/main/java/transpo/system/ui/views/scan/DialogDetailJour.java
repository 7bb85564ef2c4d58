/*
 * Modal dialog that shows and edits one day's driver expenses and comment. Every component is
 * created lazily by its getter and cached in a field, and the constructor builds them all through
 * initialize, so later getters return those same instances. Once filled with initialise and shown,
 * setVisible blocks until OK or Quit disposes the dialog; the caller can then check validation and
 * read back getListeFrais and getCommentaire.
 */
package transpo.system.ui.views.scan;

import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverExpenses;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;

import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.conducteur.PnlFraisConducteur;

public class DialogDetailJour extends JDialog {


	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel pnlVehicule = null;
	private JPanel pnlFrais = null;
	private JPanel pnlComm = null;
	private PnlFraisConducteur pnlFraisConducteur = null;
	private JTextPane txtCommentaire = null;
	private JButton btnOk = null;
	private JButton btnQuitter = null;
	
	/**
	 * True only when the dialog was closed through the OK button (or the Enter key); Quit resets
	 * it to false, and closing by the window frame leaves it at its last value.
	 */
	public boolean validation = false;

	/**
	 * @param owner
	 */
	public DialogDetailJour(JDialog owner) {
		super(owner);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(600, 500);
		// Being modal makes setVisible block the caller until dispose, so validation and the
		// edited values are ready to read when it returns.
		this.setModal(true);
		this.setTitle(LanguageTranslator.getString("generics.detail"));
		this.setContentPane(getJContentPane());
		// Pressing Enter anywhere in the dialog fires the OK action.
		this.getRootPane().setDefaultButton(getBtnOk());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			// Layout: row 1 holds the expenses panel and row 2 the comment panel, each spanning
			// both columns and sharing spare space; row 3 puts OK in column 0 and Quit in column
			// 1, each centred in a half-width cell with a 4-pixel bottom gap.
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 1;
			gridBagConstraints6.weightx = 1.0D;
			gridBagConstraints6.insets = new Insets(0, 0, 4, 0);
			gridBagConstraints6.gridy = 3;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.weightx = 1.0D;
			gridBagConstraints5.fill = GridBagConstraints.NONE;
			gridBagConstraints5.insets = new Insets(0, 0, 4, 0);
			gridBagConstraints5.gridy = 3;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.weightx = 1.0D;
			gridBagConstraints2.weighty = 1.0D;
			gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints2.gridwidth = 2;
			gridBagConstraints2.gridy = 2;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.weightx = 1.0D;
			gridBagConstraints3.weighty = 1.0D;
			gridBagConstraints3.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints3.gridwidth = 2;
			gridBagConstraints3.gridy = 1;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getPnlFrais(), gridBagConstraints3);
			jContentPane.add(getPnlComm(), gridBagConstraints2);
			jContentPane.add(getBtnOk(), gridBagConstraints5);
			jContentPane.add(getBtnQuitter(), gridBagConstraints6);
		}
		return jContentPane;
	}

	/**
	 * This method initializes pnlFrais
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlFrais() {
		if (pnlFrais == null) {
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.fill = GridBagConstraints.BOTH;
			gridBagConstraints7.weightx = 1.0D;
			gridBagConstraints7.weighty = 1.0D;
			gridBagConstraints7.gridy = 0;
			pnlFrais = new JPanel();
			pnlFrais.setLayout(new GridBagLayout());
			pnlFrais.setBorder(BorderFactory.createTitledBorder(null,
					LanguageTranslator.getString("generics.expenses"), TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			// A zero preferred size stops the panel's content from claiming height, so with equal
			// weights the expenses and comment panels split the dialog's height evenly.
			pnlFrais.setPreferredSize(new Dimension(0, 0));
			pnlFrais.add(getPnlFraisConducteur(), gridBagConstraints7);
		}
		return pnlFrais;
	}

	/**
	 * This method initializes pnlComm
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlComm() {
		if (pnlComm == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.BOTH;
			gridBagConstraints4.gridy = 1;
			gridBagConstraints4.weightx = 1.0D;
			gridBagConstraints4.weighty = 1.0D;
			gridBagConstraints4.insets = new Insets(10, 10, 10, 10);
			gridBagConstraints4.gridx = 0;
			pnlComm = new JPanel();
			pnlComm.setLayout(new GridBagLayout());
			pnlComm.setBorder(BorderFactory.createTitledBorder(null,
					LanguageTranslator.getString("generics.comment"), TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			// Same zero preferred size as the expenses panel, keeping the two halves balanced.
			pnlComm.setPreferredSize(new Dimension(0, 0));
			// Anchored at gridy 1 with nothing in row 0; as the only cell it fills the panel minus
			// a 10-pixel margin.
			pnlComm.add(getTxtCommentaire(), gridBagConstraints4);
		}
		return pnlComm;
	}


	
	/**
	 * This method initializes pnlFraisConducteur
	 * 
	 * @return PnlFraisConducteur
	 */
	private PnlFraisConducteur getPnlFraisConducteur() {
		if (pnlFraisConducteur == null) {
			// Created empty; it holds no data until initialise passes it the expenses, driver and
			// date.
			pnlFraisConducteur = new PnlFraisConducteur();
		}
		return pnlFraisConducteur;
	}

	
	/**
	 * This method initializes txtCommentaire
	 * 
	 * @return javax.swing.JTextPane
	 */
	private JTextPane getTxtCommentaire() {
		if (txtCommentaire == null) {
			txtCommentaire = new JTextPane();
		}
		return txtCommentaire;
	}

	/**
	 * This method initializes btnOk
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnOk() {
		if (btnOk == null) {
			btnOk = new JButton();
			btnOk.setText(LanguageTranslator.getString("button.valid"));
			btnOk.addActionListener(new java.awt.event.ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// Set before dispose so the flag is already true when the blocked setVisible
					// call returns.
					validation = true;
					dispose();

				}
			});
		}
		return btnOk;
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

				public void actionPerformed(ActionEvent e) {
					// Explicit reset means a dialog reopened after an earlier OK still reports
					// false on Quit.
					validation = false;
					dispose();
				}
			});
		}
		return btnQuitter;
	}

	
	/**
	 * Initialisation du panneau de deatil
	 * 
	 * @param listeFrais
	 *            : liste des frais
	 * @param commentaire
	 *            : commentaire
	 * @param conducteur
	 * @param dateJour
	 */
	public void initialise(Vector<DriverExpenses> listeFrais,
	 String commentaire, Conducteur conducteur, String dateJour) {
		
		// Must run before the dialog is shown, since setVisible on this modal dialog does not
		// return until it closes.
		getPnlFraisConducteur().initialise(listeFrais, conducteur, dateJour);
		getTxtCommentaire().setText(commentaire);
	}

	/**
	 * DETAIL : Retourne la liste des frais de la journee
	 * 
	 * @return Vector
	 */
	public Vector<DriverExpenses> getListeFrais() {
		// Returns the panel's current list, so it reflects any edits made while the dialog was
		// open.
		return getPnlFraisConducteur().getListeFraisConducteur();
	}



	/**
	 * DETAIL : Retourne le commentaire associe a la journee
	 * 
	 * @return String
	 */
	public String getCommentaire() {
		// Reads the field directly; it is never null here because the constructor already built it
		// through getPnlComm.
		return txtCommentaire.getText();
	}

}
