package fr.bradevio.data;

import com.mysql.jdbc.CommunicationsException;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Offense;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.Fmresources;

public class BddTransport extends LBasedData {
    public static final Fmresources res = new Fmresources();

    public Vector<ActiviteConducteur> getActiviteOldTActivite(int cleConductor, String dateDebut, String dateFin,int brut,Statement stm) {
        String resDate = "";

        // With no start date there is no date filter. With a start date but a null or empty end
        // date, only that single day is matched. With both dates, the range is inclusive at both
        // ends.
        if (dateDebut!=null){
            if (dateFin !=null && !dateFin.equals("") ){
                resDate += " AND "+ "ANNEE_ACTIVITE BETWEEN "+getDateStringToSGBDR(dateDebut,false)+" AND "+getDateStringToSGBDR(dateFin,false);
            }else {
                resDate += " AND ANNEE_ACTIVITE ="+getDateStringToSGBDR(dateDebut,false);
            }
        }


        Vector<ActiviteConducteur> result = new Vector<ActiviteConducteur>();
        String sql = "";
        try {
            String result1 = "";
            // A driver key of 0 means "all drivers". The rows are then limited to the archived or
            // live set, matching the main window's archive flag.
            if (cleConductor != 0) {
                result1 += " AND CLE_CHAUFFEUR = " + cleConductor;
            } else {
                result1 += " AND ARCHIVAGE = " + (MainFrameTransport.archivage ? "1" : "0");
            }

            if (resDate!=null && !resDate.equals("")){
                result1 += resDate ;
            }
            sql = "SELECT CLE_ACTIVITE, a.CLE_CHAUFFEUR, CLE_JOUR, a.CLE_TYPE_ACTIV, " +
                    getDateSGBDRToString("ANNEE_ACTIVITE", false, "a") + ", HEURE_DEBUT, HEURE_FIN, DUREE_EN_MINUTE, " +
                    "ETAT_CARTE, SOURCE, NOM_SOURCE, CLE_DISQUE,ta.DESIGNATION, COULEUR, ETAT_CONDUITE, " +
                    "MODIFICATION, LECTEUR, SUPPRESSION" +
                    " FROM t_activite a " +
                    " JOIN t_type_activite ta ON a.CLE_TYPE_ACTIV=ta.ID" +
                    " WHERE MODIFICATION = 0";
            if (result1.length() != 0) {
                // Strip the leading " AND " (5 characters) from the accumulated filters and put it
                // back, because the base query already ends with a WHERE clause. For example, "
                // AND CLE_CHAUFFEUR = 7" becomes " AND CLE_CHAUFFEUR = 7" after "MODIFICATION =
                // 0".
                sql += " AND " + result1.substring(5);
            }
            // Rows come back in chronological order, by day and then by start hour. Callers rely
            // on this order when they walk the list.
            sql += " ORDER BY ANNEE_ACTIVITE,HEURE_DEBUT";
            Transport.ps.startOperation();
            ResultSet rs = stm.executeQuery(sql);
            Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête activité", "#BddTransport.getActivite() => %s# sql = " + sql, 1);

            while (rs.next()) {
                result.add(new ActiviteConducteur(rs.getInt("CLE_ACTIVITE"),
                        rs.getInt("CLE_CHAUFFEUR"), rs.getInt("CLE_JOUR"),
                        rs.getInt("CLE_TYPE_ACTIV"), rs.getString("DESIGNATION"),
                        rs.getString("COULEUR"), rs.getInt("HEURE_DEBUT"),
                        rs.getInt("HEURE_FIN"), rs.getInt("DUREE_EN_MINUTE"),
                        rs.getString("ANNEE_ACTIVITE"),
                        rs.getString("SOURCE"),
                        rs.getString("NOM_SOURCE"),
                        rs.getString("ETAT_CARTE"),
                        rs.getString("ETAT_CONDUITE"),
                        rs.getString("LECTEUR"),
                        rs.getInt("CLE_DISQUE"),
                        rs.getInt("MODIFICATION"),
                        rs.getInt("SUPPRESSION")
                        ));
            }
            rs.close();


        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#getActivite()# Erreur sql = " + sql);
        }
        return result;

    }

