/*
 * Stand-in for a first-generation tachograph card (a driver card, or a company card) in a card
 * reader: a javax.smartcardio card that answers the tachograph application's commands from a card
 * image in the layout of the program's own .C1B downloads (each elementary file behind its file id,
 * its type, 0 for data and 1 for a signature, and its length). Select (the tachograph application
 * FF544143484F, or a file by its id), read binary, the hash of the selected file and its signature
 * (the signature that the image holds for that file), and update binary, which is written back
 * to the image file, as a card keeps it.
 */
package cardreader;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

public class ImageCard extends Card {

	private static final byte[] TACHOGRAPH = { (byte) 0xFF, 0x54, 0x41, 0x43, 0x48, 0x4F };

	/** The data of the elementary files, by file id. */
	public final Map<Integer, byte[]> files = new HashMap<Integer, byte[]>();
	private final Map<Integer, byte[]> signatures = new HashMap<Integer, byte[]>();
	/** Where the data of each file starts in the image. */
	private final Map<Integer, Integer> offsets = new HashMap<Integer, Integer>();
	private final byte[] image;
	private final File file;
	private int selected = -1;
	private int hashed = -1;

	/** A card of the image file, which keeps its updates. */
	public ImageCard(File file) throws IOException {
		this(Files.readAllBytes(file.toPath()), file);
	}

	/** A card of an image in memory. */
	public ImageCard(byte[] image) {
		this(image, null);
	}

	private ImageCard(byte[] image, File file) {
		this.image = image;
		this.file = file;
		ByteBuffer read = ByteBuffer.wrap(image);
		while (read.remaining() >= 5) {
			int id = read.getShort() & 0xFFFF;
			int type = read.get();
			byte[] data = new byte[Math.min(read.getShort() & 0xFFFF, read.remaining())];
			if (type == 0)
				offsets.put(id, read.position());
			read.get(data);
			(type == 0 ? files : signatures).put(id, data);
		}
	}

	private ResponseAPDU answer(CommandAPDU command) {
		byte[] data = command.getData();
		byte[] file = files.get(selected);
		switch (command.getINS()) {
		case 0xA4:
			if (command.getP1() == 0x04)
				return status(Arrays.equals(data, TACHOGRAPH) ? 0x9000 : 0x6A82);
			selected = data.length == 2 ? ((data[0] & 0xFF) << 8) | (data[1] & 0xFF) : -1;
			return status(files.containsKey(selected) ? 0x9000 : 0x6A82);
		case 0xB0:
			int offset = (command.getP1() << 8) | command.getP2();
			if (file == null || offset + command.getNe() > file.length)
				return status(0x6B00);
			return response(Arrays.copyOfRange(file, offset, offset + command.getNe()));
		case 0x2A:
			// hash of the selected file (P1 90), then its signature (P1 9E) of the length asked for
			if (command.getP1() == 0x90) {
				hashed = selected;
				return status(file == null ? 0x6A88 : 0x9000);
			}
			byte[] signature = signatures.get(hashed);
			return response(Arrays.copyOf(signature == null ? new byte[0] : signature, command.getNe()));
		case 0xD6:
			offset = (command.getP1() << 8) | command.getP2();
			if (file == null || offset + data.length > file.length)
				return status(0x6B00);
			System.arraycopy(data, 0, file, offset, data.length);
			if (this.file != null) {
				System.arraycopy(data, 0, image, offsets.get(selected) + offset, data.length);
				try {
					Files.write(this.file.toPath(), image);
				} catch (IOException e) {
					return status(0x6581);
				}
			}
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
		// Always throws here, where javax.smartcardio opens a logical channel on the card.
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

	/**
	 * Does nothing here: the card still answers after a disconnect, unlike javax.smartcardio,
	 * where later calls throw IllegalStateException.
	 */
	@Override
	public void disconnect(boolean reset) {
	}
}
