package transpo.system.uev.object;

import transpo.system.util.Fonctions;

/**
 *
 * Size 18 octet
 */
public class FullCardNumber {

	/**
	 * Equals the last byte offset read by the constructor, 17, plus one.
	 */
	public static int RECORD_SIZE = 18;
	private int cardType = 0; // 1octet
	private int cardIssuingMemberState = 0; // 1octet
	private String cardNumber = null; // 14 octet ISO8859-1
	private int replacement = 0;// 1octet
	private int renewal = 0;// 1octet

	/**
	 * @return the cardType
	 */
	public int getCardType() {
		return cardType;
	}

	/**
	 * @param cardType
	 *            the cardType to set
	 */
	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	/**
	 * @return the cardIssuingMemberState
	 */
	public int getCardIssuingMemberState() {
		return cardIssuingMemberState;
	}

	/**
	 * @param cardIssuingMemberState
	 *            the cardIssuingMemberState to set
	 */
	public void setCardIssuingMemberState(int cardIssuingMemberState) {
		this.cardIssuingMemberState = cardIssuingMemberState;
	}

	/**
	 * @return the cardNumber
	 */
	public String getCardNumber() {
		return cardNumber;
	}

	/**
	 * @param cardNumber
	 *            the cardNumber to set
	 */
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	/**
	 * @return the replacement
	 */
	public int getReplacement() {
		return replacement;
	}

	/**
	 * @param replacement
	 *            the replacement to set
	 */
	public void setReplacement(int replacement) {
		this.replacement = replacement;
	}

	/**
	 * @return the renewal
	 */
	public int getRenewal() {
		return renewal;
	}

	/**
	 * @param renewal
	 *            the renewal to set
	 */
	public void setRenewal(int renewal) {
		this.renewal = renewal;
	}

	/**
	 * @param toParse
	 */
	public FullCardNumber(byte[] toParse) {
		// Single bytes are sign-extended, so values above 0x7F become negative ints; the same
		// applies to replacement and renewal.
		this.cardType = toParse[0];
		this.cardIssuingMemberState = toParse[1];
		// 14 characters starting at offset 2 fill bytes 2 to 15, leaving 16 and 17 for replacement
		// and renewal.
		this.cardNumber = Fonctions.getStringFromBuffer(toParse, 2, 14, 0);
		this.replacement = toParse[16];
		this.renewal = toParse[17];

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.cardNumber;
	}
}