    public Vector<ActiviteConducteur> getActiviteOldTActiviteUpdated(int cleConductor, String dateDebut, String dateFin, Statement stm) {
        String resDate = "";

        if (dateDebut != null) {
            if (dateFin != null && !dateFin.equals("")) {
                resDate += " AND ANNEE_ACTIVITE BETWEEN " + getDateStringToSGBDR(dateDebut, false) + " AND " + getDateStringToSGBDR(dateFin, false);
            } else {
                resDate += " AND ANNEE_ACTIVITE =" + getDateStringToSGBDR(dateDebut, false);
            }
        }


        Vector<ActiviteConducteur> result = new Vector<ActiviteConducteur>();
        String sql = "";
        try {
            String result1 = " AND MODIFICATION=1 AND SUPPRESSION=0";
            if (cleConductor != 0) {
                result1 += " AND CLE_CHAUFFEUR = " + cleConductor;
            } else {
                result1 += " AND ARCHIVAGE = " + (MainFrameTransport.archivage ? "1" : "0");
            }

            if (resDate != null && !resDate.equals("")) {
                result1 += resDate;
            }
            sql = "SELECT CLE_ACTIVITE, a.CLE_CHAUFFEUR, CLE_JOUR, a.CLE_TYPE_ACTIV, " +
                    getDateSGBDRToString("ANNEE_ACTIVITE", false, "a") + ", HEURE_DEBUT, HEURE_FIN, DUREE_EN_MINUTE, " +
                    "ETAT_CARTE, SOURCE, NOM_SOURCE, CLE_DISQUE,ta.DESIGNATION, COULEUR, ETAT_CONDUITE, " +
                    "MODIFICATION, LECTEUR, SUPPRESSION" +
                    " FROM t_activite a " +
                    " JOIN t_type_activite ta ON a.CLE_TYPE_ACTIV=ta.ID";
            if (result1.length() != 0) {
                // The filters always start with " AND MODIFICATION=1 ...", so this branch always
                // runs. The substring(5) call drops the first " AND " so the clause reads "WHERE
                // MODIFICATION=1 AND ...".
                sql += " WHERE " + result1.substring(5);
            }
            sql += " ORDER BY ANNEE_ACTIVITE,HEURE_DEBUT";
            Transport.ps.startOperation();
            ResultSet rs = stm.executeQuery(sql);
            Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête activité", "#BddTransport.getActivite() => %s# sql = " + sql, 1);

            while (rs.next()) {
                result.add(new ActiviteConducteur(rs.getInt("CLE_ACTIVITE"),
                        rs.getInt("CLE_CHAUFFEUR"), rs.getInt("CLE_JOUR"),
                        rs.getInt("CLE_TYPE_ACTIV"), rs.getString("DESIGNATION"),
                        rs.getString("COULEUR"), rs.getInt("HEURE_DEBUT"),
                        rs.getInt("HEURE_FIN"), rs.getInt("DUREE_EN_MINUTE"),
                        rs.getString("ANNEE_ACTIVITE"),
                        rs.getString("SOURCE"),
                        rs.getString("NOM_SOURCE"),
                        rs.getString("ETAT_CARTE"),
                        rs.getString("ETAT_CONDUITE"),
                        rs.getString("LECTEUR"),
                        rs.getInt("CLE_DISQUE"),
                        rs.getInt("MODIFICATION"),
                        rs.getInt("SUPPRESSION")
                ));
            }
            rs.close();


        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#getActivite()# Erreur sql = " + sql);
        }
        return result;

    }

