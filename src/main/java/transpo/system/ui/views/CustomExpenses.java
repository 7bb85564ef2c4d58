/*
 * Builds a dialog that previews a driver-expenses report in a table and then generates it, saves
 * it as a reusable layout, or both. The filters are agency, driver, a date range, a saved custom
 * layout and an export type. Every control is created on the first call to its getter and reused
 * after that, so the layout code and the listeners can call getters in any order. The shared
 * current CustomReport holds the column order and the FOOTER, OUT, SHOW_COUNT and SHOW_AMOUNT
 * properties, which the buttons and check boxes write into. loadParameters packs the filters into
 * a map, opens a progress dialog kept in pg, and passes both to one DynamicDriverExpenses instance
 * before showOverview or process is called. isValueAdjusting stops the detail check box listeners
 * from reacting while a saved layout is being loaded.
 */
package transpo.system.ui.views;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.TMDynamicReport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.user.UserPreferences;
import transpo.system.util.Fonctions;
import transpo.system.util.messaging.MessageSystemManager;

import transport.report.CustomReportFactory;
import transport.report.DynamicDriverExpenses;

/**
 * Boite de dialogue du rapport personnalisé des frais conducteurs
 */
public class CustomExpenses extends JDialog {

  private static final long serialVersionUID = 1L;

  private JPanel jContentPane = null;
  private JPanel pnlFilter = null;
  private JPanel pnlBtn = null;
  private JScrollPane jspTable = null;
  private JTable tblData = null;
  private JComboBox cbAgencies = null;
  private JButton btnGenerer = null;
  private JComboBox cbDrivers = null;

  private JLabel lblAgency = null;
  private JLabel lblDriver = null;

  private JComboBox cbCustomReport = null;
  private JLabel lblCustomReport = null;
  private JCheckBox cbPrint = null;
  private JButton btnSaveReport = null;
  private JButton btnQuit = null;

  /**
   * Created by getDynamicDriverExpenses and reused for every preview and generation; each run
   * first receives fresh values from loadParameters.
   */
  private DynamicDriverExpenses dynamicDriverExpenses = null;
  private JPanel pnlDate = null;

  private JLabel lblDu = null;
  private JTextField txtDateDebut = null;
  private JLabel lblAu = null;
  private JTextField txtDateFin = null;
  private JCheckBox cbSemaine = null;
  private JCheckBox cbMois = null;
  private JPanel pnlReport = null;

  private JCheckBox cbCounter = null;
  private JCheckBox cbAmount = null;

  /**
   * Report layout being edited. It is filled lazily by getCurrent and replaced whenever an entry
   * is chosen in cbCustomReport.
   */
  private CustomReport current = null;
  /**
   * Set while the report combo copies the saved SHOW_COUNT and SHOW_AMOUNT values into the check
   * boxes, so that their listeners neither write those values back nor refresh the preview.
   */
  private boolean isValueAdjusting = false;
  private JTextField txtFooter = null;
  private JPanel pnlContent = null;
  private JLabel lblFooter = null;
  private JComboBox cbTypeExport = null;

  private JLabel lblTypeExport = null;

  /**
   * Progress dialog that loadParameters creates again on each call; generateDynamicReport disposes
   * it once processing ends.
   */
  private ProgressBar pg = null;

  /**
   * Construit la fenêtre
   * 
   * @param owner
   *          la fenêtre mère
   */
  public CustomExpenses(final Frame owner) {
    super(owner);
    // initialize builds the whole component tree through the lazy getters, so every field is set
    // once the constructor returns.
    initialize();
  }

  /**
   * This method initializes this
   * 
   * @return void
   */
  private void initialize() {
    this.setSize(700, 500);
    this.setTitle(LanguageTranslator.getString("report.custom.expense"));
    // Called after setSize so that the dialog is centred on its parent using its 700 x 500 size.
    this.setLocationRelativeTo(this.getParent());
    this.setContentPane(getJContentPane());
  }

