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
 * Pièce jointe d'un chauffeur
 */

public class DriverAttachment extends MainElement
{
    /**
     * Nom de la table en base de données
     */
    public final static String table = "DRIVER_ATTACHMENT";

    /**
     * Liste de toutes les pièces jointes
     */
    private static Vector<DriverAttachment> list = null;

    /**
     * Id
     */
    private int id = 0;

    /**
     * Id du chauffeur
     */
    private int driverId = 0;

    /**
     * Nom du fichier
     */
    private String documentName = null;

    
    public DriverAttachment()
    {
        super();
    }

    /**
     * Constructeur construisant l'objet DriverAttachement avec les données en arguments
     * 
     * @param id L'ID du document
     * @param driverId L'ID du chauffeur
     * @param documentName Le nom du document
     */
    public DriverAttachment(int id, int driverId, String documentName)
    {
        super();
        this.id = id;
        this.driverId = driverId;
        this.documentName = documentName;
    }

    /**
     * Fonction qui permet de tester l'égalité de deux objets DriverAttachement suivant l'égalité des noms de document
     * 
     * @return <code>true</code> si égaux, <code>false</code> sinon
     */
    public boolean equals(Object o)
    {
        // Equality compares only documentName and throws NullPointerException if this object's
        // documentName is null.
        if (o instanceof DriverAttachment && this.documentName.equals(((DriverAttachment) o).getDocumentName()))
        {
            return true;
        }
        return false;
    }

    public String toString()
    {
        // Returns null when documentName is unset.
        return getDocumentName();
    }

    /**
     * Charge les données en base dans l'objet DriverAttachement à partir de son nom
     * 
     * @param designation Nom de l'objet à charger
     * @return <code>true</code> si le code a été trouvé, <code>false</code> sinon
     */
    public boolean loadByName(String designation)
    {
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE DOCUMENT_NAME=?";
        // The name is bound as a parameter. If several rows share it, the last row read is the one
        // kept.
        return genericLoad(sql, new String[] { designation });
    }

    /**
     * Charge les données en base dans l'objet DriverAttachement à partir du code
     * 
     * @param code Code de l'objet à charger
     * @return <code>true</code> si le code a été trouvé, <code>false</code> sinon
     */
    public boolean loadByCode(String code)
    {
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE CODE=?";
        // This queries a CODE column, which getAllFields does not include for this table.
        return genericLoad(sql, new String[] { code });
    }

    /**
     * Charge les données en base dans l'objet DriverAttachement à partir de son ID
     * 
     * @param cle ID de l'objet à charger
     * @return <code>true</code> si le code a été trouvé, <code>false</code> sinon
     */
    public boolean loadById(int cle)
    {
        // The int key is concatenated directly, which cannot introduce SQL syntax.
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ID=" + cle;
        return genericLoad(sql);
    }

