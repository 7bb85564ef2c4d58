/*
 * Decodes 32-byte control activity records from a buffer; each holds a control type, the control
 * time, the controlling card number and a download period. parse cuts the buffer into RECORD_SIZE
 * slices and builds one object per slice in order, and the accessors expose the fields.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

public class VuControlActivityData {

	public static final int RECORD_SIZE = 32;
	
	private int controlType = 0;
	private Date controlTime = null;
	private FullCardNumberAndGeneration controlCardNumber = null;
	private Date downloadPeriodBegin = null;
	private Date downloadPeriodEnd = null;
	
	public VuControlActivityData(byte[] toParse){
		
		// The raw byte is widened as a signed Java byte, so stored values 0x80 to 0xFF become -128
		// to -1.
		controlType = toParse[0];
		controlTime = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 1, 4));
		// The card number occupies 19 bytes, 5 to 23, so the period fields start right after it.
		controlCardNumber = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 5, 5+19));
		// The begin of the download period comes first in the buffer, at 24, and the end follows
		// at 28.
		downloadPeriodBegin = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 24, 4));
		downloadPeriodEnd = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 28, 4));
    }

	public int getControlType() {
		return controlType;
	}

	public void setControlType(int controlType) {
		this.controlType = controlType;
	}

	public Date getControlTime() {
		return controlTime;
	}

	public void setControlTime(Date controlTime) {
		this.controlTime = controlTime;
	}

	public FullCardNumberAndGeneration getControlCardNumber() {
		return controlCardNumber;
	}

	public void setControlCardNumber(FullCardNumberAndGeneration controlCardNumber) {
		this.controlCardNumber = controlCardNumber;
	}

	public Date getDownloadPeriodBegin() {
		return downloadPeriodBegin;
	}

	public void setDownloadPeriodBegin(Date downloadPeriodBegin) {
		this.downloadPeriodBegin = downloadPeriodBegin;
	}

	public Date getDownloadPeriodEnd() {
		return downloadPeriodEnd;
	}

	public void setDownloadPeriodEnd(Date downloadPeriodEnd) {
		this.downloadPeriodEnd = downloadPeriodEnd;
	}

	public static int getRecordSize() {
		return RECORD_SIZE;
	}

	public static ArrayList<VuControlActivityData> parse(byte[] tmp){
		ArrayList<VuControlActivityData> toReturn = new ArrayList<>();
		int start=0;
		// Empty input gives an empty list, and a trailing slice under 32 bytes is filled with
		// zeros.
		while(start < tmp.length){
			 VuControlActivityData toAdd = new VuControlActivityData(Arrays.copyOfRange(tmp, start, start+RECORD_SIZE));
			 toReturn.add(toAdd);
			 start += RECORD_SIZE;
		}
		return toReturn;
	}
}
