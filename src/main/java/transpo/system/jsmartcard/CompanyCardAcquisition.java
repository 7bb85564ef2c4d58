package transpo.system.jsmartcard;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import static transpo.system.jsmartcard.CardCommunicator.SUCCESS;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JOptionPane;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.Fmresources;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;
import transpo.system.util.Fonctions;

/**
 * This class provides method that allows to read data in smartcard.
 * These methods are designed specifically for a company card.
 *
 */
public class CompanyCardAcquisition extends CardAcquisition {

	/**
	 * Structure of the company card
	 */
	CompanyCardStructure tableFichier = new CompanyCardStructure();

	public Fmresources res = new Fmresources();

	/**
	 * Reads through the card reader, as DriverCardAcquisition does by default.
	 */
	public CompanyCardAcquisition() {
		this.communicator = new CCIDReader();
	}

	/**
	 * Launch the download of an inserted company card and saves it into the save path
	 * 
	 * @return the status of the reading
	 */
	
	public int lireCaP() {
		Transport.ps.startOperation(); // Performances views
		//sound play
		sound player = null;
		InputStream stream = null;
		if (System.getProperty("company", "PGH").equals("salvesen")) {
			//play sound
			String path = new StringBuilder(String.valueOf(System.getenv("SystemRoot"))).append("\\Media\\notify.wav").toString();
			player = new sound(path);
			if (player.getSamples() != null)
				stream = new ByteArrayInputStream(player.getSamples());
		}

		// Naming the file
		SimpleDateFormat formatter= new SimpleDateFormat("yyMMddHHmm");
		Date date = new Date();
		String dd = formatter.format(date);
		// Name is the time to the minute, e.g. 2403151432.S1B, so two reads in the same minute
		// write the same file.
		String nameFile = new StringBuilder(dd).append(".S1B").toString();
		String workFile = new StringBuilder(String.valueOf(Transport.savePath)).append(nameFile).toString();

		// Read operation of the smartcard
		if (getComm(workFile) != "9000") {
			// stream is set only for that company and a sound file that loaded.
			if (stream != null) {
				player.play(stream);
			}

			JOptionPane.showMessageDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("card.transfer.error"), LanguageTranslator.getString("message.numberedError",new StringBuilder(
					String.valueOf(2)).append(0).toString()), JOptionPane.ERROR_MESSAGE);

			File tmp = new File(workFile);
			tmp.delete();
			Transport.ps.endOperation(PerformanceScanner.READING, "card dowload");
			return 0;
		}

