package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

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

/**
 * Classe UevEventsFaults (UEV_EVENT_FAULT) La classe mère est MainElement <br>
 * Elle contient les evenements et anomalies détectées par la VU
 * 
 */
public class UevEventsFaults extends MainElement {

    /**
     * offset des champs
     */
    public static final int OFFSET = 51;
    /**
     * Table UEV_EVENT_FAULT
     */
    public static final String table = "UEV_EVENT_FAULT";
    private int id;
    /**
     * Clé du véhicule
     */
    private int vehicleId; // cle du vehicule
    /**
     * Date de début du diag
     */
    private Date begin; // Date de début du diagnostic
    /**
     * Date de fin du diag
     */
    private Date end; // Date de fin du diagnostic
    /**
     * Type d'évènement
     */
    private int typeId; // Type d'evenement
    /**
     * raison de l'évènement
     */
    private int purposeId; // Raison de l'evenement
    /**
     * Numéro de la carte Conducteur au début du diag
     */
    private String driverCardBegin; // Numéro de la carte conducteur au début du diagnostic
    /**
     * Numéro de la carte codriver au début du diag
     */
    private String codriverCardBegin; // Numéro de la carte codriver au début du diagnostic
    /**
     * Numéro de la carte Conducteur à la fin du diag
     */
    private String driverCardEnd; // Numéro de la carte conducteur à la fin du diagnostic
    /**
     * Numéro de la carte codriver à la fin du diag
     */
    private String codriverCardEnd; // Numéro de la carte codriver à la fin du diagnostic
    /**
     * Clé de similarité
     */
    private int similar = 0; // cle de similarité

    /**
     * Constructeur
     */
    public UevEventsFaults() {
    }

    /**
     * Constructeur
     * 
     * @param id                  Clé
     * @param vehicleId           Clé du véhicule
     * @param begin               Date de début du diag
     * @param end                 Date de fin du diag
     * @param typeId              Type d'évènement
     * @param purposeId           raison de l'évènement
     * @param driverCardBegin     Numéro de la carte Conducteur au début du diag
     * @param codriverCardBegin   Numéro de la carte codriver au début du diag
     * @param driverCardEnd       Numéro de la carte Conducteur à la fin du diag
     * @param codriverCardEnd     Numéro de la carte codriver à la fin du diag
     * @param similar             Clé de similarité
     */
    public UevEventsFaults(int id, int vehicleId, Date begin, Date end, int typeId, int purposeId,
            String driverCardBegin, String codriverCardBegin, String driverCardEnd, String codriverCardEnd,
            int similar) {
        super();
        this.id = id;
        this.vehicleId = vehicleId;
        this.begin = begin;
        this.end = end;
        this.typeId = typeId;
        this.purposeId = purposeId;
        this.driverCardBegin = driverCardBegin;
        this.codriverCardBegin = codriverCardBegin;
        this.driverCardEnd = driverCardEnd;
        this.codriverCardEnd = codriverCardEnd;
        this.similar = similar;
    }

    /**
     * Affecte les valeurs des champs
     * 
     * @param vehicleId           Clé du véhicule
     * @param begin               Date de début du diag
     * @param end                 Date de fin du diag
     * @param typeId              Type d'évènement
     * @param purposeId           raison de l'évènement
     * @param driverCardBegin     Numéro de la carte Conducteur au début du diag
     * @param codriverCardBegin   Numéro de la carte codriver au début du diag
     * @param driverCardEnd       Numéro de la carte Conducteur à la fin du diag
     * @param codriverCardEnd     Numéro de la carte codriver à la fin du diag
     * @param similar             Clé de similarité
     */
    public void set(int vehicleId, Date begin, Date end, int typeId, int purposeId, String driverCardBegin,
            String codriverCardBegin, String driverCardEnd, String codriverCardEnd, int similar) {

        this.vehicleId = vehicleId;
        this.begin = begin;
        this.end = end;
        this.typeId = typeId;
        this.purposeId = purposeId;
        this.driverCardBegin = driverCardBegin;
        this.codriverCardBegin = codriverCardBegin;
        this.driverCardEnd = driverCardEnd;
        this.codriverCardEnd = codriverCardEnd;
        this.similar = similar;
    }

