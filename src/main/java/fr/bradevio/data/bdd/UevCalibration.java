package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import transpo.system.TimsLogger;
import transpo.system.uev.object.VuCalibration;
import transpo.system.util.Constants;

/**
 * One calibration record of a vehicle, persisted as a row of t_etalonnage. Field groups follow the
 * column groups of the insert.
 */
public class UevCalibration extends MainElement {

	/**
	 * Labels indexed by typeEtalonnage, for values 0 to 6; any other value falls outside the
	 * array.
	 */
	public static final String[] LIBELLE_TYPE = { "Valeur reservée.",
			"Activation : enregistrement des paramètres d'étalonnage connus",
			"Première installation : étalonnage après activation",
			"Premier étalonnage de l'UEV sur le véhicule",
			"Inspection périodique", "Entrée des VRN par entreprise",
			"Mise à l'heure sans étalonnage" };

	/**
	 * Labels indexed by typeCarte, for values 0 to 8.
	 */
	public static final String[] LIBELLE_TYPE_EQUIPEMENT = {
			"Valeur reservée.", "Carte de conducteur.", "Carte d'atelier.",
			"Carte de controleur.", "Carte d'entreprise.",
			"Carte de fabrication.", "UEV.", "Capteur de mouvement.", "RFU." };

	private int cleVehicule;
	private int typeEtalonnage;

	// magasin
	private String nom;
	private String adresse;
	private int typeCarte;
	private String numeroCarte;
	private String expirationCarte;

	// vehicule
	private String identificationVehicule;
	private int clePaysVehicule;
	private String enregistrementVehicule;

	// calibration
	private int w;
	private int k;
	private int l;
	private String tyreSize;
	private int authorizedSpeed;

	// data
	private int ancienKM;
	private int nouveauKM;
	/**
	 * Dates are held as strings, "yyyy-MM-dd HH:mm:ss" (first generation files) or "yyyy-MM-dd"
	 * (second generation files and the base).
	 */
	private String ancienneDate;
	private String nouvelleDate;
	private String prochainEtalonnage;

	public UevCalibration() {

	}

	/**
	 * Argument order matches the field groups and the insert placeholders. The clePays argument is
	 * stored in clePaysVehicule.
	 */
	public UevCalibration(int cleVehicule, int typeEtalonnage, String nom,
			String adresse, int typeCarte, String numeroCarte,
			String expirationCarte, String identificationVehicule,
			int clePays, String enregistrementVehicule, int w, int k, int l,
			String tyreSize, int authorizedSpeed, int ancienKM, int nouveauKM,
			String ancienneDate, String nouvelleDate, String prochainEtalonnage) {
		this.cleVehicule = cleVehicule;

		this.typeEtalonnage = typeEtalonnage;

		this.nom = nom;
		this.adresse = adresse;
		this.typeCarte = typeCarte;
		this.numeroCarte = numeroCarte;
		this.expirationCarte = expirationCarte;

		this.identificationVehicule = identificationVehicule;
		this.clePaysVehicule = clePays;
		this.enregistrementVehicule = enregistrementVehicule;

		this.w = w;
		this.k = k;
		this.l = l;
		this.tyreSize = tyreSize;
		this.authorizedSpeed = authorizedSpeed;

		this.ancienKM = ancienKM;
		this.nouveauKM = nouveauKM;
		this.ancienneDate = ancienneDate;
		this.nouvelleDate = nouvelleDate;
		this.prochainEtalonnage = prochainEtalonnage;

	}

	/**
	 * Copies every field from the given record into this one, replacing all current values; the
	 * cached statement is untouched. Despite the name, this is not Object.clone and returns
	 * nothing.
	 */
	public void clone(UevCalibration uevCalibration) {
		this.cleVehicule = uevCalibration.getCleVehicule();

		this.typeEtalonnage = uevCalibration.getTypeEtalonnage();

		this.nom = uevCalibration.getNom();
		this.adresse = uevCalibration.getAdresse();
		this.typeCarte = uevCalibration.getTypeCarte();
		this.numeroCarte = uevCalibration.getNumeroCarte();
		this.expirationCarte = uevCalibration.getExpirationCarte();

		this.identificationVehicule = uevCalibration
				.getIdentificationVehicule();
		this.clePaysVehicule = uevCalibration.getClePays();
		this.enregistrementVehicule = uevCalibration
				.getEnregistrementVehicule();

		this.w = uevCalibration.getW();
		this.k = uevCalibration.getK();
		this.l = uevCalibration.getL();
		this.tyreSize = uevCalibration.getTyreSize();
		this.authorizedSpeed = uevCalibration.getAuthorizedSpeed();

		this.ancienKM = uevCalibration.getAncienKM();
		this.nouveauKM = uevCalibration.getNouveauKM();
		this.ancienneDate = uevCalibration.getAncienneDate();
		this.nouvelleDate = uevCalibration.getNouvelleDate();
		this.prochainEtalonnage = uevCalibration.getProchainEtalonnage();

	}

