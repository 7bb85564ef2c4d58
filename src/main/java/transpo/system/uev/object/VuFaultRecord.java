package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

public class VuFaultRecord {
	public static final int RECORD_SIZE = 90;

	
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
	// Similar Events Identification (not present in a fault record)
	private int similarEvent=0;
	// 4 - [0018] Manufacturer Specific Event/Fault Data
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
	 * Fixed 90-byte layout, the same as VuEventRecord but without the similar-events byte. The
	 * manufacturer data therefore starts at 86 instead of 87, and similarEvent stays 0.
	 */
	public VuFaultRecord(byte[] toParse) {
		type = Fonctions.bytesToInt(toParse,  0, 1);
		purpose = Fonctions.bytesToInt(toParse,  1, 1);
		begin = ConversionTime.getDate(Fonctions.bytesToInt(toParse,  2, 4));
		end = ConversionTime.getDate(Fonctions.bytesToInt(toParse,  6, 4));
		// Card identifications are read in the order driver begin, co-driver begin, driver end,
		// co-driver end, 19 bytes each, from offset 10 to 86.
		driverBegin = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 10, 29));
		codriverBegin  = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 29, 48));
		driverEnd  = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 48, 67));
		codriverEnd  = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 67, 86));
		manufacturerCode  = new ManufacturerSpecificEventFaultData(Arrays.copyOfRange(toParse, 86, 90));
	}
	
	/**
	 * Parse l'ensemble des Fault trouve
	 */
	public static ArrayList<VuFaultRecord> parse(byte[] tmp) {	
		ArrayList<VuFaultRecord> toReturn = new ArrayList<VuFaultRecord>();

		for (int start=0; start < tmp.length; start = start + RECORD_SIZE ){
			VuFaultRecord toAdd = new VuFaultRecord(Arrays.copyOfRange(tmp, start, start + RECORD_SIZE));
			toReturn.add(toAdd);
		}
		return toReturn;
		
	}
	
}
