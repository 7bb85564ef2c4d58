/*
 * Builds a dashboard laid out as a two-row grid of widgets. The default widgets depend on the
 * licence level, and the saved per-user choices, looked up by the connected user's key, replace
 * them slot by slot. Each slot gets a small change button. Releasing the mouse on that button
 * opens a shared popup. Submitting the popup inserts, updates or deletes the saved choice for that
 * slot, then rebuilds the whole grid through initialize. reload asks the current widgets to fetch
 * their data again.
 */
package transpo.system.ui.views;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.bdd.MainPanelFault;
import fr.bradevio.data.bdd.UserWidget;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.MouseInfo;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import transpo.system.LicenceManager;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.modele.TMMainPanelFault;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.widget.ConflictWidget;
import transpo.system.ui.views.widget.DriverCardExpirationWidget;
import transpo.system.ui.views.widget.DriverDownloadWidget;
import transpo.system.ui.views.widget.TimsWidget;
import transpo.system.ui.views.widget.VehicleDownloadWidget;
import transpo.system.ui.views.widget.WidgetFactory;

/**
 * Panel d'accueil.
 */
public class PnlAccueil extends ViewPanel {

  private static final long serialVersionUID = 1L;

  private static String STRING_NO_DL = "1970-01-01 00:00:00.0";

  private JButton boutonDepassement = null;

  private JButton boutonAbsences = null;

  private JPanel panelDepassement = null;

  private JPanel panelAbsences = null;

  private JPanel pnlFault = null;

  private JScrollPane jspFault = null;

  private JTable tblFault = null;

  /**
   * One change button per slot. Four fits the largest default list: driver, conflict, vehicle and
   * card expiration under the exploitation licence.
   */
  JButton btnEdit[] = new JButton[4];

  /**
   * Ordered slots. Index i holds the widget for the saved position i+1, because positions are
   * 1-based.
   */
  ArrayList<TimsWidget> timsWidget = null;

  private void
      initialize() {
    // Clears the old widgets first, so that a rebuild triggered from submitPopup replaces the grid
    // instead of appending to it.
    removeAll();

    timsWidget = new ArrayList<TimsWidget>();

    GridLayout gridLayout = new GridLayout();

    // With rows set to a non-zero value, GridLayout ignores the column count and derives it from
    // the number of components. For example, two widgets give 2 rows by 1 column.
    gridLayout.setRows(2);
    gridLayout.setColumns(2);
    setLayout(gridLayout);
    // Default order with the exploitation licence: 1 driver download, 2 conflict, 3 vehicle
    // download, 4 card expiration. Without that licence: 1 driver download, 2 vehicle download.
    timsWidget.add(new DriverDownloadWidget());
    // on instancie le widget
    if (LicenceManager.isExploitationLevel()) {
      TimsWidget tt = new ConflictWidget();
      // This placeholder button is replaced by a BtnChange in the build loop below.
      tt.setBtnEdit(new JButton("ee"));
      timsWidget.add(tt);
    }

    TimsWidget tt = new VehicleDownloadWidget();
    tt.setBtnEdit(new JButton("ee"));
    timsWidget.add(tt);
    if (LicenceManager.isExploitationLevel())
      timsWidget.add(new DriverCardExpirationWidget());

    // ici on charge
    ArrayList<UserWidget> widgets = UserWidget.getList(ConnexionSettings.getInstance()
        .getUserCle());

    // Saved choices can only replace existing slots, never add new ones. Entries with widget id 0
    // are skipped, as are positions above the list size. Positions must be at least 1, because
    // they are shifted to zero-based indexes. For example, position 3 with four defaults replaces
    // the vehicle widget at index 2.
    for (UserWidget widget : widgets) {
      if (widget.getWidgetId() != 0 && widget.getPosition() <= timsWidget.size())
        timsWidget.set(widget.getPosition() - 1, WidgetFactory.getWidget(widget.getWidgetId()));
    }
    // puis on build
    int x = 0;
    for (TimsWidget toAdd : timsWidget) {
      // The button gets x+1, so its index equals the saved position of the widget it sits on.
      btnEdit[x] = new BtnChange(x + 1);
      toAdd.setBtnEdit(btnEdit[x]);
      add(toAdd.build(), null);
      x++;
    }
    // Lays the panel out again after the components were removed and added.
    validate();
  }

