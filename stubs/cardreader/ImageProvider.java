/*
 * Stand-in for the driver of a PC/SC card reader: the security provider that gives javax.smartcardio
 * the terminal factory type "TimsCardImage" (ImageFactory), a reader whose card answers from a card
 * image file. It is chosen by settings only: the JVM options
 * -Djava.security.properties=stubs/cardreader/cardreader.security (which lists this provider),
 * -Djavax.smartcardio.TerminalFactory.DefaultType=TimsCardImage and -Dcard.image=FILE.
 */
package cardreader;

import java.security.Provider;

public class ImageProvider extends Provider {
	private static final long serialVersionUID = 1L;

	public ImageProvider() {
		super("TimsCardImages", "1.0", "card reader stand-in: a card answering from a card image file");
		put("TerminalFactory.TimsCardImage", ImageFactory.class.getName());
	}
}
