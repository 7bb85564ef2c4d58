/*
 * Shows, for one year, a grid with one row per selected driver and one column per hardness entry,
 * and saves each cell edit as a new attribution record. reloadTable rebuilds the shared fields
 * hardnessList, drivers and data, and afficheTable then pushes them into the table model. Closing
 * the agency picker reloads the driver list before reloading the table. Closing the driver picker,
 * or pressing a year button, only reloads the table. tableChanged treats the event's row as an
 * index into drivers and its column as an index into hardnessList, so those two lists and the
 * model built from them must stay in the same order.
 */
package transpo.system.ui.views.hardness;

import fr.bradevio.component.JMultiListBox;
import fr.bradevio.component.JNotificationFrame;
import fr.bradevio.component.model.MultiListBoxModel;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.Hardness;
import fr.bradevio.data.bdd.HardnessAttribution;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.core.hardness.GlobalHardnessCalculator;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.TMHardnessAttribution;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;
import transpo.system.ui.views.sync.SynchronizedOptionDialog;
import transpo.system.util.Fonctions;

import transport.report.CustomReportFactory;
import transport.report.generator.DJGenerator;
import transport.report.generator.DJHardnessCounter;

public class DialogHardnessAttribution extends JDialog implements TableModelListener {
  private JPanel jContentPane = null;
  private JScrollPane jspTable = null;
  private JTable tblHardnessAttribution = null;
  private JPanel pnlDate = null;
  private JButton btnPreviousYear = null;
  private JLabel lblYear = null;
  private JButton btnNextYear = null;
  private JPanel pnlBtn = null;
  private JButton btnQuit = null;
  private JButton btnSave = null;
  private JButton btnCalculation = null;
  private JMultiListBox mbDriver = null;
  private JMultiListBox mbAgency = null;
  Vector<Hardness> hardnessList = null;
  Vector<Conducteur> drivers = null;
  private ArrayList<Map<String, ?>> data = null;

  /**
   * Builds the components, fills the table for the current year, then shows the dialog, so it
   * already has its rows when it appears.
   */
  public DialogHardnessAttribution(JFrame frame) {
    super(frame);
    initialize();
    reloadTable();
    setVisible(true);
  }

  /**
   * This method initializes this
   * 
   * @return void
   */
  private void initialize() {
    // Sizes the dialog before centring it, because setLocationRelativeTo uses the current size to
    // work out the position.
    this.setSize(850, 500);
    this.setLocationRelativeTo(getParent());
    this.setContentPane(getJContentPane());
    this.setTitle(LanguageTranslator.getString("hardness.attribution.title"));
  }

  /**
   * This method initializes jContentPane
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    if (jContentPane == null) {
      jContentPane = new JPanel();
      jContentPane.setLayout(new BorderLayout());
      jContentPane.add(getPnlDate(), BorderLayout.NORTH);
      jContentPane.add(getJspTable(), BorderLayout.CENTER);
      jContentPane.add(getPnlBtn(), BorderLayout.SOUTH);
    }
    return jContentPane;
  }

  /**
   * This method initializes pnlDate
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getPnlDate() {
    // Controls are added left to right in this order: agency filter, driver filter, previous year,
    // year label, next year.
    if (pnlDate == null) {
      pnlDate = new JPanel();
      pnlDate.add(getMbAgency(), null);
      pnlDate.add(getMbDriver(), null);
      pnlDate.add(getBtnPreviousYear(), null);
      pnlDate.add(getLblYear(), null);
      pnlDate.add(getBtnNextYear(), null);
    }
    return pnlDate;
  }

  /**
   * This method initializes btnPreviousYear
   * 
   * @return javax.swing.JButton
   */
  private JButton getBtnPreviousYear() {
    if (btnPreviousYear == null) {
      btnPreviousYear = new JButton();
      btnPreviousYear.setPreferredSize(new Dimension(32, 32));
      btnPreviousYear.setFocusable(false);
      btnPreviousYear.setIcon(Fonctions.getIcon(Transport.res.getResourceString("icone_left")));
      // The ChangeYear argument is the step added to the displayed year, so this button moves back
      // one year.
      btnPreviousYear.addActionListener(new ChangeYear(-1));
    }
    return btnPreviousYear;
  }

