/*
 * Stand-in for the card events listener of the eID client library (be.weldavo.commons.eid.client),
 * which no package registry serves: what CardAndTerminalManager tells when a card comes and goes.
 */
package be.weldavo.commons.eid.client.event;

import javax.smartcardio.Card;
import javax.smartcardio.CardTerminal;

public interface CardEventsListener {

	/**
	 * A card is in the terminal; card is null when it could not be connected.
	 */
	void cardInserted(CardTerminal cardTerminal, Card card);

	void cardRemoved(CardTerminal cardTerminal);

	/**
	 * The cards already present have been told; later calls are real insertions and removals.
	 */
	void cardEventsInitialized();
}
