package fr.bradevio.data;

import com.mysql.jdbc.CommunicationsException;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Place;
import fr.bradevio.data.bdd.Societe;
import fr.bradevio.data.bdd.SpecificCondition;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.ProgressBarIndetermine;
import transpo.system.ui.resources.Fmresources;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

public class BddTransport extends LBasedData {

    public static final Fmresources res = new Fmresources();

    /**
     * Répartit les places du conducteur sur les sept jours à partir de dateJour.
     */
    public Vector<Place>[] getPlaceSemaine(int cleConducteur, Date dateJour) {
        Vector<Place>[] result = new Vector[7];
        for (int i = 0; i < 7; i++) {
            result[i] = new Vector<>();
        }
        GregorianCalendar calendrier = new GregorianCalendar();
        /* Date de début */
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        calendrier.setTime(dateJour);
        String dateBDDDebut = dateFormat.format(calendrier.getTime());
        /*Date de fin*/
        calendrier.add(Calendar.DAY_OF_MONTH, 7);
        String dateBDDFin = dateFormat.format(calendrier.getTime());
        Vector<Place> tmp = Place.load(cleConducteur, dateBDDDebut, dateBDDFin);
        if (tmp.size() == 0) {
            return result;
        }
        calendrier.setTime(dateJour);
        calendrier.add(Calendar.DAY_OF_MONTH, 1);
        int y = 0;
        for (int x = 0; x < 7; x++) {
            for (; y < tmp.size() && tmp.get(y).getDateTime().before(calendrier.getTime()); y++) {
                result[x].add((Place) tmp.get(y));
            }
            calendrier.add(Calendar.DAY_OF_MONTH, 1);
        }
        return result;
    }

    public Vector<SpecificCondition>[] getSpecificConditionSemaine(int cleConducteur, Date dateJour) {
        Vector<SpecificCondition>[] result = new Vector[7];
        for (int i = 0; i < 7; i++) {
            result[i] = new Vector<>();
        }
        GregorianCalendar calendrier = new GregorianCalendar();
        calendrier.setTime(dateJour);
        calendrier.add(Calendar.DAY_OF_MONTH, 7);
        Vector<SpecificCondition> tmp = SpecificCondition.loadList(cleConducteur, dateJour, calendrier.getTime());
        if (tmp.size() == 0) {
            return result;
        }
        calendrier.setTime(dateJour);
        calendrier.add(Calendar.DAY_OF_MONTH, 1);
        int y = 0;
        for (int x = 0; x < 7; x++) {
            for (; y < tmp.size() && tmp.get(y).getSpecificTimestamp().before(calendrier.getTime()); y++) {
                result[x].add((SpecificCondition) tmp.get(y));
            }
            calendrier.add(Calendar.DAY_OF_MONTH, 1);
        }
        return result;
    }

