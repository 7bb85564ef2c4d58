/*
 * Turns a CustomReport description (columns, groups and a property map) into a DynamicJasper
 * report, compiles it and fills it with map-based rows. generate drives the flow: prebuild runs
 * once when no report is built yet, gloablPrebuild sets page, template and font sizes,
 * prebuildColumn configures each column, then group and grand-total footers are attached and the
 * DynamicReport is built; compile caches the JasperReport that fillReport uses. The OUT property,
 * read through isDecorated, switches between a templated paginated layout and a flat spreadsheet
 * layout. Header, content and footer styles are created lazily and shared by every column, so
 * font-size changes made during prebuild affect them all. The protected helpers supply time
 * expressions and conditional-style lists that subclasses can attach to columns.
 */
package transport.report.generator;

import ar.com.fdvs.dj.core.DynamicJasperHelper;
import ar.com.fdvs.dj.core.layout.ClassicLayoutManager;
import ar.com.fdvs.dj.domain.CustomExpression;
import ar.com.fdvs.dj.domain.DJCalculation;
import ar.com.fdvs.dj.domain.DJGroupLabel;
import ar.com.fdvs.dj.domain.DJValueFormatter;
import ar.com.fdvs.dj.domain.DynamicReport;
import ar.com.fdvs.dj.domain.Style;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.ColumnBuilderException;
import ar.com.fdvs.dj.domain.builders.DynamicReportBuilder;
import ar.com.fdvs.dj.domain.builders.GroupBuilder;
import ar.com.fdvs.dj.domain.constants.Border;
import ar.com.fdvs.dj.domain.constants.Font;
import ar.com.fdvs.dj.domain.constants.GroupLayout;
import ar.com.fdvs.dj.domain.constants.HorizontalAlign;
import ar.com.fdvs.dj.domain.constants.LabelPosition;
import ar.com.fdvs.dj.domain.constants.Page;
import ar.com.fdvs.dj.domain.constants.Stretching;
import ar.com.fdvs.dj.domain.constants.VerticalAlign;
import ar.com.fdvs.dj.domain.entities.DJGroup;
import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;
import ar.com.fdvs.dj.domain.entities.columns.PropertyColumn;
import ar.com.fdvs.dj.domain.entities.conditionalStyle.ConditionalStyle;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;
import fr.bradevio.data.bdd.CustomReportGroup;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

import transport.report.generator.style.AdvancedColoredDateCondition;
import transport.report.generator.style.AdvancedColoredTimeCondition;
import transport.report.generator.style.ColoredDateCondition;
import transport.report.generator.style.ColoredIntegerCondition;
import transport.report.generator.style.ColoredLineByIdCondition;
import transport.report.generator.style.ColoredTimeCondition;
import transport.report.generator.style.StyleByFieldValue;

/**
 * Generateur générique de rapport en utilisant la librairie dJasper
 */

public class DJGenerator {

    /** largeur d'une colonne pour les sorties tableur */
    protected static int MIN_EXCEL_COLUMN_WIDTH = 100;

    /** templates utilisés */
    static public String PORTRAIT_TEMPLATE = "report/templatePortrait.jrxml";
    /**
     * Compared by equals against the TEMPLATE property; choosing it also switches a decorated
     * report to an A4 landscape page.
     */
    static public String LANDSCAPE_TEMPLATE = "report/templateLandscape.jrxml";

    /** Rapport courant */
    protected CustomReport report = null;

    /** DJ report objects */
    protected DynamicReport buildReport = null;
    /**
     * Filled by compile and reused by generate, which compiles only while this is null, so params
     * passed on later generate calls reach the fill but not the compilation.
     */
    protected JasperReport compiledReport = null;

    /** style */
    // Style en tête des tableaux
    protected Style headerStyle = null;

    // Style utilisé pour le contenu
    private Style contentStyle = null;

    // Style utilisé pour le footer
    private Style footerStyle = null;

    // Style chargé par défaut
    private Style defaultContentStyle = null;

    private int width = 0;

    private int averageSize = 0;

    /**
     * Controls only the grand-total footer sums of Integer and Float columns in prebuild; group
     * footer sums depend on each column's isTotalRequired flag instead.
     */
    protected boolean withTotal = true;

    public CustomReport getReport() {
        return report;
    }

    public void setReport(CustomReport report) {
        this.report = report;
    }

    public void setWithTotal(boolean withTotal) {
        this.withTotal = withTotal;
    }

