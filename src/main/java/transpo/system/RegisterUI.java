/*
 * Dialog that activates the product from an install file in the working directory. The constructor
 * reads a product key and optional activation code from that file; if the code already matches,
 * register stores both in user preferences and the dialog is disposed without being built,
 * otherwise initialize builds a modal form where the user types the code. register compares the
 * typed or file code with genKey of the product key, and on success stores the pair and deletes
 * the install file. Closing the window or pressing quit ends the whole JVM.
 */
package transpo.system;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * @description Activation du produit et saisie de la cle produit
 */
public class RegisterUI extends JDialog {
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JTextField txtCle = null;
	private JTextField txtCode = null;
	private JLabel lblCle = null;
	private JLabel lblCode = null;
	private JTextPane txtAccueil = null;
	private JButton btnConfirmer = null;
	private JButton btnQuitter = null;
	/**
	 * First line of the install file; genKey derives the expected activation code from it.
	 */
	private String keyProduct;
	/**
	 * Second line of the install file, or the typed value; reset to null after a mismatch so the
	 * next attempt reads the text field again.
	 */
	private String activationCode;

	public RegisterUI() {
		// is there any file key product in current directory ?
		String fileName = "tims.install";
		try {
			File tims = new File(fileName);
			if (!tims.exists()) {
				JOptionPane.showMessageDialog(this, LanguageTranslator.getString("register.noConfigurationFile"));
				TimsLogger.warn("RegisterUI# no configuration file");
				System.exit(0);
			} else {
				// Only the first two lines are read; a missing second line leaves the activation
				// code null.
				BufferedReader br = new BufferedReader(new FileReader(fileName));
				keyProduct = br.readLine();
				activationCode = br.readLine();
				br.close();
			}
		} catch (FileNotFoundException exc) {
			TimsLogger.warn("Erreur RegisterProduct()");
			exc.printStackTrace();
		} catch (IOException ex) {
			System.err.println("erreur RegisterProduct() : " + ex);
		}

		// An empty install file gives a null key, and the application exits since nothing can be
		// checked.
		if (keyProduct == null) {
			JOptionPane.showMessageDialog(this, LanguageTranslator.getString("register.badConfigurationFile"));
			System.exit(0);
		}

		if (activationCode == null || activationCode == "") {
			// si on n'a pas la clé d'activation, on ouvre la fenêtre
			initialize();
		} else { // sinon
			// A code already present in the file is tried first; the form only appears if it does
			// not match.
			if (!register()) { // on essaye d'activer le produit, si erreur on
								// ouvre la fenêtre
				initialize();
			} else { // si c'est ok on ferme la fenêtre
				this.dispose();
			}
		}
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(330, 200);
		this.setTitle(LanguageTranslator.getString("register.title", Transport.res.getResourceString("executableVersion")));
		this.setLocationRelativeTo(getParent());
		// Closing the window exits the application rather than just hiding it, so no caller
		// continues without activation.
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent e) {
				exit();
			}
		});
		this.setContentPane(getJContentPane());
		// Modal, so a later setVisible(true) by the caller blocks until the dialog is disposed or
		// the JVM exits.
		this.setModal(true);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Grid layout: row 0 holds the description spanning both columns, rows 1 and 2 hold the
		// key and code labels with their fields, and row 3 holds quit on the left and confirm on
		// the right.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.insets = new Insets(0, 30, 5, 0);
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.gridy = 3;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 1;
			gridBagConstraints5.insets = new Insets(0, 0, 5, 30);
			gridBagConstraints5.anchor = GridBagConstraints.EAST;
			gridBagConstraints5.gridy = 3;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.BOTH;
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.weighty = 0.0;
			gridBagConstraints4.gridwidth = 2;
			gridBagConstraints4.gridx = 0;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.weighty = 1.0;
			gridBagConstraints11.insets = new Insets(0, 5, 0, 5);
			gridBagConstraints11.gridy = 2;
			lblCode = new JLabel();
			lblCode.setText(LanguageTranslator.getString("register.activationCode"));
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.weighty = 1.0;
			gridBagConstraints2.insets = new Insets(0, 5, 0, 5);
			gridBagConstraints2.gridy = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.gridy = 2;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.weighty = 1.0;
			gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
			gridBagConstraints1.gridx = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.insets = new Insets(0, 5, 0, 5);
			gridBagConstraints.gridx = 1;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getTxtCle(), gridBagConstraints);
			jContentPane.add(getTxtCode(), gridBagConstraints1);
			jContentPane.add(getLblCle(), gridBagConstraints2);
			jContentPane.add(lblCode, gridBagConstraints11);
			jContentPane.add(getTxtAccueil(), gridBagConstraints4);
			jContentPane.add(getBtnConfirmer(), gridBagConstraints5);
			jContentPane.add(getBtnQuitter(), gridBagConstraints6);
		}
		return jContentPane;
	}

	/**
	 * This method initializes txtCle
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtCle() {
		if (txtCle == null) {
			txtCle = new JTextField();
			// Pre-filled with the key from the install file so the user only types the activation
			// code.
			txtCle.setText(keyProduct);
		}
		return txtCle;
	}

	/**
	 * This method initializes txtCode
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtCode() {
		if (txtCode == null) {
			txtCode = new JTextField();
		}
		return txtCode;
	}

	/**
	 * This method initializes lblCle
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getLblCle() {
		if (lblCle == null) {
			lblCle = new JLabel();
			lblCle.setText(LanguageTranslator.getString("register.key"));
		}
		return lblCle;
	}

	/**
	 * This method initializes txtAccueil
	 * 
	 * @return javax.swing.JTextPane
	 */
	private JTextPane getTxtAccueil() {
		if (txtAccueil == null) {
			txtAccueil = new JTextPane();
			txtAccueil.setText(LanguageTranslator.getString("register.description"));
			txtAccueil.setBackground(new Color(238, 238, 238));
		}
		return txtAccueil;
	}

	public void exit() {
		System.exit(0);
	}

	/**
	 * This method initializes btnConfirmer
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnConfirmer() {
		if (btnConfirmer == null) {
			btnConfirmer = new JButton();
			btnConfirmer.setText(LanguageTranslator.getString("button.valid"));
			btnConfirmer.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// On a wrong code the dialog stays open; register has cleared the code so the
					// next click rereads the field.
					if(register())
					{
						dispose();
					} 
				}
			});
		}
		return btnConfirmer;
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
			btnQuitter.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(java.awt.event.ActionEvent e) {
					System.exit(0);					
				}
			});
		}
		return btnQuitter;
	}

	public String getCle()
	{
		String key = this.genKey(keyProduct);
		return key;
	}

	/**
	 * Returns true only when the install file still exists and the code equals genKey of the
	 * product key; a missing file returns false without checking anything.
	 */
	public boolean register() {
		File ficIns = new File("tims.install");
		if (!ficIns.exists()) {
			TimsLogger.warn("erreur : le fichier n'existe pas");
		} else {
			String cle = getCle();
			// A null code, from the file or from a previous failure, is replaced by whatever the
			// user typed.
			if(activationCode==null){
				activationCode = getTxtCode().getText();
			}
			if (activationCode.equals(cle)) {
				// enregistrement de la clef
				Preferences p=Preferences.userRoot().node("TIMS");
				p.put("Licence", keyProduct);
				// These are the same preference entries LicenceManager reads at startup.
				p.put("Activation", activationCode);
				// suppression du fichier d'installation
				ficIns.delete();
				return true;
			} else {
				TimsLogger.warn("erreur : mauvaise clé "+activationCode);
				activationCode=null;
			}
		}
		return false;
	}

	/**
	 * Splits the key into thirds by length: the first two thirds are read as decimal, the rest as
	 * hexadecimal, e.g. "123456ff" (length 8) gives "12", "345" and 0x6ff = 1791; 1791 - (12 +
	 * 345) = 1434, returned as "4341".
	 */
	public String genKey(String code) {
		int length = code.length();
		int tmp1 = Integer.parseInt(code.substring(0, length / 3));
		int tmp2 = Integer.parseInt(code.substring(length / 3, (2 * length / 3)));
		long tmp3 = Long.parseLong(code.substring((2 * length / 3)), 16);

		// A negative difference keeps its minus sign, which the reversal moves to the end, e.g. -5
		// becomes "5-"; a key shorter than three characters makes a part empty and the parse
		// throws.
		String tmp="" + (tmp3 - (tmp1 + tmp2));
		String retour="";
		// the activation code is the reversed decimal digits
		for (int x=tmp.length()-1; x>=0;x--) {
			retour += tmp.charAt(x);
		}
		TimsLogger.debug("Génération du code pour "+code);
		return retour;
	}
}
