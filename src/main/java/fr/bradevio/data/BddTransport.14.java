package fr.bradevio.data;

import com.mysql.jdbc.CommunicationsException;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Jour;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFileChooser;
import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.Fmresources;
import transpo.system.util.Fonctions;

public class BddTransport extends LBasedData {

	/*
	 * ---- Default languages ---------------------------------------
	 */
	public static final Fmresources res = new Fmresources();

	/*
	 * ---- Variables ---------------------------------------
	 */

	
	/** Connection SQL */
	private Connection connection = null;
	
	  // -------------------------------------

	  /**
	   * Récupère les infos sur un jour.
	   * @param cleChauffeur : Clé du chauffeur.
	   * @return Jour.
	   */
	  public Vector<Jour> getJourDebug(int cleChauffeur, String begin, String end) {
	    String SQL = "";
	    Vector<Jour> t = new Vector<Jour>();
	    try {
	      String res="";

	      if (cleChauffeur!=0) res+=" AND jour.CLE_CHAUFFEUR = "+cleChauffeur;
	      
	      SQL = "SELECT jour.CLE,jour.CLE_CHAUFFEUR, " +
	      		getDateSGBDRToString("DATE_JOUR",false,"jour") +
	      "" +
	      ", CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT," +
	      " AUTRE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, MODIFICATION, SUPPRESSION, CLE_USER, ACTIVITIES, MANUAL_INPUT, SOURCE_NAME" +
	      " FROM "+"t_jour_modifie"+" jour "+
	      " WHERE CURRENT_VALUE = 1"+(res.length()!=0?" AND DATE_INSERTION > \"2019-03-17\" AND "+res.substring(5):"");
	      SQL+=" ORDER BY CLE_CHAUFFEUR, DATE_JOUR";
	      
	      Statement stm = connection.createStatement();
      ResultSet rs = stm.executeQuery(SQL);
	      while (rs.next()) {

	    	  Jour j = new Jour(rs.getInt("CLE"),rs.getInt("CLE_CHAUFFEUR"),rs.getString("DATE_JOUR").substring(0,10),
	    			  rs.getInt("CONDUITE"),rs.getInt("TRAVAIL"),rs.getInt("DISPO"),rs.getInt("REPOS"),rs.getInt("DOUBLE_EQUIP"),rs.getInt("AUTRE"),
	    			  rs.getInt("EVENEMENT"),rs.getInt("CUMUL_T_C_D_DE"),rs.getInt("HEURE_DEBUT"),rs.getInt("HEURE_FIN"),rs.getInt("HEURE_NUIT"),rs.getInt("DISTANCE"),
	    			  rs.getInt("MODIFICATION"),rs.getBoolean("SUPPRESSION"),null,"",rs.getInt("CLE_USER"),rs.getString("SOURCE_NAME"),rs.getInt("MANUAL_INPUT")==1); 
	    	  Blob act = rs.getBlob("ACTIVITIES");
	    	  if (act!=null) j.setActivity(ActiviteConducteur.fromCondensed(act.getBytes(1,(int)act.length()),j));
	    	  t.add(j);
	      }
	      rs.close();
	      stm.close();
	      
	      return t;
	    } catch (CommunicationsException ex) {ex.printStackTrace();showTimeout();
	    } catch (Exception ex) {
	      TimsLogger.error("#getJour()# " +ex.getMessage()+" - sql = "+SQL);
	    }
	    return t;
	  }

	  // -------------------------------------

	  /**
	   * Count the number of days for all drivers.
	   * @return number of journal lines.
	   */
	  public int countJour() {
		  
	    String SQL = "";
	    int nb = 0;
	    try {

	      SQL = "SELECT count(*) as nb FROM "+"t_jour";
	      
	      SQL+=" ORDER BY DATE_JOUR";
	      
	      Statement stm = connection.createStatement();
	      ResultSet rs = stm.executeQuery(SQL);
	      while (rs.next()) {
	    	  nb = rs.getInt("nb");
	      }
	      rs.close();
	      stm.close();
	      TimsLogger.debug(SQL);
	      return nb;
	    } catch (CommunicationsException ex) {ex.printStackTrace();showTimeout();
	    } catch (Exception ex) {
	      TimsLogger.error("#getJour()# " +ex.getMessage()+" - sql = "+SQL);
	    }
	    return nb;
	  }

  // -------------------------------------

