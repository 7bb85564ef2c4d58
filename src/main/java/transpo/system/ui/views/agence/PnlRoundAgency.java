/*
 * Shows the round assignments of one agency over a chosen date range, as a table and a graph that
 * can be narrowed by day, driver, round type and vehicle. The header holds the date fields, the
 * load button and a table bound to a ModelRoundTab. The body holds four filter boxes above a
 * scrollable RoundGraphic. Loading reads the dates, rebuilds the day list and hands the fetched
 * assignments to the model. New data from the model triggers applyFilters, which sends the current
 * selections back to the model, and a selection reported by the model is drawn by the graph.
 */
package transpo.system.ui.views.agence;

import fr.bradevio.component.JMultiListBox;
import fr.bradevio.component.model.MultiListBoxModel;
import fr.bradevio.connexion.TimsSession;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.RoundAffectation;
import fr.bradevio.data.bdd.RoundType;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.listener.RoundTabListener;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.modele.ModelRoundTab;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * Implements RoundTabListener so the shared model can push new data and filtered selections back
 * into this view.
 */
public class PnlRoundAgency extends ViewPanel implements RoundTabListener{

	/* Constants */
	private static final long serialVersionUID = 1L;
	private static final String VIEW_NAME = LanguageTranslator.getString("generics.round");

	/* Attributs */
	private Agence agence = null;
	/* Pannel's headers */
	private JTextField txtBegin = null;
	private JTextField txtEnd = null;
	private JButton btnLoad = null;
	private JMultiListBox cbDrivers = null;
	private JMultiListBox cbRounds = null;
	private JMultiListBox cbVehicles = null;
	private JMultiListBox mbDays = null;
	/* Pannel's Body */
	private JPanel pnlPpl = null;
	private JPanel pnlBtn = null;
	private JPanel pnlFiltersGraph = null;
	private JScrollPane jspGraph = null;
	private RoundGraphic graph = null;
	private JButton btnImprimer = null;
	private JButton btnExport = null;
	/**
	 * Kept in step with the text of the begin and end fields by their setText overrides, and
	 * reread in load; getDays builds the day list from these two values.
	 */
	private Date begin = null;
	private Date end = null;
	private JPanel pnlFilter = null;
	private JPanel pnlHeader = null;
	private JPanel pnlStatistics = null;
	private JScrollPane jspStat = null;
	private JTable tblStat = null;
	/**
	 * Created once by getModel during initialize and shared by the statistics table, the loader
	 * and applyFilters; the last two read the field directly and rely on it being set first.
	 */
	private ModelRoundTab model = null;

	@Override
	public String getViewName() {
		return VIEW_NAME;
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
	 * Creates the panel for the given agency
	 */
	public PnlRoundAgency(Agence agence) {
		super();
		this.agence = agence;
		// The agency must be stored before initialize, because building the driver and vehicle
		// filter boxes reads its key.
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(600, 400);
		this.setLayout(new GridBagLayout());
		GridBagConstraints gcbPnlHeader = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, -1, null),
				gcbPnlPpl = Fonctions.getGridBagConstraints(0, 1, 1, 2, 1, 1, GridBagConstraints.BOTH, -1, null);
		// The header is built before the body: creating the begin and end fields sets both dates
		// through setText, and the day filter in the body calls getDays, which needs both dates.
		this.add(getPnlHeader(), gcbPnlHeader);
		this.add(getPnlPpl(), gcbPnlPpl);
		// Registers this panel so the model can call dataChanged and selectionChanged on it.
		getModel().addDataListener(this);
		// Records a visit under this class name in the session.
		TimsSession.getInstance().addVisit(getClass().getName());
	}

	/* Model */
	private ModelRoundTab getModel() {
		if (model == null) {
			model = new ModelRoundTab();
		}
		return model;
	}

