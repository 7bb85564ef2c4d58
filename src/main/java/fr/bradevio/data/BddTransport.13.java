package fr.bradevio.data;

import com.mysql.jdbc.CommunicationsException;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Jour;
import fr.bradevio.data.bdd.Societe;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;
import transpo.system.TimsLogger;
import transpo.system.ui.resources.Fmresources;

public class BddTransport extends LBasedData {

   public static final Fmresources res = new Fmresources();

    private Connection connection = null;

    public Societe societeCourante = null;


    /**
     * changement de la base courante
     * @param nomSociete
     * @param refresh
     */
    public void changeDB(String nomSociete, boolean refresh) {
        // Under Oracle the current base never changes. Under MySQL the company name must match at
        // least one row, otherwise get(0) throws.
        if (System.getProperty("SGBDR","mysql").equals("oracle")) {
            TimsLogger.info("#BddTransport.changeDB# oracle, on ne change pas ! ");
        } else {
            changeDB(Societe.loadList(nomSociete).get(0), refresh);
        }
    }


    /**
     * societe courante.
     * @return
     */
    public Societe getCompany() {
        // The company is loaded once and cached. Later calls return the same object even if the
        // table changes.
        if (societeCourante == null) {
            Vector<Societe> companies = Societe.loadList(null);
            if (companies.size() != 0) {
                societeCourante = companies.get(0);
            } else {
                TimsLogger.warn("#BddTransport.getCompany# Pas de société disponible, on crée une société factice");
                // With no company row, a placeholder is built on the INSTANCE name, defaulting to
                // "tims" as getBaseDefault does.
                societeCourante = new Societe(BddTransport.res.getResourceString("nomSociete"),
                        (System.getProperty("INSTANCE") != null) ? System.getProperty("INSTANCE"):"tims");
            }
        }
        return societeCourante;
    }



     /**
     * creation d'une nouvelle base de donnee
     * @param nomBase
     * @return
     */
    public boolean creeDB(String nomBase) {
        boolean toReturn = false;
        String sql = "";
        try {
            sql = "CREATE DATABASE " + quoteIdentifier(nomBase);
            Statement stm = getConnection().createStatement();
            stm.executeUpdate(sql);
            // USE switches the shared connection to the new base. true is returned only if both
            // the creation and the switch succeed.
            sql = "USE " + quoteIdentifier(nomBase);
            stm.executeUpdate(sql);
            stm.close();
            toReturn = true;
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#creeDB()# "+ex.getMessage()+" - Erreur sql = "+sql);
        }
        return toReturn;
    }

    private static String quoteIdentifier(String name) {
        // Embedded backticks are doubled, so the name stays one identifier: a`b becomes `a``b`.
        return "`" + name.replace("`", "``") + "`";
    }

    private static String escapeLiteral(String value) {
        // MySQL treats a backslash as an escape character inside literals by default, so
        // backslashes are doubled there only. Single quotes are doubled for both engines.
        if (System.getProperty("SGBDR","mysql").equals("mysql")) {
            value = value.replace("\\", "\\\\");
        }
        return value.replace("'", "''");
    }

      public void supprimeDB(String db) {
        String sql = "";
        try {
            // Only the company row in the default base is removed. The name is bound as a
            // parameter, not concatenated.
            sql = "DELETE FROM "+ getBaseDefault(true) +"t_societe"+
                    " WHERE NOM_BASE=?";
            PreparedStatement stm = getConnection().prepareStatement(sql);
            stm.setString(1, db);
            stm.executeUpdate();
             stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#supprimeDB()# "+ex.getMessage()+" - Erreur sql = "+sql);
        }
    }


    private String getString(String val, int type) {
        // VARCHAR is tested before the empty-string case, so an empty VARCHAR gives '' rather than
        // 0. For the remaining types, an empty value becomes the number 0.
        if (type == Types.DATE)
            return getDateStringToSGBDR(val, false);
        else if (type == Types.TIMESTAMP)
            return getDateStringToSGBDR(val, true);
        else if (type == Types.VARCHAR)
            return "'"+addSlashes(val)+"'";
        else if (type == Types.OTHER)
            return val;
        else if (type == Types.BOOLEAN) {
            // Only the exact text "true" maps to 1. Anything else, including null, gives 0.
            return "true".equals(val) ? "1":"0";
        } else if (val.equals("") )
            return "0";
        return val;
    }

