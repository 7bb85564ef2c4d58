package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

/**
 * Entrées/sorties modèle Product
 */
public class Product extends MainElement {

	public final static String table = BddTransport.getBaseDefault(true) + "PRODUCT";
	
	@SuppressWarnings("unchecked")
	private static Vector<Product> list = null;

	/**
	 * identifiant unique
	 */
	private int id = 0;
	/**
	 * nom produit
	 */
	private String name = null;
	/**
	 * code produit
	 */
	private String code = null;
	/**
	 * produit archivé
	 */
	private boolean archived = false;
	
	/**
	 * Constructor
	 */
	public Product() {
	}
	
	public Product(int id, String name, String code, boolean archived) {
		this.id = id;
		this.name = name;
		this.code = code;
		this.archived = archived;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj){
		// Equality uses only the name, not id or code. A product with a null name throws on the
		// first comparison.
		if(obj instanceof Product && this.name.equals(((Product) obj).getName())){
			return true;
		}
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return getName();
	}
	
	/**
	 * Chargement depuis nom
	 * @param name nom
	 * @return true if found
	 */
	public boolean loadByName(String name) {
		// The value is escaped with addSlashes because it is put directly into the SQL text.
		String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE NAME='" + BddTransport.getInstance().addSlashes(name) + "'";
		return genericLoad(sql);
	}
	
	/**
	 * Chargement depuis code
	 * @param code code
	 * @return true if found
	 */
	public boolean loadByCode(String code) {
		String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE CODE='" + BddTransport.getInstance().addSlashes(code) + "'";
		return genericLoad(sql);
	}

	/**
	 * Chargement depuis clé
	 * @param cle identifiant unique
	 * @return true if found
	 */
	public boolean loadById(int cle) {
		// cle is an int, so it can be concatenated without escaping.
		String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ID=" + cle;
		return genericLoad(sql);
	}
	
