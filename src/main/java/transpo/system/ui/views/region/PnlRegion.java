/*
 * Shows a region's name, code and country in editable fields and, when the consumption module is
 * licensed, a pie chart of fuel consumption per agency over a begin–end date period. Components
 * are built lazily by getters that create each one on first call and return the same instance
 * after that, so every access goes through them. loadRegion fills the fields and clears the
 * inherited load flag. loadData then rebuilds the chart dataset once, only if CONSOMMATION data is
 * consultable, and sets the flag again. The arrow buttons move the period through nextPeriod, and
 * the refresh button reloads the chart for whatever dates are typed.
 */
package transpo.system.ui.views.region;

import fr.bradevio.component.JTextDate;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.FuelConsumption;
import fr.bradevio.data.bdd.Pays;
import fr.bradevio.data.bdd.Region;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;

import transpo.system.LicenceManager;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.Fmresources;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class PnlRegion extends ViewPanel implements Observer
{
	
	private JPanel pnlInfos = null;

	private JLabel lblName = null;
	private JTextField txtName = null;
	
	private JLabel lblCode = null;
	private JTextField txtCode = null;
	
	private JLabel lblCountry = null;
	private JComboBox cbCountry = null;
	private ChartPanel chartPanel = null;
	private JPanel pnlConso = null;
	private JFreeChart chartConso = null;
	/**
	 * Pie data keyed by agency description; the chart reads it directly, so clearing it or setting
	 * values here changes the drawn chart.
	 */
	private DefaultPieDataset dataset;

	private JButton btnPrevMonth = null;
	private JButton btnPrevYear = null;
	private JTextDate txtBegin = null;
	private JTextDate txtEnd = null;
	private JButton btnNextMonth = null;
	private JButton btnNextYear = null;
	private JButton btnUpdate = null;

    /**
     * Resolves the names of the arrow icons; the refresh icon name comes from Transport.res
     * instead.
     */
    private static final Fmresources res = new Fmresources();
    /**
     * Class loader that turns those resource names into icon URLs.
     */
    ClassLoader cl = getClass().getClassLoader();



	@Override
	public String getViewName() 
	{
		return LanguageTranslator.getString("generics.information");
	}

	@Override
	public void refresh()
	{
	}

	@Override
	public String getMnemo() 
	{
		return "";
	}

	@Override
	public void close() 
	{

	}

	/* (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public void update(Observable o, Object arg) 
	{
		// Registered on the translator in the constructor but only logs, so labels and tooltips
		// keep the language they were built with.
		TimsLogger.verbose("#"+getClass()+".update# a faire");
		
	}

	/**
	 * Constructeur par defaut
	 */
	public PnlRegion( )
	{
		super();
		LanguageTranslator.getInstance().addObserver(this);
		initialize();
	}
	
	private void initialize() 
	{
		this.setLayout(new GridBagLayout());
		// The info panel, which may itself hold the consumption panel, goes in the first row.
		this.add(getPnlInfos()		, Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1, -1, 18, null));
		
		// The second row holds the consumption panel only when the consumption module is licensed.
		if (LicenceManager.isModuleEnable(LicenceManager.MODULE_CONSUMPTION))
			this.add(getPnlConso(), Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 1, -1, 18, null));
	}
	
	private JPanel getPnlInfos() 
	{
		if (pnlInfos == null) 
		{
			pnlInfos = new JPanel();
			pnlInfos.setLayout(new GridBagLayout());
			
			GridBagConstraints l0c0 = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1, -1, -1, null);
			GridBagConstraints l0c1 = Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 1, -1, -1, null);
			GridBagConstraints l0c2 = Fonctions.getGridBagConstraints(2, 0, 1, 1, 1, 1, -1, -1, null);
			GridBagConstraints l0c3 = Fonctions.getGridBagConstraints(3, 0, 1, 1, 1, 1, -1, -1, null);
			GridBagConstraints l0c4 = Fonctions.getGridBagConstraints(4, 0, 1, 1, 1, 1, -1, -1, null);
			GridBagConstraints l0c5 = Fonctions.getGridBagConstraints(5, 0, 1, 1, 1, 1, -1, -1, null);
			
			GridBagConstraints l1c0 = Fonctions.getGridBagConstraints(0, 1, 1, 5, 1, 1, -1, -1, null);
			
			lblName = new JLabel(LanguageTranslator.getString("generics.name"));
			lblCode = new JLabel(LanguageTranslator.getString("generics.code"));
			lblCountry = new JLabel(LanguageTranslator.getString("generics.country"));
			
			pnlInfos.add(lblName, l0c0);
			pnlInfos.add(getTxtName(), l0c1);
			
			pnlInfos.add(lblCode, l0c2);
			pnlInfos.add(getTxtCode(), l0c3);
			
			pnlInfos.add(lblCountry, l0c4);
			pnlInfos.add(getCbCountry(), l0c5);
			
			
			// Besides the licence, the current connection must be allowed to consult CONSOMMATION
			// data.
			if (ConnexionSettings.getInstance().isConsultable("CONSOMMATION") && LicenceManager.isModuleEnable(LicenceManager.MODULE_CONSUMPTION))
				pnlInfos.add(getPnlConso(), l1c0);
		}
		return pnlInfos;
	}
	private JTextField getTxtName()
	{
		if(txtName == null) 
		{
			txtName = new JTextField();
			txtName.setPreferredSize(new java.awt.Dimension(200,25));
		}
		return txtName;
	}
	private JTextField getTxtCode() 
	{
		if(txtCode == null) 
		{
			txtCode = new JTextField();
			txtCode.setPreferredSize(new java.awt.Dimension(80,25));
		}
		return txtCode;
	}

	@SuppressWarnings("unchecked")
	private JComboBox getCbCountry() 
	{
		if (cbCountry == null) 
		{
			cbCountry = new JComboBox();
			// Model built from the country list, with a translated 'none' label passed in.
			cbCountry.setModel(new ComboBoxModel(Pays.getVector(), false, LanguageTranslator.getString("generics.none"))); 
		}
		return cbCountry;
	}

	private JPanel getPnlConso() 
	{
		if (pnlConso == null) 
		{
			pnlConso = new JPanel();
			pnlConso.setLayout(new GridBagLayout());
			
			GridBagConstraints l0c0 = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1, -1, -1, null);
			GridBagConstraints l0c1 = Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 1, -1, -1, null);
			GridBagConstraints l0c2 = Fonctions.getGridBagConstraints(2, 0, 1, 1, 1, 1, -1, -1, null);
			GridBagConstraints l0c3 = Fonctions.getGridBagConstraints(3, 0, 1, 1, 1, 1, -1, -1, null);
			GridBagConstraints l0c4 = Fonctions.getGridBagConstraints(4, 0, 1, 1, 1, 1, -1, -1, null);
			GridBagConstraints l0c5 = Fonctions.getGridBagConstraints(5, 0, 1, 1, 1, 1, -1, -1, null);
			
			GridBagConstraints l1c0 = Fonctions.getGridBagConstraints(0, 1, 1, 6, 1, 1, -1, -1, null);
			
			pnlConso.add(getBtnPrevMonth(), l0c0);
			pnlConso.add(getTxtBegin(), l0c1);
			pnlConso.add(getTxtEnd(), l0c2);
			pnlConso.add(getBtnNextMonth(), l0c3);
			pnlConso.add(getChartPanel(), l0c4);
			pnlConso.add(getBtnUpdate(), l0c5);
			pnlConso.add(getChartPanel(), l1c0);
		}
		return pnlConso;
	}

	private JPanel getChartPanel() 
	{
		if (chartPanel == null)
		{
			chartPanel = new ChartPanel(getChartConso());
		}
		return chartPanel;
	}

	private JFreeChart getChartConso() 
	{
		if (chartConso == null)
		{
			// No legend, tooltips on, no URLs; the slices come from the shared dataset, so the
			// chart stays empty until reloadConso fills it.
			chartConso = ChartFactory.createPieChart(LanguageTranslator.getString("fuel.consumption"), getDataset(),
					false, true, false);
			
			PiePlot plot = (PiePlot) chartConso.getPlot();
			// {0} is the agency key and {1} its consumption value, giving labels such as 'Agency =
			// 7.5 L/100km'.
			plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0} = {1} L/100km", NumberFormat.getNumberInstance(), NumberFormat.getNumberInstance()));
		}
		return chartConso;
	}

	private DefaultPieDataset getDataset() 
	{
		if (dataset == null) 
		{
			dataset = new DefaultPieDataset();
		}
		return dataset;
	}
	
	public void loadRegion(Region current) 
	{
		getTxtCode().setText(current.getCode());
		getTxtName().setText(current.getName());
		// The combo holds labels, so the region's country id is first mapped to its label through
		// the model, and that label is then selected.
		getCbCountry().setSelectedItem(((ComboBoxModel)getCbCountry().getModel()).getLabel(current.getCountryId()));
		
		// Clearing the flag makes the next loadData recompute the chart.
		load = false;
	}

	@Override
	public void loadData() 
	{
		// Runs at most once per loadRegion; later calls do nothing until the flag is cleared
		// again.
		if (!load) 
		{
			if( ConnexionSettings.getInstance().isConsultable("CONSOMMATION") ) 
			{
				reloadConso();
			}
			
			// Set even when consumption is not consultable, so the permission is not checked again
			// until the next loadRegion.
			load = true;
		}
	}

	private void reloadConso() 
	{
		// Emptied first so that agencies with no consumption in the new period do not keep old
		// slices.
		getDataset().clear();
		
		// Both bounds are taken from the text fields as they stand; loadTotal receives begin
		// before end.
		Date _day = getTxtEnd().getDate();
		Date _old = getTxtBegin().getDate();
		
		for (FuelConsumption current : FuelConsumption.loadTotal(0, 0, 0, _old, _day, 0, 0)) 
		{
			// Agencies that cannot be found are shown under the translated 'unknown' label.
			Agence agency = Agence.find(null, current.getAgencyId());
			String desc = agency == null ? LanguageTranslator.getString("generics.unknown") : agency.getDescription();
			TimsLogger.debug(current.getConsumption()+" for "+desc+" ("+current.getLiters()+" liters and "+current.getKm()+" km) ");
			// setValue replaces any existing slice with the same key, so two unknown agencies, or
			// two that share a description, show only the last consumption read.
			getDataset().setValue(agency == null ?LanguageTranslator.getString("generics.unknown") : agency.getDescription(),  current.getConsumption());
		}
		
	}

	private JTextDate getTxtBegin() 
	{
		if(txtBegin == null) 
		{
			txtBegin = new JTextDate();
			// Defaults to the first day of the current month, so together with txtEnd the initial
			// period runs from then to today.
			txtBegin.setText(ConversionTime.getFirstDayOfMonth(new Date(), ConversionTime.STRING).toString());
			txtBegin.setMinimumSize(new java.awt.Dimension(70,20));
			txtBegin.setPreferredSize(new java.awt.Dimension(80,20));
		}
		return txtBegin;
	}

	private JTextDate getTxtEnd() 
	{
		if(txtEnd == null) 
		{
			txtEnd = new JTextDate();
			// Today, formatted day/month/year.
			txtEnd.setText(ConversionTime.dateToString(new Date(), "dd/MM/yyyy"));
			txtEnd.setMinimumSize(new java.awt.Dimension(70,20));
			txtEnd.setPreferredSize(new java.awt.Dimension(80,20));
		}
		return txtEnd;
	}
	private JButton getBtnPrevMonth() 
	{
		if (btnPrevMonth == null) 
		{
			btnPrevMonth = new JButton();
			btnPrevMonth.setBorder(null);
			btnPrevMonth.setToolTipText(LanguageTranslator.getString("calendar.previousMonth"));
			btnPrevMonth.setBorderPainted(false);
			btnPrevMonth.setContentAreaFilled(false);
			btnPrevMonth.setFocusPainted(false);
			btnPrevMonth.setHorizontalTextPosition(SwingConstants.CENTER);
			btnPrevMonth.setIcon(getLeft());
			btnPrevMonth.setBounds(new java.awt.Rectangle(1,33,25,27));
			btnPrevMonth.addActionListener(new java.awt.event.ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					PnlRegion.this.nextPeriod(-1);
				}
			});
		}
		return btnPrevMonth;
	}
	
	private JButton getBtnNextMonth() 
	{
		if (btnNextMonth == null) 
		{
			btnNextMonth = new JButton();
			btnNextMonth.setBorder(null);
			btnNextMonth.setToolTipText(LanguageTranslator.getString("calendar.nextMonth"));
			btnNextMonth.setBorderPainted(false);
			btnNextMonth.setContentAreaFilled(false);
			btnNextMonth.setFocusPainted(false);
			btnNextMonth.setHorizontalTextPosition(SwingConstants.CENTER);
			btnNextMonth.setIcon(getRight());
			btnNextMonth.setBounds(new java.awt.Rectangle(151,33,25,27));
			btnNextMonth.addActionListener(new java.awt.event.ActionListener() 
			{
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) 
				{
					PnlRegion.this.nextPeriod(1);
				}
			});

		}
		return btnNextMonth;
	}
	
	private JButton getBtnUpdate() 
	{
		if (btnUpdate == null) 
		{
			btnUpdate = new JButton();
			// The icon name comes from Transport.res, unlike the arrow icons, which use this
			// class's res.
			btnUpdate.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_refresh"))));
			btnUpdate.setPreferredSize(new java.awt.Dimension(25,25));
			btnUpdate.setToolTipText(LanguageTranslator.getString("button.update"));
			btnUpdate.addActionListener(new java.awt.event.ActionListener() 
			{
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) 
				{
					// Reloads with the dates currently in the fields and leaves the load flag
					// alone, so edited dates take effect right away.
					PnlRegion.this.reloadConso();   
				}
			});
		}
		return btnUpdate;
	}


    private ImageIcon getRight() 
    {	
		// A new icon is created on each call; getResource returns null for a missing resource, and
		// ImageIcon(URL) then throws.
		return new ImageIcon(cl.getResource(res.getResourceString("icone_right")));
	}

    private ImageIcon getLeft() 
    {
    	return new ImageIcon(cl.getResource(res.getResourceString("icone_left")));
	}
    
    // Shifts the begin/end period backwards (direction < 0) or forwards, by calendar days
    private void nextPeriod(int direction) 
    {
		// Both bounds are read before either field changes, so nbDay below measures the old
		// period.
		Date _day = getTxtEnd().getDate();
		Date _old = getTxtBegin().getDate();
		
		if (direction < 0) 
		{
			// Going back, the new period ends on the day before the old one began.
			Date prev = ConversionTime.add(_old, 		Calendar.DATE, -1);
			int nbDay = ConversionTime.getDaysBetween(_old, _day);
			
			getTxtEnd().setDate(prev);
			
			// A span of 28 to 31 days is treated as a whole month. For example, a 31-day month
			// going back yields the previous month, from its first day to the day before the old
			// begin, which is that month's last day.
			if (27 < nbDay && nbDay < 32) 
			{
				getTxtBegin().setDate((Date) ConversionTime.getFirstDayOfMonth(prev, ConversionTime.DATE));
			}
			else 
			{
				getTxtBegin().setDate(ConversionTime.add(prev, Calendar.DATE, nbDay));
			}
		}
		else 
		{
			// Going forward, the new period starts on the day after the old one ended.
			Date next = ConversionTime.add(_day,		Calendar.DATE, 1);
			int nbDay = ConversionTime.getDaysBetween(_old, _day);

			getTxtBegin().setDate(next);

			// Whole-month case again: a period covering a full month moves to the next month, from
			// its first day to the date getLastDayOfMonth gives.
			if (27 < nbDay && nbDay < 32) 
			{
				getTxtEnd().setDate((Date) ConversionTime.getLastDayOfMonth(next, ConversionTime.DATE));
			}
			else 
			{
				getTxtEnd().setDate(ConversionTime.add(next, Calendar.DATE, -nbDay));
			}
		}
	}

}