  /**
   * This method initializes jContentPane
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    if (jContentPane == null) {
      BorderLayout borderLayout = new BorderLayout();
      borderLayout.setHgap(0);
      jContentPane = new JPanel();
      jContentPane.setLayout(borderLayout);
      // Filters go at the top, buttons at the bottom, and the table with the footer in the centre,
      // which takes any extra space when the dialog is resized.
      jContentPane.add(getPnlFilter(), "North");
      jContentPane.add(getPnlBtn(), "South");
      jContentPane.add(getPnlContent(), "Center");
    }
    return jContentPane;
  }

  /**
   * This method initializes pnlFilter
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getPnlFilter() {
    if (pnlFilter == null) {
      // Grid plan: labels sit in column 0 and combos in column 1 for rows 0 to 3. The date panel
      // sits at column 4, rows 0 to 1, and the detail panel at column 4, rows 2 to 3. The overview
      // check box spans columns 0 to 1 on row 4.
      GridBagConstraints typeExportLabelConstraints = new GridBagConstraints();
      typeExportLabelConstraints.gridx = 0;
      typeExportLabelConstraints.insets = new Insets(0, 5, 0, 0);
      typeExportLabelConstraints.anchor = GridBagConstraints.WEST;
      typeExportLabelConstraints.gridy = 2;
      lblTypeExport = new JLabel();
      lblTypeExport.setText(LanguageTranslator.getString("report.exportType"));
      GridBagConstraints typeExportConstraints = new GridBagConstraints();
      typeExportConstraints.fill = GridBagConstraints.HORIZONTAL;
      typeExportConstraints.gridy = 2;
      typeExportConstraints.weightx = 0.0D;
      typeExportConstraints.insets = new Insets(5, 5, 5, 5);
      typeExportConstraints.gridx = 1;
      GridBagConstraints reportPanelConstraints = new GridBagConstraints();
      reportPanelConstraints.gridx = 4;
      reportPanelConstraints.fill = GridBagConstraints.BOTH;
      reportPanelConstraints.weightx = 0.0D;
      reportPanelConstraints.weighty = 0.0D;
      reportPanelConstraints.gridheight = 2;
      reportPanelConstraints.gridy = 2;
      GridBagConstraints datePanelConstraints = new GridBagConstraints();
      datePanelConstraints.gridx = 4;
      datePanelConstraints.gridheight = 2;
      datePanelConstraints.gridy = 0;
      GridBagConstraints printConstraints = new GridBagConstraints();
      printConstraints.gridx = 0;
      printConstraints.gridwidth = 2;
      printConstraints.gridy = 4;
      GridBagConstraints customReportLabelConstraints = new GridBagConstraints();
      customReportLabelConstraints.gridx = 0;
      customReportLabelConstraints.insets = new Insets(0, 5, 0, 0);
      customReportLabelConstraints.anchor = GridBagConstraints.WEST;
      customReportLabelConstraints.gridy = 3;
      lblCustomReport = new JLabel();
      lblCustomReport.setText(LanguageTranslator.getString("generics.customReport"));
      GridBagConstraints customReportConstraints = new GridBagConstraints();
      customReportConstraints.fill = GridBagConstraints.HORIZONTAL;
      customReportConstraints.gridy = 3;
      customReportConstraints.weightx = 0.0D;
      customReportConstraints.insets = new Insets(5, 5, 5, 5);
      customReportConstraints.gridx = 1;
      GridBagConstraints driverLabelConstraints = new GridBagConstraints();
      driverLabelConstraints.gridx = 0;
      driverLabelConstraints.insets = new Insets(0, 5, 0, 0);
      driverLabelConstraints.anchor = GridBagConstraints.WEST;
      driverLabelConstraints.gridy = 1;
      lblDriver = new JLabel();
      lblDriver.setText(LanguageTranslator.getString("generics.driver"));
      GridBagConstraints agencyLabelConstraints = new GridBagConstraints();
      agencyLabelConstraints.gridx = 0;
      agencyLabelConstraints.insets = new Insets(0, 5, 0, 0);
      agencyLabelConstraints.anchor = GridBagConstraints.WEST;
      agencyLabelConstraints.gridy = 0;
      lblAgency = new JLabel();
      lblAgency.setText(LanguageTranslator.getString("generics.agency"));
      GridBagConstraints driversConstraints = new GridBagConstraints();
      driversConstraints.fill = GridBagConstraints.HORIZONTAL;
      driversConstraints.gridy = 1;
      driversConstraints.weightx = 0.0D;
      driversConstraints.insets = new Insets(5, 5, 5, 5);
      driversConstraints.gridx = 1;
      GridBagConstraints agenciesConstraints = new GridBagConstraints();
      agenciesConstraints.fill = GridBagConstraints.HORIZONTAL;
      agenciesConstraints.gridx = 1;
      agenciesConstraints.insets = new Insets(5, 5, 5, 5);
      // Only this constraint has weightx 1.0, so column 1 absorbs all spare width, and the combos
      // below it, which fill horizontally, stretch along with it.
      agenciesConstraints.weightx = 1.0D;
      pnlFilter = new JPanel();
      pnlFilter.setLayout(new GridBagLayout());
      pnlFilter.add(getCbAgencies(), agenciesConstraints);
      pnlFilter.add(getCbDrivers(), driversConstraints);
      pnlFilter.add(lblAgency, agencyLabelConstraints);
      pnlFilter.add(lblDriver, driverLabelConstraints);
      pnlFilter.add(getCbCustomReport(), customReportConstraints);
      pnlFilter.add(lblCustomReport, customReportLabelConstraints);
      pnlFilter.add(getCbPrint(), printConstraints);
      pnlFilter.add(getPnlDate(), datePanelConstraints);
      pnlFilter.add(getPnlReport(), reportPanelConstraints);
      pnlFilter.add(getCbTypeExport(), typeExportConstraints);
      pnlFilter.add(lblTypeExport, typeExportLabelConstraints);
    }
    return pnlFilter;
  }

  /**
   * This method initializes pnlBtn
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getPnlBtn() {
    if (pnlBtn == null) {
      // Quit is at column 2 and Save at column 1. Generate keeps the default relative position and
      // is added first, so it lands in column 0.
      GridBagConstraints quitConstraints = new GridBagConstraints();
      quitConstraints.gridx = 2;
      quitConstraints.insets = new Insets(0, 5, 0, 0);
      quitConstraints.gridy = 0;
      GridBagConstraints generateConstraints = new GridBagConstraints();
      generateConstraints.insets = new Insets(5, 0, 5, 5);
      GridBagConstraints saveConstraints = new GridBagConstraints();
      saveConstraints.gridx = 1;
      saveConstraints.insets = new Insets(5, 0, 5, 0);
      saveConstraints.gridy = 0;
      pnlBtn = new JPanel();
      pnlBtn.setLayout(new GridBagLayout());
      pnlBtn.add(getBtnGenerer(), generateConstraints);
      pnlBtn.add(getBtnSaveReport(), saveConstraints);
      pnlBtn.add(getBtnQuit(), quitConstraints);
    }
    return pnlBtn;
  }

  /**
   * This method initializes jspTable
   * 
   * @return javax.swing.JScrollPane
   */
  private JScrollPane getJspTable() {
    if (jspTable == null) {
      jspTable = new JScrollPane();
      jspTable.setViewportView(getTblData());
    }
    return jspTable;
  }

