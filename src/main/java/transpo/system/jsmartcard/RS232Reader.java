/*
 * Drives a smart-card reader over a serial port. connect opens the port and sets a class-wide
 * flag. reset pulses RTS and drains whatever the reader sends. transmit writes a command's bytes,
 * consumes the echoed bytes, then reads either a two-byte status or a procedure byte followed by a
 * preset number of data bytes. The byteToRead field passes that count from callers to readInput:
 * selectFile, updateBinary, readBinary, computeDigitalSignature and performHashOfFile set it
 * before transmitting or delegating. Two-step operations send a header first and send the data
 * part only when the first step's code equals "0000".
 */
package transpo.system.jsmartcard;

import com.sun.comm.Win32Driver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;

import org.apache.commons.lang.UnhandledException;

import transpo.system.TimsLogger;
import transpo.system.util.Fonctions;

// Cette classe gère la communication et l'échange d'information avec le lecteur RS232
public class RS232Reader extends CardCommunicator {

	public SerialPort port;
	private final String portName = "";

	private InputStream fluxLecture;
	private OutputStream outStream ;

	/**
	 * Static, so once any instance connects, connect on every instance of this class returns true
	 * without opening anything.
	 */
	protected static boolean init = false;

	/**
	 * Number of bytes readInput collects after the procedure byte; 0 means only the procedure byte
	 * is read.
	 */
	private int byteToRead = 0;

	
	@Override
	public boolean connect() {
		
		if(init){
			return true;
		}

		// The driver is initialized on each attempt until one succeeds, since a successful connect
		// short-circuits at the flag check above.
		Win32Driver w32Driver = new Win32Driver();
		w32Driver.initialize();
		CommPortIdentifier portId = null;
		try {
			portId = CommPortIdentifier.getPortIdentifier(portName);
		} catch (NoSuchPortException ex) {
			TimsLogger.warn("No Port Name COM15");
			return false;
		}
		try {
			// Opens with a 5000 ms timeout, then configures 9600 baud, 8 data bits, 1 stop bit,
			// even parity and no flow control.
			port = (SerialPort) portId.open("GM TIMS", 5000); // open the driver														
			port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);  		
			port.setSerialPortParams(9600, SerialPort.DATABITS_8,
					SerialPort.STOPBITS_1, SerialPort.PARITY_EVEN); 			
			
			this.outStream = port.getOutputStream();
			this.fluxLecture = port.getInputStream();			
									
		} catch (PortInUseException ex) {
			TimsLogger.warn("Port Name COM15 in use");
			return false;
		} catch (Exception ex) {
			TimsLogger.warn("Error unknow");
			ex.printStackTrace();
			return false;
		}

