package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.sql.PreparedStatement;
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
 * Stocker des documents joints...
 */
public class VehicleAttachment extends MainElement {
	public static final String table = "VEHICLE_ATTACHMENT";
	private static Vector<VehicleAttachment> list=null;
	
	private int id=0;			
	private int vehicleId=0;			
	private String documentName=null;			

	/**
	 * vide default constructor
	 */
	public VehicleAttachment(){
		
	}

	/**
	 * constructor with all fields
	 */
	public VehicleAttachment(int id, int vehicleId, String documentName){
		this.id=id;
		this.vehicleId=vehicleId;
		this.documentName=documentName;
	}

	//=========================== equals(Object) ===========================
	/**
	 * surcharge de la méthode equals(Object) qui permet de tester si des objets
	 * sont égaux ou non. Dans notre cas 2 objets sont identiques s'ils possèdent
	 * un nom de document identique
	 *
	 * @param pObj - objet à comparer
	 */
	public boolean equals(Object pObj){
		// Equality depends on the document name alone, so attachments of different vehicles with
		// the same file name compare equal. A null documentName on this object throws
		// NullPointerException.
		if (pObj instanceof VehicleAttachment && documentName.equals(((VehicleAttachment) pObj).getDocumentName())){
			return true;
		}
		return false;
	}

	//============================= toString() =============================
	/**
	 * surcharge de la méthode toString() qui renvoie un texte personnalisé
	 */
	public String toString(){
		return getDocumentName();
	}

	/**
	 * charge les information du document joint à partir de son nom
	 * @param designation (String) nom du document joint à charger
	 * @return réussite (boolean) du chargement
	 */
 	public boolean loadByName(String designation){
		// Here addSlashes is called statically, whereas the analytic code class calls it through
		// getInstance().
		String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE DOCUMENT_NAME='" + BddTransport.addSlashes(designation) + "'";
		return genericLoad(sql);
	}

	/**
	 * charge les information du document joint à partir de sa clef code
	 * @param code (String) code du document joint à charger
	 * @return réussite (boolean) du chargement
	 */
 	public boolean loadByCode(String code){
		// This queries a CODE column, which is not among the fields listed in getAllFields for
		// this table.
		String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE CODE='" + BddTransport.addSlashes(code) + "'";
		return genericLoad(sql);
	}

	/**
	 * charge les information du document joint à partir de sa cle
	 * @param cle (int) cle du document joint à charger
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
			TimsLogger.debug("#VehicleAttachment.genericLoad# sql " + sql);

			// If several rows match, each one overwrites the fields and the last row wins. With no
			// row the fields are left as they were and false is returned.
			while(rs.next ()){
				TimsLogger.debug("#VehicleAttachment.genericLoad# Found id " + rs.getInt("ID"));
				this.id = rs.getInt("ID");
				this.vehicleId = rs.getInt("VEHICLE_ID");
				this.documentName = rs.getString("DOCUMENT_NAME");
				toReturn = true;
			}
		}catch (CommunicationsException ex) {
		   BddTransport.getInstance().showTimeout();
		}catch(SQLException ex){
			TimsLogger.warn("#VehicleAttachment.genericLoad() # : " + ex);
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
	 * ajoute ou met à jour l'instance du document joint dans BDD Vehicule
	 */
	public boolean update(){
		// An id of 0 means the row has not been inserted yet. The generated key is read back
		// after insert, so the id is set on this object.
		if(this.id==0){
			return this.insert();
		}else{
			return this.updateValue();
		}
	}
	
