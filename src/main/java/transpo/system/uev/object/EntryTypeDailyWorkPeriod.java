package transpo.system.uev.object;

/**
 * 
 * Kind of a place entry (EntryTypeDailyWorkPeriod): begin or end of the daily work period, and
 * whether its time comes from the card insertion or withdrawal, a manual entry or the VU<br>
 * Size 1 octet
 */
public class EntryTypeDailyWorkPeriod {

	public static final int BEGIN_CARD = 0;
	public static final int END_CARD = 1;
	public static final int BEGIN_MANUAL = 2;
	public static final int END_MANUAL = 3;
	public static final int BEGIN_ASSUMED = 4;
	public static final int END_ASSUMED = 5;

	/**
	 * Only 0 to 5 are defined; any other value prints as "RFU".
	 */
	private int type = BEGIN_CARD;

	/**
	 * The value is not checked; an out-of-range code is kept as it is.
	 */
	public EntryTypeDailyWorkPeriod(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		switch (type) {
			case BEGIN_CARD: return "Begin, card insertion time or time of entry";
			case END_CARD: return "End, card withdrawal time or time of entry";
			case BEGIN_MANUAL: return "Begin, time manually entered";
			case END_MANUAL: return "End, time manually entered";
			case BEGIN_ASSUMED: return "Begin, time assumed by VU";
			case END_ASSUMED: return "End, time assumed by VU";
			default: return "RFU";
		}
	}
}
