/*
 * Maps vehicle speed anomaly records between the t_speed_uev table, a compact binary record and a
 * tab-separated text line. Records enter objects through the instance load, the static load and
 * loadList queries, or read on a byte buffer. They leave through insert, which uses a cached
 * prepared INSERT whose SQL depends on the SGBDR system property, or through write, updateCard and
 * getSQLString. compareAndUpdateCard chains a Tracking entry, the card update and a driver
 * reassignment on matching UevOffence rows. Lost connections go to BddTransport.showTimeout and
 * other SQL errors are logged and swallowed, so callers learn of failure only through results such
 * as false, null or a short list, and insert reports nothing.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

public class UevSpeed extends MainElement {

    /**
     * Table that every query and the insert use; its upper-case name also builds the Oracle
     * sequence name GEN_T_SPEED_UEV.
     */
    public static final String table = "t_speed_uev";
    /**
     * Header byte that write puts ahead of the two size bytes and the payload.
     */
    public static final int OFFSET = 0x35;
    /**
     * Value for the type argument of load; any value other than EVENT_ONLY keeps every row,
     * including type 99.
     */
    public static final int ALL = 0;
    /**
     * Makes load drop rows whose TYPE_SPEED is 99.
     */
    public static final int EVENT_ONLY = 1;
    /**
     * Database key CLE_SPEED_UEV, set by the constructor and the instance load and used by
     * updateCard to pick the row.
     */
    private int id;
    private int cleVehicule;
    private Date dateDebut;
    private Date dateFin;
    private int typeSpeed;
    private int raisonSpeed;
    private int vitesseMax;
    private int vitesseMoyenne;
    private String numeroCarteConducteur;
    /**
     * Held only in memory: insert, the loads, write and read never touch it.
     */
    private int driverId = 0;
    private int nbSimilaire;



    public UevSpeed() {
    }

    /**
     * loadList uses this to build one object per row, with id taken from CLE_SPEED_UEV.
     */
    public UevSpeed(int id, int cleVehicule, Date dateDebut, Date dateFin, int typeAnomalie, int raisonAnomalie, int vitesseMax, int vitesseMoyenne, String numeroCarteConducteur, int nbSimilaire) {
        this.id = id;
        this.cleVehicule = cleVehicule;
        this.dateDebut = dateDebut;
        this.dateFin = dateFin;
        this.typeSpeed = typeAnomalie;
        this.raisonSpeed = raisonAnomalie;
        this.vitesseMax = vitesseMax;
        this.vitesseMoyenne = vitesseMoyenne;
        this.numeroCarteConducteur = numeroCarteConducteur;
        this.nbSimilaire = nbSimilaire;
    }

    /**
     * Sets every persisted field except id and driverId.
     */
    public void set(int cleVehicule, Date dateDebut, Date dateFin, int typeAnomalie, int raisonAnomalie, int vitesseMax, int vitesseMoyenne, String numeroCarteConducteur, int nbSimilaire) {
        this.cleVehicule = cleVehicule;
        this.dateDebut = dateDebut;
        this.dateFin = dateFin;
        this.typeSpeed = typeAnomalie;
        this.raisonSpeed = raisonAnomalie;
        this.vitesseMax = vitesseMax;
        this.vitesseMoyenne = vitesseMoyenne;
        this.numeroCarteConducteur = numeroCarteConducteur;
        this.nbSimilaire = nbSimilaire;
    }

    /**
     * Two records are equal when they share vehicle key and start time; hashCode mixes the same
     * two fields, so equal objects hash alike.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof UevSpeed) {
            if (((UevSpeed) object).getDateDebut().equals(this.dateDebut) && ((UevSpeed) object).getCleVehicule() == this.cleVehicule) {
                return (true);
            }
        }
        return (false);
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Example: vehicle 7 and a start whose hashCode is 100 give 22 * (3 + 7 + 100) = 2420; a
        // larger sum simply wraps as int arithmetic does.
        hash = 22 * (hash + this.cleVehicule + this.dateDebut.hashCode());
        return hash;
    }

    /**
     * Fills this object from the row of vehicle cle that starts exactly at day and returns true
     * when at least one row matched; if several rows match, the loop leaves the fields of the last
     * one.
     */
    public boolean load(int cle, Date day) {
        boolean toReturn = false;
        ResultSet rs = null;
        PreparedStatement statement = null;
        String sql = "SELECT CLE_SPEED_UEV,CLE_VEHICULE,TYPE_SPEED,RAISON_SPEED,DATE_DEBUT,DATE_FIN,NUM_CARTE_COND,SPEED_MAX,SPEED_MOY,NBR_SIMILAIRE "
                + "FROM " + table + " "
                + "WHERE CLE_VEHICULE=? AND DATE_DEBUT = ?";
        try {
            // Uses a local statement, separate from the field that
            // getPreparedStatement caches.
            statement = this.getConnection().prepareStatement(sql);
            statement.setObject(1, cle, java.sql.Types.INTEGER);
            // The start is bound as a Timestamp built from getTime, so the match is on full date
            // and time, not just the day.
            statement.setTimestamp(2, new Timestamp(day.getTime()));
            rs = statement.executeQuery();
            while (rs.next()) {
                this.id = rs.getInt("CLE_SPEED_UEV");
                this.cleVehicule = rs.getInt("CLE_VEHICULE");
                // Read with getTimestamp, as loadList reads the same columns.
                this.dateDebut = rs.getTimestamp("DATE_DEBUT");
                this.dateFin = rs.getTimestamp("DATE_FIN");
                this.typeSpeed = rs.getInt("TYPE_SPEED");
                this.raisonSpeed = rs.getInt("RAISON_SPEED");
                this.vitesseMax = rs.getInt("SPEED_MAX");
                this.vitesseMoyenne = rs.getInt("SPEED_MOY");
                this.numeroCarteConducteur = rs.getString("NUM_CARTE_COND");
                this.nbSimilaire = rs.getInt("NBR_SIMILAIRE");
                
                toReturn = true;
            } // fin while
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException ex) {
            TimsLogger.warn("#UevSpeed.load()# " + ex);
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException ex) {
            }
        }
        return toReturn;
    }

    /**
     * Writes the fields as a new row through the cached INSERT; on Oracle the key comes from the
     * sequence, on MySQL the key column is left out. Listeners learn of the new row through a
     * CREATE BddEvent.
     */
    public void insert() {
        try {
            this.statement = getPreparedStatement();
            // Parameter positions 1 to 9 follow the column order of the INSERT text in
            // getPreparedStatement, so a change to one needs the same change to the other.
            statement.setObject(1, this.cleVehicule, java.sql.Types.INTEGER);
            statement.setObject(2, this.typeSpeed, java.sql.Types.INTEGER);
            statement.setObject(3, this.raisonSpeed, java.sql.Types.INTEGER);
            // dateDebut and dateFin must be non-null here, since getTime is called on both.
            statement.setTimestamp(4, new Timestamp(this.dateDebut.getTime()));
            statement.setTimestamp(5, new Timestamp(this.dateFin.getTime()));
            statement.setObject(6, this.numeroCarteConducteur, java.sql.Types.VARCHAR);
            statement.setObject(7, this.vitesseMax, java.sql.Types.INTEGER);
            statement.setObject(8, this.vitesseMoyenne, java.sql.Types.INTEGER);
            statement.setObject(9, this.nbSimilaire, java.sql.Types.INTEGER);

            statement.executeUpdate();
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            System.err.println("#SpeedUEV.insert# erreur");
            e.printStackTrace();
        }
    }



    /**
     * Builds the INSERT once and keeps it in the inherited statement field, so repeated insert
     * calls reuse one prepared statement. The SQL text is chosen by the SGBDR system property,
     * which counts as mysql when unset.
     */
    public PreparedStatement getPreparedStatement() {
        if (statement == null) {
            String sql = "";

            // Oracle form: the first value is the sequence's nextval, followed by nine
            // placeholders.
            if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
                sql = "INSERT INTO " + table + " (CLE_SPEED_UEV,CLE_VEHICULE,TYPE_SPEED,RAISON_SPEED,DATE_DEBUT,DATE_FIN,NUM_CARTE_COND,SPEED_MAX,SPEED_MOY,NBR_SIMILAIRE) VALUES (GEN_" + table.toUpperCase() + ".nextval,?,?,?,?,?,?,?,?,?)";
            }
            // MySQL form: the key column is omitted and left to the database.
            if (System.getProperty("SGBDR", "mysql").equals("mysql")) {

                sql = "INSERT INTO " + table + " (CLE_VEHICULE,TYPE_SPEED,RAISON_SPEED,DATE_DEBUT,DATE_FIN,NUM_CARTE_COND,SPEED_MAX,SPEED_MOY,NBR_SIMILAIRE) VALUES (" + "?,?,?,?,?,?,?,?,?" + ")";
            }
            try {
                statement = this.getConnection().prepareStatement(sql);
            } catch (CommunicationsException ex) {
                BddTransport.getInstance().showTimeout();
            } catch (Exception e) {
                System.err.println("#SpeedUEV.getPreparedStatement# erreur");
                e.printStackTrace();
            }
        }
        return (statement);
    }

    /**
     * Closes the cached INSERT statement, preparing it first if none has been built yet.
     */
    public void closeStatement() {
        try {
            this.getPreparedStatement().close();
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (Exception e) {
            System.err.println("#SpeedUEV.closeStatement# erreur");
            e.printStackTrace();
        }
    }

    /**
     * @return the cleVehicule
     */
    public int getCleVehicule() {
        return cleVehicule;
    }

    /**
     * @param cleVehicule the cleVehicule to set
     */
    public void setCleVehicule(int cleVehicule) {
        this.cleVehicule = cleVehicule;
    }

    /**
     * @return the dateDebut
     */
    public Date getDateDebut() {
        return dateDebut;
    }

    /**
     * @return the dateFin
     */
    public Date getDateFin() {
        return dateFin;
    }

    /**
     * @return the nbSimilaire
     */
    public int getNbSimilaire() {
        return nbSimilaire;
    }

    /**
     * @return the numeroCarteConducteur
     */
    public String getNumeroCarteConducteur() {
        return numeroCarteConducteur;
    }

    public void setNumeroCarteConducteur(String numeroCarteConducteur) {
        this.numeroCarteConducteur = numeroCarteConducteur;
    }

    /**
     * @return the raisonSpeed
     */
    public int getRaisonSpeed() {
        return raisonSpeed;
    }

    /**
     * @return the typeSpeed
     */
    public int getTypeSpeed() {
        return typeSpeed;
    }

    /**
     * @return the vitesseMax
     */
    public int getVitesseMax() {
        return vitesseMax;
    }

    /**
     * @return the vitesseMoyenne
     */
    public int getVitesseMoyenne() {
        return vitesseMoyenne;
    }

    /**
     * @return the driverId
     */
    public int getDriverId() {
        return driverId;
    }

    /**
     * @param driverId the driverId to set
     */
    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    /**
     * Ecriture de l'anomalie de vitesse dans le flux : l'en-tete 0x35, la taille puis les données
     * @return les données écrites après l'en-tete et la taille, null en cas d'erreur
     */
    public byte[] write(OutputStream out) {
        try {
            // The payload is built in memory first because its length must be written before it.
            ByteArrayOutputStream tmp = new ByteArrayOutputStream();
            // Champ date et heure de début (13 bits de jour, 11 bits de minutes)
            String activite = ConversionTime.dateStringToBinary(ConversionTime.dateToString(this.dateDebut, "yyyy-MM-dd HH:mm:ss"), true);
            // Champ date et heure de fin
            activite += ConversionTime.dateStringToBinary(ConversionTime.dateToString(this.dateFin, "yyyy-MM-dd HH:mm:ss"), true);

            // écriture en octet
            for (int x = 0; x < 6; x++) {
                // Each date field takes 24 bits, so the two dates make 48 bits cut into 6 bytes;
                // each 8-character slice is read as base 2, so "10000010" becomes 130 and is
                // written as byte 0x82.
                tmp.write((byte) Integer.parseInt(activite.substring(x * 8, (x + 1) * 8), 2));
            }
            // type Speed ---> 1 octet
            tmp.write((byte) this.typeSpeed);
            // raison Speed ---> 1 octet
            tmp.write((byte) this.raisonSpeed);
            // Vitesse Max ---> 1 octets
            tmp.write((byte) this.vitesseMax);
            // Vitesse Moy --->  1 octets
            tmp.write((byte) this.vitesseMoyenne);
            // nbr Similaires --->  1 octets
            tmp.write((byte) this.nbSimilaire);
            // numero Carte longeur ---> 1 octets
            tmp.write((byte) this.numeroCarteConducteur.length());
            // numero Carte
            tmp.write(this.numeroCarteConducteur.getBytes());

            // l'en tête
            out.write(OFFSET);
            // octets de taille
            out.write((byte) (tmp.toByteArray().length / 0xFF + 1)); // Taille
            // The two size bytes come from the payload length n: the first is n / 255 + 1 and the
            // second is n cast to a byte, so a 20-byte payload gives 1 then 20.
            out.write((byte) tmp.toByteArray().length); // Taille

            // Each one-byte field keeps only its low 8 bits, so a max speed of 300 is written as
            // 44. The card length byte caps the card at 255 bytes, encoded in the platform's
            // default charset.
            out.write(tmp.toByteArray());

            // Returns only the payload, without header and size bytes, which is the layout read
            // expects as input.
            return tmp.toByteArray();
        } catch (Exception ex) {
            TimsLogger.error("#UevSpeed.write# " + ex);
            ex.printStackTrace();
            // Any failure, a null card number included, is logged and yields null; some bytes may
            // already have reached out by then.
            return null;
        }
    }

    /**
     * Lecture de l'anomalie de vitesse depuis un tampon d'octets
     * @param fileBuffer
     */
    public void read(byte[] fileBuffer) {

        // Rebuilds the 48 date bits as a string of '0' and '1' characters, 8 per byte.
        String tmp = "";
        // Lecture du champ date et heure de début
        for (int x = 0; x < 6; x++) {
            // Adding 0x100 to the unsigned value forces a 9-digit binary string whose leading 1 is
            // then dropped, which keeps leading zeros: byte 5 gives "100000101" then "00000101",
            // and byte -1 becomes 255 and "11111111".
            tmp = tmp + Integer.toBinaryString(0x100 + (fileBuffer[x] < 0 ? fileBuffer[x] + 256 : fileBuffer[x])).substring(1);
        }

        // The start uses the first 24 bits; the end is decoded from substring(24), the last 24
        // bits.
        this.dateDebut = ConversionTime.stringToDate(ConversionTime.binaryToDateString(tmp, true), "yyyy-MM-dd HH:mm:ss");
        // Lecture du champ date et heure de fin
        this.dateFin = ConversionTime.stringToDate(ConversionTime.binaryToDateString(tmp.substring(24), true), "yyyy-MM-dd HH:mm:ss");

        // Record layout after the 6 date bytes is type, reason, max speed, mean speed and similar
        // count, one byte each; the speeds are unsigned. Then come a card length byte and the card characters.
        int offset = 6;
        // type Speed ---> 1 octet
        this.typeSpeed = fileBuffer[offset++];
        // raison Speed ---> 1 octet
        this.raisonSpeed = fileBuffer[offset++];
        // vitesse Max ---> 1 octet
        this.vitesseMax = fileBuffer[offset++] & 0xFF;
        // Vitesse Moy ---> 1 octet
        this.vitesseMoyenne = fileBuffer[offset++] & 0xFF;
        // Nbr similaire ---> 1 octet
        this.nbSimilaire = fileBuffer[offset++];
        // Numero Carte longeur --->  1 octet
        int length = (fileBuffer[offset] >= 0 ? fileBuffer[offset] : (int) fileBuffer[offset] + 256);
        // Type, reason and similar count are stored without masking, so values above 127 come back
        // negative, 200 as -56; the card length is taken unsigned, 0 to 255.
        offset++;
        // Only the card bytes are decoded, so the date bytes before them cannot shift the number.
        this.numeroCarteConducteur = new String(fileBuffer, offset, length);

        // offset now ends one past the last card byte, at 12 + length from the buffer start.
        offset += length;
    }

    /**
     * One tab-separated line of all persisted fields except the key, with dates as yyyy-MM-dd
     * HH:mm:ss; the card number comes after the two speeds and before the similar count.
     */
    public String getSQLString() {
        return (cleVehicule + "\t" + typeSpeed + "\t" + raisonSpeed + "\t" + ConversionTime.dateToString(dateDebut, "yyyy-MM-dd HH:mm:ss") + "\t" + ConversionTime.dateToString(dateFin, "yyyy-MM-dd HH:mm:ss") + "\t" + vitesseMax + "\t" + vitesseMoyenne + "\t" + numeroCarteConducteur + "\t" + nbSimilaire);
    }

    /**
     * Compare le numéro de carte du conducteur passé en paramètre à celle de l'event uev en cours, si le chiffre est différent
     * le numéro est mis a jour
     * @param driver
     * @return <b>TRUE</b> si les numeros sont identiques ou si la mise a jour s'est bien passée,
     * <b>FALSE</b> si la mise à jour à échoué
     */
    public boolean compareAndUpdateCard(Conducteur driver) {

        // A null driver means the stored card is cleared.
        String cardNumber = (driver == null ? null : driver.getNumeroCarte());
        // tracer starts as a bare header and grows only when the card changes; the later check
        // rebuilds the same header to learn whether anything changed.
        String tracer = LanguageTranslator.getString("vehicle.event.speed") + " n° " + this.id + " \n";
        if (Fonctions.fieldChange(this.numeroCarteConducteur, cardNumber)) {
            tracer += LanguageTranslator.getString("driver.cardNumber") + " '" + this.numeroCarteConducteur + "' => '" + "*" + cardNumber + "'\n";
            // The new number is stored with a leading '*', so card 123 becomes *123; a null driver
            // sets it to null.
            setNumeroCarteConducteur((cardNumber == null ? null : "*" + cardNumber));
        }
        if (!tracer.equals(LanguageTranslator.getString("vehicle.event.speed") + " n° " + this.id + " \n")) {
            // The Tracking row is inserted before updateCard runs, so it is recorded even if the
            // update then fails.
            new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2, new java.util.Date(), tracer).insert();
            boolean success = updateCard();

            // Only after the row update succeeds do the offences of the same vehicle between
            // dateDebut and dateFin get the driver's key, or 0 when driver is null.
            if (success) {
                // Gestion des infractions correspondantes
                for (UevOffence toUpdate : UevOffence.load(cleVehicule, dateDebut, dateFin)) {
                    toUpdate.setDriverId((driver == null ? 0 : driver.getCleConducteur()));
                    toUpdate.update();
                }
                return true;

            } else {
                return false;
            }
        }
        // No change: nothing is written and the result is true.
        return true;
    }

    /**
     * Mise à jour de la carte conducteur correspondant à l'infraction en cours
     * @return <b>TRUE</b> si la mise à jour s'est bien passée
     */
    public boolean updateCard() {
        // Writes numeroCarteConducteur to the row whose key is id, which must already have been
        // filled by load or the constructor.
        String sql = "UPDATE " + table + " SET  NUM_CARTE_COND=?  WHERE CLE_SPEED_UEV=?";
        try {
            PreparedStatement statement = this.getConnection().prepareStatement(sql);
            statement.setObject(1, this.numeroCarteConducteur, java.sql.Types.VARCHAR);
            statement.setObject(2, this.id, java.sql.Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            // An UPDATE BddEvent tells listeners that the table changed.
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
            return true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException ex) {
            TimsLogger.error("UEVSpeed.updateCard()#  sql = " + sql + " => " + ex);
        }
        // Reached only after a database error, which has already been reported or logged.
        return false;
    }

    /**
     * Column list for loadList; loadList reads columns by name, so their order here does not
     * matter to it.
     */
    private static String getAllFields() {
        return "CLE_SPEED_UEV, CLE_VEHICULE, DATE_DEBUT, DATE_FIN, TYPE_SPEED, RAISON_SPEED, SPEED_MAX, SPEED_MOY, NUM_CARTE_COND, NBR_SIMILAIRE";
    }

    /**
     * Formats both dates as yyyy-MM-dd HH:mm:ss text and delegates to the string version.
     */
    public static ArrayList<UevSpeed> load(int vehicleId, java.util.Date begin, java.util.Date end, int type) {
        String from = ConversionTime.dateToString(begin, "yyyy-MM-dd HH:mm:ss");
        String to = ConversionTime.dateToString(end, "yyyy-MM-dd HH:mm:ss");
        return (load(vehicleId, from, to, type));
    }

    /**
     * Builds a WHERE clause for loadList, appending each clause with a leading " AND " and cutting
     * the first five characters at the end: vehicle 12 with EVENT_ONLY and no dates gives
     * "CLE_VEHICULE = 12 AND TYPE_SPEED !=99 ".
     */
    public static ArrayList<UevSpeed> load(int vehicleId, String begin, String end, int type) {
        String restriction = "";
        // vehicleId 0 selects every vehicle whose ARCHIVAGE flag matches
        // MainFrameTransport.archivage.
        if (vehicleId != 0) {
            restriction += " AND CLE_VEHICULE = " + vehicleId;
        } else {
            restriction += " AND CLE_VEHICULE IN (SELECT CLE_VEHICULE FROM t_vehicule WHERE ARCHIVAGE = " + (MainFrameTransport.archivage ? "1" : "0") + ")";
        }
        try {
            // Both bounds apply to DATE_DEBUT and are inclusive; a null or empty bound is skipped.
            if (begin != null && !begin.equals("")) {
                restriction += " AND " + "DATE_DEBUT" + " >= " + toSGBDRDate(begin);
            }
            if (end != null && !end.equals("")) {
                restriction += " AND " + "DATE_DEBUT" + " <= " + toSGBDRDate(end);
            }
        } catch (IllegalArgumentException ex) {
            // A bound that Timestamp.valueOf cannot parse makes the whole call return an empty
            // list, and no query runs.
            TimsLogger.warn("UevSpeed.load()  : " + ex);
            return (new ArrayList<UevSpeed>());
        }
        if (type == EVENT_ONLY) {
            restriction += " AND TYPE_SPEED !=99 "; // 99 != Pas d'anomalies
        }
        // restriction is never empty here, since the vehicle clause is always added, so
        // substring(5) always strips a leading " AND ".
        if (!restriction.equals("")) {
            restriction = restriction.substring(5);
        }
        return (loadList(restriction));
    }

    /**
     * Timestamp.valueOf throws IllegalArgumentException for text that is not in yyyy-mm-dd
     * hh:mm:ss[.f] form; a parsed value is reformatted without fractions before BddTransport turns
     * it into the database's date literal.
     */
    private static String toSGBDRDate(String date) {
        Timestamp parsed = Timestamp.valueOf(date.trim());
        return BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(parsed, "yyyy-MM-dd HH:mm:ss"), false);
    }

    /**
     * Runs a SELECT with filters pasted as-is after WHERE, or no WHERE when filters is null or
     * empty, and returns rows sorted by start time. Any exception is logged, and the rows read so
     * far are returned.
     */
    public static ArrayList<UevSpeed> loadList(String filters) {
        ArrayList<UevSpeed> liste = new ArrayList<UevSpeed>();
        String sql = "SELECT " + getAllFields() + " FROM " + table.toString() + ((filters != null && !filters.equals("")) ? " WHERE " + filters : "") + " ORDER BY DATE_DEBUT";
        ResultSet rs = null;
        try {
            // The query run is timed through Transport.ps between startOperation and endOperation.
            Transport.ps.startOperation();
            Statement stm = MainElement.getConnection().createStatement();
            rs = stm.executeQuery(sql);
            Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête infraction uev", "#UevSpeed.load() => %s# sql = " + sql, 1);
            while (rs.next()) {
                // Type and reason are read from their selected columns.
                UevSpeed toAdd = new UevSpeed(
                        rs.getInt("CLE_SPEED_UEV"),
                        rs.getInt("CLE_VEHICULE"),
                        rs.getTimestamp("DATE_DEBUT"),
                        rs.getTimestamp("DATE_FIN"),
                        rs.getInt("TYPE_SPEED"), rs.getInt("RAISON_SPEED"),
                        rs.getInt("SPEED_MAX"),
                        rs.getInt("SPEED_MOY"),
                        rs.getString("NUM_CARTE_COND"),
                        rs.getInt("NBR_SIMILAIRE"));
                liste.add(toAdd);
            }
            rs.close();
            stm.close();
        } catch (Exception ex) {
            TimsLogger.warn("UevSpeed.load()  : " + ex);
            ex.printStackTrace();
            TimsLogger.error("sql = " + sql);
        }
        return (liste);
    }

    /**
     * Looser match than equals: same vehicle and same max speed, with either the same start or the
     * same end time.
     */
    public boolean like(UevSpeed object) {
        if ((object.getDateDebut().equals(this.dateDebut) || object.getDateFin().equals(this.dateFin)) && object.getCleVehicule() == this.cleVehicule) {
            if (object.getVitesseMax() == this.vitesseMax) {
                return (true);

            }
        }
        return false;
    }
}