	/**
	 * ajoute l'instance du document joint dans BDD Vehicule
	 */
	public boolean insert(){
		boolean toReturn = false;
		String sql = "";

		TimsLogger.debug("#VehicleAttachment.insert()");
		/*pattern: getAllFields(): ID, VEHICLE_ID, DOCUMENT_NAME*/
				
		if (System.getProperty("SGBDR", "mysql").equals("oracle")){
			sql = "INSERT INTO " + table + " " +
			"(" + getAllFields() + ")" +
			" VALUES (GEN_" + table + ".nextval" + ",?,?)";
		}
		if (System.getProperty("SGBDR", "mysql").equals("mysql")){
			sql = "INSERT INTO " + table + " " +
			"(" + getAllFields().substring(getAllFields().indexOf(",") + 1) + ")" +
			" VALUES (?,?)";
		}
		try {
			statement = getConnection().prepareStatement(
				sql, new String[]{"ID"});
			statement.setObject(1,this.vehicleId,Types.INTEGER);
			statement.setObject(2,this.documentName,Types.VARCHAR);
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			if (keys.next()) {
				this.id = keys.getInt(1);
			}
			keys.close();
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
		// Placeholder order is VEHICLE_ID, DOCUMENT_NAME, then ID, matching the indices 1 to 3
		// bound below.
		String sql = "UPDATE " + table +" SET " + " VEHICLE_ID=? , DOCUMENT_NAME=? " + " WHERE ID=?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1,this.vehicleId,Types.INTEGER);
			statement.setObject(2,this.documentName,Types.VARCHAR);

			statement.setObject(3,this.id,Types.INTEGER);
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
	 * get the value of vehicleId.
	 * @return value of vehicleId.
	 */
	public int getVehicleId() {
		return vehicleId;
	}

	/**
	 * set the value of vehicleId.
	 * @param v  Value to assign to vehicleId.
	 */
	public void setVehicleId(int  v) {
		this.vehicleId = v;
	}

	/**
	 * get the value of documentName.
	 * @return value of documentName.
	 */
	public String getDocumentName() {
		return documentName;
	}

	/**
	 * set the value of documentName.
	 * @param v  Value to assign to documentName.
	 */
	public void setDocumentName(String v) {
		this.documentName = v;
	}
	
	/**
	 * retourne tous les champs
	 * @return String liste des champs
	 */	
	private static String getAllFields(){
		return "ID, VEHICLE_ID, DOCUMENT_NAME";
	}	
	
	/**
	 * Vérifie s'il y a des modifications et essaye de lancer la mise à jour.
	 * @param id Id du document joint
	 * @param vehicleId id du véhicule auquel est joint le document
	 * @param documentName nouveau nom du document joint
	 * @return boolean réussite de la mise à jour
	 */
	public boolean compareAndUpdate(final int id, final int vehicleId, final String documentName){
		String tracer
			= LanguageTranslator.getString("generics.name") + " n° " + id + " (" + this.getDocumentName() + ") \n";
		if(Fonctions.fieldChange(documentName, this.documentName)){
			tracer += LanguageTranslator.getString("generics.designation") + " '" + this.documentName + "' => '" + documentName + "'\n";
			this.setDocumentName(documentName);
		}
		if(vehicleId != this.vehicleId){
			// The vehicle id change is recorded under the "generics.archive" label key.
			tracer += LanguageTranslator.getString("generics.archive") + " '" + this.vehicleId + "' => '" + vehicleId + "'\n";
			this.setVehicleId(vehicleId);
		}
		//Pas besoin de mettre à jour si rien a changé
		if(tracer.equals(LanguageTranslator.getString("generics.name")
				 		 + " n° " + id + " (" + this.getDocumentName() + ") \n")){
			TimsLogger.debug("#VehicleAttachment# no changes");
			return true;
		}
		if(this.updateValue()){
			// Tracking is recorded only when updateValue succeeds. A failed update still leaves
			// the in-memory fields changed.
			new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2, new Date(), tracer).insert();
			return true;
		}
		return false;
	}

	/**
	 * Suppression du document joint par son id
	 */
	public boolean delete(){
		// Unlike the analytic code delete, this one reports success. True means the statement ran,
		// even if no row had that id.
		boolean toReturn = false;
		String sql = "DELETE FROM " + table + " WHERE ID=?";
		try{
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1,this.id,Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			toReturn = true;
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
		}catch (CommunicationsException ex) {
		   BddTransport.getInstance().showTimeout();
		}catch ( SQLException e ){
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * creation de la liste des noms de documents joints pour un véhicule dans Vehicule
	 * @param vehicleId id du véhicule concerné, si -1 tous les véhicules
	 * @return Vector contenant la liste des documents joints
	 */
	public static Vector<VehicleAttachment> loadList(final int vehicleId){
		Vector<VehicleAttachment> liste = new Vector<VehicleAttachment>();
		String sql = "SELECT " + getAllFields() + " FROM " + table +
					(vehicleId!=-1?" WHERE VEHICLE_ID = " + vehicleId:"") +
					" ORDER BY DOCUMENT_NAME";
		try {
			ResultSet rs=null;
			Statement stm = getConnection().createStatement();
			rs=stm.executeQuery(sql);
			while(rs.next()) {
				VehicleAttachment tmp = new VehicleAttachment(
						rs.getInt("ID"),
						rs.getInt("VEHICLE_ID"),
						rs.getString("DOCUMENT_NAME"));
				liste.add(tmp);
			}
			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
				ex.printStackTrace();
			   BddTransport.getInstance().showTimeout();
		}catch (Exception ex){
			TimsLogger.warn("VehicleAttachment.loadList()  : " + ex);
			TimsLogger.debug("sql = " + sql);
			ex.printStackTrace();
		}
		return liste;
	}

	/**
	 * creation de la liste des documents joints dont le nom contient le texte recherché
	 * @param documentRegExp texte recherché dans le nom du document
	 * @return Vector contenant la liste des documents joints
	 */
	public static Vector<VehicleAttachment> loadList(final String documentRegExp){
		Vector<VehicleAttachment> liste = new Vector<VehicleAttachment>();
		String sql = "SELECT " + getAllFields() + " FROM " + table +
					" WHERE DOCUMENT_NAME LIKE ?" +
					" ORDER BY DOCUMENT_NAME";
		try {
			ResultSet rs=null;
			PreparedStatement stm = getConnection().prepareStatement(sql);
			// The search text is bound as a parameter and wrapped in % signs, giving a substring
			// match. Any % or _ inside it still acts as a LIKE wildcard, and a null value produces
			// the pattern "%null%".
			stm.setString(1, "%" + documentRegExp + "%");
			rs=stm.executeQuery();
			while(rs.next()) {
				VehicleAttachment tmp = new VehicleAttachment(
						rs.getInt("ID"),
						rs.getInt("VEHICLE_ID"),
						rs.getString("DOCUMENT_NAME"));
				liste.add(tmp);
			}
			rs.close();
			stm.close();
		}catch (CommunicationsException ex) {
				ex.printStackTrace();
			   BddTransport.getInstance().showTimeout();
		}catch (Exception ex){
			TimsLogger.error("VehicleAttachment.loadList()  : " + ex);
			TimsLogger.error("sql = " + sql);
			ex.printStackTrace();
		}
		return liste;
	}

	/**
	 * getter du Vector statique contenant la liste des noms de documents joints
	 */
	public static Vector<VehicleAttachment> getList() {
		// The cache holds attachments for all vehicles (-1), loaded once; changes through insert,
		// update or delete do not refresh it until setList is called.
		if (list==null){
	    list=loadList(-1);
		}
		return list;
	}
	
	/**
	 * setter du Vector statique contenant la liste des noms de documents joints
	 */
	public static void setList(Vector<VehicleAttachment> list) {
		VehicleAttachment.list = list;
	}

	//============================== getVehicleAttachment ==============================
	/** récupère le document joint correspondant à l'id demandé.
	*	@param id Id du document joint à récupérer
	*	@return VehicleAttachment Le document joint récupéré
	*/
	public static VehicleAttachment get(final int id) throws DBObjectNotFoundException{
		// The search is linear over the cached list of all attachments; an id that is not in the
		// cache throws DBObjectNotFoundException even if it exists in the table.
		Iterator<VehicleAttachment> iterator = getList().iterator();
		VehicleAttachment tmp;
		while (iterator.hasNext()){
			tmp = iterator.next();
			if(tmp.getId() == id){
				return tmp;
			}
		}
		throw new DBObjectNotFoundException("VehicleAttachment " + id);
	}
}
