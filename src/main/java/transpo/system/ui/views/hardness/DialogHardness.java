/*
 * Shows a dialog listing hardness records in a table. The data come from Hardness.loadList()
 * wrapped in a TMHardness model. The constructor logs, then initialize() builds the nested panels
 * and makes the dialog visible, so creating an instance also displays it. The content pane holds
 * pnlCreation, which holds pnlTable, which holds the scroll pane and table, and each level fills
 * its parent both ways. dispose() is overridden only to log before the normal release.
 */
package transpo.system.ui.views.hardness;

import fr.bradevio.data.bdd.Hardness;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.TMHardness;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * page de gestion de la dureté des piéces
 * 
 */
public class DialogHardness extends JDialog {


  private static final long serialVersionUID = 1L;

  private JPanel            jContentPane     = null;

  private JButton           btnEnregistrer   = null;

  private JButton           btnQuitter       = null;

  private JPanel            pnlCreation      = null;

  private JPanel            pnlTable         = null;

  private JScrollPane       jspTable         = null;

  private JTable            tblHardness      = null;

  /**
   * Trace la fermeture de la boîte de dialogue avant de la libérer.
   */
  public void dispose() {
    // Logs before super.dispose(), so the trace is written even though the window is released
    // right after.
    TimsLogger.verbose("#DialogHardness.dispose()#");
    super.dispose();
  }


  public DialogHardness(Frame owner) {
    super(owner);
    // Logs before initialize(), which also makes the dialog visible.
    TimsLogger.verbose("#DialogHardness()#");
    initialize();
  }


  /**
   * This method initializes this
   * 
   * @return void
   */
  private void initialize() {
    this.setSize(400, 400);
    this.setTitle(LanguageTranslator.getString("generics.hardness"));
    this.setContentPane(getJContentPane());
    this.setLocationRelativeTo(getParent());
    // Showing the dialog from initialize() means the constructor returns only after it is on
    // screen. The dialog is built with the plain JDialog(Frame) constructor and no modality is set
    // here, so the call does not wait for the user.
    this.setVisible(true);
  }


  /**
   * This method initializes jContentPane
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    // A single cell with weights 1 and BOTH fill lets pnlCreation take the whole content pane.
    if (jContentPane == null) {
      GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
      gridBagConstraints19.gridx = 0;
      gridBagConstraints19.fill = GridBagConstraints.BOTH;
      gridBagConstraints19.weightx = 1.0D;
      gridBagConstraints19.weighty = 1.0D;
      gridBagConstraints19.gridy = 0;
      jContentPane = new JPanel();
      jContentPane.setLayout(new GridBagLayout());
      jContentPane.add(getPnlCreation(), gridBagConstraints19);
    }
    return jContentPane;
  }


  /**
   * This method initializes pnlCreation
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getPnlCreation() {
    // Only the RELATIVE constraint with full weights and BOTH fill is used. It places the table
    // panel in the next free cell and stretches it over the whole creation panel.
    if (pnlCreation == null) {
      GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
      gridBagConstraints22.gridx = GridBagConstraints.RELATIVE;
      gridBagConstraints22.fill = GridBagConstraints.BOTH;
      gridBagConstraints22.weightx = 1.0D;
      gridBagConstraints22.weighty = 1.0D;
      gridBagConstraints22.gridy = GridBagConstraints.RELATIVE;
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.fill = GridBagConstraints.BOTH;
      gridBagConstraints1.gridy = 1;
      gridBagConstraints1.weightx = 0.0;
      gridBagConstraints1.weighty = 0.0;
      gridBagConstraints1.gridx = 0;
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.gridy = 1;
      pnlCreation = new JPanel();
      pnlCreation.setLayout(new GridBagLayout());
      pnlCreation.add(getPnlTable(), gridBagConstraints22);
    }
    return pnlCreation;
  }


  /**
   * This method initializes pnlTable
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getPnlTable() {
    if (pnlTable == null) {
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.fill = GridBagConstraints.BOTH;
      gridBagConstraints4.weighty = 1.0D;
      // Leaves a 2-pixel margin on the left and right of the scroll pane, with no vertical margin.
      gridBagConstraints4.insets = new Insets(0, 2, 0, 2);
      gridBagConstraints4.weightx = 1.0D;
      pnlTable = new JPanel();
      pnlTable.setLayout(new GridBagLayout());
      pnlTable.add(getJspTable(), gridBagConstraints4);
    }
    return pnlTable;
  }


  /**
   * This method initializes jspTable
   * 
   * @return javax.swing.JScrollPane
   */
  private JScrollPane getJspTable() {
    if (jspTable == null) {
      jspTable = new JScrollPane();
      jspTable.setViewportView(getTblHardness());
    }
    return jspTable;
  }


  /**
   * This method initializes tblHardness
   * 
   * @return javax.swing.JTable
   */
  private JTable getTblHardness() {
    if (tblHardness == null) {
      tblHardness = new JTable();
      // The table model is built once, the first time the table is requested, from the list that
      // Hardness.loadList() returns at that moment.
      tblHardness.setModel(new TMHardness(Hardness.loadList()));
    }
    return tblHardness;
  }

} // @jve:decl-index=0:visual-constraint="10,10"
