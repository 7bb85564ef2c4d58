package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * Holds one row of the DEV_ACTION table. An id of 0 marks an object that has not been stored yet.
 * The table name is resolved once, when the class is loaded.
 */
public class DevAction extends MainElement {
    
    /**
     * table name in bdd
     */
    public final static String table = BddTransport.getBaseDefault(true)+"DEV_ACTION";
    
    /**
     * List of all DevAction's instances
     */
    private static Vector<DevAction> list = null;

    /**
     * id of DevAction
     */
    private int id = 0;
   
    /**
     * date of DevAction
     */
    private Date date = null;

    /**
     * category of DevAction
     */
    private int categoryId = 0;

    /**
     * description of DevAction
     */
    private String description = null;

    /**
     * state of DevAction
     */
    private int stateId = 0;

    /**
     * manager of DevAction
     */
    private int managerId = 0;

    /**
     * Version where the problem has occured of DevAction
     */
    private int detectionVersionId = 0;
    /**
     * Version where the problem has been solved of DevAction
     */
    private int correctionVersionId = 0;
    
    /**
     * type of DevAction
     */
    private int typeId = 0;

    /**
     * priority of DevAction
     */
    private int priorityId = 0;

    /**
     * Problem of DevAction
     */
    private String problem = null;

    /**
     * Solution to the Problem of DevAction
     */
    private String solve = null;

    /**
     * Length Interval of DevAction
     */
    private int lengthInterv = 0;
    
    /**
     * keywords of DevAction
     */
    private String keywords = null;

    /**
     * viewLevel of DevAction
     */
    private int viewLevel = 0;

    /**
     * DevAction's constructor
     */
    public DevAction() {
    }

    /**
     * Build a new {@link DevAction}
     * 
     * @param id
     *            id of the DevAction
     * @param date
     *            date of the DevAction
     * @param description
     *            description of the DevAction
     * @param state
     *            state of the DevAction
     * @param manager
     *            manager of the DevAction
     * @param category
     *            category of the DevAction
     * @param detectVer
     *            detectionVersion of the DevAction
     * @param correctVer
     *            correctionVersion of the DevAction
     * @param type
     *            type of the DevAction
     * @param priority
     *            priority of the DevAction
     */
    public DevAction(int id, Date date, String description, int state, int manager, int category,
            int detectVer, int correctVer, int type, int priority, String problem, String solve, int interv,
            String keywords, int view) {
        this.id = id;
        this.date = date;
        this.description = description;
        this.stateId = state;
        this.typeId = type;
        this.priorityId = priority;
        this.managerId = manager;
        this.categoryId = category;
        this.detectionVersionId = detectVer;
        this.correctionVersionId = correctVer;
        this.problem = problem;
        this.solve = solve;
        this.lengthInterv = interv;
        this.keywords = keywords;
        this.viewLevel = view;
    }

    /**
     * convert DevAction to String return date + id = value get at database
     * 
     * @return a string representation
     */
    @Override
    public String toString() {
        // Uses the id and date, so two unsaved objects with the same date print the same way.
        return getId() + " " + getDate();
    }

    /**
     * Load by company id
     * 
     * @param companyID
     *            the company id
     * @return true if loaded from database
     */
    public boolean loadByCompany(int companyID) {
        // The company id is concatenated as an int, and the query keeps every matching row only as
        // described in genericLoad. COMPANY_ID does not appear in getAllFields().
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE COMPANY_ID=" + companyID;
        return genericLoad(sql);
    }

    /**
     * Load by DevAction id
     * 
     * @param id
     *            the DevAction id
     * @return true if loaded from database
     */
    public boolean loadById(int id) {
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ID=" + id;
        return genericLoad(sql);
    }

