package transpo.system.jsmartcard;

/**
 * Interface to show the progress bar advancement when the card is sending the data to the PC
 * 
 */

public interface ProgressBarListener {

	/**
	 * Used to show progress while data is read from the card.
	 */
	void setMaximum(int maxi);
	void setValue(int size);
	void reset();
}
