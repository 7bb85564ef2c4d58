/*
 * Draws a horizontal stacked bar chart of each driver's hours for the previous calendar month, and
 * offers a print button that runs the report with translation id "sh" for the current month. load
 * asks HourCalculator for a map from driver to a list of minute counts. createDataset turns the
 * first six counts into hours in six named series, createChart styles the plot with one colour per
 * series, and the resulting chart panel replaces the scroll pane's view, sized from the number of
 * drivers. The chart and the printed report therefore cover different months.
 */
package transpo.system.ui.views.widget;

import fr.bradevio.component.JPanelButton;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Report;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollPane;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleInsets;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;
import transpo.system.util.HourCalculator;

import transport.report.MasterReport;

public class DriverHourWidget extends TimsWidget implements DataListener {

	/**
	 * Series keys double as legend labels in the chart.
	 */
	private static final String HN_SERIES = "Heure normale";

	private static final String HNG_SERIES = "Heure normale (garantie)";

	private static final String H25_SERIES = "HS 25%";

	private static final String H25G_SERIES = "HS 25% (garantie)";

	private static final String H50_SERIES = "HS 50%";

	private static final String H50G_SERIES = "HS 50% (garantie)";

	/**
	 * These indices must match the order in which createDataset first adds the series, because
	 * DefaultCategoryDataset numbers series by insertion order and setSeriesPaint colours by that
	 * number.
	 */
	private static final int HN_SERIES_INDEX = 0;

	private static final int HNG_SERIES_INDEX = 1;

	private static final int H25_SERIES_INDEX = 2;

	private static final int H25G_SERIES_INDEX = 3;

	private static final int H50_SERIES_INDEX = 4;

	private static final int H50G_SERIES_INDEX = 5;

	private static final Color HN_COLOR = new Color(0, 153, 0);

	private static final Color HNG_COLOR = new Color(210, 255, 205);

	private static final Color H25_COLOR = new Color(245, 180, 51);

	private static final Color H25G_COLOR = new Color(255, 222, 155);

	private static final Color H50_COLOR = new Color(180, 0, 0);

	private static final Color H50G_COLOR = new Color(241, 188, 177);

	private JButton btnPrint = null;

	private JPanelButton pnlBtn = null;

	/**
	 * Replaced on every createChart call, so it always refers to the plot of the chart currently
	 * shown.
	 */
	private CategoryPlot plot;

	int HNC = 0;

	int HM125C = 0;

	int HS125C = 0;

	int HS150C = 0;

	int HNHC = 0;

	int HM125HC = 0;

	int HS125HC = 0;

	int HS150HC = 0;

	int hnG = 0;

	int he125G = 0;

	int hs125G = 0;

	int hs150G = 0;

	int hnC = 0;

	int he125C = 0;

	int hs125C = 0;

	int hs150C = 0;

	/**
	 * Created once; each load swaps its viewport view for a new chart panel.
	 */
	private JScrollPane jsp = null;

	@Override
	public void changeUpdate(DataEvent e) {
		if (e.getTable().equals("t_conducteur")) {
			if (e.getAction() == Constants.ACTION_TYPE.CREATE || e.getAction() == Constants.ACTION_TYPE.DELETE) {
			}
		}
	}

	public TimsWidget build() {
		initialize();
		BddTransport.getInstance().addDataListener(this);
		load();
		return this;
	}

	private void initialize() {
		setBorder(getBorder("dashboard.driverHour"));
		setLayout(new GridBagLayout());
		add(getJsp(), Fonctions.getGridBagConstraints(0, 0));
		// The button bar stretches horizontally with zero vertical weight, leaving extra height to
		// the chart.
		add(getPnlBtn(),
						Fonctions.getGridBagConstraints(0, 1, 1, 1, 1D, 0D, GridBagConstraints.HORIZONTAL, -1, null));
	}

	private JScrollPane getJsp() {
		if (jsp == null) {
			jsp = new JScrollPane();
		}
		return jsp;
	}

	private JPanelButton getPnlBtn() {
		if (pnlBtn == null) {
			pnlBtn = new JPanelButton(new JButton[] { getBtnPrint() });
		}
		return pnlBtn;
	}

