/*
 * Talks to a serial card reader using framed ASCII hex. transmit prefixes the command with its
 * byte length in two hex digits, appends a two-digit XOR checksum and writes the upper-cased
 * frame. readCommand then collects reply bytes up to a byte of value 3, and transmit cuts fixed
 * character ranges out of that reply. connect opens the port once, guarded by a static flag, with
 * 9600 baud, 8 data bits, 1 stop bit and no parity. transmit returns the card status slice and
 * leaves the decoded data in the inherited buffer.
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

// Cette classe gère la communication et l'échange d'information avec le lecteur RS232 Xiring
public class XiringRS232Reader extends CardCommunicator{

	public SerialPort port;

	private final String portName = "";

	private InputStream fluxLecture;
	private OutputStream outStream ;

	/**
	 * Static, so one successful connect makes connect on every instance of this class return true
	 * at once.
	 */
	protected static boolean init = false;


	public boolean connect() {

		if(init){
			return true;
		}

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
			port = (SerialPort) portId.open("GM TIMS", 5000); // open the driver														
			port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);  		
			port.setSerialPortParams(9600, SerialPort.DATABITS_8,
					SerialPort.STOPBITS_1, SerialPort.PARITY_NONE); 			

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

		init = true;
		TimsLogger.info("Port Name COM15 open");
		return true;
	}

	
	public boolean reset() {
		TimsLogger.debug("");
		boolean toReturn = false;
		try {
			outStream.write("".getBytes());
			outStream.flush();
			Thread.sleep(1000);
			// Blocks until readCommand sees a byte of value 3. If readCommand returns null, new
			// String throws, which is caught and makes reset return false.
			String buffer = new String(readCommand());
			TimsLogger.debug("" + buffer);
			if (buffer.startsWith("")) {
				TimsLogger.debug("#XiringUart.cardInsered# Connection etablish with the reader");
				toReturn = true;
			} else {
				TimsLogger.warn("#XiringUart.cardInsered# Error connection with the reader");
				toReturn = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toReturn;
	}

	
	public String transmit(String command){
		String toReturn = "";
		String cardStatusReturn="";
		try {
			// Hex byte count of the command, padded to two digits; "00B0000010" has 10 characters,
			// giving 5 and then "05".
			String length = Integer.toHexString(command.length() / 2);
			while (length.length() < 2) {// correction development de la longueur de length pour manque de zeros
				length = "0" + length;
			}
			String fullCmd = "" + length + command;
			int checkSum = getChecksum(fullCmd);
			String sCheckSum = Integer.toHexString(checkSum);
			while (sCheckSum.length() < 2) {// correction development de la checksum
				sCheckSum = "0" + sCheckSum;
			}
			// Upper-casing comes after the checksum, which is computed on digit values, so case
			// does not change it.
			fullCmd = (fullCmd + sCheckSum + "").toUpperCase();

			TimsLogger.verbose("#XiringRS232.transmit# Send " + fullCmd);
			outStream.write(fullCmd.getBytes(),0,fullCmd.length());

			String buffString = new String(readCommand());

			buffString.endsWith("");
			// Characters 3 to 6 are the reader status and 7 to 8 the data length; a length of "FF"
			// shifts the data start by 4 characters.
			String readerStatusReturn = buffString.substring(3, 7);
			String dataLength = buffString.substring(7, 9);

			int contentBegin = 9;
			if (dataLength.equals("FF"))
				contentBegin += 4;

			TimsLogger.verbose("#XiringRS232READER.sendCommand# buffString = " + buffString);
			// The data ends 7 characters before the end of the reply, and the card status is the 4
			// characters just before the last 3. For a 20-character reply with a normal length,
			// data is 9 to 12 and status 13 to 16.
			String content = buffString.substring(contentBegin, buffString.length() - 7);
			cardStatusReturn = buffString.substring(buffString.length() - 7, buffString.length() - 3);
			// transformation des donnes hexa en char
			for (int x = 0; x < content.length(); x += 2) {
				// Each pair of hex digits becomes one char; "4142" yields "AB".
				int check = Integer.parseInt(content.substring(x, x + 2), 16);
				toReturn += "" + (char) check;
			}

			TimsLogger.debug(" readerStatusReturn => " + readerStatusReturn + " (cardStatusReturn => "
					+ cardStatusReturn + ")" + " content => " + content + " return " + toReturn.length() + " char");
			TimsLogger.debug("");
			buffer = toReturn.getBytes();			
		} catch (Exception ex) {
			// Any failure, including a reply too short for the substrings, is only printed.
			// cardStatusReturn keeps its initial value unless it was already sliced.
			ex.printStackTrace();
		}
		
		return cardStatusReturn;
	}



	/**
	 * Reads one byte at a time until a byte of value 3; that byte is kept as the last element. An
	 * IOException makes it return null.
	 */
	public byte[] readCommand() {
		Vector  <Byte> tmp = new Vector<Byte>();
		try {
			int readed = 0;
			while(readed != 3){
				readed = fluxLecture.read();
				tmp.add((byte)readed);
	    	}

			byte[] toReturn = new byte[tmp.size()];
			int x=0;
			for(Byte b : tmp){
				toReturn[x] = b.byteValue();
				x++;
			}
			return toReturn;
		} catch (IOException e) {				
			e.printStackTrace();
			return null;
		} 

	}






	/**
	 * XORs the values of two-character hex pairs starting at index 1, so the first character is
	 * outside every pair; "X0512" gives 0x05 ^ 0x12 = 0x17.
	 */
	private static int getChecksum(String fullCmd) {
		byte[] tbl = fullCmd.getBytes();
		int resultat = 0x00;
		for (int i = 1; i < tbl.length; i += 2) {
			int check = Integer.parseInt(fullCmd.substring(i, i + 2), 16);
			resultat ^= check;
		}
		return resultat;
	}



	@Override
	public String computeDigitalSignature(int size) {		
		String command = "" + Integer.toHexString(size );
		// Inserts "00" before the last two hex digits of size: 384 is "180", which becomes
		// "10080". The size needs at least two hex digits (16 or more), or substring throws.
		command=command.substring(0,command.length()-2)+"00"+command.substring(command.length()-2);		
		return transmit(command);
	}


	@Override
	public String readBinary(String p1, String p2, String le) {		
		// Concatenates p1, p2, "00" and le; "00", "10" and "20" give "00100020".
		return transmit("" + p1 + p2 + "00" + le);
	} 


	@Override
	public void waitForWithdraw() {
		// Always throws, with a null cause.
		throw new UnhandledException("Fonction non support\u00e9e", null);
	}
}
