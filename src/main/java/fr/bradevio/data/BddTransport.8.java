package fr.bradevio.data;

import com.mysql.jdbc.CommunicationsException;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Vehicule;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Date;
import transpo.system.TimsLogger;

/**
 * Exports driver and vehicle data to tab-separated text files and deletes driver data, optionally
 * limited to a date range. Queries run on the connection that getConnection() supplies.
 */
public class BddTransport extends LBasedData {

    public void saveDriverActivityConflitAnalyse(Conducteur conducteur, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        // The file name is appended with a backslash separator, so savePath is expected without a
        // trailing separator. The result then goes through addSlashes before use. This pattern is
        // the same in every save method here.
        String fichier = savePath + "\\conflitAnalyse.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT CLE_TYPE_ACTIV,HEURE_DEBUT,HEURE_FIN,DUREE_EN_MINUTE, ETAT_CARTE,SOURCE,ANNEE_ACTIVITE,ETAT_CONDUITE,LECTEUR,CLE_DISQUE,NOM_SOURCE FROM t_activite_conflit_analyse WHERE CLE_CHAUFFEUR = ?";
        // The date filter is added only when dateDebut is non-null. In that case dateFin must also
        // be non-null, because the executor binds both dates.
        if (dateDebut != null) {
            sql += " AND ANNEE_ACTIVITE BETWEEN ? AND ?";
        }

        saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut,
            dateFin);
    }

    public void saveDriverActivityConflitBase(Conducteur conducteur, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\conflitBase.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT CLE_TYPE_ACTIV,HEURE_DEBUT,HEURE_FIN,DUREE_EN_MINUTE, ETAT_CARTE,SOURCE,ANNEE_ACTIVITE,ETAT_CONDUITE,LECTEUR,CLE_DISQUE,NOM_SOURCE FROM t_activite_conflit_base WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND ANNEE_ACTIVITE BETWEEN ? AND ?";
        }

        saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut,
            dateFin);
    }

    public void saveDriverHistorisedActivity(Conducteur conducteur, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\activiteHistorisée.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT CLE_TYPE_ACTIV,HEURE_DEBUT,HEURE_FIN,DUREE_EN_MINUTE, ETAT_CARTE,SOURCE,ANNEE_ACTIVITE,ETAT_CONDUITE,LECTEUR FROM t_historique_activite WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND ANNEE_ACTIVITE BETWEEN ? AND ?";
        }

        saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut,
            dateFin);
    }

    public void saveDriverDay(Conducteur conducteur, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\jour.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT DATE_JOUR,JOUR,CONDUITE,TRAVAIL,DISPO,REPOS,DOUBLE_EQUIP,AUTRE,EVENEMENT,DISTANCE,CUMUL_T_C_D_DE,CLE_AGENCE,HEURE_DEBUT,HEURE_FIN,HEURE_NUIT FROM t_jour WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_JOUR BETWEEN ? AND ?";
        }

        saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut,
            dateFin);
    }

    public void saveDriverChangedDay(Conducteur conducteur, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\jourModifié.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT DATE_JOUR,JOUR,CONDUITE,TRAVAIL,DISPO,REPOS,DOUBLE_EQUIP,AUTRE,EVENEMENT,DISTANCE,CUMUL_T_C_D_DE,CLE_AGENCE,HEURE_DEBUT,HEURE_FIN,HEURE_NUIT FROM t_jour_modifie WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_JOUR BETWEEN ? AND ?";
        }

        saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut,
            dateFin);
    }

    public void saveDriverDeletedDay(Conducteur conducteur, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\jourSupprime.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT CLE_JOUR, DATE_SUPPRESSION, COMMENTAIRE, CLE_USER FROM t_suppression WHERE CLE_JOUR IN (SELECT CLE_JOUR FROM t_jour WHERE CLE_CHAUFFEUR = ? AND SUPPRESSION=1";
        if (dateDebut != null) {
            sql += " AND DATE_JOUR BETWEEN ? AND ?)";
        } else {
            sql += ")";
        }

        saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut,
            dateFin);
    }

    public void saveDriverService(Conducteur conducteur, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\service.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT DATE_DEBUT, DATE_FIN, HEURE_DEBUT, HEURE_FIN, CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIPAGE, INCONNU, EVENEMENT, SERVICE, REPOS_JOURNALIER, AMPLITUDE, HEURE_NUIT, FRAIS, DISTANCE FROM t_service WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_DEBUT BETWEEN ? AND ?";
        }

        saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut,
            dateFin);
    }

    public void saveDriverComment(Conducteur conducteur, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\commentaire.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT DATE_JOUR,COMM_ASS FROM t_lien_jour_commass WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_JOUR BETWEEN ? AND ?";
        }

        saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut,
            dateFin);
    }

    public void saveDriverUsed(Conducteur conducteur, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\priseVehicule.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT CLE_VEHICULE, PRENOM, NOM, NUMERO_CARTE, IMMATRICULATION, DATE_DEBUT, KM_DEBUT, DATE_FIN, KM_FIN, SOURCE FROM driver_vehicle_used WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_DEBUT BETWEEN ? AND ?";
        }

        saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut,
            dateFin);
    }

    public void saveDriverInfraction(Conducteur conducteur, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\infraction.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT \"DATE\", HEURE_DEPASSEMENT, NUM_INFRACTIONS ,SEUIL_CONSTATE, BRUTE FROM t_infractions WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND \"DATE\" BETWEEN ? AND ?";
        }

        saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut,
            dateFin);
    }

    public void saveDriverFrais(Conducteur conducteur, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\frais.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT DATE_JOUR,CLE_FRAIS,MONTANT,ETRANGER FROM t_lien_jour_frais WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_JOUR BETWEEN ? AND ?";
        }

        saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut,
            dateFin);
    }

    public void saveDriverCardDownload(Conducteur conducteur, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\telechargement.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT DATE_TELECHARGEMENT, NOM_FICHIER FROM t_telechargement WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_TELECHARGEMENT BETWEEN ? AND ?";
        }

        saveStatementConducteurExecution(sql, conducteur, fichier, dateDebut,
            dateFin);
    }

    /**
     * Runs a driver-keyed DELETE or UPDATE. Parameter 1 is the driver key as an INTEGER;
     * parameters 2 and 3 are bound only when dateDebut is non-null. The SQL must therefore hold
     * one placeholder without dates and three with them. When dateDebut is set, dateFin must be
     * set too. Connection loss is reported through showTimeout(); any other failure is only logged
     * with the SQL text, and the caller is not told.
     */
    public void deleteStatementConducteurExecution(String sql, Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        try {

            PreparedStatement stm = getConnection()
                .prepareStatement(sql);
            // Binding with an explicit INTEGER type lets a null key be sent as SQL NULL rather
            // than failing on type inference.
            stm.setObject(1, conducteur.getCleConducteur(), java.sql.Types.INTEGER);
            if (dateDebut != null) {
                // java.sql.Date keeps only the day, so BETWEEN compares whole days and includes
                // both ends.
                stm.setDate(2, new java.sql.Date(dateDebut.getTime()));
                stm.setDate(3, new java.sql.Date(dateFin.getTime()));
            }
            stm.executeUpdate();

        } //Fin try
        catch (CommunicationsException ex) {

            ex.printStackTrace();
            showTimeout();
        } //Fin timeout
        catch (Exception ex) {
            TimsLogger.error(
                "#deleteStatementConducteurExecution()# " + ex.getMessage()
                + " - Erreur sql = " + sql);
        } //Fin catch Exception
    }

    /**DELETE*/
    public void delDriverConflit(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        String sql
            = 
            "DELETE FROM t_conflit WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_CONFLIT BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    public void delDriverActivityConflitAnalyse(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        String sql
            = 
            "DELETE FROM t_activite_conflit_analyse WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND ANNEE_ACTIVITE BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    public void delDriverActivityConflitBase(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        String sql
            = "DELETE FROM t_activite_conflit_base WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND ANNEE_ACTIVITE BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    public void delDriverHistorisedActivity(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        String sql = "DELETE FROM t_historique_activite WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND ANNEE_ACTIVITE BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    public void delDriverDay(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        String sql = "DELETE FROM t_jour WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_JOUR BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    public void delDriverChangedDay(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        String sql = "DELETE FROM t_jour_modifie WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_JOUR BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    public void delDriverDeletedDay(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        String sql
            = 
            "DELETE FROM t_suppression WHERE CLE_JOUR IN (SELECT CLE FROM t_jour WHERE CLE_CHAUFFEUR = ? AND SUPPRESSION=1";
        // The closing parenthesis is added in both branches so the date filter stays inside the
        // subquery on t_jour.
        if (dateDebut != null) {
            sql += " AND DATE_JOUR BETWEEN ? AND ?)";
        } else {
            sql += ")";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    public void delDriverService(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        String sql = "DELETE FROM t_service WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_DEBUT BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    public void delDriverComment(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        String sql
            = "DELETE FROM t_lien_jour_commass WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_JOUR BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    public void delDriverPlaces(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        // This table uses DRIVER_ID and DATE_CHANGE instead of CLE_CHAUFFEUR. The executor still
        // binds the driver key as parameter 1.
        String sql = "DELETE FROM place WHERE DRIVER_ID = ?";
        if (dateDebut != null) {
            sql += " AND DATE_CHANGE BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    public void delDriverUsed(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        String sql
            = "DELETE FROM driver_vehicle_used WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_DEBUT BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);

        // This runs after the driver_vehicle_used delete as a separate statement, with no
        // transaction joining the two. If it fails, the delete has already happened. Rows are
        // detached by setting the driver key to 0 rather than being removed.
        sql
            = 
            "UPDATE vehicle_used SET CLE_CHAUFFEUR = 0 WHERE CLE_CHAUFFEUR = ?";
        // Uses the same date filter as the delete above, so only the vehicle uses in that period
        // are detached.
        if (dateDebut != null) {
            sql += " AND DATE_DEBUT BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    public void delDriverInfraction(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        String sql = "DELETE FROM t_infractions WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND \"DATE\" BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    public void delDriverCardDownload(Conducteur conducteur, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        String sql
            = "DELETE FROM t_telechargement WHERE CLE_CHAUFFEUR = ?";
        if (dateDebut != null) {
            sql += " AND DATE_TELECHARGEMENT BETWEEN ? AND ?";
        }

        deleteStatementConducteurExecution(sql, conducteur, dateDebut, dateFin);
    }

    /**
     * Removes the driver row itself and never filters by date. The dependent tables are handled by
     * the del* methods above, which callers run separately.
     */
    public void delDriverInformation(Conducteur conducteur) {
        String sql = "DELETE FROM t_conducteur WHERE CLE_CHAUFFEUR = ?";
        deleteStatementConducteurExecution(sql, conducteur, null, null);
    }

    /**
     * Runs a vehicle-keyed query and writes each row to the file at savePath as tab-separated
     * column values, one row per line ending in CRLF. Parameter 1 is always the vehicle key;
     * parameters 2 and 3 are bound only when dateDebut is non-null, so the SQL must then hold
     * exactly two more placeholders. When dateDebut is set, dateFin must also be set, since its
     * getTime() is called without a check. An empty result still creates or truncates the file,
     * leaving it empty.
     */
    public void saveStatementVehiculeExecution(String sql, Vehicule vehicule, String savePath, 
        java.util.Date dateDebut, java.util.Date dateFin) {
        
        try {

            PreparedStatement stm = getConnection()
                .prepareStatement(sql);
            stm.setObject(1, vehicule.getCleVehicule(), java.sql.Types.INTEGER);
            if (dateDebut != null) {
                stm.setDate(2, new java.sql.Date(dateDebut.getTime()));
                stm.setDate(3, new java.sql.Date(dateFin.getTime()));
            }
            //EXECUTE
            ResultSet rs = stm.executeQuery();
            
            PrintWriter ecrivain = new PrintWriter(new BufferedWriter(
                    new FileWriter(savePath)));

            ResultSetMetaData rsmd = rs.getMetaData();
            int columnNumber = rsmd.getColumnCount();
            // Null columns are written as the text "null", because getString returns null and
            // string concatenation turns it into that word.
            while (rs.next()) {
                
                String line = "";
                for (int x = 1; x <= columnNumber; x++) 
                {
                    line += rs.getString(x);
                    // A tab separates columns but does not follow the last one. For example, a
                    // three-column row "a","b","c" gives "a\tb\tc\r\n".
                    if (x != columnNumber) {
                        line += "\t";
                    }
                }

                // The line end is fixed to CRLF whatever the platform is, matching the backslash
                // separators used in the file paths.
                ecrivain.print(line + "\r\n");
                // Each row is flushed as it is written, so rows already written stay in the file
                // even if a later getString throws.
                ecrivain.flush();
                
            }

            ecrivain.close();
            stm.close();

        } //Fin try
        catch (CommunicationsException ex) {

            ex.printStackTrace();
            showTimeout();
        } //Fin timeout
        catch (Exception ex) {
            TimsLogger.error(
                "#saveStatementVehiculeExecution()# " + ex.getMessage()
                + " - Erreur sql = " + sql);
        } //Fin catch Exception
    }

    /**
     * Exports every column of t_uev for the vehicle and never applies a date filter. This is why
     * the executor gets null dates and the SQL has only one placeholder.
     */
    public void saveUEVInformation(Vehicule vehicule, String savePath) {
        // The UEV exports use the same backslash-joined path convention as the driver exports.
        String fichier = savePath + "\\informationUEV.txt";
        fichier = addSlashes(fichier);
        String sql = "SELECT * FROM t_uev WHERE CLE_VEHICULE = ?";

        saveStatementVehiculeExecution(sql, vehicule, fichier, null, null);
    }

    public void saveUEVActivity(Vehicule vehicule, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\activiteUEV.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT JOUR_TELECHARGE,LECTEUR,ETAT_CONDUITE,ETAT_CARTE,TYPE_ACTIV,HEURE_DEBUT,HEURE_FIN,DUREE FROM t_activite_uev WHERE CLE_VEHICULE = ?";
        if (dateDebut != null) {
            sql += " AND JOUR_TELECHARGE BETWEEN ? AND ?";
        }

        saveStatementVehiculeExecution(sql, vehicule, fichier, dateDebut,
            dateFin);
    }

    public void saveUEVFaults(Vehicule vehicule, 
        String savePath, java.util.Date dateDebut, java.util.Date dateFin) {
        
        String fichier = savePath + "\\anomalieUEV.txt";
        fichier = addSlashes(fichier);
        String sql
            = 
            "SELECT TYPE_ANOMALIE, RAISON_ANOMALIE,DATE_DEBUT,DATE_FIN,NUM_CARTE_COND_DEBUT,NUM_CARTE_CONV_DEBUT, NUM_CARTE_COND_FIN, NUM_CARTE_CONV_FIN FROM t_anomalie_uev WHERE CLE_VEHICULE = ?";
        if (dateDebut != null) {
            sql += " AND DATE_DEBUT BETWEEN ? AND ?";
        }

        saveStatementVehiculeExecution(sql, vehicule, fichier, dateDebut,
            dateFin);
    }
}
