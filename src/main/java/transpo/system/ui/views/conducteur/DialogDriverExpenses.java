/*
 * A modal, borderless dialog that opens just below its owner and hosts a PnlFraisConducteur built
 * from a date and a driver. Save calls the panel's sauvegarde and then closes. Quit closes without
 * calling sauvegarde. After the modal dialog returns, getDriverExpenses hands back the panel's
 * expense list.
 */
package transpo.system.ui.views.conducteur;

import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverExpenses;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class DialogDriverExpenses extends JDialog {

	private JPanel jContentPane = null;
	private JPanel pnlExpenses = null;
	private JButton btnValid = null;
	private JPanel pnlBtn = null;
	private PnlFraisConducteur pnlDriverExpenses = null;
	private String date = null;
	private Conducteur driver = null;
	private JButton btnCancel = null;

	public DialogDriverExpenses(JDialog owner, String date, Conducteur driver)
	{
		super(owner);
		this.date = date;
		this.driver = driver;
		// date and driver must be assigned before initialize, because building the layout creates
		// the expenses panel from them.
		initialize();
	}

	private void initialize() {
		this.setModal(true);
		this.setUndecorated(true);
		this.setSize(400, 130);
		// The dialog is placed directly under its owner at the owner's x. An owner at (50, 80)
		// with height 200 puts it at (50, 280).
		this.setLocation(this.getParent().getLocation().x, this.getParent().getLocation().y + this.getParent().getHeight());
		this.setContentPane(getJContentPane());
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.weighty = 1.0;
			gridBagConstraints1.gridy = 0;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getPnlExpenses(), gridBagConstraints1);
		}
		return jContentPane;
	}

	private JPanel getPnlExpenses() {
		if (pnlExpenses == null) {
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.fill = GridBagConstraints.BOTH;
			gridBagConstraints11.weightx = 1.0;
			gridBagConstraints11.weighty = 1.0;
			gridBagConstraints11.gridy = 0;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.weighty = 0.0;
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridy = 1;
			pnlExpenses = new JPanel();
			pnlExpenses.setLayout(new GridBagLayout());
			// The button row is added first but still shows below the panel, because position
			// comes from gridy (1 versus 0) and not from the order of adding. Only the panel, with
			// weighty 1, stretches vertically.
			pnlExpenses.add(getPnlBtn(), gridBagConstraints2);
			pnlExpenses.add(getPnlDriverExpenses(), gridBagConstraints11);
		}
		return pnlExpenses;
	}

	private JButton getBtnValid() {
		if (btnValid == null) {
			btnValid = new JButton();
			btnValid.setText(LanguageTranslator.getString("button.save"));
			btnValid.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					enregistrer();
				}
			});
		}
		return btnValid;
	}

	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			pnlBtn = new JPanel();
			pnlBtn.add(getBtnCancel(), null);
			pnlBtn.add(getBtnValid(), null);
		}
		return pnlBtn;
	}

	public void enregistrer() {
		// The panel already exists here, since initialize built it through getPnlExpenses before
		// any button could fire.
		getPnlDriverExpenses().sauvegarde();
		dispose();
	}

	private PnlFraisConducteur getPnlDriverExpenses() {
		if (pnlDriverExpenses == null) {
			pnlDriverExpenses = new PnlFraisConducteur(date, driver);
		}
		return pnlDriverExpenses;
	}

	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setText(LanguageTranslator.getString("button.quit"));
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		}
		return btnCancel;
	}
	
	public Vector<DriverExpenses> getDriverExpenses()
	{
		// This reads the same lazily built panel, so it reflects whatever the user entered,
		// whether or not Save was pressed.
		return getPnlDriverExpenses().getListeFraisConducteur();
	}

}
