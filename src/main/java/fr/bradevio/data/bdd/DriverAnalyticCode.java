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
 * Analytic code
 */

public class DriverAnalyticCode extends ComboBoxable
{
    /**
     * Nom de la table en base de données
     */
    public final static String table = "DRIVER_ANALYTIC_CODE";
    /**
     * Liste de tous les code analytiques
     */
    private static Vector<DriverAnalyticCode> list = null;
    /**
     * Id
     */
    private int id = 0;
    /**
     * Nom
     */
    private String name = null;
    /**
     * Code
     */
    private String code = null;

    /**
     * Archive
     */
    private boolean archived = false;

    
    public DriverAnalyticCode()
    {
        super();
    }

    /**
     * Constructeur construisant l'objet code analytique avec les données en arguments
     * 
     * @param id ID
     * @param name Nom
     * @param code Code
     * @param archive Archive
     */
    public DriverAnalyticCode(int id, String name, String code, boolean archive)
    {
        super();
        this.id = id;
        this.name = name;
        this.code = code;
        this.archived = archive;
    }

    /**
     * Fonction qui permet de tester l'égalité de deux objets code analytique suivant l'égalité des noms
     * 
     * @return <code>true</code> si égaux, <code>false</code> sinon
     */
    public boolean equals(Object o)
    {
        // Equality compares only NAME, so two rows with different IDs but the same name are equal.
        // Throws NullPointerException when this object's name is null, for example on a freshly
        // constructed instance.
        if (o instanceof DriverAnalyticCode && this.name.equals(((DriverAnalyticCode) o).getName()))
        {
            return true;
        }
        return false;
    }

    public String toString()
    {
        // Returns null when the name is unset. Combo-box rendering relies on this text.
        return getName();
    }

    /**
     * Charge les données en base dans l'objet code analytique à partir de son nom
     * 
     * @param designation Nom de l'objet à charger
     * @return <code>true</code> si le code a été trouvé, <code>false</code> sinon
     */
    public boolean loadByName(String designation)
    {
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE NAME=?";
        // The name is bound as a parameter, so quotes in it reach the database as data. If several
        // rows match, the last one read wins.
        return genericLoad(sql, new String[] { designation });
    }

    /**
     * Charge les données en base dans l'objet code analytique à partir du code
     * 
     * @param code Code de l'objet à charger
     * @return <code>true</code> si le code a été trouvé, <code>false</code> sinon
     */
    public boolean loadByCode(String code)
    {
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE CODE=?";
        return genericLoad(sql, new String[] { code });
    }

    /**
     * Charge les données en base dans l'objet code analytique à partir de son ID
     * 
     * @param cle ID de l'objet à charger
     * @return <code>true</code> si le code a été trouvé, <code>false</code> sinon
     */
    public boolean loadById(int cle)
    {
        // The int key is concatenated directly into the SQL. That is harmless because an int
        // cannot carry SQL syntax.
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ID=" + cle;
        return genericLoad(sql);
    }

    /**
     * Recherche en base de données les informations concernant les objets code analytique suivant la requete en argument
     * le résultat est inséré dans l'objet
     * 
     * @param sql requete à rechercher
     * @return <code>true</code> si trouvé, <code>false</code> sinon
     */
    public boolean genericLoad(String sql)
    {
        // An empty array binds nothing, so the sql must contain no '?' placeholders.
        return genericLoad(sql, new String[0]);
    }

    /**
     * Recherche en base de données suivant la requete et les valeurs de ses paramètres
     * 
     * @param sql requete à rechercher
     * @param params valeurs des paramètres de la requete
     * @return <code>true</code> si trouvé, <code>false</code> sinon
     */
    private boolean genericLoad(String sql, String[] params)
    {
        boolean toReturn = false;
        ResultSet rs = null;
        PreparedStatement statement = null;
        try
        {
            statement = getConnection().prepareStatement(sql);
            // JDBC parameter indexes start at 1, so params[0] binds to the first '?'.
            for (int i = 0; i < params.length; i++)
            {
                statement.setString(i + 1, params[i]);
            }
            rs = statement.executeQuery();
            TimsLogger.debug("#DriverAnalyticCode.genericLoad# sql " + sql);
            // Every matching row overwrites the fields, so with duplicates the object keeps the
            // values of the last row. With no rows the fields stay unchanged and false is
            // returned.
            while (rs.next())
            {
                TimsLogger.debug("#DriverAnalyticCode.genericLoad# Found id " + rs.getInt("ID"));
                id = rs.getInt("ID");
                name = rs.getString("NAME");
                code = rs.getString("CODE");
                archived = rs.getBoolean("ARCHIVED");
                toReturn = true;
            }
        }
        catch (CommunicationsException ex)
        {
            // A lost connection shows the timeout notice instead of logging, and the method still
            // returns false.
            BddTransport.getInstance().showTimeout();
        }
        catch (SQLException ex)
        {
            TimsLogger.error("genericLoad()# sql = " + sql + " => " + ex.getMessage());
        }
        finally
        {
            try
            {
                if (statement != null)
                    statement.close();
                if (rs != null)
                {
                    rs.close();
                }
            }
            catch (SQLException ex)
            {
                ex.printStackTrace();
            }
        }
        return toReturn;
    }

