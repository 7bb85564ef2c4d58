/*
 * Modal dialog for editing the current company's settings. The left panel shows the configuration
 * entries that are marked editable, and a row of quit, export and save buttons sits below. When
 * the system property URL is set, a second table lists automatic warnings. Components are built
 * lazily by their getters on first use, and initialize pulls the whole tree in through
 * getJContentPane. Saving first ends any cell edit still open in the configuration table. It then
 * inserts the automatic-warning activations the table model reports as new (id 0) under the
 * current company's key, and closes the dialog.
 */
package transpo.system.ui.views.admin;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.AutomaticWarning;
import fr.bradevio.data.bdd.CompanyWarningActivation;
import fr.bradevio.data.bdd.Configuration;
import fr.bradevio.data.dao.factory.DAOFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.TMCompanyAlert;
import transpo.system.ui.modele.TMConfiguration;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class CompanyAdministration extends JDialog {

    private static final long serialVersionUID = 1L;

    private JPanel jContentPane = null;

    private JPanel pnlCompany = null;

    private JPanel pnlSettings = null;

    private JButton btnSave = null;

    private JButton btnQuit = null;

    private JScrollPane jsp = null;

    private JButton btnExport = null;

    private JPanel pnlBtn = null;

    private JScrollPane jspTable = null;

    private JTable tblParameters = null;

    private JPanel pnlAutomaticWarning = null;

    private JScrollPane jsp2 = null;

    private JTable tblAuto = null;

    /**
     * @param owner
     */
    public CompanyAdministration(Frame owner) {
        super(owner);
        initialize();
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
        this.setLocationRelativeTo(this.getParent());
        this.setTitle(LanguageTranslator.getString("user.admin.title"));
        this.setBounds(new Rectangle(0, 0, 800, 500));
        // Centres again after setBounds, which moved the dialog to 0,0; this call uses the final
        // 800x500 size.
        this.setLocationRelativeTo(getParent());

        // Being modal, showing the dialog blocks the caller until save or quit disposes it.
        this.setModal(true);
        this.setContentPane(getJContentPane());
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {

            GridBagConstraints gcbAuto = Fonctions.getGridBagConstraints(2, 0, 1, 1, 2, 1.0, GridBagConstraints.BOTH,
                    -1, new Insets(10, 5, 10, 10));
            GridBagConstraints gcbBtn = Fonctions.getGridBagConstraints(0, 1, 1, 3, 0, 0,
                    -1, -1, null);
            GridBagConstraints gcbSettings = Fonctions.getGridBagConstraints(1, 0, 1, 1, 4, 1.0,
                    GridBagConstraints.BOTH, -1, new Insets(10, 10, 10, 5));

            jContentPane = new JPanel();
            jContentPane.setLayout(new GridBagLayout());

            jContentPane.add(getPnlSettings(), gcbSettings);
            jContentPane.add(getPnlBtn(), gcbBtn);

            // The automatic-warning panel is added only when the URL system property exists;
            // otherwise the dialog holds just the settings and the buttons.
            if (System.getProperty("URL") != null) {
                jContentPane.add(getPnlAutomaticWarning(), gcbAuto);
            }

        }
        return jContentPane;
    }

    /**
     * This method initializes pnlSettings
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPnlSettings() {
        if (pnlSettings == null) {
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.fill = GridBagConstraints.BOTH;
            gridBagConstraints3.gridy = 0;
            gridBagConstraints3.weightx = 1.0;
            gridBagConstraints3.weighty = 1.0;
            gridBagConstraints3.gridx = 0;

            pnlSettings = new JPanel();

            pnlSettings.setLayout(new GridBagLayout());
            // The title embeds the current company's name, read from the BddTransport singleton
            // when the panel is first built.
            pnlSettings.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("company.config",
                    BddTransport.getInstance().societeCourante.getNomSociete()), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
                    javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));

            // With a zero preferred size, GridBagLayout hands this panel its width through the
            // grid weights rather than through the table's own preferred size.
            pnlSettings.setPreferredSize(new Dimension(0, 0));
            pnlSettings.add(getJspTable(), gridBagConstraints3);
        }
        return pnlSettings;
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
            // VK_UNDEFINED leaves the button without a keyboard mnemonic.
            btnSave.setMnemonic(KeyEvent.VK_UNDEFINED);
            btnSave.setPreferredSize(new Dimension(98, 26));
            btnSave.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    save();
                }
            });
        }
        return btnSave;
    }

    /**
     * Order matters: commit first, so a value still being typed in the configuration table reaches
     * its model before the dialog is disposed.
     */
    public void save() {
        this.commit();

        // Sauvegarde des alertes automatiques
        ArrayList<CompanyWarningActivation> activation = ((TMCompanyAlert) getTblAuto().getModel()).getActivation();

        for (CompanyWarningActivation toActive : activation) {
            // An id of 0 marks an activation not yet stored; it gets the current company's key and
            // is inserted, while entries that already have an id are skipped.
            if (toActive.getId() == 0) {
                toActive.setCompanyId(BddTransport.getInstance().societeCourante.getCleSociete());
                toActive.insert();
            }
        }

        // Closing ends the modal wait of the code that opened the dialog.
        this.dispose();
    }

    /**
     * Ends an edit in progress so the edited value is written to the table model; when no cell is
     * being edited nothing happens.
     */
    public void commit() {
        TimsLogger.verbose("#CompanyAdministration# commit");

        int row = getTblParameters().getSelectedRow();
        int column = getTblParameters().getSelectedColumn();

        // The selected row and column are taken as the cell being edited, so its editor is asked
        // to stop and push its value.
        if (getTblParameters().isEditing()) {
            getTblParameters().getCellEditor(row, column).stopCellEditing();
        }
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
     * This method initializes btnExport
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnExport() {
        if (btnExport == null) {
            btnExport = new JButton(LanguageTranslator.getString("button.export"));
            btnExport.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                }
            });
        }
        return btnExport;
    }

    /**
     * This method initializes pnlBtn
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPnlBtn() {
        if (pnlBtn == null) {
            pnlBtn = new JPanel();
            pnlBtn.setLayout(new FlowLayout());

            pnlBtn.add(getBtnQuit(), null);
            pnlBtn.add(getBtnExport(), null);
            pnlBtn.add(getBtnSave(), null);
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
            jspTable.setViewportView(getTblParameters());
        }
        return jspTable;
    }

    /**
     * This method initializes tblParameters
     * 
     * @return javax.swing.JTable
     */
    private JTable getTblParameters() {
        if (tblParameters == null) {
            tblParameters = new JTable();
            tblParameters.setModel(new TMConfiguration(editableFilter(Configuration.loadList(null, false))));
            // Narrows the second configuration column to a preferred width of 25 pixels.
            tblParameters.getColumnModel().getColumn(1).setPreferredWidth(25);

        }
        return tblParameters;
    }

    /**
     * Removes non-editable entries from the given vector in place and returns that same vector, so
     * the caller's vector is changed.
     */
    private Vector<Configuration> editableFilter(Vector<Configuration> toFilter) {

        for (int x = 0; x < toFilter.size(); x++) {
            if (!toFilter.get(x).isEditable()) {
                toFilter.remove(x);
                // Stepping back one revisits the index that the next element shifted into. For
                // example, with [A editable, B not, C not, D editable], B is removed at 1, then C,
                // now at 1, is removed too, leaving [A, D].
                x--;
            }
        }
        return toFilter;
    }

    /**
     * This method initializes pnlAutomaticWarning
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPnlAutomaticWarning() {
        if (pnlAutomaticWarning == null) {

            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.fill = GridBagConstraints.BOTH;
            gridBagConstraints4.gridy = 0;
            gridBagConstraints4.weightx = 1.0;
            gridBagConstraints4.weighty = 1.0;
            gridBagConstraints4.gridx = 0;

            pnlAutomaticWarning = new JPanel();
            pnlAutomaticWarning.setLayout(new GridBagLayout());
            pnlAutomaticWarning.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("automatic"),
                    javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION,
                    new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));

            pnlAutomaticWarning.add(getJsp2(), gridBagConstraints4);
        }
        return pnlAutomaticWarning;
    }

    /**
     * This method initializes jsp2
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJsp2() {
        if (jsp2 == null) {
            jsp2 = new JScrollPane();

            jsp2.setViewportView(getTblAuto());
        }
        return jsp2;
    }

    /**
     * This method initializes tblAuto
     * 
     * @return javax.swing.JTable
     */
    @SuppressWarnings("unchecked")
    private JTable getTblAuto() {
        if (tblAuto == null) {
            tblAuto = new JTable();

            // The model takes every automatic warning the DAO lists, not only those of the current
            // company.
            tblAuto.setModel(new TMCompanyAlert(DAOFactory.getDAOAutomaticWarning().list()));
            tblAuto.getColumnModel().getColumn(1).setPreferredWidth(10);

            // Column 2 is edited through a combo box that Fonctions.setCbEditor builds from
            // AutomaticWarning.LIBELLE.
            Fonctions.setCbEditor(tblAuto.getColumnModel().getColumn(2), AutomaticWarning.LIBELLE);
        }
        return tblAuto;
    }

}