    public Vector<ActiviteConducteur> getActiviteOldTActiviteM(int cleConductor, String dateDebut, String dateFin, int brut, Statement stm) {
        String resDate = "";

        if (dateDebut != null) {
            if (dateFin != null && !dateFin.equals("")) {
                resDate += " AND " + "ANNEE_ACTIVITE BETWEEN " + getDateStringToSGBDR(dateDebut, false) + " AND " + getDateStringToSGBDR(dateFin, false);
            } else {
                resDate += " AND ANNEE_ACTIVITE =" + getDateStringToSGBDR(dateDebut, false);
            }
        }


        Vector<ActiviteConducteur> result = new Vector<ActiviteConducteur>();
        String sql = "";
        try {
            // The query below always reads t_activite_modifie; this choice is not used.
            String table = "t_activite_modifie";
            if (brut == 1) {
                table = "t_activite";
            }
            String result1 = "";
            // A driver key of 0 means "no driver filter" here. Unlike the sibling methods, the
            // archive flag below still depends only on brut.
            if (cleConductor != 0) {
                result1 += " AND CLE_CHAUFFEUR = " + cleConductor;
            }
            // brut == 1 keeps only unmodified rows and ignores the archive flag. Any other value
            // filters on the current archive setting instead.
            if (brut == 1) {
                result1 += " AND MODIFICATION = 0";
            } else {
                result1 += " AND ARCHIVAGE = " + (MainFrameTransport.archivage ? "1" : "0");
            }

            if (resDate != null && !resDate.equals("")) {
                result1 += resDate;
            }
            sql = "SELECT CLE_ACTIVITE, a.CLE_CHAUFFEUR, CLE_JOUR, a.CLE_TYPE_ACTIV, " +
                    getDateSGBDRToString("ANNEE_ACTIVITE", false, "a") + ", HEURE_DEBUT, HEURE_FIN, DUREE_EN_MINUTE, " +
                    "ETAT_CARTE, SOURCE, NOM_SOURCE, CLE_DISQUE,ta.DESIGNATION, COULEUR, ETAT_CONDUITE, " +
                    "MODIFICATION, LECTEUR, SUPPRESSION" +
                    " FROM t_activite_modifie a " +
                    " JOIN t_type_activite ta ON a.CLE_TYPE_ACTIV=ta.ID";
            if (result1.length() != 0) {
                // The filters always contain either MODIFICATION or ARCHIVAGE, so a WHERE clause
                // is always added. substring(5) removes the leading " AND " (5 characters).
                sql += " WHERE " + result1.substring(5);
            }
            sql += " ORDER BY ANNEE_ACTIVITE,HEURE_DEBUT";
            Transport.ps.startOperation();
            ResultSet rs = stm.executeQuery(sql);
            Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête activité", "#BddTransport.getActivite() => %s# sql = " + sql, 1);

            while (rs.next()) {
                result.add(new ActiviteConducteur(rs.getInt("CLE_ACTIVITE"),
                        rs.getInt("CLE_CHAUFFEUR"), rs.getInt("CLE_JOUR"),
                        rs.getInt("CLE_TYPE_ACTIV"), rs.getString("DESIGNATION"),
                        rs.getString("COULEUR"), rs.getInt("HEURE_DEBUT"),
                        rs.getInt("HEURE_FIN"), rs.getInt("DUREE_EN_MINUTE"),
                        rs.getString("ANNEE_ACTIVITE"),
                        rs.getString("SOURCE"),
                        rs.getString("NOM_SOURCE"),
                        rs.getString("ETAT_CARTE"),
                        rs.getString("ETAT_CONDUITE"),
                        rs.getString("LECTEUR"),
                        rs.getInt("CLE_DISQUE"),
                        rs.getInt("MODIFICATION"),
                        rs.getInt("SUPPRESSION")
                ));
            }
            rs.close();


        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#getActivite()# Erreur sql = " + sql);
        }
        return result;

    }