  /**
   * This method initializes tblData
   * 
   * @return javax.swing.JTable
   */
  private JTable getTblData() {
    if (tblData == null) {
      tblData = new JTable();
      // Header clicks drive column editing. A right click removes the column from the view, and a
      // left click that does not move opens a detail popup for that column.
      tblData.getTableHeader().addMouseListener(new java.awt.event.MouseAdapter() {

        // X position of the last press on the header, compared on release to tell a click from a
        // drag.
        int x = 0;

        /**
         * @param evt
         *          évènement
         */
        @Override
        public void mousePressed(final java.awt.event.MouseEvent evt) {
          // A press that starts on a column border begins a resize, so x is left as it was and a
          // resize drag is not taken for a click.
          if (((JTableHeader) evt.getSource()).getResizingColumn() == null) {
            this.x = evt.getX();
          }
        }

        /**
         * @param evt
         *          évènement
         */
        @Override
        public void mouseReleased(final java.awt.event.MouseEvent evt) {

          // Gives the view index under the release point, or -1 when the release is past the last
          // column; in that case nothing happens.
          int vColIndex = this.getColumnIndex(evt);
          if (vColIndex == -1) {
            return;
          } else {
            if (SwingUtilities.isRightMouseButton(evt)) {
              // Removing the column only from the column model hides it in the view. orderColumn
              // walks view columns only, so the removed column is left out of the next saved or
              // generated layout.
              TableColumnModel model = ((JTableHeader) evt.getSource()).getColumnModel();
              ((JTableHeader) evt.getSource()).getColumnModel().removeColumn(model.getColumn(vColIndex));
            } else if (SwingUtilities.isLeftMouseButton(evt) && (this.x != 0) && ((this.x - 5) < evt.getX())
                && (evt.getX() < (this.x + 5))) {
              // The view index is converted to a model index because columns may have been moved
              // or removed, and TMDynamicReport.getColumnAt looks columns up by model index.
              int index = CustomExpenses.this.getTblData().getColumnModel().getColumn(vColIndex).getModelIndex();
              CustomReportColumn toDetail = ((TMDynamicReport) CustomExpenses.this.getTblData().getModel())
                  .getColumnAt(index);

              // Shown at the top edge of the header (y 0), at the x that getXPopup returns for
              // this column.
              JPopupMenu popup = new CustomReportColumnPopup(toDetail, vColIndex);
              popup.show((JTableHeader) evt.getSource(), this.getXPopup(evt, toDetail.getVisibleName()), 0);
            }
          }
        }

        /**
         * Dans le cas ou le menu contextuel apparait sur le bord droit de la table le menu peut bugger
         * 
         * @param evt
         *          l'évènement
         * @param headerValue
         *          l entete
         * @return la position
         */
        public int getXPopup(final java.awt.event.MouseEvent evt, final Object headerValue) {
          // Adds up the widths of the columns to the left of the first column whose header equals
          // headerValue, then pulls that x back so a 240-pixel popup stays inside the header.
          // Example: the header is 700 wide and the columns are 100, 150 and 200, with the target
          // third, so x = 250 and is kept. If the columns before the target added up to 550, then
          // 550 + 240 > 700 and x becomes 460.
          TimsLogger.verbose("on entre dans getXpopup");
          JTableHeader th = (JTableHeader) evt.getSource();

          // must iterate over enumeration to get width
          int x = 0;
          Enumeration<TableColumn> en = th.getColumnModel().getColumns();
          while (en.hasMoreElements()) {
            TableColumn tmp = en.nextElement();
            // The match is on the header value, which the caller passes as the visible name. If no
            // header matches, x ends as the full width of all the columns before the clamp.
            if (tmp.getHeaderValue().equals(headerValue)) {
              break;
            } else {
              x += tmp.getWidth();
            }
          }

          // keep the popup inside the header
          if ((x + 240) > th.getWidth()) {
            x = th.getWidth() - 240;
          }

          TimsLogger.verbose("return " + x);
          return x;
        }

        /**
         * @param evt
         *          évènement
         * @return l'index total de la col
         */
        public int getColumnIndex(final java.awt.event.MouseEvent evt) {

          // getColumnIndexAtX works in view coordinates and returns -1 outside all columns;
          // mouseReleased tests for that value.
          JTable table = ((JTableHeader) evt.getSource()).getTable();
          TableColumnModel colModel = table.getColumnModel();
          return colModel.getColumnIndexAtX(evt.getX());
        }
      });
    }
    return tblData;
  }

  /**
   * @return dynamic driver report
   */
  public DynamicDriverExpenses getDynamicDriverExpenses() {
    // One instance per dialog, so a preview and a later generation share the same report object.
    if (this.dynamicDriverExpenses == null) {
      this.dynamicDriverExpenses = new DynamicDriverExpenses();
    }
    return this.dynamicDriverExpenses;
  }

