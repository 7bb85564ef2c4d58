package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.TimsLogger;
import transpo.system.util.Fonctions;

public class VuOverSpeedingEvent {
	public static final int RECORD_SIZE = 32;

	
	// 1 - [0010] Event Type: type of event
	private int type=0;
	// 1 - [0011] Event Record Purpose: purpose of the event record
	private int purpose=0;
	// 4 - [0012] Event Begin Time: time (date and time) the event begins
	private Date begin=null;
	// 4 - [0013] Event End Time: time (date and time) the event ends
	private Date end=null;
	//  1 -[0014] Maximum speed during event
	private int maxSpeed=0;
	//  1 -[0015] average speed during event
	private int averageSpeed=0;
	//19- [0016] Driver Card When Event was detected
	private FullCardNumberAndGeneration card=null;
	//1 - [0017] Similar Events Identification
	private int similarEvent=0;
	
	
	
	@Override
	public boolean equals(Object obj) {
	
			if ((obj != null) && (obj instanceof VuOverSpeedingEvent)) {
				if (begin.equals(((VuOverSpeedingEvent)obj).getBegin()) && begin.equals(((VuOverSpeedingEvent)obj).getBegin()) && type == ((VuOverSpeedingEvent)obj).getType()) 
					return true;
			}
		
		return false;
	}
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
	public int getMaxSpeed() {
		return maxSpeed;
	}
	public void setMaxSpeed(int maxSpeed) {
		this.maxSpeed = maxSpeed;
	}
	public int getAverageSpeed() {
		return averageSpeed;
	}
	public void setAverageSpeed(int averageSpeed) {
		this.averageSpeed = averageSpeed;
	}
	public FullCardNumberAndGeneration getCard() {
		return card;
	}
	public void setCard(FullCardNumberAndGeneration card) {
		this.card = card;
	}
	public int getSimilarEvent() {
		return similarEvent;
	}
	public void setSimilarEvent(int similarEvent) {
		this.similarEvent = similarEvent;
	}
	/**
	 * Fixed 32-byte layout: type(1), purpose(1), begin(4), end(4), max speed(1), average speed(1),
	 * card(19), similar events(1).
	 */
	public VuOverSpeedingEvent(byte[] toParse) {
		type = Fonctions.bytesToInt(toParse,  0, 1);
		purpose = Fonctions.bytesToInt(toParse,  1, 1);
		long beginTime = Fonctions.bytesToInt(toParse,  2, 4);
		long endTime = Fonctions.bytesToInt(toParse,  6, 4);
		
		// Si le temps entre fin et le début est inferieur a 1 min, on retire 1 minute au début
		if ( ( endTime - beginTime ) < (long)60) beginTime = beginTime - (long)60;
		
		begin = ConversionTime.getDate(beginTime);
		end = ConversionTime.getDate(endTime);
		maxSpeed = Fonctions.bytesToInt(toParse,  10, 1);
		averageSpeed = Fonctions.bytesToInt(toParse,  11, 1);
		card  = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 12, 31));	
		similarEvent = Fonctions.bytesToInt(toParse,  31, 1);
		TimsLogger.verbose("#VuOs# "+type+" "+purpose+" "+begin+" max="+maxSpeed);
	}
	
	
	/**
	 * Splits the buffer into consecutive 32-byte records, logging each one as it is built. Empty
	 * input gives an empty list.
	 */
	public static ArrayList<VuOverSpeedingEvent> parse(byte[] toParse){
		ArrayList<VuOverSpeedingEvent> toReturn = new ArrayList<VuOverSpeedingEvent>();

		for (int start=0; start < toParse.length; start = start + RECORD_SIZE ){
			VuOverSpeedingEvent toAdd = new VuOverSpeedingEvent(Arrays.copyOfRange(toParse, start, start + RECORD_SIZE));
			toReturn.add(toAdd);
		}
		return toReturn;
		
	}
	
}