	/**
	 * Two records match on calibration type, registration, both dates, both odometer values and w,
	 * k, l. Name, card, tyre size, speed, vehicle key and next date are ignored. hashCode is not
	 * overridden, so hash-based collections will not honour this equality.
	 */
	@Override
	public boolean equals(Object obj) {

		// Returns false for null or a foreign type before the debug line casts obj.
		if (!(obj instanceof UevCalibration))
			return false;

		TimsLogger.debug(typeEtalonnage + " / " + enregistrementVehicule
				+ " / " + ancienneDate + " / " + nouvelleDate + " ==? "
				+ ((UevCalibration) obj).getTypeEtalonnage() + " / "
				+ ((UevCalibration) obj).getEnregistrementVehicule() + " / "
				+ ((UevCalibration) obj).getAncienneDate() + " / "
				+ ((UevCalibration) obj).getNouvelleDate());

		if ((obj instanceof UevCalibration)
				&& (((UevCalibration) obj).getTypeEtalonnage() == typeEtalonnage)
				&& (((UevCalibration) obj).getEnregistrementVehicule()
						.equals(enregistrementVehicule))
				&& (ConversionTime.dateStringEquals(
						((UevCalibration) obj).getAncienneDate(),
						ancienneDate, false))
				&& (ConversionTime.dateStringEquals(
						((UevCalibration) obj).getNouvelleDate(),
						nouvelleDate, false))
				&& (((UevCalibration) obj).getAncienKM() == ancienKM)
				&& (((UevCalibration) obj).getNouveauKM() == nouveauKM)
				&& (((UevCalibration) obj).getW() == w)
				&& (((UevCalibration) obj).getK() == k)
				&& (((UevCalibration) obj).getL() == l))
			return true;
		else
			return false;
	}

	/**
	 * Returns the adresse.
	 * 
	 * @return String
	 */
	public String getAdresse() {
		return adresse;
	}

	/**
	 * Returns the ancienKM.
	 * 
	 * @return int
	 */
	public int getAncienKM() {
		return ancienKM;
	}

	/**
	 * Returns the ancienneDate.
	 * 
	 * @return String
	 */
	public String getAncienneDate() {
		return ancienneDate;
	}

	/**
	 * Returns the authorizedSpeed.
	 * 
	 * @return int
	 */
	public int getAuthorizedSpeed() {
		return authorizedSpeed;
	}

	/**
	 * Returns the clePaysVehicule.
	 * 
	 * @return int
	 */
	public int getClePays() {
		return clePaysVehicule;
	}

	/**
	 * Returns the cleVehicule.
	 * 
	 * @return int
	 */
	public int getCleVehicule() {
		return cleVehicule;
	}

	/**
	 * Returns the enregistrementVehicule.
	 * 
	 * @return String
	 */
	public String getEnregistrementVehicule() {
		return enregistrementVehicule;
	}

	/**
	 * Returns the expirationCarte.
	 * 
	 * @return String
	 */
	public String getExpirationCarte() {
		return expirationCarte;
	}

	/**
	 * Returns the identificationVehicule.
	 * 
	 * @return String
	 */
	public String getIdentificationVehicule() {
		return identificationVehicule;
	}

	/**
	 * Returns the k.
	 * 
	 * @return int
	 */
	public int getK() {
		return k;
	}

	/**
	 * Returns the l.
	 * 
	 * @return int
	 */
	public int getL() {
		return l;
	}

	/**
	 * Returns the nom.
	 * 
	 * @return String
	 */
	public String getNom() {
		return nom;
	}

	/**
	 * Returns the nouveauKM.
	 * 
	 * @return int
	 */
	public int getNouveauKM() {
		return nouveauKM;
	}

	/**
	 * Returns the nouvelleDate.
	 * 
	 * @return String
	 */
	public String getNouvelleDate() {
		return nouvelleDate;
	}

