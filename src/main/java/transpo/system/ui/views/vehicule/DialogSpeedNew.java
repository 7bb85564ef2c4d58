/*
 * Shows a modal chart of speeds for one day at a time, with the day picked from a list. The map
 * passed in goes from a day text to minute-of-day indexes, and each index holds
 * semicolon-separated speeds. load(null) fills the day list once from the map keys, and each
 * settled list selection calls load with that day to refill the single time series behind the
 * chart. The getters build the widgets lazily, and initialize must run before load because the
 * list model only exists once the content pane has been built.
 */
package transpo.system.ui.views.vehicule;

import fr.bradevio.conversion.ConversionTime;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Minute;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class DialogSpeedNew extends JDialog {
	private static final long serialVersionUID = 1L;
	
	/* Les widgets */
	private JPanel jContentPane = null;
	private JScrollPane jspList = null;
	private JList listeJour = null;
	private JFreeChart jfcVitesse = null;
	private TimeSeriesCollection tscVitesse = null;
	private TimeSeries tsVitesse = null;
	private ChartPanel cpVitesse = null;
	

	/* Les variables */
	private TreeMap<String, Hashtable<Integer, String>> vitesse = null;
	/**
	 * Backing model of the day list, created in getListeJour; load(null) appends to it, so it must
	 * already exist.
	 */
	private DefaultListModel model = null;			

	@Override
	public void dispose() {
		TimsLogger.verbose("#DialogSpeedNew.dispose()#");
		super.dispose();
	}

	/**
	 * Fenetre d'affichage des vitesses par jour
	 */
	public DialogSpeedNew(Frame owner, final TreeMap<String, Hashtable<Integer, String>> vitesse) {
		super(owner);
		TimsLogger.verbose("#DialogSpeedNew()#");
		
		this.vitesse = vitesse;

		this.initialize();
		
		this.load(null);
		// The dialog is modal, so this call blocks the constructor's caller until the dialog is
		// closed.
		this.setVisible(true);
	}
	
	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setModal(true);
		this.setSize(750, 400);

		this.setLocationRelativeTo(this.getParent());
		this.setTitle(LanguageTranslator.getString("generics.speed"));
		this.setContentPane(this.getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 */
	private JPanel getJContentPane() {
		if (this.jContentPane == null) {
			GridBagConstraints chartConstraints = new GridBagConstraints();
			chartConstraints.gridx = 1;
			chartConstraints.fill = GridBagConstraints.BOTH;
			chartConstraints.weightx = 1.0;
			chartConstraints.weighty = 1.0;
			chartConstraints.gridy = 0;
			
			GridBagConstraints listConstraints = new GridBagConstraints();
			listConstraints.fill = GridBagConstraints.BOTH;
			listConstraints.gridy = 0;
			// The list takes a weight of 0.15 of the spare width against 1.0 for the chart, so the
			// chart gets most of any extra width.
			listConstraints.weightx = 0.15;
			listConstraints.weighty = 0.0;
			listConstraints.insets = new Insets(5, 5, 5, 5);
			listConstraints.gridx = 0;
			
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(this.getJspList(), listConstraints);
			jContentPane.add(this.getCpVitesse(), chartConstraints);
		}
		return jContentPane;
	}
	
	private JScrollPane getJspList() {
		if (this.jspList == null) {
			jspList = new JScrollPane();
			this.jspList.setViewportView(this.getListeJour());
		}
		return this.jspList;
	}
	
	private JList getListeJour() {
		if (this.listeJour == null) {
			this.listeJour = new JList();
			this.model = new DefaultListModel();
			this.listeJour.setModel(this.model);
			this.listeJour.addListSelectionListener(new ListSelectionListener() {

				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Loads once the selection has settled, whether it came from the mouse or the
					// keyboard.
					if (!e.getValueIsAdjusting())
						DialogSpeedNew.this.load(DialogSpeedNew.this.getListeJour().getSelectedValue().toString());
				}
			});
		}
		return listeJour;
	}

	private JFreeChart getJfcVitesse() {
		if (jfcVitesse == null) {
			// Empty title, hour and speed axis labels, no legend, tooltips on and no URLs, drawn
			// from the collection that wraps the single speed series.
			jfcVitesse = ChartFactory.createTimeSeriesChart(
					"",
					LanguageTranslator.getString("generics.hour"),
					LanguageTranslator.getString("generics.speed"),
					getTscVitesse(),
					false,
					true,
					false
			);
		}
		return jfcVitesse;
	}

	private TimeSeriesCollection getTscVitesse() {
		if (tscVitesse == null) {
			tscVitesse = new TimeSeriesCollection(getTsVitesse());
		}
		return tscVitesse;
	}

	private TimeSeries getTsVitesse() {
		if (tsVitesse == null) {
			// The series uses Second periods, so each plotted point sits on one second of a given
			// minute.
			tsVitesse = new TimeSeries(LanguageTranslator.getString("generics.speed"), Second.class);
		}
		return tsVitesse;
	}

	private ChartPanel getCpVitesse() {
		if (cpVitesse == null) {
			cpVitesse = new ChartPanel(getJfcVitesse(), true);
			// Tooltips appear after 10 ms and stay for 10 seconds; with range zoom off, dragging
			// zooms only along the time axis.
			cpVitesse.setDismissDelay(10000);
			cpVitesse.setInitialDelay(10);
			cpVitesse.setReshowDelay(10);
			cpVitesse.setRangeZoomable(false);
			cpVitesse.setFillZoomRectangle(true);
		}
		return cpVitesse;
	}

	
	/**
	 * Chargement des donnes
	 */
	private void load(final String day) {
		if (day == null) {
			// Keys come in TreeMap order, which is lexical on the text, so "dd/MM/yyyy" days sort
			// by day number before month.
			Set<String> listeJour = this.vitesse.keySet();
			Iterator<String> it = listeJour.iterator();
			while (it.hasNext()) {
				String element = it.next();
				this.model.addElement(element);
			}
		} else {
			Hashtable<Integer, String> detailVitesse = this.vitesse.get(day);
			// A day that is not in the map returns before clearing, so the previous day's points
			// stay on the chart.
			if (detailVitesse == null) return;
			
			// Clearing first keeps the previous day's points out, and it avoids adding a period
			// the series already holds, which TimeSeries rejects.
			this.getTsVitesse().clear();
			
			// Calcul de la date du jour en cours
			Day dateJour = new Day(ConversionTime.stringToDate(day, "dd/MM/yyyy"));
			
			// i runs over the 1440 minutes of the day; a minute with no entry adds nothing.
			for (int i = 0; i < 24 * 60; i++) {
				String tmp = detailVitesse.get(i);
				if (tmp != null) {
					String[] tabVitesse = tmp.split(";");
					// With debug on, every value is plotted; otherwise only indexes 0, 2, 4 and so
					// on are plotted, which halves the points.
					for (int x = 0; x < tabVitesse.length; x = x + (Transport.debug >= 1 ? 1 : 2)) {
						// x becomes the second, and i splits into hour i / 60 and minute i - (i /
						// 60) * 60; for i = 605 and "30;32;35" with debug off, this adds 30 at
						// 10:05:00 and 35 at 10:05:02.
						this.getTsVitesse().add(new Second(x,new Minute(i - (i / 60) * 60, new Hour(i / 60, dateJour))), Integer.parseInt(tabVitesse[x]));
					}
				}
			}
		}
	}
}