  /**
   * Get the manually added activities
   * @param iDriverKey : $driver key
   * @param dBegin : start date
   * @param dEnd : End date
   * @param brut : if we must return only the unmodified days
   * @param delete : if we must return the deleted days
   * @return the manually input activities, rests excluded
   */
  public Vector<ActiviteConducteur> getManualInput(int iDriverKey, Date dBegin, Date dEnd, boolean brut, boolean delete) {
	  String begin = ConversionTime.dateToString(dBegin, "yyyy-MM-dd");
	  String end = ConversionTime.dateToString(dEnd, "yyyy-MM-dd");
    String SQL = "";
    Vector<ActiviteConducteur> t = new Vector<ActiviteConducteur>();
    try {
      String res="";
      if (dBegin!=null) {
        if (dEnd!=null&&!dEnd.equals("")) {
          res+= " AND jour.DATE_JOUR BETWEEN "+getDateStringToSGBDR(begin,false)+" AND "+getDateStringToSGBDR(end,false);
        } else {
          res+=" AND jour.DATE_JOUR ="+getDateStringToSGBDR(begin,false);
        }
      }
      if (iDriverKey!=0) res+=" AND jour.CLE_CHAUFFEUR = "+iDriverKey;
      
      res+=" AND SUPPRESSION="+(delete?"1":"0");
      
      SQL = "SELECT jour.CLE,jour.CLE_CHAUFFEUR, " +
      		getDateSGBDRToString("DATE_JOUR",false,"jour") +
      "" +
      ", CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT," +
      " AUTRE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, MODIFICATION, SUPPRESSION, CLE_USER, ACTIVITIES, MANUAL_INPUT, SOURCE_NAME" +
      " FROM "+"t_jour"+" jour "+(res.length()!=0?"WHERE "+res.substring(5):"");
      
      if (!brut)
    	  SQL+=" AND MODIFICATION = 0 "+
    	  "UNION ALL "+
    	  "SELECT jour.CLE, jour.CLE_CHAUFFEUR, " +
          getDateSGBDRToString("DATE_JOUR",false,"jour") +
           ", CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT," +
          " AUTRE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, MODIFICATION, SUPPRESSION, CLE_USER, ACTIVITIES, MANUAL_INPUT, SOURCE_NAME" +
          " FROM "+"t_jour_modifie"+" jour"+
          " WHERE CURRENT_VALUE = 1"+(res.length()!=0?" AND "+res.substring(5):"");
      
      SQL+=" ORDER BY DATE_JOUR";
      
      Statement stm = connection.createStatement();
      ResultSet rs = stm.executeQuery(SQL);
      while (rs.next()) {

    	  Jour j = new Jour(rs.getInt("CLE"),rs.getInt("CLE_CHAUFFEUR"),rs.getString("DATE_JOUR").substring(0,10),
    			  rs.getInt("CONDUITE"),rs.getInt("TRAVAIL"),rs.getInt("DISPO"),rs.getInt("REPOS"),rs.getInt("DOUBLE_EQUIP"),rs.getInt("AUTRE"),
    			  rs.getInt("EVENEMENT"),rs.getInt("CUMUL_T_C_D_DE"),rs.getInt("HEURE_DEBUT"),rs.getInt("HEURE_FIN"),rs.getInt("HEURE_NUIT"),rs.getInt("DISTANCE"),
    			  rs.getInt("MODIFICATION"),rs.getBoolean("SUPPRESSION"),null,"",rs.getInt("CLE_USER"),rs.getString("SOURCE_NAME"),rs.getInt("MANUAL_INPUT")==1); 
    	  Blob act = rs.getBlob("ACTIVITIES");
    	  if (act!=null) j.setActivity(ActiviteConducteur.fromCondensed(act.getBytes(1,(int)act.length()),j));
    	  for (ActiviteConducteur one : j.getActivity()) {
    		  if (one.isManualInput()&&!one.isRest()) t.add(one);
    	  }
      }
      rs.close();
      stm.close();
      TimsLogger.debug(SQL);
      return t;
    } catch (CommunicationsException ex) {ex.printStackTrace();showTimeout();
    } catch (Exception ex) {
      TimsLogger.error("#getJour()# " +ex.getMessage()+" - sql = "+SQL);
    }
    return t;
  }