    /**
     * Generation du rapport
     * @param params paramètre à utiliser lors de la compilation du rapport
     * @param jrmcds données enregistrées dans un format dJasper
     * @return le rapport généré
     */
    public JasperPrint generate(Map<String, Object> params, JRMapCollectionDataSource jrmcds) {
        TimsLogger.debug("#TDJG.generate#");
        try {
            // The DynamicReport is built at most once per generator; if prebuild fails or no
            // report is set, buildReport stays null and the compile step throws, which ends in the
            // null return below.
            if (this.buildReport == null) {
                TimsLogger.debug("#generate# report not build... prebuilding...");
                this.prebuild();
            }

            // Checked after prebuilding, so a missing data source still leaves the report built
            // and cached for a later call.
            if (jrmcds == null) {
                throw new Exception("data null");
            }

            // Compilation happens once; a generator already compiled ignores later changes to the
            // report or styles until compiledReport is cleared.
            if (this.compiledReport == null) {
                this.compile(params);
            }
            // The same params map feeds the fill, which is where the RESOLUTION parameter read by
            // the time expressions and formatter is taken from.
            return JasperFillManager.fillReport(compiledReport, params, jrmcds);
        } catch (Exception ex) {
            // Every failure, including the missing-data exception above, is printed and turned
            // into a null result, so callers must test for null rather than catch.
            ex.printStackTrace();
            return null;
        }
    }

    protected Style getHeaderStyle() {

        // The lazily created header style is one shared instance set on every decorated column, so
        // the font shrinking in gloablPrebuild reaches all column headers at once.
        if (this.headerStyle == null) {
            this.headerStyle = getDefaultHeaderStyle();
        }

        return this.headerStyle;
    }

    public void setHeaderStyle(Style style) {

        // Takes effect only if called before prebuild, because columns copy the style reference
        // while the report is being built.
        this.headerStyle = style;

    }

    /**
     * Creation du style d'une entête de rapport
     */
    private Style getDefaultHeaderStyle() {

        // A new Style is built on each call, but getHeaderStyle calls this only while headerStyle
        // is null, so one instance ends up cached.
        Style style = new Style();
        style.setFont(Font.ARIAL_MEDIUM_BOLD);
        style.setBorder(Border.THIN());
        style.setBackgroundColor(Color.white);
        style.setTextColor(Color.black);
        style.setHorizontalAlign(HorizontalAlign.CENTER);
        style.setVerticalAlign(VerticalAlign.MIDDLE);
        style.setTransparent(false);
        style.setBackgroundColor(Color.white);
        return style;
    }

    /**
     * Creation du style standard d'une cellule
     * @return style
     */
    public Style getContentStyle() {
        // Without an explicit content style the cached default content style object itself is
        // returned, so later font changes made through getContentStyle also alter the default
        // content style.
        if (this.contentStyle == null) {
            this.contentStyle = getDefaultContentStyle();
        }
        return this.contentStyle;
    }

    public void setContentStyle(Style style) {

        this.contentStyle = style;

    }

    /**
     * @return style utilisé pour les cellules
     */
    private Style getDefaultContentStyle() {

        // Created once and kept, so repeated calls return the same object rather than a fresh
        // copy.
        if (this.defaultContentStyle == null) {
            this.defaultContentStyle = new Style();
            this.defaultContentStyle.setFont(Font.ARIAL_SMALL);
            this.defaultContentStyle.setBorder(Border.THIN());
            this.defaultContentStyle.setHorizontalAlign(HorizontalAlign.CENTER);
            this.defaultContentStyle.setVerticalAlign(VerticalAlign.MIDDLE);
            this.defaultContentStyle.setStretchWithOverflow(true);
            this.defaultContentStyle.setTransparent(false);
            this.defaultContentStyle.setBackgroundColor(Color.white);
        }
        return this.defaultContentStyle;
    }

    public void setDefaultContentStyle(Style style) {

        // Only changes what getContentStyle returns while contentStyle has not yet been resolved
        // or set.
        this.defaultContentStyle = style;
    }

    protected Style getFooterStyle() {
        // Spreadsheet outputs get no footer style; the null is passed as is to the grand-total
        // legend, group headers and footer variables. This call reads report properties, so a
        // report must be set first.
        if (!this.isDecorated()) {
            return null;
        }
        if (this.footerStyle == null) {
            this.footerStyle = getDefaultFooterStyle();
        }
        return this.footerStyle;
    }

    public void setFooterStyle(Style style) {
        this.footerStyle = style;

    }

    /**
     * Creation du style de pied de page
     * @return style
     */
    private Style getDefaultFooterStyle() {
        Style style = new Style();
        style.setFont(Font.ARIAL_MEDIUM_BOLD);
        style.setBorder(Border.THIN());
        style.setTextColor(Color.black);
        style.setHorizontalAlign(HorizontalAlign.CENTER);
        style.setVerticalAlign(VerticalAlign.MIDDLE);
        style.setStretchWithOverflow(true);
        style.setStreching(Stretching.RELATIVE_TO_TALLEST_OBJECT);
        style.setTransparent(false);
        // Footers, totals and group headers share this light blue background, set as opaque by the
        // line above.
        style.setBackgroundColor(new Color(210, 230, 255));
        return style;
    }

