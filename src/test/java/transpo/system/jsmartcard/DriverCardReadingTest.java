package transpo.system.jsmartcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fr.bradevio.data.bdd.Societe;

import java.nio.ByteBuffer;
import java.security.Provider;
import java.security.Security;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactorySpi;

import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.TachographFiles;
import transpo.system.TestBases;
import transpo.system.ui.actions.TelechargerCartePuce;
import transpo.system.util.Fonctions;
import transpo.system.util.reader.FileReadListener;
import transpo.system.util.reader.FileReadManager;
import transpo.system.util.reader.FileReadResult;

/**
 * A driver card read from the Downloads menu (TelechargerCartePuce): the card, inserted in a
 * terminal of the test's own, answers the commands of the tachograph application from the
 * elementary files of a card image; the program writes the download, names and archives it,
 * marks the card as downloaded and imports it.
 */
public class DriverCardReadingTest {

	private static Societe company;
	private static final BlockingQueue<FileReadResult> results = new ArrayBlockingQueue<FileReadResult>(10);
	static volatile ImageCard card;

	@BeforeClass
	public static void start() throws Exception {
		company = TestBases.company("Card Test");
		if (Security.getProvider("TimsCardImages") == null)
			Security.addProvider(new ImageProvider());
		System.setProperty("javax.smartcardio.TerminalFactory.DefaultType", "TimsCardImage");
		FileReadManager.getInstance().addListener(FileReadListener.class, new FileReadListener() {
			public void readed(FileReadResult report) {
				results.add(report);
			}

			public void reading(FileReadManager.CompanyFile reading) {
			}
		});
	}

	@Test
	public void insertedCardIsDownloadedArchivedAndImported() throws Exception {
		String first = LocalDate.now(ZoneOffset.UTC).minusDays(2).toString();
		card = new ImageCard(TachographFiles.driverCard(first));
		new TelechargerCartePuce().actionPerformed(null);
		card.present = true;
		FileReadResult result = results.poll(60, TimeUnit.SECONDS);
		assertNotNull("the download was not imported", result);
		assertTrue(result.getFile(), result.getFile().matches("F__10000000000001\\d{10}\\.C1B"));
		assertEquals(result.getResult(), 3, result.getStatus());
		try (Connection root = TestBases.root()) {
			ResultSet rs = root.createStatement().executeQuery("SELECT COUNT(*), MIN(DATE_JOUR) FROM " + company.getNomBase() + ".t_jour");
			rs.next();
			assertEquals(2, rs.getInt(1));
			assertEquals(first, rs.getString(2));
			rs = root.createStatement().executeQuery("SELECT NOM_FICHIER FROM " + company.getNomBase() + ".t_telechargement");
			rs.next();
			assertEquals(result.getFile(), rs.getString(1));
		}
		// the card keeps the time of this download
		long written = Fonctions.bytesToInt(card.files.get(0x050E), 0, 4);
		assertTrue(Math.abs(written - System.currentTimeMillis() / 1000) < 600);
		card.present = false;
	}

	/** A first-generation driver card that answers from the elementary files of an image. */
	static class ImageCard extends Card {
		volatile boolean present = false;
		final Map<Integer, byte[]> files = new HashMap<Integer, byte[]>();
		private byte[] selected = null;
		private boolean tachograph = false;

		ImageCard(byte[] image) {
			ByteBuffer read = ByteBuffer.wrap(image);
			while (read.remaining() > 5) {
				int id = read.getShort() & 0xFFFF;
				int type = read.get();
				byte[] data = new byte[read.getShort() & 0xFFFF];
				read.get(data);
				if (type == 0)
					files.put(id, data);
			}
		}

		private ResponseAPDU answer(CommandAPDU command) {
			byte[] data = command.getData();
			switch (command.getINS()) {
			case 0xA4:
				if (command.getP1() == 0x04) {
					// only the first-generation tachograph application is on this card
					tachograph = Arrays.equals(data, Fonctions.parseStringToByteArray("FF544143484F"));
					return status(tachograph ? 0x9000 : 0x6A82);
				}
				selected = files.get(((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
				return status(selected == null ? 0x6A82 : 0x9000);
			case 0xB0:
				int offset = (command.getP1() << 8) | command.getP2();
				if (selected == null || offset + command.getNe() > selected.length)
					return status(0x6B00);
				return response(Arrays.copyOfRange(selected, offset, offset + command.getNe()));
			case 0x2A:
				// hash of the selected file, then its signature of the length asked for
				return command.getP1() == 0x90 ? status(0x9000) : response(new byte[command.getNe()]);
			case 0xD6:
				System.arraycopy(data, 0, selected, command.getP1() << 8 | command.getP2(), data.length);
				return status(0x9000);
			default:
				return status(0x6D00);
			}
		}

		private static ResponseAPDU status(int sw) {
			return new ResponseAPDU(new byte[] { (byte) (sw >> 8), (byte) sw });
		}

		private static ResponseAPDU response(byte[] data) {
			byte[] bytes = Arrays.copyOf(data, data.length + 2);
			bytes[data.length] = (byte) 0x90;
			return new ResponseAPDU(bytes);
		}

		@Override
		public ATR getATR() {
			return new ATR(new byte[] { 0x3B, 0x02, 0x14, 0x50 });
		}

		@Override
		public String getProtocol() {
			return "T=1";
		}

		@Override
		public CardChannel getBasicChannel() {
			final Card owner = this;
			return new CardChannel() {
				public Card getCard() {
					return owner;
				}

				public int getChannelNumber() {
					return 0;
				}

				public ResponseAPDU transmit(CommandAPDU command) {
					return answer(command);
				}

				public int transmit(ByteBuffer command, ByteBuffer response) throws CardException {
					throw new CardException("not used");
				}

				public void close() {
				}
			};
		}

		@Override
		public CardChannel openLogicalChannel() throws CardException {
			throw new CardException("no logical channel");
		}

		@Override
		public void beginExclusive() {
		}

		@Override
		public void endExclusive() {
		}

		@Override
		public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
			throw new CardException("no control command");
		}

		@Override
		public void disconnect(boolean reset) {
		}
	}

	public static class ImageProvider extends Provider {
		private static final long serialVersionUID = 1L;

		public ImageProvider() {
			super("TimsCardImages", "1.0", "card terminal of the card reading test");
			put("TerminalFactory.TimsCardImage", ImageFactory.class.getName());
		}
	}

	public static class ImageFactory extends TerminalFactorySpi {
		public ImageFactory(Object params) {
		}

		@Override
		protected CardTerminals engineTerminals() {
			final CardTerminal terminal = new CardTerminal() {
				public String getName() {
					return "Image reader";
				}

				public Card connect(String protocol) {
					return card;
				}

				public boolean isCardPresent() {
					return card != null && card.present;
				}

				public boolean waitForCardPresent(long timeout) {
					return isCardPresent();
				}

				public boolean waitForCardAbsent(long timeout) {
					return !isCardPresent();
				}
			};
			return new CardTerminals() {
				public List<CardTerminal> list(State state) {
					return Collections.singletonList(terminal);
				}

				public boolean waitForChange(long timeout) {
					return false;
				}
			};
		}
	}
}
