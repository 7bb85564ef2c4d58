/*
 * Stand-in for a PC/SC card reader: the javax.smartcardio terminal factory of type "TimsCardImage"
 * (see ImageProvider) with one terminal, whose card is the card image file named by the setting
 * (system property) card.image. The card is present while that file exists; each insertion reads
 * the file anew (see ImageCard).
 */
package cardreader;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardNotPresentException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactorySpi;

public class ImageFactory extends TerminalFactorySpi {

	private static final CardTerminal TERMINAL = new CardTerminal() {
		public String getName() {
			return "Card image reader";
		}

		public Card connect(String protocol) throws CardException {
			if (!isCardPresent())
				throw new CardNotPresentException("No card image (setting card.image)");
			try {
				return new ImageCard(image());
			} catch (IOException e) {
				throw new CardException("Cannot read the card image " + image(), e);
			}
		}

		public boolean isCardPresent() {
			return image() != null && image().isFile();
		}

		public boolean waitForCardPresent(long timeout) {
			return isCardPresent();
		}

		public boolean waitForCardAbsent(long timeout) {
			return !isCardPresent();
		}
	};

	public ImageFactory(Object params) {
	}

	private static File image() {
		String path = System.getProperty("card.image");
		return path == null ? null : new File(path);
	}

	@Override
	protected CardTerminals engineTerminals() {
		return new CardTerminals() {
			// The state is ignored: the terminal is listed even when CARD_PRESENT is asked and no
			// card is in, unlike javax.smartcardio.
			public List<CardTerminal> list(State state) {
				return Collections.singletonList(TERMINAL);
			}

			public boolean waitForChange(long timeout) {
				return false;
			}
		};
	}
}