    /**
     * 0.Pas de conflit
     *
     * 1.Conflit non traité (TRAITE = 0)
     *
     * 2.Conflit déjà traité
     *
     * @param cleAgence si égal à 0 alors cela veut dire que l'on ne recherche
     * pas sur l'agence.
     * @param cleCond si égal à 0 alors cela veut dire que l'on ne recherche pas
     * sur le conducteur.
     */
    public int isJourConflit(String jour, int cleAgence, int cleCond) {
        int retour = 0;
        String sql = "";
        try {
            sql = "SELECT TRAITE FROM t_conflit JOIN t_conducteur ON t_conflit.CLE_CHAUFFEUR=t_conducteur.CLE_CHAUFFEUR WHERE DATE_CONFLIT=" + getDateStringToSGBDR(jour, false);
            if (cleAgence != 0) {
                sql += " AND t_conducteur.CLE_AGENCE=" + cleAgence;
            }
            if (cleCond != 0) {
                sql += " AND t_conducteur.CLE_CHAUFFEUR=" + cleCond;
            }
            Statement stm = getConnection().createStatement();
            ResultSet rs = stm.executeQuery(sql);
            while (rs.next()) {
                retour = 2;
                if (rs.getInt(1) == 0) {
                    retour = 1;
                    break;
                }
            }
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#isJourConflit()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return retour;
    }

    public boolean isBaseExiste(String nomBase) {
        boolean existe = false;
        String sql = "";
        try {
            sql = "SELECT CLE_SOCIETE FROM " + BddTransport.getBaseDefault(true) + "t_societe" + " WHERE BASE_NAME=?";
            PreparedStatement stm = getConnection().prepareStatement(sql);
            stm.setString(1, nomBase);
            ResultSet rs = stm.executeQuery();
            if (rs.next()) {
                existe = true;
            }
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#isBaseExiste()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return existe;
    }

    public Vector<ActiviteConducteur> getActivDetailConflit(int cleConducteur, Date dateJour, String table, boolean traite) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String sql = "";
        Vector<ActiviteConducteur> result = new Vector();

        try {

            sql = "SELECT CLE_ACTIVITE,  CLE_CHAUFFEUR,  CLE_JOUR, " + table + ".CLE_TYPE_ACTIV, " + BddTransport.getDateSGBDRToString("ANNEE_ACTIVITE", false, "") + ", "
                    + " HEURE_DEBUT," + " HEURE_FIN," + " DUREE_EN_MINUTE," + " ETAT_CARTE," + " SOURCE," + " NOM_SOURCE," + " CLE_DISQUE,"
                    + "t_type_activite" + ".DESIGNATION, " + " COULEUR," + " ETAT_CONDUITE," + " LECTEUR" + " FROM " + table
                    + "," + "t_type_activite" + " WHERE " + table + ".CLE_CHAUFFEUR =" + cleConducteur;

            if (dateJour != null) {
                sql = sql + " AND " + table + ".ANNEE_ACTIVITE=" + getDateStringToSGBDR(dateFormat.format(dateJour), false);
            }

            sql = sql + " AND " + table + ".CLE_TYPE_ACTIV=" + "t_type_activite" + ".ID" + " AND " + table + ".SUPPRESSION=" + (traite ? "1" : "0")
                    + " ORDER BY HEURE_DEBUT,HEURE_FIN";

            Statement stm = getConnection().createStatement();
            ResultSet rs = stm.executeQuery(sql);

            while (rs.next()) {
                result.add(new ActiviteConducteur(rs.getInt("CLE_ACTIVITE"), rs.getInt("CLE_CHAUFFEUR"), rs.getInt("CLE_JOUR"),
                        rs.getInt("CLE_TYPE_ACTIV"), rs.getString("DESIGNATION"), rs.getString("COULEUR"), rs.getInt("HEURE_DEBUT"),
                        rs.getInt("HEURE_FIN"), rs.getInt("DUREE_EN_MINUTE"), rs.getString("ANNEE_ACTIVITE").substring(0, 10), rs.getString("SOURCE"),
                        rs.getString("NOM_SOURCE"), rs.getString("ETAT_CARTE"), rs.getString("ETAT_CONDUITE"), rs.getString("LECTEUR"),
                        rs.getInt("CLE_DISQUE"), 0, 0));
            }
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#getActivDetailConflit()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return result;
    }

    public void addConflit(String dateBDD, int cleChauffeur, int kmBase, int kmAnalyse, int cleUser) {
        String[] lib = {"CLE_CONFLIT", "CLE_CHAUFFEUR", "DATE_CONFLIT", "KM_BASE", "KM_ANALYSE", "CLE_USER"};
        String[] val
                = {"GEN_T_CONFLIT.nextval", String.valueOf(cleChauffeur), dateBDD, String.valueOf(kmBase), String.valueOf(kmAnalyse), String.valueOf(cleUser)};
        int[] type = {1111, 4, 91, 12, 12, 4};
        addRecord("t_conflit", lib, val, type);
    }

    private boolean addRecord(String table, String[] lib, String[] val, int[] type) {
        boolean retour = false;
        Statement stm = null;
        String sql = "";

        try {
            String libs = "";
            String vals = "";
            int start = 1;
            if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
                start = 0;
            }
            for (; start < lib.length; start++) {
                libs = libs + ", " + lib[start];
                vals = vals + ", " + getString(val[start], type[start]);
            }

            sql = "INSERT INTO " + table + " ( " + libs.substring(2) + " ) VALUES ( " + vals.substring(2) + " ) ";
            stm = getConnection().createStatement();
            stm.executeUpdate(sql);
            fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
            retour = true;
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#addRecord()# " + ex.getMessage() + " - Erreur sql = " + sql);
        } finally {
            closeStatement(stm);
        }
        return retour;
    }

    public void updateKm(int km, String date, int cleConducteur, int modification, String table) {
        String[] lib = {"DISTANCE"};
        String[] val = {String.valueOf(km)};
        int[] type = {4};
        String[] lib_ = {"DATE_JOUR", "CLE_CHAUFFEUR", "SUPPRESSION", "MODIFICATION"};
        String[] val_ = {date, String.valueOf(cleConducteur), "0", String.valueOf(modification)};
        int[] type_ = {91, 4, 4, 4};
        updateRecord(table, lib, val, type, lib_, val_, type_);
    }

    private void updateRecord(String table, String[] lib, String[] val, int[] type, String[] lib_, String[] val_, int[] type_) {
        String sql = "";
        try {
            String libs = "";
            String cond = "";
            for (int i = 0; i < lib.length; i++) {
                libs = libs + ", " + lib[i] + "= " + getString(val[i], type[i]);
            }
            for (int i = 0; i < lib_.length; i++) {
                cond = cond + "AND " + lib_[i] + " = " + getString(val_[i], type_[i]) + " ";
            }
            sql = "UPDATE " + table + " SET" + libs.substring(1) + " WHERE" + cond.substring(3);
            Statement stm = getConnection().createStatement();
            stm.executeUpdate(sql);
            stm.close();
            fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#updateRecord()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
    }

    private Connection connection = null;
    private long lastConnectionTime = 0;
    // societe courante
    public Societe societeCourante = null;

    public Connection getConnection() {
        if (connection == null) {
            TimsLogger.debug("BddTransport.getConnection() : create new connection");
            lastConnectionTime = System.currentTimeMillis();
            connection = loadConnection(null, null);
            if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
                setCaseInsensitive(connection);
            }
        }

        if (System.currentTimeMillis() - lastConnectionTime > 600000) {
            TimsLogger.info("BddTransport.getConnection() : 10 minutes passed, renew connexion");
            /* close current connection */
            try {
                connection.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            /* create new connection */
            loadConnection(null, null);

            String version = getDBVersion();
            if (!version.equals(Transport.res.getResourceString("databaseVersion"))) {
                TimsLogger
                        .warn("Nous ne sommes plus sur une version " + Transport.res.getResourceString("databaseVersion") + " mais sur une version " + version);
                if (Transport.apiMode == 0) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            JOptionPane.showMessageDialog(null, LanguageTranslator.getString("connexion.master.error"),
                                    LanguageTranslator.getString("connexion.error"), JOptionPane.ERROR_MESSAGE);
                            System.exit(0);
                        }
                    });
                }
            }
        }
        lastConnectionTime = System.currentTimeMillis();
        return connection;
    }

    public void reloadConnection(String user, String pwd) {
        try {
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        connection = null;
        loadConnection(user, pwd);
    }

    private boolean loadingConnexion = false;

    private Connection loadConnection(String user, String pwd) {
        while (loadingConnexion) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        loadingConnexion = true;
        TimsLogger.debug("#BddTransport.getConnection()# on entre dans loadConnection");
        // load driver
        try {
            if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
                TimsLogger.info("load oracle");
                Class.forName("oracle.jdbc.OracleDriver");
            } else {
                Class.forName("com.mysql.jdbc.Driver").newInstance();
            }
        } catch (Exception e) {
            TimsLogger.error(" Establish driver error  : " + e);
            return null;
        }

        // connect
        try {
            String URL = "";
            if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
                URL += "jdbc:oracle:thin:@";
                String port = System.getProperty("PORT") == null ? "1521" : System.getProperty("PORT");
                if (System.getProperty("URL") == null && System.getProperty("BASE") == null) {
                    URL += "localhost:" + port + ":" + (System.getProperty("INSTANCE") != null ? System.getProperty("INSTANCE") : "TIMS");
                } else {
                    URL += (System.getProperty("BASE") == null) ? System.getProperty("URL") : System.getProperty("BASE");
                    URL += ":" + port;
                    URL += ":" + (System.getProperty("INSTANCE") != null ? System.getProperty("INSTANCE") : "TIMS");
                }

            } else {
                URL += "jdbc:mysql://";
                String port = System.getProperty("PORT") == null ? "3309" : System.getProperty("PORT");
                if (System.getProperty("URL") == null && System.getProperty("BASE") == null) {
                    URL += "localhost:" + port;
                } else {
                    URL += (System.getProperty("BASE") == null) ? System.getProperty("URL") : System.getProperty("BASE");
                    URL += ":" + port;
                }
                URL += "/" + (societeCourante != null ? societeCourante.getNomBase() : BddTransport.getBaseDefault(false));
                URL += "?autoReconnect=true&zeroDateTimeBehavior=convertToNull&useSSL=false";
            }
            ProgressBarIndetermine pb = null;
            if (Transport.apiMode == 0) {
                pb = new ProgressBarIndetermine(null, "Connexion à la base de données");
                pb.setVisible(true);
            }

            TimsLogger.debug("#BddTransport.loadConection# url de connexion = " + URL);

            if (user == null) {
                user = BddTransport.res.getResourceString("user");
                pwd = BddTransport.res.getResourceString("pass");
                if (System.getProperty("USER") != null) {
                    user = System.getProperty("USER");
                }
                if (System.getProperty("PASSWORD") != null) {
                    pwd = System.getProperty("PASSWORD");
                }
                // connexion distante à la base d'une société : on utilise le user et le pass propres à cette base
                if (societeCourante != null && System.getProperty("URL") != null && Transport.apiMode == 0) {
                    String baseUser = (societeCourante.getNomBase().length() > 12) ?
                            societeCourante.getNomBase().substring(0, 12).toLowerCase() :
                            societeCourante.getNomBase().toLowerCase();
                    user = baseUser + "_utl";
                    pwd = Fonctions.decryptPassword(societeCourante.getUserDBPwd(), Fonctions.getDecryptKey());
                }
            } else {
                TimsLogger.debug("#BddTransport.loadConnection# Force connection with " + user);
            }
            connection = DriverManager.getConnection(URL, user, pwd);
            if (pb != null) {
                pb.dispose();
            }
            if (connection == null) {
                JOptionPane.showMessageDialog(MainFrameTransport.getInstance(), LanguageTranslator.getString("connexion.database.error"),
                        LanguageTranslator.getString("connexion.error"), JOptionPane.WARNING_MESSAGE);
                System.exit(0);
            }
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            // show error message
            JOptionPane.showMessageDialog(null, LanguageTranslator.getString("connexion.database.error"),
                    LanguageTranslator.getString("connexion.error"), JOptionPane.WARNING_MESSAGE);
            TimsLogger.error("unable to connect with " + user);
            ex.printStackTrace();
            System.exit(0);
        }
        loadingConnexion = false;
        return connection;
    }

    /**
     * get databse version
     */
    private String getDBVersion() {
        String sql = "";
        String toReturn = "";
        try {
            sql = "SELECT eval FROM " + getBaseDefault(true) + "configuration" + " WHERE value = 'database_version'";
            Statement stm = connection.createStatement();
            ResultSet rs = stm.executeQuery(sql);
            while (rs.next()) {
                toReturn = rs.getString("eval");
            }
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#getVersion()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return toReturn;
    }

    public void setCaseInsensitive(Connection connection) {
        String sql = "";
        try {
            sql = "ALTER session SET nls_sort=binary_ci";
            Statement stm = connection.createStatement();
            stm.executeUpdate(sql);
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#setCaseInsensitive()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
    }

    /**
     * Retourne le seuil de conduite continue
     */
    public Vector<Integer> getSeuilConduiteContinue() {
        Vector<Integer> result = new Vector();
        String sql = "";
        try {
            sql = "SELECT SEUIL FROM t_tbl_infractions WHERE TYPE_REGLE=1";
            Statement stm = getConnection().createStatement();
            ResultSet rs = stm.executeQuery(sql);
            while (rs.next()) {
                result.add(rs.getInt(1));
            }
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#getSeuilConduiteContinue()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return result;
    }

    /**
     * Retourne le seuil de conduite continue
     */
    public Vector<Integer> getSeuilConduiteContinueVoyageur() {
        Vector<Integer> result = new Vector();
        String sql = "";
        try {
            sql = "SELECT SEUIL FROM t_tbl_infractions WHERE TYPE_REGLE=1";
            Statement stm = getConnection().createStatement();
            ResultSet rs = stm.executeQuery(sql);
            while (rs.next()) {
                result.add(rs.getInt(1));
            }
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#getSeuilConduiteContinueVoyageur()# " + ex.getMessage() + " - Erreur sql = " + sql);
        }
        return result;
    }

}
