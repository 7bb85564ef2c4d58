/*
 * Shows one agency's vehicles (or drivers) on a tiled map, either as clustered last-known
 * positions or as one-day route tracks per selected vehicle. The panel owns the selected agency
 * and the shown day, and its widgets are built lazily by getters the first time they are needed.
 * set(Agence) must run first: it fills the vehicle and driver lists and clears the load flag. The
 * next loadData then centres the map and plots last positions. The day buttons only move
 * currentDate, and the update button replots the chosen vehicles' tracks for that day through
 * loadHistoric, replacing the map overlay each time.
 */
package transpo.system.ui.views.agence;

import fr.bradevio.component.JMultiListBox;
import fr.bradevio.component.model.MultiListBoxModel;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.GNSSPlace;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.DBObjectNotFoundException;
import fr.bradevio.jxmapviewer.viewer.ClusterWaypointPainter;
import fr.bradevio.jxmapviewer.viewer.DefaultTimsWaypoint;
import fr.bradevio.jxmapviewer.viewer.TimsWaypoint;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.MouseInputListener;

import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.input.CenterMapListener;
import org.jxmapviewer.input.PanKeyListener;
import org.jxmapviewer.input.PanMouseInputListener;
import org.jxmapviewer.input.ZoomMouseWheelListenerCursor;
import org.jxmapviewer.painter.CompoundPainter;
import org.jxmapviewer.painter.Painter;
import org.jxmapviewer.viewer.DayTrack;
import org.jxmapviewer.viewer.DefaultTileFactory;
import org.jxmapviewer.viewer.GeoPosition;
import org.jxmapviewer.viewer.RoutePainter;
import org.jxmapviewer.viewer.TileFactoryInfo;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.position.TimsTileFactoryInfo;
import transpo.system.ui.resources.Fmresources;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.tree.ArbreDonnees;
import transpo.system.util.Fonctions;

/**
 * Affichage de la position courante des véhicules d'une agence donnée
 * (et de la position des conducteurs si nécessaire)
 *
 */