    @Override
    public boolean equals(Object object) {
        // Two events are equal when they share begin, type and vehicle. The end date, purpose and
        // cards are ignored, and a null begin on the other object throws.
        if (object instanceof UevEventsFaults && ((UevEventsFaults) object).getBegin().equals(begin)
                && ((UevEventsFaults) object).getTypeId() == typeId
                && ((UevEventsFaults) object).getVehicleId() == vehicleId) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // The hash uses only vehicle and begin, a subset of the equals fields, so equal objects
        // hash alike; begin must not be null. For example, vehicle 5 with a begin hash of 100
        // gives 23 * (3 + 5 + 100) = 2484.
        hash = 23 * (hash + this.vehicleId + this.begin.hashCode());
        return hash;
    }

    /**
     * Load l'enregistrement
     */
    public boolean load(int cle, Date day) {
        boolean toReturn = false;
        ResultSet rs = null;
        // Looks up by vehicle and exact begin instant. If several rows match, the loop keeps the
        // last one.
        String sql = "SELECT " + getAllFields() + " FROM " + table + " " + "WHERE VEHICLE_ID=? AND BEGIN = ?";
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, cle, java.sql.Types.INTEGER);
            statement.setObject(2, day, java.sql.Types.TIMESTAMP);
            rs = statement.executeQuery();
            while (rs.next()) {
                id = rs.getInt("ID");
                vehicleId = rs.getInt("VEHICLE_ID");
                // getTimestamp here, as in the list loader, keeps the time of day
                // of begin and end after loading.
                begin = rs.getTimestamp("BEGIN");
                end = rs.getTimestamp("END");
                typeId = rs.getInt("TYPE_ID");
                purposeId = rs.getInt("PURPOSE_ID");
                driverCardBegin = rs.getString("DRIVER_CARD_BEGIN");
                driverCardEnd = rs.getString("DRIVER_CARD_END");
                codriverCardBegin = rs.getString("CODRIVER_CARD_BEGIN");
                codriverCardEnd = rs.getString("CODRIVER_CARD_END");
                similar = rs.getInt("SIMILAR");
                toReturn = true;
            }
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException ex) {
            TimsLogger.warn("#EventsFaultUev.load()# " + ex);
        } finally {
            // The statement field is shared with MainElement, so this closes whatever statement
            // was last prepared on this object.
            try { // ferme la requête
                if (statement != null) {
                    statement.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException ex2) {
            }
        }

        return toReturn;
    }

    /**
     * Methode d'insertion en bdd
     */
    public void insert() {
        String sql = "";
        if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
            // On Oracle the ID comes from the sequence GEN_UEV_EVENT_FAULT, so the full column
            // list is kept and the ten placeholders cover every column after ID. Any value of
            // SGBDR other than "oracle" or "mysql" leaves sql empty.
            sql = "INSERT INTO " + table + " (" + getAllFields() + ") " + "VALUES (" + "GEN_"
                    + table.toUpperCase() + ".nextval,?,?,?,?,?,?,?,?,?,?)";
        }
        if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
            // MySQL fills ID itself, so the column list drops its first entry by cutting up to the
            // first comma, and the ten placeholders line up with the remaining ten columns in
            // getAllFields() order. Reordering getAllFields() means reordering the binds below
            // too.
            sql = "INSERT INTO " + table + " ("
                    + getAllFields().substring(getAllFields().indexOf(",") + 1) + ") "
                    + "VALUES (?,?,?,?,?,?,?,?,?,?)";
        }
        try {
            statement = getConnection().prepareStatement(sql);
            // Bind order follows getAllFields() without ID: vehicle, type, purpose, begin, end,
            // then driver begin, driver end, codriver begin, codriver end, similar. This is not
            // the constructor's order, which puts both codriver begin and driver end between the
            // two driver fields.
            statement.setObject(1, vehicleId, java.sql.Types.INTEGER);
            statement.setObject(2, typeId, java.sql.Types.INTEGER);
            statement.setObject(3, purposeId, java.sql.Types.INTEGER);
            // begin and end must be non-null here; a null end throws NullPointerException, which
            // the SQLException handler does not catch.
            statement.setTimestamp(4, new Timestamp(begin.getTime()));
            statement.setTimestamp(5, new Timestamp(end.getTime()));
            statement.setObject(6, driverCardBegin, java.sql.Types.VARCHAR);
            statement.setObject(7, driverCardEnd, java.sql.Types.VARCHAR);
            statement.setObject(8, codriverCardBegin, java.sql.Types.VARCHAR);
            statement.setObject(9, codriverCardEnd, java.sql.Types.VARCHAR);
            statement.setObject(10, similar, java.sql.Types.INTEGER);

            statement.executeUpdate();
            // Listeners are told only after the row is written.
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));

        } catch (SQLException e) {
            // Insert failures are printed but not rethrown, and no change event is fired, so the
            // caller cannot tell the row was not written.
            System.err.println("#EventsFaultUev.insert# erreur");
            System.err.print("VehicleId : " + vehicleId + " typeId : " + typeId + " purposeId : " + purposeId
                    + " driverCardBegin : " + driverCardBegin + " driverCardEnd : " + driverCardEnd
                    + " codriverCardBegin : " + codriverCardBegin + " codriverCardEnd : " + codriverCardEnd);
            e.printStackTrace();
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Met à jour en bdd le numéro de la carte Conducteur au début de l'évènement
     * 
     * @return Boolean - Mise à jour ok ?
     */
    public boolean updateCard() {

        // Only DRIVER_CARD_BEGIN is written, keyed by ID, so id must have been set by the
        // constructor or by load() first; with id 0 no row matches.
        String sql = "UPDATE " + table + " SET "
                + " DRIVER_CARD_BEGIN=? "
                + " WHERE ID=?";
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, driverCardBegin, java.sql.Types.VARCHAR);
            statement.setObject(2, id, java.sql.Types.INTEGER);
            statement.executeUpdate();
            // The statement is closed only on success; on an exception it stays open until the
            // next reuse.
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
            return true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException ex) {
            TimsLogger.error("update()#  sql = " + sql + " => " + ex);
            return false;
        }
        return false;
    }

    /**
     * Compare et met a jour cette entité avec le conducteur en paramètre
     * 
     * @param driver Conducteur qui (devrait) leur correspondre
     * 
     * @return Opération réalisée avec succes
     **/
    public boolean compareAndUpdateCard(Conducteur driver) {
        /** Mise a jour si necessaire du numero de carte du conducteur **/
        String cardNumber = driver == null ? null : driver.getNumeroCarte();
        // tracer starts with a fixed header. If it is unchanged afterwards, the card did not
        // differ, and the method returns true without tracking or writing.
        String tracer = LanguageTranslator.getString("vehicle.event.type") + " n° " + id + " (" + begin + ") \n";
        // A stored card is written with a leading "*" to mark it as set by this matching. A null
        // driver or card clears it instead, though the trace text still shows "*null".
        if (Fonctions.fieldChange(driverCardBegin, cardNumber)) {
            tracer = tracer + LanguageTranslator.getString("driver.cardNumber") + " '" + driverCardBegin + "'"
                    + " => '" + "*" + cardNumber + "'\n";
            setDriverCardBegin(cardNumber == null ? null : "*" + cardNumber);
        }
        /** Fin de la mise a jour du numero de carte du conducteur **/
        if (tracer.equals(LanguageTranslator.getString("vehicle.event.type") + " n° " + id + " (" + begin + ") \n"))
            return true;
        // tracks
        new Tracking(0, ConnexionSettings.getInstance().getUserCle(), UevEventsFaults.table, 2, new Date(), tracer)
                .insert();
        // The tracking row is inserted before the update, so it exists even when updateCard()
        // fails and false is returned.
        if (updateCard()) {
            // Only for the event type whose label equals eventType.04 are offences and speeds in
            // [begin, end] reassigned. Offences get the driver key, or 0 when there is no driver.
            if (Fonctions.getLibelleEventFault(getTypeId()).equals(LanguageTranslator.getString("eventType.04"))) {
                /** Sur cet évènement, on met à jour les infractions et excès de vitesse **/
                ArrayList<UevOffence> toUpdate = UevOffence.load(vehicleId, begin, end);
                for (UevOffence offence : toUpdate) {
                    offence.setDriverId(driver == null ? 0 : driver.getCleConducteur());
                    offence.update();
                }
                /**
                 * On a trouvé ou non le conducteur associé à cet excès de vitesse puis
                 * traitement des vitesses affectées à la carte
                 **/
                ArrayList<UevSpeed> speedy = UevSpeed.load(vehicleId, begin, end, 0);
                // Each speed compares and updates its own card against the same driver; their
                // results are not checked.
                for (UevSpeed speed : speedy) {
                    speed.compareAndUpdateCard(driver);
                }
            }
        } else
            return false;
        return true;
    }

    /**
     * Get la clé du véhicule
     * 
     * @return the cle Clé du véhicule
     */
    public int getVehicleId() {
        return vehicleId;
    }

    /**
     * Set la clé du véhicule
     * 
     * @param cleVehicule the cleVehicule to set Clé du véhicule
     */
    public void setVehicleId(int cleVehicule) {
        this.vehicleId = cleVehicule;
    }

    /**
     * Get la date de début de l'évènement
     * 
     * @return Date de début de l'évènement
     */
    public Date getBegin() {
        return begin;
    }

    /**
     * Set la date de début de l'évènement
     * 
     * @param begin Date de début de l'évènenent
     */
    public void setBegin(Date begin) {
        this.begin = begin;
    }

    /**
     * Get la date de fin de l'évènement
     * 
     * @return Date de fin de l'évènement
     */
    public Date getEnd() {
        return end;
    }

    /**
     * Set la date de fin de l'évènement
     * 
     * @param end Date de fin de l'évènement
     */
    public void setEnd(Date end) {
        this.end = end;
    }

    /**
     * Récupère la clé de similarité
     * 
     * @return int - Clé de similarité
     */
    public int getSimilar() {
        return similar;
    }

    /**
     * Set la clé de similarité
     * 
     * @param nbSimilaire Clé de similarité
     */
    public void setSimilar(int nbSimilaire) {
        this.similar = nbSimilaire;
    }

    /**
     * Get le numéro de la carte Conducteur au début de l'évènement
     * 
     * @return the numeroCarteConducteurDebut Numéro de la carte Conducteur au début
     *         de l'évènement
     */
    public String getDriverCardBegin() {
        return driverCardBegin;
    }

    /**
     * Set le numéro de la carte Conducteur au début de l'évènement
     * 
     * @param numeroCarteConducteurDebut the numeroCarteConducteurDebut to set
     *                                   Numéro de la carte Conducteur au début de
     *                                   l'évènement
     */
    public void setDriverCardBegin(String numeroCarteConducteurDebut) {
        this.driverCardBegin = numeroCarteConducteurDebut;
    }

    /**
     * Get le numéro de la carte Conducteur à la fin de l'évènement
     * 
     * @return the numeroCarteConducteurFin Numéro de la carte Conducteur à la fin de
     *         l'évènement
     */
    public String getDriverCardEnd() {
        return driverCardEnd;
    }

    /**
     * Set le numéro de la carte Conducteur à la fin de l'évènement
     * 
     * @param numeroCarteConducteurFin the numeroCarteConducteurFin to set Numéro de
     *                                 la carte Conducteur à la fin de l'évènement
     */
    public void setDriverCardEnd(String numeroCarteConducteurFin) {
        this.driverCardEnd = numeroCarteConducteurFin;
    }

    /**
     * Get le numéro de la carte Convoyeur au début de l'évènement
     * 
     * @return the numeroCarteConvoyeurDebut Numéro de la carte Convoyeur au début
     *         de l'évènement
     */
    public String getCodriverCardBegin() {
        return codriverCardBegin;
    }

    /**
     * Set le numéro de la carte Convoyeur au début de l'évènement
     * 
     * @param numeroCarteConvoyeurDebut the numeroCarteConvoyeurDebut to set
     *                                  Numéro de la carte Convoyeur au début de
     *                                  l'évènement
     */
    public void setCodriverCardBegin(String numeroCarteConvoyeurDebut) {
        this.codriverCardBegin = numeroCarteConvoyeurDebut;
    }

    /**
     * Get le numéro de la carte Convoyeur à la fin de l'évènement
     * 
     * @return the numeroCarteConvoyeurFin Numéro de la carte Convoyeur à la fin de
     *         l'évènement
     */
    public String getCodriverCardEnd() {
        return codriverCardEnd;
    }

    /**
     * Set le numéro de la carte Convoyeur à la fin de l'évènement
     * 
     * @param numeroCarteConvoyeurFin the numeroCarteConvoyeurFin to set Numéro de
     *                                la carte Convoyeur à la fin de l'évènement
     */
    public void setCodriverCardEnd(String numeroCarteConvoyeurFin) {
        this.codriverCardEnd = numeroCarteConvoyeurFin;
    }

    /**
     * Get la raison de l'évènement/défaut
     * 
     * @return the raisonEvenement Raison de l'évènement/défaut
     */
    public int getPurposeId() {
        return purposeId;
    }

    /**
     * Set la raison de l'évènement/défaut
     * 
     * @param raisonEvenement the raisonEvenement to set Raison de l'évènement/défaut
     */
    public void setPurposeId(int raisonEvenement) {
        this.purposeId = raisonEvenement;
    }

    /**
     * Get le type de l'évènement/défaut
     * 
     * @return the typeEvenement Type de l'évènement/défaut
     */
    public int getTypeId() {
        return typeId;
    }

    /**
     * Set le type de l'évènement/défaut
     * 
     * @param typeEvenement the typeEvenement to set Type de l'évènement/défaut
     */
    public void setTypeId(int typeEvenement) {
        this.typeId = typeEvenement;
    }

    /**
     * Get les valeurs des champs séparées par des tabulations
     */
    public String getSQLString() {
        // The fields are tab-separated in an order different from getAllFields(): the codriver
        // begin card comes before the driver end card.
        return vehicleId + "\t" + typeId + "\t" + purposeId + "\t"
                + ConversionTime.dateToString(begin, "yyyy-MM-dd HH:mm:ss") + "\t"
                + ConversionTime.dateToString(end, "yyyy-MM-dd HH:mm:ss") + "\t" + driverCardBegin + "\t"
                + codriverCardBegin + "\t" + driverCardEnd + "\t" + codriverCardEnd + "\t" + similar;
    }

    /**
     * Get la liste des Champs à récupérer lors d'une requête
     * 
     * @return String - Liste des champs séparés par des virgules
     */
    private static String getAllFields() {
        // ID must stay first: the MySQL insert strips everything up to the first comma, and the
        // insert binds depend on this order.
        return "ID, VEHICLE_ID, TYPE_ID, PURPOSE_ID, BEGIN, END, DRIVER_CARD_BEGIN, DRIVER_CARD_END, CODRIVER_CARD_BEGIN, CODRIVER_CARD_END, SIMILAR";
    }

    /**
     * Load the list of this EventsFaultUevs with params
     * 
     * @param vehicleId
     * @param begin
     * @param end
     * @return ArrayList
     */
    public static ArrayList<UevEventsFaults> load(int vehicleId, String begin, String end) {
        // Rows come back ordered by vehicle, then begin.
        ArrayList<UevEventsFaults> liste = new ArrayList<UevEventsFaults>();
        String restriction = "";
        // Restrictions
        if (vehicleId != 0) {
            restriction += " AND VEHICLE_ID = " + vehicleId;
        } else {
            // A vehicle key of 0 means all vehicles, limited to those whose archive flag matches
            // the current MainFrameTransport.archivage mode.
            restriction += " AND VEHICLE_ID IN (SELECT CLE_VEHICULE FROM t_vehicule WHERE ARCHIVAGE = "
                    + (MainFrameTransport.archivage ? "1" : "0") + ")";
        }
        // Empty or null bounds are skipped. Both bounds filter on BEGIN, so an event that starts
        // before begin is left out even if it ends inside the range.
        if (begin != null && !begin.equals("")) {
            restriction += " AND BEGIN >= " + BddTransport.getDateStringToSGBDR(begin, false);
        }
        if (end != null && !end.equals("")) {
            restriction += " AND BEGIN <= " + BddTransport.getDateStringToSGBDR(end, false);
        }

        String sql = "SELECT " + getAllFields() + " FROM " + table;
        if (!restriction.equals("")) {
            // Every restriction starts with " AND " (five characters), so substring(5) drops the
            // leading one. The vehicle clause is always added, so a WHERE clause is always
            // present.
            sql += " WHERE " + restriction.substring(5);
        }
        sql += " ORDER BY VEHICLE_ID, BEGIN";
        ResultSet rs = null;
        try {
            // The whole query runs as one timed operation for the performance scanner; only the
            // query is timed, not the row loop.
            Transport.ps.startOperation();
            Statement stm = getConnection().createStatement();
            rs = stm.executeQuery(sql);
            Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête evenements/anomalie uev",
                    "#UevEventsFaults.load() => %s# sql = " + sql, 1);
            while (rs.next()) {
                liste.add(new UevEventsFaults(rs.getInt("ID"), rs.getInt("VEHICLE_ID"), rs.getTimestamp("BEGIN"),
                        rs.getTimestamp("END"), rs.getInt("TYPE_ID"), rs.getInt("PURPOSE_ID"),
                        rs.getString("DRIVER_CARD_BEGIN"), rs.getString("CODRIVER_CARD_BEGIN"),
                        rs.getString("DRIVER_CARD_END"), rs.getString("CODRIVER_CARD_END"), rs.getInt("SIMILAR")));
            }
            rs.close();
            stm.close();
        } catch (Exception ex) {
            TimsLogger.warn("UevEventsFaults.load()  : " + ex);
            ex.printStackTrace();
            TimsLogger.debug("sql = " + sql);
        }

        return liste;
    }

}
