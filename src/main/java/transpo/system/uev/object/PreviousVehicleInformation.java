/*
 * Decodes a 20-byte entry about a previous vehicle: a 15-byte registration identification, a
 * 4-byte timestamp and a one-byte generation.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

public class PreviousVehicleInformation{

	private VehicleRegistrationIdentification vri = null;
	private Date cardWithdrawalCard = null;
	/**
	 * Defaults to 1 until the constructor overwrites it from byte 19.
	 */
	private int generation = 1;
	
	public VehicleRegistrationIdentification getVri() {
		return vri;
	}
	public void setVri(VehicleRegistrationIdentification vri) {
		this.vri = vri;
	}
	public Date getCardWithdrawalCard() {
		return cardWithdrawalCard;
	}
	public void setCardWithdrawalCard(Date cardWithdrawalCard) {
		this.cardWithdrawalCard = cardWithdrawalCard;
	}
	public int getGeneration() {
		return generation;
	}
	public void setGeneration(int generation) {
		this.generation = generation;
	}
	
	/**
	 * Bytes 0-14 are copied out and decoded by VehicleRegistrationIdentification, and bytes 15-18
	 * become the withdrawal date through ConversionTime.getDate.
	 */
	public PreviousVehicleInformation(byte[] toParse) {
		this.vri = new VehicleRegistrationIdentification(Arrays.copyOfRange(toParse, 0, 15));
		this.cardWithdrawalCard = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 15, 4));
		this.generation = Fonctions.bytesToInt(toParse, 19, 1);
	}
	
}
