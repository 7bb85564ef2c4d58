package fr.bradevio.component.ui.metal;

import fr.bradevio.component.ui.basic.BasicMultiListBoxUI;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

/**
 * Apparence Metal de la JMultiListBox (enregistree par Transport.main sous "MultiListBoxUI") :
 * celle d'une liste deroulante Metal.
 */
public class MetalMultiListBoxUI extends BasicMultiListBoxUI {

	/**
	 * Keys read by BasicMultiListBoxUI, each given the value of the Metal key beside it.
	 */
	private static final String[][] DEFAULTS = {
		{ "MultiSelBox.background", "ComboBox.background" },
		{ "MultiSelBox.foreground", "ComboBox.foreground" },
		{ "MultiSelBox.font", "ComboBox.font" },
		{ "MultiSelBox.border", "TextField.border" },
		{ "MultiBox.disabledForeground", "ComboBox.disabledForeground" },
		{ "MultiBox.disabledBackground", "ComboBox.disabledBackground" } };

	public static ComponentUI createUI(JComponent c) {
		// A new UI instance is created for each component.
		return new MetalMultiListBoxUI();
	}

	protected void installDefaults() {
		for (String[] key : DEFAULTS) {
			// Only missing keys are filled, so values the application put earlier win. The keys
			// are global to the UIManager, and a null Metal value leaves the key unset.
			if (UIManager.get(key[0]) == null) {
				UIManager.put(key[0], UIManager.get(key[1]));
			}
		}
		// The defaults must exist before super reads them.
		super.installDefaults();
	}
}