    public DynamicReportBuilder gloablPrebuild(DynamicReportBuilder detailed) {
        // Needs a report to be set: its name, columns and properties are read without a null
        // check.
        TimsLogger.info(new StringBuilder("#DJGenerator.gloablPrebuild# Building ").append(this.report.getName()).toString());

        TimsLogger.debug(new StringBuilder("#DJGenerator.gloablPrebuild# Building ").append(this.report.getColumn()).toString());
        TimsLogger.debug(new StringBuilder("#DJGenerator.gloablPrebuild# Building ").append(this.report.getProperties()).toString());

        // Fixed geometry for every report: 16-point detail rows, 20-point header row and
        // left/right margins of 30 and 20 with none at top and bottom in the decorated case.
        detailed.setDetailHeight(16);
        detailed.setMargins(30, 20, 0, 0);
        detailed.setHeaderHeight(20);

        detailed.setGrandTotalLegendStyle(getFooterStyle());
        // The grand-total label text comes from the translation key rather than a literal, so it
        // follows the active language.
        detailed.setGrandTotalLegend(LanguageTranslator.getString("generics.total"));

        detailed.setUseFullPageWidth(true);
        detailed.setPrintColumnNames(true);

        // Keeps each detail row whole on one page instead of letting a tall row break across a
        // page boundary.
        detailed.setAllowDetailSplit(false);

        // An absent TEMPLATE property falls back to the portrait template; any other string is
        // used as the template path unchanged.
        String template = (String) this.report.getProperties().get("TEMPLATE");
        if (template == null) {
            template = PORTRAIT_TEMPLATE;
        }

        // Wide reports are forced to landscape: with 13 columns and no TEMPLATE, the portrait
        // default is replaced by the landscape template.
        if (this.report.getColumn().size() > 12
            && !template.equals(LANDSCAPE_TEMPLATE)) {
            TimsLogger.debug("#DJGenerator.gloablPrebuild# too many column, force landscape template");
            template = LANDSCAPE_TEMPLATE;
        }

        TimsLogger.debug(new StringBuilder("#DJGenerator.gloablPrebuild# template = ")
            .append(template).append(" (").append(this.report.getProperties().get("TEMPLATE"))
            .append(")").toString());
        TimsLogger.debug(new StringBuilder("#DJGenerator.gloablPrebuild# out = ").append(this.report.getProperties().get("OUT")).toString());

        if (this.isDecorated()) {
            // Only decorated outputs use a template file; the page orientation is changed just for
            // the landscape template, other templates keep the builder's page size.
            detailed.setTemplateFile(template, true, true, true, false);
            if (template.equals(LANDSCAPE_TEMPLATE)) {
                TimsLogger.debug("#DJGenerator.gloablPrebuild# Mode paysage");
                detailed.setPageSizeAndOrientation(Page.Page_A4_Landscape());
            }
        } else {
            // Spreadsheet outputs drop pagination and margins and size the page to the columns:
            // each column is 100 wide, so 8 columns give a page 800 wide and 1500 high, matching
            // the width prebuildColumn forces on every column.
            detailed.setUseFullPageWidth(true);
            detailed.setIgnorePagination(true);
            detailed.setMargins(0, 0, 0, 0);
            int pageWidth = this.report.getColumn().size() * MIN_EXCEL_COLUMN_WIDTH;
            TimsLogger.debug("DjGenerator.globalPrebuild() # !isDecorated, set page width -> " + pageWidth);
            detailed.setPageSizeAndOrientation(new Page(1500, pageWidth));
        }

        // compute suggest size
        int minWidth = 0;
        int preferredWidth = 0;
        for (CustomReportColumn column : this.report.getColumn()) {
            preferredWidth += column.getWidth();
            minWidth += getMinWidth(column);
        }

        // process minus font size on landscape template
        if (LANDSCAPE_TEMPLATE.equals(template) && this.report.getColumn().size() > 20
            && this.isDecorated()) {
            int oldContentSize = (int) this.getContentStyle().getFont().getFontSize();
            int oldHeaderSize = (int) this.getHeaderStyle().getFont().getFontSize();
            int oldFooterSize = (int) this.getFooterStyle().getFont().getFontSize();

            int minus = 1;
            if (this.report.getColumn().size() > 30) {
                minus++;
            }

            TimsLogger.debug(new StringBuilder("#DJGenerator.globalPrebuild()# minus ").append(minus)
                .append(" due to column size > 20").toString());

            this.getContentStyle().getFont().setFontSize(oldContentSize - minus);
            this.getHeaderStyle().getFont().setFontSize(oldHeaderSize - minus - 1);
            this.getFooterStyle().getFont().setFontSize(oldFooterSize - minus);
        }

        // process minus font size on portrait template
        if (PORTRAIT_TEMPLATE.equals(template) && this.report.getColumn().size() > 12
            && this.isDecorated()) {
            int oldContentSize = (int) this.getContentStyle().getFont().getFontSize();
            int oldHeaderSize = (int) this.getHeaderStyle().getFont().getFontSize();
            int oldFooterSize = (int) this.getFooterStyle().getFont().getFontSize();

            int minus = 1;
            if (this.report.getColumn().size() > 15) {
                minus++;
            }

            TimsLogger.debug(new StringBuilder("#DJGenerator.globalPrebuild()# minus ").append(minus)
                .append(" due to column size > 12").toString());

            this.getContentStyle().getFont().setFontSize(oldContentSize - minus);
            this.getHeaderStyle().getFont().setFontSize(oldHeaderSize - minus);
            this.getFooterStyle().getFont().setFontSize(oldFooterSize - minus);
        }

        return detailed;
    }