  /**
   * This method initializes btnNextYear
   * 
   * @return javax.swing.JButton
   */
  private JButton getBtnNextYear() {
    if (btnNextYear == null) {
      btnNextYear = new JButton();
      btnNextYear.setPreferredSize(new Dimension(32, 32));
      btnNextYear.setFocusable(false);
      btnNextYear.setIcon(Fonctions.getIcon(Transport.res.getResourceString("icone_right")));
      btnNextYear.addActionListener(new ChangeYear(+1));
    }
    return btnNextYear;
  }

  /**
   * This method initializes lblYear
   * 
   * @return javax.swing.JLabel
   */
  private JLabel getLblYear() {
    if (lblYear == null) {
      lblYear = new JLabel();
      lblYear.setBackground(SystemColor.inactiveCaptionBorder);
      // The property defaults to "0", so the grey caption colour is applied unless screen.contrast
      // is set to exactly "1".
      if (!System.getProperty("screen.contrast", "0").equals("1"))
        lblYear.setForeground(SystemColor.inactiveCaption);
      lblYear.setBorder(BorderFactory.createLineBorder(Color.black));
      lblYear.setHorizontalAlignment(SwingConstants.CENTER);
      lblYear.setHorizontalTextPosition(SwingConstants.CENTER);
      lblYear.setPreferredSize(new Dimension(70, 32));
      // The label starts on the current year, and its text is the only place the displayed year is
      // stored: loading, saving and calculation all read it from here.
      lblYear.setText(ConversionTime.dateToString(new Date(), "yyyy"));
    }
    return lblYear;
  }

  /**
   * This method initializes JScrollPane
   * 
   * @return javax.swing.JScrollPane
   */
  private JScrollPane getJspTable() {
    if (jspTable == null) {
      jspTable = new JScrollPane();
    }
    return jspTable;
  }

