/*
 * Stores and edits the rows of t_restriction, each linking a user and a company to one agency. An
 * instance is saved with update, which sends a zero id to insert and any other id to updateValue,
 * and delete removes the row keyed by id. The static helpers work on groups of rows:
 * multipleCreate inserts several agencies inside one BddTransport transaction, multipleDelete
 * removes a user's rows with an optional agency filter, and getList reads rows back into new
 * instances. Each write that runs without an SQL error reports the table change through
 * BddTransport.fireDBChanged, and a lost connection becomes a BddTransport.showTimeout call
 * instead of an exception.
 */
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
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

/**
 * Classe permettant de stocker un droit d'accès à une agence pour un utilisateur
 *
 */
public class AgencyRestriction extends MainElement {

    public static final String table = "t_restriction";

    /**
     * Primary key CLE_RESTRICTION; 0 marks an instance not yet stored, which is the value update
     * tests.
     */
    private int id = 0;
    private int userId = 0;
    private int companyId = 0;
    private int agencyId = 0;


    public AgencyRestriction(int id, int agencyId, int userId, int companyId) {
        super();
        this.id = id;
        this.agencyId = agencyId;
        this.userId = userId;
        this.companyId = companyId;
    }

    /**
     * Two restrictions are equal when agency, user and company all match; the id is ignored, so a
     * stored row and an unsaved copy with the same keys compare equal.
     */
    public boolean equals(Object o){
        if(o instanceof AgencyRestriction){
            if(((AgencyRestriction) o).getAgencyId() == agencyId && ((AgencyRestriction) o).getUserId() == userId && ((AgencyRestriction) o).getCompanyId() == companyId){
                return true;
            }
            else{
                return false;
            }
        }
        else{
            return false;
        }
    }

