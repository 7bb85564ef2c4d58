/*
 * Stand-in for the card and terminal manager of the eID client library
 * (be.weldavo.commons.eid.client), which no package registry serves. It watches the card terminals
 * of javax.smartcardio (in the JDK) from its own thread and tells its listeners when a card comes
 * and goes. The terminals come from TerminalFactory.getDefault(), or from the factory type named by
 * the JDK's setting javax.smartcardio.TerminalFactory.DefaultType when it is set (read at each new
 * manager). The thread ends once no listener is left.
 */
package be.weldavo.commons.eid.client;

import be.weldavo.commons.eid.client.event.CardEventsListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;

public class CardAndTerminalManager {

	private static final long POLL_MS = 250;

	private final List<CardEventsListener> listeners = new CopyOnWriteArrayList<CardEventsListener>();
	private Thread watcher = null;

	public void addCardListener(CardEventsListener listener) {
		listeners.add(listener);
	}

	public void removeCardListener(CardEventsListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Starts watching, once.
	 */
	public synchronized void start() {
		if (watcher == null) {
			watcher = new Thread(this::watch, "card terminals");
			watcher.setDaemon(true);
			watcher.start();
		}
	}

	private void watch() {
		CardTerminals terminals;
		try {
			String type = System.getProperty("javax.smartcardio.TerminalFactory.DefaultType");
			terminals = (type == null ? TerminalFactory.getDefault() : TerminalFactory.getInstance(type, null)).terminals();
		} catch (Exception e) {
			System.err.println("No card terminals: " + e);
			return;
		}
		// terminals holding a card, and their cards (null when not connected), by terminal name
		Map<String, CardTerminal> holding = new HashMap<String, CardTerminal>();
		Map<String, Card> cards = new HashMap<String, Card>();
		boolean initialized = false;
		while (!listeners.isEmpty()) {
			Map<String, CardTerminal> seen = new HashMap<String, CardTerminal>();
			try {
				for (CardTerminal terminal : terminals.list()) {
					seen.put(terminal.getName(), terminal);
					boolean inside = terminal.isCardPresent();
					if (inside && !holding.containsKey(terminal.getName())) {
						Card card = null;
						try {
							card = terminal.connect("*");
						} catch (CardException e) {
							System.err.println("Cannot connect to the card in " + terminal.getName() + ": " + e.getMessage());
						}
						holding.put(terminal.getName(), terminal);
						cards.put(terminal.getName(), card);
						for (CardEventsListener listener : listeners) {
							listener.cardInserted(terminal, card);
						}
					} else if (!inside && holding.containsKey(terminal.getName())) {
						removed(holding.remove(terminal.getName()), cards.remove(terminal.getName()));
					}
				}
				// terminals unplugged with their card
				for (String name : holding.keySet().toArray(new String[0])) {
					if (!seen.containsKey(name)) {
						removed(holding.remove(name), cards.remove(name));
					}
				}
			} catch (CardException e) {
				// no reader service or no reader yet: look again later
			}
			if (!initialized) {
				initialized = true;
				for (CardEventsListener listener : listeners) {
					listener.cardEventsInitialized();
				}
			}
			try {
				Thread.sleep(POLL_MS);
			} catch (InterruptedException e) {
				break;
			}
		}
		synchronized (this) {
			watcher = null;
		}
	}

	private void removed(CardTerminal terminal, Card card) {
		if (card != null) {
			try {
				card.disconnect(false);
			} catch (CardException e) {
				// the card has gone already
			}
		}
		for (CardEventsListener listener : listeners) {
			listener.cardRemoved(terminal);
		}
	}
}
