package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DayTypeNotFoundException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

/**
 * Gere un jour type.
 * 
 * <HR>
 */
public class JourType extends MainElement
{
	public static String table = "t_jour_type";

	/**
	 * Liste des jours types existants.
	 */
	private static Vector<JourType> list = null;
	
	/** Cle */
	private int cle = 0;

	/** Designation */
	private String designation;

	/** Code */
	private String code = null;

	/** Couleur associee au jour type */
	private int color = 0;

	/** Temps de presence */
	private int service = 0;

	/** Le jour types est paye */
	private boolean paid = false;

	/** Le jour genere des HS */
	private boolean generateHS = false;

	/** Le jour genere des RC */
	private boolean generateRC = false;

	/** Jour type supprimer */
	private boolean delete = true;
	
	/**
	 * Sera paye
	 */
	private boolean willBePaid = false;
	/**
	 * Generera des HS
	 */
	private boolean willGenerateHS = false;

	/**
	 * Generera des RC
	 */
	private boolean willGenerateRC = false;
	
	/** Service futur associe au jour */
	private int futureService = 0;
	
	/**
	 * Definit si on doit exporter le contenu du jour type
	 */
	private int export = 0;
	
	/**
	 * Include service for on call day if the temp service or new day apply.
	 */
	private boolean serviceIncluded = false;
	
	/**
	 * Calculate a monthly value averaging the total of the day type by the number of driver working this day.
	 */
	private boolean avgValue = false;
	
	/**
	 * Nb of month a driver need to work before getting paid with this day type.
	 */
	private int senority = 0;
	
	/**
	 * Senority is precise at the nearer day.
	 */
	public static final int DAY_ACCURATE = 0;
	/**
	 * Senority is precise at the nearer month.
	 */
	public static final int MONTH_ACCURATE = 1;
	/**
	 * Senority is precise at the nearer year.
	 */
	public static final int YEAR_ACCURATE = 2;
	
	
	public JourType(int cle, String designation, String code, int color,
			int service, boolean paid, boolean generateHS, boolean generateRC,
			boolean delete, int futureService, boolean willBePaid,
			boolean willGenerateHS, boolean willGenerateRC, int export, boolean includedService, boolean avgValue, int minMonthService)
	{
		super();
		this.cle = cle;
		this.designation = designation;
		this.code = code;
		this.color = color;
		this.service = service;
		this.paid = paid;
		this.generateHS = generateHS;
		this.generateRC = generateRC;
		this.delete = delete;
		this.futureService = futureService;
		this.willBePaid = willBePaid;
		this.willGenerateHS = willGenerateHS;
		this.willGenerateRC = willGenerateRC;
		this.export = export;
		this.serviceIncluded = includedService;
		this.avgValue = avgValue;
		this.senority = minMonthService;
	}

	public JourType()
	{
		cle = 0;
		designation = "";
		service = 0;
	}

	/**
	 * The object is filled from the database; if no row has this key, it keeps the field defaults,
	 * including cle 0.
	 */
	public JourType(int cleTypeJour)
	{
		loadById(cleTypeJour);
	}

	/**
	 * Same as loading by key; an unknown designation leaves the defaults, so a later update()
	 * would insert a new row.
	 */
	public JourType(String designation)
	{
		loadByName(designation);
	}
	
	/**
	 * Builds a new instance from all fields, so the copy can be edited without touching the cached
	 * list entry.
	 */
	public Object clone()
	{
		return new JourType(cle, designation, code, color, service, paid, generateHS, generateRC, delete, futureService, willBePaid, willGenerateHS, willGenerateRC, export, serviceIncluded, avgValue, senority);
	}

	/**
	 * Donne la liste des champs de la bdd utilises pour manipuler la table.
	 * @return Une chaine de la liste des champs.
	 */
	private static String getAllFields()
	{
		// The order of this list matters: insert on MySQL drops the first name, CLE, and binds the
		// rest by position.
		return "CLE, CODE, DESIGNATION, COLOR, SERVICE, PAYE, GENERE_HS, GENERE_RC, SUPPRESSION, FUTURE_SERVICE, WILL_BE_PAID, WILL_GENERATE_HS, WILL_GENERATE_RC, EXPORT, NO_SERVICE, AVG_VALUE, SENORITY";
	}

