/*
 * Maps rows of AGENCY_TYPE (id, name, code, archived flag) to objects and back. An instance is
 * filled by loadByName, loadByCode or loadById, which each build a query and hand it to
 * genericLoad, and is saved through update, which picks insert for id 0 and updateValue otherwise.
 * compareAndUpdate applies only the fields that differ, saves them and records a Tracking entry
 * describing the changes. On the static side, loadList reads either archived or active types,
 * getList caches the active ones in a shared vector, and get looks a key up in that cache.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

public class AgencyType extends MainElement{

    public static final String table="AGENCY_TYPE";
    /**
     * Cache of non-archived types shared by all callers, filled on the first getList call; null
     * means not loaded yet.
     */
    private static Vector<AgencyType> list=null;

    /**
     * Database key; 0 means not stored yet, which routes update to insert.
     */
    private int id=0;
    private String name=null;
    private String code=null;
    private boolean archived = false;

    public AgencyType()
    {
        super();
    }

    public AgencyType(int cle,String id,String code, boolean archived)
    {
        super();
        this.id=cle;
        this.name=id;
        this.code = code;
        this.archived = archived;
    }

    /**
     * Equality rests on the name alone, so two types with different ids but the same name are
     * equal.
     */
    public boolean equals(Object a)
    {
        if (a instanceof AgencyType && name.equals(((AgencyType)a).getName()))
            return true;
        return false ;
    }

    @Override
    public String toString()
    {
        return getName();
    }

    /**
     * The value goes through BddTransport.addSlashes before being quoted into the SQL; loadByCode
     * does the same, while loadById inserts the number unquoted.
     */
    public boolean loadByName(String id)
    {
        String sql;
        sql="SELECT " + AgencyType.getAllFields() + " FROM "+table+
                " WHERE NAME='" + BddTransport.addSlashes(id) + "'";
        return genericLoad(sql);
    }

    public boolean loadByCode(String code)
    {
        String sql;
        sql="SELECT " + AgencyType.getAllFields() + " FROM "+table+
                " WHERE CODE='" + BddTransport.addSlashes(code) + "'";
        return genericLoad(sql);
    }

    public boolean loadById(int cle)
    {
        String sql;
        sql="SELECT " + AgencyType.getAllFields() + " FROM "+table+
                " WHERE ID=" + cle + "" ;
        return genericLoad(sql);
    }

    /**
     * Runs any SELECT returning ID, NAME, CODE and ARCHIVED and copies the row into this object.
     * When several rows match, each overwrites the fields and the last one wins; when none match,
     * the fields keep their old values and false is returned. SQL errors are logged and also give
     * false.
     */
    public boolean genericLoad(String sql)
    {
        boolean toReturn=false;
        ResultSet rs=null;
        Statement statement=null;
        try
        {
            statement=getConnection().createStatement();
            rs=statement.executeQuery(sql);
            TimsLogger.debug(new StringBuilder("#AgencyType.genericLoad# sql ")
            .append(sql).toString());
            while(rs.next()){
                TimsLogger.debug(new StringBuilder("#AgencyType.genericLoad# Found id ")
                .append(rs.getInt("ID")).toString());
                this.id = rs.getInt("ID");
                this.name = rs.getString("NAME");
                this.code = rs.getString("CODE");
                this.archived = rs.getBoolean("ARCHIVED");
                toReturn = true;
            }
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException ex){
            TimsLogger.error(new StringBuilder("#AgencyType.genericLoad() # sql = ").append(sql).append(" => ").append(ex).toString());
        } finally{
            // Statement and result set are closed whether or not the query succeeded.
            try{
                if(statement!=null)
                    statement.close();
                if(rs!=null)
                    rs.close();
            }catch(SQLException ex){
                ex.printStackTrace();
            }
        }
        return toReturn;
    }

    public boolean update()
    {
        if (id==0)
            return insert();
        else
            return updateValue();
    }


    public boolean insert()
    {
        boolean toReturn=false;
        String sql="" ;
        TimsLogger.debug("#AgencyType.insert()");
        // SGBDR defaults to mysql. Oracle inserts all four columns with the key from the
        // GEN_AGENCY_TYPE sequence; MySQL drops the key column by cutting getAllFields after its
        // first comma, so "ID, NAME, CODE, ARCHIVED" becomes " NAME, CODE, ARCHIVED" and three
        // placeholders remain.
        if(System.getProperty("SGBDR","mysql").equals("oracle")){
            sql = new StringBuilder("INSERT INTO ").append(AgencyType.table)
            .append(" (").append(AgencyType.getAllFields()).append(")")
            .append(" VALUES (GEN_").append(AgencyType.table).append(".nextval,?,?,?)").toString();
        }
        if (System.getProperty("SGBDR","mysql").equals("mysql")){
            sql = new StringBuilder("INSERT INTO ").append(AgencyType.table)
            .append(" (").append(AgencyType.getAllFields().substring(
                    AgencyType.getAllFields().indexOf(",") + 1)).append(")")
            .append(" VALUES (?,?,?)").toString();
        }
        try
        {
            // Bound in the column order of the list: name, code, then the archived flag as
            // Types.INTEGER.
            statement=getConnection().prepareStatement(sql);
            statement.setObject(1,name,java.sql.Types.VARCHAR);
            statement.setObject(2, code,java.sql.Types.VARCHAR);
            statement.setObject(3, archived,java.sql.Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(AgencyType.table, Constants.ACTION_TYPE.CREATE));
            // true means no SQL error occurred; the inserted row count is not checked.
            toReturn=true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Writes name, code and archived to the row whose ID equals id; like insert, it returns true
     * whenever no SQL error occurs, even if no row matched.
     */
    public boolean updateValue()
    {
        boolean toReturn=false;
        String sql="UPDATE " +AgencyType.table+
        " SET " +
        " NAME=? , CODE=? , ARCHIVED=? " +
        " WHERE ID=?";
        try{
            statement=getConnection().prepareStatement(sql);
            statement.setObject(1,name,java.sql.Types.VARCHAR);
            statement.setObject(2, code,java.sql.Types.VARCHAR);
            statement.setObject(3, archived,java.sql.Types.INTEGER);
            statement.setObject(4, this.id,java.sql.Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            toReturn=true;
            BddTransport.getInstance().fireDBChanged(new BddEvent(AgencyType.table, Constants.ACTION_TYPE.UPDATE));
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return toReturn;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * insert depends on ID being the first name in this list, and genericLoad reads the same four
     * columns by name.
     */
    private static String getAllFields(){
        return "ID, NAME, CODE, ARCHIVED";
    }

    /**
     * Permet de modifier un type d'agence avec un contrôle des informations passées
     *
     * @param number
     * @param designation
     * @param code
     * @param archive
     * @return true si l'update s'est correctement écoulé
     */
    public boolean compareAndUpdate(int number, String designation, String code, boolean archive){
        // The tracer starts with a header naming the type number and current name, and each
        // changed field adds a line of the form label 'old' => 'new'; number is used only in this
        // text.
        String tracer = new StringBuilder(String.valueOf(LanguageTranslator.getString("generics.type"))).append(" n° ")
        .append(number).append(" (").append(getName()).append(") \n").toString();
        // Fonctions.fieldChange decides whether a field counts as changed; the setter runs only in
        // that case.
        if(Fonctions.fieldChange(designation, this.name)){
            tracer += new StringBuilder(String.valueOf(LanguageTranslator.getString("generics.designation"))).append(" '")
            .append(this.name).append("' => '").append(designation).append("'\n").toString();
            setName(designation);
        }
        if(Fonctions.fieldChange(code,this.code)){
            tracer += new StringBuilder(String.valueOf(LanguageTranslator.getString("generics.code"))).append(" '")
            .append(this.code).append("' => '").append(code).append("'\n").toString();
            setCode(code);
        }
        if(archive != this.archived){
            tracer += new StringBuilder(String.valueOf(LanguageTranslator.getString("generics.archive"))).append(" '")
            .append(this.archived).append("' => '").append(archive).append("'\n").toString();
            setArchived(archive);
        }
        // The header is rebuilt and compared with the tracer: equality means no change line was
        // appended, so nothing is written. The rebuilt header uses the new name, but a renamed
        // type has also gained a change line, so the comparison still sees a difference.
        if(!tracer.equals(new StringBuilder(String.valueOf(LanguageTranslator.getString("generics.type"))).append(" n° ")
                .append(number).append(" (").append(getName()).append(") \n").toString())){
            // The Tracking record is inserted only after updateValue succeeds, carrying the
            // current user key from ConnexionSettings, the table name, the current time and the
            // full tracer text; a failed update returns false and records nothing.
            if(this.updateValue()){
                Tracking tracking = new Tracking(0, ConnexionSettings.getInstance().getUserCle(), AgencyType.table,
                        2, new Date(), tracer);
                tracking.insert();
                return true;
            }else{
                return false;
            }
        }else{
            TimsLogger.debug("#AgencyType# no changes");
            // No change counts as success without any write.
            return true;
        }
    }

    /**
     * Deletes the row with this id and fires a DELETE event; failures show only as a timeout
     * notice or a printed stack trace.
     */
    public void delete(){
        String sql="DELETE FROM " +AgencyType.table+ " WHERE ID=?";
        try{
            statement=getConnection().prepareStatement(sql);
            statement.setObject(1,this.id,java.sql.Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(AgencyType.table, Constants.ACTION_TYPE.DELETE));
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    /**
     * Recharge la liste des élements en base
     *
     * @param archive
     * @return Vecteur contenant la liste des éléments
     */
    public static Vector<AgencyType> loadList(boolean archive){
        // archive true selects ARCHIVED = 1 and false selects 0, sorted by name. Each call builds
        // a new vector and leaves the cache untouched; on error the rows read so far are returned.
        Vector<AgencyType> liste = new Vector<AgencyType>();
        String sql="SELECT " + AgencyType.getAllFields() + " FROM " + table +
        " WHERE ARCHIVED = "+(archive ? "1" : "0")+
        " ORDER BY NAME";

        try{
            ResultSet rs=null;
            Statement stm=getConnection().createStatement();
            rs=stm.executeQuery(sql);
            while(rs.next()){
                AgencyType tmp =new AgencyType(rs.getInt("ID"),rs.getString("NAME"),rs.getString("CODE"), rs.getBoolean("ARCHIVED"));
                liste.addElement(tmp);
            }
            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace ();
            BddTransport.getInstance().showTimeout();
        } catch (Exception ex) {
            TimsLogger.error(new StringBuilder("#loadList() # sql = ").append(sql).append(" => ").append(ex).toString());
        }
        return liste;
    }

    /**
     * Retourne la liste des types d'agence non archivés <BR/>
     * La liste est mise en cache afin de ne pas en créer une nouvelle à chaque appel
     * @return list
     */
    public static Vector<AgencyType> getList() {
        // The first call loads the active types once and later calls return the same vector, so
        // database changes made afterwards are not seen until setList replaces the cache;
        // setList(null) makes the next call reload.
        if(AgencyType.list==null){
            AgencyType.list = loadList(false);
        }
        return AgencyType.list;
    }


    public static void setList(Vector<AgencyType> list) {
        AgencyType.list = list;
    }

    /**
     * Searches only the cached active list, so an archived type or a key added after caching
     * throws DBObjectNotFoundException even when the row exists; for cle 4 with cached ids 1, 4
     * and 9 the second entry is returned.
     */
    public static AgencyType get(int cle) throws DBObjectNotFoundException
    {
        for(AgencyType tmp : AgencyType.getList()){
            if (tmp.getId() == cle) return tmp;
        }
        throw new DBObjectNotFoundException(new StringBuilder("AgenycType ").append(cle).toString());
    }

}
