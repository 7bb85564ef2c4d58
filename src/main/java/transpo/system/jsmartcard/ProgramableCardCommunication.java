/*
 * Creates a CCIDReader, resets it and transmits an empty command during construction.
 */
package transpo.system.jsmartcard;

/**
 * Communicating with Programmable Cards
 */
public class ProgramableCardCommunication {

	CCIDReader reader = null;
	
	public ProgramableCardCommunication(){
		
		reader = new CCIDReader();
		reader.reset();
		reader.transmit("");
		
	}
}
