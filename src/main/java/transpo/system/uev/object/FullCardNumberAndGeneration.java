package transpo.system.uev.object;

/**
 *
 * Size 19 octet
 */
public class FullCardNumberAndGeneration {
	
	/**
	 * The 18-byte card number followed by 1 generation byte.
	 */
	public static int RECORD_SIZE = 19;

	private FullCardNumber cardNumber = null; // 18 octet size
	private int generation = 0; // 1octet

	/**
	 * @return the cardNumber
	 */
	public FullCardNumber getCardNumber() {
		return cardNumber;
	}

	/**
	 * @param cardNumber
	 *            the cardNumber to set
	 */
	public void setCardNumber(FullCardNumber cardNumber) {
		this.cardNumber = cardNumber;
	}

	/**
	 * @return the generation
	 */
	public int getGeneration() {
		return generation;
	}

	/**
	 * @param generation
	 *            the generation to set
	 */
	public void setGeneration(int generation) {
		this.generation = generation;
	}

	/**
	 * @param toParse
	 */
	public FullCardNumberAndGeneration(byte[] toParse) {
		// The same buffer is passed whole; the nested parser reads bytes 0 to 17, so offset 18 is
		// free for generation.
		this.cardNumber = new FullCardNumber(toParse);
		this.generation = toParse[18];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// A null card number prints as "null/G" followed by the generation.
		return getCardNumber() + "/G" + generation;
	}
}
