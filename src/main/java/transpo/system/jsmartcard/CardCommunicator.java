package transpo.system.jsmartcard;

import java.util.Arrays;

/**
 * Abstract class for communicating with the card
 *
 */
public abstract class CardCommunicator {
	
	/**
	 * Buffer containing the data frame containing the un-ciphered binary of a data.
	 * Class attribute containing the last response
	 */
	protected byte[] buffer = null;

	/**
	 * Success response value
	 */
	public static final String SUCCESS = "9000";
	
	/**
	 * Error response value
	 */
	public static final String ERROR = "0000";
	
	/**
	 * Command Perform Hash of File
	 */
	public static final String PHOF_CMD = "802A9000";
	
    /**
     * Command Set Digital Signature
     */	
	public static final String CDS_CMD = "002A9E9A";
	
	/**
	 * Connect to the card reader
	 * 
	 * @return Connection status
	 */
	public abstract boolean connect();
	
	/**
	 * Resets the card reader (remove and integrate again)
	 * 
	 * @return status of the operation 
	 */
	public abstract boolean reset();
	
	/**
	 * Sends the command for selecting a file on the card
	 * 
	 * @param file the file
	 * 
	 * @return the legacy code
	 */
	public String selectFile(String file) {
		// P1 is 04 (select by name) unless the identifier is two bytes, then 02 (select elementary
		// file); P2 0C asks for no response data.
		String pe = "04";
		// Lc is "0" plus the byte count, so it is two hex digits only for names of 1 to 9 bytes;
		// e.g. "0501" gives "02", "FF544143484F" gives "06".
		String le = new StringBuilder("0").append( file.length() / 2 ).toString();
		if (le.equals("02")) {
			pe = "02";
		}
		return transmit(new StringBuilder("00A4").append(pe).append("0C").append(le).append(file).toString());
	}
	
	/**
	 * Sends the command for reading a binary on the card
	 * 
	 * @param offsetHigh the high offset
	 * @param offsetLow the low offset
	 * @param le the length
	 * 
	 * @return the legacy code
	 */
	public String readBinary(String offsetHigh, String offsetLow, String le) {
		return transmit(new StringBuilder("00B0").append(offsetHigh).append(offsetLow).append(le).toString());
	}
	
	/**
	 * Sends the command for updating a binary on the card
	 * 
	 * @param data the data for updating
	 * 
	 * @return the legacy code
	 */
	public String updateBinary(String data) {
		// Lc is the hex byte count padded to two chars.
		String le = Integer.toHexString(data.length() / 2 ).toUpperCase();
		while( le.length() < 2 )
			le = new StringBuilder("0").append(le).toString();
		return transmit(new StringBuilder("00D60000").append(le).append(data).toString());
	}
	
	/**
	 * Sends the command for performing hash of a file
	 * 
	 * @return the legacy code
	 */
	public String performHashOfFile() {
		return transmit(PHOF_CMD);
	}

	/**
	 * Sends the command for computing digital signature
	 * 
	 * @param le the length
	 * 
	 * @return the legacy code
	 */
	public String computeDigitalSignature(int le) {
	    // Le is written as unpadded hex, with 0 meaning 128 ("80"); values below 16 give a single
	    // digit.
	    return transmit(new StringBuilder(CDS_CMD).append(Integer.toHexString(le == 0 ? 128 : le)).toString());
	}
	
	/**
	 * Transmits the command for the APDU
	 * 
	 * @param command the command
	 * 
	 * @return the legacy code
	 */
	public abstract String transmit(String command);
	
	/**
	 * Return the last response string
	 * 
	 * @return the last response string
	 */
	public byte[] getLastResponse() {
		return buffer;
	}
	
	/**
	 * Return the last response string without return code
	 * 
	 * @return the last response binary
	 */
	public byte[] getClearedLastResponse() {
		// Drops the two trailing status-word bytes; buffer must hold at least two bytes or this
		// throws.
		return Arrays.copyOfRange(buffer, 0, buffer.length - 2);
	}

	/**
	 * Wait for a withdraw of the card
	 */
	public abstract void waitForWithdraw();
}