  /**
   * Appends after the grid without registering the widget in timsWidget, so reload does not reach
   * it.
   */
  public void addWidget(TimsWidget widget) {
    add(widget.build());
  }

  @Override
  public String getViewName() {
    return LanguageTranslator.getString("dashboard.title");
  }

  @Override
  public void refresh() {

  }

  @Override
  public String getMnemo() {
    return "";
  }

  @Override
  public void close() {

  }

  @Override
  public void loadData() {
    // Only sets the inherited load flag; widget data is loaded through reload.
    if (!load) {
      load = true;
    }
  }

  public PnlAccueil() {
    initialize();
  }

  public void reload() {

    // Uses the widgets of the latest initialize, since each rebuild creates new instances.
    for (TimsWidget toAdd : timsWidget) {
      toAdd.load();
    }

  }

  private JButton getBoutonDepassement() {
    // Created on the first call and reused afterwards, like the other lazy getters below.
    if (boutonDepassement == null) {
      boutonDepassement = new JButton();
      boutonDepassement.setText("Depassement d'heures");
      boutonDepassement.addActionListener(new java.awt.event.ActionListener() {

        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {

        }
      });
    }
    return boutonDepassement;
  }

  private JButton getBoutonAbsences() {
    if (boutonAbsences == null) {
      boutonAbsences = new JButton();
      boutonAbsences.setText("Absences injustifiées");
      boutonAbsences.addActionListener(new java.awt.event.ActionListener() {

        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {

        }
      });
    }
    return boutonAbsences;
  }

  /**
   * This method initializes panelDepassement
   * @return javax.swing.JPanel
   */
  private JPanel getPanelDepassement() {
    if (panelDepassement == null) {
      // Places the button at column 0, row 1, anchored to the bottom with a 5-pixel bottom gap.
      // The weights let the cell absorb extra space.
      GridBagConstraints depassementConstraints = new GridBagConstraints();
      depassementConstraints.gridx = 0;
      depassementConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
      depassementConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
      depassementConstraints.weightx = 1.0D;
      depassementConstraints.weighty = 1.0D;
      depassementConstraints.gridy = 1;
      panelDepassement = new JPanel();
      panelDepassement.setBorder(BorderFactory.createTitledBorder("Depassement de contrat"));
      panelDepassement.setLayout(new GridBagLayout());
      panelDepassement.add(getBoutonDepassement(), depassementConstraints);
    }
    return panelDepassement;
  }

  /**
   * This method initializes panelAbsences
   * @return javax.swing.JPanel
   */
  private JPanel getPanelAbsences() {
    if (panelAbsences == null) {
      GridBagConstraints originConstraints = new GridBagConstraints();
      originConstraints.gridx = 0;
      originConstraints.gridy = 0;
      GridBagConstraints anchorConstraints = new GridBagConstraints();
      anchorConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
      anchorConstraints.gridy = 0;
      anchorConstraints.gridx = 0;
      GridBagConstraints cornerConstraints = new GridBagConstraints();
      cornerConstraints.gridx = 0;
      cornerConstraints.gridy = 0;
      // Places the button at column 1, row 2, anchored to the bottom with a 5-pixel bottom gap.
      GridBagConstraints absencesConstraints = new GridBagConstraints();
      absencesConstraints.gridx = 1;
      absencesConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
      absencesConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
      absencesConstraints.weightx = 1.0D;
      absencesConstraints.weighty = 1.0D;
      absencesConstraints.gridy = 2;
      panelAbsences = new JPanel();
      panelAbsences.setBorder(BorderFactory.createTitledBorder("Absences non renseignées"));
      panelAbsences.setLayout(new GridBagLayout());
      panelAbsences.add(getBoutonAbsences(), absencesConstraints);
    }
    return panelAbsences;
  }

