package transport.report.generator;

import ar.com.fdvs.dj.domain.CustomExpression;
import ar.com.fdvs.dj.domain.Style;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.DynamicReportBuilder;
import ar.com.fdvs.dj.domain.constants.Transparency;
import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;
import ar.com.fdvs.dj.domain.entities.conditionalStyle.ConditionalStyle;

import fr.bradevio.data.bdd.CustomReportColumn;
import fr.bradevio.data.bdd.DayPlanning;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.DBObjectNotFoundException;
import fr.bradevio.exception.DayTypeNotFoundException;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

import transport.report.generator.style.PlanningBackgroundColor;

public class DJPlanning extends DJGenerator {
    /**
     * Return a conditional style for a given column.
     *
     * This styles uses the database list of day types to associate one color
     * to each type.
     *
     * @param fieldName field name for the current cell value (input)
     * @return Collection of ConditionalStyles
     */
    private ArrayList<ConditionalStyle> getConditionnalStyles(
         String fieldName) {
        ArrayList<ConditionalStyle> conditionalStyles =
            new ArrayList<ConditionalStyle>();
        for(JourType day : JourType.getList()) {
            // style for current day
            PlanningBackgroundColor b =
                new PlanningBackgroundColor(fieldName, day.getCle());
            // set the transparency to opaque of cell style for this column
            Style cellBackgroundStyle = new Style();
            // The cell must be opaque, otherwise the background colour would not be drawn.
            cellBackgroundStyle.setTransparency(Transparency.OPAQUE);
            // Create the style containing the proper color
            cellBackgroundStyle.setBackgroundColor(new Color(day.getColor()));
            
            ConditionalStyle cs =
                new ConditionalStyle(b, cellBackgroundStyle);
            
            conditionalStyles.add(cs);
        }
        return conditionalStyles;
    }
    
    /**
     * @see Generator#prebuild()
     */
    public void prebuild() {
        if(report == null)
            return;
        try  {
            DynamicReportBuilder detailed =
                gloablPrebuild(new DynamicReportBuilder());
            // Rows are made tall to fit three html lines: the day code, the vehicles and the
            // comment.
            detailed.setDetailHeight(45);
            
            for (CustomReportColumn column : report.getColumn()) {
                CustomExpression ce = null;
                // Every column except the translated driver column holds a Vector of DayPlanning
                // and gets the html content and day colouring.
                if (!column.getName().equals(LanguageTranslator.getString("generics.driver"))) {
                    ce = getColumnContent(column.getName());
                }
                
                ColumnBuilder cb = prebuildColumn(column, ce, null);
                
                if (!column.getName().equals(LanguageTranslator.getString("generics.driver"))) {
                    // day coloring
                    ArrayList<ConditionalStyle> listCondStyle =
                        getConditionnalStyles(column.getName());
                    cb.addConditionalStyles(listCondStyle);
                }
                
                AbstractColumn col = cb.build();
                // Markup is set to html so the tags built in getColumnContent are rendered and not
                // shown as text.
                col.setMarkup("html");
                detailed.addColumn(col);
            }
            buildReport = detailed.build();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * return the custom expression matching a column
     * based on the column name
     *
     * @param fieldName name of the column for which we look for the
     * expression
     * @return custom expression
     */
    protected CustomExpression getColumnContent(final String fieldName) {
        return new CustomExpression() {
            /**
             * return the value of the custom expression for the given
             * column
             *
             * @param fields fields of the current row (input)
             * @param variables report variables (input)
             * @param parameters report parameters (input)
             * @return value of the cell
             */
            public Object evaluate(
                Map fields, Map variables, Map parameters) {
                String toReturn = "";
                Vector<DayPlanning> abs =
                    (Vector<DayPlanning>) fields.get(fieldName);
                
                if(abs == null || abs.size() == 0) {
                    toReturn = null;
                }
                else {
                    // Only the first DayPlanning is displayed; any further ones are only logged.
                    if(abs.size() > 1) {
                        TimsLogger.debug(
                            "DJPlanning# more than one row");
                    }
                    try {
                        JourType dayType = JourType.getDayType(
                            abs.get(0).getDayTypeId());
                        
                        String vehicles = "";
                        // Vehicles not found in the database are skipped. Each registration number
                        // gets a leading ", " that substring(2) removes.
                        for(Integer id : abs.get(0).getVehicles()) {
                            try {
                                vehicles += ", " + Vehicule.getVehicule(
                                    null, id).getRegistrationNumber();
                            }
                            catch(DBObjectNotFoundException e) {
                                // ignore the vehicle if not in DB
                                TimsLogger.warn("#PlanningAgence."
                                    +"loadTable# Vehicle not found");
                            }
                        }
                        
                        toReturn = "<html><center><span><b>"
                            + dayType.getCode()
                            + "</b></span><br/>"
                            + (vehicles.equals("") ? "" : vehicles.substring(2))
                            + "<br/>"
                            + abs.get(0).getComm()
                            + "</center></html>";
                    }
                    catch(DayTypeNotFoundException ex) {
                        TimsLogger.warn("#PlanningAgence.loadTable# "
                            + "DayType not found");
                    }
                }
                
                Fonctions.afficheMap(fields);
                TimsLogger.debug("#DJPlanning.getColumnContent# "
                    +fieldName+" returns "+toReturn);
                
                return toReturn;
            }
            public String getClassName() {
                return String.class.getName();
            }            
        };
    }
}
//vim:et:sw=4:sts=4:ai
