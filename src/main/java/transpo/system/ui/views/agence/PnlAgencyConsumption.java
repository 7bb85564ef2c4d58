/*
 * Swing view that charts one agency's fuel consumption for one month as horizontal stacked bars,
 * one bar per driver or per vehicle, plus an agency-wide bar and a red line at the agency target.
 * It also lets the user edit and save that target. set(Agence) must run before loadData, the
 * refresh button or save, because each of these dereferences the stored agency. loadData builds
 * the chart once per set call, using the inherited load flag. The month and year buttons only move
 * currentDate and its label; the chart is rebuilt only by loadData or the refresh button. The
 * chart, its ChartPanel and the shared DefaultCategoryDataset are each created once and reused, so
 * a reload clears and refills the same dataset.
 */
package transpo.system.ui.views.agence;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.FuelConsumption;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleAnchor;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.resources.Fmresources;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * Permet la consultation de la consommation moyenne de la flotte de véhicule et de chaque
 * véhicule/conducteur avec comparaisons aux valeurs cible.
 *
 */
public class PnlAgencyConsumption extends ViewPanel implements Observer, DataListener {

    private static final long serialVersionUID = 1L;

    private JPanel pnlTarget = null;

    private JPanel pnlFilter = null;

    private JPanel pnlConsumption = null;

    /**
     * Agency whose figures and target are shown; it is null until set is called.
     */
    private Agence current = null;

    private JButton btnPrevMonth = null;
    private JButton btnPrevYear = null;
    private JLabel lblMonth = null;
    private JButton btnNextMonth = null;
    private JButton btnNextYear = null;

    private JButton btnUpdate = null;

    private ChartPanel pnlConso = null;
    private JFreeChart chartConso = null;
    private DefaultCategoryDataset chartData;

    private JComboBox cbGroup = null;

    /**
     * Start of the month being viewed, set to the first day of the current month at construction.
     * reloadConso uses it as the start of the query range, and addMonth moves it.
     */
    private Date currentDate = (Date)ConversionTime.getFirstDayOfMonth(new Date(), ConversionTime.DATE);

    private JLabel lblTarget = null;
    private JTextField txtTarget = null;

    private JButton btnSave = null;

    /**
     * Resolves the arrow icon names; the refresh and save icons are looked up through
     * Transport.res instead.
     */
    private static final Fmresources res = new Fmresources();
    ClassLoader cl = getClass().getClassLoader();

    @Override
    public String getViewName() {
        return LanguageTranslator.getString("generics.consumption");
    }

    @Override
    public void refresh() {}

    @Override
    public void close() {}

    @Override
    public String getMnemo() {
        return "";
    }

    @Override
    public void changeUpdate(DataEvent dataEvent) {
        if(dataEvent instanceof BddEvent) {
            BddEvent e = (BddEvent)dataEvent;
            e.getTable().equals("t_conducteur");
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        TimsLogger.debug("#"+getClass()+".update# a faire");
    }

    /**
     * The panel registers for language changes before building its components and for database
     * events after. Because the components are created inside initialize, they exist before any
     * listener callback can reach them.
     */
    public PnlAgencyConsumption() {
        super();
        LanguageTranslator.getInstance().addObserver(this);
        initialize();
        Transport.bdd.addDataListener(this);
    }

    private void initialize() {
        this.setLayout(new GridBagLayout());

        // lblTarget must exist before getPnlTarget runs, because that method adds it to the target
        // panel.
        lblTarget = new JLabel(LanguageTranslator.getString("consumption.target"));

        this.add(getPnlTarget(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(10,5,10,5)));
        // Only this row has weights of 1, so it takes the extra space; with fill NONE and anchor
        // NORTHWEST the consumption block stays at the top left.
        this.add(getPnlConsumption(), Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, null));
    }
    
