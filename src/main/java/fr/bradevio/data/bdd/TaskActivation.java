package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

/**
 * Classe métier pour les activation de connecteurs de type Java
 *
 */
public class TaskActivation extends MainElement {

	/*** Nom de la table BDD Caravane pour les activations de connecteurs Java	 */
    public final static String table = "TASK_ACTIVATION";

    private int id = 0;
    private int connectorId =0;
    private int companyId = 0;
    private String url = null;
    private String user = null;
    private String password = null;
    private boolean active = false;
    private int processType = 0;

    public TaskActivation(int id, 
    				      int connectorId, 
    					  int companyId,
    					  String url,
    					  String user,
    					  String password,
    					  boolean active,
    					  int processType) {
        super();
        this.id = id;
        this.connectorId = connectorId;
        this.companyId = companyId;
        this.url = url;
        this.user = user;
        this.password = password;
        this.active = active;
        this.processType = processType;
    }

    /**
     * Teste d'égalité entre objets
     * @param o Object objet à comparer
     * @return boolean résultat du test
     */
    public boolean equals(Object o) {
        if (o instanceof TaskActivation) {
            if (((TaskActivation)o).getConnectorId() == this.connectorId &&
                ((TaskActivation)o).getCompanyId() == this.companyId) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Code de hashage (à redéfinir en cas de surcharge de equals)
     * @return int code de hashage
     */
    public int hashCode() {
        // Built from the same two fields as equals, so equal objects always hash alike; connector
        // 3 with company 5 hashes to 8, like connector 5 with company 3.
        return new Integer(companyId).hashCode() + new Integer(connectorId).hashCode();
    }
    
    /**
     * Renvoie la clé primaire de l'élément dans la table BDD
     * @return int clé primaire de l'élément
     */
    public int getId() {
        return id;
    }
    /**
     * Alimente la clé primaire de l'élément dans la table BDD
     * @param id int clé primaire
     */
    public void setId(int id) {
        this.id = id;
    }
    /**
     * Renvoie la clé primaire (table TASK_CONNECTOR) du connecteur Java associé
     * @return int clé primaire (table TASK_CONNECTOR) du connecteur Java associé
     */
    public int getConnectorId() {
        return connectorId;
    }
    /**
     * Assigne la clé primaire du connecteur Java
     * @param taskId int clé primaire (table TASK_CONNECTOR)
     */
    public void setConnectorId(int taskId) {
        this.connectorId = taskId;
    }
    /**
     * Renvoie la clé primaire du transporteur paramétré
     * @return int id du transporteur
     */
    public int getCompanyId() {
        return companyId;
    }
    /**
     * Assigne la clé primaire du transporteur auquel est rattaché le connecteur Java
     * @param companyId int id du transporteur
     */
    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }
    /**
     * Renvoie l'url de connexion paramétrée pour le connecteur
     * @return String url de connexion
     */
    public String getUrl() {
        return url;
    }
    /**
     * Assigne l'url de connexion au connecteur
     * @param url String url de connexion
     */
    public void setUrl(String url) {
        this.url = url;
    }
    
    /**
     * Renvoie l'identifiant de connexion au service de transport
     * @return String identifiant de connexion au service de transport
     */
    public String getUser() {
        return user;
    }
    /**
     * Assigne l'identifiant de connexion au service de transport
     * @param user String identifiant de connexion au service de transport
     */
    public void setUser(String user) {
        this.user = user;
    }
    /**
     * Renvoie le mot de passe de connexion au service de transport
     * @return String mot de passe de connexion au service de transport
     */
    public String getPassword() {
        return password;
    }
    /**
     * Assigne le mot de passe de connexion au service de transport
     * @param password String mot de passe de connexion au service de transport
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Indique si l'activation de connecteur est active
     * @return boolean activation active
     */
    public boolean isActive() {
        return active;
    }
    /**
     * Assigne l'etat de l'activation de connecteur
     * @param active boolean etat de l'activation de connecteur
     */
    public void setActive(boolean active) {
        this.active = active;
    }
    
    /**
     * Renvoie l'applcation Java qu'impacte l'activation de connecteur
     * @return int application Java
     */
    public int getProcessType() {
        return processType;
    }
    /**
     * Assigne l'applcation Java qu'impacte l'activation de connecteur
     * @param processType int application Java
     */
    public void setProcessType(int processType) {
        this.processType = processType;
    }

    /**
     * Mise à jour de la ligne de table BDD
     * @return boolean résultat du processus de mise à jour
     */
    public boolean update() {
        // An ID of 0 marks a row never stored, so it is inserted; any other ID updates the
        // existing row.
        if (this.id == 0) {
            return insert();
        } else {
            return updateValue();
        }
    }

    /**
     * Insertion de la ligne dans la table BDD Caravane
     * @return boolean résultat du processus de mise à jour
     */
    public boolean insert() {

        boolean retour = false;

        PreparedStatement statement = null;
        String sql = null;

        try {
            // Any SGBDR value other than oracle or mysql leaves sql null, and prepareStatement
            // then fails before any bind.
            if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
                // On Oracle the ID comes from the sequence GEN_TASK_ACTIVATION, so the seven
                // markers start at CONNECTOR_ID and the bind order below must match getAllFields.
                sql = "INSERT INTO "+table+" ("+getAllFields()+")"+
                      " VALUES (GEN_"+table+".nextval,?,?,?,?,?,?,?)";
            } else if (System.getProperty("SGBDR", "mysql").equals("mysql")){
                // On MySQL the ID column is cut from the field list (everything after the first
                // comma), so the database assigns it; the markers again start at CONNECTOR_ID.
                sql = "INSERT INTO "+BddTransport.getBaseDefault(true)+table+"("+getAllFields().substring(getAllFields().indexOf(",")+1)+") VALUES "+
                      "(?,?,?,?,?,?,?)";
            }
            statement = this.getConnection().prepareStatement(sql, new String[] {"ID"});
            statement.setObject(1, new Integer(connectorId), Types.INTEGER);
            statement.setObject(2, new Integer(companyId), Types.INTEGER);
            statement.setObject(3, url, Types.VARCHAR);
            statement.setObject(4, user, Types.VARCHAR);
            statement.setObject(5, password, Types.VARCHAR);
            // ACTIVE is stored as 1 or 0, and getList reads it back with getBoolean.
            statement.setObject(6, new Integer((active)?1:0), Types.INTEGER);
            statement.setObject(7, new Integer(processType), Types.INTEGER);

            // Success means exactly one row written; the change event is still fired when the
            // count differs.
            if (statement.executeUpdate() == 1) {
                retour = true;
                ResultSet keys = statement.getGeneratedKeys();
                if (keys.next()) {
                    id = keys.getInt(1);
                }
                keys.close();
            }

            // Closed here and again in finally; a second close on a closed statement has no effect
            // under JDBC.
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));

        } catch (CommunicationsException ex) {
            // A lost MySQL link only shows the timeout notice; the method then returns false and
            // no change event is sent.
            BddTransport.getInstance().showTimeout();

        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {

            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return retour;
    }

    /**
     * Mise à jour de la ligne dans la table BDD Caravane
     * @return boolean résultat du processus de mise à jour
     */
    public boolean updateValue() {

        boolean retour = false;
        
        // Every column is rewritten from the fields, so fields not reloaded overwrite what is
        // stored; the WHERE uses the ID bound last.
        String sql = "UPDATE "+BddTransport.getBaseDefault(true)+table+
                " SET "+
                " CONNECTOR_ID=?, "+
                " COMPANY_ID=?, "+
                " URL=?, "+
                " USER=?, "+
                " PASSWORD=?, "+
                " ACTIVE=?, "+
                " PROCESS_TYPE=? "+
                " WHERE ID=?";
        
        try {
            statement = this.getConnection().prepareStatement(sql);
            statement.setObject(1, new Integer(connectorId), Types.INTEGER);
            statement.setObject(2, new Integer(companyId), Types.INTEGER);
            statement.setObject(3, url, Types.VARCHAR);
            statement.setObject(4, user, Types.VARCHAR);
            statement.setObject(5, password, Types.VARCHAR);
            statement.setObject(6, new Integer((active)?1:0), Types.INTEGER);
            statement.setObject(7, new Integer(processType), Types.INTEGER);
            statement.setObject(8, new Integer(id), Types.INTEGER);
            
            // With an ID that matches no row, zero rows change and the method returns false, yet
            // the UPDATE event is still fired.
            if (statement.executeUpdate() == 1) {
                retour = true;
            }

            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));

        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
       } catch (SQLException ex) {
            ex.printStackTrace();
       } finally {

            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return retour;
    }

    /**
     * Suppression de la ligne dans la table BDD Caravane
     * @return boolean résultat du processus de mise à jour
     */
    public boolean delete() {
        // Reports true once the statement runs, even when no row had this ID.
        String sql = "DELETE FROM "+BddTransport.getBaseDefault(true)+table+
                               " WHERE ID =?";

        try {
            statement = this.getConnection().prepareStatement(sql);
            statement.setObject(1, new Integer(id));

            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));

        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
            return false;
        } catch (SQLException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }

    ///////////////////////////////////// Méthodes Statiques ///////////////////////////////////
    
    /**
     * Liste des colonnes de la table BDD
     * @return String liste des colonnes
     */
    private static String getAllFields() {
        // The order of these columns fixes the order of the insert markers; ID must stay first
        // because the MySQL insert drops everything up to the first comma.
        return "ID, "+
               "CONNECTOR_ID, "+
               "COMPANY_ID, "+
               "URL, "+
               "USER, "+
               "PASSWORD, "+
               "ACTIVE, "+
               "PROCESS_TYPE";
    }

    /**
     * Suppression multiples d'activations de connecteurs
     * @param companyId int identifiant du transporteur
     * @param toDelete Vector<TaskActivation> la liste d'activations de connecteurs à supprimer
     * @return boolean résultat du processus de mise à jour
     */
    public static boolean multipleDelete(int companyId, Vector<TaskActivation> toDelete) {

        boolean toReturn = false;
        String where = "";
        // IDs are joined as ",a,b,c" and the leading comma is stripped below; values are
        // concatenated into the SQL, not bound.
        if (toDelete != null) {
            for (TaskActivation iter : toDelete) {
                where += ","+iter.getId();
            }
        }

        String sql = "DELETE FROM "+BddTransport.getBaseDefault(true)+table+" WHERE COMPANY_ID = "+companyId;
        // A null or empty list adds no ID filter, so the DELETE runs on all of the company's activations.
        if (!where.equals("")) {
            sql += " AND ID IN ("+where.substring(1)+")";
        }
        Statement stm = null;
        try {
            stm = getConnection().createStatement();
            stm.executeUpdate(sql);
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
            toReturn = true;

        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();

        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {

            try {
                if (stm != null) {
                    stm.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return toReturn;
    }
    
    /**
     * Renvoie la liste des activations de connecteurs
     * @param companyId int identifiant du transporteur (-1 pour tous)
     * @return ArrayList<TaskActivation> liste des activations de connecteurs
     */
    public static ArrayList<TaskActivation> getList(int companyId) {

        ArrayList<TaskActivation> toReturn = new ArrayList<TaskActivation>();

        String sql = "SELECT * FROM "+BddTransport.getBaseDefault(true)+table;
        if (companyId != -1) {
        	sql += " WHERE COMPANY_ID = "+companyId;
        }
        // Logs the company and the final query at debug level.
        TimsLogger.debug("#CAT.getList# société : "+companyId+" => "+sql);

        Statement stm = null;
        ResultSet rs = null;
        try {
            stm = getConnection().createStatement();
            // Rows read before a failure are kept, so an error returns a partial or empty list,
            // never null.
            rs = stm.executeQuery(sql);

            while (rs.next()) {
                toReturn.add(new TaskActivation(
	                                           rs.getInt("ID"), 
	                                           rs.getInt("CONNECTOR_ID"), 
	                                           rs.getInt("COMPANY_ID"),
	                                           rs.getString("URL"), 
	                                           rs.getString("USER"), 
	                                           rs.getString("PASSWORD"), 
	                                           rs.getBoolean("ACTIVE"), 
	                                           rs.getInt("PROCESS_TYPE")));
            }

        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
         
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {

            // The statement is closed before the result set; an exception on the first close skips
            // the second.
            try {
                if (stm != null) {
                    stm.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return toReturn;
    }
    
}