    /**
     * Sub method used by several load functions
     * 
     * @param sql
     *            sql query
     * @return true if loaded from database
     */
    public boolean genericLoad(String sql) {
        boolean toReturn = false;

        ResultSet rs = null;
        Statement statement = null;

        try {
            statement = getConnection().createStatement();
            rs = statement.executeQuery(sql);
            TimsLogger.debug("#DevAction.genericLoad# sql " + sql);
            // If the query matches several rows, each one overwrites the fields and the last row
            // read wins. If it matches none, the fields are left as they were and the method
            // returns false.
            while (rs.next()) {
                TimsLogger.debug("#DevAction.genericLoad# Found id " + rs.getInt("ID"));
                this.id = rs.getInt("ID");
                // getTimestamp keeps the time of day, as loadList reads it.
                this.date = rs.getTimestamp("ACTION_DATE");
                this.description = rs.getString("DESCRIPTION");
                this.stateId = rs.getInt("STATE_ID");
                this.managerId = rs.getInt("MANAGER_ID");
                this.detectionVersionId = rs.getInt("DETECTION_VERSION_ID");
                this.correctionVersionId = rs.getInt("CORRECTION_VERSION_ID");
                this.typeId = rs.getInt("TYPE_ID");
                this.priorityId = rs.getInt("PRIORITY_ID");
                this.problem = rs.getString("PROBLEM");
                this.solve = rs.getString("SOLVE");
                this.lengthInterv = rs.getInt("LENGTH_INTERV");
                this.categoryId = rs.getInt("CATEGORY_ID");
                this.keywords = rs.getString("KEYWORDS");
                this.viewLevel = rs.getInt("VIEW_LEVEL");
                toReturn = true;
            }
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException ex) {
            TimsLogger.warn("#DevAction.genericLoad() # : " + ex);
        } finally {
            try {
                if (statement != null)
                    statement.close();
                if (rs != null)
                    rs.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return toReturn;
    }

    /**
     * Update method...
     * 
     * @return true if success
     */
    public boolean update() {
        // An id of 0 means the row was never stored. insert() copies the generated id back into
        // this object, so calling update() again on the same instance updates that row.
        if (this.id == 0) {
            return insert();
        } else {
            return updateValue();
        }
    }

    /**
     * Insert a new DevAction into database
     * 
     * @return true if success
     */
    public boolean insert() {
        boolean toReturn = false;
        String sql = "";
        TimsLogger.debug("#CompanyAction.insert()");
        // 1) Request definition
        // 2) Create the object statement
        if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
            // Oracle keeps the ID column and fills it from the sequence named GEN_ plus the table
            // name. The other 14 columns take the placeholders. The table name already carries the
            // default base prefix, so that prefix ends up after "GEN_".
            sql = "INSERT INTO " + table + " (" + getAllFields() + ")" + " VALUES (GEN_" + table
                    + ".nextval,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }
        if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
            // MySQL omits the ID column by cutting getAllFields() after its first comma. The
            // remaining 14 column names line up with the 14 placeholders, and the database assigns
            // the id. This relies on ID staying first in getAllFields().
            sql = "INSERT INTO " + table + " ("
                    + getAllFields().substring(getAllFields().indexOf(",") + 1) + ")"
                    + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }

        try {
            statement = getConnection().prepareStatement(sql, new String[] {"ID"});

            // 3)Affectation of arguments
            statement.setTimestamp(1, new Timestamp(date.getTime()));
            // Parameters 2 to 14 must follow the column order in getAllFields() after ID. Both
            // insert() and updateValue() depend on that order, so a new column has to be added in
            // the same place in all three.
            statement.setObject(2, description, Types.VARCHAR);
            statement.setObject(3, Integer.valueOf(stateId), Types.INTEGER);
            statement.setObject(4, Integer.valueOf(managerId), Types.INTEGER);
            statement.setObject(5, Integer.valueOf(categoryId), Types.INTEGER);
            statement.setObject(6, Integer.valueOf(detectionVersionId), Types.INTEGER);
            statement.setObject(7, Integer.valueOf(correctionVersionId), Types.INTEGER);
            statement.setObject(8, Integer.valueOf(typeId), Types.INTEGER);
            statement.setObject(9, Integer.valueOf(priorityId), Types.INTEGER);
            statement.setObject(10, problem, Types.VARCHAR);
            statement.setObject(11, solve, Types.VARCHAR);
            statement.setObject(12, Integer.valueOf(lengthInterv), Types.INTEGER);
            statement.setObject(13, keywords, Types.VARCHAR);
            statement.setObject(14, Integer.valueOf(viewLevel), Types.INTEGER);

            // 4)Execution of request
            statement.executeUpdate();
            ResultSet keys = statement.getGeneratedKeys();
            if (keys.next()) { id = keys.getInt(1); }
            keys.close();
            // Listeners are notified only after executeUpdate succeeds, so a failed insert fires
            // no CREATE event.
            BddTransport.getInstance().fireDBChanged(
                    new BddEvent(table, transpo.system.util.Constants.ACTION_TYPE.CREATE));
            toReturn = true;

        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
            toReturn = false;
        } catch (SQLException e) {
            e.printStackTrace();
            toReturn = false;
        } finally {
            try {
                if (statement != null)
                    statement.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        return toReturn;
    }

    /**
     * Modify one DevAction at Database
     * 
     * @return true if success
     */
    public boolean updateValue() {
        boolean toReturn = false;
        // 1) Definition of request
        String sql = "UPDATE " + table
                + " SET  ACTION_DATE=? ,"
                + " DESCRIPTION=? ,"
                + " STATE_ID=? ," + " MANAGER_ID=? ,"
                + " CATEGORY_ID=? ,"
                + " DETECTION_VERSION_ID=? ,"
                + " CORRECTION_VERSION_ID=? ,"
                + " TYPE_ID=? ,"
                + " PRIORITY_ID=? ,"
                + " PROBLEM=?, "
                + " SOLVE=?, "
                + " LENGTH_INTERV=?,"
                + " KEYWORDS=?,"
                + " VIEW_LEVEL=?"
                + " WHERE ID=?";

        try {
            // 2) Localisation of the objet of manipulation and recovery of the
            // infos
            statement = getConnection().prepareStatement(sql);

            // 3) Update of the fields of the object
            statement.setTimestamp(1, new Timestamp(date.getTime()));
            statement.setObject(2, description, Types.VARCHAR);
            statement.setObject(3, Integer.valueOf(stateId), Types.INTEGER);
            statement.setObject(4, Integer.valueOf(managerId), Types.INTEGER);
            statement.setObject(5, Integer.valueOf(categoryId), Types.INTEGER);
            statement.setObject(6, Integer.valueOf(detectionVersionId), Types.INTEGER);
            statement.setObject(7, Integer.valueOf(correctionVersionId), Types.INTEGER);
            statement.setObject(8, Integer.valueOf(typeId), Types.INTEGER);
            statement.setObject(9, Integer.valueOf(priorityId), Types.INTEGER);
            statement.setObject(10, problem, Types.VARCHAR);
            statement.setObject(11, solve, Types.VARCHAR);
            statement.setObject(12, Integer.valueOf(lengthInterv), Types.INTEGER);
            statement.setObject(13, keywords, Types.VARCHAR);
            statement.setObject(14, Integer.valueOf(viewLevel), Types.INTEGER);

            // The WHERE id is the fifteenth parameter, after the 14 SET values. It must stay last
            // to match the order of placeholders in the UPDATE text.
            statement.setObject(15, Integer.valueOf(id), Types.INTEGER);

            // 4) Execution of the request
            statement.executeUpdate();
            // 5) Closure
            statement.close();
            toReturn = true;
            BddTransport.getInstance().fireDBChanged(
                    new BddEvent(table, transpo.system.util.Constants.ACTION_TYPE.UPDATE));

        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Compares fields and deposits in base (if changes has been found)
     */
    public boolean compareAndUpdate(Date date, String description, int state, int manager,
            int category, int detectVer, int correctVer, int type, int priority, String problem,
            String solve, int interv, String keywords, int view) {
        // The header line is built before any field changes, so it shows the id and date as they
        // were on entry.
        String idS = LanguageTranslator.getString("generics.companyAction") + " n° " + id + " ("
                + this.getDate() + ") \n";
        String tracer = idS;
        // String and date fields are compared through Fonctions.fieldChange, while int fields use
        // !=. Each changed field appends a line "label 'old' => 'new'" and then updates the field,
        // so the log shows the value from before the change.
        if (Fonctions.fieldChange(date, this.date)) {
            tracer += LanguageTranslator.getString("generics.date") + " '" + this.date + "' => '"
                    + date + "'\n";
            setDate(date);
        }
        if (Fonctions.fieldChange(description, this.description)) {
            tracer += LanguageTranslator.getString("generics.description") + " '"
                    + this.description + "' => '" + description + "'\n";
            setDescription(description);
        }
        if (this.stateId != state) {
            tracer += LanguageTranslator.getString("generics.state") + " '"
                    + this.stateId + "' => '" + state + "'\n";
            setStateId(state);
        }
        if (this.managerId != manager) {
            tracer += LanguageTranslator.getString("generics.manager") + " '"
                    + this.managerId + "' => '" + manager + "'\n";
            setManagerId(manager);
        }
        if (this.categoryId != category) {
            tracer += LanguageTranslator.getString("generics.category") + " '"
                    + this.categoryId + "' => '" + category + "'\n";
            setCategoryId(category);
        }
        if (this.detectionVersionId != detectVer) {
            tracer += LanguageTranslator.getString("generics.version") + " '"
                    + this.detectionVersionId + "' => '" + detectVer + "'\n";
            setDetectionVersionId(detectVer);
        }
        if (this.correctionVersionId != correctVer) {
            tracer += LanguageTranslator.getString("generics.version") + " '"
                    + this.correctionVersionId + "' => '" + correctVer + "'\n";
            setCorrectionVersionId(correctVer);
        }
        if (this.typeId != type) {
            tracer += LanguageTranslator.getString("generics.action") + " '"
                    + this.typeId + "' => '" + type + "'\n";
            setTypeId(type);
        }
        if (this.priorityId != priority) {
            tracer += LanguageTranslator.getString("generics.priority") + " '"
                    + this.priorityId + "' => '" + priority + "'\n";
            setPriorityId(priority);
        }
        if (Fonctions.fieldChange(problem, this.problem)) {
            tracer += LanguageTranslator.getString("generics.problem") + " '" + this.problem
                    + "' => '" + problem + "'\n";
            setProblem(problem);
        }
        if (Fonctions.fieldChange(solve, this.solve)) {
            tracer += LanguageTranslator.getString("generics.solve") + " '" + this.solve
                    + "' => '" + solve + "'\n";
            setSolve(solve);
        }
        if (this.lengthInterv != interv) {
            tracer += LanguageTranslator.getString("generics.lengthInterv") + " '"
                    + this.lengthInterv + "' => '" + interv + "'\n";
            setLengthInterv(interv);
        }
        if (Fonctions.fieldChange(keywords, this.keywords)) {
            tracer += LanguageTranslator.getString("generics.keywords") + " '" + this.keywords
                    + "' => '" + keywords + "'\n";
            setKeywords(keywords);
        }
        if (this.viewLevel != view) {
            tracer += LanguageTranslator.getString("generics.viewLevel") + " '" + this.viewLevel + "' => '"
                    + view + "'\n";
            setViewLevel(view);
        }

        // tracer only differs from its header when at least one field changed. With no change
        // nothing is written, and the method still reports success.
        if (!tracer.equals(idS)) {
            if (this.id == 0) {
                if (insert()) {
                    // The tracking row records an action code of 0 for a creation and 2 for a
                    // modification. It is written only after the main write succeeds. A failure
                    // while tracking does not change the returned value.
                    new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 0,
                            new Date(), tracer).insert();
                    return true;
                } else {
                    return false;
                }
            } else {
                if (updateValue()) {
                    new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2,
                            new Date(), tracer).insert();
                    return true;
                } else {
                    return false;
                }
            }
        }
        TimsLogger.debug("#DevAction# no changes");
        return true;
    }

    /**
     * Makes a DESTROY of the DevAction from base
     * 
     */
    public void delete() {
        // The row is removed by this object's id. The in-memory fields are left as they are and
        // nothing reports whether a row matched.
        String sql = "DELETE FROM " + table + " WHERE ID=?";

        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, Integer.valueOf(this.id), Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(
                    new BddEvent(table, transpo.system.util.Constants.ACTION_TYPE.DELETE));
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * get the ID
     * 
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * set the ID
     * 
     * @param id
     *            the new id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * get the DATE
     * 
     * @return the creation date
     */
    public Date getDate() {
        return date;
    }

    /**
     * set the DATE
     * 
     * @param date
     *            date of the DevAction
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * get the DESCRIPTION
     * 
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * set the DESCRIPTION
     * 
     * @param description
     *            description of the DevAction
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * get the STATE_ID
     * 
     * @return the state id
     */
    public int getStateId() {
        return stateId;
    }

    /**
     * set the STATE_ID
     * 
     * @param state
     *            state of the DevAction
     */
    public void setStateId(int state) {
        this.stateId = state;
    }

    /**
     * get the TYPE_ID
     * 
     * @return the type id
     */
    public int getTypeId() {
        return typeId;
    }

    /**
     * set the TYPE_ID
     * 
     * @param type
     *            type id of the DevAction
     */
    public void setTypeId(int type) {
        this.typeId = type;
    }

    /**
     * get the MANAGER_ID
     * 
     * @return the manager id
     */
    public int getManagerId() {
        return managerId;
    }

    /**
     * set the MANAGER_ID
     * 
     * @param manager
     *            manager id of the DevAction
     */
    public void setManagerId(int manager) {
        this.managerId = manager;
    }

    /**
     * get the detectionVersionId
     * 
     * @return the detection version id
     */
    public int getDetectionVersionId() {
        return detectionVersionId;
    }

    /**
     * Set the detectionVersionId
     * 
     * @param detectVer
     *            detectionVersion id of the DevAction
     */
    public void setDetectionVersionId(int detectVer) {
        this.detectionVersionId = detectVer;
    }

    /**
     * Get the CorrectionVersionId
     * 
     * @return the correction version id
     */
    public int getCorrectionVersionId() {
        return correctionVersionId;
    }

    /**
     * Set the CorrectionVersionId
     * 
     * @param correctVer
     *            CorrectionVersion id of the DevAction
     */
    public void setCorrectionVersionId(int correctVer) {
        this.correctionVersionId = correctVer;
    }

    /**
     * Get the Priority id
     * 
     * @return priority id
     */
    public int getPriorityId() {
        return priorityId;
    }

    /**
     * Set the Priority id
     * 
     * @param priority
     *            priority id of the DevAction
     */
    public void setPriorityId(int priority) {
        this.priorityId = priority;
    }

    /**
     * Get the Problem
     * 
     * @return the problem
     */
    public String getProblem() {
        return problem;
    }

    /**
     * Update the Problem
     * 
     * @param problem
     *            String name of Problem of the DevAction
     */
    public void setProblem(String problem) {
        this.problem = problem;
    }

    /**
     * Get the Solve
     * 
     * @return the solve
     */
    public String getSolve() {
        return solve;
    }

    /**
     * Update the Solve
     * 
     * @param solve
     *            String name of Solve of the DevAction
     */
    public void setSolve(String solve) {
        this.solve = solve;
    }

    /**
     * Get the Interval
     * 
     * @return the interval
     */
    public int getLengthInterv() {
        return lengthInterv;
    }

    /**
     * Update the Interval
     * 
     * @param interv
     *            Length Interval of the DevAction
     */
    public void setLengthInterv(int interv) {
        this.lengthInterv = interv;
    }

    /**
     * Get the CATEGORY_ID
     * 
     * @return the category id
     */
    public int getCategoryId() {
        return categoryId;
    }

    /**
     * Set the CaTEGORY_ID
     * 
     * @param category
     *            category of the DevAction
     */
    public void setCategoryId(int category) {
        this.categoryId = category;
    }

    /**
     * Get the Keywords
     * 
     * @return the keywords
     */
    public String getKeywords() {
        return keywords;
    }

    /**
     * Update the keywords
     * 
     * @param keywords
     *            keywords of the DevAction
     */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    /**
     * Get the view level
     * 
     * @return the view level
     */
    public int getViewLevel() {
        return viewLevel;
    }

    /**
     * @param viewLevel <code>viewLevel</code> attribute to set
     */
    public void setViewLevel(int viewLevel) {
        this.viewLevel = viewLevel;
    }

    /**
     * All the fields of DevAction's table
     * 
     * @return fields of the DevAction's table
     */
    private static String getAllFields() {
        // ID must stay first, because the MySQL insert removes everything up to the first comma.
        // The remaining order is the order of the insert placeholders.
        return "ID, ACTION_DATE, DESCRIPTION, STATE_ID, MANAGER_ID, CATEGORY_ID, DETECTION_VERSION_ID, CORRECTION_VERSION_ID, TYPE_ID, PRIORITY_ID, PROBLEM, SOLVE, LENGTH_INTERV, KEYWORDS, VIEW_LEVEL";
    }

    /**
     * Loads the DevActions matching the given filters (0 or -1 means no filter),
     * newest first
     * 
     * @return the list of DevAction
     */
    public static Vector<DevAction> loadList(int categoryId, int managerId, int stateId, int detectionVersionId,
            int correctionVersionId, int typeId, int priorityId, Date begin, Date end) {
        Vector<DevAction> liste = new Vector<DevAction>();
        String sql = "SELECT " + getAllFields() + " FROM " + table;
        String restrictions = "";
        // Both 0 and -1 mean "no filter" for each id criterion, so neither value can be searched
        // for as a real id.
        if(categoryId != 0 && categoryId != -1){
            restrictions += " AND CATEGORY_ID = " + categoryId;
        }
        if(managerId != 0 && managerId != -1){
            restrictions += " AND MANAGER_ID = " + managerId;
        }
        if(typeId != 0 && typeId != -1){
            restrictions += " AND TYPE_ID = " + typeId;
        }
        if(stateId != 0 && stateId != -1){
            restrictions += " AND STATE_ID = " + stateId;
        }
        if(detectionVersionId != 0 && detectionVersionId != -1){
            restrictions += " AND DETECTION_VERSION_ID = " + detectionVersionId;
        }
        if(correctionVersionId != 0 && correctionVersionId != -1){
            restrictions += " AND CORRECTION_VERSION_ID = " + correctionVersionId;
        }
        if(priorityId != 0 && priorityId != -1){
            restrictions += " AND PRIORITY_ID = " + priorityId;
        }
        // With only a begin date, the rows from that calendar day are kept through DATE(). With
        // both dates, BETWEEN compares the calendar days too, so the whole end day is kept. The
        // end date is ignored when begin is null.
        if (begin != null){
            if (end == null) {
                restrictions += " AND DATE(ACTION_DATE) = '" + ConversionTime.dateToString(begin, "yyyy-MM-dd") + "'";
            }else{
                restrictions += " AND DATE(ACTION_DATE) BETWEEN '" + ConversionTime.dateToString(begin, "yyyy-MM-dd") + "' AND '"
                + ConversionTime.dateToString(end, "yyyy-MM-dd") + "'";
            }
        }
        if(!restrictions.equals("")){
            // restrictions is either empty or starts with " AND ", so dropping the first five
            // characters leaves a valid WHERE clause. For example, " AND TYPE_ID = 3 AND STATE_ID
            // = 2" becomes "TYPE_ID = 3 AND STATE_ID = 2".
            sql += " WHERE " + restrictions.substring(5);
            TimsLogger.debug("sql += " + sql);
        }
        // Results come back newest first in every case, whether or not any filter is set.
        sql += " ORDER BY ACTION_DATE DESC";
        try {
            ResultSet rs = null;
            Statement stm = getConnection().createStatement();
            rs = stm.executeQuery(sql);

            while (rs.next()) {
                DevAction tmp = new DevAction(rs.getInt("ID"), rs.getTimestamp("ACTION_DATE"),
                        rs.getString("DESCRIPTION"), rs.getInt("STATE_ID"), rs.getInt("MANAGER_ID"),
                        rs.getInt("CATEGORY_ID"), rs.getInt("DETECTION_VERSION_ID"),
                        rs.getInt("CORRECTION_VERSION_ID"), rs.getInt("TYPE_ID"), rs.getInt("PRIORITY_ID"),
                        rs.getString("PROBLEM"), rs.getString("SOLVE"), rs.getInt("LENGTH_INTERV"),
                        rs.getString("KEYWORDS"), rs.getInt("VIEW_LEVEL"));

                liste.add(tmp);
            }

            rs.close();
            stm.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
        } catch (Exception ex) {
            TimsLogger.warn("DevAction.loadList()  : " + ex);
            TimsLogger.debug("sql = " + sql);
            ex.printStackTrace();
        }
        return liste;
    }

}