    private int getMinWidth(CustomReportColumn column) {
        return 0;

    }

    /**
     * Without custom expressions, the special handling of a column depends only on its type and
     * expression string.
     */
    public ColumnBuilder prebuildColumn(CustomReportColumn column) throws ColumnBuilderException {
        return this.prebuildColumn(column, null, null);
    }

    public ColumnBuilder prebuildColumn(CustomReportColumn column, CustomExpression customExpression, CustomExpression customExpressionForCalculation) throws ColumnBuilderException {

        ColumnBuilder columnBuilder = ColumnBuilder.getNew();

        // The column name is the key of the field in each data-source map, and the type string is
        // used as the Java class name of that field.
        columnBuilder.setColumnProperty(column.getName(), column.getType());

        // Decorated columns share the lazily created header and content styles; spreadsheet
        // columns get no style but ask the XLS exporter not to wrap text.
        if (this.isDecorated()) {
            columnBuilder.setHeaderStyle(this.getHeaderStyle());
            columnBuilder.setStyle(this.getContentStyle());
        } else {
            columnBuilder.addFieldProperty("net.sf.jasperreports.export.xls.wrap.text", "false");
        }

        columnBuilder.setTitle(column.getVisibleName());
        // Text that overflows a cell is cut and ends with three dots.
        columnBuilder.setTruncateSuffix("...");

        // Decorated columns use their configured width, or the builder's default when the width is
        // 0; spreadsheet columns always get 100, the per-column width used to size the page in
        // gloablPrebuild.
        if (column.getWidth() != 0 && this.isDecorated()) {
            TimsLogger.debug(new StringBuilder("#DjGenerator.prebuildColumn# setWitdth for ").append(column.getVisibleName())
                .append(" = ").append(column.getWidth()).toString());
            columnBuilder.setWidth(column.getWidth());
        } else if (!this.isDecorated()) {
            TimsLogger.debug(new StringBuilder("#DjGenerator.prebuildColumn# setWitdth (min) for ").append(column.getVisibleName())
                .append(" = ").append(MIN_EXCEL_COLUMN_WIDTH).toString());
            columnBuilder.setWidth(MIN_EXCEL_COLUMN_WIDTH);
        }

        // The expression string doubles as the format pattern and as the "time" or "signed-time"
        // marker tested below, so a marker value is also passed in as a pattern.
        if (column.getExpression() != null && !column.getExpression().equals("")) {
            TimsLogger.debug(new StringBuilder("#DjGenerator.prebuildColumn# setPattern for ").append(column.getVisibleName())
                .append(" = ").append(column.getExpression()).toString());

            columnBuilder.setPattern(column.getExpression());
        }

        // A caller-supplied display expression overrides the built-in time handling; its
        // calculation expression is applied only when a display expression is also given.
        if (customExpression != null) {

            TimsLogger.debug(new StringBuilder("#DjGenerator.prebuildColumn# setCustomExpression for ").append(column.getVisibleName())
                .append(" = ").append(customExpression.toString()).toString());
            columnBuilder.setCustomExpression(customExpression);
            if (customExpressionForCalculation != null) {
                columnBuilder.setCustomExpressionForCalculation(customExpressionForCalculation);
            }
        } else {
            // Integer time columns are shown as text from ConversionTime but summed from the raw
            // Integer field, so totals stay numeric and are formatted afterwards by
            // getTimeFormatter.
            if (column.getType().equals("java.lang.Integer") && "time".equals(column.getExpression())) {
                columnBuilder.setCustomExpression(this.getTimeExpression(column.getName()));
                columnBuilder.setCustomExpressionForCalculation(this.getTimeSumExpression(column.getName()));
            } else if (column.getType().equals("java.lang.Integer") && "signed-time".equals(column.getExpression())) {
                columnBuilder.setCustomExpression(this.getSignedTimeExpression(column.getName()));
                columnBuilder.setCustomExpressionForCalculation(this.getTimeSumExpression(column.getName()));
            } else if (column.getType().equals("java.lang.Float")) {
            }
        }

        return columnBuilder;
    }