    public static String getDateStringToSGBDR(String date, boolean withHeure) {
        if (System.getProperty("SGBDR","mysql").equals("mysql")) {
             // MySQL gets a quoted literal. Without hours, only the first 10 characters are kept,
             // so date must be at least "yyyy-mm-dd" long, or substring throws.
             return "'" + escapeLiteral((withHeure)?date:date.substring(0, 10)) + "'";
        } else if (System.getProperty("SGBDR","mysql").equals("oracle")) {
            String format = "yyyy-mm-dd";
            if (withHeure) {
                // A 10-character date is padded to midnight. Anything longer is cut to 19
                // characters: "2008-05-01 13:45:00.0" becomes "2008-05-01 13:45:00". In Oracle
                // masks "mm" is the month and "mi" the minutes.
                return "TO_TIMESTAMP('"+escapeLiteral((date.length()==10)?(date+" 00:00:00"):date.substring(0, 19))+"','"+format+" hh24:mi:ss')";
            } else {
                return "TO_DATE('" + escapeLiteral(date.substring(0, 10)) + "','"+format+"')" ;
            }
        }
        // An unknown SGBDR value returns the date unquoted and unescaped.
        return date;
    }

    /**
     * truncate la date, enleve les heures en fonction du SGBDR
     *
     * @param date
     * @return la chaine SQL
     */
    public static String getDateTruncation(String date) {
        if (System.getProperty("SGBDR","mysql").equals("mysql")) {
            return "DATE(" + date + ")";
        } else if (System.getProperty("SGBDR","mysql").equals("oracle")) {
            return "TRUNC(" + date + ")";
        }
        return date;
    }

    /**
     * ajout de jours à une date
     *
     * @param date
     * @param nbJour nombre de jours à ajouter
     * @return la chaine SQL
     */
    public static String addDayToDate(String date, int nbJour) {
        if (System.getProperty("SGBDR","mysql").equals("mysql")) {
            return "ADDDATE(" + date + ", INTERVAL " + nbJour + " DAY) ";
        } else if (System.getProperty("SGBDR","mysql").equals("oracle")) {
            // Adding a number to an Oracle date adds that many days. An unknown engine yields an
            // empty string.
            return date + "+" + nbJour;
        }
        return "";
    }

    public static String getDateSGBDRToString(String nomColonne, boolean withHeure, String table)
    {
      if (System.getProperty("SGBDR","mysql").equals("mysql")) {
          return ((table == null || table.equals(""))?"":(table+"."))+nomColonne ;
      } else if (System.getProperty("SGBDR","mysql").equals("oracle")) {
            String format = "yyyy-mm-dd";
            if (withHeure) {
                format+=" hh24:mi:ss";
            }
            if (table == null || table.equals("")) {
                return "to_char("+nomColonne+",'"+format+"') as "+nomColonne ;
            } else
                return "to_char("+table+"."+nomColonne+",'"+format+"') as "+nomColonne ;
      }
      return nomColonne;
    }

    public static String getCurrentDate() {
        if (System.getProperty("SGBDR","mysql").equals("mysql")) {
            return "curdate()";
        } else if (System.getProperty("SGBDR","mysql").equals("oracle")) {
            return "sysdate";
        }
        return "curdate()";
    }

    public static String getDateDiff(String op1, String op2) {
        if (System.getProperty("SGBDR","mysql").equals("mysql")) {
           return "DATEDIFF(" + op1 + "," + op2 + ")";
        } else if (System.getProperty("SGBDR","mysql").equals("oracle")) {
          // Oracle date subtraction gives a number of days. The text before the first space is
          // kept and truncated to whole days.
          return "trunc(to_number(substr(("+op1+"-"+op2+"),1,instr("+op1+"-"+op2+",' '))))";
        }
      return "SGBDR NOT SUPPORTED";
    }