  /**
   * This method initializes pnlFault
   * @return javax.swing.JPanel
   */
  private JPanel getPnlFault() {
    if (pnlFault == null) {
      GridBagConstraints faultConstraints = new GridBagConstraints();
      // The scroll pane fills all space in the single cell, so the table grows with the bordered
      // panel.
      faultConstraints.fill = java.awt.GridBagConstraints.BOTH;
      faultConstraints.gridy = 0;
      faultConstraints.weightx = 1.0;
      faultConstraints.weighty = 1.0;
      faultConstraints.gridx = 0;
      pnlFault = new JPanel();
      pnlFault.setBorder(BorderFactory.createTitledBorder(LanguageTranslator
          .getString("dashboard.driverFault")));
      pnlFault.setLayout(new GridBagLayout());
      pnlFault.setPreferredSize(new java.awt.Dimension(284, 83));
      pnlFault.add(getJspFault(), faultConstraints);
    }
    return pnlFault;
  }

  /**
   * This method initializes jspFault
   * @return javax.swing.JScrollPane
   */
  private JScrollPane getJspFault() {
    if (jspFault == null) {
      jspFault = new JScrollPane();
      jspFault.setViewportView(getTblFault());
    }
    return jspFault;
  }

  /**
   * This method initializes tblFault
   * @return javax.swing.JTable
   */
  private JTable getTblFault() {
    if (tblFault == null) {
      tblFault = new JTable();
      // The fault list is read once, when the table is first requested, using the arguments 0,
      // null and null.
      tblFault.setModel(new TMMainPanelFault(MainPanelFault.loadList(0, null, null)));
    }
    return tblFault;
  }

  /**
   * Change button for one grid slot. The index it holds is the 1-based position used to match
   * UserWidget records.
   */
  class BtnChange extends JButton implements PopupCaller {

    private int index = 1;

    public BtnChange(int index) {
      this.index = index;
      setPreferredSize(new Dimension(25, 25));
      // The icon path comes from the resource key icone_refresh and is resolved through the class
      // loader.
      setIcon(new ImageIcon(getClass().getClassLoader().getResource(
          Transport.res.getResourceString("icone_refresh"))));
      setContentAreaFilled(false);
      setBorderPainted(false);
      this.setToolTipText(LanguageTranslator.getString("button.show"));
      this.addMouseListener(new MouseAdapter() {

        @Override
        public void mouseReleased(final MouseEvent e) {
          // The popup opens on mouse release rather than through an action listener.
          callPopup(e);
        }

      });

    }

    @Override
    public void callPopup(MouseEvent e) {
      TimsLogger.debug("callPopup" + e.getX() + " " + e.getY());
      // The event coordinates are only logged. The popup position comes from the current pointer
      // location read through MouseInfo.
      getWidgetChanger().show((Component) e.getSource(),
          MouseInfo.getPointerInfo().getLocation().x,
          MouseInfo.getPointerInfo().getLocation().y);
    }

    @Override
    public void submitPopup() {
      // Tracks whether any saved record already holds this slot's position.
      boolean exist = false;
      TimsLogger.debug("submitPopup" + getWidgetChanger().getSelected() + " selected for " + index);
      ArrayList<UserWidget> widgets = UserWidget.getList(ConnexionSettings.getInstance()
          .getUserCle());
      for (UserWidget widget : widgets) {
        if (widget.getPosition() == index) {
          TimsLogger.debug("PnlAccueil.BtnChange.submit # Replace " + index);
          exist = true;
          // si aucun widget n'est sélectionné, on efface.
          if (getWidgetChanger().getSelected() == 0)
            widget.delete();
          else {
            widget.setWidgetId(getWidgetChanger().getSelected());
            widget.update();
          }
        }
      }
      // With no record for this slot, a new one is inserted. If the selection is 0, the record
      // holds widget id 0, which initialize skips, so the default widget stays.
      if (!exist) {
        new UserWidget(0, getWidgetChanger().getSelected(),
            ConnexionSettings.getInstance().getUserCle(), index).insert();
        TimsLogger.debug("PnlAccueil.BtnChange.submit # Creat " + index);
      }

      // Rebuilds the grid, so the new choice appears at once along with fresh change buttons.
      initialize();
    }

  }

  /**
   * A single popup shared by every change button. submitPopup reads the selection left by the most
   * recent use.
   */
  private WidgetPopup widgetChanger = null;

  private WidgetPopup getWidgetChanger() {
    if (widgetChanger == null) {
      widgetChanger = new WidgetPopup();
    }
    return widgetChanger;
  }



}