public class PnlAgencyPosition extends ViewPanel implements Observer,
		DataListener {
	private static final long serialVersionUID = 1L;

	private JPanel pnlFilter = null;

	private JPanel pnlLeft = null;

	private JPanel pnlMap = null;

	private JPanel pnlInfos = null;

	/**
	 * Agency whose vehicles and drivers are shown; null until set(Agence) is called, and loadData
	 * and loadLastPos dereference it without a check.
	 */
	private Agence current = null;

	private JButton btnPrevDay = null;

	private JButton btnPrevWeek = null;

	private JLabel lblMonth = null;

	private JButton btnNextDay = null;

	private JButton btnNextWeek = null;

	private JButton btnUpdate = null;

	private JXMapViewer mapViewer = null;

	private JMultiListBox<Vehicule> mbVehicle = null;
	
	private JMultiListBox<Conducteur> mbDriver = null;

	/**
	 * Day being shown, truncated when the panel is built; loadHistoric queries from this value to
	 * one day later, and addDay shifts it.
	 */
	private Date currentDate = ConversionTime.dateTruncate(new Date());

	/**
	 * Shared by every instance to resolve the icon resource keys used by the four day buttons.
	 */
	private static final Fmresources res = new Fmresources();
	/**
	 * Class loader used by getRight, getLeft, getDRight and getDLeft to find the icon files named
	 * by res.
	 */
	ClassLoader cl = this.getClass().getClassLoader();

	@Override
	public String getViewName() {
		return LanguageTranslator.getString("position.title");
	}

	@Override
	public void refresh() {
	}

	@Override
	public void close() {
	}

	@Override
	public String getMnemo() {
		// No mnemonic: always returns an empty string.
		return "";
	}

	@Override
	public void changeUpdate(DataEvent dataEvent) {
		if (dataEvent instanceof BddEvent) {
			BddEvent e = (BddEvent) dataEvent;
			if (e.getTable().equals("t_conducteur")) {
			}
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		TimsLogger.debug("#" + this.getClass() + ".update# a faire");
	}
	
	public PnlAgencyPosition() {
		// ajoute ecouteur de langue
		LanguageTranslator.getInstance().addObserver(this);
		initialize();
		Transport.bdd.addDataListener(this);
	}
	
	private void initialize() {
		this.setLayout(new GridBagLayout());
		// Only pnlMap goes on this panel; the filter, info box and map all hang below it, built by
		// the nested lazy getters.
		this.add(getPnlMap(), Fonctions.getGridBagConstraints(0, 1, 1, 1, 1,
				1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, null));
	}
	
	private JPanel getPnlMap() {
		if (pnlMap == null) {
			pnlMap = new JPanel();
			pnlMap.setLayout(new GridBagLayout());
			// The left column takes no extra width (weights 0) and fills only vertically, so all
			// spare space goes to the map in column 1.
			pnlMap.add(getPnlLeft(), Fonctions.getGridBagConstraints(0, 0, 1, 1,
					0, 0, GridBagConstraints.VERTICAL,
					GridBagConstraints.NORTHWEST, new Insets(0, 5, 0, 0)));
			pnlMap.add(getMap(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 1,
					1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, new Insets(0, 0, 0, 0)));
		}
		return pnlMap;
	}
	
	private JPanel getPnlLeft() {
		if (pnlLeft == null) {
			pnlLeft = new JPanel();
			pnlLeft.setLayout(new GridBagLayout());
			// Fixes the column at 250 pixels wide; the zero height is overridden by the VERTICAL
			// fill.
			pnlLeft.setPreferredSize(new Dimension(250, 0));
			pnlLeft.setBorder(BorderFactory.createTitledBorder(null,
					LanguageTranslator.getString("position.title"), TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			pnlLeft.add(getPnlFilter(), Fonctions.getGridBagConstraints(0, 0, 1, 1,
					0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(
							0, 5, 0, 0)));
			pnlLeft.add(getPnlInfos(), Fonctions.getGridBagConstraints(0, 1, 1, 1,
					1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, new Insets(0, 3, 0, 3)));
		}
		return pnlLeft;

	}
	
	private JPanel getPnlInfos() {
		if (pnlInfos == null) {
			pnlInfos = new JPanel();
			pnlInfos.setLayout(new GridBagLayout());
			pnlInfos.setBorder(BorderFactory.createTitledBorder(null,
					LanguageTranslator.getString("position.infos"), TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));

		}
		return pnlInfos;
	}

	private JPanel getPnlFilter() {
		if (pnlFilter == null) {
			// lblMonth is created here rather than in its own getter, so addDay relies on this
			// method having run; the constructor ensures that through initialize.
			lblMonth = new JLabel(ConversionTime.dateToString(currentDate, "dd/MM/yyyy"), SwingConstants.CENTER);

			lblMonth.setPreferredSize(new Dimension(100, 30));
			lblMonth.setBorder(BorderFactory.createLineBorder(Color.BLACK));

			pnlFilter = new JPanel();
			pnlFilter.setLayout(new GridBagLayout());
			pnlFilter.setBorder(BorderFactory.createTitledBorder(null,
					LanguageTranslator.getString("generics.filter"), TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			pnlFilter.add(getBtnPrevWeek(), Fonctions.getGridBagConstraints(0, 0, 1, 1, 0, 0,
							GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
			pnlFilter.add(getBtnPrevDay(), Fonctions.getGridBagConstraints(1, 0, 1, 1, 0, 0,
							GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(0, 2, 0, 0)));
			pnlFilter.add(lblMonth, Fonctions.getGridBagConstraints(2, 0, 1, 1, 0, 0,
							GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(5, 5, 5, 5)));
			pnlFilter.add(getBtnNextDay(), Fonctions.getGridBagConstraints(3, 0, 1, 1, 0, 0,
							GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
			pnlFilter.add(getBtnNextWeek(), Fonctions.getGridBagConstraints(4, 0, 1, 1, 0, 0,
							GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(0, 2, 0, 0)));
			pnlFilter.add(getMbVehicle(), Fonctions.getGridBagConstraints(0, 1, 1, 5, 0, 0,
							GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(5, 5, 0, 0)));
			pnlFilter.add(getMbDriver(), Fonctions.getGridBagConstraints(0, 2, 1, 5, 0, 0,
							GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(5, 5, 5, 0)));
			pnlFilter.add(getBtnUpdate(), Fonctions.getGridBagConstraints(0, 3, 1, 5, 0, 0,
							GridBagConstraints.NONE, GridBagConstraints.CENTER, new Insets(0, 5, 0, 0)));
		}
		return pnlFilter;
	}

	private JButton getBtnUpdate() {
		if (btnUpdate == null) {
			btnUpdate = new JButton();
			btnUpdate.setIcon(new ImageIcon(this.getClass().getClassLoader()
					.getResource(Transport.res.getResourceString("icone_refresh"))));
			btnUpdate.setPreferredSize(new Dimension(25, 25));
			btnUpdate.setToolTipText(LanguageTranslator
					.getString("button.update"));
			btnUpdate.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Collects the ids ticked in the vehicle box into an exactly sized array.
					// loadHistoric then clears and re-ticks the same ids, and zooms to fit the
					// result.
					Vector<Integer> selection = getMbVehicle().getModel().getSelectedId(false);
					Integer[] selectedArray = new Integer[selection.size()];
					loadHistoric(true, selection.toArray(selectedArray));
				}
			});
		}
		return btnUpdate;
	}

	private JMultiListBox<Vehicule> getMbVehicle() {
		if (mbVehicle == null) {
			mbVehicle = new JMultiListBox<Vehicule>();
			mbVehicle.setPreferredSize(new Dimension(0, 25));
		}
		return mbVehicle;
	}
	private JMultiListBox<Conducteur> getMbDriver() {
		if (mbDriver == null) {
			mbDriver = new JMultiListBox<Conducteur>();
			mbDriver.setPreferredSize(new Dimension(0, 25));
			// The driver list is filled by set(Agence) but starts disabled; no code here enables
			// it.
			mbDriver.setEnabled(false);
		}
		return mbDriver;
	}
	private JXMapViewer getMap() {
		if (mapViewer == null) {
			mapViewer = new JXMapViewer();
			mapViewer.setPreferredSize(new Dimension(1200, 900));
			// With the global debug level at 1 or more, tile borders are drawn on the map.
			if (Transport.debug >= 1)
				mapViewer.setDrawTileBorders(true);

			// Tile server base URL can be overridden with the system property carto.server.url;
			// otherwise the built-in default is used.
			String tileServerURL = System.getProperty("carto.server.url",
					"https://tile.openstreetmap.org");
			TileFactoryInfo info = new TimsTileFactoryInfo(1, 19, 19,
					256, true, true, tileServerURL, // tile server URL(by default)
					"x", "y", "z");
			DefaultTileFactory tileFactory = new DefaultTileFactory(info);
			// Up to four tiles are fetched in parallel.
			tileFactory.setThreadPoolSize(4);
			mapViewer.setTileFactory(tileFactory);

			// Mouse interaction (zoom, center, move,...)
			MouseInputListener mouseListener = new PanMouseInputListener(
					mapViewer);
			mapViewer.addMouseListener(mouseListener);
			mapViewer.addMouseMotionListener(mouseListener);
			mapViewer.addMouseListener(new CenterMapListener(this.mapViewer));
			mapViewer.addMouseWheelListener(new ZoomMouseWheelListenerCursor(
					mapViewer));
			mapViewer.addKeyListener(new PanKeyListener(mapViewer));
		}
		return mapViewer;
	}

	@Override
	public void loadData() {
		// Runs only once per agency: set(Agence) clears load, and the first loadData after it
		// recentres and plots last positions.
		if (load == false) {
			// An agency with latitude exactly zero is treated as having no position, and the map
			// uses this fixed default point instead; zoomMap recentres on this address location
			// when nothing is found.
			if(current.getLatitude()==0) {
				getMap().setAddressLocation(new GeoPosition(45.4796633, 4.4463057));
			} else {
				getMap().setAddressLocation(new GeoPosition(current.getLatitude(),current.getLongitude()));
			}
			loadLastPos();
			load = true;
		}

	}
	/**
	 * 
	 * @param moveToFit  indique si la vue doit se resetter pour mettre tous les vehicules dedans
	 * @param vehicleIds
	 */
	public void loadHistoric(boolean moveToFit, Integer... vehicleIds) {
		// Passing ids replaces the vehicle box selection with exactly those ids; an empty call
		// leaves the current selection as it is.
		if (vehicleIds.length > 0) {
			getMbVehicle().clearSelection();
		}
		for(Integer id : vehicleIds) {
			getMbVehicle().addSelectedId(id);
		}
		// Only color[colorIdx % 7] is read, so tracks cycle through the first seven entries: the
		// eighth vehicle (index 7) gets index 0, red, again.
		Color[] color = { Color.red, Color.blue, Color.green, Color.CYAN, Color.gray, Color.orange, Color.MAGENTA, Color.pink };
		TimsLogger.debug("#PnlAgencyPosition# loadHistoric of "+vehicleIds.length+" markers");
		
		// Collects every point of every vehicle for zoomMap; being a Set, repeated coordinates
		// count once.
		Set<GeoPosition> track = new HashSet<GeoPosition>();
		List<Painter<JXMapViewer>> painters = new ArrayList<Painter<JXMapViewer>>();
		Vehicule current = null;
		// Fetches all points of the given vehicles from the start of currentDate up to the same
		// time the next day.
		ArrayList<GNSSPlace> toLoad = GNSSPlace.getGnssVehiclePlaces(Arrays.asList(vehicleIds),
				currentDate, ConversionTime.addDay(currentDate, 1));
		TimsLogger.debug("#PAP.loadHistoric# "+toLoad.size()+" points to load");
		List<GNSSPlace> one = new ArrayList<GNSSPlace>();
		int colorIdx = 0;
		for (GNSSPlace gnss : toLoad) {
			// Points are grouped by runs of equal vehicle id, so each vehicle's points must be
			// consecutive in toLoad; otherwise one vehicle yields several separate tracks. A
			// change of id closes the current run into a RoutePainter and starts a new list.
			if (current != null && current.getCleVehicule() != gnss.getVehicleId()) {
				TimsLogger.debug("PAP.loadHistoric# done for " + current.getId() + " [" + current.getRegistrationNumber()
						+ "]" + one.size() + " points. next is " + gnss.getVehicleId());
				RoutePainter toAdd = new RoutePainter(new DayTrack(current, one), color[colorIdx % 7]);
				colorIdx++;
				painters.add(toAdd);
				one = new ArrayList<GNSSPlace>();
				current = null;
			}
			// Looks up the vehicle for a new run; if the lookup throws, the stack trace is
			// printed, current stays null and the points are still added to the run.
			if (current == null) {
				try {
					current = Vehicule.getVehicule(null, gnss.getVehicleId());
				} catch (DBObjectNotFoundException e) {
					e.printStackTrace();
				}
			}
			one.add(gnss);
			TimsLogger.debug("#PAP.reloadMap# add " + gnss.getDriverId() + " "
					+ ConversionTime.dateToString(gnss.getPointTime(), "dd/MM/yyyy HH:mm") + " " + gnss.getLongitude()
					+ " " + gnss.getLatitude());
			GeoPosition gp = new GeoPosition(gnss.getLatitude(), gnss
					.getLongitude());
			track.add(gp);
		}
		// The loop closes a run only when the next vehicle starts, so the last vehicle's run is
		// turned into a painter here.
		RoutePainter toAdd = new RoutePainter(new DayTrack(current, one), color[colorIdx % 7]);
		colorIdx++;
		painters.add(toAdd);
		// With moveToFit false, the view keeps its current centre and zoom and only the overlay is
		// replaced.
		if (moveToFit) {
			zoomMap(track);

		}
		CompoundPainter<JXMapViewer> painter = new CompoundPainter<JXMapViewer>(
				painters);
		// Replaces any previous overlay, including the last-position clusters drawn by
		// loadLastPos.
		getMap().setOverlayPainter(painter);

	}
	/**
	 * charge la derniere postion connue des vehicules ou conducteurs
	 * 
	 */
	private void loadLastPos() {
		TimsLogger.debug("#PnlAgencyPosition# loadLastPos");
		Set<GeoPosition> track = new HashSet<GeoPosition>();
		Set<TimsWaypoint> waypoints = new HashSet<TimsWaypoint>();
		ArrayList<GNSSPlace> list;
		// A tree type of 1 selects drivers' last positions; any other value selects vehicles'.
		// Both are queried for the current agency and currentDate.
		if(ArbreDonnees.getInstance().getType() == 1) {
			list = GNSSPlace.getLastDriverPosition(current.getCleAgence(), 0, currentDate, null);
		} else {
			list = GNSSPlace.getLastVehiclePosition(current.getCleAgence(), 0, currentDate, null);
		}

		for (GNSSPlace gnss : list) {
			TimsLogger.debug("#PAP.reloadMap# add " + gnss.getDriverId() + " "
					+ ConversionTime.dateToString(gnss.getPointTime(), "dd/MM/yyyy HH:mm") + " " + gnss.getLongitude()
					+ " " + gnss.getLatitude());
			GeoPosition toAdd = new GeoPosition(gnss.getLatitude(), gnss.getLongitude());
			track.add(toAdd);
			// Each position becomes a waypoint; the shared HashSet keeps one entry for waypoints
			// it treats as equal.
			waypoints.add(new DefaultTimsWaypoint(gnss));			
        }
		ClusterWaypointPainter<TimsWaypoint> clusterWPPainter = new ClusterWaypointPainter<TimsWaypoint>();
		clusterWPPainter.setWaypoints(waypoints);
		// The cluster painter is told of each zoom change, so the grouping of waypoints is redone
		// at every zoom level.
		getMap().addPropertyChangeListener("zoom", clusterWPPainter);
		zoomMap(track);
		getMap().setOverlayPainter(clusterWPPainter);
	}

	private void zoomMap(Set<GeoPosition> track) {
		// With no points, the map returns to the address location set in loadData at zoom 8.
		// Otherwise zoomToBestFit frames every point, with 0.8 as its maximum fraction of the
		// view.
		if (track.size() == 0) {
			getMap().recenterToAddressLocation();
			getMap().setZoom(8);
		} else {
			getMap().zoomToBestFit(track, 0.8);
		}
	}

	/**
	 * Must be called before loadData. It stores the agency and rebuilds both list models from that
	 * agency's vehicles and drivers.
	 */
	public void set(Agence current) {
		this.current = current;
		getMbVehicle().setModel(
				new MultiListBoxModel<Vehicule>(Vehicule.loadList(Integer
						.valueOf(current.getCleAgence())), true));
		getMbDriver().setModel(
				new MultiListBoxModel<Conducteur>(Conducteur.loadList(Integer
						.valueOf(current.getCleAgence())), true));
		// force le rechargement des positions au prochain loadData
		load = false;
	}
	private JButton getBtnPrevWeek() {
		if (btnPrevWeek == null) {
			btnPrevWeek = new JButton();
			btnPrevWeek.setBorder(null);
			btnPrevWeek.setToolTipText(LanguageTranslator
					.getString("calendar.previousWeek"));
			btnPrevWeek.setBorderPainted(false);
			btnPrevWeek.setContentAreaFilled(false);
			btnPrevWeek.setFocusPainted(false);
			btnPrevWeek.setIcon(getDLeft());
			btnPrevWeek.setPreferredSize(new Dimension(25, 27));
			btnPrevWeek.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Moves the shown day back seven days; the label changes at once, but the map
					// changes only when the update button is pressed.
					addDay(-7);
				}
			});
		}
		return btnPrevWeek;
	}

	private JButton getBtnNextWeek() {
		if (btnNextWeek == null) {
			btnNextWeek = new JButton();
			btnNextWeek.setBorder(null);
			btnNextWeek.setToolTipText(LanguageTranslator
					.getString("calendar.nextWeek"));
			btnNextWeek.setBorderPainted(false);
			btnNextWeek.setContentAreaFilled(false);
			btnNextWeek.setFocusPainted(false);
			btnNextWeek.setIcon(getDRight());
			btnNextWeek.setPreferredSize(new Dimension(25, 27));
			btnNextWeek.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Moves the shown day forward seven days, with the same label-only effect as
					// the other day buttons.
					addDay(7);
				}
			});
		}
		return btnNextWeek;
	}

	private JButton getBtnPrevDay() {
		if (btnPrevDay == null) {
			btnPrevDay = new JButton();
			btnPrevDay.setBorder(null);
			btnPrevDay.setToolTipText(LanguageTranslator
					.getString("calendar.previousDay"));
			btnPrevDay.setBorderPainted(false);
			btnPrevDay.setContentAreaFilled(false);
			btnPrevDay.setFocusPainted(false);
			btnPrevDay.setIcon(getLeft());
			btnPrevDay.setPreferredSize(new Dimension(25, 27));
			btnPrevDay.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					addDay(-1);
				}
			});
		}
		return btnPrevDay;
	}

	private JButton getBtnNextDay() {
		if (btnNextDay == null) {
			btnNextDay = new JButton();
			btnNextDay.setBorder(null);
			btnNextDay.setToolTipText(LanguageTranslator
					.getString("calendar.nextDay"));
			btnNextDay.setBorderPainted(false);
			btnNextDay.setContentAreaFilled(false);
			btnNextDay.setFocusPainted(false);
			btnNextDay.setIcon(getRight());
			btnNextDay.setPreferredSize(new Dimension(25, 27));
			btnNextDay.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					addDay(1);
				}
			});
		}
		return btnNextDay;
	}

	private ImageIcon getRight() {
		// Each call builds a new icon from the resource path named by the icon_right key.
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

	private void addDay(int days) {
		// Shifts currentDate by a signed number of days (for example -7 or 1) and shows the result
		// as dd/MM/yyyy. It does not reload positions; loadHistoric reads currentDate on the next
		// update.
		currentDate = ConversionTime.add(currentDate, Calendar.DAY_OF_MONTH, days);
		lblMonth.setText(ConversionTime.dateToString(currentDate, "dd/MM/yyyy"));
	}
}