   public static String getNBJour(String jour)
   {
       if (System.getProperty("SGBDR","mysql").equals("mysql")) {
           return jour;
       } else if (System.getProperty("SGBDR","mysql").equals("oracle")) {
           return jour;
       }
      return "SGBDR NOT SUPPORTED";
   }

   public static String getBaseDefault(boolean point) {
       String defaultDb = "tims";
       if (System.getProperty("INSTANCE") != null) {
           defaultDb = System.getProperty("INSTANCE");
       }
       // Oracle tables are referenced without a base prefix. MySQL gets the INSTANCE name,
       // defaulting to "tims", with a trailing dot when requested.
       if (System.getProperty("SGBDR","mysql").equals("oracle")) {
           return "";
       }
      return defaultDb+((point)?".":"");
   }



    /**
     * date field
     */public static String getChampDate() {
       if (System.getProperty("SGBDR","mysql").equals("mysql")) {
           // In Oracle the word is quoted so it can be used as a column name. The quoted form is
           // case-sensitive.
           return "DATE";
       } else if (System.getProperty("SGBDR","mysql").equals("oracle")) {
           return "\"DATE\"";
      }
        return "DATE";
    }

    public static String getYearField() {
       if (System.getProperty("SGBDR","mysql").equals("mysql")) {
           return "YEAR";
       } else if (System.getProperty("SGBDR","mysql").equals("oracle")) {
           return "\"YEAR\"";
      }
        return "YEAR";
    }