	private JButton getBtnPrint() {
		if (btnPrint == null) {
			btnPrint = new JButton();
			btnPrint.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_print"))));
			btnPrint.setPreferredSize(new Dimension(35, 35));
			btnPrint.setToolTipText(LanguageTranslator.getString("button.driver.print"));
			btnPrint.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					print();
				}
			});
		}
		return btnPrint;
	}

	/**
	 * Rebuilds the whole chart on each call instead of updating the existing dataset.
	 */
	public void load() {
		TimsLogger.debug("#DriverHourWidget.load# load widget data");
		HashMap<Conducteur, ArrayList<Integer>> data = loadData();

		CategoryDataset dataset = createDataset(data);
		JFreeChart chart = createChart(dataset);
		chart.setPadding(new RectangleInsets(2, 0, 2, 0));
		ChartPanel chartPanel = new ChartPanel(chart);
		TimsLogger.debug(new StringBuilder("#DriverHourWidget.load#").append(data.size()).toString());
		// Heights scale with the number of drivers in the map, including those createDataset
		// leaves out: 10 drivers give a maximum of max(480, 400) = 480, a minimum of 250 and a
		// preferred size of 200 by 250; 20 drivers give 800 and 500.
		chartPanel.setMaximumDrawHeight(Math.max(480, (data.size() * 40)));
		chartPanel.setMinimumDrawHeight((data.size() * 25));
		chartPanel.setPreferredSize(new java.awt.Dimension(200, (data.size() * 25)));
		getJsp().setViewportView(chartPanel);
	}

	/**
	 * Covers the current month, unlike the chart, which shows the previous month.
	 */
	public void print() {
		Date firstDay = ConversionTime.getFirstDayOfMonth(null);
		Date lastDay = ConversionTime.getLastDayOfMonth(null);

		Report offenceReport = new Report();
		offenceReport.loadByTranslationId("sh");
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// SERVEUR receives HOME_PATH only when the URL property is set; otherwise it is an
			// empty string.
			if (System.getProperty("URL") != null) {
				params.put("SERVEUR", System.getProperty("HOME_PATH"));
			} else {
				params.put("SERVEUR", "");
			}
			params.put("DATE_DEBUT", ConversionTime.dateToString(firstDay, "dd/MM/yyyy"));
			params.put("DATE_FIN", ConversionTime.dateToString(lastDay, "dd/MM/yyyy"));
			params.put("NOM_SOC", null);

			params.put("BEGIN", firstDay);
			params.put("END", lastDay);
			params.put("RESOLUTION", 1);
			params.put("DETAIL", true);
			params.put("BRUTE", "1");

			params.put("OUT", "imprimer");

			MasterReport mr = null;
			// A class name of "NONE" selects the base MasterReport; any other name is loaded by
			// reflection and must have a no-argument constructor and extend MasterReport,
			// otherwise the cast fails and the generic catch below handles it.
			if (!offenceReport.getClassToLoad().equals("NONE")) {
				Class c = Class.forName(offenceReport.getClassToLoad());
				mr = (MasterReport) c.newInstance();
			} else {
				mr = new MasterReport();
			}
			mr.setValues(null, offenceReport, Agence.loadList(null, 0), Conducteur.loadList(), null, params);
			mr.process();
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			TimsLogger.warn("#ARUevOffence.printTbl()# error during report process");
			ex.printStackTrace();
		}
	}

	/**
	 * Bounds are the first and last days of the month before today, each passed through
	 * ConversionTime.dateTruncate before HourCalculator uses them.
	 */
	private HashMap<Conducteur, ArrayList<Integer>> loadData() {
		Date begin = ConversionTime.dateTruncate(ConversionTime.getFirstDayOfPreviousMonth(new Date()));
		Date end = ConversionTime.dateTruncate(ConversionTime.getLastDayOfPreviousMonth(new Date()));
		HourCalculator hours = new HourCalculator(begin, end);
		return hours.getData();
	}

	/**
	 * Each list must hold at least six minute counts, in the same order as the series indices. A
	 * driver whose first count is 0 is left out entirely, even if other counts are non-zero.
	 * Dividing by 60f converts minutes to hours, so 9030 minutes becomes 150.5. HashMap order is
	 * unspecified, so the order of the bars can change between loads.
	 */
	private CategoryDataset createDataset(HashMap<Conducteur, ArrayList<Integer>> data) {

		DefaultCategoryDataset result = new DefaultCategoryDataset();
		Set<Conducteur> d = data.keySet();
		for (Conducteur key : d) {
			ArrayList<Integer> values = data.get(key);
			// The category key is "name - first name", so two drivers with the same names share
			// one row, and the later addValue call replaces the earlier values.
			String driver = key.getNom() + " - " + key.getPrenom();
			if (values.get(0) == 0) {
				TimsLogger.debug(new StringBuilder("#DHW.createDataset# No data for ").append(driver).toString());
			} else {
				TimsLogger.debug(new StringBuilder("#DHW.createDataset# add data for ").append(driver).toString());

				result.addValue(values.get(0) / 60f, HN_SERIES, driver);
				result.addValue(values.get(1) / 60f, HNG_SERIES, driver);
				result.addValue(values.get(2) / 60f, H25_SERIES, driver);
				result.addValue(values.get(3) / 60f, H25G_SERIES, driver);
				result.addValue(values.get(4) / 60f, H50_SERIES, driver);
				result.addValue(values.get(5) / 60f, H50G_SERIES, driver);

				TimsLogger.debug(key.getNom() + " => " + data.get(key));
			}
		}
		return result;
	}

	private JFreeChart createChart(CategoryDataset dataset) {
		// create the plot
		plot = new CategoryPlot();

		// With the horizontal orientation, drivers run down the side and hours run along the axis
		// drawn at the bottom.
		plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
		plot.setOrientation(PlotOrientation.HORIZONTAL);

		// create the renderer
		StackedBarRenderer rend = new StackedBarRenderer();
		rend.setSeriesPaint(HN_SERIES_INDEX, HN_COLOR);
		rend.setSeriesPaint(HNG_SERIES_INDEX, HNG_COLOR);
		rend.setSeriesPaint(H25_SERIES_INDEX, H25_COLOR);
		rend.setSeriesPaint(H25G_SERIES_INDEX, H25G_COLOR);
		rend.setSeriesPaint(H50_SERIES_INDEX, H50_COLOR);
		rend.setSeriesPaint(H50G_SERIES_INDEX, H50G_COLOR);
		NumberFormat nf = NumberFormat.getInstance(Locale.FRENCH);
		nf.setMaximumFractionDigits(2);
		// The "{2}" pattern labels each segment with its value in French number format, up to two
		// decimals, so 150.5 is shown as 150,5.
		rend.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator("{2}", nf));
		rend.setBaseItemLabelsVisible(true);
		rend.setBaseItemLabelFont(new Font("Arial", Font.BOLD, 10));

		// Set the axis
		CategoryAxis catAxis = new CategoryAxis();
		catAxis.setUpperMargin(0.01);
		catAxis.setLowerMargin(0.01);
		catAxis.setCategoryMargin(.30);

		NumberAxis na = new NumberAxis();
		// The range is fixed from 0 to 250 hours rather than set from the data, so every load
		// keeps the same scale.
		na.setRange(0d, 250);

		// Set plots system
		plot.setDataset(dataset);
		plot.setDomainAxis(catAxis);
		plot.setRangeAxis(na);

		plot.setRenderer(rend);
		plot.getDomainAxis().setTickMarksVisible(true);

		// create the chart
		JFreeChart chart = new JFreeChart("", // the title for the chart
						JFreeChart.DEFAULT_TITLE_FONT, // the font for the title
						plot, // the plot for the chart
						true); // include a legend
		CategoryPlot categoryPlot = chart.getCategoryPlot(); // get a ref to the plot
		BarRenderer br = (BarRenderer) categoryPlot.getRenderer();
		// Caps each bar at 15% of the available axis length, so that with few drivers the bars do
		// not fill the whole panel.
		br.setMaximumBarWidth(.15);
		return chart;
	}
}
