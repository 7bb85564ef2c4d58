/*
 * Watches card terminals through CardAndTerminalManager and, for each card reported inserted,
 * reads it as a driver card through a SmartCardCommunicator built on that card. listen() registers
 * the listener, then starts the manager. Unless the system property automatic.tools.detection is
 * "1", the listener removes itself from the manager on the first card removal it sees.
 */
package transpo.system.jsmartcard;

import be.weldavo.commons.eid.client.CardAndTerminalManager;
import be.weldavo.commons.eid.client.event.CardEventsListener;

import java.math.BigInteger;

import javax.smartcardio.Card;
import javax.smartcardio.CardTerminal;

import transpo.system.TimsLogger;

public class CardEventListenerLauncher {

	/**
	 * Read once per instance; any value other than "1", or no property at all, turns it off.
	 */
	private final boolean automatic = "1".equals(System.getProperty("automatic.tools.detection", "0")) ? true : false;

	private final CardAndTerminalManager cardAndTerminalManager = new CardAndTerminalManager();

	private CardEventsListener listener = new CardEventsListener() {
		@Override
		public void cardInserted(CardTerminal cardTerminal, Card card) {
			// A null card is only reported on stderr and no reading starts.
			if (card != null) {
				TimsLogger.debug(new StringBuilder("#CardEventListener.cardInserted# Card ATR[")
					.append(String.format("%x", new BigInteger(1, card.getATR().getBytes())))
				    .append("] Inserted Into Terminal [").append(cardTerminal.getName()).append("]").toString());
				// We now have a valid Card to communicate with
				
				new DriverCardAcquisition(new SmartCardCommunicator(card)).launchCardReading();
			} else {
				System.err.println("Card present but failed to connect()");
			}
		}

		@Override
		public void cardRemoved(CardTerminal cardTerminal) {
			TimsLogger.debug(new StringBuilder("Card Removed From [").append(cardTerminal.getName()).append("]").toString());

			if (!automatic) {
				TimsLogger.debug("remove listener");
				cardAndTerminalManager.removeCardListener(this);
				// Stop listening unless automatic detection is enabled
			}
		}

		@Override
		public void cardEventsInitialized() {
			TimsLogger.debug(new StringBuilder("From now on you'll see Cards being Inserted/Removed, automatic is ")
					.append(automatic).toString());
		}
	};


	public void listen() throws InterruptedException {

		cardAndTerminalManager.addCardListener(listener);
		TimsLogger.debug("First, you'll see Inserted events for Cards that were already inserted");
		cardAndTerminalManager.start();

	}
	

}