	/**
	 * Returns the numeroCarte.
	 * 
	 * @return String
	 */
	public String getNumeroCarte() {
		return numeroCarte;
	}

	public String getProchainEtalonnage() {
		return prochainEtalonnage;
	}

	/**
	 * Returns the typeCarte.
	 * 
	 * @return int
	 */
	public int getTypeCarte() {
		return typeCarte;
	}

	/**
	 * Returns the typeEtalonnage.
	 * 
	 * @return int
	 */
	public int getTypeEtalonnage() {
		return typeEtalonnage;
	}

	/**
	 * Returns the tyreSize.
	 * 
	 * @return String
	 */
	public String getTyreSize() {
		return tyreSize;
	}

	/**
	 * Returns the w.
	 * 
	 * @return int
	 */
	public int getW() {
		return w;
	}

	/**
	 * Sets the adresse.
	 * 
	 * @param adresse
	 *            The adresse to set
	 */
	public void setAdresse(String adresse) {
		this.adresse = adresse;
	}

	/**
	 * Sets the ancienKM.
	 * 
	 * @param ancienKM
	 *            The ancienKM to set
	 */
	public void setAncienKM(int ancienKM) {
		this.ancienKM = ancienKM;
	}

	/**
	 * Sets the ancienneDate.
	 * 
	 * @param ancienneDate
	 *            The ancienneDate to set
	 */
	public void setAncienneDate(String ancienneDate) {
		this.ancienneDate = ancienneDate;
	}

	/**
	 * Sets the authorizedSpeed.
	 * 
	 * @param authorizedSpeed
	 *            The authorizedSpeed to set
	 */
	public void setAuthorizedSpeed(int authorizedSpeed) {
		this.authorizedSpeed = authorizedSpeed;
	}

	/**
	 * Sets the clePaysVehicule.
	 * 
	 * @param clePaysVehicule
	 *            The clePaysVehicule to set
	 */
	public void setClePaysVehicule(int clePaysVehicule) {
		this.clePaysVehicule = clePaysVehicule;
	}

	/**
	 * Sets the cleVehicule.
	 * 
	 * @param cleVehicule
	 *            The cleVehicule to set
	 */
	public void setCleVehicule(int cleVehicule) {
		this.cleVehicule = cleVehicule;
	}

	/**
	 * Sets the enregistrementVehicule.
	 * 
	 * @param enregistrementVehicule
	 *            The enregistrementVehicule to set
	 */
	public void setEnregistrementVehicule(String enregistrementVehicule) {
		this.enregistrementVehicule = enregistrementVehicule;
	}

	/**
	 * Sets the expirationCarte.
	 * 
	 * @param expirationCarte
	 *            The expirationCarte to set
	 */
	public void setExpirationCarte(String expirationCarte) {
		this.expirationCarte = expirationCarte;
	}

	/**
	 * Sets the identificationVehicule.
	 * 
	 * @param identificationVehicule
	 *            The identificationVehicule to set
	 */
	public void setIdentificationVehicule(String identificationVehicule) {
		this.identificationVehicule = identificationVehicule;
	}

	/**
	 * Sets the k.
	 * 
	 * @param k
	 *            The k to set
	 */
	public void setK(int k) {
		this.k = k;
	}

	/**
	 * Sets the l.
	 * 
	 * @param l
	 *            The l to set
	 */
	public void setL(int l) {
		this.l = l;
	}

	/**
	 * Sets the nom.
	 * 
	 * @param nom
	 *            The nom to set
	 */
	public void setNom(String nom) {
		this.nom = nom;
	}

	/**
	 * Sets the nouveauKM.
	 * 
	 * @param nouveauKM
	 *            The nouveauKM to set
	 */
	public void setNouveauKM(int nouveauKM) {
		this.nouveauKM = nouveauKM;
	}

	/**
	 * Sets the nouvelleDate.
	 * 
	 * @param nouvelleDate
	 *            The nouvelleDate to set
	 */
	public void setNouvelleDate(String nouvelleDate) {
		this.nouvelleDate = nouvelleDate;
	}

	/**
	 * Sets the numeroCarte.
	 * 
	 * @param numeroCarte
	 *            The numeroCarte to set
	 */
	public void setNumeroCarte(String numeroCarte) {
		this.numeroCarte = numeroCarte;
	}

	public void setProchainEtalonnage(String prochainEtalonnage) {
		this.prochainEtalonnage = prochainEtalonnage;
	}

