/*
 * Lets the user pick an agency in a combo box, see that agency's vehicles in a list and delete the
 * selected vehicle after a confirmation. The list model comes from Vehicule.loadList, called with
 * the key the combo model reports. It is first built lazily in getModeleVehicule while the list is
 * created, and majListe builds it again whenever the combo's item state changes. A deletion reads
 * the vehicle from the same model the list shows, deletes it and removes that row, so the list
 * stays in step without a reload.
 */
package transpo.system.ui.views.vehicule;

import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.LMVehicle;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class DialogSupprimerVehicule extends JDialog {
	private static final long serialVersionUID = 1L;
	
	private JPanel jContentPane = null;
	private JComboBox cbAgence = null;
	private JList listeVehicule = null;
	private JPanel pnlBtn = null;
	private JButton btnSupprimer = null;
	private JButton btnQuitter = null;
	private JScrollPane jspListe = null;
	private LMVehicle listModelVehicle = null;

	@Override
	public void dispose() {
		TimsLogger.verbose("#DialogSupprimerVehicule.dispose()#");
		super.dispose();
	}

	/**
	 * La fenetre de suppression d'un véhicule.
	 */
	public DialogSupprimerVehicule(Frame owner) {
		super(owner);
		TimsLogger.verbose("#DialogSupprimerVehicule()#");

		this.initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// The bounds set the size to 350 by 400; the position is then replaced by centering the
		// dialog on its owner.
		this.setBounds(new Rectangle(0, 0, 350, 400));
		this.setTitle(LanguageTranslator.getString("vehicle.delete"));
		this.setContentPane(this.getJContentPane());
		this.setLocationRelativeTo(this.getParent());
	}

	/**
	 * This method initializes jContentPane
	 */
	private JPanel getJContentPane() {
		if (this.jContentPane == null) {
			// Three rows are stacked in column 0: the combo at gridy 0, the list at 1 and the
			// buttons at 2; only the list has vertical weight, so it takes any extra height.
			GridBagConstraints pnlBtnConstraints = new GridBagConstraints();
			pnlBtnConstraints.gridx = 0;
			pnlBtnConstraints.fill = GridBagConstraints.HORIZONTAL;
			pnlBtnConstraints.insets = new Insets(0, 10, 0, 10);
			pnlBtnConstraints.gridy = 2;
			
			GridBagConstraints jspListConstraints = new GridBagConstraints();
			jspListConstraints.fill = GridBagConstraints.BOTH;
			jspListConstraints.gridy = 1;
			jspListConstraints.weightx = 0.5;
			jspListConstraints.weighty = 1.0;
			jspListConstraints.insets = new Insets(10, 10, 10, 10);
			jspListConstraints.gridx = 0;
			
			GridBagConstraints cbAgenceConstraints = new GridBagConstraints();
			cbAgenceConstraints.fill = GridBagConstraints.HORIZONTAL;
			cbAgenceConstraints.gridy = 0;
			cbAgenceConstraints.weightx = 1.0;
			cbAgenceConstraints.insets = new Insets(10, 10, 0, 10);
			cbAgenceConstraints.gridx = 0;
			
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(this.getCbAgence(), cbAgenceConstraints);
			jContentPane.add(this.getJspListe(), jspListConstraints);
			jContentPane.add(this.getPnlBtn(), pnlBtnConstraints);
		}
		return jContentPane;
	}

	/**
	 * This method initializes cbAgence	
	 */
	private JComboBox getCbAgence() {
		if (this.cbAgence == null) {
			this.cbAgence = new JComboBox();
			// The agency choices come from Agence.getList; the combo is editable and starts with
			// an empty item selected.
			ComboBoxModel tmp = new ComboBoxModel(Agence.getList(), false, LanguageTranslator.getString("generics.all"));
			this.cbAgence.setEditable(true);
			this.cbAgence.setModel(tmp);
			this.cbAgence.setSelectedItem("");
			this.cbAgence.setPreferredSize(new Dimension(150, 25));
			this.cbAgence.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// JComboBox fires a deselect event and a select event for one change, so
					// majListe can run twice and reload the vehicles each time.
					DialogSupprimerVehicule.this.majListe();
				}
			});
		}
		return this.cbAgence;
	}
	
	/**
	 * Mise jour de la liste
	 */
	public void majListe() {
		// A new LMVehicle replaces the field and the list's model together, which keeps
		// getModeleVehicule and the list on the same object; supprimerVehicule relies on this when
		// it reads a row by index.
		int cleAgence = ((ComboBoxModel)this.getCbAgence().getModel()).getSelectedCle();
		this.listModelVehicle = new LMVehicle(Vehicule.loadList(new Integer(cleAgence)));
		this.getListeVehicule().setModel(this.listModelVehicle);
	}

	/**
	 * This method initializes listeVehicule	
	 */
	private JList getListeVehicule() {
		if (this.listeVehicule == null) {
			this.listeVehicule = new JList();
			this.listeVehicule.setSize(new Dimension(0, 0));
			this.listeVehicule.setModel(this.getModeleVehicule());
			this.listeVehicule.setAutoscrolls(true);
		}
		return this.listeVehicule;
	}

	/**
	 * This method initializes pnlBtn	
	 */
	private JPanel getPnlBtn() {
		if (this.pnlBtn == null) {
			// Both buttons keep the default relative gridx, so they sit side by side with equal
			// horizontal weight and share the panel's width.
			GridBagConstraints btnQuitConstraints = new GridBagConstraints();
			btnQuitConstraints.weightx = 1.0;
			btnQuitConstraints.weighty = 1.0;
			
			GridBagConstraints btnSupprConstraints = new GridBagConstraints();
			btnSupprConstraints.fill = GridBagConstraints.NONE;
			btnSupprConstraints.gridwidth = 1;
			btnSupprConstraints.weightx = 1.0;
			btnSupprConstraints.weighty = 1.0;
			btnSupprConstraints.anchor = GridBagConstraints.CENTER;
			
			pnlBtn = new JPanel();
			pnlBtn.setLayout(new GridBagLayout());
			pnlBtn.setPreferredSize(new Dimension(167, 50));
			pnlBtn.add(this.getBtnSupprimer(), btnSupprConstraints);
			pnlBtn.add(this.getBtnQuitter(), btnQuitConstraints);
		}
		return this.pnlBtn;
	}

	/**
	 * This method initializes btnSupprimer	
	 */
	private JButton getBtnSupprimer() {
		if (this.btnSupprimer == null) {
			this.btnSupprimer = new JButton();
			this.btnSupprimer.setText(LanguageTranslator.getString("button.delete"));
			this.btnSupprimer.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					DialogSupprimerVehicule.this.supprimerVehicule();
				}
			});
		}
		return this.btnSupprimer;
	}
	
	/**
	 * Supprimer le vehicule
	 */
	public void supprimerVehicule() {
		// rien a supprimer sans selection
		if (this.getListeVehicule().getSelectedValue() == null) return;
		// The prompt puts the selected vehicle's toString into the translated warning; nothing
		// changes unless the user answers yes.
		int confirm = JOptionPane.showConfirmDialog(this.getParent(),
				LanguageTranslator.getString("vehicle.warning.delete", this.getListeVehicule().getSelectedValue().toString()),
				LanguageTranslator.getString("message.confirm"), JOptionPane.YES_NO_OPTION);
		if (confirm == JOptionPane.YES_OPTION) {
			// The confirm dialog is modal, so the selection read after it is still the one named
			// in the prompt.
			int index = this.getListeVehicule().getSelectedIndex();
			final Vehicule toDel = (Vehicule)this.getModeleVehicule().get(index);

			// The stored vehicle is deleted before its row is removed, so if delete throws, the
			// row stays in the list and no notice is shown.
			toDel.delete();
			this.getModeleVehicule().remove(index);
			JOptionPane.showMessageDialog(this.getParent(),
					LanguageTranslator.getString("message.deleteSucceed"),
					LanguageTranslator.getString("message.done"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * This method initializes btnQuitter	
	 */
	private JButton getBtnQuitter() {
		if (this.btnQuitter == null) {
			this.btnQuitter = new JButton();
			this.btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			this.btnQuitter.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					DialogSupprimerVehicule.this.dispose();
				}
			});
		}
		return this.btnQuitter;
	}

	/**
	 * This method initializes jspListe	
	 */
	private JScrollPane getJspListe() {
		if (this.jspListe == null) {
			this.jspListe = new JScrollPane();
			this.jspListe.setPreferredSize(new Dimension(200, 200));
			this.jspListe.setViewportView(this.getListeVehicule());
			// The vertical scroll bar always shows, even when the list is short.
			this.jspListe.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		}
		return this.jspListe;
	}
	
	private LMVehicle getModeleVehicule() {
		if (this.listModelVehicle == null) {
			// On first use the combo still holds its initial empty item, so this loads vehicles
			// for whatever key the combo model gives for that state.
			int cleAgence = ((ComboBoxModel)this.getCbAgence().getModel()).getSelectedCle();
			this.listModelVehicle = new LMVehicle(Vehicule.loadList(new Integer(cleAgence)));
		}
		
		return this.listModelVehicle;
	}
}