	/* Header */
	private JPanel getPnlHeader() {
		if (pnlHeader == null) {
			GridBagConstraints gcbPnlFilter = Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.BOTH, -1, null),//
					gcbPnlStatistic = Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.BOTH, -1, null);
			pnlHeader = new JPanel();
			pnlHeader.setLayout(new GridBagLayout());
			pnlHeader.add(getPnlFilter(), gcbPnlFilter);
			pnlHeader.add(getPnlStatistics(), gcbPnlStatistic);
		}
		return pnlHeader;
	}

	private JPanel getPnlFilter() {
		if (pnlFilter == null) {
			GridBagConstraints gcbLblFrom = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NONE, -1, new Insets(5, 5, 0, 0)),//
					gcbTxtBegin = Fonctions.getGridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, -1, new Insets(5, 2, 0,
							2)),//
					gcbLblTo = Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NONE, -1, new Insets(5, 2, 0, 2)),//
					gcbTxtEnd = Fonctions.getGridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, -1, new Insets(5, 2, 0, 2)),//
					gcbBtnLoad = Fonctions.getGridBagConstraints(0, 2, 1, 2, 1, 0, GridBagConstraints.HORIZONTAL, -1, new Insets(5, 2, 0, 2));
			JLabel lblFrom = new JLabel(LanguageTranslator.getString("generics.from")), lblTo = new JLabel(LanguageTranslator
					.getString("generics.to"));
			pnlFilter = new JPanel();
			pnlFilter.setLayout(new GridBagLayout());
			pnlFilter
					.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("generics.filter"), TitledBorder.DEFAULT_JUSTIFICATION,
							TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlFilter.add(lblFrom, gcbLblFrom);
			pnlFilter.add(getTxtBegin(), gcbTxtBegin);
			pnlFilter.add(lblTo, gcbLblTo);
			pnlFilter.add(getTxtEnd(), gcbTxtEnd);
			pnlFilter.add(getBtnLoad(), gcbBtnLoad);
		}
		return pnlFilter;
	}

	private JPanel getPnlStatistics() {
		if (pnlStatistics == null) {
			GridBagConstraints gcbJspStat = Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, -1, new Insets(5, 0, 0,
					0));
			pnlStatistics = new JPanel();
			pnlStatistics.setLayout(new GridBagLayout());
			pnlStatistics.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("generics.synthesis"),
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlStatistics.add(getJspStat(), gcbJspStat);
		}
		return pnlStatistics;
	}

	private JScrollPane getJspStat() {
		if (jspStat == null) {
			jspStat = new JScrollPane();
			jspStat.setPreferredSize(new Dimension(0, 150));
			jspStat.setViewportView(getTblStat());
		}
		return jspStat;
	}

	private JTable getTblStat() {
		if (tblStat == null) {
			tblStat = new JTable();
			// The table shows whatever data the model holds, so it follows each load.
			tblStat.setModel(getModel());
			getModel().addTableModelListener(tblStat);
		}
		return tblStat;
	}

	private JTextField getTxtBegin() {
		if (txtBegin == null) {
			txtBegin = new JTextField() {

				private static final long serialVersionUID = 1L;

				@Override
				public void setText(String t) {
					// Every setText call, including the initial one below, reparses the text as
					// dd/MM/yyyy into begin before showing it, so the field and the date stay in
					// step whoever sets the text.
					begin = ConversionTime.stringToDate(t, "dd/MM/yyyy");
					super.setText(t);
				}
			};
			txtBegin.setPreferredSize(new Dimension(70, 20));
			// Defaults to the first day of the current month.
			txtBegin.setText(ConversionTime.getFirstDayOfMonth(new Date(), ConversionTime.STRING).toString());
			txtBegin.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// A click opens the calendar picker on this field.
					Fonctions.afficheCalendrier(txtBegin);
				}
			});
		}
		return txtBegin;
	}

	private JTextField getTxtEnd() {
		if (txtEnd == null) {
			txtEnd = new JTextField() {

				private static final long serialVersionUID = 1L;

				@Override
				public void setText(String t) {
					end = ConversionTime.stringToDate(t, "dd/MM/yyyy");
					super.setText(t);
				}
			};
			txtEnd.setPreferredSize(new Dimension(70, 20));
			// Defaults to seven days after the begin field's text; calling getTxtBegin makes sure
			// the begin field exists first. A begin on the 1st gives an end on the 8th.
			txtEnd.setText(ConversionTime.addDay(getTxtBegin().getText(), "dd/MM/yyyy", 7));
			txtEnd.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					Fonctions.afficheCalendrier(txtEnd);
				}
			});
		}
		return txtEnd;
	}

	private JButton getBtnLoad() {
		if (btnLoad == null) {
			btnLoad = new JButton();
			btnLoad.setText(LanguageTranslator.getString("button.load"));
			btnLoad.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Reloads from the current field values on each press, regardless of the flag
					// used by loadData.
					load();
				}
			});
		}
		return btnLoad;
	}

	@Override
	public void loadData() {
		// Loads only on the first call after construction or after setAgence reset the flag, so
		// showing the view again does not refetch.
		if (!load) {
			load();
			load = true;
		}
	}

	/**
	 * Set agency of this panel
	 * 
	 * @param agence - The new agency
	 */
	public void setAgence(Agence agence) {
		// The round-type list is left as is, since it is loaded without an agency key. The new
		// agency's assignments appear only when load runs again, on the next loadData call or a
		// press of the load button.
		this.agence = agence;
		// The driver and vehicle lists are rebuilt from the new agency's key, and the flag is reset.
		getCbDrivers().setModel(new MultiListBoxModel<Conducteur>(Conducteur.loadList(Integer.valueOf(agence.getCleAgence())), true));
		getCbVehicles().setModel(new MultiListBoxModel<Vehicule>(Vehicule.loadList(Integer.valueOf(agence.getCleAgence())), true));
		load = false;
	}

	private void load() {
		Transport.ps.startOperation();
		// Both dates are reread from the fields here, so the check below compares the text
		// currently shown.
		begin = ConversionTime.stringToDate(getTxtBegin().getText(), "dd/MM/yyyy");
		end = ConversionTime.stringToDate(getTxtEnd().getText(), "dd/MM/yyyy");
		// Equal dates pass this check; that range then yields no days, since getDays stops before
		// end.
		if (begin.after(end)) {
			JOptionPane.showMessageDialog(this, LanguageTranslator.getString("monitoring.dateError"),
					LanguageTranslator.getString("message.inputError"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The day filter is rebuilt for the new range, and its selection reset to index 1, before
		// setData, so any filtering triggered by the new data sees the new days.
		getMbDays().setModel(new MultiListBoxModel<Date>(getDays(), true));
		getMbDays().getModel().clearSelection();
		getMbDays().getModel().addSelectedIndex(1);
		// Hands the assignments loaded for this agency and range to the model, together with the
		// range itself.
		model.setData(RoundAffectation.loadList(agence.getCleAgence(), 0, 0, begin, end, "ROUND_DATE"), begin, end);
		Transport.ps.endOperation(PerformanceScanner.READING, "round agency");
	}

	/* Body */
	private JPanel getPnlPpl() {
		if (pnlPpl == null) {
			pnlPpl = new JPanel();
			pnlPpl.setLayout(new GridBagLayout());
			pnlPpl.add(getPnlFiltersGraph(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.BOTH,
					GridBagConstraints.NORTH, null));
			pnlPpl.add(getJspGraph(), Fonctions.getGridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTH, null));
			pnlPpl.add(getPnlBtn(), Fonctions.getGridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH, null));
		}
		return pnlPpl;
	}

	private JPanel getPnlFiltersGraph() {
		if (pnlFiltersGraph == null) {
			pnlFiltersGraph = new JPanel();
			pnlFiltersGraph.setLayout(new GridBagLayout());
			pnlFiltersGraph.add(getMbDays(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.NORTH,
					null));
			pnlFiltersGraph.add(getCbDrivers(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.BOTH,
					GridBagConstraints.NORTH, null));
			pnlFiltersGraph.add(getCbRound(), Fonctions.getGridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.NORTH,
					null));
			pnlFiltersGraph.add(getCbVehicles(), Fonctions.getGridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.BOTH,
					GridBagConstraints.NORTH, null));
		}
		return pnlFiltersGraph;
	}

	private Vector<Date> getDays() {
		Vector<Date> toReturn = new Vector<Date>();
		// The end date is excluded: with begin on the 1st and end on the 8th the loop adds the 1st
		// through the 7th, seven dates, and stops when the cursor reaches the 8th. The cursor
		// starts from a new Date holding begin's time, so the begin field's own object is not the
		// one added to the list.
		for (Date tmpBegin = new Date(begin.getTime()); tmpBegin.before(end); tmpBegin = ConversionTime.addDay(tmpBegin, 1)) {
			toReturn.add(tmpBegin);
		}
		return toReturn;
	}

	private JMultiListBox getMbDays() {
		if (mbDays == null) {
			mbDays = new JMultiListBox();
			// First built during initialize from the default range that the date fields set; load
			// replaces this model on each run.
			mbDays.setModel(new MultiListBoxModel<Date>(getDays(), true));
			mbDays.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					TimsLogger.verbose("#PnlRoundAgency.getMbDays()# popup will be shadowed");
					// Filtering runs when the popup closes, so several entries ticked while it is
					// open lead to a single applyFilters call.
					applyFilters();
				}

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});
		}
		return mbDays;
	}

	private JMultiListBox getCbDrivers() {
		if (cbDrivers == null) {
			cbDrivers = new JMultiListBox();
			// The driver list is fetched for the agency key when the box is created; setAgence
			// swaps in a new model for another agency.
			cbDrivers.setModel(new MultiListBoxModel<Conducteur>(Conducteur.loadList(Integer.valueOf(agence.getCleAgence())), true));
			cbDrivers.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					TimsLogger.verbose("#PnlRoundAgency.getCbDrivers()# popup will be shadowed");
					applyFilters();
				}

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});
		}
		return cbDrivers;
	}

	private JMultiListBox getCbRound() {
		if (cbRounds == null) {
			cbRounds = new JMultiListBox();
			// Round types are loaded with a null argument, with no agency key passed, so setAgence
			// leaves this list unchanged.
			cbRounds.setModel(new MultiListBoxModel<RoundType>(RoundType.loadList(null), true));
			cbRounds.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					TimsLogger.verbose("#PnlRoundAgency.getCbRound()# popup will be shadowed");
					applyFilters();
				}

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});
		}
		return cbRounds;
	}

	private JMultiListBox getCbVehicles() {
		if (cbVehicles == null) {
			cbVehicles = new JMultiListBox();
			// Built from the agency key in the same way as the driver list, and replaced by
			// setAgence in the same way.
			cbVehicles.setModel(new MultiListBoxModel<Vehicule>(Vehicule.loadList(Integer.valueOf(agence.getCleAgence())), true));
			cbVehicles.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					TimsLogger.verbose("#PnlRoundAgency.getCbVehicles()# popup will be shadowed");
					applyFilters();
				}

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});
		}
		return cbVehicles;
	}

	private JScrollPane getJspGraph() {
		if (jspGraph == null) {
			jspGraph = new JScrollPane();
			// The graph is this scroll pane's only view, so a graph larger than the body scrolls
			// inside it.
			jspGraph.setViewportView(getGraph());
		}
		return jspGraph;
	}

	private RoundGraphic getGraph() {
		if (graph == null) {
			graph = new RoundGraphic();
		}
		return graph;
	}

	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.insets = new Insets(0, 0, 5, 0);
			GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
			gridBagConstraints41.insets = new Insets(0, 0, 5, 5);
			pnlBtn = new JPanel();
			pnlBtn.setLayout(new GridBagLayout());
		}
		return pnlBtn;
	}

	private JButton getBtnImprimer() {
		if (btnImprimer == null) {
			btnImprimer = new JButton();
			// Only the label is set here; no action is attached in this method.
			btnImprimer.setText(LanguageTranslator.getString("button.print"));
		}
		return btnImprimer;
	}

	private JButton getBtnExport() {
		if (btnExport == null) {
			btnExport = new JButton();
			btnExport.setText(LanguageTranslator.getString("button.export"));
		}
		return btnExport;
	}

	@Override
	public void selectionChanged(Vector<RoundAffectation> newSelection) {
		// Redraws the graph from the selection the model reports; the second argument is passed as
		// null.
		getGraph().initialiser(newSelection, null);
	}

	@Override
	public void dataChanged(Vector<RoundAffectation> newData) {
		// New data is narrowed at once by the filters already selected, so the graph follows a
		// load without any filter popup being reopened.
		applyFilters();
	}

	/**
	 * Applies the selected days, round types, drivers and vehicles to the model
	 */
	@SuppressWarnings("unchecked")
	public void applyFilters() {
		// The vehicle, driver and round-type boxes return the ids of their checked entries, while
		// the day box returns the selected Date items themselves. The model receives them in the
		// order days, round types, drivers, vehicles, which is the reverse of the order they are
		// read here.
		Vector<Integer> vehicle = (Vector<Integer>) getCbVehicles().getModel().getSelectedId(true);
		Vector<Integer> driver = (Vector<Integer>) getCbDrivers().getModel().getSelectedId(true);
		Vector<Integer> roundType = (Vector<Integer>) getCbRound().getModel().getSelectedId(true);
		Vector<Date> days = getMbDays().getModel().getSelectedItems();
		model.selectionFilters(days, roundType, driver, vehicle);
	}
}
