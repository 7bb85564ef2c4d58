package transpo.system.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: finds the components of a window the way a user sees them, and answers the modal
 * dialogs (messages, confirmations, file choosers) that a job opens while a test drives it.
 */
public final class Screens {

	private Screens() {
	}

	/** The components of the given type inside the container, in the order they were added. */
	public static <T> List<T> all(Container container, Class<T> type) {
		List<T> list = new ArrayList<T>();
		// Depth first: the components inside a container come right after it. Swing components are
		// Containers, so every level is searched.
		for (Component one : container.getComponents()) {
			if (type.isInstance(one))
				list.add(type.cast(one));
			if (one instanceof Container)
				list.addAll(all((Container) one, type));
		}
		return list;
	}

	/** The button (or check box) that shows the given text. */
	public static AbstractButton button(Container container, String text) {
		for (AbstractButton button : all(container, AbstractButton.class))
			if (text.equals(button.getText()))
				return button;
		// An AssertionError, so that a missing button fails the test like any assertion.
		throw new AssertionError("no button " + text);
	}

	/** A component that the window keeps in one of its own fields. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object window, String name) {
		try {
			// Only fields declared by the window's own class are found, not inherited ones.
			java.lang.reflect.Field field = window.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(window);
		} catch (ReflectiveOperationException ex) {
			throw new AssertionError(ex);
		}
	}

	/**
	 * Runs the action while each dialog that shows meanwhile is handed to the handler on the event
	 * thread, once, when it is active as a user meets it: a message or question answered before
	 * then has its answer put back by its own showing and gives no answer.
	 */
	public static void answering(Consumer<Dialog> handler, Runnable action) {
		// Kept by identity. Windows already showing before the action are never handed to the
		// handler.
		final Set<Window> seen = Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>());
		for (Window window : Window.getWindows())
			if (window.isShowing())
				seen.add(window);
		final boolean[] done = { false };
		Thread watcher = new Thread("answers") {
			public void run() {
				while (!done[0]) {
					// seen.add is true only once per window, so a dialog is handled once even
					// while it stays showing. The handler runs on the event thread; the watcher
					// only looks.
					for (final Window window : Window.getWindows())
						if (window instanceof Dialog && window.isShowing() && window.isActive() && seen.add(window))
							SwingUtilities.invokeLater(() -> handler.accept((Dialog) window));
					try {
						Thread.sleep(100);
					} catch (InterruptedException ex) {
						return;
					}
				}
			}
		};
		// A daemon, so a watcher still sleeping never keeps the JVM up.
		watcher.setDaemon(true);
		watcher.start();
		try {
			action.run();
		} finally {
			// Ends the watcher even when the action throws.
			done[0] = true;
		}
	}

	/** Answers a message or a question with its first button (OK, Yes). */
	public static void first(Dialog dialog) {
		for (JOptionPane pane : all(dialog, JOptionPane.class)) {
			// Only the first option pane is answered. A dialog without one is left open.
			all(pane, AbstractButton.class).get(0).doClick();
			return;
		}
	}

	/** Answers a file chooser with the given file or folder, anything else with its first button. */
	public static Consumer<Dialog> choosing(final java.io.File file) {
		return dialog -> {
			for (JFileChooser chooser : all(dialog, JFileChooser.class)) {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
				return;
			}
			first(dialog);
		};
	}
}
