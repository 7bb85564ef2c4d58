/*
 * Vehicle tab that lists fuel consumptions between two dates typed in the filter row, with buttons
 * that open the consumption dialog. The owner calls setVehicle, then loadData, which reads the
 * list only once per vehicle. The refresh button and each showing of the dialog reread it with the
 * current dates. Components are built lazily by their getters, which the constructor calls once in
 * layout order.
 */
package transpo.system.ui.views.vehicule;

import fr.bradevio.component.JTextDate;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.FuelConsumption;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.modele.TMConsumption;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.DialogConsumption;
import transpo.system.util.Fonctions;

/**
 * Consumption tab of a vehicle: its fuel consumptions over a period, which can be opened for
 * change or completed with a new one, as the driver's consumption tab does for a driver.
 */
public class PnlVehicleConsumption extends ViewPanel {

	private static final long serialVersionUID = 1L;

	/** le vehicule actuellement affiché */
	private Vehicule current = null;

	private JPanel pnlFilter = null;
	private JTextDate txtBegin = null;
	private JTextDate txtEnd = null;
	private JButton btnRefresh = null;
	private JScrollPane jspTbl = null;
	private JTable tblConso = null;
	private JPanel pnlBtn = null;
	private JButton btnUpdateCons = null;
	private JButton btnAddCons = null;

	/**
	 * Three rows in one column: the filter and the buttons keep their preferred size at the left,
	 * while the table alone takes the extra room (weights 1, fill BOTH). The span arguments are
	 * height, then width.
	 */
	public PnlVehicleConsumption() {
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("consumption.details"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
		add(getPnlFilter(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
		add(getJspTbl(), Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, new Insets(0, 3, 0, 3)));
		add(getPnlBtn(), Fonctions.getGridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, new Insets(0, 3, 0, 3)));
	}

	@Override
	public String getViewName() {
		return LanguageTranslator.getString("generics.consumption");
	}

	@Override
	public void refresh() {
	}

	@Override
	public void close() {
	}

	@Override
	public String getMnemo() {
		return "";
	}

	/**
	 * The list is loaded once after each change of vehicle.
	 */
	@Override
	public void loadData() {
		// The load flag is cleared by setVehicle, so showing this tab twice on the same vehicle
		// does not query again.
		if (!load) {
			reloadConso();
			load = true;
		}
	}

	/**
	 * Reads nothing itself; the next loadData call does.
	 */
	public void setVehicle(Vehicule current) {
		this.current = current;
		load = false;
	}

	private void reloadConso() {
		// A new model replaces the old one on each call, built from the vehicle key and the dates
		// read from the fields at that moment; current must be set first, or getCleVehicule fails
		// on null.
		getTblConso().setModel(new TMConsumption(FuelConsumption.loadList(0, 0, current.getCleVehicule(), getTxtBegin().getDate(), getTxtEnd().getDate()), null));
		Fonctions.centrerTable(getTblConso());
	}

	/**
	 * Opens the consumption in the consumption dialog, or a new one for the current vehicle when it
	 * is null, then reloads the list.
	 */
	public void seeCons(FuelConsumption toShow) {
		DialogConsumption tmp = new DialogConsumption(MainFrameTransport.getInstance());
		if (toShow != null)
			tmp.setConsumption(toShow);
		else
			tmp.setVehicle(current);
		tmp.setVisible(true);
		// The list is reread once setVisible returns, so it follows what the dialog saved.
		reloadConso();
	}

	private JPanel getPnlFilter() {
		if (pnlFilter == null) {
			pnlFilter = new JPanel();
			pnlFilter.add(new JLabel(LanguageTranslator.getString("generics.from")));
			pnlFilter.add(getTxtBegin());
			pnlFilter.add(new JLabel(LanguageTranslator.getString("generics.to")));
			pnlFilter.add(getTxtEnd());
			pnlFilter.add(getBtnRefresh());
		}
		return pnlFilter;
	}

	/** By default the period runs from the first day of the current month to today. */
	private JTextDate getTxtBegin() {
		if (txtBegin == null) {
			txtBegin = new JTextDate();
			// The begin field gets the first day of today's month and the end field today, so a
			// panel opened on the 17th covers days 1 to 17 of that month.
			txtBegin.setText(ConversionTime.getFirstDayOfMonth(new Date(), ConversionTime.STRING).toString());
			txtBegin.setPreferredSize(new Dimension(80, 20));
		}
		return txtBegin;
	}

	private JTextDate getTxtEnd() {
		if (txtEnd == null) {
			txtEnd = new JTextDate();
			txtEnd.setText(ConversionTime.dateToString(new Date(), "dd/MM/yyyy"));
			txtEnd.setPreferredSize(new Dimension(80, 20));
		}
		return txtEnd;
	}

	private JButton getBtnRefresh() {
		if (btnRefresh == null) {
			btnRefresh = new JButton();
			// The icon path comes from the icone_refresh key of the program settings and is looked
			// up on the class path.
			btnRefresh.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_refresh"))));
			btnRefresh.setPreferredSize(new Dimension(25, 25));
			btnRefresh.setToolTipText(LanguageTranslator.getString("button.update"));
			btnRefresh.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Rereads with the dates now typed, without touching the load flag.
					reloadConso();
				}
			});
		}
		return btnRefresh;
	}

	private JScrollPane getJspTbl() {
		if (jspTbl == null) {
			jspTbl = new JScrollPane();
			jspTbl.setViewportView(getTblConso());
		}
		return jspTbl;
	}

	private JTable getTblConso() {
		if (tblConso == null) {
			tblConso = new JTable();
		}
		return tblConso;
	}

	/** The buttons are only there when the rights allow changing or adding consumptions. */
	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			pnlBtn = new JPanel();
			// Rights on CONSOMMATION are checked only when the panel is first built; a missing
			// right leaves the button out rather than showing it disabled.
			if (ConnexionSettings.getInstance().isModifiable("CONSOMMATION"))
				pnlBtn.add(getBtnUpdateCons());
			if (ConnexionSettings.getInstance().isAjoutable("CONSOMMATION"))
				pnlBtn.add(getBtnAdd());
		}
		return pnlBtn;
	}

	private JButton getBtnUpdateCons() {
		if (btnUpdateCons == null) {
			btnUpdateCons = new JButton();
			btnUpdateCons.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_loupe"))));
			btnUpdateCons.setPreferredSize(new Dimension(25, 25));
			btnUpdateCons.setToolTipText(LanguageTranslator.getString("button.update"));
			btnUpdateCons.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Nothing happens without a selection. The table has no row sorter, so the
					// selected view row is also the model row that getRow expects.
					if (getTblConso().getSelectedRow() != -1)
						seeCons(((TMConsumption) getTblConso().getModel()).getRow(getTblConso().getSelectedRow()));
				}
			});
		}
		return btnUpdateCons;
	}

	private JButton getBtnAdd() {
		if (btnAddCons == null) {
			btnAddCons = new JButton();
			btnAddCons.setIcon(new ImageIcon(getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_cliq"))));
			btnAddCons.setPreferredSize(new Dimension(25, 25));
			btnAddCons.setToolTipText(LanguageTranslator.getString("button.add"));
			btnAddCons.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// A null argument makes seeCons open a new consumption tied to the current
					// vehicle.
					seeCons(null);
				}
			});
		}
		return btnAddCons;
	}
}