  /**
   * This method initializes cbAgencies
   * 
   * @return javax.swing.JComboBox
   */
  private JComboBox getCbAgencies() {
    if (cbAgencies == null) {
      cbAgencies = new JComboBox<>();
      // The agency list is wrapped with the translated "all" label, the same construction used for
      // the driver list.
      cbAgencies.setModel(new ComboBoxModel(Agence.getList(), true, LanguageTranslator.getString("generics.all")));
      cbAgencies.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(final ActionEvent e) {
          // Each agency change builds a new driver model from Conducteur.loadList using the
          // selected agency key. The driver choices follow the agency, and the earlier driver
          // selection is dropped along with the old model.
          int cleAgence = ((ComboBoxModel) CustomExpenses.this.getCbAgencies().getModel()).getSelectedCle();

          CustomExpenses.this.getCbDrivers().setModel(
              new ComboBoxModel(Conducteur.loadList(cleAgence), true, LanguageTranslator.getString("generics.all")));
        }
      });
    }
    return cbAgencies;
  }

  /**
   * This method initializes btnGenerer
   * 
   * @return javax.swing.JButton
   */
  private JButton getBtnGenerer() {
    if (btnGenerer == null) {
      btnGenerer = new JButton();
      btnGenerer.setText(LanguageTranslator.getString("button.generate"));
      btnGenerer.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(final ActionEvent e) {
          // FOOTER and OUT are stored in current before generation, so that the report object
          // referenced as CUSTOM_REPORT carries the latest footer text and export type.
          CustomExpenses.this.getCurrent().updateProperty("FOOTER", CustomExpenses.this.getTxtFooter().getText());
          CustomExpenses.this.getCurrent().updateProperty("OUT", CustomExpenses.this.getCbTypeExport().getSelectedItem());
          CustomExpenses.this.generateDynamicReport();
        }
      });
    }
    return btnGenerer;
  }

  /**
   * Génère le rapport avec les paramètres et l'ordre des colonnes de la page
   */
  public void generateDynamicReport() {
    // Must run first: it builds the parameter map and creates the pg dialog that the final line
    // disposes.
    this.loadParameters();
    // The column order is taken from the table only once a preview has set a TMDynamicReport
    // model. It follows the user's drags and removals; without a preview, current keeps its own
    // column list.
    if ((this.getTblData().getModel() != null) && this.getTblData().getModel() instanceof TMDynamicReport) {
      this.getCurrent().setColumn(
          this.orderColumn(((TMDynamicReport) this.getTblData().getModel()).getColumn(), this.getTblData()));
    }
    try {
      // Failures are only logged, so the method still goes on to close the progress dialog.
      this.getDynamicDriverExpenses().process();
    } catch (Exception ex) {
      TimsLogger.warn("#CustomService.generateDynamicReport()# error during report process");
      ex.printStackTrace();
    }
    // Runs on both success and failure, so the dialog opened by loadParameters does not stay on
    // screen.
    this.pg.dispose();
  }

  /**
   * This method initializes cbDrivers
   * 
   * @return javax.swing.JComboBox
   */
  private JComboBox getCbDrivers() {
    if (cbDrivers == null) {
      cbDrivers = new JComboBox<>();
      // Starts with Conducteur.loadList(0), before any agency event has rebuilt this model.
      cbDrivers.setModel(new ComboBoxModel(Conducteur.loadList(0), true,
          LanguageTranslator.getString("generics.all")));
      cbDrivers.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(final ActionEvent e) {
        }
      });
    }
    return cbDrivers;
  }

  /**
   * This method initializes cbCustomReport
   * 
   * @return javax.swing.JComboBox
   */
  private JComboBox getCbCustomReport() {
    if (cbCustomReport == null) {
      cbCustomReport = new JComboBox<>();
      cbCustomReport.setModel(new ComboBoxModel(CustomReport.loadList(2), true,
          LanguageTranslator.getString("button.new")));
      cbCustomReport.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(final ActionEvent e) {
          // The object behind the chosen row becomes current. A null result, as for the entry
          // built from the "new" label, falls back to the driver-expenses default layout.
          CustomExpenses.this.current = (CustomReport) ((ComboBoxModel) CustomExpenses.this.getCbCustomReport()
              .getModel()).getObjectAt(CustomExpenses.this.getCbCustomReport().getSelectedIndex());

          if (CustomExpenses.this.current == null) {
            CustomExpenses.this.current = CustomReportFactory.getDriverExpensesDefault();
          }
          // The footer field is overwritten only when the chosen report has a FOOTER; otherwise
          // the text typed earlier is kept.
          if (CustomExpenses.this.current.getProperties().get("FOOTER") != null) {
            CustomExpenses.this.getTxtFooter().setText(
                CustomExpenses.this.current.getProperties().get("FOOTER").toString());
          }
          // Raised before the check boxes are set, so their item listeners skip the property
          // update and the extra preview refresh.
          CustomExpenses.this.isValueAdjusting = true;

          // Expects both SHOW_COUNT and SHOW_AMOUNT to be present, because each value is read with
          // toString.
          TimsLogger.debug("#CustomExpenses.getCbCustomReport# SHOW_COUNT = "
              + CustomExpenses.this.getCurrent().getProperties().get("SHOW_COUNT") + " setSelected = "
              + "1".equals(CustomExpenses.this.getCurrent().getProperties().get("SHOW_COUNT").toString()));
          TimsLogger.debug("#CustomExpenses.getCbCustomReport# SHOW_AMOUNT = "
              + CustomExpenses.this.getCurrent().getProperties().get("SHOW_AMOUNT") + " setSelected = "
              + "1".equals(CustomExpenses.this.getCurrent().getProperties().get("SHOW_AMOUNT").toString()));
          // Comparing the string form with "1" accepts both the string "1" stored by getCurrent
          // and the Integer 1 written by the check box listeners.
          CustomExpenses.this.getCbCounter().setSelected(
              "1".equals(CustomExpenses.this.getCurrent().getProperties().get("SHOW_COUNT").toString()));
          CustomExpenses.this.getCbAmount().setSelected(
              "1".equals(CustomExpenses.this.getCurrent().getProperties().get("SHOW_AMOUNT").toString()));

          // The preview is rebuilt for the new layout only while the overview box is ticked.
          if (CustomExpenses.this.getCbPrint().isSelected()) {
            CustomExpenses.this.loadParameters();
            CustomExpenses.this.getDynamicDriverExpenses().showOverview(CustomExpenses.this.getTblData());
          }
          // Cleared once the check boxes are in sync, so that later clicks by the user update
          // current again.
          CustomExpenses.this.isValueAdjusting = false;
        }
      });
    }
    return cbCustomReport;
  }

  /**
   * This method initializes cbPrint
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getCbPrint() {
    if (cbPrint == null) {
      cbPrint = new JCheckBox();
      cbPrint.setText(LanguageTranslator.getString("button.overview"));
      cbPrint.addItemListener(new ItemListener() {

        @Override
        public void itemStateChanged(final ItemEvent e) {
          // Ticking shows the preview. Unticking disables Save, because saving reads the column
          // order from the preview's TMDynamicReport model; the table keeps the last preview.
          if (e.getStateChange() == ItemEvent.SELECTED) {
            CustomExpenses.this.loadOverview();
          } else {
            CustomExpenses.this.getBtnSaveReport().setEnabled(false);
          }
        }
      });
    }
    return cbPrint;
  }

  /**
   * Affiche l'aperçu du rapport si les deux dates sont renseignées
   */
  private void loadOverview() {
    // Both dates must be filled. If one is empty, a warning is shown, the box stays ticked and
    // nothing is loaded.
    if (this.getTxtDateDebut().getText().equals("") || this.getTxtDateFin().getText().equals("")) {
      JOptionPane.showMessageDialog(this, LanguageTranslator.getString("generics.emptyDate"),
          LanguageTranslator.getString("message.inputError"), JOptionPane.WARNING_MESSAGE);
    } else {
      // Save and the two detail check boxes start disabled and are enabled only once a preview can
      // be built.
      this.getBtnSaveReport().setEnabled(true);

      this.getCbCounter().setEnabled(true);
      this.getCbAmount().setEnabled(true);

      this.loadParameters();
      this.getDynamicDriverExpenses().showOverview(this.getTblData());
    }
  }

  /**
   * This method initializes btnSaveReport
   * 
   * @return javax.swing.JButton
   */
  private JButton getBtnSaveReport() {
    if (btnSaveReport == null) {
      btnSaveReport = new JButton();
      btnSaveReport.setText(LanguageTranslator.getString("button.save"));
      btnSaveReport.setEnabled(false);
      btnSaveReport.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(final ActionEvent e) {
          // The prompt is pre-filled with the current name; Cancel returns null and nothing is
          // saved.
          String name = JOptionPane.showInputDialog(LanguageTranslator.getString("report.custom.name.input"),
              CustomExpenses.this.getCurrent().getName());

          if (name != null) {
            CustomExpenses.this.getCurrent().setName(name);
            // The layout saved is exactly what the preview shows: the view's column order, without
            // any columns removed by a right click.
            CustomExpenses.this.getCurrent().setColumn(
                CustomExpenses.this.orderColumn(
                    ((TMDynamicReport) CustomExpenses.this.getTblData().getModel()).getColumn(),
                    CustomExpenses.this.getTblData()));
            CustomExpenses.this.getCurrent().updateProperty("FOOTER", CustomExpenses.this.getTxtFooter().getText());

            // update reports failure by returning false. An error message is shown, and the combo
            // is still reloaded afterwards.
            if (!CustomExpenses.this.getCurrent().update()) {
              MessageSystemManager.error(null, LanguageTranslator.getString("generics.error"),
                  LanguageTranslator.getString("generics.error"));
            }

            // The saved-report list is reloaded so that a newly saved layout appears; the entry is
            // then selected by name, and the combo's action listener can reassign current from
            // that selection.
            CustomExpenses.this.getCbCustomReport().setModel(
                new ComboBoxModel(CustomReport.loadList(2), true, LanguageTranslator.getString("button.new")));
            CustomExpenses.this.getCbCustomReport().setSelectedItem(CustomExpenses.this.getCurrent().getName());
          }
        }
      });
    }
    return btnSaveReport;
  }

  /**
   * Fournit un ordonnancement des colonnes pour correspondre à des réglages de colonnes dans une JTable
   * 
   * @param toOrder
   *          liste de colonnes à ordonner
   * @param order
   *          Table contenant les colonnes dans l'ordonnancement ciblé (ordonnancement de view PAS de Model)
   * @return liste de colonnes ordonnée
   */
  private Vector<CustomReportColumn> orderColumn(final Vector<CustomReportColumn> toOrder, final JTable order) {
    // Walks the table's view columns from left to right, maps each one to its model index, sets
    // its position to the view index and collects it. Example: the model is [A, B, C] and the view
    // shows C then A, with B removed. x = 0 gives index 2, so C gets position 0; x = 1 gives index
    // 0, so A gets position 1; the result is [C, A]. The CustomReportColumn objects in toOrder are
    // changed in place, and every model index in the table must be a valid index into toOrder.
    Vector<CustomReportColumn> ordered = new Vector<>();
    for (int x = 0; x < order.getColumnCount(); x++) {
      int index = order.getColumnModel().getColumn(x).getModelIndex();
      toOrder.get(index).setPosition(x);
      ordered.add(toOrder.get(index));

      TimsLogger.debug("#CustomExpenses.orderColumn# " + order.getColumnModel().getColumn(x).getHeaderValue() + " => "
          + index + ". set custom column " + toOrder.get(index).getName() + " at position " + x);
    }
    return ordered;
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

        @Override
        public void actionPerformed(final ActionEvent e) {
          // Closes only this dialog; nothing is saved automatically.
          CustomExpenses.this.dispose();
        }
      });
    }
    return btnQuit;
  }

  /**
   * Charge les paramètres de la page dans le rapport métier
   */
  public void loadParameters() {

    Map<String, Object> params = new HashMap<>();
    // CUSTOM_REPORT passes current itself, so the properties set on it beforehand (FOOTER, OUT,
    // SHOW_COUNT, SHOW_AMOUNT) reach the report.
    params.put("CUSTOM_REPORT", this.getCurrent());
    params.put("AGENCIES", ((ComboBoxModel) this.getCbAgencies().getModel()).getList());
    params.put("DRIVERS", ((ComboBoxModel) this.getCbDrivers().getModel()).getList());
    // The dates are parsed as dd/MM/yyyy. The date fields cannot be typed in and are filled only
    // in that format by their defaults, the calendar popup, or the week and month boxes.
    params.put("BEGIN", ConversionTime.stringToDate(this.getTxtDateDebut().getText(), "dd/MM/yyyy"));
    params.put("END", ConversionTime.stringToDate(this.getTxtDateFin().getText(), "dd/MM/yyyy"));
    // RESOLUTION and DETAIL are fixed for this dialog; they are not tied to any control.
    params.put("RESOLUTION", "1");
    params.put("DETAIL", true);
    params.put("OUT", this.getCbTypeExport().getSelectedItem());

    Vector driver = ((ComboBoxModel) this.getCbDrivers().getModel()).getList();
    Vector agency = ((ComboBoxModel) this.getCbAgencies().getModel()).getList();

    // A new progress dialog is created and shown before setValues, so the report object receives
    // the visible dialog along with the agency and driver lists.
    this.pg = new ProgressBar(this, LanguageTranslator.getString("generics.loading"));
    this.pg.setVisible(true);

    CustomExpenses.this.getDynamicDriverExpenses().setValues(this.pg, null, agency, driver, null, params);

  }

  /**
   * This method initializes pnlDate
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getPnlDate() {
    if (pnlDate == null) {
      // Row 0 holds the "from" label, the start field, the "to" label and the end field; row 1
      // holds the week box under columns 0 to 1 and the month box under columns 2 to 3.
      GridBagConstraints monthConstraints = new GridBagConstraints();
      monthConstraints.fill = GridBagConstraints.HORIZONTAL;
      monthConstraints.gridx = 2;
      monthConstraints.gridy = 1;
      monthConstraints.gridwidth = 2;
      GridBagConstraints weekConstraints = new GridBagConstraints();
      weekConstraints.fill = GridBagConstraints.HORIZONTAL;
      weekConstraints.gridx = 0;
      weekConstraints.gridy = 1;
      weekConstraints.gridwidth = 2;
      GridBagConstraints endDateConstraints = new GridBagConstraints();
      endDateConstraints.fill = GridBagConstraints.HORIZONTAL;
      endDateConstraints.gridx = 3;
      endDateConstraints.gridy = 0;
      endDateConstraints.weightx = 2.0D;
      endDateConstraints.weighty = 1.0D;
      endDateConstraints.insets = new Insets(0, 0, 0, 5);
      GridBagConstraints endLabelConstraints = new GridBagConstraints();
      endLabelConstraints.insets = new Insets(0, 10, 0, 10);
      endLabelConstraints.gridy = 0;
      endLabelConstraints.gridx = 2;
      lblAu = new JLabel();
      lblAu.setText(LanguageTranslator.getString("generics.to"));
      GridBagConstraints beginDateConstraints = new GridBagConstraints();
      beginDateConstraints.fill = GridBagConstraints.HORIZONTAL;
      beginDateConstraints.gridx = 1;
      beginDateConstraints.gridy = 0;
      // The two date fields share extra width equally, since both have weightx 2.0.
      beginDateConstraints.weightx = 2.0D;
      beginDateConstraints.weighty = 1.0D;
      beginDateConstraints.insets = new Insets(0, 0, 0, 5);
      GridBagConstraints beginLabelConstraints = new GridBagConstraints();
      beginLabelConstraints.insets = new Insets(0, 10, 0, 10);
      beginLabelConstraints.gridy = 0;
      beginLabelConstraints.gridx = 0;
      lblDu = new JLabel();
      lblDu.setText(LanguageTranslator.getString("generics.from"));
      pnlDate = new JPanel();
      pnlDate.setLayout(new GridBagLayout());
      pnlDate.setBorder(javax.swing.BorderFactory.createTitledBorder(null, LanguageTranslator
          .getString("generics.date"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
          javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12),
          new java.awt.Color(51, 51, 51)));
      pnlDate.add(lblDu, beginLabelConstraints);
      pnlDate.add(getTxtDateDebut(), beginDateConstraints);
      pnlDate.add(lblAu, endLabelConstraints);
      pnlDate.add(getTxtDateFin(), endDateConstraints);
      pnlDate.add(getCbSemaine(), weekConstraints);
      pnlDate.add(getCbMois(), monthConstraints);
    }
    return pnlDate;
  }

  /**
   * This method initializes txtDateDebut
   * 
   * @return javax.swing.JTextField
   */
  private JTextField getTxtDateDebut() {
    if (txtDateDebut == null) {
      txtDateDebut = new JTextField();
      txtDateDebut.setEnabled(true);
      // Read-only, so only the calendar opened by a click can change the text; this keeps the
      // format that the parsing code expects.
      txtDateDebut.setEditable(false);
      txtDateDebut.setMinimumSize(new Dimension(70, 20));
      txtDateDebut.setPreferredSize(new Dimension(70, 20));
      // Defaults to the first day of the previous month; with the end field's default, the initial
      // range covers that whole month.
      txtDateDebut.setText(ConversionTime.dateToString(ConversionTime.getFirstDayOfPreviousMonth(null),
          "dd/MM/yyyy"));

      txtDateDebut.addMouseListener(new MouseAdapter() {

        /**
         * Permet d'afficher le calendrier
         */
        @Override
        public void mouseClicked(final MouseEvent e) {
          // Any click on the field opens the calendar picker bound to this field.
          Fonctions.afficheCalendrier(CustomExpenses.this.getTxtDateDebut());
        }
      });
    }
    return txtDateDebut;
  }

  /**
   * This method initializes txtDateFin
   * 
   * @return javax.swing.JTextField
   */
  private JTextField getTxtDateFin() {
    if (txtDateFin == null) {
      txtDateFin = new JTextField();
      txtDateFin.setEnabled(true);
      txtDateFin.setEditable(false);
      txtDateFin.setMinimumSize(new Dimension(70, 20));
      txtDateFin.setPreferredSize(new Dimension(70, 20));
      // Defaults to the last day of the previous month, matching the start field's default.
      txtDateFin.setText(ConversionTime.dateToString(ConversionTime.getLastDayOfPreviousMonth(null), "dd/MM/yyyy"));
      txtDateFin.addMouseListener(new MouseAdapter() {

        /**
         * Permet d'afficher le calendrier
         */
        @Override
        public void mouseClicked(final MouseEvent e) {
          Fonctions.afficheCalendrier(CustomExpenses.this.getTxtDateFin());
        }
      });
    }
    return txtDateFin;
  }

  /**
   * This method initializes cbSemaine
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getCbSemaine() {
    if (cbSemaine == null) {
      cbSemaine = new JCheckBox(LanguageTranslator.getString("generics.week"));
      cbSemaine.setPreferredSize(new Dimension(0, 24));
      cbSemaine.setHorizontalAlignment(SwingConstants.CENTER);
      cbSemaine.addItemListener(new ItemListener() {

        @Override
        public void itemStateChanged(final ItemEvent e) {
          // On ticking only: unticks the month box and sets the end to start + 6 days, an
          // inclusive seven-day range (a start on day 10 gives an end on day 16). The end is
          // computed once, so a later change to the start does not move it.
          if (e.getStateChange() == ItemEvent.SELECTED) {
            // setSelected(false) sends a DESELECTED event, which the month listener ignores, so
            // the two boxes do not trigger each other in a loop.
            CustomExpenses.this.cbMois.setSelected(false);
            CustomExpenses.this.txtDateFin.setText(ConversionTime.addDay(CustomExpenses.this.txtDateDebut.getText(),
                "dd/MM/yyyy", 6));
          }
        }
      });
    }
    return cbSemaine;
  }

  /**
   * This method initializes cbMois
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getCbMois() {
    if (cbMois == null) {
      cbMois = new JCheckBox(LanguageTranslator.getString("generics.month"));
      cbMois.setPreferredSize(new Dimension(0, 24));
      cbMois.setHorizontalAlignment(SwingConstants.CENTER);
      cbMois.addItemListener(new ItemListener() {

        @Override
        public void itemStateChanged(final ItemEvent e) {
          // On ticking only: unticks the week box and sets the end to start + 1 month - 1 day.
          if (e.getStateChange() == ItemEvent.SELECTED) {
            CustomExpenses.this.cbSemaine.setSelected(false);
            String sDateDebut = CustomExpenses.this.txtDateDebut.getText();
            GregorianCalendar calDateRapport = new GregorianCalendar();
            // Example: a start on the 15th gives the 14th of the next month. A start on the 31st
            // before a 30-day month is first clamped by Calendar to the 30th, then moved back to
            // the 29th.
            calDateRapport.setTime(ConversionTime.stringToDate(sDateDebut, "dd/MM/yyyy"));
            calDateRapport.add(Calendar.MONTH, 1);
            calDateRapport.add(Calendar.DATE, -1);
            CustomExpenses.this.txtDateFin.setText(ConversionTime.dateToString(calDateRapport.getTime(), "dd/MM/yyyy"));
          }
        }
      });
    }
    return cbMois;
  }

  /**
   * This method initializes pnlReport
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getPnlReport() {
    if (pnlReport == null) {
      // The counter box goes in column 0 and the amount box in column 1, side by side in one row.
      GridBagConstraints amountConstraints = new GridBagConstraints();
      amountConstraints.gridx = 1;
      amountConstraints.gridy = 0;
      GridBagConstraints counterConstraints = new GridBagConstraints();
      counterConstraints.gridx = 0;
      counterConstraints.gridy = 0;
      pnlReport = new JPanel();
      pnlReport.setBorder(javax.swing.BorderFactory.createTitledBorder(null, LanguageTranslator
          .getString("generics.detail"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
          javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12),
          new java.awt.Color(51, 51, 51)));
      pnlReport.setLayout(new GridBagLayout());
      pnlReport.add(getCbCounter(), counterConstraints);
      pnlReport.add(getCbAmount(), amountConstraints);
    }
    return pnlReport;
  }

  /**
   * This method initializes cbCounter
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getCbCounter() {
    if (cbCounter == null) {
      cbCounter = new JCheckBox();
      // Starts ticked and disabled; loadOverview enables it once a preview exists. Ticked matches
      // the SHOW_COUNT "1" that getCurrent sets on a default layout.
      cbCounter = new JCheckBox(LanguageTranslator.getString("report.showCount"));
      cbCounter.setEnabled(false);
      cbCounter.setSelected(true);
      cbCounter.setHorizontalAlignment(SwingConstants.CENTER);
      cbCounter.addItemListener(new java.awt.event.ItemListener() {

        @Override
        public void itemStateChanged(final ItemEvent e) {
          // Skipped while a saved layout is being loaded. Otherwise the Integer 1 or 0 is stored
          // in SHOW_COUNT, and the preview is rebuilt if the overview box is ticked.
          if (!CustomExpenses.this.isValueAdjusting) {
            TimsLogger.debug("#getCbCounter().changeEvent.ITEM_SELECTED => on change la propriété show_count à "
                + (CustomExpenses.this.getCbCounter().isSelected() ? 1 : 0));
            CustomExpenses.this.getCurrent().updateProperty("SHOW_COUNT",
                CustomExpenses.this.getCbCounter().isSelected() ? 1 : 0);

            if (CustomExpenses.this.getCbPrint().isSelected()) {
              CustomExpenses.this.loadParameters();
              CustomExpenses.this.getDynamicDriverExpenses().showOverview(CustomExpenses.this.getTblData());
            }
          }
        }
      });
    }
    return cbCounter;
  }

  /**
   * This method initializes cbAmount
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getCbAmount() {
    if (cbAmount == null) {
      cbAmount = new JCheckBox(LanguageTranslator.getString("report.showAmount"));
      cbAmount.setEnabled(false);
      // Same rules as the counter box, applied to SHOW_AMOUNT.
      cbAmount.setSelected(true);
      cbAmount.setHorizontalAlignment(SwingConstants.CENTER);

      cbAmount.addItemListener(new java.awt.event.ItemListener() {

        @Override
        public void itemStateChanged(final ItemEvent e) {
          // Ignored during isValueAdjusting, so loading a saved layout does not overwrite its own
          // SHOW_AMOUNT.
          if (!CustomExpenses.this.isValueAdjusting) {
            TimsLogger.debug("#getCbAmount().changeEvent => on change la propriété SHOW_AMOUNT à "
                + (CustomExpenses.this.getCbAmount().isSelected() ? 1 : 0));
            CustomExpenses.this.getCurrent().updateProperty("SHOW_AMOUNT",
                CustomExpenses.this.getCbAmount().isSelected() ? 1 : 0);

            if (CustomExpenses.this.getCbPrint().isSelected()) {
              CustomExpenses.this.loadParameters();
              CustomExpenses.this.getDynamicDriverExpenses().showOverview(CustomExpenses.this.getTblData());
            }
          }
        }
      });
    }
    return cbAmount;
  }

  /**
   * Retourne le report courant
   * 
   * @return custom report
   */
  private CustomReport getCurrent() {
    // Lazily takes the report behind the combo's selected row, so callers always get a non-null
    // report.
    if (this.current == null) {
      this.current = (CustomReport) ((ComboBoxModel) CustomExpenses.this.getCbCustomReport().getModel())
          .getObjectAt(CustomExpenses.this.getCbCustomReport().getSelectedIndex());

      if (this.current == null) {
        // The fallback default gets SHOW_COUNT and SHOW_AMOUNT set to "1", which matches both
        // detail boxes starting ticked and lets the "1" checks read it.
        this.current = CustomReportFactory.getDriverExpensesDefault();
        this.current.updateProperty("SHOW_COUNT", "1");
        this.current.updateProperty("SHOW_AMOUNT", "1");
      }
    }
    return this.current;
  }

  /**
   * Initialise le rapport courant.
   * 
   * @param current
   *          the current to set
   */
  private void setCurrent(final CustomReport current) {
    this.current = current;
  }

  /**
   * This method initializes txtFooter
   * 
   * @return javax.swing.JTextField
   */
  private JTextField getTxtFooter() {
    if (txtFooter == null) {
      // Its text is copied into FOOTER on Generate and on Save, and it is refilled when a chosen
      // layout has a FOOTER.
      txtFooter = new JTextField();
    }
    return txtFooter;
  }

  /**
   * This method initializes pnlContent
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getPnlContent() {
    if (pnlContent == null) {
      GridBagConstraints footerLabelConstraints = new GridBagConstraints();
      footerLabelConstraints.gridx = 0;
      footerLabelConstraints.insets = new Insets(0, 5, 0, 0);
      footerLabelConstraints.gridy = 1;
      lblFooter = new JLabel();
      lblFooter.setText(LanguageTranslator.getString("report.footer"));
      GridBagConstraints footerFieldConstraints = new GridBagConstraints();
      footerFieldConstraints.fill = GridBagConstraints.BOTH;
      footerFieldConstraints.gridy = 1;
      footerFieldConstraints.gridx = 1;
      footerFieldConstraints.insets = new Insets(2, 5, 2, 5);
      footerFieldConstraints.weightx = 1.0D;
      // The table spans both columns on the first row, and weighty 1.0 gives it all the spare
      // height; the footer label and field share the row below.
      GridBagConstraints tableConstraints = new GridBagConstraints();
      tableConstraints.fill = GridBagConstraints.BOTH;
      tableConstraints.weighty = 1.0D;
      tableConstraints.gridwidth = 2;
      tableConstraints.gridx = 0;
      tableConstraints.weightx = 1.0D;
      pnlContent = new JPanel();
      pnlContent.setLayout(new GridBagLayout());
      pnlContent.add(getJspTable(), tableConstraints);
      pnlContent.add(getTxtFooter(), footerFieldConstraints);
      pnlContent.add(lblFooter, footerLabelConstraints);
    }
    return pnlContent;
  }

  /**
   * This method initializes cbTypeExport
   * 
   * @return javax.swing.JComboBox
   */
  private JComboBox getCbTypeExport() {
    if (cbTypeExport == null) {
      cbTypeExport = new JComboBox<>();
      // These four fixed strings are the values passed as OUT in loadParameters and stored on
      // current by Generate.
      cbTypeExport.addItem("pdf");
      cbTypeExport.addItem("écran");
      cbTypeExport.addItem("imprimer");
      cbTypeExport.addItem("xls");

      // A stored preference preselects the export type. Because the combo is not editable, a value
      // that is not one of the four items leaves the first item selected.
      String reportOut = UserPreferences.getPreferences("preference.report.out");
      if (reportOut != null) {
        cbTypeExport.setSelectedItem(reportOut);
      }

    }
    return cbTypeExport;
  }

}