  /**
   * Récupère les activités de nuit.
   * @param dBegin : Date du début.
   * @param dEnd : Date de fin.
   * @return les activités avec du temps de nuit, repos exclus.
   */
  public Vector<ActiviteConducteur> getNightActivity(int iDriverKey, Date dBegin, Date dEnd, boolean brut, boolean delete) {
	  String begin = ConversionTime.dateToString(dBegin,"yyyy-MM-dd");
	  String end = ConversionTime.dateToString(dEnd,"yyyy-MM-dd");
    String SQL = "";
    Vector<ActiviteConducteur> t = new Vector<ActiviteConducteur>();
    try {
      String res=" AND HEURE_NUIT!=0";
      if (dBegin!=null) {
        if (dEnd!=null&&!dEnd.equals("")) {
          res+= " AND jour.DATE_JOUR BETWEEN "+getDateStringToSGBDR(begin,false)+" AND "+getDateStringToSGBDR(end,false);
        } else {
          res+=" AND jour.DATE_JOUR ="+getDateStringToSGBDR(begin,false);
        }
      }
      if (iDriverKey!=0) res+=" AND jour.CLE_CHAUFFEUR = "+iDriverKey;
      res+=" AND SUPPRESSION="+(delete?"1":"0");
      
      SQL = "SELECT jour.CLE,jour.CLE_CHAUFFEUR, " +
      		getDateSGBDRToString("DATE_JOUR",false,"jour") +
      "" +
      ", CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT," +
      " AUTRE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, MODIFICATION, SUPPRESSION, CLE_USER, ACTIVITIES, SOURCE_NAME, MANUAL_INPUT" +
      " FROM "+"t_jour"+" jour "+(res.length()!=0?"WHERE "+res.substring(5):"");

      if (!brut) SQL+=" AND MODIFICATION = 0 "+
  		"UNION ALL "+
    	  "SELECT jour.CLE, jour.CLE_CHAUFFEUR, "+
          getDateSGBDRToString("DATE_JOUR",false,"jour") +
  	      ", CONDUITE, TRAVAIL, DISPO, REPOS, DOUBLE_EQUIP, EVENEMENT," +
  	      " AUTRE, CUMUL_T_C_D_DE, HEURE_DEBUT, HEURE_FIN, HEURE_NUIT, DISTANCE, MODIFICATION, SUPPRESSION, CLE_USER, ACTIVITIES, SOURCE_NAME, MANUAL_INPUT" +
          " FROM "+"t_jour_modifie"+" jour"+
          " WHERE CURRENT_VALUE = 1"+(res.length()!=0?" AND "+res.substring(5):"");
      
      SQL+=" ORDER BY DATE_JOUR";

      Statement stm = connection.createStatement();
      ResultSet rs = stm.executeQuery(SQL);
      while (rs.next()) {
    	  
    	  Jour j = new Jour(rs.getInt("CLE"),rs.getInt("CLE_CHAUFFEUR"),rs.getString("DATE_JOUR").substring(0,10),
    			  rs.getInt("CONDUITE"),rs.getInt("TRAVAIL"),rs.getInt("DISPO"),rs.getInt("REPOS"),rs.getInt("DOUBLE_EQUIP"),rs.getInt("AUTRE"),
    			  rs.getInt("EVENEMENT"),rs.getInt("CUMUL_T_C_D_DE"),rs.getInt("HEURE_DEBUT"),rs.getInt("HEURE_FIN"),rs.getInt("HEURE_NUIT"),rs.getInt("DISTANCE"),
    			  rs.getInt("MODIFICATION"),rs.getBoolean("SUPPRESSION"),null,"",rs.getInt("CLE_USER"),rs.getString("SOURCE_NAME"),rs.getInt("MANUAL_INPUT")==1); 
    	  Blob act = rs.getBlob("ACTIVITIES");
    	  if (act!=null) j.setActivity(ActiviteConducteur.fromCondensed(act.getBytes(1,(int)act.length()),j));
    	  for (ActiviteConducteur one : j.getActivity()) {
    		  if (Fonctions.getTempsNuit(one)!=0&&!one.isRest()) t.add(one);
    	  }
      }
      rs.close();
      stm.close();
      TimsLogger.debug(SQL);
      return t;
    } catch (CommunicationsException ex) {ex.printStackTrace();showTimeout();
    } catch (Exception ex) {
      TimsLogger.error("#getJour()# " +ex.getMessage()+" - sql = "+SQL);
    }
    return t;
  }

  // ------------------------------------------

