package transpo.system.uev.object;

import transpo.system.util.Fonctions;

/**
 * 
 * Card holder name (HolderName)<br>
 * Size 72 octet: surname then first names, each a Name of 36 octet (code page, then 35 characters)
 */
public class HolderName {

	private String surName = null;
	private String firstName = null;

	public HolderName(byte[] toParse) {
		this.surName = Fonctions.getStringFromBuffer(toParse, 0, 35, 1);
		// The first names start at 36, right after the surname's 36-octet Name.
		this.firstName = Fonctions.getStringFromBuffer(toParse, 36, 35, 1);
	}

	public String getSurName() {
		return surName;
	}

	public String getFirstName() {
		return firstName;
	}

	@Override
	public String toString() {
		// Surname first, joined by one space; a missing part prints as "null".
		return this.surName + " " + this.firstName;
	}
}
