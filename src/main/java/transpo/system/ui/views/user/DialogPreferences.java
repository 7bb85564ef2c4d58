/*
 * Shows an editor for the preferences stored under the "TIMS" node of the Java user preferences
 * root, with one row for each preference flagged updatable. Each preference's libelle serves both
 * as the stored key and as the translation key for the row's label. Boolean preferences get a
 * check box that writes "1" when ticked and removes the key when cleared. Other preferences get a
 * text field that is saved when it loses focus, plus a delete button that removes the key and
 * empties the field. Every change is written at once, so the quit button only closes the dialog.
 */
package transpo.system.ui.views.user;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.user.UserPreferences;

public class DialogPreferences extends JDialog {
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JButton btnQuit = null;

	public DialogPreferences(Frame owner) {
		super(owner);
		this.setTitle(LanguageTranslator.getString("generics.preferences"));
		this.initialize();
	}

	private void initialize() {
		this.setSize(450, 500);
		this.setContentPane(this.getJContentPane());
		this.setLocationRelativeTo(this.getParent());
	}

	private JPanel getJContentPane() {
		if (this.jContentPane == null) {
			// Zero rows with one column lets the grid add one equal-height row for each panel,
			// with the quit button as the last row.
			jContentPane = new JPanel(new GridLayout(0, 1));
			for (final UserPreferences.PREFERENCE pref : UserPreferences.PREFERENCE.values()) {
				// A preference whose updatable flag is false gets no row and cannot be edited
				// here.
				if (pref.updatable) jContentPane.add(this.preferencePanel(pref));
			}
			jContentPane.add(this.getBtnQuit());
		}
		
		return jContentPane;
	}
	
	/**
	 * Builds the row for one preference: the label in the first column, then the field stretched
	 * across the second, then a delete button for non-boolean preferences.
	 */
	public JPanel preferencePanel(final UserPreferences.PREFERENCE preference) {
		final JPanel toReturn = new JPanel(new GridBagLayout());
		
		GridBagConstraints labelConstraints = new GridBagConstraints();
		labelConstraints.insets = new Insets(2, 5, 2, 5);
		
		GridBagConstraints fieldConstraints = new GridBagConstraints();
		fieldConstraints.gridx = 1;
		fieldConstraints.weightx = 1;
		fieldConstraints.insets = new Insets(2, 5, 2, 5);
		fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		
		GridBagConstraints buttonConstraints = new GridBagConstraints();
		buttonConstraints.gridx = 2;
		buttonConstraints.insets = new Insets(2, 5, 2, 5);
		
		GridBagConstraints deleteConstraints = new GridBagConstraints();
		buttonConstraints.gridx = 3;
		buttonConstraints.insets = new Insets(2, 5, 2, 5);
		
		toReturn.add(new JLabel(this.getLibelle(preference.libelle)), labelConstraints);
		
		TimsLogger.debug(preference.libelle + " =>" + this.getValue(preference.libelle));
		
		if (preference.type.equals("boolean")) {
			// The box starts ticked only when the stored value is exactly "1"; a missing key gives
			// null and so an unticked box.
			final JComponent relatedField = new JCheckBox("", new Boolean("1".equals(this.getValue(preference.libelle))).booleanValue());
			((JCheckBox)relatedField).addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Clearing the box removes the key instead of storing "0", so an unticked
					// preference reads back as absent.
					if (e.getStateChange() == ItemEvent.DESELECTED)
						Preferences.userRoot().node("TIMS").remove(preference.libelle);
					else
						Preferences.userRoot().node("TIMS").put(preference.libelle, "1");
				}
			});
			toReturn.add(relatedField, fieldConstraints);
		} else {
			final JComponent relatedField = new JTextField(this.getValue(preference.libelle));
			((JTextField)relatedField).addFocusListener(new FocusListener() {
				
				@Override
				public void focusLost(FocusEvent e) {
					String val = ((JTextField)e.getComponent()).getText();
					// An empty text removes the key rather than storing "", so a cleared field and
					// a missing key look the same when the dialog is opened again.
					if (val.equals("")) {
						Preferences.userRoot().node("TIMS").remove(preference.libelle);
					} else {
						Preferences.userRoot().node("TIMS").put(preference.libelle, preference.type.equals("boolean") ? ((JCheckBox)relatedField).isSelected() ? "1" : "0" : ((JTextField)relatedField).getText());
					}
				}
				
				@Override
				public void focusGained(FocusEvent e) {
				}
			});
			
			toReturn.add(relatedField, fieldConstraints);
			
			// Each row gets its own new button from getBtnDelete, while the quit button is cached
			// in a field.
			final JButton delete = this.getBtnDelete();
			delete.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					TimsLogger.verbose("removing preference " + preference.libelle);
					// The key is removed at once and the field is emptied, so the next focus loss
					// on that empty field only repeats the removal.
					Preferences.userRoot().node("TIMS").remove(preference.libelle);
					if (preference.type.equals("boolean")) {
						((JCheckBox)relatedField).setSelected(false);
					} else {
						((JTextField)relatedField).setText("");
					}
				}
			});
			
			toReturn.add(delete, deleteConstraints);
		}
		
		return toReturn;
	}
	
	private String getLibelle(final String key) {
		return LanguageTranslator.getString(key);
	}
	
	private String getValue(final String key) {
		return Preferences.userRoot().node("TIMS").get(key, null);
	}
	
	private JButton getBtnDelete() {
		final JButton toReturn = new JButton();
		toReturn.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_sup"))));
		toReturn.setToolTipText(LanguageTranslator.getString("button.delete"));
		
		return toReturn;
	}

	private JButton getBtnQuit() {
		if (this.btnQuit == null) {
			this.btnQuit = new JButton(LanguageTranslator.getString("button.quit"));
			this.btnQuit.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					DialogPreferences.this.dispose();
				}
			});
		}
		return this.btnQuit;
	}
}