		Transport.ps.endOperation(PerformanceScanner.READING, "card download");
		return 2;
	}

	/**
	 * Downloads the company card into the given file
	 * 
	 * @param fileName the name of the file
	 * 
	 * @return the status of the reading
	 */
	
	public String getComm(String fileName) {
		// Rebuilt every read because a previous card may have resized 050D.
		tableFichier.makeTable();
		tableFichier.afficheTable();

		//Read operation of the card
		String code = null;
		if(!communicator.connect()) {
			TimsLogger.warn("erreur d'ouverture de session ...");
			return "0000";
		}

		try {
			FileOutputStream writer = new FileOutputStream(fileName);

			ProgressBar av = new ProgressBar(MainFrameTransport.getInstance(),"Lecture CAP");
			av.setVisible(true);
			av.jBar.setMinimum(0);
			av.jBar.setMaximum(tableFichier.arrayRead.length);

			for (int i = 0; i < tableFichier.arrayRead.length; i++) {
				av.jBar.setValue(i);
				// The first two entries are read before the tachograph application is selected;
				// later entries need it selected first.
				if (i == 2) {
					//select the tachograph application
					code = communicator.selectFile("FF544143484F");
					if(!SUCCESS.equals(code)) {
						TimsLogger.warn(new StringBuilder(String.valueOf(code)).append(" : Error for selecting the file .... \n").toString());
						av.dispose();
						writer.close();
						new File(fileName).delete();
						return code;
					}
				}
				//select the file
				code = communicator.selectFile(tableFichier.arrayRead[i][0]);
				if(!SUCCESS.equals(code)) {
					TimsLogger.debug(new StringBuilder("selectFile returns ").append(code).toString());
					av.dispose();
					writer.close();
					new File(fileName).delete();
					return code;
				}

				av.getBar().setString(LanguageTranslator.getString("card.transfer.state",tableFichier.arrayRead[i][0]));
				// if the size of file > 256
				if (Integer.parseInt(tableFichier.arrayRead[i][1]) > 256) {
					code = communicator.performHashOfFile();
					if (!SUCCESS.equals(code)) {
						TimsLogger.debug(new StringBuilder("hashOfFile returns ").append(code).toString());
						av.dispose();
						writer.close();
						new File(fileName).delete();
						return code;
					}
				}

				// Each file record starts with a 5-byte header: 2-byte file id, section 0, 2-byte
				// length, followed by the data read.
				ByteBuffer buff = ByteBuffer.allocate(5);
				short al1 = (short) Integer.parseInt(tableFichier.arrayRead[i][0], 16);
				int len = Integer.parseInt((tableFichier.arrayRead[i][1]));
				String alength = Integer.toHexString(len);
				if (alength.length() == 1) {
					alength = new StringBuilder("0").append(alength).toString();
				}
				// The decimal length is turned to hex and parsed back, so al2 equals len; e.g.
				// "1A" round-trips to 26.
				short al2 = (short) Integer.parseInt(alength, 16);// File Length
				buff.putShort(al1);// File Name
				buff.put((byte) 0);// Section Number
				buff.putShort(al2);// File Length
				buff.flip();
				writer.getChannel().write(buff);

				// After id and length the entry holds triples of P1, P2, Le, one READ BINARY each.
				for (int j = 2; j < tableFichier.arrayRead[i].length; ) {
					String p1 = tableFichier.arrayRead[i][j++];
					String p2 = tableFichier.arrayRead[i][j++];
					String le = tableFichier.arrayRead[i][j++];
					
					code = communicator.readBinary(p1, p2, le);
					if (!SUCCESS.equals(code)) {
						TimsLogger.debug(new StringBuilder("readBinary returns ").append(code).toString());
						av.dispose();
						writer.close();
						new File(fileName).delete();
						return code;
					}
					//Write the Binaries into the file, without the return code
					ByteBuffer buf = ByteBuffer.allocate(255);
					int index = 0;
					int count = getBuffer().length;
					// Copies the response without its two status bytes; buf is never filled so its
					// limit of 255 never stops the loop.
					while (index < count - 2 && buf.hasRemaining()) {
						writer.write(getBuffer()[index++]);
					}

					// File 0501 holds the activity record count at offset 3 (2 bytes); it sets the
					// size of 050D, so 0501 must come before 050D in the table.
					if (tableFichier.arrayRead[i][0].equals("0501")) {
						int numberOfCompanyActivity = Fonctions.bytesToInt(getBuffer(), 3, 2);
						CompanyCardProperty.setNumberOfCompanyActivityRecord(numberOfCompanyActivity);
						tableFichier.setSize("050D", CompanyCardProperty.companyActivityDataSize);
						tableFichier.makeTable();
					}
					
				}
				
			}
			av.dispose();
			writer.close();

			return "9000";//No problem, read done
		} catch (IOException e) {
			System.err.println(new StringBuilder("Erreur création du fichier : ").append(e).toString());
			return "0000";//problem
		}
	} 

	/**
     * Notification sound played when the reading fails
     */
	public class sound {

		private AudioFormat format;
		private byte[] samples;

		public sound(String filename) {
			try {
				AudioInputStream stream = AudioSystem
						.getAudioInputStream(new File(filename));
				format = stream.getFormat();
				samples = getSamples(stream);
			} catch (UnsupportedAudioFileException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Get sound
		public byte[] getSamples() {
			return samples;
		}
		public byte[] getSamples(AudioInputStream stream) {
			// get the number of bytes to read
			int length = (int) (stream.getFrameLength() * format.getFrameSize());
			// read the entire stream
			byte[] samples = new byte[length];
			DataInputStream in = new DataInputStream(stream);
			try {
				in.readFully(samples);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return samples;
		}

		// play sound
		public void play(InputStream source) {

			// 100mS de tampon
			int bufferSize = format.getFrameSize() * Math.round(format.getSampleRate() / 10);
			byte[] buffer = new byte[bufferSize];

			// créer une ligne allant à la sortie audio
			SourceDataLine line;
			try {
				DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
				line = (SourceDataLine) AudioSystem.getLine(info);
				line.open(format, bufferSize);
			} catch (LineUnavailableException e) {
				e.printStackTrace();
				return;
			}

			// obtenir les données d'entrée et les passer à la ligne
			line.start();
			int numBytesRead = 0;
			try {
				while (numBytesRead != -1) {
					numBytesRead = source.read(buffer, 0, buffer.length);
					if (numBytesRead != -1)
						line.write(buffer, 0, numBytesRead);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			line.drain();
			line.close();
		}
	}

}