    /**
     * Sums the three compared fields so equal objects share a hash; Integer.valueOf(n).hashCode()
     * is n itself, so user 3, agency 5 and company 1 give 9.
     */
    public int hashCode(){
        return Integer.valueOf(userId).hashCode() + Integer.valueOf(agencyId).hashCode() + Integer.valueOf(companyId).hashCode();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAgencyId() {
        return agencyId;
    }

    public void setAgencyId(int agencyId) {
        this.agencyId = agencyId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public boolean update(){
        if(this.id==0){
            return insert();
        }else{
            return updateValue();
        }
    }

    public boolean insert()  {
        boolean retour = false;
        String sql = null;
        PreparedStatement statement = null;
        try {
            // The SGBDR system property chooses the SQL dialect and defaults to mysql when unset;
            // Oracle takes the key from the GEN_T_RESTRICTION sequence, while the MySQL form
            // leaves CLE_RESTRICTION out and prefixes the table with
            // BddTransport.getBaseDefault(true).
            if (System.getProperty("SGBDR","mysql").equals("oracle")){
                sql = "INSERT INTO T_RESTRICTION(CLE_RESTRICTION, CLE_USER, CLE_SOCIETE, CLE_AGENCE) VALUES " +
                        "(GEN_T_RESTRICTION.nextval,?,?,?)";
            }
            if (System.getProperty("SGBDR","mysql").equals("mysql")){
                sql = "INSERT INTO "+BddTransport.getBaseDefault(true)+"t_restriction" +
                        "(CLE_USER, CLE_SOCIETE, CLE_AGENCE) VALUES " +
                        "(?,?,?)";

            }
            // Any other SGBDR value leaves sql null, so the method logs the value and returns
            // false before touching the connection.
            if(sql == null) {
                TimsLogger.error(new StringBuilder("#AgencyRestriction.insert# unknown database ").append(System.getProperty("SGBDR", "mysql")).toString());
                return false;
            }


            statement = this.getConnection().prepareStatement(sql);
            statement.setObject(1,this.userId,Types.INTEGER);
            statement.setObject(2,this.companyId,Types.INTEGER);
            statement.setObject(3,this.agencyId,Types.INTEGER);
            // Success means exactly one inserted row; the change event below is fired whatever the
            // count.
            if (statement.executeUpdate() == 1 ){
                retour = true;
            }
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent("T_RESTRICTION",Constants.ACTION_TYPE.CREATE));
        }catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        }catch (SQLException e) {
            e.printStackTrace();
        }finally{
            // Closes the statement when an exception skipped the close above; under JDBC, closing
            // an already closed statement has no effect.
            try{
                if(statement!=null)
                    statement.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return retour;
    }

    /**
     * Rewrites the three key columns of the row whose CLE_RESTRICTION equals id and returns true
     * only when exactly one row changed, so an id with no row gives false.
     */
    public boolean updateValue()  {
        boolean retour = false;

        String sql = new StringBuilder("UPDATE ").append(BddTransport.getBaseDefault(true))
                .append("t_restriction").append(" SET ").append(" CLE_USER=?, ").append(" CLE_SOCIETE=?, ")
                .append(" CLE_AGENCE=? ").append(" WHERE CLE_RESTRICTION=?").toString();

        try{
            // Uses the inherited statement field rather than a local one as insert does.
            statement = this.getConnection().prepareStatement(sql);
            statement.setObject(1,this.userId,Types.INTEGER);
            statement.setObject(2,this.companyId,Types.INTEGER);
            statement.setObject(3,this.agencyId,Types.INTEGER);
            statement.setObject(4, this.id,Types.INTEGER);
            if(statement.executeUpdate()==1){
                retour = true;
            }
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent("T_RESTRICTION",Constants.ACTION_TYPE.UPDATE));
        }catch(CommunicationsException ex){
            BddTransport.getInstance().showTimeout();
        }catch (SQLException e) {
            e.printStackTrace();
        }finally{
            try{
                if(statement!=null)
                    statement.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return retour;
    }

    /**
     * Removes the row keyed by id and returns true whenever no SQL error occurs, even if no row
     * matched; a communication failure or SQL error returns false.
     */
    public boolean delete() {

        String sql = new StringBuilder("DELETE FROM ").append(BddTransport.getBaseDefault(true))
                .append("t_restriction").append(" WHERE CLE_RESTRICTION =?").toString();

        try{
            statement = this.getConnection().prepareStatement(sql);
            statement.setObject(1,this.id);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent("T_RESTRICTION",Constants.ACTION_TYPE.DELETE));
        }catch(CommunicationsException ex){
            BddTransport.getInstance().showTimeout();
            return false;
        }catch (SQLException e) {
            e.printStackTrace();
            return false;
        }finally{
            try{
                if(statement!=null)
                    statement.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Effectue un ajout de restriction d'agence à partir d'un tableau de clés d'agence
     *
     * @return boolean true en cas de succès
     */
    public static boolean multipleCreate(int userId, Vector<Integer> toUpdate, int companyId){

        // All inserts share one transaction: the first insert that returns false rolls back the
        // rows already added and ends with false, while an empty vector commits nothing and
        // returns true. toUpdate must not be null.
        BddTransport.getInstance().startTransaction();

        Iterator<Integer> iterator = toUpdate.iterator();
        while(iterator.hasNext()){

            int agencyId = iterator.next();
            // Id 0 makes each instance a new row; user and company are the same for every agency
            // in the vector.
            AgencyRestriction restriction = new AgencyRestriction(0, agencyId, userId, companyId);
            if(!restriction.insert()){
                BddTransport.getInstance().rollback();
                return false;
            }
        }
        BddTransport.getInstance().commit();
        return true;

    }

    /**
     * Effectue une suppression des agences avec filtre sur l'utilisateur et optionnel sur la liste d'agences
     *
     * @param userId ne doit pas être 0
     * @param toDelete peut être null
     * @return true en cas de succès
     */
    public static boolean multipleDelete(int userId, Vector<Agence> toDelete){

        // With user 0 and a null list no WHERE clause would be built and every row would be
        // deleted, so a zero user is refused outright.
        if(userId == 0){
            TimsLogger.error("Cannot call multiple delete without filter");
            return false;
        }

        boolean toReturn = false;
        String where = "";
        // Each condition starts with " AND " so conditions chain freely; substring(5) later strips
        // those five characters from the first one.
        if(userId != 0){
            where += " AND CLE_USER = "+userId;
        }
        // A null list keeps only the user filter and deletes all of that user's rows; an empty
        // list becomes IN (NULL), which matches no row. For user 7 and agencies 2 and 4 the clause
        // is " AND CLE_USER = 7 AND CLE_AGENCE IN (2,4)".
        if(toDelete != null){
            where += " AND CLE_AGENCE IN (";
            String list = "";
            Iterator<Agence> iter = toDelete.iterator();
            while(iter.hasNext()){
                // Each key is preceded by a comma; substring(1) below drops the first one.
                list += ","+iter.next().getCleAgence();
            }
            where += (list.isEmpty() ? "NULL" : list.substring(1))+")";
        }

        String sql = new StringBuilder("DELETE FROM ").append(BddTransport.getBaseDefault(true)).append("t_restriction").toString();

        // The user filter is always present at this point, so the statement always gets a WHERE
        // clause; the example above ends as "WHERE CLE_USER = 7 AND CLE_AGENCE IN (2,4)".
        if(!where.equals("")){
            sql += " WHERE "+where.substring(5);
        }

        Statement stm = null;
        try{
            stm = MainElement.getConnection().createStatement();
            stm.executeUpdate(sql);
            BddTransport.getInstance().fireDBChanged(new BddEvent("T_RESTRICTION",Constants.ACTION_TYPE.DELETE));
            // Set only after the delete and its event succeed; an SQL error is logged with the
            // statement text and the method returns false.
            toReturn = true;
        }catch(CommunicationsException ex){
            BddTransport.getInstance().showTimeout();
        }catch (SQLException e) {
            TimsLogger.error(new StringBuilder("#multipleDelete# sql error (").append(sql).append(")").append(" => ").append(e.getMessage()).toString());
        }finally{
            try{
                if(stm!=null)
                    stm.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        return toReturn;

    }

    /**
     * Retourne la liste des restrictions directement en base de données. passer -1 ne fait aucun filtre
     *
     * @param userId clé de l'utilisateur, ou -1 pour toutes les restrictions
     * @return la liste des restrictions trouvées
     */
    public static ArrayList<AgencyRestriction> getList(int userId){

        ArrayList<AgencyRestriction> toReturn = new ArrayList<AgencyRestriction>();
        String sql = new StringBuilder("SELECT * FROM ").append(BddTransport.getBaseDefault(true)).append("t_restriction").toString();

        // Only -1 disables the filter; any other value, including 0, becomes an equality test on
        // CLE_USER.
        if(userId != -1){
            sql += " WHERE CLE_USER = "+userId;
        }

        TimsLogger.debug(new StringBuilder("#AgencyRestriction.getList# sql => ").append(sql).toString());

        Statement stm = null;
        ResultSet rs = null;
        try{
            stm = MainElement.getConnection().createStatement();
            rs = stm.executeQuery(sql);
            while(rs.next()){
                // Columns are passed in the constructor's order: key, agency, user, company.
                toReturn.add(new AgencyRestriction(rs.getInt("CLE_RESTRICTION"),
                        rs.getInt("CLE_AGENCE"),rs.getInt("CLE_USER"),rs.getInt("CLE_SOCIETE")));
            }
        }catch(CommunicationsException ex){
            // On error the rows read so far are still returned, so an empty list can mean either
            // no rows or a failed query.
            BddTransport.getInstance().showTimeout();
        }catch (SQLException e) {
            e.printStackTrace();
        }finally{
            try{
                if(stm!=null)
                    stm.close();
                if(rs!=null)
                    rs.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        return toReturn;

    }

}