	/**
	 * Charge les proprietes avec celles d'un jour type charge depuis la base de donnees
	 * a partir de son id.
	 * 
	 * @param id L'id du jour type.
	 * 
	 * @return true si le jour type est trouvee.
	 */
	public boolean loadById(int id)
	{
		//Recupere toutes les informations dont on a besoin
		String sql = "SELECT "+getAllFields()+" FROM "+table+" WHERE CLE="
				+ id;

		//Lance le chargement
		return genericLoad(sql);
	}

	/**
	 * Charge les proprietes avec celles d'un jour type charge depuis la base de donnees
	 * a partir de son code.
	 * 
	 * @param code
	 *            Le code du jour type.
	 * 
	 * @return true si le jour type est trouve.
	 */
	public boolean loadByCode(String code)
	{
		String sql = "SELECT "+getAllFields()+" FROM "+table+" WHERE CODE='"
				+ BddTransport.getInstance().addSlashes(code) + "'";

		return genericLoad(sql);
	}

	/**
	 * Charge les proprietes avec celles d'un jour type charge depuis la base de donnees
	 * a partir de son nom.
	 * 
	 * @param designation
	 *            Le nom du jour type.
	 * 
	 * @return true si le jour type est trouve.
	 */
	public boolean loadByName(String designation)
	{
		String sql = "SELECT "+getAllFields()+" FROM "+table+" WHERE DESIGNATION='"
				+ BddTransport.getInstance().addSlashes(designation) + "'";
		return genericLoad(sql);
	}

