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
 * Stockage des codes analytiques des véhicules
 */
public class VehicleAnalyticCode extends ComboBoxable {
	public static final String table = "VEHICLE_ANALYTIC_CODE";
	private static Vector<VehicleAnalyticCode> list=null;
	
	private int id=0;			
	private String name=null;			
	private String code=null;			
	private boolean archived=false;	

	/**
	 * vide default constructor
	 */
	public VehicleAnalyticCode(){
		
	}

	/**
	 * constructor with all fields
	 */
	public VehicleAnalyticCode(int id, String name, String code, boolean archive){
		this.id=id;
		this.name=name;
		this.code=code;
		this.archived=archive;
	}

	//=========================== equals(Object) ===========================
	/**
	 * surcharge de la méthode equals(Object) qui permet de tester si des objets
	 * sont égaux ou non. Dans notre cas 2 objets sont identiques s'ils possèdent
	 * un nom identique
	 *
	 * @param pObj - objet à comparer
	 */
	public boolean equals(Object pObj){
		// Equality depends on the name alone, so two codes with different ids but the same name
		// compare equal; a null name on this object throws NullPointerException here. hashCode is
		// not overridden to match.
		if (pObj instanceof VehicleAnalyticCode && name.equals(( (VehicleAnalyticCode) pObj).getName())){
			return true;
		}
		return false;
	}

	//============================= toString() =============================
	/**
	 * surcharge de la méthode toString() qui renvoie un texte personnalisé
	 */
	public String toString(){
		return getName ();
	}

	/**
	 * charge les information du code analytique à partir de sa clef désignation
	 * @param designation (String) désignation du code analytique à charger
	 * @return réussite (boolean) du chargement
	 */
 	public boolean loadByName(String designation){
		// The name goes into the SQL text after escaping by addSlashes instead of being bound as a
		// parameter.
		String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE NAME='" + BddTransport.getInstance().addSlashes(designation) + "'";
		return genericLoad(sql);
	}

	/**
	 * charge les information du code analytique à partir de sa clef code
	 * @param code (String) code du code analytique à charger
	 * @return réussite (boolean) du chargement
	 */
 	public boolean loadByCode(String code){
		// The requested code is stored on this object before the query runs, so it stays set even
		// when no row matches.
		setCode(code);
		String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE CODE='" + BddTransport.getInstance().addSlashes(code) + "'";
		return genericLoad(sql);
	}

	/**
	 * charge les information du code analytique à partir de sa cle
	 * @param cle (int) cle du code analytique à charger
	 * @return réussite (boolean) du chargement
	 */
	public boolean loadById(int cle){
		String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ID=" + cle;
		return genericLoad(sql);
	}
	
	/**
	 * envoie et traite la requète sql finalisée
	 * @param sql String requète sql finalisée
	 * @return boolean réussite du chargement
	 */
	public boolean genericLoad(String sql){
		boolean toReturn = false;
		ResultSet rs=null;
		Statement statement=null;
		try{
			statement=getConnection().createStatement();
			rs=statement.executeQuery(sql);
			TimsLogger.debug("#VehicleAnalyticCode.genericLoad# sql " + sql);

			// If several rows match, each one overwrites the fields and the last row wins. With no
			// row the fields stay unchanged and false is returned.
			while(rs.next ()){
				TimsLogger.debug("#VehicleAnalyticCode.genericLoad# Found id " + rs.getInt("ID"));
				this.id = rs.getInt("ID");
				this.name = rs.getString("NAME");
				this.code = rs.getString("CODE");
				this.archived = rs.getBoolean("ARCHIVED");
				toReturn = true;
			}
		}catch (CommunicationsException ex) {
		   BddTransport.getInstance().showTimeout();
		}catch(SQLException ex){
			TimsLogger.warn("#VehicleAnalyticCode.genericLoad() # : " + ex);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
		}
		return toReturn;
	}

	/**
	 * ajoute ou met à jour l'instance du code analytique dans BDD Vehicule
	 */
	public boolean update(){
		// An id of 0 marks an object that has never been saved. Inserting does not write the
		// generated id back, so calling update again on the same object inserts a second row.
		if(this.id==0){
			return this.insert();
		}else{
			return this.updateValue();
		}
	}
	
