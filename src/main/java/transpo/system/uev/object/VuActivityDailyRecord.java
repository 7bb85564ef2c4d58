/*
 * Splits a buffer into 2-byte activity changes and keeps only those whose reader state label is
 * "CONDUCTEUR", exposing them by index, size and iteration.
 */
package transpo.system.uev.object;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class VuActivityDailyRecord implements Iterable<ActivityChangeInfo>{
	
	private ArrayList<ActivityChangeInfo> changes = null;
	
	public VuActivityDailyRecord(byte[] tmp) {
		changes = new ArrayList<ActivityChangeInfo>();
		// Steps two bytes at a time, so 6 bytes give three candidates at offsets 0, 2 and 4; a
		// matching entry is decoded a second time from the same slice before it is stored.
		for (int x=0; x<tmp.length; x+=2) {
			ActivityChangeInfo toCheck = new ActivityChangeInfo(Arrays.copyOfRange(tmp, x, x+2));
			if(toCheck.getReaderStateLibelle()=="CONDUCTEUR") changes.add(new ActivityChangeInfo(Arrays.copyOfRange(tmp, x, x+2)));
		}
	}
	
	public int size() {
		return changes.size();
	}
	
	@Override
	public Iterator<ActivityChangeInfo> iterator() {
		return changes.iterator();
	}
	
	public ActivityChangeInfo get(int x) {
		return changes.get(x);
	}
}