    /**
     * Built lazily, with the target label, text field and save button in columns 0 to 2. The month
     * label created here is not added to this panel. getPnlFilter, which initialize reaches
     * afterwards, assigns a new label, and that newer label is the one addMonth updates.
     */
    private JPanel getPnlTarget() {
        if(pnlTarget == null) {
            lblMonth = new JLabel(ConversionTime.dateToString(currentDate, "MMM yyyy"), SwingConstants.CENTER);
            lblMonth.setPreferredSize(new Dimension(100, 30));
            lblMonth.setBorder(BorderFactory.createLineBorder(Color.BLACK));

            GridBagConstraints l0c0 = Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(0,3,0,3));
            GridBagConstraints l0c1 = Fonctions.getGridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(0,5,0,0));
            GridBagConstraints l0c2 = Fonctions.getGridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(0,5,0,0));
            
            pnlTarget = new JPanel();
            pnlTarget.setLayout(new GridBagLayout());
            pnlTarget.add(lblTarget, l0c0);
            pnlTarget.add(getTxtTarget(), l0c1);
            pnlTarget.add(getBtnSave(), l0c2);
        }
    
        return pnlTarget;
    }
    
    /**
     * A titled box with the filter row on top and the scrollable chart below it; the chart row
     * uses HORIZONTAL fill so it spans the box width.
     */
    private JPanel getPnlConsumption() {
        if(pnlConsumption == null) {
            GridBagConstraints l0c0 = Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, new Insets(0,5,0,0));
            GridBagConstraints l1c0 = Fonctions.getGridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(0,3,0,3));
            
            pnlConsumption = new JPanel();
            pnlConsumption.setLayout(new GridBagLayout());
            pnlConsumption.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("consumption.synthesis"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
            pnlConsumption.add(getPnlFilter(), l0c0);
            pnlConsumption.add(getJspChart(), l1c0);
        }
        return pnlConsumption;
    }
    
    /**
     * One row, left to right: previous year, previous month, month label, next month, next year,
     * the order-by label, the grouping combo and refresh. The 30-pixel right insets after next
     * year and after the combo set those groups apart.
     */
    private JPanel getPnlFilter() {
        if(pnlFilter == null) {
            lblMonth = new JLabel(ConversionTime.dateToString(currentDate, "MMM yyyy"), SwingConstants.CENTER);
            lblMonth.setPreferredSize(new Dimension(100, 30));
            lblMonth.setBorder(BorderFactory.createLineBorder(Color.BLACK));

            GridBagConstraints l0c0 = Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(0,3,0,3));
            GridBagConstraints l0c1 = Fonctions.getGridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(0,5,0,0));
            GridBagConstraints l0c2 = Fonctions.getGridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(5,5,5,0));
            GridBagConstraints l0c3 = Fonctions.getGridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(0,5,0,0));
            GridBagConstraints l0c4 = Fonctions.getGridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(0,5,0,30));
            GridBagConstraints l0c5 = Fonctions.getGridBagConstraints(5, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(0,5,0,0));
            GridBagConstraints l0c6 = Fonctions.getGridBagConstraints(6, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(0,5,0,30));
            GridBagConstraints l0c7 = Fonctions.getGridBagConstraints(7, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(0,5,0,0));

            pnlFilter = new JPanel();
            pnlFilter.setLayout(new GridBagLayout());
            pnlFilter.add(getBtnPrevYear(), l0c0);
            pnlFilter.add(getBtnPrevMonth(), l0c1);
            pnlFilter.add(lblMonth, l0c2);
            pnlFilter.add(getBtnNextMonth(), l0c3);
            pnlFilter.add(getBtnNextYear(), l0c4);
            pnlFilter.add(new JLabel(LanguageTranslator.getString("generics.orderBy")), l0c5);
            pnlFilter.add(getCbGroup(), l0c6);
            pnlFilter.add(getBtnUpdate(), l0c7);
        }
        return pnlFilter;
    }
    
    /**
     * This method initializes btnUpdate	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getBtnUpdate() {
        // Besides loadData, this button is the only path to reloadConso, so a month change or a
        // new grouping shows up only after it is clicked.
        if (btnUpdate == null) {
            btnUpdate = new JButton();
            btnUpdate.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_refresh"))));
            btnUpdate.setPreferredSize(new Dimension(25, 25));
            btnUpdate.setToolTipText(LanguageTranslator.getString("button.update"));
            btnUpdate.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    reloadConso();
                }
            });
        }
        return btnUpdate;
    }
    
    /**
     * Returns a new scroll pane on each call; getPnlConsumption calls it once, when the panel is
     * first built.
     */
    private JScrollPane getJspChart() {
        JScrollPane jsp = new JScrollPane();
        jsp.setViewportView(getPnlConso());
        // The visible area keeps the chart's default size, so a taller chart scrolls inside it.
        jsp.getViewport().setPreferredSize(new Dimension(680, 420));
        return jsp;
    }
    
    /**
     * This method initializes pnlConso	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getPnlConso() {
        // Wraps the shared chart; reloadConso later resizes this panel to fit the number of rows.
        if (pnlConso == null) {
            pnlConso = new ChartPanel(getChartConso());
        }
        return pnlConso;
    }

    /**
     * This method initializes cbGroup	
     * 	
     * @return javax.swing.JComboBox	
     */
    private JComboBox getCbGroup() {
        // reloadConso compares the selected text with the translated driver string, so any other
        // selection means per-vehicle averages.
        if (cbGroup == null) {
            cbGroup = Fonctions.getCustomizedCB();
            cbGroup.addItem(LanguageTranslator.getString("generics.driver"));
            cbGroup.addItem(LanguageTranslator.getString("generics.vehicle"));
        }
        return cbGroup;
    }

    /**
     * This method initializes chartConso	
     * 	
     * @return org.jfree.chart.JFreeChart	
     */
    private JFreeChart getChartConso() {
        // The legacy theme is set on ChartFactory, which is global, before the chart is created.
        // The stacked type lets a driver's on-target part and overconsumption part add up to one
        // bar. The arguments give an empty category-axis label, no legend, tooltips on and URLs
        // off.
        if (chartConso == null) {
            ChartFactory.setChartTheme(StandardChartTheme.createLegacyTheme());
            chartConso =  ChartFactory.createStackedBarChart(
                    LanguageTranslator.getString("fuel.consumption"),
                    "",
                    LanguageTranslator.getString("fuel.consumptionPer100"),
                    getChartData(),
                    PlotOrientation.HORIZONTAL,
                    false, true, false);

        }
        return chartConso;
    }
    
    /**
     * This method initializes chartData	
     * 	
     * @return org.jfree.data.category.DefaultCategoryDataset	
     */
    private DefaultCategoryDataset getChartData() {
        // The chart observes this single dataset, so clearing it or adding to it redraws the chart
        // with no extra call.
        if (chartData == null) {
            chartData = new  DefaultCategoryDataset();
        }
        return chartData;
    }

    /**
     * Loads only when the inherited load flag is false; set clears that flag so a newly chosen
     * agency is loaded on its next display.
     */
    @Override
    public void loadData() {
        if(!load) {
            reloadConso();
            load = true;
        }
    }
    
    /**
     * Empties the dataset, loads per-row totals for the agency from the first to the last day of
     * the month in currentDate, and adds one bar per row plus an agency bar. It then sizes the
     * chart panel to the row count and redraws the target marker. A null result leaves the chart
     * empty and the panel size unchanged.
     */
    private void reloadConso() {
        getChartData().clear();
        Date lastDay = (Date)ConversionTime.getLastDayOfMonth(currentDate, ConversionTime.DATE);

        // 1 : moyenne par conducteur, 2 : moyenne par véhicule
        int avgTarget = getCbGroup().getSelectedItem().equals(LanguageTranslator.getString("generics.driver")) ? 1 : 2;
        // current must be set, or this line throws before anything is loaded.
        Vector<FuelConsumption> list = FuelConsumption.loadTotal(current.getCleAgence(), 0, 0, currentDate, lastDay, avgTarget, -1);
        
        float totalKmAgency = 0, totalLitersAgency = 0;
        if(list != null) {
            for(FuelConsumption tmp : list) {
                try {
                    // Example with a driver target of 8 and a consumption of 10: 8 goes to the
                    // consumption series and 2 to the overconsumption series, giving a bar of 10
                    // with a red end of 2. A target of 0 means no target, so the full value goes
                    // to the consumption series.
                    if(avgTarget == 1) {
                        Conducteur driver = Conducteur.getDriver(null, tmp.getDriverId());
                        // Drivers with the same last and first name share one category; addValue
                        // for the same series and label replaces the earlier value.
                        String label = driver.getNom()+" "+driver.getPrenom();
                        if(driver.getTargetConsumption() != 0 && tmp.getConsumption() > driver.getTargetConsumption()) {
                            getChartData().addValue(driver.getTargetConsumption(), LanguageTranslator.getString("fuel.consumption"), label);
                            getChartData().addValue(tmp.getConsumption() - driver.getTargetConsumption(), LanguageTranslator.getString("fuel.overconsumption"), label);
                        }
                        else {
                            getChartData().addValue(tmp.getConsumption(), LanguageTranslator.getString("fuel.consumption"), label);
                        }
                    }
                    else {
                        // Vehicle bars are labelled as registration number, a dash, then the
                        // vehicle code, and they never get an overconsumption part.
                        Vehicule vehicle = Vehicule.getVehicule(null, tmp.getVehicleId());
                        getChartData().addValue(tmp.getConsumption(), LanguageTranslator.getString("fuel.consumption"), vehicle.getRegistrationNumber()+" - "+vehicle.getCode());
                    }
                    
                    // These sums sit inside the try block. A row that throws while building its
                    // bar is printed and left out of both the chart and the agency totals.
                    totalKmAgency += tmp.getKm();
                    totalLitersAgency += tmp.getLiters();
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
            
            // Agency figure is total litres over total km, times 100, not an average of the rows:
            // 42 l over 600 km gives 7.0. If every row failed or the list is empty, totalKmAgency
            // is 0 and no agency bar is added to the chart.
            if(totalKmAgency != 0) {
                float consoAgency = (totalLitersAgency / totalKmAgency) * 100;
                getChartData().addValue(consoAgency, LanguageTranslator.getString("fuel.consumption"), LanguageTranslator.getString("fuel.agencyCons"));
            }
            
            // Above 14 rows the panel is given 30 pixels per row; for example 20 rows give a
            // height of 600 against the 420-pixel viewport, so the chart scrolls. Smaller lists
            // reset the size to 680 by 420. The revalidate call makes the scroll pane pick up the
            // new size.
            if(list.size() > 14) {
                TimsLogger.debug("Size = "+(list.size()*30)+" : "+getPnlConso().getPreferredSize());
                getPnlConso().setPreferredSize(new Dimension(680, list.size()*30));
                getPnlConso().revalidate();
                getPnlConsumption().repaint();
            }
            else {
                getPnlConso().setPreferredSize(new Dimension(680, 420));
                getPnlConso().revalidate();
            }
        }

        CategoryPlot plot = getChartConso().getCategoryPlot();
        // The consumption series is always added first for each label, so it is series 0 and shown
        // green. The overconsumption series, when present, is series 1 and shown red. The colours
        // are set again on every reload.
        plot.getRenderer(0).setSeriesPaint(0, new Color(97, 170, 78));
        plot.getRenderer(0).setSeriesPaint(1, new Color(255, 70, 78));

        //ajout d'une ligne indiquant la cible
        Marker marker = new ValueMarker(current.getTargetConsumption());
        // The line is drawn at the agency target read from current at reload time.
        marker.setLabel(LanguageTranslator.getString("consumption.target"));
        marker.setAlpha(0.8f); // To make the line transparent
        marker.setPaint(Color.RED);
        marker.setLabelPaint(Color.RED);
        marker.setLabelAnchor(RectangleAnchor.BOTTOM);
        // Old markers are cleared first so repeated reloads leave only one target line.
        plot.clearRangeMarkers();
        plot.addRangeMarker(marker);
    }

    /**
     * Stores the agency, shows its target in the text field and clears load so the next loadData
     * rebuilds the chart for this agency.
     */
    public void set(Agence current) {
        this.current = current;
        getTxtTarget().setText(String.valueOf(current.getTargetConsumption()));
        load = false;
    }

    /**
     * Moves the view back one month. Under pnlFilter's GridBagLayout the layout manager sets the
     * final bounds, so the rectangle given here does not decide where the button appears.
     */
    private JButton getBtnPrevMonth() {
        if(btnPrevMonth == null) {
            btnPrevMonth = new JButton();
            btnPrevMonth.setBorder(null);
            btnPrevMonth.setToolTipText(LanguageTranslator.getString("calendar.previousMonth"));
            btnPrevMonth.setBorderPainted(false);
            btnPrevMonth.setContentAreaFilled(false);
            btnPrevMonth.setFocusPainted(false);
            btnPrevMonth.setHorizontalTextPosition(SwingConstants.CENTER);
            btnPrevMonth.setIcon(getLeft());
            btnPrevMonth.setBounds(new Rectangle(1, 33, 25, 27));
            btnPrevMonth.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    addMonth(-1);
                }
            });
        }
        return btnPrevMonth;
    }

    /**
     * Moves the view forward one month, styled the same as the previous-month button.
     */
    private JButton getBtnNextMonth() {
        if(btnNextMonth == null) {
            btnNextMonth = new JButton();
            btnNextMonth.setBorder(null);
            btnNextMonth.setToolTipText(LanguageTranslator.getString("calendar.nextMonth"));
            btnNextMonth.setBorderPainted(false);
            btnNextMonth.setContentAreaFilled(false);
            btnNextMonth.setFocusPainted(false);
            btnNextMonth.setHorizontalTextPosition(SwingConstants.CENTER);
            btnNextMonth.setIcon(getRight());
            btnNextMonth.setBounds(new Rectangle(151, 33, 25, 27));
            btnNextMonth.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    addMonth(1);
                }
            });
        }
        return btnNextMonth;
    }
    
    /**
     * Moves the view back 12 months, which is one year.
     */
    private JButton getBtnPrevYear() {
        if(btnPrevYear == null) {
            btnPrevYear = new JButton();
            btnPrevYear.setBorder(null);
            btnPrevYear.setToolTipText(LanguageTranslator.getString("calendar.previousYear"));
            btnPrevYear.setBorderPainted(false);
            btnPrevYear.setContentAreaFilled(false);
            btnPrevYear.setFocusPainted(false);
            btnPrevYear.setHorizontalTextPosition(SwingConstants.CENTER);
            btnPrevYear.setIcon(getDLeft());
            btnPrevYear.setBounds(new Rectangle(25, 2, 25, 27));
            btnPrevYear.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    addMonth(-12);
                }
            });
        }
        return btnPrevYear;
    }
    
    /**
     * Moves the view forward 12 months, which is one year.
     */
    private JButton getBtnNextYear() {
        if(btnNextYear == null) {
            btnNextYear = new JButton();
            btnNextYear.setBorder(null);
            btnNextYear.setToolTipText(LanguageTranslator.getString("calendar.nextYear"));
            btnNextYear.setBorderPainted(false);
            btnNextYear.setContentAreaFilled(false);
            btnNextYear.setFocusPainted(false);
            btnNextYear.setHorizontalTextPosition(SwingConstants.CENTER);
            btnNextYear.setIcon(getDRight());
            btnNextYear.setBounds(new Rectangle(129, 2, 25, 27));
            btnNextYear.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    addMonth(12);
                }
            });
        }
        return btnNextYear;
    }
    
    /**
     * This method initializes txtTarget	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getTxtTarget() {
        // Holds the agency target as text; set fills it and save parses it.
        if (txtTarget == null) {
            txtTarget = new JTextField();
            txtTarget.setMinimumSize(new Dimension(70, 20));
            txtTarget.setPreferredSize(new Dimension(80, 20));
            txtTarget.setText("");
        }
        return txtTarget;
    }
    
    /**
     * This method initializes btnSave	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getBtnSave() {
        // Runs save, which validates the text before writing it.
        if (btnSave == null) {
            btnSave = new JButton();
            btnSave.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_save"))));
            btnSave.setPreferredSize(new Dimension(25, 25));
            btnSave.setToolTipText(LanguageTranslator.getString("button.save"));
            btnSave.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    save();
                }
            });
        }
        return btnSave;
    }
    
    /**
     * sauvegarde en base
     * 
     */
    public void save() {
        // Stops without writing if the text is not a float; check has already marked the field.
        if (!check()) {
            return;
        }

        // The parsed value goes to the agency. A false result shows an error dialog, and nothing
        // is shown on success.
        if(!current.compareAndUpdateConsumption(Fonctions.parseFloat(getTxtTarget().getText()))) {
            JOptionPane.showMessageDialog(this, LanguageTranslator.getString("message.saveError"), LanguageTranslator.getString("message.error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Controle de la validité des données
     * 
     * @return boolean
     */
    public boolean check() {
        // Only the float format is checked. An invalid value turns the field pink, sets an
        // explanatory tooltip and returns false.
        boolean toReturn = true;

        if (!Fonctions.isFloat(getTxtTarget().getText())) {
            getTxtTarget().setBackground(new Color(255, 192, 203));
            getTxtTarget().setToolTipText(LanguageTranslator.getString("generics.incorrectValue"));
            toReturn = false;
        }
        return toReturn;
    }

    /**
     * Each call builds a new icon from the class loader resource named in res.
     */
    private ImageIcon getRight() {
        return new ImageIcon(cl.getResource(res.getResourceString("icone_right")));
    }

    private ImageIcon getLeft() {
        return new ImageIcon(cl.getResource(res.getResourceString("icone_left")));
    }
    
    private ImageIcon getDRight() {
        return new ImageIcon(cl.getResource(res.getResourceString("icone_dright")));
    }
    
    private ImageIcon getDLeft() {
        return new ImageIcon(cl.getResource(res.getResourceString("icone_dleft")));
    }

    /**
     * Shifts currentDate by the given number of months and updates the label in "MMM yyyy" form,
     * an abbreviated month name and a four-digit year. The chart is not reloaded here.
     */
    private void addMonth(int nbMonths) {
        currentDate = ConversionTime.add(currentDate, Calendar.MONTH, nbMonths);
        lblMonth.setText(ConversionTime.dateToString(currentDate, "MMM yyyy"));
    }
}
