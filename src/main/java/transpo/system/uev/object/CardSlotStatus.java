package transpo.system.uev.object;

/**
 * 
 * Slot status<br>
 * Size 1 octet
 */
public class CardSlotStatus {

	private int slotStatus = 0;
	
	
	public CardSlotStatus(byte[] tmp)
	{
		// The byte is sign-extended, so values above 0x7F become negative.
		this.slotStatus = tmp[0];
	}
	
	/**
	 * if driver card is inserted
	 * @return true or false
	 */
	public boolean isDriverCardInserted()
	{
		// Inserted when the status equals the character 'A' or 0x14; any other value reads as not
		// inserted.
		if(this.slotStatus != 'A' && this.slotStatus != 0x14) // 0x14 = 20
			return false;
		return true;
	}

}
