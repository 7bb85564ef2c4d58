/*
 * Decodes 64-byte speed blocks, each a 4-byte time followed by 60 one-byte speed values. parse
 * slices a buffer into such blocks, getSpeedAt reads one value and print logs a block.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.TimsLogger;
import transpo.system.util.Fonctions;

public class VuDetailedBlockSpeed {

	public static final int RECORD_SIZE = 4+60;
	
	private Date minut = null;
	byte speed[] = new byte[60];
	
	public VuDetailedBlockSpeed(byte[] toParse){
		
		minut = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 0, 4));
		speed = Arrays.copyOfRange(toParse, 4, 64);
    }

	public Date getMinut() {
		return minut;
	}

	public void setMinut(Date minut) {
		this.minut = minut;
	}

	public byte[] getSpeed() {
		return speed;
	}

	public void setSpeed(byte[] speed) {
		this.speed = speed;
	}
	
	/**
	 * Appends each byte as a signed Java value, so bytes above 127 print as negatives; 0xC8, for
	 * example, prints -56.
	 */
	public void print(){
		String toPrint = "";
		for(int x=0;x<getSpeed().length;x++){
			toPrint += speed[x]+"/";
		}
		TimsLogger.debug("#Speed block# "+ConversionTime.dateToString(minut, "dd/MM HH:mm")+" -> "+toPrint);
	}
	
	/**
	 * Reads index sec of speed, so sec must lie within 0 to 59.
	 */
	public int getSpeedAt(int sec){
		return Fonctions.bytesToInt(speed, sec, 1);
	}

	public static ArrayList<VuDetailedBlockSpeed> parse(byte[] tmp){
		ArrayList<VuDetailedBlockSpeed> toReturn = new ArrayList<>();
		int start=0;
		while(start < tmp.length){
			 VuDetailedBlockSpeed toAdd = new VuDetailedBlockSpeed(Arrays.copyOfRange(tmp, start, start+RECORD_SIZE));
			 toReturn.add(toAdd);
			 start += RECORD_SIZE;
		}
		return toReturn;
	}
}