	/**
	 * Chargement générique
	 * @param sql requête
	 * @return true if found
	 */
	public boolean genericLoad(String sql) {
		boolean toReturn = false;
		ResultSet rs = null;
		Statement stm = null;
		try {
			stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			TimsLogger.debug("#Product.genericLoad# sql " + sql);
			// The loop keeps the last matching row. When a name or code matches several rows, the
			// fields of the final one win.
			while (rs.next()) {
				TimsLogger.debug("#Product.genericLoad# Found id " + rs.getInt("ID"));
				this.id = rs.getInt("ID");
				this.name = rs.getString("NAME");
				this.code = rs.getString("CODE");
				this.archived = rs.getBoolean("ARCHIVED");
                toReturn = true;
			}
		} catch (CommunicationsException ex) {
			// Connection loss shows the timeout notice and returns false, the same result as "not
			// found".
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#Product.genericLoad() # : " + ex);
		} finally {
			try {
				if (stm != null) {
					stm.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}
	
	/**
	 * Mise à jour (retour vrai si bonne mise à jour)
	 * @return true if updated
	 */
	public boolean update() {
		// An id of 0 marks a product that has never been saved, so it is inserted. Any other id
		// updates the existing row.
		if (this.id == 0) {
			return insert();
		} else {
			return updateValue();
		}
	}
	
	/**
	 * Insertion
	 * @return true if inserted
	 */
	public boolean insert() {
		boolean toReturn = false;
		String sql = "";
		TimsLogger.debug("#Product.insert()");
		// The INSERT text depends on the SGBDR system property, defaulting to mysql. For any other
		// value, sql stays empty and prepareStatement fails into the SQLException branch, so
		// nothing is inserted.
		if(System.getProperty("SGBDR", "mysql").equals("oracle")){
			// For oracle, ID is taken from the sequence named GEN_ followed by the table name, so
			// three placeholders follow it.
			sql = "INSERT INTO " + table + " (" + getAllFields() + ")"
			+ " VALUES (GEN_" + table
			+ ".nextval,?,?,?)";
		}
		if(System.getProperty("SGBDR","mysql").equals("mysql")){
			// For mysql, ID is dropped from the column list by cutting everything up to the first
			// comma. The list "ID, NAME, CODE, ARCHIVED" becomes " NAME, CODE, ARCHIVED", so ID
			// must stay first in getAllFields.
			sql = "INSERT INTO " + table + " (" + getAllFields().substring(getAllFields().indexOf(",")+1)+ ")"
			+ " VALUES (?,?,?)";
		}
		try {
			this.statement = this.getConnection().prepareStatement(sql, new String[] { "ID" });
			statement.setObject(1, this.name, Types.VARCHAR);
			statement.setObject(2, this.code, Types.VARCHAR);
			// archived is bound as an integer column. The SELECT in loadList compares ARCHIVED
			// with 1 or 0.
			statement.setObject(3, this.archived, Types.INTEGER);
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			if (keys.next()) {
				this.id = keys.getInt(1);
			}
			keys.close();
			statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
			toReturn = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * Mise à jour
	 * @return true if updated
	 */
	public boolean updateValue() {
		boolean toReturn = false;
		String sql = "UPDATE " + table + " SET "
		+ " NAME=? ,"
		+ " CODE=? ,"
		+ " ARCHIVED=? "
		+ " WHERE ID=?";
		try {
			this.statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, this.name, Types.VARCHAR);
			statement.setObject(2, this.code, Types.VARCHAR);
			statement.setObject(3, this.archived, Types.INTEGER);
			statement.setObject(4, this.id, Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			toReturn = true;
			// toReturn is set before the event is fired. A listener failure that escapes as an
			// unchecked exception would still leave the row updated.
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * 
	 * @return id
	 */
	public int getId() {
		return id;
	}

	/**
	 * 
	 * @param id
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 
	 * @return code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * 
	 * @param code
	 */
	public void setCode(String code) {
		this.code = code;
	}

    /**
     * Fonction retournant l'ensemble des champs de la table, utilisés pour toutes les requêtes
     * @return les champs en question
     */
    private static String getAllFields() {
        return "ID, NAME, CODE, ARCHIVED";
    }
    
    /**
     * compare & update
     * @param cle identifiant unique
     * @param name nom
     * @param code code
     * @param archived archivé
     * @return true if updated
     */
	public boolean compareAndUpdate(int cle, String name, String code, boolean archived){
		String chaine = LanguageTranslator.getString("generics.type") + " n° " + cle + " (" + getName() + ") \n";
		if(Fonctions.fieldChange(name, this.name)){
			chaine += LanguageTranslator.getString("generics.designation") +" '" + this.name + "' => '" + name + "'\n";
			this.setName(name);
		}
		if(Fonctions.fieldChange(code, this.code)){
			chaine += LanguageTranslator.getString("generics.code") +" '" + this.code + "' => '" + code + "'\n";
			this.setCode(code);
		}
		if(archived != this.archived){
			chaine += LanguageTranslator.getString("generics.archive") + " '" + this.archived + "' => '" + archived + "'\n";
			this.setArchived(archived);
		}
		// The header line is rebuilt from the current name, which may have just changed. A rename
		// therefore always differs from the accumulated text, and a call with no change matches
		// it, giving a plain equality test for "something changed".
		if(!chaine.equals(LanguageTranslator.getString("generics.type") + " n° " + cle + " (" + getName() + ") \n")){
			if(updateValue()){
				// A tracking row is written only after the UPDATE succeeds, carrying the text of
				// every field that changed.
				new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2, new Date(), chaine).insert();
				return true;
			} else {
				return false;
			}
		}else{
			TimsLogger.debug("#Product# no changes");
			// When nothing changed, no query is run and the call still counts as a success.
			return true;
		}
	}
	
	/**
	 * Suppression
	 */
	public void delete(){
        // The DELETE is keyed on id. With id 0 it matches no saved row and still fires the DELETE
        // event.
        String sql = "DELETE FROM " + table + " WHERE ID=?";
        try {
            this.statement = this.getConnection().prepareStatement(sql);
            statement.setObject(1, this.id, Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Getter pour archivé
	 * @return Archive ou pas
	 */
	public boolean isArchived() {
		return archived;
	}

	/**
	 * Setter
	 * @param archived
	 */
	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	/**
	 * Chargement liste complete des éléments de la table, archivés ou non archivés
	 * @param archived charge les archivés si vrai, les non archivés sinon
	 * @return list
	 */
	@SuppressWarnings("unchecked")
	public static Vector<Product> loadList(boolean archived){
		Vector<Product> liste = new Vector<Product>();
		// Only rows whose ARCHIVED flag matches the argument are returned, ordered by name.
		String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ARCHIVED = " + (archived?"1":"0") + " ORDER BY NAME";
		try{
			ResultSet rs = null;
			Statement stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			while (rs.next()) {
				Product tmp = new Product(
						rs.getInt("ID"),
						rs.getString("NAME"),
						rs.getString("CODE"),
						rs.getBoolean("ARCHIVED")
				);
				liste.add(tmp);
			}
			rs.close();
			stm.close();
			// On failure, the list returned holds whatever rows were read before the error,
			// possibly none.
			return liste;
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.warn("Product.loadList()  : " + ex);
			TimsLogger.debug("sql = " + sql);
			ex.printStackTrace();
		}
		return liste;
	}
	
    /**
     * retourne la liste de tous les produits non archivés
     * @return list
     */
    public static Vector<Product> getList() {
        // The unarchived list is loaded once and cached. Later inserts, updates and deletes do not
        // refresh it unless setList replaces it.
        if (list == null) {
            list = loadList(false);
        }
        return list;
    }
    
    /**
     * set new list
     * @param list
     */
    @SuppressWarnings("unchecked")
	public static void setList(Vector<Product> list) {
        // Passing null makes the next getList reload from the database.
        Product.list = list;
    }

    /**
     * 
     * @param id
     * @return Product
     * @throws DBObjectNotFoundException
     */
    public static Product get(int id) throws DBObjectNotFoundException{
    	Product tmp;
    	// The search covers only the cached unarchived list, so an archived product's id throws
    	// even if its row exists.
    	for(Iterator ii = getList().iterator(); ii.hasNext();){
    		tmp = (Product)ii.next();
    		if(tmp.getId() == id){
    			return tmp;
    		}
    	}
    	throw new DBObjectNotFoundException("Product " + id);
    }
    
}