    /**
     * Mise à jour de l'objet code analytique en BDD
     * 
     * @return <code>true</code> si update réussi, <code>false</code> sinon
     */
    public boolean update()
    {
        // An id of 0 marks an object that has never been stored. Any other id is treated as an
        // existing row.
        if (id == 0)
        {
            return insert();
        }
        return updateValue();
    }

    /**
     * Mise à jour d'une ligne dans la table DRIVER_ANALYTIC_CODE lorsqu'ell doit être créée
     * 
     * @return <code>true</code> si update réussi, <code>false</code> sinon
     */
    public boolean insert()
    {
        boolean toReturn = false;
        String sql = "";
        TimsLogger.debug("#DriverAnalyticCode.insert()");
        // The SGBDR system property defaults to mysql. Any other value leaves sql empty, and
        // prepareStatement then fails.
        if (System.getProperty("SGBDR", "mysql").equals("oracle"))
        {
            // Oracle takes the ID from the GEN_DRIVER_ANALYTIC_CODE sequence, so the three '?'
            // bind NAME, CODE and ARCHIVED in that order.
            sql = "INSERT INTO " + table + " (" + getAllFields() + ")" + " VALUES " + "(GEN_" + table
                    + ".nextval,?,?,?)";
        }
        if (System.getProperty("SGBDR", "mysql").equals("mysql"))
        {
            // For MySQL everything up to the first comma is cut from the field list. "ID, NAME,
            // CODE, ARCHIVED" becomes " NAME, CODE, ARCHIVED", leaving ID to the database.
            sql = "INSERT INTO " + table + " (" + getAllFields().substring(getAllFields().indexOf(",") + 1) + ")"
                    + " VALUES " + "(?,?,?)";
        }
        try
        {
            statement = getConnection().prepareStatement(sql, new String[] { "ID" });
            statement.setObject(1, this.name, Types.VARCHAR);
            statement.setObject(2, this.code, Types.VARCHAR);
            // The boolean is sent as an INTEGER. That matches the 1/0 test used in loadList.
            statement.setObject(3, this.archived, Types.INTEGER);
            statement.executeUpdate();
            ResultSet keys = statement.getGeneratedKeys();
            if (keys.next())
            {
                this.id = keys.getInt(1);
            }
            keys.close();
            statement.close();
            // Listeners are notified only after the insert succeeds. The generated id is read
            // back, so a later update() updates this row instead of inserting again.
            BddTransport.getInstance().fireDBChanged(
                    new BddEvent(DriverAnalyticCode.table, Constants.ACTION_TYPE.CREATE));
            toReturn = true;
        }
        catch (CommunicationsException ex)
        {
            BddTransport.getInstance().showTimeout();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Mise à jour d'une ligne dans la table DRIVER_ANALYTIC_CODE lorsqu'elle existe déjà
     * 
     * @return <code>true</code> si update réussi, <code>false</code> sinon
     */
    public boolean updateValue()
    {
        boolean toReturn = false;
        String sql = "UPDATE " + table + " SET " + " NAME=? , CODE=? , ARCHIVED=? " + " WHERE ID=?";
        try
        {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, this.name, Types.VARCHAR);
            statement.setObject(2, this.code, Types.VARCHAR);
            statement.setObject(3, this.archived, Types.INTEGER);
            // The fourth parameter is the WHERE ID. If no row has this id, nothing changes, but
            // the method still returns true.
            statement.setObject(4, this.id, Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            toReturn = true;
            BddTransport.getInstance().fireDBChanged(
                    new BddEvent(DriverAnalyticCode.table, Constants.ACTION_TYPE.UPDATE));
        }
        catch (CommunicationsException ex)
        {
            BddTransport.getInstance().showTimeout();
        }
        catch (SQLException ex)
        {
            TimsLogger.error("updateValue()# sql = " + sql + " => " + ex.getMessage());
        }
        return toReturn;
    }

    /**
     * Retourne l'ID de l'objet code analytique
     * 
     * @return l'ID de l'objet code analytique
     */
    public int getId()
    {
        return id;
    }

    /**
     * Fixe l'ID de l'objet code analytique
     * 
     * @param id l'ID de l'objet code analytique
     */
    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * Retourne le nom de l'objet code analytique
     * 
     * @return le nom de l'objet code analytique
     */
    public String getName()
    {
        return name;
    }

    /**
     * Fixe le nom de l'objet code analytique
     * 
     * @param name le nom de l'objet code analytique
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Retourne le code de l'objet code analytique
     * 
     * @return le code de l'objet code analytique
     */
    public String getCode()
    {
        return code;
    }

    /**
     * Fixe le code de l'objet code analytique
     * 
     * @param code le code de l'objet code analytique
     */
    public void setCode(String code)
    {
        this.code = code;
    }

    /**
     * @return tous les champs, nécessaire pour ne pas se prendre la tête à chaque fois sur les select
     */
    private static String getAllFields()
    {
        // Column order matters. The MySQL insert drops the first entry, which must stay ID.
        return "ID, NAME, CODE, ARCHIVED";
    }

    /**
     * Met à jour les valeurs modifiées du code analytique et trace les changements
     * 
     * @param id L'ID a mettre à jour
     * @param name le nom a mettre à jour
     * @param code le code a mettre à jour
     * @param archive l'archive a mettre à jour
     * @return <code>true</code> si update réussi, <code>false</code> sinon
     */
    public boolean compareAndUpdate(int id, String name, String code, boolean archive)
    {
        // This header line is the baseline. If nothing is appended to it, no change is detected.
        String tracer = LanguageTranslator.getString("generics.analyticCode") + " n° " + id + " (" + getName() + ") " + "\n";
        // The argument name shadows the field name, so this.name is the stored value and name is
        // the new one.
        if (Fonctions.fieldChange(name, this.name))
        {
            tracer += LanguageTranslator.getString("generics.designation") + " '" + this.name + "' => '" + name + "'\n";
            setName(name);
        }
        if (Fonctions.fieldChange(code, this.code))
        {
            tracer += LanguageTranslator.getString("generics.code") + " '" + this.code + "' => '" + code + "'\n";
            setCode(code);
        }
        if (archive != archived)
        {
            tracer += LanguageTranslator.getString("generics.archive") + " '" + archived + "' => '" + archive + "'\n";
            setArchived(archive);
        }
        // The header is rebuilt with getName() after setName may have run. When the name changed,
        // this baseline differs from the original header, which also signals a change.
        if (!tracer.equals(LanguageTranslator.getString("generics.analyticCode") + " n° " + id + " (" + getName() + ") " + "\n"))
        { // Une valeur a changé, on fait la mise à jour
            if (updateValue())
            {
                // A tracking row is written only when the update succeeds. The meaning of the
                // action code 2 is defined by Tracking.
                new Tracking(0, ConnexionSettings.getInstance().getUserCle(), "DRIVER_ANALYTIC_CODE", 2, new Date(), tracer).insert();
                return true;
            }
            else
            {
                return false;
            }
        }
        TimsLogger.debug("#DriverAnalyticCode# no changes");
        return true;
    }

    public void delete()
    {
        // Deleting leaves the cached list untouched, so get(id) can still return the removed code.
        String sql = "DELETE FROM " + table + " WHERE ID=?";
        try
        {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, this.id, Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(
                    new BddEvent(DriverAnalyticCode.table, Constants.ACTION_TYPE.DELETE));
        }
        catch (CommunicationsException ex)
        {
            BddTransport.getInstance().showTimeout();
        }
        catch (SQLException ex)
        {
            TimsLogger.error("delete()# sql = " + sql + " => " + ex.getMessage());
        }
    }

    public boolean isArchived()
    {
        return archived;
    }

    public void setArchived(boolean archive)
    {
        this.archived = archive;
    }

    public static Vector<DriverAnalyticCode> loadList(boolean archive)
    {
        Vector<DriverAnalyticCode> liste = new Vector<DriverAnalyticCode>();
        // Returns either archived or active codes, never both, sorted by name.
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ARCHIVED = " + (archive ? "1" : "0") + " ORDER BY NAME";
        try
        {
            ResultSet rs = null;
            Statement stm = getConnection().createStatement();
            DriverAnalyticCode tmp;
            rs = stm.executeQuery(sql);
            while (rs.next())
            {
                tmp = new DriverAnalyticCode(rs.getInt("ID"), rs.getString("NAME"), rs.getString("CODE"),
                        rs.getBoolean("ARCHIVED"));
                liste.add(tmp);
            }
            rs.close();
            stm.close();
            // On any failure the rows read so far are returned, possibly an empty list, and no
            // exception is thrown.
            return liste;
        }
        catch (CommunicationsException ex)
        {
            ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
        }
        catch (Exception ex)
        {
            TimsLogger.error("loadList()# sql = " + sql + " => " + ex.getMessage());
        }
        return liste;
    }

    public static Vector<DriverAnalyticCode> getList()
    {
        // The cache holds only non-archived codes. It is loaded once and never refreshed except
        // through setList.
        if (list == null)
        {
            list = loadList(false);
        }
        return list;
    }

    public static void setList(Vector<DriverAnalyticCode> list)
    {
        DriverAnalyticCode.list = list;
    }

    public static DriverAnalyticCode get(int id) throws DBObjectNotFoundException
    {
        DriverAnalyticCode tmp;
        // Linear search over the cached active codes, so an archived id always throws here.
        for (Iterator iterator = getList().iterator(); iterator.hasNext();)
        {
            tmp = (DriverAnalyticCode) iterator.next();
            if (tmp.getId() == id)
                return tmp;
        }
        throw new DBObjectNotFoundException("DriverAnalyticCode " + id);
    }
}