	/**
	 * Sets the typeCarte.
	 * 
	 * @param typeCarte
	 *            The typeCarte to set
	 */
	public void setTypeCarte(int typeCarte) {
		this.typeCarte = typeCarte;
	}

	/**
	 * Sets the typeEtalonnage.
	 * 
	 * @param typeEtalonnage
	 *            The typeEtalonnage to set
	 */
	public void setTypeEtalonnage(int typeEtalonnage) {
		this.typeEtalonnage = typeEtalonnage;
	}

	/**
	 * Sets the tyreSize.
	 * 
	 * @param tyreSize
	 *            The tyreSize to set
	 */
	public void setTyreSize(String tyreSize) {
		this.tyreSize = tyreSize;
	}

	/**
	 * Sets the w.
	 * 
	 * @param w
	 *            The w to set
	 */
	public void setW(int w) {
		this.w = w;
	}

	/**
	 * Binds every field in the column order of the insert text and executes it. Placeholder
	 * numbers 1 to 20 must stay aligned with the column list in getPreparedStatement.
	 */
	public void insert() {
		try {
			TimsLogger.debug("insert");
			statement = getPreparedStatement();

			statement.setObject(1, Integer.valueOf(cleVehicule), Types.INTEGER);
			statement.setObject(2, Integer.valueOf(typeEtalonnage), Types.INTEGER);

			statement.setObject(3, nom, Types.VARCHAR);
			statement.setObject(4, adresse, Types.VARCHAR);
			statement.setObject(5, Integer.valueOf(typeCarte), Types.INTEGER);
			statement.setObject(6, numeroCarte, Types.VARCHAR);
			// A date without time is taken at midnight (getTimestampToSGBD). The same applies to
			// binds 18 to 20.
			statement.setTimestamp(7, Timestamp.valueOf(getTimestampToSGBD(expirationCarte)));

			statement.setObject(8, identificationVehicule, Types.VARCHAR);
			statement.setObject(9, Integer.valueOf(clePaysVehicule), Types.INTEGER);
			// The registration is trimmed before storage, but equals compares it untrimmed. A null
			// registration throws NullPointerException here.
			statement.setObject(10, enregistrementVehicule.trim(),
					Types.VARCHAR);

			statement.setObject(11, Integer.valueOf(w), Types.INTEGER);
			statement.setObject(12, Integer.valueOf(k), Types.INTEGER);
			statement.setObject(13, Integer.valueOf(l), Types.INTEGER);
			statement.setObject(14, tyreSize, Types.VARCHAR);
			statement.setObject(15, Integer.valueOf(authorizedSpeed), Types.INTEGER);

			statement.setObject(16, Integer.valueOf(ancienKM), Types.INTEGER);
			statement.setObject(17, Integer.valueOf(nouveauKM), Types.INTEGER);
			statement.setTimestamp(18, Timestamp.valueOf(getTimestampToSGBD(ancienneDate)));
			statement.setTimestamp(19, Timestamp.valueOf(getTimestampToSGBD(nouvelleDate)));
			statement.setTimestamp(20, Timestamp.valueOf(getTimestampToSGBD(prochainEtalonnage)));

			// Listeners are notified only after executeUpdate returns normally. On any
			// SQLException no change event is fired.
			statement.executeUpdate();

			// rapport de changement de BDD
			BddTransport.getInstance().fireDBChanged(
					new BddEvent("t_etalonnage", Constants.ACTION_TYPE.CREATE));
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			System.err.println("#Etalonnage.insert# erreur");
			e.printStackTrace();
		}
	}