  /**
   * This method initializes mbAgency
   * 
   * @return fr.bradevio.component.JMultiListBox
   */
  private JMultiListBox getMbAgency() {
    if (mbAgency == null) {
      mbAgency = new JMultiListBox();
      mbAgency.setPreferredSize(new Dimension(150, 25));
      // Fills the agency list once, when the component is first built; later changes to the set of
      // agencies do not show until the dialog is reopened.
      mbAgency.setModel(new MultiListBoxModel(Agence.getList(), true));
      mbAgency.addPopupMenuListener(new PopupMenuListener() {
        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
          TimsLogger.verbose("#DHardnessAttribution.getMbAgency()# popup will be shadowed");
          // The driver list has to be rebuilt from the new agency selection before reloadTable,
          // because loadTable takes its rows from the driver model's selected items.
          setConducteur();
          reloadTable();
        }

        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        }
      });
    }
    return mbAgency;
  }

  /**
   * This method initializes mbDriver
   * 
   * @return fr.bradevio.component.JMultiListBox
   */
  private JMultiListBox getMbDriver() {
    if (mbDriver == null) {
      mbDriver = new JMultiListBox();
      mbDriver.setPreferredSize(new Dimension(150, 25));
      mbDriver.setModel(new MultiListBoxModel(Conducteur.getList(), true));
      mbDriver.addPopupMenuListener(new PopupMenuListener() {
        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
          TimsLogger.verbose("#DHardnessAttribution.getMbDriver()# popup will be shadowed");
          // Picking drivers does not change the agency filter, so only the table is reloaded.
          reloadTable();
        }

        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        }
      });
    }
    return mbDriver;
  }

  /**
   * Replaces the driver model with the drivers of the selected agencies, so the table rows come
   * from the new model's selection.
   */
  public void setConducteur() {
    int x = 0;
    Vector<?> filters = getMbAgency().getSelectedItems();
    // The key array is sized to the selection and filled in selection order; with no agency
    // selected, Conducteur.loadList gets an empty array.
    Integer[] agenciesId = new Integer[filters.size()];
    TimsLogger.debug("#DHardnessAttribution.setConducteur# charge les conducteurs de " + filters.size() + " agences : ");
    for (Object agency : filters) {
      TimsLogger.debug(" ..." + ((Agence) agency).getDescription());
      agenciesId[x++] = ((Agence) agency).getCleAgence();
    }
    MultiListBoxModel modeleConducteur = new MultiListBoxModel(Conducteur.loadList(agenciesId), true);
    getMbDriver().setModel(modeleConducteur);
  }

  /**
   * This method initializes tblHardnessAttribution
   * 
   * @return javax.swing.JTable
   */
  private JTable getTblHardnessAttribution() {
    if (tblHardnessAttribution == null) {
      tblHardnessAttribution = new JTable();
      // Auto-resize is off, so the fixed 50-pixel columns keep their width and the scroll pane
      // scrolls sideways when there are many hardness entries.
      tblHardnessAttribution.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }
    return tblHardnessAttribution;
  }

  /**
   * This method initializes pnlBtn
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getPnlBtn() {
    if (pnlBtn == null) {
      pnlBtn = new JPanel();
      pnlBtn.add(getBtnQuit(), null);
      pnlBtn.add(getBtnSave(), null);
      pnlBtn.add(getBtnCalculation(), null);
    }
    return pnlBtn;
  }

  /**
   * This method initializes btnQuit
   * 
   * @return javax.swing.JButton
   */
  private JButton getBtnQuit() {
    if (btnQuit == null) {
      btnQuit = new JButton();
      btnQuit.setText(LanguageTranslator.getString("button.quit"));
      btnQuit.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          dispose();
        }
      });
    }
    return btnQuit;
  }

  /**
   * This method initializes btnSave
   * 
   * @return javax.swing.JButton
   */
  private JButton getBtnSave() {
    if (btnSave == null) {
      btnSave = new JButton();
      btnSave.setText(LanguageTranslator.getString("button.save"));
      btnSave.addActionListener(new ActionListener() {
        // Nothing is written from here; each edit is already stored when tableChanged fires.
        public void actionPerformed(ActionEvent e) {
        }
      });
    }
    return btnSave;
  }

  /**
   * This method initializes btnCalculation
   * 
   * @return javax.swing.JButton
   */
  private JButton getBtnCalculation() {
    if (btnCalculation == null) {
      btnCalculation = new JButton();
      btnCalculation.setText(LanguageTranslator.getString("button.calculation"));
      btnCalculation.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          doCalculation();
        }
      });
    }
    return btnCalculation;
  }

  /**
   * The calculation runs only when the confirmation returns YES_OPTION. It runs on its own thread
   * over every driver, archived ones included, for 1 January of the displayed year. For example,
   * "2023" gives "2023-01-01".
   */
  private void doCalculation() {
    SynchronizedOptionDialog confirmation = new SynchronizedOptionDialog(LanguageTranslator.getString("hardness.recalculate.confirm"), LanguageTranslator.getString("hardness.recalculate"));
    confirmation.run();
    // Any answer other than YES_OPTION skips the calculation, but the table is still reloaded
    // below.
    if (confirmation.option == JOptionPane.YES_OPTION) {
      Thread reader = new Thread() {
        @Override
        public void run() {
          ProgressBar pg = new ProgressBar(MainFrameTransport.getInstance(), LanguageTranslator.getString("hardness.calculation"));
          pg.setVisible(true);
          // Uses loadListWithArchive rather than the filtered driver selection, so the calculation
          // covers every driver whatever the pickers show.
          GlobalHardnessCalculator ghc = new GlobalHardnessCalculator(pg, Conducteur.loadListWithArchive(), ConversionTime.stringToDate(getLblYear().getText() + "-01-01", "yyyy-MM-dd"));
          ghc.launch();

          JNotificationFrame frame = JNotificationFrame.getFrame(JNotificationFrame.Corner.BOTTOM_RIGHT);
          // Builds the message from the year label's text at the moment the calculation ends, not
          // at the moment it started.
          frame.addMessage(
            LanguageTranslator.getString("hardness.calculation"),
            new JLabel(LanguageTranslator.getString("hardness.calculation.finised", getLblYear().getText())),
            Fonctions.getIcon(Transport.res.getResourceString("icone_valid")));
          frame.showNotification(6);

        }
      };
      reader.start();
    }
    // Runs on the calling thread straight after start(), without waiting for the worker thread to
    // finish.
    reloadTable();
  }

  private void afficheTable() {
    // A JTable always has a model, so this test really chooses between reusing an earlier
    // TMHardnessAttribution and replacing the default model.
    if (getTblHardnessAttribution().getModel() != null && getTblHardnessAttribution().getModel() instanceof TMHardnessAttribution) {
      ((TMHardnessAttribution) getTblHardnessAttribution().getModel()).setValue(hardnessList, data);
    } else {
      // The dialog is registered as a listener only when the model is first created; later reloads
      // go through setValue, so each edit reaches tableChanged once.
      getTblHardnessAttribution().setModel(new TMHardnessAttribution(hardnessList, data));
      getTblHardnessAttribution().getModel().addTableModelListener(this);
    }
    TableColumn column = null;
    // On définit la taille des colonnes
    for (int x = 0; x < getTblHardnessAttribution().getModel().getColumnCount(); x++) {
      column = getTblHardnessAttribution().getColumnModel().getColumn(x);
      // Every column gets the same 50-pixel preferred width, whatever the hardness code.
      column.setPreferredWidth(50);

    }
    // The row header is a list of the same drivers vector that loadTable used to build the rows,
    // so row i of the table lines up with driver i.
    JList list = new JList(new ComboBoxModel(drivers));
    list.setFixedCellWidth(150);
    // Matching the table's row height keeps each driver name level with its row while the view
    // scrolls.
    list.setFixedCellHeight(getTblHardnessAttribution().getRowHeight());
    list.setCellRenderer(new RowHeader(getTblHardnessAttribution()));
    list.setBackground(getTblHardnessAttribution().getTableHeader().getBackground());
    getJspTable().setRowHeaderView(list);

    getJspTable().setViewportView(getTblHardnessAttribution());
  }

  /**
   * Exports the current model data through the default hardness report, with a landscape template.
   */
  private void printTbl(String out) {
    CustomReport cr = CustomReportFactory.getDefaultHardnessReport();
    cr.updateProperty("OUT", out);
    cr.updateProperty("TEMPLATE", DJGenerator.LANDSCAPE_TEMPLATE);
    // The "xls" format gets RESOLUTION 0 and every other format gets 1.
    if (out.equals("xls"))
      cr.updateProperty("RESOLUTION", String.valueOf(0));
    else
      cr.updateProperty("RESOLUTION", String.valueOf(1));
    Fonctions.tblToReport(cr, new DJHardnessCounter(), ((TMHardnessAttribution) getTblHardnessAttribution().getModel()).getData(), out);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent
   * )
   */
  @Override
  public void tableChanged(TableModelEvent e) {
    // Rows and columns are used straight as indexes into drivers and hardnessList, with no
    // view-to-model conversion.
    int row = e.getFirstRow();
    int column = e.getColumn();
    TimsLogger.verbose("row " + row + " column " + column + " value " + getTblHardnessAttribution().getValueAt(row, column));
    TimsLogger.verbose("driverId " + drivers.get(row).getCleConducteur() + " hardnessId " + hardnessList.get(column).getId());
    Boolean attributed = (Boolean) getTblHardnessAttribution().getValueAt(row, column);
    // Disables any existing attribution for this driver, hardness and year first, so that after
    // the insert below the new record is the active one.
    HardnessAttribution.disable(drivers.get(row).getCleConducteur(), hardnessList.get(column).getId(), getLblYear().getText());
    Hardness hardness = hardnessList.get(column);
    int counter = 0;
    // A ticked cell starts the counter at the hardness's attribution threshold, and an unticked
    // cell starts it at zero. For example, with a threshold of 5, ticking gives 5 and unticking
    // gives 0.
    if (attributed == true)
      counter = hardness.getAttributionThreshold();
    // The new record has id 0 and is dated 1 January of the displayed year. For example, "2024"
    // becomes 2024-01-01. It also carries the tick state, the logged-in user's key and the current
    // time.
    HardnessAttribution ha = new HardnessAttribution(0, hardness.getId(), drivers.get(row).getCleConducteur(), ConversionTime.stringToDate(getLblYear().getText() + "-01-01", "yyyy-MM-dd"), attributed, ConnexionSettings.getInstance().getUserCle(), new Date(), true, counter);
    ha.insert();
  }

  private void reloadTable() {
    // Loading has to come first, because afficheTable only reads the hardnessList, drivers and
    // data fields that loadTable sets.
    loadTable();
    afficheTable();
  }

  private void loadTable() {
    hardnessList = Hardness.loadList();
    MultiListBoxModel mbDriverModel = getMbDriver().getModel();
    // Rows come from the driver picker's selection, so selecting no drivers leaves the table with
    // no rows.
    drivers = mbDriverModel.getSelectedItems();
    // Loads every attribution for the displayed year, not only those of the selected drivers; the
    // loop below keeps just the selected ones.
    Vector<HardnessAttribution> hardnessAttributions = HardnessAttribution.loadList(getLblYear().getText());

    data = new ArrayList();
    HashMap<Integer, HashMap<String, Object>> driversLink = new HashMap<Integer, HashMap<String, Object>>();
    // Groups attributions by driver into a map from hardness code to its attribution flag. If one
    // driver has several attributions for the same code, the last one in the loaded list wins.
    for (HardnessAttribution hardnessAttribution : hardnessAttributions) {
      HashMap<String, Object> driverMap = driversLink.get(hardnessAttribution.getDriverId());
      if (driverMap == null) {
        driverMap = new HashMap();
        driversLink.put(hardnessAttribution.getDriverId(), driverMap);
      }
      driverMap.put(Hardness.find(hardnessList, hardnessAttribution.getHardnessId()).getCode(), hardnessAttribution.isAttribution());
    }
    // Adds one map per selected driver, in the order of drivers, so data row i always belongs to
    // drivers.get(i).
    for (Conducteur driver : drivers) {
      HashMap<String, Object> driverMap = driversLink.get(driver.getId());
      if (driverMap == null) {
        // A driver with no attribution this year gets an empty map, which keeps the rows aligned
        // with drivers.
        driverMap = new HashMap();
      }
      data.add(driverMap);

    }
  }

  /**
   * Shifts the year shown in the label by a fixed step and reloads the table. For example, with
   * the label at 2024, a step of -1 gives 2023.
   */
  class ChangeYear implements ActionListener {
    private int year = 0;

    public void actionPerformed(ActionEvent e) {
      try {
        int currentYear = Integer.parseInt(getLblYear().getText());
        currentYear += year;
        getLblYear().setText(String.valueOf(currentYear));
        reloadTable();
      } catch (Exception exp) {
        exp.printStackTrace();
      }
    }

    public ChangeYear(int year) {
      this.year = year;
    }
  }

  /**
   * Draws each row-header cell with the table header's border, colours and font, so driver names
   * look like the column headers.
   */
  public class RowHeader extends JLabel implements ListCellRenderer {
    public RowHeader(JTable table) {
      JTableHeader header = table.getTableHeader();
      setOpaque(true);
      setBorder(UIManager.getBorder("TableHeader.cellBorder"));
      setHorizontalAlignment(CENTER);
      setForeground(header.getForeground());
      setBackground(header.getBackground());
      setFont(header.getFont());
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      // Each cell reuses this one label, showing the driver's toString text; selection and focus
      // do not change how it looks.
      setText(value.toString());
      return this;
    }
  }
}