    /**
     * The statement must have four parameters in this order: blob, source, driver key, and day.
     * The caller owns the statement and keeps it open. Errors are printed and not rethrown.
     */
    public void updateJour(PreparedStatement pstmt, int cleConducteur,
                           String date, byte[] reelTemp,String source) {
		try {
			pstmt.setObject(1, reelTemp, Types.BLOB);
            pstmt.setObject(2, source, Types.VARCHAR);
            pstmt.setObject(3, Integer.valueOf(cleConducteur), Types.INTEGER);
			// java.sql.Date.valueOf needs the "yyyy-[m]m-[d]d" form. Any other text throws
			// IllegalArgumentException, which is not caught here and reaches the caller.
			pstmt.setDate(4, java.sql.Date.valueOf(date));
			pstmt.executeUpdate();
		} catch (CommunicationsException ex) {
            // This reports the timeout through the shared instance rather than through this
            // object.
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
			e.printStackTrace();
		}
	}



    public void updateJourM(int cleConducteur, String dateDebut, byte[] journee, String source) {
    }



	public void updateDriverOffenceDate(String date, int cleAgency, int cleChauffeur, boolean brut) {
        String sql = "";
        try {
            Statement statement = getConnection().createStatement();
            // brut selects which of the two calculation-date columns is written.
            String prop = brut ? "DATE_CALCUL_BRUT" : "DATE_CALCUL_MODIFIE";
            sql = "UPDATE t_conducteur SET " + prop + "=" + getDateStringToSGBDR(date, false);
            // The driver key takes priority over the agency key. If both are 0, no WHERE clause is
            // added and every row in t_conducteur gets the date.
            if (cleChauffeur != 0) {
                sql += " WHERE CLE_CHAUFFEUR = " + cleChauffeur;
            } else if (cleAgency != 0) {
                sql += " WHERE CLE_AGENCE = " + cleAgency;
            }
            statement.executeUpdate(sql);
            statement.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#updateDriverOffenceDate()# " + ex.getMessage() + " - Erreur sql = " + sql);

        }
    }