  public static String getQuote() {
    if (System.getProperty("SGBDR","mysql").equals("mysql")) return "\"";
    if (System.getProperty("SGBDR","mysql").equals("oracle")) return "'";
    return "\"";
  }
  /**
   * Return the immatriculation without any - and space
   * @param sImmatField : the registration field name
   * @return the SQL expression removing dashes and spaces from the field
   */
  public static String getClearedImmat(String sImmatField) {
	  if (sImmatField==null||sImmatField.equals("")) sImmatField="N_IMMATRICULATION";
	  if (System.getProperty("SGBDR","mysql").equals("mysql")) return "replace(replace("+sImmatField+",'-',''),' ','')";
	  if (System.getProperty("SGBDR","mysql").equals("oracle")) return "replace(replace("+sImmatField+",'-'),' ')";
	  return "\"";
  }

  public Date getDate() {
	Date rs = null;
    String SQL = "";
	try {
        SQL = "SELECT current_timestamp "+(System.getProperty("SGBDR","mysql").equals("mysql")?"":"FROM DUAL");
        Statement stm = getConnection().createStatement();
        ResultSet grs = stm.executeQuery(SQL);
        while (grs.next()) {
        	rs = grs.getTimestamp("current_timestamp");
        }
        grs.close();
	    stm.close();
	    return rs;
	} catch (CommunicationsException ex) {ex.printStackTrace();showTimeout();return null;
	} catch (Exception ex) {
		TimsLogger.error("#getTime()# " +ex.getMessage()+" - Erreur sql = "+SQL);
		return null;
	}
  }
	
  /**
   * Read a file listing tables (first field of each line) and count the rows of each,
   * logging the results next to the chosen file.
   */
  public static void migration() {
	  String tableToMigrate=null;
	  String directory=null;
	  try {
		//Ask for the file listing the tables
		if (tableToMigrate==null) {
			JFileChooser choix = new JFileChooser(System.getProperty("user.home"));
			choix.setFileSelectionMode(JFileChooser.FILES_ONLY);
			choix.setDialogTitle("Selectionner le fichier avec les tables à récupérer");
			choix.setApproveButtonText("Verifier");
			
			if (choix.showOpenDialog(MainFrameTransport.getInstance())==JFileChooser.APPROVE_OPTION) {
			    tableToMigrate = choix.getSelectedFile().getAbsolutePath();
			    directory = choix.getSelectedFile().getParent();
			} else return;
		}
		
		TimsLogger.debug("TIMS - free : "+Runtime.getRuntime().freeMemory());
	    System.gc();
		
		PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(directory+"\\MIGRATION - ERROR.txt" )));
		PrintWriter out2 = new PrintWriter(new BufferedWriter(new FileWriter(directory+"\\TIMS - LOG.txt" )));
		
		FileReader fr = null;
	    BufferedReader br = null;
	    String ligne = null;
	    boolean OK = true;
	    
		if (!new File(tableToMigrate).exists()) {
			out.println("TimsStructure.txt not found");
			out2.println("TimsStructure.txt not found");
			OK = false;
		}
	    
	    if (OK) {
	    	
	    	fr = new FileReader(tableToMigrate);
			br = new BufferedReader(fr);
			
			//Première ligne
			ligne = "";
			ligne = br.readLine();
		    Statement stm = BddTransport.getInstance().getConnection().createStatement();
		    ResultSet rs = null;
		    while (ligne!=null) {
		    	int nbr=0;
		    	String[] table = ligne.split(";");
		    	
		    	out2.println("migration started for "+table[0]);
		    	TimsLogger.warn("migration started for "+table[0]);
		    	
		    	try {
		    		String SQL = "SELECT * FROM "+table[0] ;
			    	rs = stm.executeQuery(SQL);
			    	while (rs.next()) {
			    		nbr++;
				    }
		    	} catch (CommunicationsException ex) {out.println("An error occured for "+table[0]+"("+ex.getMessage()+")");ex.printStackTrace();BddTransport.getInstance().showTimeout();
			    } catch (Exception ex) {
			    	out.println("An error occured for "+table[0]+"("+ex.getMessage()+")");
			    	TimsLogger.error(ex.getMessage());
			    }
		    	
		    	out2.println("migration end for "+table[0]+" : "+nbr+" migrated");
		    	TimsLogger.warn("migration end for "+table[0]+" : "+nbr+" migrated");
			    
			    //Ligne suivante
			    ligne = br.readLine();
			    out.flush();
			    out2.flush();
		    }
		    
		    if (rs!=null) rs.close();
		    stm.close();
		    
		    fr.close();
		    br.close();
		    br=null;
		    fr=null;
	    }
	    
	    out.close();
	    out2.close();
	    	    
	} catch(Exception ex) {
		TimsLogger.warn("MainFrameTransport.migration(  )  : "+ex);ex.printStackTrace();
	}
  }
}
