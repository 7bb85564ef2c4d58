package fr.bradevio.data;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.Jour;
import fr.bradevio.data.bdd.Tracking;
import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.exception.DayException;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.Fmresources;
import transpo.system.util.Constants;

public class BddTransport extends LBasedData {

    public static final Fmresources res = new Fmresources();

    /**
     * Supprime une période de jours modifiés (bornes exclues)
     *
     * @param cleConducteur identifiant du chauffeur
     * @param dateDebut date de début
     * @param dateFin date de fin
     */
    public void delPeriodeJourModifie(int cleConducteur, String dateDebut, String dateFin) {
        String sql = "";
        try {
            sql = ("DELETE FROM t_jour_modifie WHERE "
                    + "CLE_CHAUFFEUR=" + cleConducteur
                    + " AND DATE_JOUR < " + getDateStringToSGBDR(dateFin, true)
                    + " AND DATE_JOUR > " + getDateStringToSGBDR(dateDebut, true));
            Statement stm = getConnection().createStatement();
            stm.executeUpdate(sql);
            fireDBChanged(new BddEvent("t_jour_modifie", Constants.ACTION_TYPE.DELETE));
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#delPeriodeJourModifie()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
    }

    /**
     * Supprime un véhicule de la base de données
     *
     * @param cleVehicule identifiant du véhicule à supprimer
     */
    public void delVehicule(int cleVehicule) {
        String[] lib = {"CLE_VEHICULE"};
        String[] val = {String.valueOf(cleVehicule)};
        int[] type = {4};

        delRecord("t_vehicule", lib, val, type);
    }

    /**
     * Supprime un profil utilisateur et les droits associés de la base de
     * données
     *
     * @param cleProfil identifiant du profil utilisateur à supprimer
     */
    public void delProfil(int cleProfil) {
        String[] lib = {"CLE_PROFIL"};
        String[] val = {String.valueOf(cleProfil)};
        int[] type = {4};

        delRecord(getBaseDefault(true) + "t_profil", lib, val, type);
        delRecord(getBaseDefault(true) + "t_droit", lib, val, type);
    }

    /**
     * Supprime une activité en conflit
     *
     * @param cleConflit Clé de l'activité à supprimer
     * @param cleConducteur Clé du chauffeur
     * @param dateBDD Date de l'activité
     */
    public void delActiviteConflit(int cleConflit, int cleConducteur, String dateBDD) {
        String[] libAct = {"SUPPRESSION", "CLE_JOUR"};
        String[] valAct = {"1", String.valueOf(cleConflit)};
        int[] typeAct = {4, 4};

        String[] libActivite = {"CLE_CHAUFFEUR", "ANNEE_ACTIVITE", "SUPPRESSION"};
        String[] valActivite = {String.valueOf(cleConducteur), dateBDD, "0"};
        int[] typeActivite = {4, 91, 4};

        updateRecord("t_activite_conflit_analyse", libAct, valAct, typeAct, libActivite, valActivite, typeActivite);

        updateRecord("t_activite_conflit_base", libAct, valAct, typeAct, libActivite, valActivite, typeActivite);
    }

    /**
     * Supprime un jour travaille
     *
     * @param cleConducteur identifiant du chauffeur
     * @param dateBDD date du jour
     * @param raison cause de la suppression du jour
     */
    public void delJour(int cleConducteur, String dateBDD, String raison) {
        String cleUser = String.valueOf(ConnexionSettings.getInstance().getUserCle());

        String cleJour = getJourCle(cleConducteur, dateBDD);

        String[] libSuppression = {"CLE_SUPPRESSION", "CLE_JOUR", "DATE_SUPPRESSION", "COMMENTAIRE", "CLE_USER"};
        String[] valSuppression = {"GEN_T_SUPPRESSION.nextval", cleJour, ConversionTime.dateToString(new Date(), "yyyy-MM-dd"), raison, cleUser};
        int[] typeSuppression = {1111, 4, 91, 12, 4};
        
        addRecord("t_suppression", libSuppression, valSuppression, typeSuppression);

        String[] lib = {"SUPPRESSION"};
        String[] val = {"1"};
        int[] type = {4};

        String[] libJour = {"CLE_CHAUFFEUR", "DATE_JOUR"};
        String[] valJour = {String.valueOf(cleConducteur), dateBDD};
        int[] typeJour = {4, 91};
        updateRecord("t_jour", lib, val, type, libJour, valJour, typeJour);

        String[] libm = {"SUPPRESSION", "CURRENT_VALUE"};
        String[] valm = {"1", "0"};
        int[] typem = {4, 4};
        updateRecord("t_jour_modifie", libm, valm, typem, libJour, valJour, typeJour);

        String[] libComm = {"CLE_CHAUFFEUR", "DATE_JOUR"};
        String[] valActivite = {String.valueOf(cleConducteur), dateBDD, "0"};
        int[] typeActivite = {4, 91, 4};
        delRecord("t_lien_jour_frais", libComm, valActivite, typeActivite);
        delRecord("t_lien_jour_commass", libComm, valActivite, typeActivite);
    }

    /**
     * Supprime définitivement un jour travaillé
     *
     * @param cleConducteur identifiant du chauffeur
     * @param dateBDD date du jour
     */
    public void delJour(int cleConducteur, String dateBDD) {
        String[] value = {String.valueOf(cleConducteur), dateBDD};
        int[] type = {4, 91};

        String[] libJour = {"CLE_CHAUFFEUR", "DATE_JOUR"};
        delRecord("t_jour", libJour, value, type);
        delRecord("t_jour_modifie", libJour, value, type);
        DriverExpenses.deleteExpenses(cleConducteur, dateBDD, null, 0);

        delRecord("t_lien_jour_commass", libJour, value, type);
    }

    /**
     * Restaure un jour travaille
     *
     * @param cleJour clé du jour à restaurer
     */
    public void restaureJour(String cleJour) {
        String[] lib = {"SUPPRESSION"};
        String[] val = {"0"};
        int[] type = {4};

        String[] libJour = {"CLE"};
        String[] valJour = {cleJour};
        int[] typeJour = {4};
        updateRecord("t_jour", lib, val, type, libJour, valJour, typeJour);
    }

    /**
     * Supprime une tournée
     *
     * @param cleTournee clé de la tournée
     */
    public void delTourneeJ(String cleTournee) {
        String[] lib = {"CLE_LIEN_JOUR_TOURNEE"};
        String[] val = {cleTournee};
        int[] type = {4};

        delRecord("t_lien_jour_tournee", lib, val, type);
    }

    public void delComment(int cleConducteur, String dateJour) {
        String[] lib = {"CLE_CHAUFFEUR", "DATE_JOUR"};
        String[] val = {String.valueOf(cleConducteur), dateJour};
        int[] type = {4, 91};

        delRecord("t_lien_jour_commass", lib, val, type);
    }

    /**
     * Supprime de manière définitive un enregistrement
     *
     * @param table Nom de la table dans laquelle chercher l'enregistrement
     * @param lib Tableau contenant les libellés des champs
     * @param val Tableau contenant les valeurs à supprimer
     * @param type Type des valeurs
     */
    private void delRecord(String table, String[] lib, String[] val, int[] type) {
        String sql = "";
        try {
            String vals = "";
            String trace = "";

            for (int i = 0; i < lib.length; i++) {
                vals += " AND " + lib[i] + "=?";
                trace += " AND " + lib[i] + "=" + getString(val[i], type[i]);
            }

            sql = "DELETE FROM " + table + " WHERE " + vals.substring(5);

            PreparedStatement stm = getConnection().prepareStatement(sql);
            for (int i = 0; i < lib.length; i++) {
                stm.setObject(i + 1, val[i], type[i]);
            }
            stm.executeUpdate();
            stm.close();

            new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 1, new Date(), "DELETE FROM " + table + " WHERE " + trace.substring(5)).insert();

            fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));

        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#delRecord()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
    }

    /**
     * Vérifie l'existence d'une activité
     *
     * @param cleConducteur identifiant du chauffeur
     * @param date de l'activité à vérifier
     * @return true si l'activité existe, false dans le cas contraire
     */
    public boolean isActiviteExiste(int cleConducteur, String date) {
        String sql = "";
        try {
            sql = ("SELECT CLE_CHAUFFEUR FROM t_jour WHERE CLE_CHAUFFEUR ="
                    + cleConducteur + " AND DATE_JOUR= "
                    + getDateStringToSGBDR(date, false)
                    + " AND SUPPRESSION=0");

            Statement stm = getConnection().createStatement();
            ResultSet rs = stm.executeQuery(sql);

            if (rs.next()) {
                return true;
            }
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#isActiviteExiste()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return false;
    }

    /**
     * Vérifie si une entrée telechargee existe deja
     *
     * @param cle_vehic identifiant du véhicule
     * @param date_min date de debut de la periode a verifier
     * @param date_max date de fin de la periode a verifier
     * @return true si les traces ont été téléchargées, false dans le cas
     * contraire
     */
    public boolean isTelecharge(int cle_vehic, String date_min, String date_max) {
        String sql = "";
        try {
            sql = ("SELECT CLE_UEV FROM t_uev WHERE CLE_VEHICULE ="
                    + cle_vehic + " AND DATE_MIN= "
                    + getDateStringToSGBDR(date_min, true)
                    + " AND DATE_MAX= "
                    + getDateStringToSGBDR(date_max, true));

            Statement stm = getConnection().createStatement();
            ResultSet rs = stm.executeQuery(sql);

            if (rs.next()) {
                return true;
            }
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#isTelecharge()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return false;
    }

    /**
     * Recherche le(s) jour(s) pour le chauffeur en cours, en complétant les
     * jours absents par des jours de repos
     *
     * @param cleConducteur identifiant du chauffeur
     * @param dateDebut Date de début à rechercher
     * @param dateFin Date de fin à rechercher
     * @param brut Si true ne lit que les jours bruts, sinon remplace les jours
     * modifiés par leur version modifiée
     * @param supprime si true ne retourne que les jours supprimés, sinon les
     * jours non supprimés
     * @param semainePleine si true commence au premier jour de la semaine du
     * premier jour trouvé
     * @return Les jours correspondant à la recherche demandée
     * @throws DayException si les jours lus ne sont pas dans l'ordre attendu
     */
    public Vector<Jour> getJour(int cleConducteur, String dateDebut, String dateFin, boolean brut, boolean supprime, boolean semainePleine) throws DayException {
        String sql = "";
        Vector<Jour> result = new Vector<Jour>();
        try {
            String res = "";
            if (dateDebut != null) {
                if ((dateFin != null) && !dateFin.equals("")) {
                    res += " AND jour.DATE_JOUR BETWEEN " + getDateStringToSGBDR(dateDebut, false) + " AND " + getDateStringToSGBDR(dateFin, false);
                } else {
                    res += " AND jour.DATE_JOUR =" + getDateStringToSGBDR(dateDebut, false);
                }
            }
            if (cleConducteur != 0) {
                res += " AND jour.CLE_CHAUFFEUR = " + cleConducteur;
            }
            res += " AND SUPPRESSION=" + ((supprime) ? "1" : "0");

            sql = "SELECT jour.CLE,"
                    + getDateSGBDRToString("DATE_JOUR", false, "jour")
                    + ", CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT,"
                    + " AUTRE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, MODIFICATION, SUPPRESSION,COMM_ASS, CLE_USER, ACTIVITIES, MANUAL_INPUT, SOURCE_NAME"
                    + " FROM " + "t_jour" + " jour"
                    + " LEFT JOIN " + "t_lien_jour_commass" + " comm "
                    + "on jour.date_jour=comm.date_jour "
                    + "and jour.cle_chauffeur=comm.cle_chauffeur";

            if (res.length() != 0) {
                sql += " WHERE " + res.substring(5);
            }

            if (!brut) {
                sql += " AND MODIFICATION = 0 UNION ALL "
                        + "SELECT jour.CLE, "
                        + getDateSGBDRToString("DATE_JOUR", false, "jour")
                        + ", CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT,"
                        + " AUTRE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, MODIFICATION, SUPPRESSION,COMM_ASS, CLE_USER, ACTIVITIES, MANUAL_INPUT, SOURCE_NAME"
                        + " FROM " + "t_jour_modifie" + " jour"
                        + " LEFT JOIN " + "t_lien_jour_commass" + " comm "
                        + "on jour.date_jour=comm.date_jour "
                        + "and jour.cle_chauffeur=comm.cle_chauffeur"
                        + " WHERE CURRENT_VALUE = 1" ;
                if (res.length() != 0) {
                    sql += res;
                }
            }
            sql += " ORDER BY DATE_JOUR";

            Transport.ps.startOperation();
            Statement stm = getConnection().createStatement();
            ResultSet rs = stm.executeQuery(sql);
            Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requête jour", "#BddTransport.getJour() => %s# sql = " + sql, 1);

            GregorianCalendar cal = new GregorianCalendar();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            cal.setTime(dateFormat.parse(dateDebut));
            boolean set = false;

            Transport.ps.startOperation();
            while (rs.next()) {
                if (!set && semainePleine) {
                    cal.setTime(dateFormat.parse(ConversionTime.getFirstDayOfPreviousWeek(dateFormat.parse(rs.getString("DATE_JOUR").substring(0, 10)), dateFormat, 1)));
                    set = true;
                }
                while (!rs.getString("DATE_JOUR").substring(0, 10).equals(dateFormat.format(cal.getTime()))) {
                    if (dateFormat.parse(rs.getString("DATE_JOUR").substring(0, 10)).before(cal.getTime())) {
                        TimsLogger.warn("getJour() " + rs.getString("DATE_JOUR") + " before " + cal.getTime());
                        throw new DayException();
                    }
                    result.add(
                            new Jour(0, cleConducteur, dateFormat.format(cal.getTime()), 0, 0, 0, 1440, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, null, null, 0, null, false));
                    cal.add(GregorianCalendar.DATE, 1);
                }

                Jour toAdd = new Jour(
                        rs.getInt("CLE"),
                        cleConducteur,
                        rs.getString("DATE_JOUR").substring(0, 10),
                        rs.getInt("CONDUITE"),
                        rs.getInt("TRAVAIL"),
                        rs.getInt("DISPO"),
                        rs.getInt("REPOS"),
                        rs.getInt("DOUBLE_EQUIP"),
                        rs.getInt("AUTRE"),
                        rs.getInt("EVENEMENT"),
                        rs.getInt("CUMUL_T_C_D_DE"),
                        rs.getInt("HEURE_DEBUT"),
                        rs.getInt("HEURE_FIN"),
                        rs.getInt("HEURE_NUIT"),
                        rs.getInt("DISTANCE"),
                        rs.getInt("MODIFICATION"),
                        rs.getBoolean("SUPPRESSION"),
                        null,
                        rs.getString("COMM_ASS"),
                        rs.getInt("CLE_USER"),
                        rs.getString("SOURCE_NAME"),
                        rs.getInt("MANUAL_INPUT") == 1
                );

                Blob blobActivities = rs.getBlob("ACTIVITIES");
                if (blobActivities == null) {
                    TimsLogger.error("#BddTransprot.getDay# No condensed activities on " + toAdd.getDate());
                } else {
                    toAdd.setActivity(ActiviteConducteur.fromCondensed(blobActivities.getBytes(1, (int) blobActivities.length()), toAdd));
                }
                result.add(toAdd);

                cal.add(GregorianCalendar.DATE, 1);
            }
            if (dateFin != null) {
                while (!cal.getTime().after(dateFormat.parse(dateFin))) {
                    result.add(
                            new Jour(0, cleConducteur, dateFormat.format(cal.getTime()), 0, 0, 0, 1440, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, null, null, 0, null, false));
                    cal.add(GregorianCalendar.DATE, 1);
                }
            }
            Transport.ps.endOperation(PerformanceScanner.PROCESS, "Tri des données requête jour");
            rs.close();
            stm.close();

        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (DayException ex) {
            throw ex;
        } catch (Exception ex) {
            TimsLogger.error("#getJour()# " + ex.getMessage() + " Erreur sql = " + sql);
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Récupère les jours en archive
     *
     * @param cleConducteur clé du chauffeur
     * @param dateDebut date de début de la recherche
     * @param dateFin date de fin de la recherche
     * @param brute si true lit les jours bruts, sinon les jours modifiés
     * @return vecteur des jours recherchés
     */
    public Vector<Jour> getJourArchive(int cleConducteur, String dateDebut, String dateFin, boolean brute) {
        String sql = "";
        Vector<Jour> result = new Vector<Jour>();
        try {
            String res = "";
            if (dateDebut != null) {
                if ((dateFin != null) && !dateFin.equals("")) {
                    res += " AND jour.DATE_JOUR BETWEEN " + getDateStringToSGBDR(dateDebut, false) + " AND " + getDateStringToSGBDR(dateFin, false);
                } else {
                    res += " AND jour.DATE_JOUR =" + getDateStringToSGBDR(dateDebut, false);
                }
            }
            if (cleConducteur != 0) {
                res += " AND jour.CLE_CHAUFFEUR = " + cleConducteur;
            }
            String table = "t_jour_modifie";
            if (brute) {
                table = "t_jour";
            }

            sql = "SELECT jour.CLE,"
                    + getDateSGBDRToString("DATE_JOUR", false, "jour")
                    + ", CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT,"
                    + " AUTRE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, MODIFICATION, SUPPRESSION,COMM_ASS, CLE_USER, MANUAL_INPUT, SOURCE_NAME"
                    + " FROM " + table + " jour"
                    + " LEFT JOIN " + "t_lien_jour_commass" + " comm "
                    + "on jour.date_jour=comm.date_jour and jour.cle_chauffeur=comm.cle_chauffeur";
            if (res.length() != 0) {
                sql += " WHERE " + res.substring(5);
            }
            sql += " ORDER BY DATE_JOUR";

            Statement stm = getConnection().createStatement();
            ResultSet rs = stm.executeQuery(sql);

            while (rs.next()) {
                result.add(new Jour(
                        rs.getInt("CLE"),
                        cleConducteur,
                        rs.getString("DATE_JOUR").substring(0, 10),
                        rs.getInt("CONDUITE"),
                        rs.getInt("TRAVAIL"),
                        rs.getInt("DISPO"),
                        rs.getInt("REPOS"),
                        rs.getInt("DOUBLE_EQUIP"),
                        rs.getInt("AUTRE"),
                        rs.getInt("EVENEMENT"),
                        rs.getInt("CUMUL_T_C_D_DE"),
                        rs.getInt("HEURE_DEBUT"),
                        rs.getInt("HEURE_FIN"),
                        rs.getInt("HEURE_NUIT"),
                        rs.getInt("DISTANCE"),
                        rs.getInt("MODIFICATION"),
                        rs.getBoolean("SUPPRESSION"),
                        null,
                        rs.getString("COMM_ASS"),
                        rs.getInt("CLE_USER"),
                        rs.getString("SOURCE_NAME"),
                        rs.getInt("MANUAL_INPUT") == 1));
            }

            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#getJourArchive()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return result;
    }

    /**
     * Retourne sept vecteurs correspondant aux prises de véhicules pour
     * chacun des sept jours commençant à la date demandée
     *
     * @param cleConducteur identifiant du chauffeur
     * @param dateJour premier jour de la période
     * @return tableau de sept vecteurs correspondant à chaque jour de la
     * période contenant la prise de véhicule associée
     */
    public Vector<VehicleUsed>[] getPriseVehiculeSemaine(int cleConducteur, Date dateJour) {
        Vector<VehicleUsed>[] result = new Vector[7];
        for (int i = 0; i < 7; i++) {
            result[i] = new Vector<VehicleUsed>();
        }

        GregorianCalendar calendrier = new GregorianCalendar();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        calendrier.setTime(dateJour);
        String dateBDDDebut = dateFormat.format(calendrier.getTime());
        calendrier.add(Calendar.DATE, 6);
        String dateBDDFin = dateFormat.format(calendrier.getTime());

        Vector<VehicleUsed> tmp = VehicleUsed.loadListDriver(cleConducteur, 0, dateBDDDebut, dateBDDFin);
        if (tmp.size() == 0) {
            return result;
        }

        calendrier.setTime(dateJour);
        String date = dateFormat.format(calendrier.getTime());

        int y = 0;
        for (int x = 0; x < 7; x++) {
            while (y < tmp.size() && ConversionTime.dateToStringDb(tmp.get(y).getDateDebut()).startsWith(date)) {
                result[x].add(tmp.get(y));
                y++;
            }
            calendrier.add(Calendar.DATE, 1);
            date = dateFormat.format(calendrier.getTime());
        }

        return result;
    }
}
