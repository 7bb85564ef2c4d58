/*
 * Lets the user delete drivers one at a time from a list filtered by agency. Choosing an agency in
 * the combo box reloads the list through Conducteur.loadList with that agency's key. The delete
 * button asks for confirmation naming the selected driver. It then deletes the driver with
 * Conducteur.delete() and drops it from the list model so the screen matches. The constructor
 * registers with the translator and records the visit in the session.
 */
package transpo.system.ui.views.conducteur;

import fr.bradevio.connexion.TimsSession;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;

import java.awt.GridBagConstraints;
import java.util.Observer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.LMDriver;
import transpo.system.ui.resources.i18n.LanguageTranslator;



public class DialogSupprimerConducteur extends JDialog implements Observer {
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private javax.swing.JComboBox cbAgence = null;
	private javax.swing.JList listeConducteur = null;
	private javax.swing.JPanel pnlBtn = null;
	private javax.swing.JButton btnSupprimer = null;
	private javax.swing.JButton btnQuitter = null;
	private javax.swing.JScrollPane jspListe = null;

	@Override
	public void dispose() {
		TimsLogger.verbose("#DialogSupprimerConducteur.dispose()#");
		super.dispose();
	}

	@Override
	public void update(java.util.Observable arg0, Object arg1) {
		TimsLogger.verbose("#" + getClass() + ".update# a faire");
		LanguageTranslator.getInstance().addObserver(this);
	}

	public DialogSupprimerConducteur(java.awt.Frame owner) {
		super(owner);
		TimsLogger.verbose("#DialogSupprimerConducteur()#");
		LanguageTranslator.getInstance().addObserver(this);
		initialize();
		
		// Records this dialog's class name as a visit in the current session once the window is
		// built.
		TimsSession.getInstance().addVisit(this.getClass().getName());
	}

	private void initialize() {
		this.setBounds(new java.awt.Rectangle(0, 0, 350, 400));
		this.setTitle(LanguageTranslator.getString("driver.delete"));
		this.setContentPane(getJContentPane());
		// Centring on the owner comes after the size is set, because centring uses the dialog's
		// size.
		this.setLocationRelativeTo(getParent());
	}

	private javax.swing.JPanel getJContentPane() {
		if (jContentPane == null) {
			// Grid: row 0 holds the agency combo box, row 1 the driver list taking all spare
			// height, and row 2 the button panel.
			java.awt.GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.insets = new java.awt.Insets(0, 10, 0, 10);
			gridBagConstraints4.gridy = 2;
			java.awt.GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints3.gridy = 1;
			gridBagConstraints3.weightx = 0.5D;
			gridBagConstraints3.weighty = 1.0D;
			gridBagConstraints3.insets = new java.awt.Insets(10, 10, 10, 10);
			gridBagConstraints3.gridx = 0;
			java.awt.GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.insets = new java.awt.Insets(10, 10, 0, 10);
			gridBagConstraints2.gridx = 0;
			jContentPane = new javax.swing.JPanel();
			jContentPane.setLayout(new java.awt.GridBagLayout());
			jContentPane.add(getCbAgence(), gridBagConstraints2);
			jContentPane.add(getJspListe(), gridBagConstraints3);
			jContentPane.add(getPnlBtn(), gridBagConstraints4);
		}
		return jContentPane;
	}

