package transpo.system.jsmartcard;

/**
 * Base class for reading the smartcard
 *
 */
public class CardAcquisition {
	
	/**
	 * Communicator
	 * 
	 * @see CardCommunicator
	 */
	protected CardCommunicator communicator = null;
	
	/**
	 * Return the last byte buffer from response
	 * 
	 * @return the last byte buffer from response into the communicator
	 */
	protected byte[] getBuffer() {
		// Null until the communicator has carried out a transmit.
		return communicator.getLastResponse();
	}
}
