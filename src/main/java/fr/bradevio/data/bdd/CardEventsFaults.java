package fr.bradevio.data.bdd;

import java.util.Date;

/**
 * Event or fault read from a driver card (CardEventRecord / CardFaultRecord): its type
 * (EventFaultType), the card it was read from, the registration of the vehicle in which it
 * occurred, and its begin and end times.
 */
public class CardEventsFaults {

	private int type = 0;
	private String numeroCarte = null;
	private String immatriculationVehicule = null;
	private Date dateDebut = null;
	private Date dateFin = null;

	/**
	 * The dates are stored as given, not copied, and the getters return the same Date objects, so
	 * changing one changes this record.
	 */
	public CardEventsFaults(int type, String numeroCarte, String immatriculationVehicule, Date dateDebut, Date dateFin) {
		this.type = type;
		this.numeroCarte = numeroCarte;
		this.immatriculationVehicule = immatriculationVehicule;
		this.dateDebut = dateDebut;
		this.dateFin = dateFin;
	}

	/**
	 * EventFaultType of the record, for example 3 for a time overlap.
	 */
	public int getType() {
		return type;
	}

	public String getImmatriculationVehicule() {
		return immatriculationVehicule;
	}

	public Date getDateDebut() {
		return dateDebut;
	}

	public Date getDateFin() {
		return dateFin;
	}
}
