package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.data.BddTransport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

/**
 * custom report column entity manager
 */
public class CustomReportColumn extends MainElement{

	public final static String table = "CUSTOM_REPORT_COLUMN";
	public final static String DEFAULT_DATE_FORMAT = "dd/MM/yyyy HH:mm";
	/**
	 * The first entry is the default format with date and time; the second is date only.
	 */
	public final static String[] DATE_FORMAT = new String[]{DEFAULT_DATE_FORMAT,
	"dd/MM/yyyy"};
	/**
	 * Format names are kept as they are matched elsewhere, not translated.
	 */
	public final static String[] INTEGER_FORMAT = new String[]{"heure","nombre"};

	private int id=0;
	private int customReportId=0;
	private String name=null;
	private String visibleName=null;
	private String type=null;
	private String expression=null;
	private int width=0;
	private int position=0;
	/**
	 * totalRequired is never written by insert nor read by loadList, so it always comes back false
	 * after a reload.
	 */
	private boolean totalRequired=false;

	/**
	 * complete constructor
	 * @param id the id of the column (in database)
	 * @param reportId the custom report id (in database)
	 * @param name the name of the column
	 * @param visibleName the visible name printed in the grid
	 * @param type the typpe of the SQL column
	 * @param expression the SQL expression
	 * @param width the width of the column in the custom report
	 * @param position the position in the report
	 * @param totalRequired have the colum some total (sum) displayed
	 */
	public CustomReportColumn(int id,int reportId,String name,String visibleName,String type,String expression,int width,int position, boolean totalRequired) {
		super();
		this.id=id;
		this.customReportId=reportId;
		this.name=name;
		this.visibleName=visibleName;
		this.type=type;
		this.expression=expression;
		this.width=width;
		this.position=position;
		this.totalRequired=totalRequired;
	}
	
	/**
	 * @param id the id of the column (in database)
	 * @param reportId the custom report id (in database)
	 * @param name the name of the column
	 * @param visibleName the visible name printed in the grid
	 * @param type the typpe of the SQL column
	 * @param expression the SQL expression
	 * @param width the width of the column in the custom report
	 * @param position the position in the report
	 */
	public CustomReportColumn(int id,int reportId,String name,String visibleName,String type,String expression,int width,int position) {
		this(id,reportId,name,visibleName,type,expression,width,position, false);
	}
	
	/**
	 * the method to stringify the CustomReportColumn
	 */
	public String toString(){
		return "["+visibleName+" ("+name+") "+type+"]";
	}
	/**
	 * Simple constructor where the name is the visiblename
	 * @param id the id of the column (in database)
	 * @param reportId the custom report id (in database)
	 * @param name the name of the column
	 * @param type the typpe of the SQL column
	 * @param expression the SQL expression
	 * @param width the width of the column in the custom report
	 * @param position the position in the report
	 */
	public CustomReportColumn(int id,int reportId,String name,String type,String expression,int width,int position) {
		// visibleName takes the value of name.
		this(id,reportId,name,name,type,expression,width,position, false);
	}
	