	/**
	 * Prepares the insert once and caches it in the inherited statement field; later calls reuse
	 * it. If preparation fails, the error is only printed and null is returned.
	 */
	public PreparedStatement getPreparedStatement() {
		if (statement == null) {
			String sql = "";

			// On Oracle the key column CLE_ETALONNAGE is filled from the sequence
			// GEN_T_ETALONNAGE.nextval. The MySQL text omits that column, so both variants bind
			// the same 20 placeholders in the same order.
			if (System.getProperty("SGBDR", "mysql").equals("oracle"))
				sql = "INSERT INTO "
						+ "t_etalonnage (CLE_ETALONNAGE,CLE_VEHICULE,TYPE,"
						+ "NOM_MAGASIN,ADRESSE_MAGASIN,TYPE_CARTE,NUMERO_CARTE,EXPIRATION_CARTE,"
						+ "IDENTIFICATION_VEHICULE,CLE_PAYS,ENREGISTREMENT_VEHICULE,"
						+ "W_VEHICULE,K_VEHICULE,L_VEHICULE,TYRE_SIZE,AUTHORIZED_SPEED,"
						+ "ANCIEN_KM,NOUVEAU_KM,ANCIENNE_DATE,NOUVELLE_DATE,"
						+ "PROCHAIN_ETALONNAGE" + ") " + "VALUES (" + "GEN_"
						+ "t_etalonnage".toUpperCase() + ".nextval,"
						+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?" + ")";

			// Both dialect blocks test the same "SGBDR" property, default "mysql". Any other value
			// leaves sql empty and prepareStatement receives "", so callers can get a null
			// statement back.
			if (System.getProperty("SGBDR", "mysql").equals("mysql"))
				sql = "INSERT INTO "
						+ "t_etalonnage (CLE_VEHICULE,TYPE,"
						+ "NOM_MAGASIN,ADRESSE_MAGASIN,TYPE_CARTE,NUMERO_CARTE,EXPIRATION_CARTE,"
						+ "IDENTIFICATION_VEHICULE,CLE_PAYS,ENREGISTREMENT_VEHICULE,"
						+ "W_VEHICULE,K_VEHICULE,L_VEHICULE,TYRE_SIZE,AUTHORIZED_SPEED,"
						+ "ANCIEN_KM,NOUVEAU_KM,ANCIENNE_DATE,NOUVELLE_DATE,"
						+ "PROCHAIN_ETALONNAGE" + ") " + "VALUES ("
						+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?" + ")";

			try {
				statement = getConnection().prepareStatement(sql);
			} catch (CommunicationsException ex) {
				BddTransport.getInstance().showTimeout();
			} catch (Exception ex) {
				System.err.println("#Etalonnage.getPreparedStatement# erreur");
				ex.printStackTrace();
			}
		}
		return statement;
	}

	/**
	 * Calls getPreparedStatement first, so a statement may be prepared only to be closed. The
	 * cached reference is not cleared, so a later insert would reuse a closed statement.
	 */
	public void closeStatement() {
		try {
			getPreparedStatement().close();
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			System.err.println("#Etalonnage.closeStatement# erreur");
			ex.printStackTrace();
		}
	}

	/**
	 * Tab-separated dump of all 20 values in insert order. Null fields appear as the text "null".
	 */
	public String getSQLString() {
		return getCleVehicule()
				+ "\t"
				+ getTypeEtalonnage()
				+ "\t"
				+ getNom()
				+ "\t"
				+ getAdresse()
				+ "\t"
				+ getTypeCarte()
				+ "\t"
				+ getNumeroCarte()
				+ "\t"
				+ getExpirationCarte()
				+ "\t"
				+ getIdentificationVehicule()
				+ "\t"
				+ getClePays()
				+ "\t"
				+ getEnregistrementVehicule()
				+ "\t"
				+ getW()
				+ "\t"
				+ getK()
				+ "\t"
				+ getL()
				+ "\t"
				+ getTyreSize()
				+ "\t"
				+ getAuthorizedSpeed()
				+ "\t"
				+ getAncienKM()
				+ "\t"
				+ getNouveauKM()
				+ "\t"
				+ getAncienneDate()
				+ "\t"
				+ getNouvelleDate()
				+ "\t"
				+ getProchainEtalonnage();

	}

	public void print() {
		TimsLogger.debug(this.getSQLString());
	}

	/**
	 * Builds a calibration record for the given vehicle from a calibration
	 * read on the vehicle unit.
	 */
	public static UevCalibration createFromVuCalibration(VuCalibration c,
			int vehicleId) {
		return new UevCalibration(vehicleId, c.getPurpose(), c.getName(),
				c.getAddress(), c.getCard().getCardType(), c.getCard()
						.getCardNumber(), ConversionTime.dateToStringDb(c
						.getCardExpiry()), c.getVehicleIdentificationNumber(),
				c.getVehicleRegistrationIdentification().getNationNumeric(),
				c.getVehicleRegistrationIdentification().getVrn()
						.getVehicleRegistrationNumber(), c.getW(), c.getK(),
				c.getL(), c.getTyreSize(), c.getAuthorizedSpeed(),
				c.getOldOdometer(), c.getNewOdometer(),
				ConversionTime.dateToStringDb(c.getOldDate()),
				ConversionTime.dateToStringDb(c.getNewDate()),
				ConversionTime.dateToStringDb(c.getNextDate()));
	}

}