    /**
     * Generation de l'objet DynamicReport correspondant au rapport
     *   en fonction des informations du rapport courant
     */
    public void prebuild() {

        TimsLogger.debug("#DJG.prebuild# prebuilding with default DJGenerator");
        // With no report nothing is built, buildReport stays null and generate then fails in
        // compile and returns null.
        if (this.report == null) {
            TimsLogger.debug("#DJG.prebuild# Report = null");
            return;
        }

        try {

            DynamicReportBuilder detailed = this.gloablPrebuild(new DynamicReportBuilder());

            // pour chaque groupes trouves
            Vector<GroupBuilder> gb = new Vector<GroupBuilder>();
            // Each group gets its own extra 150-wide column titled with the group name, added
            // before the report's columns so group columns come first in the layout.
            for (CustomReportGroup group : this.report.getGroups()) {

                // creation de la colonne
                AbstractColumn groupColumn = ColumnBuilder.getNew()
                    .setColumnProperty(group.getName(), group.getType())
                    .setTitle(group.getName()).setWidth(150)
                    .build();

                detailed.addColumn(groupColumn);

                // creation du groupe
                GroupBuilder groupBuilder = new GroupBuilder();
                // The group breaks when this column's value changes and shows that value in the
                // group header.
                groupBuilder.setCriteriaColumn((PropertyColumn) groupColumn).setGroupLayout(GroupLayout.VALUE_IN_HEADER);
                groupBuilder.setDefaultHeaderVariableStyle(this.getFooterStyle());
                // Every group footer is labelled with the same translated total text, placed on
                // the left in the footer style.
                groupBuilder.setFooterLabel(new DJGroupLabel(LanguageTranslator.getString("generics.agencyTotal"), this.getFooterStyle(), LabelPosition.LEFT));

                gb.add(groupBuilder);
            }

            // pour chaque colonnes trouvées...
            for (CustomReportColumn column : this.report.getColumn()) {

                ColumnBuilder columnBuilder = this.prebuildColumn(column);
                AbstractColumn col = columnBuilder.build();

                detailed.addColumn(col);

                // ajout du calcul du total si nécessaire
                if ((column.getType().equals("java.lang.Integer") || column.getType().equals("java.lang.Float")) && this.withTotal) {
                    if ("time".equals(column.getExpression()) || "signed-time".equals(column.getExpression())) {
                        detailed.addGlobalFooterVariable(col, DJCalculation.SUM, this.getFooterStyle(), this.getTimeFormatter());
                    } else {
                        detailed.addGlobalFooterVariable(col, DJCalculation.SUM, this.getFooterStyle());
                    }
                }

                // faire le total du groupe ?
                if (column.isTotalRequired()) {
                    for (GroupBuilder group : gb) {
                        if ("time".equals(column.getExpression())) {
                            group.addFooterVariable(col, DJCalculation.SUM, this.getFooterStyle(), this.getTimeFormatter());
                        } else {
                            group.addFooterVariable(col, DJCalculation.SUM, this.getFooterStyle());
                        }
                    }
                }
            }

            // Groups are built only after the column loop, so each one already carries the footer
            // variables added above.
            for (GroupBuilder group : gb) {
                DJGroup g = group.build();
                detailed.addGroup(g);
            }

            // generation du rapport
            this.buildReport = detailed.build();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * compile un rapport dJasper généré et le met en cache
     * @param params paramètres de compilation du rapport
     * @return rapport compilé
     * @throws Exception
     */
    public JasperReport compile(Map<String, Object> params) throws Exception {
        // Requires a prior prebuild; generate handles that, but direct callers must call prebuild
        // first.
        if (this.buildReport == null) {
            throw new Exception("buildReport null");
        }

        // Uses the classic layout manager and overwrites any earlier compiled report, so calling
        // compile again rebuilds the cache from the current DynamicReport.
        this.compiledReport = DynamicJasperHelper.generateJasperReport(this.buildReport, new ClassicLayoutManager(), params);
        return this.compiledReport;
    }

    /**
     * Expression personnalisé pour l'affichage du temps - pour qu'il
     *  soit d'abord converti en chaine de caractères
     * @param fieldName colonne contenant une information de temps
     * @return expression 
     */
    protected CustomExpression getTimeExpression(final String fieldName) {
        // Runs once per row during fill, converting the Integer field to text; RESOLUTION defaults
        // to 1 and is parsed from its string form, so a non-numeric value fails the fill.
        return new CustomExpression() {
            public Object evaluate(Map fields, Map variables, Map parameters) {
                return ConversionTime.timeToString((Integer) fields.get(fieldName),
                    parameters.get("RESOLUTION") == null ? 1 : Integer.parseInt(parameters.get("RESOLUTION").toString()));
            }

            // Declares a String result so the column is rendered as text rather than as the
            // Integer in the data.
            public String getClassName() {
                return String.class.getName();
            }
        };
    }

    /**
     * Expression personnalisé pour l'affichage d'un temps signé - pour qu'il
     *  soit d'abord converti en chaine de caractères, préfixé de "+" si positif
     * @param fieldName colonne contenant une information de temps
     * @return expression 
     */
    protected CustomExpression getSignedTimeExpression(final String fieldName) {
        return new CustomExpression() {
            public Object evaluate(Map fields, Map variables, Map parameters) {
                // The field is unboxed to int, so a row whose value is null fails here during
                // fill.
                int time = (Integer) fields.get(fieldName);
                String sTime = ConversionTime.timeToString(time,
                    parameters.get("RESOLUTION") == null ? 1 : Integer.parseInt(parameters.get("RESOLUTION").toString()));
                // Only strictly positive values get a plus prefix; zero and negative values are
                // returned exactly as ConversionTime formats them.
                return (time > 0 ? "+" : "") + sTime;
            }

            public String getClassName() {
                return String.class.getName();
            }
        };
    }

    /**
     * Expression personnalisé pour l'affichage de Float
     * La valeur est tronquée à sa partie entière avant formatage
     * @param fieldName colonne contenant une valeur Float
     * @return expression 
     */
    protected CustomExpression getFloatExpression(final String fieldName) {
        return new CustomExpression() {
            public Object evaluate(Map fields, Map variables, Map parameters) {
                // Each evaluation also prints the field value to standard output.
                System.out.print("#DJGenerator.getFloatExpression# " + fieldName + " = " + fields.get(fieldName));
                // The Float is cut to its whole part before formatting, so 12.9 is formatted as
                // 12.
                return new DecimalFormat("# ###.##").format(((Float) fields.get(fieldName)).longValue());
            }

            public String getClassName() {
                return String.class.getName();
            }
        };
    }

    /** 
     * Expression personnalisé pour le calcul du total d'une colonne 'temps'
     * @param fieldName colonne contenant une information de temps
     * @return valeur brute du champ, utilisée pour le calcul
     */
    protected CustomExpression getTimeSumExpression(final String fieldName) {
        return new CustomExpression() {
            public Object evaluate(Map fields, Map variables, Map parameters) {
                // Returns the raw Integer so SUM works on numbers; the Integer class name below
                // must match that value for the calculation.
                return fields.get(fieldName);
            }

            public String getClassName() {
                return Integer.class.getName();
            }
        };
    }

    /**
     * Formateur personnalisé pour l'affichage du temps
     * @return personnalisation de l'affichage du temps
     */
    protected DJValueFormatter getTimeFormatter() {
        return new DJValueFormatter() {
            public Object evaluate(Object value, Map fields, Map variables, Map parameters) {
                // Formats the summed Integer of time columns with the same RESOLUTION rule as the
                // row expressions, so totals read like the cells above them.
                return ConversionTime.timeToString((Integer) value,
                    parameters.get("RESOLUTION") == null ? 1 : Integer.parseInt(parameters.get("RESOLUTION").toString()));
            }

            public String getClassName() {
                return String.class.getName();
            }
        };
    }

    /**
     * Creation d'un style coloré en fonction d'une valeur entière
     * @param baseStyle style associé à la colonne
     * @param thresholds critères de coloration pour le style
     * @param colors couleurs pour le style
     * @return styles conditionnels
     */
    protected ArrayList<ConditionalStyle> coloredIntegerStyle(Style baseStyle, Vector<Integer> thresholds, Vector<Color> colors) {

        // Expects one more threshold than colors: color x covers the band from threshold x to
        // threshold x+1, so thresholds 0, 10, 20 with two colors give two bands. A mismatch is
        // only logged; too few thresholds makes the loop below throw an index exception that is
        // not caught here, while extra thresholds are ignored.
        if (thresholds.size() != colors.size() + 1) {
            TimsLogger.warn("#DJGenerator.coloredIntegerStyle# Warning incorrect numbers of thresholds and colors");
        }
        ArrayList<ConditionalStyle> styles = new ArrayList<ConditionalStyle>();
        try {
            for (int x = 0; x < colors.size(); x++) {
                int lowerThreshold = thresholds.get(x);
                int higherThreshold = thresholds.get(x + 1);
                Color color = colors.get(x);

                TimsLogger.debug(new StringBuilder("#DJGenerator.coloredIntegerStyle# add style : color =>").append(color.getRed()).append(",")
                    .append(color.getGreen()).append(",").append(color.getBlue())
                    .append(" min = ").append(lowerThreshold).append(" max = ").append(higherThreshold).toString());

                // Each band works on a clone so setting its background leaves the column's base
                // style unchanged.
                Style style = (Style) baseStyle.clone();
                style.setBackgroundColor(color);

                ConditionalStyle conditional = new ConditionalStyle(new ColoredIntegerCondition(lowerThreshold, higherThreshold), style);
                styles.add(conditional);

            }

            return styles;
        } catch (CloneNotSupportedException ex) {
            TimsLogger.warn("#DJGenerator.coloredTimeStyle# Can't clone style");
        }

        return styles;
    }

    /**  
     * Creation d'un style coloré en fonction d'une date
     * @param thresholds critères de coloration pour le style
     * @param colors couleurs pour le style
     * @return styles conditionnels
     */
    protected ArrayList<ConditionalStyle> coloredDateStyle(Style baseStyle, Vector<Integer> thresholds, Vector<Color> colors) {

        // Same n+1 thresholds for n colors rule as coloredIntegerStyle, here with date conditions;
        // a shortage of thresholds throws from the loop instead of returning.
        if (thresholds.size() != colors.size() + 1) {
            TimsLogger.warn("#DJGenerator.coloredDateStyle# Warning incorrect numbers of thresholds and colors");
        }
        ArrayList<ConditionalStyle> styles = new ArrayList<ConditionalStyle>();
        try {
            for (int x = 0; x < colors.size(); x++) {

                Color color = colors.get(x);
                Style style = (Style) baseStyle.clone();
                style.setBackgroundColor(color);

                int lowerThreshold = thresholds.get(x);
                int higherThreshold = thresholds.get(x + 1);

                ConditionalStyle conditional = new ConditionalStyle(new ColoredDateCondition(lowerThreshold, higherThreshold), style);

                TimsLogger.debug(new StringBuilder("#DJGenerator.coloredDateStyle# add style : color =>").append(color.getRed()).append(",")
                    .append(color.getGreen()).append(",").append(color.getBlue())
                    .append(" min = ").append(lowerThreshold).append(" max = ").append(higherThreshold).toString());

                styles.add(conditional);

            }

            return styles;
        } catch (CloneNotSupportedException ex) {
            TimsLogger.warn("#DJGenerator.coloredTimeStyle# Can't clone style");
        }

        return styles;
    }

    /**  
     * Creation d'un style coloré en fonction d'une date
     * @param thresholds critères de coloration pour le style (basé sur les valeurs d'autres colonnes)
     * @param colors couleurs pour le style
     * @return styles conditionnels
     */
    protected ArrayList<ConditionalStyle> advancedColoredDateStyle(Style baseStyle, Vector<String> thresholds, Vector<Color> colors) {

        // Thresholds are strings handed to AdvancedColoredDateCondition as the band's lower and
        // upper values, paired by index as in the integer version.
        if (thresholds.size() != colors.size() + 1) {
            TimsLogger.warn("#DJGenerator.coloredDateStyle# Warning incorrect numbers of thresholds and colors");
        }
        ArrayList<ConditionalStyle> styles = new ArrayList<ConditionalStyle>();
        try {
            for (int x = 0; x < colors.size(); x++) {

                Color color = colors.get(x);
                Style style = (Style) baseStyle.clone();
                style.setBackgroundColor(color);

                String fieldMinDayCount = thresholds.get(x);
                String fieldMaxDayCount = thresholds.get(x + 1);

                ConditionalStyle conditional = new ConditionalStyle(new AdvancedColoredDateCondition(fieldMinDayCount, fieldMaxDayCount), style);

                TimsLogger.debug(new StringBuilder("#DJGenerator.advancedColoredDateStyle# add style : color =>").append(color.getRed()).append(",")
                    .append(color.getGreen()).append(",").append(color.getBlue())
                    .append(" min = ").append(fieldMinDayCount).append(" max = ").append(fieldMaxDayCount).toString());

                styles.add(conditional);

            }

            return styles;
        } catch (CloneNotSupportedException ex) {
            TimsLogger.warn("#DJGenerator.coloredTimeStyle# Can't clone style");
        }

        return styles;
    }

    /**
     * Creation d'un style coloré en fonction d'une valeur de temps
     * @param baseStyle style associé à la colonne
     * @param thresholds critères de coloration pour le style
     * @param colors couleurs pour le style
     * @return style temporel
     */
    protected ArrayList<ConditionalStyle> coloredTimeStyle(Style baseStyle, Vector<Integer> thresholds, Vector<Color> colors) {

        // Same n+1 thresholds for n colors banding as coloredIntegerStyle, evaluated by
        // ColoredTimeCondition; unlike the other builders it logs nothing per band.
        if (thresholds.size() != colors.size() + 1) {
            TimsLogger.warn("#DJGenerator.coloredTimeStyle# Warning incorrect numbers of thresholds and colors");
        }
        ArrayList<ConditionalStyle> styles = new ArrayList<ConditionalStyle>();
        try {
            for (int x = 0; x < colors.size(); x++) {

                int lowerThreshold = thresholds.get(x);
                int higherThreshold = thresholds.get(x + 1);
                Color color = colors.get(x);

                Style style = (Style) baseStyle.clone();
                style.setBackgroundColor(color);

                ConditionalStyle conditional = new ConditionalStyle(new ColoredTimeCondition(lowerThreshold, higherThreshold), style);
                styles.add(conditional);

            }

            return styles;
        } catch (CloneNotSupportedException ex) {
            TimsLogger.warn("#DJGenerator.coloredTimeStyle# Can't clone style");
        }

        return styles;
    }

    /**
     * Creation d'un style coloré en fonction d'une valeur de temps
     * @param baseStyle style associé à la colonne
     * @param thresholds critères de coloration pour le style (basé sur les valeur d'une autre colonne)
     * @param colors couleurs pour le style
     * @return style temporel
     */
    protected ArrayList<ConditionalStyle> advancedColoredIntegerStyle(Style baseStyle, Vector<String> thresholds, Vector<Color> colors) {

        // String thresholds paired by index into lower and upper bounds for
        // AdvancedColoredTimeCondition; n colors need n+1 entries.
        if (thresholds.size() != colors.size() + 1) {
            TimsLogger.warn("#DJGenerator.advancedColoredTimeStyle# Warning incorrect numbers of thresholds and colors");
        }
        ArrayList<ConditionalStyle> styles = new ArrayList<ConditionalStyle>();
        try {
            for (int x = 0; x < colors.size(); x++) {

                Color color = colors.get(x);
                Style style = (Style) baseStyle.clone();
                style.setBackgroundColor(color);

                String fieldMin = thresholds.get(x);
                String fieldMax = thresholds.get(x + 1);

                ConditionalStyle conditional = new ConditionalStyle(new AdvancedColoredTimeCondition(fieldMin, fieldMax), style);

                TimsLogger.debug(new StringBuilder("#DJGenerator.advancedColoredTimeStyle# add style : color =>").append(color.getRed()).append(",")
                    .append(color.getGreen()).append(",").append(color.getBlue()).append(" : min = ").append(fieldMin).append(", max = ").append(fieldMax).toString());

                styles.add(conditional);

            }

            return styles;
        } catch (CloneNotSupportedException ex) {
            TimsLogger.warn("#DJGenerator.advancedColoredTimeStyle# Can't clone style");
        }

        return styles;
    }

    private CustomExpression getGroupExpression(final CustomReportGroup group) {

        return new CustomExpression() {
            public Object evaluate(Map fields, Map variables, Map parameters) {
                return LanguageTranslator.getString("generics.total") + " : " + fields.get(LanguageTranslator.getString("vehicle.registrationNumber"));
            }

            public String getClassName() {
                return String.class.getName();
            }
        };
    }

    /**
     * Creation d'un style coloré par identifiant de ligne :
     *  une couleur par identifiant, dans le même ordre
     */
    protected ArrayList<ConditionalStyle> coloredLineIdStyle(Style baseStyle, Vector<Integer> thresholds, Vector<Color> colors) {

        // One threshold per color here: the value at index x is the ID whose row gets color x, so
        // both vectors must have the same length; missing IDs throw from the loop.
        if (thresholds.size() != colors.size()) {
            TimsLogger.warn("#DJGenerator.coloredLineIdStyle# Warning incorrect numbers of thresholds and colors");
        }
        ArrayList<ConditionalStyle> styles = new ArrayList<ConditionalStyle>();
        try {
            for (int x = 0; x < colors.size(); x++) {

                Color color = colors.get(x);
                Style style = (Style) baseStyle.clone();
                style.setBackgroundColor(color);

                int threshold = thresholds.get(x);

                ConditionalStyle conditional = new ConditionalStyle(new ColoredLineByIdCondition(threshold), style);

                TimsLogger.debug(new StringBuilder("#DJGenerator.coloredLineIdStyle# add style : color =>").append(color.getRed()).append(",")
                    .append(color.getGreen()).append(",").append(color.getBlue()).append(" for ID = ").append(threshold).toString());

                styles.add(conditional);

            }

            return styles;
        } catch (CloneNotSupportedException ex) {
            TimsLogger.warn("#DJGenerator.coloredTimeStyle# Can't clone style");
        }

        return styles;
    }

    /**
     * est-il nécessaire de décorer le rapport sous forme de template
     *   ou transposé directement pour un fichier "tableur" ?
     */
    public boolean isDecorated() {
        // Any OUT value other than "xls" or "csv", including a missing one, means a decorated,
        // templated report; a report must be set, as its properties are read without a null check.
        if (!"xls".equals(this.report.getProperties().get("OUT")) && !"csv".equals(this.report.getProperties().get("OUT"))) {
            return true;
        }
        return false;
    }

    protected ArrayList<ConditionalStyle> fontStyle(Style baseStyle, String field, Vector<Integer> types, Vector<Font> fonts) {

        // Types and fonts are paired by index, each pair giving a clone of the base style with
        // that font, conditioned on the given field and type; a shorter types vector throws from
        // the loop.
        if (types.size() != fonts.size()) {
            TimsLogger.warn("#DJGenerator.fontStyle# Warning incorrect numbers of type and fonts");
        }
        ArrayList<ConditionalStyle> styles = new ArrayList<ConditionalStyle>();
        try {
            for (int x = 0; x < fonts.size(); x++) {

                int type = types.get(x);
                Font font = fonts.get(x);

                TimsLogger.debug(new StringBuilder("#DJGenerator.fontStyle# add style : font => ").append(font.getFontSize()).append(",")
                    .append(font.isBold()).append(" for type ").append(type).toString());

                Style style = (Style) baseStyle.clone();
                style.setFont(font);

                ConditionalStyle conditional = new ConditionalStyle(new StyleByFieldValue(field, type), style);

                styles.add(conditional);

            }

            return styles;
        } catch (CloneNotSupportedException ex) {
            TimsLogger.warn("#DJGenerator.coloredTimeStyle# Can't clone style");
        }

        return styles;
    }

}
