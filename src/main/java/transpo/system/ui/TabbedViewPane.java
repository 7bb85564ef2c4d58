package transpo.system.ui;

import java.awt.event.KeyEvent;

import javax.swing.JTabbedPane;

/**
 * Onglets de la fenetre principale, un par vue : le titre de l'onglet est le nom de la vue et sa
 * touche mnemonique la premiere lettre de getMnemo.
 */
public class TabbedViewPane extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	public void addViewPane(ViewPanel view) {
		addTab(view.getViewName(), view);
		String mnemo = view.getMnemo();
		if (mnemo != null && mnemo.length() > 0) {
			// The mnemonic goes on the tab just added. The extended key code also covers letters
			// outside ASCII; a null or empty mnemo leaves the tab without one.
			setMnemonicAt(getTabCount() - 1, KeyEvent.getExtendedKeyCodeForChar(mnemo.charAt(0)));
		}
	}
}