	private javax.swing.JComboBox getCbAgence() {
		if (cbAgence == null) {
			cbAgence = new javax.swing.JComboBox();
			// The model is built from all agencies with an extra entry labelled by generics.all;
			// getSelectedCle() later yields the key used to filter drivers.
			ComboBoxModel modeleAgence = new ComboBoxModel(Agence.getList(),false,LanguageTranslator.getString("generics.all"));
			cbAgence.setEditable(true);
			cbAgence.setModel(modeleAgence);
			// The empty selection is set before the listener is attached, so no reload runs while
			// the dialog is still being built.
			cbAgence.setSelectedItem("");
			cbAgence.setPreferredSize(new java.awt.Dimension(150, 25));
			// Swing sends an item event for the deselected entry and another for the selected one,
			// so one change can reload the list twice.
			cbAgence.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					updateDriver();
				}
			});
		}
		return cbAgence;
	}

	/**
	 * Replaces the list model with the drivers of the selected agency, which drops the old model
	 * and any selection in it.
	 */
	public void updateDriver() {
		int cleAgence = ((ComboBoxModel) getCbAgence().getModel()).getSelectedCle();
		LMDriver tmp = new LMDriver(Conducteur.loadList(Integer.valueOf(cleAgence)));
		getListeConducteur().setModel(tmp);
	}

	private javax.swing.JList getListeConducteur() {
		if (listeConducteur == null) {
			listeConducteur = new javax.swing.JList();
			listeConducteur.setSize(new java.awt.Dimension(0, 0));
			// getCbAgence() is called here too, so the combo box exists even if the list is built
			// first; the initial load uses the combo box's starting selection.
			int cleAgence = ((ComboBoxModel) getCbAgence().getModel()).getSelectedCle();
			LMDriver tmp = new LMDriver(Conducteur.loadList(Integer.valueOf(cleAgence)));
			listeConducteur.setModel(tmp);
			listeConducteur.setAutoscrolls(true);

		}
		return listeConducteur;
	}

	private javax.swing.JPanel getPnlBtn() {
		if (pnlBtn == null) {

			// Both buttons get weight 1 on both axes, so they split the panel's width and each
			// sits centred in its half.
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.weighty = 1.0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
			gridBagConstraints.gridwidth = 1;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.anchor = java.awt.GridBagConstraints.CENTER;
			pnlBtn = new javax.swing.JPanel();
			pnlBtn.setLayout(new java.awt.GridBagLayout());
			pnlBtn.setPreferredSize(new java.awt.Dimension(167, 50));
			pnlBtn.add(getBtnSupprimer(), gridBagConstraints);
			pnlBtn.add(getBtnQuitter(), gridBagConstraints1);
		}
		return pnlBtn;
	}

	private javax.swing.JButton getBtnSupprimer() {
		if (btnSupprimer == null) {
			btnSupprimer = new javax.swing.JButton();
			btnSupprimer.setText(LanguageTranslator.getString("button.delete"));
			btnSupprimer.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					supprimerConducteur();
				}
			});
		}
		return btnSupprimer;
	}

	public void supprimerConducteur() {
		// nothing to delete without a selected driver
		if (getListeConducteur().getSelectedIndex() == -1) {
			return;
		}
		// The confirm message is filled with the selected driver's toString() text.
		int confirm = JOptionPane.showConfirmDialog(this.getParent(),LanguageTranslator
				.getString("driver.warning.delete", getListeConducteur().getSelectedValue().toString()), 
				LanguageTranslator.getString("message.confirm"),JOptionPane.YES_NO_OPTION);
		if (confirm == JOptionPane.YES_OPTION) {
			// The index is read again after the confirm box closes, and the same index both
			// fetches the driver from the model and removes it.
			int index = getListeConducteur().getSelectedIndex();
			Conducteur toDel = (Conducteur) ((LMDriver) getListeConducteur().getModel()).get(index);
			// The driver is deleted first and only then removed from the model, so if delete()
			// throws, the entry stays in the list.
			toDel.delete();
			((LMDriver) getListeConducteur().getModel()).remove(index);
			// Shown after each confirmed deletion.
			JOptionPane.showMessageDialog(this.getParent(),LanguageTranslator.getString("message.deleteSucceed"),
					LanguageTranslator.getString("message.done"),JOptionPane.ERROR_MESSAGE);
		}
	}

	private javax.swing.JButton getBtnQuitter() {
		if (btnQuitter == null) {
			btnQuitter = new javax.swing.JButton();
			btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			btnQuitter.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					dispose();
				}
			});
		}
		return btnQuitter;
	}

	private javax.swing.JScrollPane getJspListe() {
		if (jspListe == null) {
			jspListe = new javax.swing.JScrollPane();
			jspListe.setPreferredSize(new java.awt.Dimension(200, 200));
			jspListe.setViewportView(getListeConducteur());
			// The vertical bar is always shown, so the list keeps the same width whether or not
			// its entries overflow.
			jspListe.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		}
		return jspListe;
	}
}