		// Set only after both streams are obtained, so a failure at any earlier step leaves later
		// connect calls free to retry.
		init = true;
		TimsLogger.info("Port Name COM15 open");
		return true;
	}

	
	@Override
	public boolean reset() {
		TimsLogger.debug("");
		boolean toReturn = false;
		try {			
			int readed;
			int totalPurged=0;
			TimsLogger.debug("");
			// Drains bytes already pending so stale data is not taken as the answer to the reset.
			while(fluxLecture.available()!=0){
				readed = fluxLecture.read();			
				totalPurged++;
				TimsLogger.debug(" " + Integer.toHexString(readed));
			}
			TimsLogger.debug("\r\n#RS232READER.start()# On provoque un reset ("+totalPurged+" purgés)");
			
			// RTS is held low for 100 ms and then raised; after a further 500 ms the code blocks
			// until at least one byte arrives.
			port.setRTS(false);
			Thread.sleep(100);
			port.setRTS(true);
			
			Thread.sleep(500);
			
			while(fluxLecture.available()==0);
			
			totalPurged=0;
			TimsLogger.debug("");
			// Drains and logs in hex the bytes sent after the reset; their count is only logged,
			// not checked.
			while(fluxLecture.available()!=0){
				readed = fluxLecture.read();			
				totalPurged++;
				TimsLogger.debug(" " + Integer.toHexString(readed));
			}
			TimsLogger.debug("(" + totalPurged + " purgés)");	
			
			toReturn = true;
		} catch (Exception e) {
			e.printStackTrace();
			return toReturn;
		}
		return toReturn;
	}

	
	@Override
	public String transmit(String command) {
		TimsLogger.debug("" + command + " " + Fonctions.parseString(command));
		byte[] toSend = Fonctions.parseStringToByteArray(command);
		command = Fonctions.parseString(command);
		
		try {
			outStream.write(toSend); // and envoyer cette commande
			outStream.flush();          	    
			// The bytes just sent are passed as the echo filter; the reply is kept in the
			// inherited buffer before being turned into a code.
			buffer = readInput(toSend);    		
			return Fonctions.returnIntCode(buffer);
		} catch (IOException e) {				
			e.printStackTrace();
			return "0000";
		} 
	}


	/**
	 * Reads the echo of the sent bytes and then the reply. The filter needs at least two bytes,
	 * because filter[1] is compared with the first reply byte. Any exception makes it return null.
	 */
	private byte[] readInput(byte [] filter)  {
		Vector  <Byte> tmp = new Vector<Byte>();
		String read="";
		try {
			int readed;
			int match = 0;
			// Consumes exactly as many bytes as were sent and treats them as the echo; for
			// example, a 5-byte header consumes 5 bytes.
			while(read.length()!=filter.length){
				readed = fluxLecture.read();	
				if(readed == filter[match]) match++;
				read+=(char)readed;
			}

			//On reçoit l'echo
			int length = filter.length; 		
			read ="";

			//On récupère le retour
			int understood;
			//quand il y'a des bouclages les 60h arrive bizarrement
			while(fluxLecture.available()==0);
			// Skips any run of 0x60 bytes, so the first other byte is taken as the start of the
			// reply.
			do{	
				understood = fluxLecture.read();
			}while (understood == 0x60);

			// A first byte that is neither filter[1] nor filter[1]+1 is treated as the first of
			// two status bytes. For example, sending 11 22 and getting back 33 44 returns {33,
			// 44}, and byteToRead is left unchanged.
			if ((byte)understood != filter[1] && (byte)understood != filter[1]+1) {
				readed = fluxLecture.read();		
				tmp.add((byte)understood);
				tmp.add((byte)readed);
				TimsLogger.verbose("#RS232READER.transmit# Pas de retour INS, retour code erreur " + Integer.toHexString(understood) + " " + Integer.toHexString(readed));			
			}else{
				TimsLogger.debug("#RS232READER.transmit# Commande OK");
				// On a matching byte, that byte itself is dropped and byteToRead further bytes are
				// kept. For example, readBinary with le "10" sets 16+2 = 18, so 16 data bytes plus
				// 2 status bytes are kept.
				if(byteToRead != 0){
					TimsLogger.verbose(" ... on va lire "+byteToRead + " octets");
					while(byteToRead!=tmp.size()){
						readed = fluxLecture.read();
						tmp.add((byte)readed);
						TimsLogger.debug("-("+(byte)readed+")- ");
					}
				}else
					TimsLogger.verbose(" ... no data to read");

				// Cleared so the next command expects no data unless a caller sets it again.
				byteToRead = 0;			
			}

			//converti la liste de Byte en bytes[];
			byte[] toReturn = new byte[tmp.size()];
			int x=0;
			for(Byte b : tmp){
				toReturn[x] = b.byteValue();
				x++;
			}
			return toReturn;
		} catch (Exception e) {				
			e.printStackTrace();
			return null;
		} 		
	}

	
	@Override
	public String selectFile(String file) {
		// The second header byte is "0" followed by half the file id length: a 4-character id
		// gives "02", which also switches the first byte to "02", and a 6-character id gives
		// "0403".
		String pe = "04";
		String le = "0"+file.length() / 2;
		if(le.equals("02")) pe="02";

		// The header step expects no data; the id step, sent only if the header returned "0000",
		// reads two bytes after the procedure byte.
		byteToRead = 0;
		String stepOne = this.transmit(pe + "" +  le);


		if(stepOne.equals("0000")){
			byteToRead = 2;
			String stepTwo = this.transmit(file);
			return stepTwo; 
		}
		return "0000";
	}

	
	@Override
	public String updateBinary(String data) {		
		// The byte count of the hex data, upper-case and left-padded to two digits; 20 hex
		// characters give 10 bytes, so "A" becomes "0A".
		String le = Integer.toHexString(data.length() / 2).toUpperCase();
		while(le.length()<2)
			le = "0"+le;

		byteToRead = 0;
		String stepOne = this.transmit(le + "" );
		if(stepOne.equals("0000")){
			byteToRead = 2;
			return this.transmit(data);
		}
		return "0000";
	}
	
	
	@Override
	public String readBinary(String p1, String p2, String le) {
		// The le hex value plus two status bytes; le "10" gives 18.
		this.byteToRead = Integer.parseInt(le, 16) +2;
		return super.readBinary(p1, p2, le);
	}


	@Override
	public void waitForWithdraw() {
		// Always throws, with a null cause.
		throw new UnhandledException("Fonction non support\u00e9e", null);
	}

	
	@Override
	public String computeDigitalSignature(int size) {
		// Expects size data bytes plus two status bytes after the procedure byte.
		this.byteToRead = size+2;
		return super.computeDigitalSignature(size);
	}


	@Override
	public String performHashOfFile() {
		// Expects two bytes after the procedure byte.
		this.byteToRead =  2;
		return this.transmit("");
	}

}