	/**
	 * Constructor where the name is the visiblename
	 * @param id the id of the column (in database)
	 * @param reportId the custom report id (in database)
	 * @param name the name of the column
	 * @param type the typpe of the SQL column
	 * @param expression the SQL expression
	 * @param width the width of the column in the custom report
	 * @param position the position in the report
	 * @param totalRequired have the colum some total (sum) displayed
	 */
	public CustomReportColumn(int id,int reportId,String name,String type,String expression,int width,int position, boolean totalRequired) {
		this(id,reportId,name,name,type,expression,width,position,totalRequired);
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the customReportId
	 */
	public int getCustomReportId() {
		return customReportId;
	}

	/**
	 * @param reportId the customReportId to set
	 */
	public void setCustomReportId(int reportId) {
		this.customReportId = reportId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the visibleName
	 */
	public String getVisibleName() {
		return visibleName;
	}

	/**
	 * @param visibleName the visibleName to set
	 */
	public void setVisibleName(String visibleName) {
		this.visibleName = visibleName;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the expression
	 */
	public String getExpression() {
		return expression;
	}

	/**
	 * @param expression the expression to set
	 */
	public void setExpression(String expression) {
		this.expression = expression;
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @param position the position to set
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * @return the totalRequired
	 */
	public boolean isTotalRequired() {
		return totalRequired;
	}

	/**
	 * @param totalRequired the totalRequired to set
	 */
	public void setTotalRequired(boolean totalRequired) {
		this.totalRequired = totalRequired;
	}

	/* (non-Javadoc)
	 * @see fr.bradevio.data.bdd.MainElement#insert()
	 */
	public boolean insert(){
		boolean toReturn=true;

		String sql="";
		// Two separate ifs: for any SGBDR value other than oracle or mysql, sql stays empty and
		// preparing it throws SQLException, so the method returns false.
		if(System.getProperty("SGBDR", "mysql").equals("oracle")){
			sql = "INSERT INTO "+table+" (ID, CUSTOM_REPORT_ID, NAME, VISIBLE_NAME, TYPE, EXPRESSION, WIDTH, POSITION) VALUES (GEN_"+table+".nextval,?,?,?,?,?,?,?)";
		}
		if(System.getProperty("SGBDR", "mysql").equals("mysql")){
			sql = "INSERT INTO "+table+" (CUSTOM_REPORT_ID, NAME, VISIBLE_NAME, TYPE, EXPRESSION, WIDTH, POSITION) VALUES (?,?,?,?,?,?,?)";
		}

		try {
			statement = this.getConnection().prepareStatement(sql);
			// The parameter order matches both statements because on Oracle the ID comes from the
			// sequence and not from a placeholder.
			statement.setObject(1, customReportId,Types.INTEGER);
			statement.setObject(2, name,Types.VARCHAR);
			statement.setObject(3, visibleName,Types.VARCHAR);
			statement.setObject(4, type,Types.VARCHAR);
			statement.setObject(5, expression,Types.VARCHAR);
			statement.setObject(6, width,Types.INTEGER);
			statement.setObject(7, position,Types.INTEGER);
			statement.executeUpdate();
			// Fired per column, so saving a report sends one event for each column.
			BddTransport.getInstance().fireDBChanged(new fr.bradevio.data.BddEvent(table,Constants.ACTION_TYPE.CREATE));
		} catch (CommunicationsException ex) {
			toReturn=false;
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			toReturn=false;
			TimsLogger.error("insert()# sql = "+sql+" => "+ex.getMessage());
		}

		return toReturn;
	}

	/* (non-Javadoc)
	 * @see fr.bradevio.data.bdd.MainElement#delete()
	 */
	public boolean delete() {
		// Deletes by this column's own id; a column with id 0 removes nothing and still returns
		// true.
		boolean toReturn=false;

		String sql = "DELETE FROM "+table+" WHERE ID=?";

		try {
			statement = this.getConnection().prepareStatement(sql);
			statement.setObject(1, id,Types.INTEGER);

			statement.executeUpdate();
			// Closed here and again in finally; closing a statement a second time has no effect in
			// JDBC.
			statement.close();
			BddTransport.getInstance().fireDBChanged(new fr.bradevio.data.BddEvent(table,Constants.ACTION_TYPE.DELETE));
			toReturn=true;
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		finally{
			try{
				if(statement!=null)
					statement.close();
			}
			catch(SQLException ex){}
		}

		return toReturn;
	}

	/**
	 * Retrieve the columns of a custom report, ordered by position
	 * @param columnReportId the custom report id, 0 for all columns
	 * @return the found list
	 */
	public static Vector<CustomReportColumn> loadList(int columnReportId){
		Vector<CustomReportColumn> result = new Vector<CustomReportColumn>();
		String sql = "";
		try
		{
			sql="SELECT ID, CUSTOM_REPORT_ID, TYPE, NAME, VISIBLE_NAME, EXPRESSION, WIDTH, POSITION FROM "+table;
			// A report id of 0 drops the filter and returns the columns of all reports.
			if(columnReportId!=0)
				sql+=" WHERE CUSTOM_REPORT_ID = "+columnReportId;
			// Ordering is by POSITION only, so columns of different reports interleave when no
			// filter is applied.
			sql+=" ORDER BY POSITION";
			TimsLogger.debug(sql);
			Statement stm= getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				// The 8-argument constructor is used, so totalRequired is false and visibleName
				// comes from its own column.
				CustomReportColumn tmp = new CustomReportColumn(rs.getInt("ID"), rs.getInt("CUSTOM_REPORT_ID"),rs.getString("NAME"),rs.getString("VISIBLE_NAME"),rs.getString("TYPE"),rs.getString("EXPRESSION"),rs.getInt("WIDTH"),rs.getInt("POSITION"));
				result.add(tmp);
			}
			rs.close();
			stm.close();
		}
		catch(CommunicationsException ex){
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		}
		catch(Exception ex){
			TimsLogger.error("loadList()# sql = "+sql+" => "+ex.getMessage());
		}
		
		return result;
	}

}
