package fr.bradevio.data;

import com.mysql.jdbc.CommunicationsException;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Droit;
import fr.bradevio.data.bdd.Profil;
import fr.bradevio.data.bdd.Vehicule;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.Fmresources;

public class BddTransport
extends LBasedData {
    public static final Fmresources res = new Fmresources();

    public boolean addFicheProfil(Vector<Droit> detailFiches, int cleProfilToAdd) {
        String cons = "";
        String mod = "";
        String add = "";
        String sup = "";
        Iterator iter = detailFiches.iterator();
        while (iter.hasNext()) {
            Droit ficheToUpdate = (Droit)iter.next();
            cons = ficheToUpdate.isConsultation() ? "1" : "0";
            mod = ficheToUpdate.isModification() ? "1" : "0";
            add = ficheToUpdate.isAjout() ? "1" : "0";
            sup = ficheToUpdate.isSuppression() ? "1" : "0";
            String[] lib = new String[]{"CLE_DROIT", "CLE_FICHE", "CLE_PROFIL", "CONSULTATION", "MODIFICATION", "ECRITURE", "SUPPRESSION"};
            String[] val = new String[]{"GEN_T_DROIT.nextval", String.valueOf(ficheToUpdate.getCleFiche()), String.valueOf(cleProfilToAdd), cons, mod, add, sup};
            int[] type = new int[]{1111, 4, 4, 4, 4, 4, 4};
            if (this.addRecord(BddTransport.getBaseDefault(true) + "t_droit", lib, val, type)) continue;
            return false;
        }
        return true;
    }

    public void addFiche(Droit ficheToAdd) {
        int cleFiche = 0;
        String cons = "";
        String mod = "";
        String add = "";
        String sup = "";
        cons = ficheToAdd.isConsultation() ? "1" : "0";
        mod = ficheToAdd.isModification() ? "1" : "0";
        add = ficheToAdd.isAjout() ? "1" : "0";
        sup = ficheToAdd.isSuppression() ? "1" : "0";
        String[] libFiche = new String[]{"CLE_FICHE", "NOM_FICHE", "DROIT_DEFAUT"};
        String[] valFiche = new String[]{"GEN_T_FICHE.nextval", ficheToAdd.getNomFiche(), cons + mod + add + sup};
        int[] typeFiche = new int[]{1111, 12, 12};
        this.addRecord(BddTransport.getBaseDefault(true) + "t_fiche", libFiche, valFiche, typeFiche);
        cleFiche = this.getCleFiche(ficheToAdd.getNomFiche());
        String[] lib = new String[]{"CLE_DROIT", "CLE_FICHE", "CLE_PROFIL", "CONSULTATION", "MODIFICATION", "ECRITURE", "SUPPRESSION"};
        Iterator iter = this.getProfil().iterator();
        while (iter.hasNext()) {
            String cleProfil = String.valueOf(((Profil)iter.next()).getCle());
            String[] val = new String[]{"GEN_T_DROIT.nextval", String.valueOf(cleFiche), cleProfil, cons, mod, add, sup};
            int[] type = new int[]{1111, 4, 4, 4, 4, 4, 4};
            this.addRecord(BddTransport.getBaseDefault(true) + "t_droit", lib, val, type);
        }
    }

    public int getCleFiche(String nomFiche) {
        int result = 0;
        PreparedStatement stm = null;
        ResultSet rs = null;
        String sql = "";
        try {
            sql = "SELECT CLE_FICHE FROM " + BddTransport.getBaseDefault(true) + "t_fiche" + " WHERE " + "NOM_FICHE = ?";
            stm = this.getConnection().prepareStatement(sql);
            stm.setString(1, nomFiche);
            rs = stm.executeQuery();
            while (rs.next()) {
                result = rs.getInt(1);
            }
            rs.close();
            stm.close();
        }
        catch (CommunicationsException ex) {
            ex.printStackTrace();
            this.showTimeout();
        }
        catch (Exception ex) {
            TimsLogger.error("#getCleFiche()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return result;
    }

    public int creeProfilEtDroit(Vector<Droit> detailFiches, String nomProfil, boolean defaut) {
        int profilId = this.addProfil(nomProfil, defaut);
        if (profilId == 0) {
            return profilId;
        }
        if (!this.addFicheProfil(detailFiches, profilId)) {
            return 0;
        }
        return profilId;
    }

    public int addProfil(String nomProfil, boolean defaut) {
        String[] lib = new String[]{"CLE_PROFIL", "NOM_PROFIL", "DEFAUT"};
        String[] val = new String[]{"GEN_T_PROFIL.nextval", nomProfil, defaut ? "1" : "0"};
        int[] type = new int[]{1111, 12, 4};
        this.addRecord(BddTransport.getBaseDefault(true) + "t_profil", lib, val, type);
        return this.getCleProfil(nomProfil);
    }

    public Vector<Conducteur> getConducteurOrangeList() {
        Vector<Conducteur> result = new Vector<Conducteur>();
        Statement stm = null;
        ResultSet rs = null;
        String sql = "";
        try {
            sql = "SELECT CLE_CHAUFFEUR, CLE_AGENCE, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, NUM_CARTE_CHAUFFEUR, MATRICULE_CHAUFFEUR, " + BddTransport.getDateSGBDRToString("DATE_DERNIER_TELECHARGEMENT", false, "") + " FROM " + "t_conducteur" + " WHERE " + BddTransport.getDateDiff(BddTransport.getCurrentDate(), "DATE_DERNIER_TELECHARGEMENT") + " BETWEEN " + BddTransport.getNBJour(System.getProperty("driver.orange.threshold", String.valueOf(15))) + " AND " + BddTransport.getNBJour(System.getProperty("driver.red.threshold", String.valueOf(25))) + " AND ARCHIVAGE = " + (MainFrameTransport.archivage ? "1" : "0");
            String restriction = BddTransport.addRestriction("t_conducteur", "t_conducteur");
            if (restriction != "") {
                sql = sql + " AND " + restriction;
            }
            sql = sql + " ORDER BY NOM_CONDUCTEUR,PRENOM_CONDUCTEUR";
            stm = this.getConnection().createStatement();
            rs = stm.executeQuery(sql);
            while (rs.next()) {
                Conducteur toAdd = new Conducteur(rs.getInt("CLE_CHAUFFEUR"), rs.getString("NOM_CONDUCTEUR"), rs.getString("PRENOM_CONDUCTEUR"), rs.getString("DATE_DERNIER_TELECHARGEMENT"));
                toAdd.setNumeroCarte(rs.getString("NUM_CARTE_CHAUFFEUR"));
                toAdd.setMatricule(rs.getString("MATRICULE_CHAUFFEUR"));
                toAdd.setCleAgence(rs.getInt("CLE_AGENCE"));
                result.add(toAdd);
            }
            rs.close();
            stm.close();
        }
        catch (CommunicationsException ex) {
            ex.printStackTrace();
            this.showTimeout();
        }
        catch (Exception ex) {
            TimsLogger.error("#getConducteurOrangeList()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return result;
    }

    public Vector<Conducteur> getConducteurRougeList() {
        Vector<Conducteur> result = new Vector<Conducteur>();
        Statement stm = null;
        ResultSet rs = null;
        String sql = "";
        try {
            sql = "SELECT CLE_AGENCE, CLE_CHAUFFEUR, NOM_CONDUCTEUR, PRENOM_CONDUCTEUR, NUM_CARTE_CHAUFFEUR, MATRICULE_CHAUFFEUR, " + BddTransport.getDateSGBDRToString("DATE_DERNIER_TELECHARGEMENT", false, "") + " FROM " + "t_conducteur" + " WHERE " + BddTransport.getDateDiff(BddTransport.getCurrentDate(), "DATE_DERNIER_TELECHARGEMENT") + " > " + BddTransport.getNBJour(System.getProperty("driver.red.threshold", String.valueOf(25))) + " AND DATE_DERNIER_TELECHARGEMENT>" + BddTransport.getDateStringToSGBDR("2000-01-01", false) + " AND ARCHIVAGE = " + (MainFrameTransport.archivage ? "1" : "0");
            String restriction = BddTransport.addRestriction("t_conducteur", "t_conducteur");
            if (restriction != "") {
                sql = sql + " AND " + restriction;
            }
            sql = sql + " ORDER BY NOM_CONDUCTEUR, PRENOM_CONDUCTEUR";
            stm = this.getConnection().createStatement();
            rs = stm.executeQuery(sql);
            while (rs.next()) {
                Conducteur toAdd = new Conducteur(rs.getInt("CLE_CHAUFFEUR"), rs.getString("NOM_CONDUCTEUR"), rs.getString("PRENOM_CONDUCTEUR"), rs.getString("DATE_DERNIER_TELECHARGEMENT"));
                toAdd.setNumeroCarte(rs.getString("NUM_CARTE_CHAUFFEUR"));
                toAdd.setMatricule(rs.getString("MATRICULE_CHAUFFEUR"));
                toAdd.setCleAgence(rs.getInt("CLE_AGENCE"));
                result.add(toAdd);
            }
            rs.close();
            stm.close();
        }
        catch (CommunicationsException ex) {
            ex.printStackTrace();
            this.showTimeout();
        }
        catch (Exception ex) {
            TimsLogger.error("#getConducteurRougeList()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return result;
    }

    public Vector<Vehicule> getVehiculeOrangeList() {
        Vector<Vehicule> result = new Vector<Vehicule>();
        Statement stm = null;
        ResultSet rs = null;
        String sql = "";
        try {
            sql = "SELECT CLE_AGENCE, N_IMMATRICULATION, DESIGNATION_VEHICULE, " + BddTransport.getDateSGBDRToString("DERNIER_TELECHARGEMENT", false, "") + " FROM " + "t_vehicule" + " WHERE " + BddTransport.getDateDiff(BddTransport.getCurrentDate(), "DERNIER_TELECHARGEMENT") + " BETWEEN " + BddTransport.getNBJour(System.getProperty("vehicle.orange.threshold", String.valueOf(60))) + " AND " + BddTransport.getNBJour(System.getProperty("vehicle.red.threshold", String.valueOf(90))) + " AND DERNIER_TELECHARGEMENT>" + BddTransport.getDateStringToSGBDR("2000-01-01", false) + " AND ARCHIVAGE = " + (MainFrameTransport.archivage ? "1" : "0");
            String restriction = BddTransport.addRestriction("t_vehicule", "");
            if (restriction != "") {
                sql = sql + " AND " + restriction;
            }
            sql = sql + " ORDER BY N_IMMATRICULATION, DESIGNATION_VEHICULE";
            TimsLogger.debug("vehicule orange sql = " + sql);
            stm = this.getConnection().createStatement();
            rs = stm.executeQuery(sql);
            while (rs.next()) {
                Vehicule toAdd = new Vehicule(rs.getString("DESIGNATION_VEHICULE"), rs.getString("N_IMMATRICULATION"), rs.getString("DERNIER_TELECHARGEMENT"));
                toAdd.setAgencyId(rs.getInt("CLE_AGENCE"));
                result.add(toAdd);
            }
            rs.close();
            stm.close();
        }
        catch (CommunicationsException ex) {
            ex.printStackTrace();
            this.showTimeout();
        }
        catch (Exception ex) {
            TimsLogger.error("#getVehiculeOrangeList()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return result;
    }

    public Vector<Vehicule> getVehiculeRougeList() {
        Vector<Vehicule> result = new Vector<Vehicule>();
        Statement stm = null;
        ResultSet rs = null;
        String sql = "";
        try {
            sql = "SELECT CLE_AGENCE, N_IMMATRICULATION, DESIGNATION_VEHICULE, " + BddTransport.getDateSGBDRToString("DERNIER_TELECHARGEMENT", false, "") + " FROM " + "t_vehicule" + " WHERE " + BddTransport.getDateDiff(BddTransport.getCurrentDate(), "DERNIER_TELECHARGEMENT") + " > " + BddTransport.getNBJour(System.getProperty("vehicle.red.threshold", String.valueOf(90))) + " AND DERNIER_TELECHARGEMENT>" + BddTransport.getDateStringToSGBDR("2000-01-01", false) + " AND ARCHIVAGE = " + (MainFrameTransport.archivage ? "1" : "0");
            String restriction = BddTransport.addRestriction("t_vehicule", "");
            if (restriction != "") {
                sql = sql + " AND " + restriction;
            }
            sql = sql + " ORDER BY N_IMMATRICULATION, DESIGNATION_VEHICULE";
            stm = this.getConnection().createStatement();
            rs = stm.executeQuery(sql);
            while (rs.next()) {
                Vehicule toAdd = new Vehicule(rs.getString("DESIGNATION_VEHICULE"), rs.getString("N_IMMATRICULATION"), rs.getString("DERNIER_TELECHARGEMENT"));
                toAdd.setAgencyId(rs.getInt("CLE_AGENCE"));
                result.add(toAdd);
            }
            rs.close();
            stm.close();
        }
        catch (CommunicationsException ex) {
            ex.printStackTrace();
            this.showTimeout();
        }
        catch (Exception ex) {
            TimsLogger.error("#getVehiculeRougeList()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return result;
    }

    public Vector<ActiviteConducteur> getActivite(int cleConducteur, Date debut, Date fin, int brut, int supprime) {
        return this.getActivite(cleConducteur, ConversionTime.dateToString(debut, "yyyy-MM-dd"), ConversionTime.dateToString(fin, "yyyy-MM-dd"), brut, supprime);
    }

    public Vector<ActiviteConducteur> getActivite(int cleConducteur, String dateDebut, String dateFin, int brut, int supprime) {
        String resDate = "";
        if (dateDebut != null) {
            if (dateFin != null && !dateFin.equals("")) {
                resDate = resDate + " AND DATE_JOUR BETWEEN " + BddTransport.getDateStringToSGBDR(dateDebut, false) + " AND " + BddTransport.getDateStringToSGBDR(dateFin, false);
            } else {
                resDate = resDate + " AND DATE_JOUR =" + BddTransport.getDateStringToSGBDR(dateDebut, false);
            }
        }
        return this.getActivite(cleConducteur, resDate, brut, supprime);
    }

    public Vector<ActiviteConducteur> getActivite(int cleConducteur, Vector<Date> date, int brut, int supprime) {
        String resDate = "";
        if (date != null) {
            resDate = resDate + " AND DATE_JOUR IN ( ";
            String sDate = "";
            for (Date tmp : date) {
                sDate = sDate + "," + BddTransport.getDateStringToSGBDR(ConversionTime.dateToString(tmp, "yyyy-MM-dd"), false);
            }
            resDate = resDate + sDate.substring(1) + ")";
        }
        if (supprime != -1) {
            resDate = resDate + " AND SUPPRESSION=" + supprime;
        }
        return this.getActivite(cleConducteur, resDate, brut, supprime);
    }

    public Vector<ActiviteConducteur> getActivite(int cleConducteur, String resDate, int brut, int supprime) {
        Vector<ActiviteConducteur> result = new Vector<ActiviteConducteur>();
        String sql = "";
        try {
            ResultSet rs = null;
            String res = "";
            if (cleConducteur != 0) {
                res = res + " AND CLE_CHAUFFEUR = " + cleConducteur;
            } else {
                res = res + " AND ARCHIVAGE = " + (MainFrameTransport.archivage ? "1" : "0");
            }
            if (resDate != null && !resDate.equals("")) {
                res = res + resDate;
            }
            if (supprime != -1) {
                res = res + " AND SUPPRESSION=" + supprime;
            }
            sql = "SELECT " + BddTransport.getDateSGBDRToString("DATE_JOUR", false, "") + ", CLE_CHAUFFEUR, MODIFICATION, SUPPRESSION, DISTANCE, CONDUITE, ACTIVITIES" + " FROM " + "t_jour";
            if (!(res.length() == 0)) {
                sql = sql + " WHERE " + res.substring(5);
            }
            if (brut != 1) {
                sql = sql + " AND MODIFICATION = 0";
            }
            if (brut != 1) {
                sql = sql + " UNION ALL SELECT " + BddTransport.getDateSGBDRToString("DATE_JOUR", false, "") + ", CLE_CHAUFFEUR, MODIFICATION, SUPPRESSION, DISTANCE, CONDUITE, ACTIVITIES" + " FROM " + "t_jour_modifie" + " WHERE CURRENT_VALUE = 1";
                if (!(res.length() == 0)) {
                    sql = sql + " AND " + res.substring(5);
                }
            }
            sql = sql + " ORDER BY DATE_JOUR";
            Transport.ps.startOperation();
            Statement stm = this.getConnection().createStatement();
            rs = stm.executeQuery(sql);
            Transport.ps.endOperation(PerformanceScanner.PROCESS, "Requ\u00eate activit\u00e9", "#BddTransport.getActivite() => %s# sql = " + sql, 1);
            while (rs.next()) {
                Blob blobActivities;
                int driving = rs.getInt("CONDUITE");
                float distancePerMin = driving == 0 ? 0.0f : (float)rs.getInt("DISTANCE") / (float)driving;
                if ((blobActivities = rs.getBlob("ACTIVITIES")) == null) {
                    TimsLogger.warn("Activity null on " + rs.getString("DATE_JOUR"));
                    continue;
                }
                result.addAll(ActiviteConducteur.fromCondensed(blobActivities.getBytes(1L, (int)blobActivities.length()), rs.getString("DATE_JOUR"), rs.getInt("CLE_CHAUFFEUR"), rs.getBoolean("SUPPRESSION"), rs.getInt("MODIFICATION"), distancePerMin));
            }
            rs.close();
            stm.close();
        }
        catch (CommunicationsException ex) {
            ex.printStackTrace();
            this.showTimeout();
        }
        catch (Exception ex) {
            TimsLogger.error("#getActivite()# " + ex.getMessage() + " - Erreur sql = " + sql);
            ex.printStackTrace();
        }
        return result;
    }

}