    /**
     * essaie l'execution d'une requete
     *
     * @param sql requete
     * @return si ca reussit
     */
    public boolean tryToexecute(String sql) {
        boolean success = true;
        Statement stm = null;
        try {
            stm = getConnection().createStatement();
            stm.executeQuery(sql);
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            showTimeout();
        } catch (Exception ex) {
            TimsLogger.error("#tryToexecute()# "+ex.getMessage()+" - Erreur sql = "+sql);
            success = false;
        } finally {
            try {
                if (stm != null) {
                    stm.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return success;
    }

    /**
     * couples chauffeur / jour ayant une activite de type 6 ou 9
     * @return
     */
    public Vector<String[]> getOtherActivity() {
        Vector<String[]> result = new Vector<String[]>();
        Statement stm;
        ResultSet rs;
        String sql = "";
        try {
             // UNION removes pairs found in both tables, so each driver/day appears once. Only
             // unmodified rows of T_ACTIVITE count.
             sql = "SELECT DISTINCT CLE_CHAUFFEUR, ANNEE_ACTIVITE FROM T_ACTIVITE "+
                    "WHERE MODIFICATION = 0 AND CLE_TYPE_ACTIV IN (6,9) UNION "+
                    "SELECT DISTINCT CLE_CHAUFFEUR, ANNEE_ACTIVITE FROM T_ACTIVITE_MODIFIE "+
                    "WHERE CLE_TYPE_ACTIV IN (6,9) ORDER BY CLE_CHAUFFEUR, ANNEE_ACTIVITE";
             stm = getConnection().createStatement();
             rs = stm.executeQuery(sql);
             while (rs.next()) {
                String row[]={rs.getString("CLE_CHAUFFEUR"),rs.getString("annee_activite")};
                result.add(row);
             }
             rs.close();
             stm.close();
         } catch (CommunicationsException ex) {
             ex.printStackTrace();
             showTimeout();
         } catch (Exception ex) {
             TimsLogger.error("#getOtherActivity()# "+ex.getMessage()+" - Erreur sql = "+sql);
         }
         return result;
    }

    /**
         * array contenant des jours - minuit
         * @return
         */
    public Vector<String[]> getNoMidnightAct() {
            Vector<String[]> result = new Vector<String[]>();
            Statement stm;
            ResultSet rs;
            String sql = "";
            try {
                // Both inner SELECTs are DISTINCT and joined with UNION ALL. So nb=1 means the
                // driver/day exists in exactly one of t_activite and t_jour after the fixed date.
                sql = "select nb, cle_chauffeur, annee_activite from "+
                        "(select count(cle_chauffeur) as nb, cle_chauffeur, annee_activite from "+
                        "(SELECT DISTINCT annee_activite, cle_chauffeur from t_activite where annee_activite > \"2008-05-01\" and suppression = 0 "+
                        "union all SELECT DISTINCT date_jour as annee_activite, cle_chauffeur from t_jour where date_jour > \"2008-05-01\" and suppression = 0) T group by cle_chauffeur, annee_activite) U where nb=1"; 
                stm = getConnection().createStatement();
                rs = stm.executeQuery(sql);
                while (rs.next()) {
                    // The third element is always "0".
                    String row[]={rs.getString("CLE_CHAUFFEUR"),rs.getString("annee_activite"), "0"};
                    result.add(row);
                }
                rs.close();
                stm.close();
            } catch (CommunicationsException ex) {
                ex.printStackTrace();
                showTimeout();
            } catch (Exception ex) {
                TimsLogger.error("#getNoMidnightAct()# "+ex.getMessage()+" - Erreur sql = "+sql);
            }
         return result;
    }

       /**
     * nombre de connexions ouvertes sur la base
     * @return le nombre de connexions, -1 en cas d'erreur
     */
    public int getActiveConnections() {
        int result = 0;
        Statement stm;
        ResultSet rs;
        String sql = "";
        try {
             // Each process-list row counts as one connection. The result is 0 if the list is
             // empty and -1 on any error.
             sql = "show processlist";
             stm = getConnection().createStatement();
             rs = stm.executeQuery(sql);
             while (rs.next()) {
               result++;
             }
             rs.close();
             stm.close();
         } catch (CommunicationsException ex) {
             ex.printStackTrace();
             showTimeout();
             result = -1;
         } catch (Exception ex) {
             result = -1;
             TimsLogger.error("#getActiveConnections()# "+ex.getMessage()+" - Erreur sql = "+sql);
         }
         return result;
    }

    /**
      * donnees sous format jour de travail
      * @param driverId 0 pour tous les chauffeurs
      * @param begin
      * @param end
      * @param onlyBrut 1 : donnees non modifiees et valeurs modifiees courantes, 2 : donnees modifiees seulement
      * @param onlyDeleted si on récupère les données supprimées
      */
     public Vector<Jour> getJourNew(int driverId, Date begin, Date end, int onlyBrut, boolean onlyDeleted) {
         // Formats both bounds as "yyyy-MM-dd", which is exactly the 10-character form the String
         // overload passes to getDateStringToSGBDR.
         return getJourNew(driverId, ConversionTime.dateToString(begin,"yyyy-MM-dd"), ConversionTime.dateToString(end,"yyyy-MM-dd"),onlyBrut,onlyDeleted);
     }

    /**
     * donnees sous format jour de travail (à partir de la date d'insertion)
     * @param driverId 0 pour tous les chauffeurs
     * @param begin
     * @param onlyBrut 1 : donnees non modifiees et valeurs modifiees courantes, 2 : donnees modifiees seulement
     * @param onlyDeleted si on récupère les données supprimées
     */
    public Vector<Jour> getJourByInsertion(int driverId, String begin, int onlyBrut, boolean onlyDeleted) {
        Vector<Jour> result = new Vector<Jour>(); 
        String sql = "";

        try {
             String res = "";
             if (begin != null) {
                 // The comparison is strict, so rows inserted on the begin date itself are
                 // excluded. Only the day part of begin is used.
                 res+=" AND jour.DATE_INSERTION > "+getDateStringToSGBDR(begin,false);
             }
             if (driverId != 0)
                 res+=" AND jour.CLE_CHAUFFEUR = "+driverId;
             res+=" AND SUPPRESSION="+((onlyDeleted)?"1":"0");
             if (onlyBrut == 2) res+=" AND MODIFICATION > 0";

             // Same rules as getJourNew: substring(5) strips the leading " AND ", and a WHERE is
             // always present.
             sql = "SELECT jour.CLE,jour.CLE_CHAUFFEUR, "+getDateSGBDRToString("DATE_JOUR",false,"jour")+", "+
                     "CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT,"+
                     " AUTRE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, "+
                     "MODIFICATION, SUPPRESSION, CLE_USER, ACTIVITIES, MANUAL_INPUT, SOURCE_NAME"+
                     " FROM "+"t_jour"+" jour "+
                     ((res.length()!=0)?("WHERE "+res.substring(5)):"");
             // onlyBrut 1 merges unmodified t_jour rows with the current t_jour_modifie rows.
             // onlyBrut 2 keeps only rows with MODIFICATION > 0.
             if (onlyBrut == 1) sql += " AND MODIFICATION = 0 UNION ALL "+
                     "SELECT jour.CLE, jour.CLE_CHAUFFEUR, "+getDateSGBDRToString("DATE_JOUR",false,"jour")+", "+
                     "CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT,"+
                     " AUTRE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, "+
                     "MODIFICATION, SUPPRESSION, CLE_USER, ACTIVITIES, MANUAL_INPUT, SOURCE_NAME"+
                     " FROM "+"t_jour_modifie"+" jour WHERE CURRENT_VALUE = 1"+((res.length()!=0)?(" AND "+res.substring(5)):"");
              
              // Rows are sorted by driver and then by day, so callers can group consecutive rows
              // per driver.
              sql += " ORDER BY CLE_CHAUFFEUR, DATE_JOUR";
             TimsLogger.debug(sql);
             Statement stm = connection.createStatement();
             ResultSet rs = stm.executeQuery(sql);

             while (rs.next()) {
                 Jour toAdd = new Jour(rs.getInt("CLE"), rs.getInt("CLE_CHAUFFEUR"),
                         rs.getString("DATE_JOUR").substring(0, 10),
                         rs.getInt("CONDUITE"),rs.getInt("TRAVAIL"), rs.getInt("DISPO"),rs.getInt("REPOS"),
                         rs.getInt("DOUBLE_EQUIP"),rs.getInt("AUTRE"),rs.getInt("EVENEMENT"),rs.getInt("CUMUL_T_C_D_DE"),
                         rs.getInt("HEURE_DEBUT"),rs.getInt("HEURE_FIN"),
                         rs.getInt("HEURE_NUIT"),rs.getInt("DISTANCE"),rs.getInt("MODIFICATION"),
                         rs.getBoolean("SUPPRESSION"),null,"",rs.getInt("CLE_USER"),
                         rs.getString("SOURCE_NAME"), (rs.getInt("MANUAL_INPUT")==1));

                 Blob act = rs.getBlob("ACTIVITIES");
                 if (act != null) {
                     toAdd.setActivity(ActiviteConducteur.fromCondensed(act.getBytes(1,(int)act.length()), toAdd));
                 }

                 result.add(toAdd);
             }
             rs.close();
             stm.close();
         } catch (CommunicationsException ex) {
             ex.printStackTrace();
             showTimeout();
         } catch (Exception ex) {
             TimsLogger.error("#getJour()# "+ex.getMessage()+" - sql = "+sql);
         }
        return result;
     }

     /**
      * donnees sous format jour de travail
      * @param driverId 0 pour tous les chauffeurs
      * @param begin
      * @param end
      * @param onlyBrut 1 : donnees non modifiees et valeurs modifiees courantes, 2 : donnees modifiees seulement
      * @param onlyDeleted si on récupère les données supprimées
      */
     public Vector<Jour> getJourNew(int driverId, String begin, String end, int onlyBrut, boolean onlyDeleted) {
         String sql = "";
         Vector<Jour> result = new Vector<Jour>();
         try {
             String res = "";
             if (begin != null) {
                 // With a non-empty end the range is inclusive at both ends. With a null or empty
                 // end only the begin day is matched. With a null begin, end is ignored entirely.
                 if ((end != null) && (!end.equals("")))
                     res+=" AND jour.DATE_JOUR BETWEEN "+getDateStringToSGBDR(begin,false)+" AND "+getDateStringToSGBDR(end,false);
                 else
                     res+=" AND jour.DATE_JOUR ="+getDateStringToSGBDR(begin,false);
             }
             if (driverId != 0)
                 res+=" AND jour.CLE_CHAUFFEUR = "+driverId;
             res+=" AND SUPPRESSION="+((onlyDeleted)?"1":"0");
             if (onlyBrut == 2) res+=" AND MODIFICATION > 0";

             // res always holds at least the SUPPRESSION clause, so the WHERE is always emitted.
             // substring(5) drops the leading " AND ", which is 5 characters: " AND SUPPRESSION=0"
             // becomes "SUPPRESSION=0".
             sql = "SELECT jour.CLE,jour.CLE_CHAUFFEUR, "+getDateSGBDRToString("DATE_JOUR",false,"jour")+", "+
                     "CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT,"+
                     " AUTRE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, "+
                     "MODIFICATION, SUPPRESSION, CLE_USER, ACTIVITIES, MANUAL_INPUT, SOURCE_NAME"+
                     " FROM "+"t_jour"+" jour "+
                     ((res.length()!=0)?("WHERE "+res.substring(5)):"");
             // This appends to the WHERE clause of the first SELECT, which the SUPPRESSION clause
             // guarantees exists. With onlyBrut 1, untouched rows from t_jour are merged with the
             // current rows of t_jour_modifie. UNION ALL keeps duplicates.
             if (onlyBrut == 1) sql += " AND MODIFICATION = 0 UNION ALL "+
                     "SELECT jour.CLE, jour.CLE_CHAUFFEUR, "+getDateSGBDRToString("DATE_JOUR",false,"jour")+", "+
                     "CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT,"+
                     " AUTRE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, "+
                     "MODIFICATION, SUPPRESSION, CLE_USER, ACTIVITIES, MANUAL_INPUT, SOURCE_NAME"+
                     " FROM "+"t_jour_modifie"+" jour WHERE CURRENT_VALUE = 1"+((res.length()!=0)?(" AND "+res.substring(5)):"");

              // In a UNION this ORDER BY sorts the combined result. DATE_JOUR must keep that name
              // in both branches, which is why the Oracle to_char is aliased back to the column
              // name.
              sql += " ORDER BY DATE_JOUR";
             Statement stm = connection.createStatement();
             ResultSet rs = stm.executeQuery(sql);

             while (rs.next()) {
                 Jour toAdd = new Jour(rs.getInt("CLE"), rs.getInt("CLE_CHAUFFEUR"),
                         rs.getString("DATE_JOUR").substring(0, 10),
                         rs.getInt("CONDUITE"),rs.getInt("TRAVAIL"), rs.getInt("DISPO"),rs.getInt("REPOS"),
                         rs.getInt("DOUBLE_EQUIP"),rs.getInt("AUTRE"),rs.getInt("EVENEMENT"),rs.getInt("CUMUL_T_C_D_DE"),
                         rs.getInt("HEURE_DEBUT"),rs.getInt("HEURE_FIN"),
                         rs.getInt("HEURE_NUIT"),rs.getInt("DISTANCE"),rs.getInt("MODIFICATION"),
                         rs.getBoolean("SUPPRESSION"),null,"",rs.getInt("CLE_USER"),
                         rs.getString("SOURCE_NAME"), (rs.getInt("MANUAL_INPUT")==1));

                 // A null blob leaves the Jour without a parsed activity. Blob positions start at
                 // 1, and the int cast assumes blobs under 2 GB.
                 Blob act = rs.getBlob("ACTIVITIES");
                 if (act != null) {
                     toAdd.setActivity(ActiviteConducteur.fromCondensed(act.getBytes(1,(int)act.length()), toAdd));
                 }
                 result.add(toAdd);
             }
             rs.close();
             stm.close();
         } catch (CommunicationsException ex) {
             ex.printStackTrace();
             showTimeout();
         } catch (Exception ex) {
             TimsLogger.error("#getJour()# "+ex.getMessage()+" - sql = "+sql);
         }
        return result;
     }
}