    /**
     * Recherche en base de données les informations concernant les objets DriverAttachement suivant la requete en argument
     * le résultat est inséré dans l'objet
     * 
     * @param sql requete à rechercher
     * @return <code>true</code> si trouvé, <code>false</code> sinon
     */
    public boolean genericLoad(String sql)
    {
        // With no parameters bound, the sql must contain no '?'.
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
            for (int i = 0; i < params.length; i++)
            {
                statement.setString(i + 1, params[i]);
            }
            rs = statement.executeQuery();
            TimsLogger.debug("#DriverAttachment.genericLoad# sql " + sql);
            // Each matching row overwrites the fields, so the last row wins. With no rows the
            // fields are unchanged and false is returned.
            while (rs.next())
            {
                TimsLogger.debug("#DriverAttachment.genericLoad# Found id " + rs.getInt("ID"));
                id = rs.getInt("ID");
                driverId = rs.getInt("DRIVER_ID");
                documentName = rs.getString("DOCUMENT_NAME");
                toReturn = true;
            }
        }
        catch (CommunicationsException ex)
        {
            BddTransport.getInstance().showTimeout();
        }
        catch (SQLException ex)
        {
            // SQL errors are logged only as warnings, and the method returns false.
            TimsLogger.warn("#DriverAttachment.genericLoad() # : " + ex);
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
     * Mise à jour de l'objet DriverAttachement en BDD
     * 
     * @return <code>true</code> si update réussi, <code>false</code> sinon
     */
    public boolean update()
    {
        // An id of 0 means not yet stored, so the object is inserted. Any other id updates the
        // existing row.
        if (this.id == 0)
        {
            return insert();
        }
        else
        {
            return updateValue();
        }
    }

    /**
     * Mise à jour d'une ligne dans la table DRIVER_ATTACHMENT lorsqu'ell doit être créée
     * 
     * @return <code>true</code> si update réussi, <code>false</code> sinon
     */
    public boolean insert()
    {
        boolean toReturn = false;
        String sql = "";
        TimsLogger.debug("#DriverAttachment.insert()");
        // The SGBDR system property defaults to mysql. Any value other than oracle or mysql leaves
        // sql empty.
        if (System.getProperty("SGBDR", "mysql").equals("oracle"))
        {
            // Oracle draws the ID from GEN_DRIVER_ATTACHMENT. The two '?' bind DRIVER_ID and
            // DOCUMENT_NAME.
            sql = "INSERT INTO " + table + " (" + getAllFields() + ")" + " VALUES " + "(GEN_" + table + ".nextval,?,?)";
        }
        if (System.getProperty("SGBDR", "mysql").equals("mysql"))
        {
            // Cutting the field list at the first comma turns "ID, DRIVER_ID, DOCUMENT_NAME" into
            // " DRIVER_ID, DOCUMENT_NAME", so MySQL supplies the ID.
            sql = "INSERT INTO " + table + " (" + getAllFields().substring(getAllFields().indexOf(",") + 1) + ")" +
                    " VALUES " +
                    "(?,?)";
        }
        try
        {
            statement = getConnection().prepareStatement(sql, new String[] { "ID" });
            statement.setObject(1, this.driverId, Types.INTEGER);
            statement.setObject(2, this.documentName, Types.VARCHAR);
            statement.executeUpdate();
            // The generated id is read back so that a later update() modifies this row.
            ResultSet keys = statement.getGeneratedKeys();
            if (keys.next())
            {
                this.id = keys.getInt(1);
            }
            keys.close();
            statement.close();
            BddTransport.getInstance().fireDBChanged(
                    new BddEvent(DriverAttachment.table, Constants.ACTION_TYPE.CREATE));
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
     * Mise à jour d'une ligne dans la table DRIVER_ATTACHMENT lorsqu'elle existe déjà
     * 
     * @return <code>true</code> si update réussi, <code>false</code> sinon
     */
    public boolean updateValue()
    {
        boolean toReturn = false;
        String sql = "UPDATE " + table + " SET " +
                " DRIVER_ID=? , DOCUMENT_NAME=? " +
                " WHERE ID=?";
        try
        {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, this.driverId, Types.INTEGER);
            statement.setObject(2, this.documentName, Types.VARCHAR);
            // If the id matches no row, nothing is changed, yet the method returns true.
            statement.setObject(3, this.id, Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            toReturn = true;
            BddTransport.getInstance().fireDBChanged(
                    new BddEvent(DriverAttachment.table, Constants.ACTION_TYPE.UPDATE));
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
     * Retourne l'ID de l'objet DriverAttachement
     * 
     * @return l'ID de l'objet DriverAttachement
     */
    public int getId()
    {
        return id;
    }

    /**
     * Fixe l'ID de l'objet DriverAttachement
     * 
     * @param id l'ID de l'objet DriverAttachement
     */
    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * Retourne l'ID du chauffeur
     * 
     * @return l'ID du chauffeur
     */
    public int getDriverId()
    {
        return driverId;
    }

    /**
     * Fixe l'ID du chauffeur
     * 
     * @param id l'ID du chauffeur
     */
    public void setDriverId(int id)
    {
        this.driverId = id;
    }

    /**
     * Retourne le nom du document
     * 
     * @return le nom du document
     */
    public String getDocumentName()
    {
        return documentName;
    }

    /**
     * Fixe le nom du document
     * 
     * @param documentName le nom du document
     */
    public void setDocumentName(String documentName)
    {
        this.documentName = documentName;
    }

    /**
     * @return tous les champs, nécessaire pour ne pas se prendre la tête à chaque fois sur les select
     */
    private static String getAllFields()
    {
        // ID must remain the first entry because the MySQL insert strips the leading field.
        return "ID, DRIVER_ID, DOCUMENT_NAME";
    }

    /**
     * Mise à jour de la pièce jointe
     * 
     * @param id L'ID du document
     * @param driverId L'ID du chauffeur
     * @param documentName le nom du document
     * @return <code>true</code> si update réussi, <code>false</code> sinon
     */
    public boolean compareAndUpdate(int id, int driverId, String documentName)
    {
        // This header is the no-change baseline, compared again below.
        String tracer = LanguageTranslator.getString("generics.name") + " n° " + id + " (" + getDocumentName() + ") " + "\n";
        if (Fonctions.fieldChange(documentName, this.documentName))
        {
            tracer += LanguageTranslator.getString("generics.designation") + " '" + this.documentName + "' => '" + documentName + "'\n";
            setDocumentName(documentName);
        }
        if (driverId != this.driverId)
        {
            // The driver-id change is logged under the archive label text.
            tracer += LanguageTranslator.getString("generics.archive") + " '" + this.driverId + "' => '" + driverId + "'\n";
            setDriverId(driverId);
        }
        // The baseline is rebuilt with getDocumentName() after any rename, so a rename also makes
        // this comparison differ.
        if (!tracer.equals(LanguageTranslator.getString("generics.name") + " n° " + id + " (" + getDocumentName() + ") " + "\n"))
        { // Une valeur a changé, on fait la mise à jour
            if (updateValue())
            {
                // Tracking is written only when the update succeeds.
                new Tracking(0, ConnexionSettings.getInstance().getUserCle(), "DRIVER_ATTACHMENT", 2, new Date(), tracer).insert();
                return true;
            }
            else
            {
                return false;
            }
        }
        TimsLogger.debug("#DriverAttachement# no changes");
        return true;
    }

    /**
     * Suppression de ce document en base de données
     * 
     * @return <code>true</code> si delete réussi, <code>false</code> sinon
     */
    public boolean delete()
    {
        boolean toReturn = false;
        // The cached list is not updated, so get(id) may still find a deleted attachment.
        String sql = "DELETE FROM " + table + " WHERE ID=?";
        try
        {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, this.id, Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            toReturn = true;
            BddTransport.getInstance().fireDBChanged(
                    new BddEvent(DriverAttachment.table, Constants.ACTION_TYPE.DELETE));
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
     * Retourne la totalité des fichiers associés à un chauffeur en base de données
     * 
     * @param driverId l'ID du chauffeur (<code>-1</code> retourne tout)
     * @return la liste de tous les objets DriverAttachement associé à un chauffeur
     */
    public static Vector<DriverAttachment> loadList(int driverId)
    {
        Vector<DriverAttachment> liste = new Vector<DriverAttachment>();
        String sql = "SELECT " + getAllFields() + " FROM " + table +
                (driverId != -1 ? " WHERE DRIVER_ID = " + driverId : "") +
                " ORDER BY DOCUMENT_NAME";
        try
        {
            ResultSet rs = null;
            Statement stm = getConnection().createStatement();
            DriverAttachment tmp;
            rs = stm.executeQuery(sql);
            while (rs.next())
            {
                tmp = new DriverAttachment(rs.getInt("ID"), rs.getInt("DRIVER_ID"), rs.getString("DOCUMENT_NAME"));
                liste.add(tmp);
            }
            rs.close();
            stm.close();
            // Errors fall through to return the partial list, which may be empty, rather than
            // throwing.
            return liste;
        }
        catch (CommunicationsException ex)
        {
            ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
        }
        catch (Exception ex)
        {
            TimsLogger.error("DriverAttachement.loadList()  : " + ex);
            TimsLogger.error("sql = " + sql);
            ex.printStackTrace();
        }
        return liste;
    }

    /**
     * Retourne les fichiers dont le nom contient le texte donné
     * 
     * @param documentRegExp texte recherché dans le nom du document
     * @return la liste des objets DriverAttachement correspondants
     */
    public static Vector<DriverAttachment> loadList(String documentRegExp)
    {
        Vector<DriverAttachment> liste = new Vector<DriverAttachment>();
        String sql = "SELECT " + getAllFields() + " FROM " + table +
                " WHERE DOCUMENT_NAME LIKE ?" +
                " ORDER BY DOCUMENT_NAME";
        try
        {
            ResultSet rs = null;
            PreparedStatement stm = getConnection().prepareStatement(sql);
            // The text is wrapped as a substring match. Any % or _ in documentRegExp still acts as
            // a LIKE wildcard, and this is not a regular expression.
            stm.setString(1, "%" + documentRegExp + "%");
            DriverAttachment tmp;
            rs = stm.executeQuery();
            while (rs.next())
            {
                tmp = new DriverAttachment(rs.getInt("ID"), rs.getInt("DRIVER_ID"), rs.getString("DOCUMENT_NAME"));
                liste.add(tmp);
            }
            rs.close();
            stm.close();
            return liste;
        }
        catch (CommunicationsException ex)
        {
            ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
        }
        catch (Exception ex)
        {
            TimsLogger.error("DriverAttachement.loadList()  : " + ex);
            TimsLogger.error("sql = " + sql);
            ex.printStackTrace();
        }
        return liste;
    }

    public static Vector<DriverAttachment> getList()
    {
        if (list == null)
        {
            // The cache holds every attachment of every driver. It is loaded once and replaced
            // only through setList.
            list = loadList(-1);
        }
        return list;
    }

    public static void setList(Vector<DriverAttachment> list)
    {
        DriverAttachment.list = list;
    }

    public static DriverAttachment get(int id) throws DBObjectNotFoundException
    {
        DriverAttachment tmp;
        // Linear search over the cache. An id missing from the cache throws even if the row now
        // exists in the database.
        for (Iterator iterator = getList().iterator(); iterator.hasNext();)
        {
            tmp = (DriverAttachment) iterator.next();
            if (tmp.getId() == id)
                return tmp;
        }
        throw new DBObjectNotFoundException("DriverAttachement " + id);
    }
}