	/**
	 * Charge un jour type depuis la base avec la requete sql passe en parametre.
	 * 
	 * @param query La requete a lancer.
	 * @return Vrai si le jour type a ete charge, faux sinon.
	 */
	public boolean genericLoad(String query)
	{
		ResultSet rs = null;
		boolean toReturn = false;
		Statement statement = null;
		try
		{
			statement = getConnection().createStatement();

			rs = statement.executeQuery(query);
			// A query can match several rows, for example by designation; each one overwrites the
			// fields, so the last row returned wins. With no row, the fields are left as they were
			// and false is returned.
			while (rs.next())
			{
				cle = rs.getInt("CLE");

				designation = rs.getString("DESIGNATION");
				code = rs.getString("CODE");
				color = rs.getInt("COLOR");
				service = rs.getInt("SERVICE");
				paid = rs.getBoolean("PAYE");
				generateHS = rs.getBoolean("GENERE_HS");
				generateRC = rs.getBoolean("GENERE_RC");
				delete = rs.getBoolean("SUPPRESSION");
				futureService = rs.getInt("FUTURE_SERVICE");
				willBePaid = rs.getBoolean("WILL_BE_PAID");
				willGenerateHS = rs.getBoolean("WILL_GENERATE_HS");
				willGenerateRC = rs.getBoolean("WILL_GENERATE_RC");
				export = rs.getInt("EXPORT");
				serviceIncluded = rs.getBoolean("NO_SERVICE");
				avgValue = rs.getBoolean("AVG_VALUE");
				senority = rs.getInt("SENORITY");
				

				toReturn = true;
			}
		} catch (CommunicationsException ex)
		{
			// A lost connection is reported to the user instead of being logged, and the method
			// returns false.
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex)
		{
			TimsLogger.warn("#JourType.genericLoad() # : " + ex);
		} finally
		{
			try
			{
				if (statement != null)
				{
					statement.close();
				}
				if (rs != null)
				{
					rs.close();
				}
			} catch (SQLException ex)
			{
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	/**
	 * Insere le jour type courant dans la base de donnees si la cle id est a 0. 
	 * Sinon reecrit par dessus celle du jour type courant.
	 * 
	 * @return true si l'insertion ou le nettoyage s'est bien derouler.
	 */
	public boolean update()
	{
		// A CLE of 0 marks an object not yet stored, so it is inserted; any other value is written
		// over the existing row.
		if (cle == 0)
			return insert();
		else
			return updateValue();
	}

	/**
	 * Insere le jour type courant dans la base de donnees.
	 * 
	 * @return true si l'insertion s'est bien derouler.
	 */
	public boolean insert()
	{
		PreparedStatement statement = null;
		boolean toReturn = false;

		try
		{
			String sql = "";
			if(System.getProperty("SGBDR", "mysql").equals("oracle"))
			{
				// Oracle takes CLE from the sequence, so the full field list is kept and CLE is
				// not a bound parameter; the 16 question marks still map to indexes 1 to 16 below.
				sql = "INSERT INTO "+table+" ("+getAllFields()+")"
						+ " VALUES (GEN_T_JOUR_TYPE.nextval,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					statement = getConnection().prepareStatement(sql);
			}
			if(System.getProperty("SGBDR", "mysql").equals("mysql"))
			{
				// MySQL fills CLE through auto increment, so the first field name and its comma
				// are cut off the list, leaving 16 columns for the 16 placeholders. Column order
				// here must stay in step with the parameter indexes below.
				sql = "INSERT INTO "+table+" ("+getAllFields().substring(getAllFields().indexOf(",")+1)+")"
						+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					// RETURN_GENERATED_KEYS is requested only on MySQL; loadId reads the generated
					// key only in that case.
					statement = getConnection().prepareStatement(
							sql,
							Statement.RETURN_GENERATED_KEYS);
			}

			// If SGBDR is neither "oracle" nor "mysql", no statement is prepared and this line
			// throws a NullPointerException, which is not caught by the SQLException handlers.
			statement.setObject(1, code, Types.VARCHAR);
			statement.setObject(2, designation, Types.VARCHAR);
			statement.setObject(3, color, Types.INTEGER);
			statement.setObject(4, service, Types.INTEGER);
			// Unlike updateValue, the paid, generateHS, generateRC and delete flags are passed as
			// booleans with an INTEGER target type, leaving the conversion to the driver.
			statement.setObject(5, paid, Types.INTEGER);
			statement.setObject(6, generateHS, Types.INTEGER);
			statement.setObject(7, generateRC, Types.INTEGER);
			statement.setObject(8, delete, Types.INTEGER);
			statement.setObject(9, futureService, Types.INTEGER);
			statement.setObject(10, willBePaid?1:0, Types.INTEGER);
			statement.setObject(11, willGenerateHS?1:0, Types.INTEGER);
			statement.setObject(12, willGenerateRC?1:0, Types.INTEGER);
			statement.setObject(13, export, Types.INTEGER);
			statement.setObject(14, serviceIncluded?1:0, Types.INTEGER);
			statement.setObject(15, avgValue?1:0, Types.INTEGER);
			statement.setObject(16, senority);

			statement.executeUpdate();
			// The key must be loaded before tracking and before the change event so that the
			// object carries its new CLE for later calls to update().
			loadId(statement);
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(table, Constants.ACTION_TYPE.CREATE));
			
			
			//Insert tracking
			String tracer = LanguageTranslator.getString("generics.day") +" ("+getDesignation()+") \n";
			new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 0, new Date(), tracer).insert();

			toReturn = true;
		} catch (CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (statement != null)
					statement.close();
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	/**
	 * Charge l'identifiant du jour type insere.
	 * 
	 * @param fromStatement
	 *            Le resultat de la requete
	 */
	public boolean loadId(PreparedStatement fromStatement) throws SQLException
	{
		boolean retour = false;
		ResultSet rs = null;
		PreparedStatement statement = null;

		if (fromStatement != null)
			if (System.getProperty("SGBDR", "mysql").equals("mysql"))
			{
				// Only MySQL returns a generated key here; on Oracle, or when no key comes back,
				// the method falls through to the lookup below.
				rs = fromStatement.getGeneratedKeys();

				if (rs.next()) 
				{
					TimsLogger.debug("#JourType.loadId# auto generated key value = "
							+ rs.getInt(1));
					cle = rs.getInt(1);
					retour = true;
				}
				else 
				{
					TimsLogger.debug("#JourType.loadId# no auto generated key availaible");
				}
				rs.close();
			}
		if (retour)
			return retour;

		// The fallback takes the highest CLE carrying the same code, which assumes the row just
		// inserted is the newest with that code. If no row matches, MAX returns NULL, getInt gives
		// 0 and cle stays 0, yet retour is still true.
		String sql = "SELECT MAX(CLE) AS CLE FROM "+table+" WHERE CODE = ?";
		try {
			statement = getConnection().prepareStatement(sql);

			statement.setObject(1, code, Types.VARCHAR);
			rs = statement.executeQuery();
			while (rs.next()) {
				cle = rs.getInt("CLE");
				TimsLogger.debug("#JourType.loadId# id found "+rs.getInt("CLE"));
			}
			retour = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#JourType.loadId()#  : " + ex);
			ex.printStackTrace();
		} finally {
			try {
				if (statement != null)
					statement.close();
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
		}

		return retour;
	}

	/**
	 * Compare les proprietes courantes avec les parametres de la fonction.
	 * Si il y a eu des changements mis a jour la base de donnees.
	 * 
	 * 
	 * @param designation Designation
	 * @param code Code journalier.
	 * @param color Couleur associee au jour type
	 * @param service Temps de presence
	 * @param paid Le jour type est paye
	 * @param generateHS Le jour type genere des HS
	 * @param generateRC Le jour type genere des RC
	 * @param delete Jour type supprimer
	 * @param futureService Service futur associe au jour
	 * @param willBePaid Sera paye
	 * @param willGenerateHS Generera des HS
	 * @param willGenerateRC Generera des RC
	 * @param export Export du contenu du jour type
	 * @param serviceIncluded Service inclus
	 * @param avgValue Valeur moyenne mensuelle
	 * @param minMonthService Anciennete requise
	 * 
	 * @return true si la mise a jour c'est bien derouler.
	 */
	public boolean compareAndUpdate(String designation, String code, int color, int service,
									boolean paid, boolean generateHS, boolean generateRC, 
									boolean delete, int futureService, boolean willBePaid, 
									boolean willGenerateHS, boolean willGenerateRC, int export, 
									boolean serviceIncluded, boolean avgValue, int minMonthService)
	{
		// The tracer starts with a fixed header; at the end it is compared with the same header to
		// tell whether any field changed.
		String tracer = LanguageTranslator.getString("generics.day") +" n\u00b0 "+this.cle+" ("+getDesignation()+") \n";

		if (Fonctions.fieldChange(designation, this.designation))
		{

			tracer += LanguageTranslator.getString("dayType.designation")+" '" + this.designation + "' => '"
			+ designation + "'\n";

						setDesignation(designation);
		}
		if (Fonctions.fieldChange(code, this.code))
		{

			tracer += LanguageTranslator.getString("generics.code")+" '" + this.code + "' => '"
					+ code + "'\n";

			setCode(code);
		}
		if (color != this.color)
		{

			tracer += LanguageTranslator.getString("generics.color")+" '" + this.color + "' => '"
			+ color + "'\n";

			setColor(color);
		}
		if (service != this.service)
		{


			tracer += LanguageTranslator.getString("dayType.defaultLength")+" '" + this.service + "' => '"
			+ service + "'\n";

			setService(service);
		}
		if (paid != this.paid)
		{

			tracer += LanguageTranslator.getString("dayType.paid")+" '" + this.paid + "' => '"
			+ paid + "'\n";

			setPaid(paid);
		}
		if (generateHS != this.generateHS)
		{


			tracer += LanguageTranslator.getString("dayType.HSGenerator")+" '" + this.generateHS + "' => '"
			+ generateHS + "'\n";

			setGenerateHS(generateHS);
		}

		if (generateRC != this.generateRC)
		{

			tracer += LanguageTranslator.getString("dayType.RCGenerator")+" '" + this.generateRC + "' => '"
			+ generateRC + "'\n";

			setGenerateRC(generateRC);
		}

		if (delete != this.delete)
		{

			tracer += LanguageTranslator.getString("generics.delete")+" '" + this.delete + "' => '"
			+ delete + "'\n";

			setDelete(delete);
		}

		if (futureService != this.futureService)
		{

			tracer += LanguageTranslator.getString("dayType.defaultLength")+" '" + this.futureService + "' => '"
			+ futureService + "'\n";

			setFutureService(futureService);
		}

		if (willBePaid != this.willBePaid)
		{

			tracer += LanguageTranslator.getString("dayType.paid")+" '" + this.willBePaid + "' => '"
			+ willBePaid + "'\n";

			setWillBePaid(willBePaid);
		}

		if (willGenerateHS != this.willGenerateHS)
		{

			tracer += LanguageTranslator.getString("dayType.HSGenerator")+" '" + this.willGenerateHS + "' => '"
			+ willGenerateHS + "'\n";

			setWillGenerateHS(willGenerateHS);
		}

		if (willGenerateRC != this.willGenerateRC)
		{

			tracer += LanguageTranslator.getString("dayType.RCGenerator")+" '" + this.willGenerateRC + "' => '"
			+ willGenerateRC + "'\n";

			setWillGenerateRC(willGenerateRC);
		}

		if (export != this.export)
		{

			tracer += LanguageTranslator.getString("generics.export")+" '" + this.export + "' => '"
			+ export + "'\n";

			setExport(export);
		}
		
		if (serviceIncluded != this.serviceIncluded)
		{

			tracer += LanguageTranslator.getString("datType.serviceIncluded")+" '" + this.serviceIncluded + "' => '"
			+ serviceIncluded + "'\n";

			setServiceIncluded(serviceIncluded);
		}
		
		if (avgValue != this.avgValue)
		{

			tracer += LanguageTranslator.getString("datType.avgValue")+" '" + this.avgValue + "' => '"
			+ avgValue + "'\n";

			setAvgValue(avgValue);
		}
		
		if (minMonthService != this.senority)
		{

			tracer += LanguageTranslator.getString("generics.senority")+" '" + this.senority + "' => '"
			+ minMonthService + "'\n";

			setSenority(minMonthService);
		}


		// The header is rebuilt here with the current designation. If the designation changed
		// above, this header differs from the starting one, but the tracer is already non-empty
		// then, so the result is the same.
		if (!tracer.equals(LanguageTranslator.getString("generics.day") +" n\u00b0 "+this.cle+" ("+getDesignation()+") \n"))
		{
			// The tracking row is written only when the database update succeeds; on failure the
			// fields stay changed in memory while the row keeps its old values.
			if (updateValue())
			{
				Tracking tracking = new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2, new Date(), tracer);
				tracking.insert();
				return true;
			}
			else
				return false;
		}
		TimsLogger.debug("#JourType# no changes");
		return true;
	}

	/**
	 * Met a jour le jour type courant dans la base de donnees.
	 * @return true si la mise a jour s'est bien derouler.
	 */
	public boolean updateValue()
	{
		boolean toReturn = false;
		String sql = "UPDATE "+table+" SET "
					+ " DESIGNATION =? ," + " CODE =? ," + " COLOR =? ,"
					+ " SERVICE=? ," + " PAYE=?," + " GENERE_HS=?,"
					+ " GENERE_RC=?," + " SUPPRESSION=?, " + " FUTURE_SERVICE=?,"
					+ " WILL_BE_PAID=?,"+ " WILL_GENERATE_HS=?,"+ " WILL_GENERATE_RC=?,"
					+ " EXPORT=?," + " NO_SERVICE=?," + " AVG_VALUE=?," + " SENORITY=?"
					+ " WHERE CLE=?";

		PreparedStatement statement = null;
		try
		{
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, designation, Types.VARCHAR);
			statement.setObject(2, code, Types.VARCHAR);
			statement.setObject(3, color, Types.INTEGER);
			statement.setObject(4, service, Types.INTEGER);
			statement.setObject(5, paid?1:0, Types.INTEGER);
			statement.setObject(6, generateHS?1:0, Types.INTEGER);
			statement.setObject(7, generateRC?1:0, Types.INTEGER);
			statement.setObject(8, delete?1:0, Types.INTEGER);
			statement.setObject(9, futureService, Types.INTEGER);
			statement.setObject(10, willBePaid?1:0, Types.INTEGER);
			statement.setObject(11, willGenerateHS?1:0, Types.INTEGER);
			statement.setObject(12, willGenerateRC?1:0, Types.INTEGER);
			statement.setObject(13, export, Types.INTEGER);
			statement.setObject(14, serviceIncluded?1:0, Types.INTEGER);
			statement.setObject(15, avgValue?1:0, Types.INTEGER);
			statement.setObject(16, senority);
			statement.setObject(17, cle);
			
			statement.executeUpdate();
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
			toReturn = true;
		} catch (CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (statement != null)
					statement.close();
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	/**
	 * Supprime le jour type courant de la base de donnees.
	 * @return true si la suppression s'est bien derouler.
	 */
	public boolean delete()
	{
		boolean toReturn = false;
		String sql = "DELETE FROM "+table+" WHERE CLE =?";

		PreparedStatement statement = null;
		try
		{
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, cle);
			statement.executeUpdate();
			BddTransport.getInstance().fireDBChanged(
					new BddEvent(table, Constants.ACTION_TYPE.DELETE));
			toReturn = true;
		} catch (CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (statement != null)
					statement.close();
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	public int getCle()
	{
		return cle;
	}

	public void setCle(int cle)
	{
		this.cle = cle;
	}

	public String getDesignation()
	{
		return designation;
	}

	public void setDesignation(String designation)
	{
		this.designation = designation;
	}

	public boolean isGenerateHS()
	{
		return generateHS;
	}

	public void setGenerateHS(boolean genereHS)
	{
		this.generateHS = genereHS;
	}

	public boolean isGenerateRC()
	{
		return generateRC;
	}

	public void setGenerateRC(boolean RCGenerator)
	{
		this.generateRC = RCGenerator;
	}

	public boolean isPaid()
	{
		return paid;
	}

	public void setPaid(boolean paye)
	{
		this.paid = paye;
	}

	public int getService()
	{
		return service;
	}

	public void setService(int service)
	{
		this.service = service;
	}

	public boolean isDelete()
	{
		return delete;
	}

	public void setDelete(boolean delete)
	{
		this.delete = delete;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public int getColor()
	{
		return color;
	}

	public void setColor(int color)
	{
		this.color = color;
	}

	public int getFutureService()
	{
		return futureService;
	}

	public void setFutureService(int futureService)
	{
		this.futureService = futureService;
	}

	public boolean isWillBePaid()
	{
		return willBePaid;
	}

	public void setWillBePaid(boolean willBePaid)
	{
		this.willBePaid = willBePaid;
	}

	public boolean isWillGenerateHS()
	{
		return willGenerateHS;
	}

	public void setWillGenerateHS(boolean willGenerateHS)
	{
		this.willGenerateHS = willGenerateHS;
	}

	public boolean isWillGenerateRC()
	{
		return willGenerateRC;
	}

	public void setWillGenerateRC(boolean willGenerateRC)
	{
		this.willGenerateRC = willGenerateRC;
	}

	public int getExport()
	{
		return export;
	}

	public void setExport(int export)
	{
		this.export = export;
	}

	public boolean isAvgValue()
	{
		return avgValue;
	}

	public void setAvgValue(boolean avgValue)
	{
		this.avgValue = avgValue;
	}

	public boolean isServiceIncluded()
	{
		return serviceIncluded;
	}

	public void setServiceIncluded(boolean noService)
	{
		this.serviceIncluded = noService;
	}

	public int getSenority()
	{
		return senority;
	}

	public void setSenority(int minMonthService)
	{
		this.senority = minMonthService;
	}
	
	
	/**
	 * Retourne la liste des jours types.
	 * 
	 * @return un vecteur (interface util.List) des jours types existants.
	 */
	public static Vector<JourType> getList()
	{		
		// The list is loaded once and cached for the whole application; changes to the table are
		// not seen until setList replaces it.
		if(list == null)
		{
			list = loadList();
		}
		return list;
	}

	public static void setList(Vector<JourType> list)
	{
		if(Transport.apiMode == 0)
			TimsLogger.debug("#JourType.setList# define a new list");
		JourType.list = list;
	}
	
	public static JourType getDayType(int idDayType) throws DayTypeNotFoundException
	{
		for(JourType tmp : getList())
		{
			if(tmp.getCle() == idDayType)
				return tmp;
		}
		// Lookups go only through the cached list, so a day type inserted after the list was
		// loaded is not found unless the list is reset.
		throw new DayTypeNotFoundException();
	}
	public static JourType getDayType(String code) throws DayTypeNotFoundException
	{
		for(JourType tmp : getList())
		{
			// The code is called on the stored element, so a day type loaded with a null code
			// throws a NullPointerException here.
			if(tmp.getCode().equals(code))
				return tmp;
		}
		throw new DayTypeNotFoundException();
	}

	
	/**
	 * Charge la liste des jours types.
	 * @return La liste des jours types.
	 */
	private static Vector<JourType> loadList()
	{
		Vector<JourType> toReturn = new Vector<JourType>();
		ResultSet rs = null;

		//Recupere tous les jours types dans la base
		String sql = "SELECT "+getAllFields()+" FROM " + table;
		TimsLogger.debug("#JourType.loadList# sql" + sql);
		try
		{
			// On a SQL error the rows read so far are returned, so the list may be partial or
			// empty but never null.
			Statement stm = getConnection().createStatement();
			//Lance la recuperation
			rs = stm.executeQuery(sql);

			//Pour chaque jours types
			while (rs.next()) 
			{
				//Ajoute a la liste le jour type
				toReturn.add(new JourType(rs.getInt("CLE"),
						rs.getString("DESIGNATION"), rs.getString("CODE"),
						rs.getInt("COLOR"), rs.getInt("SERVICE"), rs
								.getBoolean("PAYE"), rs.getBoolean("GENERE_HS"),
						rs.getBoolean("GENERE_RC"), rs.getBoolean("SUPPRESSION"), rs.getInt("FUTURE_SERVICE"), rs
								.getBoolean("WILL_BE_PAID"), rs
								.getBoolean("WILL_GENERATE_HS"), rs
								.getBoolean("WILL_GENERATE_RC"), rs.getInt("EXPORT"),
								rs.getBoolean("NO_SERVICE"), rs.getBoolean("AVG_VALUE"), rs.getInt("SENORITY")));
			}
		} 
		catch (CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		} 
		catch (SQLException ex)
		{
			//On affiche l'erreur
			TimsLogger.warn("#JourType.loadList()# " + ex);
			TimsLogger.debug(sql);
		} 
		return toReturn;
	}

	/**
	 * Check if a given driver should be payed with this day type depending on its senority
	 * @param driver The driver to check
	 * @param day The day to check
	 * @return true if the driver should be paid with this day type
	 */
	public boolean shouldPay(Conducteur driver, Date day)
	{
		// No senority applied or no hiring date
		if(getSenority() == 0 || driver.getDateEntree().equals("") || driver.getDateEntree().equals("1970-01-01"))
			return true;
		
		// The "yyyy" format is shared by the month and year branches; SimpleDateFormat instances
		// are built per call because the class is not thread safe.
		DateFormat year = new SimpleDateFormat("yyyy");
		
		// Accuracy used to compute the senority
		int senorityAccuracy = Integer.parseInt(System.getProperty("senority.accuracy", "1"));
		
		
		// The hiring date is parsed as "yyyy-MM-dd"; the empty and "1970-01-01" values were
		// already returned as paid above, so only a real date reaches this point.
		Date enter = ConversionTime.stringToDate(driver.getDateEntree(), "yyyy-MM-dd");
		
		// nb of days since its first day
		if(senorityAccuracy == DAY_ACCURATE)
		{
			int nbJour = ConversionTime.getDaysBetween(enter, day);
			TimsLogger.debug("#shouldPay# "+nbJour+" days since hiring ");
			
			// At day accuracy the senority value is compared as a number of days, not months, so
			// the same stored value means a much shorter wait than at month accuracy.
			if(nbJour > getSenority())
				return true;
			else
				return false;
		}
		else if(senorityAccuracy == MONTH_ACCURATE )
		{
			DateFormat month = new SimpleDateFormat("MM");
			DateFormat dayF = new SimpleDateFormat("dd");
			
			// Months are counted as year*12 + month so that subtraction crosses year boundaries.
			// Example: hired 2019-11-20, day 2020-02-25 gives (2020*12+2) - (2019*12+11) = 3
			// months, then 4 because the 25th is past the 20th.
			int enterMonth = Integer.parseInt(month.format(enter)) + Integer.parseInt(year.format(enter))*12;
			int dayMonth = Integer.parseInt(month.format(day)) + Integer.parseInt(year.format(day))*12;
			
			int totalMonth = dayMonth-enterMonth;
			
			// Add a month if the day of month is past the hiring day of month
			if(Integer.parseInt(dayF.format(day)) > Integer.parseInt(dayF.format(enter)))
				totalMonth++;
			
			TimsLogger.debug("#shouldPay# "+totalMonth+" months since hiring "+dayMonth+" - "+enterMonth+" -- senority "+getSenority()
					+" -> return "+(totalMonth > getSenority()));
			// The comparison is strict: with a senority of 4, a count of exactly 4 months does not
			// pay; 5 is needed.
			if(totalMonth > getSenority())
				return true;
			else
				return false;
		}
		else
		{
		
			// nb of years since its first day
			int nbYear = Integer.parseInt(year.format(day)) - Integer.parseInt(year.format(enter));
			// The last year doesn't count if it isn't complete
			if(ConversionTime.add(enter, Calendar.YEAR, nbYear).after(day))
				nbYear--;
	
			// The year count is compared strictly, so with a senority of 2 a driver needs 3
			// complete years to be paid.
			if(nbYear > getSenority())
				return true;
			else
				return false;
		}
	}
}
