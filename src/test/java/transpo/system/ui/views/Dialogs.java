package transpo.system.ui.views;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Test helper: finds the components of a dialog and presses its buttons as a user would, and
 * answers the message and confirmation boxes that the dialogs open on the way.
 */
final class Dialogs {

	private Dialogs() {
	}

	static <T> List<T> find(Container container, Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Component one : container.getComponents()) {
			if (type.isInstance(one))
				list.add(type.cast(one));
			if (one instanceof Container)
				list.addAll(find((Container) one, type));
		}
		return list;
	}

	/** Presses the button whose text is the translation of the key. */
	static void press(Container container, String key) {
		for (AbstractButton button : find(container, AbstractButton.class))
			if (button.getText() != null && button.getText().equals(LanguageTranslator.getString(key))) {
				button.doClick();
				return;
			}
		throw new IllegalArgumentException("no button " + key);
	}

	/**
	 * Runs the action and answers each option pane it opens with the value (JOptionPane.OK_OPTION,
	 * YES_OPTION...); returns the messages of the panes answered.
	 */
	static List<Object> answering(final int value, Runnable action) {
		final List<Object> messages = new ArrayList<Object>();
		final boolean[] done = { false };
		Thread answer = new Thread() {
			public void run() {
				while (!done[0]) {
					for (Window window : Window.getWindows()) {
						if (window instanceof JDialog && window.isShowing()) {
							final List<JOptionPane> panes = find(((JDialog) window).getContentPane(), JOptionPane.class);
							if (panes.size() != 0 && panes.get(0).getValue() == JOptionPane.UNINITIALIZED_VALUE) {
								messages.add(panes.get(0).getMessage());
								try {
									SwingUtilities.invokeAndWait(new Runnable() {
										public void run() {
											panes.get(0).setValue(Integer.valueOf(value));
										}
									});
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException ex) {
						return;
					}
				}
			}
		};
		answer.setDaemon(true);
		answer.start();
		try {
			action.run();
		} finally {
			done[0] = true;
		}
		return messages;
	}
}