    public Vector<Offense> getInfractionAgence(int cleAgency, String dateDebut, String dateFin, boolean brut) {
		Vector<Offense> result = new Vector<Offense>();
		String sql = "";

        String result1 = "";
        // When brut is false, rows are not filtered on BRUTE at all, so both raw and modified
        // offences are returned. This differs from isInfraction, which always compares BRUTE.
        if(brut){
            result1 += " AND BRUTE=1";

        }
        // With both dates, the date field is bounded inclusively. With only a start date, the
        // condition is "on or after". With only an end date, it is "on or before". These one-sided
        // branches compare the DATE column directly rather than getChampDate().
        if (dateDebut != null) {
            if (dateFin != null && !dateFin.equals("")) {
                result1 += " AND " + getChampDate()+" BETWEEN "+getDateStringToSGBDR(dateDebut,false) + " AND " + getDateStringToSGBDR(dateFin,false);
            } else {
                result1 += " AND DATE >=" + getDateStringToSGBDR(dateDebut,false);
            }
        } else if (dateFin != null){
            result1 += " AND DATE <="+getDateStringToSGBDR(dateFin,false);

        }

		try {
            sql = "SELECT " + getChampDate() + ",HEURE_DEPASSEMENT,DESIGNATION,SEUIL,SEUIL_CONSTATE," +
                    "NOM_CONDUCTEUR,PRENOM_CONDUCTEUR,BRUTE" +
		    " FROM t_infractions JOIN t_tbl_infractions ON NUM_INFRACTIONS=CLE_DESIGNATION" +
		    " JOIN t_conducteur ON t_conducteur.CLE_CHAUFFEUR=t_infractions.CLE_CHAUFFEUR WHERE t_conducteur.CLE_AGENCE =" + cleAgency;
            // The filters keep their leading " AND " because the base query already ends with the
            // agency condition.
            if (!result1.equals("")){
                sql+=result1 ;
            }
            // Results are grouped by driver name, with the newest offence first for each driver.
            sql+= " ORDER BY NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, "+getChampDate()+" DESC,DESIGNATION";
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
                // Offense is built by column position, so the SELECT list order above must not
                // change.
                result.add(new Offense(rs.getString(1),
                        rs.getInt(2),
                        rs.getString(3),
                        rs.getString(4),
                        rs.getString(5),
                        rs.getString(6),
                        rs.getString(7),
                        rs.getBoolean(8)));


			}

			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
			TimsLogger.error("#getInfractionAgence()# " + ex.getMessage() + " - Erreur sql = "+sql);

		}
		return result;
	}

    public Vector<Offense> getInfractionConducteur(int cleDriver, Date dateJour, boolean brut) {
        Vector<Offense> result = new Vector<Offense>();
        String sql = "";
        String dd;
        try {
            sql = "SELECT " + getChampDate() + ",HEURE_DEPASSEMENT,DESIGNATION,SEUIL,SEUIL_CONSTATE," +
                  "NOM_CONDUCTEUR,PRENOM_CONDUCTEUR,BRUTE" +
                    " FROM t_infractions JOIN t_tbl_infractions ON NUM_INFRACTIONS=CLE_DESIGNATION" +
                    " JOIN t_conducteur ON t_conducteur.CLE_CHAUFFEUR=t_infractions.CLE_CHAUFFEUR WHERE "
                    + "t_infractions.CLE_CHAUFFEUR =" + cleDriver;
            if (brut) {
                sql += " AND BRUTE=1";
            }
            // A null day returns every offence of the driver. Otherwise the Date is formatted as
            // yyyy-MM-dd before being converted for the database.
            if (dateJour != null) {
                dd = ConversionTime.dateToString(dateJour, "yyyy-MM-dd");
                sql += " AND " + getChampDate() + "=" + getDateStringToSGBDR(dd, false);
            }
            // The newest offence comes first, then the offences are sorted by designation.
            sql += " ORDER BY " + getChampDate() + " DESC,DESIGNATION";
            Statement stm = getConnection().createStatement();
            ResultSet rs = stm.executeQuery(sql);
            while (rs.next()) {
                // Columns are read by position and must follow the SELECT order.
                result.add(new Offense(rs.getString(1),
                        rs.getInt(2),
                        rs.getString(3),
                        rs.getString(4),
                        rs.getString(5),
                        rs.getString(6),
                        rs.getString(7),
                        rs.getBoolean(8)));


            }

            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#getInfractionConducteur()# " + ex.getMessage() + " - Erreur sql = " + sql);

        }
        return result;
    }

    /**
     * This returns true as soon as one matching row exists. The exceeded hour, the offence number
     * and the observed value are bound as parameters. The driver, the day and the brut flag are
     * concatenated into the SQL.
     */
    public boolean isInfraction(int cleConducteur, String date, String deb, String infracNro, String prolongation, boolean brut) {
        boolean is = false;
        String sql = "SELECT CLE FROM t_infractions" +
                " WHERE CLE_CHAUFFEUR =" + cleConducteur +
                " AND " + getChampDate() + "=" + getDateStringToSGBDR(date, false) +
                " AND HEURE_DEPASSEMENT=?" +
                " AND NUM_INFRACTIONS=?" +
                " AND SEUIL_CONSTATE=?" +
                " AND BRUTE=" + (brut ? "1" : "0");
        try {
            PreparedStatement stm = getConnection().prepareStatement(sql);
            stm.setString(1, deb);
            stm.setString(2, infracNro);
            stm.setString(3, prolongation);
            ResultSet rs = stm.executeQuery();
            if (rs.next()) {
                is = true;
            }
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            // A failed query returns false, exactly as if no offence had been found.
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#isInfraction()# " + ex.getMessage() + " - Erreur sql = " + sql);

        }
        return is;
    }

}
