package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

public class VuEventRecord {
	

	public static final int RECORD_SIZE = 91;
	
	// 1 - [0010] Event Type: type of event
	private int type=0;
	// 1 - [0011] Event Record Purpose: purpose of the event record
	private int purpose=0;
	// 4 - [0012] Event Begin Time: time (date and time) the event begins
	private Date begin=null;
	// 4 - [0013] Event End Time: time (date and time) the event ends
	private Date end=null;
	// 19- [0014] Driver Card Holder Identification at Beginning Of Event
	private FullCardNumberAndGeneration driverBegin=null;
	// 19- [0015] Driver Card Holder Identification at End of Event
	private FullCardNumberAndGeneration driverEnd=null;
	// 19- [0016] Co-driver Card Holder Identification at Beginning Of Event
	private FullCardNumberAndGeneration codriverBegin=null;
	// 19- [0017] Co-driver Card Holder Identification at End of Event
	private FullCardNumberAndGeneration codriverEnd=null;
	// 1 - [0018] Similar Events Identification
	private int similarEvent=0;
	// 4 - [0019] Manufacturer Specific Event/Fault Data
	private ManufacturerSpecificEventFaultData manufacturerCode=null;
	
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getPurpose() {
		return purpose;
	}
	public void setPurpose(int purpose) {
		this.purpose = purpose;
	}
	public Date getBegin() {
		return begin;
	}
	public void setBegin(Date begin) {
		this.begin = begin;
	}
	public Date getEnd() {
		return end;
	}
	public void setEnd(Date end) {
		this.end = end;
	}
	public FullCardNumberAndGeneration getDriverBegin() {
		return driverBegin;
	}
	public void setDriverBegin(FullCardNumberAndGeneration driverBegin) {
		this.driverBegin = driverBegin;
	}
	public FullCardNumberAndGeneration getDriverEnd() {
		return driverEnd;
	}
	public void setDriverEnd(FullCardNumberAndGeneration driverEnd) {
		this.driverEnd = driverEnd;
	}
	public FullCardNumberAndGeneration getCodriverBegin() {
		return codriverBegin;
	}
	public void setCodriverBegin(FullCardNumberAndGeneration codriverBegin) {
		this.codriverBegin = codriverBegin;
	}
	public FullCardNumberAndGeneration getCodriverEnd() {
		return codriverEnd;
	}
	public void setCodriverEnd(FullCardNumberAndGeneration codriverEnd) {
		this.codriverEnd = codriverEnd;
	}
	public int getSimilarEvent() {
		return similarEvent;
	}
	public void setSimilarEvent(int similarEvent) {
		this.similarEvent = similarEvent;
	}
	public ManufacturerSpecificEventFaultData getManufacturerCode() {
		return manufacturerCode;
	}
	public void setManufacturerCode(
			ManufacturerSpecificEventFaultData manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}
	
	/**
	 * Fixed 91-byte layout: type(1), purpose(1), begin(4), end(4), four 19-byte card
	 * identifications, similar events(1), manufacturer data(4). The byte order is driver begin,
	 * co-driver begin, driver end, co-driver end, which is not the order the fields are declared
	 * in. Reordering these reads shifts every later offset.
	 */
	public VuEventRecord(byte[] toParse) {
		type = Fonctions.bytesToInt(toParse,  0, 1);
		purpose = Fonctions.bytesToInt(toParse,  1, 1);
		begin = ConversionTime.getDate(Fonctions.bytesToInt(toParse,  2, 4));
		end = ConversionTime.getDate(Fonctions.bytesToInt(toParse,  6, 4));
		// Each card slice is 19 bytes, e.g. 10..29 and then 29..48. The end index of one slice is
		// the start of the next.
		driverBegin = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 10, 29));
		codriverBegin  = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 29, 48));
		driverEnd  = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 48, 67));
		codriverEnd  = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 67, 86));
		// Byte 86 holds the similar-events count. It exists only in this record and not in
		// VuFaultRecord.
		similarEvent  = Fonctions.bytesToInt(toParse,  86, 1);
		manufacturerCode  = new ManufacturerSpecificEventFaultData(Arrays.copyOfRange(toParse, 87, 91));
	}
	
	/**
	 * Parse l'ensemble des Event trouve
	 */
	public static ArrayList<VuEventRecord> parse(byte[] tmp) {	
		ArrayList<VuEventRecord> toReturn = new ArrayList<VuEventRecord>();

		for (int start=0; start < tmp.length; start = start + RECORD_SIZE ){
			VuEventRecord toAdd = new VuEventRecord(Arrays.copyOfRange(tmp, start, start + RECORD_SIZE));
			toReturn.add(toAdd);
		}
		return toReturn;
		
	}
	
}