	/**
	 * ajoute l'instance du code analytique dans BDD Vehicule
	 */
	public boolean insert(){
		boolean toReturn = false;
		String sql = "";

		TimsLogger.debug("#VehicleAnalyticCode.insert()");
		/*pattern: getAllFields(): ID, NAME, CODE, ARCHIVED*/
				
		if (System.getProperty("SGBDR", "mysql").equals("oracle")){
			sql = "INSERT INTO " + table + " " +
			"(" + getAllFields() + ")" +
			" VALUES (GEN_" + table + ".nextval" + ",?,?,?)";
		}
		if (System.getProperty("SGBDR", "mysql").equals("mysql")){
			// For MySQL the ID column is dropped from the list so the database can assign it: "ID,
			// NAME, CODE, ARCHIVED" becomes " NAME, CODE, ARCHIVED". This relies on ID staying
			// first in getAllFields.
			sql = "INSERT INTO " + table + " " +
			"(" + getAllFields().substring(getAllFields().indexOf(",") + 1) + ")" +
			" VALUES (?,?,?)";
		}
		try {
			statement = getConnection().prepareStatement(
				sql);
			statement.setObject(1,this.name,Types.VARCHAR);
			statement.setObject(2,this.code,Types.VARCHAR);
			// The boolean is bound as an INTEGER column value, which matches loadList filtering on
			// ARCHIVED = 1 or 0.
			statement.setObject(3,this.archived,Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
			toReturn = true;
		}catch (CommunicationsException ex) {
		   BddTransport.getInstance().showTimeout();
		}catch ( SQLException e ){   
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * change les infos dans la bdd Vehicule
	 */
	public boolean updateValue(){
		boolean toReturn = false;
		// The order of the placeholders must match the setObject indices below, with ID last.
		String sql = "UPDATE " + table +" SET " + " NAME=? , CODE=? , ARCHIVED=? " + " WHERE ID=?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1,this.name,Types.VARCHAR);
			statement.setObject(2,this.code,Types.VARCHAR);
			statement.setObject(3,this.archived,Types.INTEGER);

			statement.setObject(4,this.id,Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			toReturn = true;
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
		}catch (CommunicationsException ex) {
		   BddTransport.getInstance().showTimeout();
		}catch ( SQLException e ){   
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * get the value of id.
	 * @return value of id.
	 */
	public int getId() {
		return id;
	}

	/**
	 * set the value of id.
	 * @param v  Value to assign to id.
	 */
	public void setId(int  v) {
		this.id = v;
	}

	/**
	 * get the value of name.
	 * @return value of name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * set the value of name.
	 * @param v  Value to assign to name.
	 */
	public void setName(String v) {
		this.name = v;
	}
	
	/**
	 * get the value of code.
	 * @return value of code.
	 */
	public String getCode() {
		return code;
	}

	/**
	 * set the value of code.
	 * @param v  Value to assign to code.
	 */
	public void setCode(String v) {
		this.code = v;
	}
	
	/**
	 * retourne tous les champs
	 * @return String liste des champs
	 */	
	private static String getAllFields(){
		return "ID, NAME, CODE, ARCHIVED";
	}	
	
	/**
	 * Vérifie s'il y a des modifications et essaye de lancer la mise à jour.
	 * @param id Id du code analytique
	 * @param name nouveau nom du code analytique
	 * @param code nouveau code du code analytique
	 * @param archive nouvelle archive du code analytique
	 * @return boolean réussite de la mise à jour
	 */
	public boolean compareAndUpdate(final int id, final String name, final String code, final boolean archive){
		String tracer
			= LanguageTranslator.getString("generics.analyticCode") + " n° " + id + " (" + this.getName() + ") \n";
		if(Fonctions.fieldChange(name, this.name)){
			tracer += LanguageTranslator.getString("generics.designation") + " '" + this.name + "' => '" + name + "'\n";
			this.setName(name);
		}
		if(Fonctions.fieldChange(code, this.code)){
			tracer += LanguageTranslator.getString("generics.code") + " '" + this.code + "' => '" + code + "'\n";
			this.setCode(code);
		}
		// Archived is compared with != because it is a primitive boolean, while the strings go
		// through fieldChange.
		if(archive != this.archived){
			tracer += LanguageTranslator.getString("generics.archive") + " '" + this.archived + "' => '" + archive + "'\n";
			this.setArchived(archive);
		}
		//Pas besoin de mettre à jour si rien a changé
		if(tracer.equals(LanguageTranslator.getString("generics.analyticCode")
				 		 + " n° " + id + " (" + this.getName() + ") \n")){
			TimsLogger.debug("#VehicleAnalyticCode# no changes");
			return true;
		}
		if(this.updateValue()){
			// A tracking row is written only after the update succeeds. The 2 is passed as it
			// stands to the Tracking constructor.
			new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2, new Date(), tracer).insert();
			return true;
		}
		return false;
	}

	/**
	 * Suppression du code analytique par son id
	 */
	public void delete(){
		String sql = "DELETE FROM " + table + " WHERE ID=?";
		try{
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1,this.id,Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
		}catch (CommunicationsException ex) {
		   BddTransport.getInstance().showTimeout();
		}catch ( SQLException e ){
			e.printStackTrace();
		}
	}

	public boolean isArchived(){
		return archived;
	}
	
	public void setArchived(boolean archive){
		this.archived=archive;
	}
	
	/**
	 * creation de la liste des codes analytiques présents dans Vehicule
	 * @param archive Si on décide de charger les codes analytiques archivés
	 * @return Vector contenant la liste des codes analytiques
	 */
	public static Vector<VehicleAnalyticCode> loadList(final boolean archive){
		Vector<VehicleAnalyticCode> liste = new Vector<VehicleAnalyticCode>();
		// Only one archive state is loaded per call: active codes or archived codes, never both.
		String sql = "SELECT " + getAllFields() + " FROM " + table +
					" WHERE ARCHIVED = " + (archive?"1":"0") +
					" ORDER BY NAME";
		try {
			ResultSet rs=null;
			Statement stm = getConnection().createStatement();
			rs=stm.executeQuery(sql);
			while(rs.next()) {
				VehicleAnalyticCode tmp = new VehicleAnalyticCode(
						rs.getInt("ID"),
						rs.getString("NAME"),
						rs.getString("CODE"),
						rs.getBoolean("ARCHIVED"));
				liste.add(tmp);
			}
			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
				ex.printStackTrace();
			   BddTransport.getInstance().showTimeout();
		}catch (Exception ex){
			TimsLogger.warn("VehicleAnalyticCode.loadList()  : " + ex);
			TimsLogger.debug("sql = " + sql);
			ex.printStackTrace();
		}
		return liste;
	}

	/**
	 * getter du Vector statique contenant la liste des codes analytiques non archivés
	 */
	public static Vector<VehicleAnalyticCode> getList() {
		// The list is loaded once, with active codes only, and then cached. Inserts, updates and
		// deletes do not refresh it; setList(null) forces the next call to reload.
		if (list==null){
	    list=loadList(false);
		}
		return list;
	}
	
	/**
	 * setter du Vector statique contenant la liste des codes analytiques
	 */
	public static void setList(Vector<VehicleAnalyticCode> list) {
		VehicleAnalyticCode.list = list;
	}

	//============================== getVehicleAnalyticCode ==============================
	/** récupère le code analytique correspondant à l'id demandé.
	*	@param id id du code analytique à récupérer
	*	@return VehicleAnalyticCode code analytique récupéré
	*/
	public static VehicleAnalyticCode get(final int id) throws DBObjectNotFoundException{
		// The lookup only searches the cached list of active codes, so an archived or newly
		// inserted id throws DBObjectNotFoundException.
		Iterator<VehicleAnalyticCode> iterator = getList().iterator();
		VehicleAnalyticCode tmp;
		while (iterator.hasNext()){
			tmp = iterator.next();
			if(tmp.getId() == id){
				return tmp;
			}
		}
		throw new DBObjectNotFoundException("VehicleAnalyticCode " + id);
	}
}
