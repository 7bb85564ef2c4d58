/*
 * Shows the contract types that TypeContrat.loadList() returns, loads the chosen one into editable
 * fields and a threshold table, and writes the edits back. The field selected is the one object
 * that the list listener, the table model, the header checkbox listener and save() all read or
 * change. Threshold edits and calculation-type clicks change that object directly, while the text
 * fields reach it only through save(). save() first calls commit() to close any open cell edit. It
 * then calls update() and refills the list model from a fresh loadList().
 */
package transpo.system.ui.views;

import fr.bradevio.component.JRoundButton;
import fr.bradevio.component.ui.renderer.CellCheckBoxHeaderRenderer;
import fr.bradevio.component.ui.renderer.CheckBoxHeader;
import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.TypeContrat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.LMContract;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * Builds each Swing component lazily in its own getter, so any method can call a getter at any
 * time and receive the single shared instance.
 */
public class DialogTypeContrat extends JDialog {

        private static final long serialVersionUID = 1L;
        private JPanel jContentPane = null;
        private JScrollPane jspListe = null;
        private JList listContract = null;
        private JPanel pnlBtn = null;
        private JRoundButton btnQuitter = null;
        private JTextField txtNom = null;
        private JPanel pnlDetail = null;
        private JRoundButton btnEnregistrer = null;
        private JLabel lblNom = null;
        private JRoundButton btnCreer = null;
        /**
         * The contract type being edited. It is null until a list click or the new button sets it
         * through setSelected, and the threshold model keeps a reference to this same object.
         */
        private TypeContrat selected = null;
        private JScrollPane jspSeuil = null;
        /**
         * Threshold grid. Column 0 holds row labels, and columns 1 to 3 each have a checkbox
         * header that chooses the calculation type.
         */
        private JTable tblSe = null;
        private JPanel pnlTypeCalcul = null;
        private JTextField txtHeureContrat = null;
        private JLabel lblHeureContrat = null;
        private JCheckBox cbGarantie = null;
        private JTextField txtMaxHour = null;
        private JLabel lblHeureMax = null;
        /**
         * Filled by setDailyValue whenever the contract-hours field loses focus, and read again by
         * save().
         */
        private JTextField txtDailyValue = null;


        /**
         * @see java.awt.Dialog#dispose()
         */
        @Override
        public void dispose() {

                TimsLogger.verbose("#DialogTypeContrat.dispose()#");

                // The quit button reaches this method too, so the verbose trace is written on
                // every close path that goes through dispose().
                super.dispose();
        }

        /**
         * Frame-owned variant. It logs its creation before building the UI.
         */
        public DialogTypeContrat(Frame owner) {
                super(owner);
                TimsLogger.verbose("#DialogTypeContrat()#");
                initialize();
        }

        /**
         * Dialog-owned variant. It builds the same UI but writes no trace line.
         */
        public DialogTypeContrat(Dialog owner) {
                super(owner);
                initialize();
        }

        private void initialize() {
                this.setSize(600, 300);
                this.setTitle(LanguageTranslator.getString("contract.title"));

                this.setContentPane(getJContentPane());
                // Called after the content pane is set and the size is fixed, so the dialog is
                // centred on its owner at its final 600x300 size.
                this.setLocationRelativeTo(getParent());

        }


        /**
         * This method initializes jContentPane
         *
         * @return javax.swing.JPanel
         */
        private JPanel getJContentPane() {
                // Layout is list at column 0, detail at column 1, both in row 2, with the button
                // bar in row 3 spanning both columns. The detail weight of 1.0 against the list's
                // 0.6 gives most extra width to the detail panel.
                if (jContentPane == null) {
                        GridBagConstraints gridBagConstraints = new GridBagConstraints();
                        gridBagConstraints.gridx = 1;
                        gridBagConstraints.weightx = 1.0D;
                        gridBagConstraints.weighty = 1.0D;
                        gridBagConstraints.fill = GridBagConstraints.BOTH;
                        gridBagConstraints.insets = new Insets(10, 5, 10, 5);
                        gridBagConstraints.gridy = 2;
                        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
                        gridBagConstraints2.gridx = 0;
                        gridBagConstraints2.ipadx = 0;
                        gridBagConstraints2.gridwidth = 2;
                        gridBagConstraints2.gridy = 3;
                        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
                        gridBagConstraints1.fill = GridBagConstraints.BOTH;
                        gridBagConstraints1.gridx = 0;
                        gridBagConstraints1.gridy = 2;
                        gridBagConstraints1.ipady = 0;
                        gridBagConstraints1.weightx = 0.6;
                        gridBagConstraints1.weighty = 1.0;
                        gridBagConstraints1.insets = new Insets(10, 5, 10, 5);
                        jContentPane = new JPanel();
                        jContentPane.setLayout(new GridBagLayout());
                        // Components are created here through their getters, so the list model and
                        // threshold table exist once the content pane is first requested.
                        jContentPane.add(getJspListe(), gridBagConstraints1);
                        jContentPane.add(getPnlBtn(), gridBagConstraints2);
                        jContentPane.add(getPnlDetail(), gridBagConstraints);
                }
                return jContentPane;
        }

        /**
         * This method initializes jspListe
         *
         * @return javax.swing.JScrollPane
         */
        private JScrollPane getJspListe() {
                if (jspListe == null) {
                        jspListe = new JScrollPane();
                        jspListe.setViewportView(getListContract());
                }
                return jspListe;
        }

        /**
         * This method initializes listContract
         *
         * @return javax.swing.JList
         */
        private JList getListContract() {
                if (listContract == null) {
                        listContract = new JList();
                        listContract.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                        // The list starts from a single loadList() call. Only save() refreshes it
                        // afterwards.
                        listContract.setModel(new LMContract(TypeContrat.loadList()));
                        listContract.addListSelectionListener(new ListSelectionListener() {
                                public void valueChanged(ListSelectionEvent e) {
                                        // This local int shadows the field named selected. The
                                        // field is changed only through setSelected below.
                                        int selected = getListContract().getSelectedIndex();
                                        // Adjusting events during a drag are skipped, and so is
                                        // index -1, which occurs when the selection is cleared. An
                                        // event with no selected contract therefore never reaches
                                        // setSelected.
                                        if (!e.getValueIsAdjusting() && selected != -1) {
                                                // The model's own TypeContrat object is handed on,
                                                // so edits in the dialog change the instance held by
                                                // the list model.
                                                TypeContrat toSel = ((LMContract) getListContract().getModel()).getTypeContratAt(selected);
                                                setSelected(toSel);
                                        }
                                }
                        });
                }
                return listContract;
        }

        /**
         * This method initializes panel
         *
         * @return javax.swing.JPanel
         */
        private JPanel getPnlBtn() {
                if (pnlBtn == null) {
                        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
                        gridBagConstraints3.gridx = 1;
                        gridBagConstraints3.insets = new Insets(0, 5, 5, 5);
                        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
                        gridBagConstraints12.gridx = 0;
                        gridBagConstraints12.insets = new Insets(0, 0, 5, 5);
                        gridBagConstraints12.gridy = 0;
                        GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
                        gridBagConstraints22.gridx = 2;
                        gridBagConstraints22.insets = new Insets(0, 5, 5, 0);
                        gridBagConstraints22.gridy = 0;
                        pnlBtn = new JPanel();
                        pnlBtn.setLayout(new GridBagLayout());
                        pnlBtn.add(getBtnQuitter(), gridBagConstraints3);
                        // The save button appears only when TYPE_PAIE is modifiable for the
                        // connection. The quit button is always added.
                        if (ConnexionSettings.getInstance().isModifiable("TYPE_PAIE"))
                                pnlBtn.add(getBtnEnregistrer(), gridBagConstraints22);
                        // The new button appears only when TYPE_PAIE allows additions. From left
                        // to right the bar shows new at x 0, quit at x 1 and save at x 2.
                        if (ConnexionSettings.getInstance().isAjoutable("TYPE_PAIE"))
                                pnlBtn.add(getBtnCreer(), gridBagConstraints12);

                }
                return pnlBtn;
        }

        /**
         * This method initializes btnQuitter
         *
         * @return fr.bradevio.component.JRoundButton
         */
        private JRoundButton getBtnQuitter() {
                if (btnQuitter == null) {
                        btnQuitter = new JRoundButton(

                                        LanguageTranslator.getString("button.quit"));
                        // Closing does not call save(), so text-field edits are lost. Threshold
                        // and calculation-type changes stay on the in-memory object.
                        btnQuitter.addActionListener(new java.awt.event.ActionListener() {
                                public void actionPerformed(java.awt.event.ActionEvent e) {
                                        dispose();
                                }
                        });
                }
                return btnQuitter;
        }

        /**
         * This method initializes txtNom
         *
         * @return javax.swing.JTextField
         */
        private JTextField getTxtNom() {
                if (txtNom == null) {
                        txtNom = new JTextField();
                }
                return txtNom;
        }

        /**
         * This method initializes pnlDetail
         *
         * @return javax.swing.JPanel
         */
        private JPanel getPnlDetail() {
                // Grid rows: 0 holds the name label and a field spanning two columns. 1 holds the
                // contract-hours label, its field and the daily value at column 2. 2 holds the
                // max-hour label, its field and the guarantee checkbox. 3 holds the
                // calculation-type panel spanning three columns.
                if (pnlDetail == null) {
                        GridBagConstraints gridBagConstraints124 = new GridBagConstraints();
                        gridBagConstraints124.fill = GridBagConstraints.HORIZONTAL;
                        gridBagConstraints124.gridy = 1;
                        gridBagConstraints124.weightx = 0.0D;
                        gridBagConstraints124.insets = new Insets(2, 5, 2, 10);
                        gridBagConstraints124.gridx = 2;
                        GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
                        gridBagConstraints23.gridx = 0;
                        gridBagConstraints23.anchor = GridBagConstraints.WEST;
                        gridBagConstraints23.gridy = 2;
                        lblHeureMax = new JLabel();
                        lblHeureMax.setText(LanguageTranslator.getString("contract.maxHour"));

                        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
                        gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
                        gridBagConstraints13.gridy = 2;
                        gridBagConstraints13.weightx = 1.0D;
                        gridBagConstraints13.insets = new Insets(0, 5, 0, 5);
                        gridBagConstraints13.gridx = 1;
                        GridBagConstraints gridBagConstraints123 = new GridBagConstraints();
                        gridBagConstraints123.gridx = 2;
                        gridBagConstraints123.gridy = 2;
                        GridBagConstraints gridBagConstraints122 = new GridBagConstraints();
                        gridBagConstraints122.gridx = 0;
                        gridBagConstraints122.anchor = GridBagConstraints.WEST;
                        gridBagConstraints122.gridy = 1;
                        lblHeureContrat = new JLabel();
                        lblHeureContrat.setText(LanguageTranslator.getString("contract.contractHour"));
                        GridBagConstraints gridBagConstraints112 = new GridBagConstraints();
                        gridBagConstraints112.fill = GridBagConstraints.HORIZONTAL;
                        gridBagConstraints112.gridy = 1;
                        gridBagConstraints112.weightx = 1.0D;
                        gridBagConstraints112.insets = new Insets(2, 5, 2, 5);
                        gridBagConstraints112.gridx = 1;
                        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
                        gridBagConstraints2.gridx = 0;
                        gridBagConstraints2.fill = GridBagConstraints.BOTH;
                        gridBagConstraints2.gridwidth = 3;
                        gridBagConstraints2.weightx = 1.0;
                        gridBagConstraints2.weighty = 1.0;
                        gridBagConstraints2.gridy = 3;
                        gridBagConstraints2.insets = new Insets(10, 0, 10, 5);
                        GridBagConstraints gridBagConstraintsNomLbl = new GridBagConstraints();
                        gridBagConstraintsNomLbl.gridx = 0;
                        gridBagConstraintsNomLbl.anchor = GridBagConstraints.WEST;
                        gridBagConstraintsNomLbl.gridy = 0;
                        lblNom = new JLabel();
                        lblNom.setText(LanguageTranslator.getString("generics.designation"));
                        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
                        gridBagConstraints11.fill = GridBagConstraints.BOTH;
                        gridBagConstraints11.gridx = GridBagConstraints.RELATIVE;
                        gridBagConstraints11.gridy = 1;
                        gridBagConstraints11.weightx = 1.0;
                        gridBagConstraints11.weighty = 1.0;
                        gridBagConstraints11.insets = new Insets(5, 0, 0, 0);
                        GridBagConstraints gridBagConstraintsNom = new GridBagConstraints();
                        gridBagConstraintsNom.fill = GridBagConstraints.BOTH;
                        gridBagConstraintsNom.gridy = 0;
                        gridBagConstraintsNom.weightx = 1.0;  // text-field
                        gridBagConstraintsNom.insets = new Insets(0, 5, 0, 10);
                        gridBagConstraintsNom.gridwidth = 2;
                        gridBagConstraintsNom.gridx = 1;
                        pnlDetail = new JPanel();
                        pnlDetail.setLayout(new GridBagLayout());
                        // The name field gets weightx 1.0 and spans columns 1 to 2, so it lines up
                        // with the two-column rows below it.
                        pnlDetail.add(getTxtNom(), gridBagConstraintsNom);
                        pnlDetail.add(lblNom, gridBagConstraintsNomLbl);
                        pnlDetail.add(getPnlTypeCalcul(), gridBagConstraints2);
                        pnlDetail.add(getTxtHeureContrat(), gridBagConstraints112);
                        pnlDetail.add(lblHeureContrat, gridBagConstraints122);
                        pnlDetail.add(getCbGarantie(), gridBagConstraints123);
                        pnlDetail.add(getTxtMaxHour(), gridBagConstraints13);
                        pnlDetail.add(lblHeureMax, gridBagConstraints23);
                        // The daily value sits beside the contract-hours field in row 1, because
                        // setDailyValue derives it from that field.
                        pnlDetail.add(getTxtDailyValue(), gridBagConstraints124);

                }
                return pnlDetail;
        }

        /**
         * This method initializes btnEnregistrer
         *
         * @return fr.bradevio.component.JRoundButton
         */
        private JRoundButton getBtnEnregistrer() {
                if (btnEnregistrer == null) {
                        btnEnregistrer = new JRoundButton(LanguageTranslator.getString("button.save"));
                        btnEnregistrer.addActionListener(new java.awt.event.ActionListener() {
                                public void actionPerformed(java.awt.event.ActionEvent e) {
                                        // Reachable only when the button was added, which needs
                                        // modify rights on TYPE_PAIE.
                                        save();
                                }
                        });
                }
                return btnEnregistrer;
        }


        /**
         * Copies the form into the selected contract, stores it, and reloads the list. It can be
         * called with no selection and no open edit.
         */
        public void save() {
                // This runs before the null check, so an open threshold cell is closed even when
                // nothing will be saved.
                commit();
                // Nothing is saved until a contract has been chosen in the list or created with
                // the new button.
                if (selected == null)
                        return;
                // Hours are read as 151h40 or 151; other text, such as 151.67, saves nothing.
                int contractHour, dailyValue, maximumHour;
                try {
                        // All three fields are parsed before any setter runs. If one of them
                        // fails, the error message appears and the designation, hours and
                        // guarantee stay unchanged. Thresholds already committed to the object
                        // keep their new values.
                        contractHour = ConversionTime.heureStringToInt(getTxtHeureContrat().getText(), "h");
                        dailyValue = ConversionTime.heureStringToInt(getTxtDailyValue().getText(), "h");
                        maximumHour = ConversionTime.heureStringToInt(getTxtMaxHour().getText(), "h");
                } catch (NumberFormatException ex) {
                        Fonctions.showErrorMessage(this, LanguageTranslator.getString("generics.incorrectValue"));
                        return;
                }
                // The designation is taken as typed, and an empty name is not rejected here.
                selected.setDesignation(getTxtNom().getText());
                selected.setContractHour(contractHour);
                selected.setDailyValue(dailyValue);
                selected.setMaximumHour(maximumHour);
                selected.setGuaranteed(getCbGarantie().isSelected());

                // After update(), the list model receives a fresh loadList() result, so a new or
                // renamed contract type shows up in the list.
                selected.update();
                ((LMContract) getListContract().getModel()).setVector(TypeContrat.loadList());
        }

        /**
         * Ends an in-progress cell edit so that the typed text passes through
         * TableModelSeuil.setValueAt into the selected contract before anything reads it.
         */
        public void commit() {
                if (getTblSe().isEditing()) {
                        // The editor is looked up at the selected cell, which is normally the cell
                        // being edited when the user has clicked into it.
                        int row = getTblSe().getSelectedRow();
                        int column = getTblSe().getSelectedColumn();
// puis récupère le champ éditable
                        TableCellEditor tce = getTblSe().getCellEditor(row, column);
// et applique la modification
                        tce.stopCellEditing();
                }

        }

        /**
         * Table model over one TypeContrat. It has three fixed threshold rows and one column per
         * calculation type. Only the column equal to the contract's calculation type shows values
         * and accepts edits.
         */
        class TableModelSeuil extends AbstractTableModel {

                private static final long serialVersionUID = 1L;

                /**
                 * The labels are translated once, when the model is built. Column indexes 1 to 3
                 * are the calculation-type values that isCellEditable and getValueAt compare with.
                 */
                private String[] columnNames = {
                                LanguageTranslator.getString("contract.threshold"),
                                LanguageTranslator.getString("contract.weekly"),
                                LanguageTranslator.getString("contract.monthly"),
                                LanguageTranslator.getString("contract.quarterly")
                };
                /**
                 * Shared with the dialog's selected field through setType, so writes go straight
                 * to the contract being edited.
                 */
                private TypeContrat data = null;

                public TableModelSeuil(TypeContrat data) {
                        super();
                        this.data = data;
                }

                /* (Aucun Javadoc)
                 * @see javax.swing.table.TableModel#getColumnCount()
                 */
                public int getColumnCount() {
                        return columnNames.length;
                }

                /* (Aucun Javadoc)
                 * @see javax.swing.table.TableModel#getRowCount()
                 */
                public int getRowCount() {
                        // Always three rows: normal, equivalent and additional thresholds, in that
                        // order, for every contract.
                        return 3;
                }

                /* (Aucun Javadoc)
                 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
                 */
                public String getColumnName(int col) {
                        return columnNames[col];
                }

                public TypeContrat getData() {
                        return data;
                }

                /**
                 * Column 0 returns the row label even when data is null. Other columns return an
                 * empty string when there is no contract.
                 */
                public Object getValueAt(int row, int col) {
                        if (col == 0) {
                                switch (row) {
                                        case 0:
                                                return LanguageTranslator.getString("contract.normal");
                                        case 1:
                                                return LanguageTranslator.getString("contract.equivalent");
                                        case 2:
                                                return LanguageTranslator.getString("contract.additional");
                                }
                        }
                        if (data == null)
                                return "";

                        // For example, with calculation type 2, only the monthly column shows the
                        // three thresholds, and the weekly and quarterly columns stay blank.
                        if (col != data.getCalculationType()) {
                                return "";
                        } else {
                                switch (row) {
                                        case 0:
                                                // Reads pass -1 to the threshold getters, while
                                                // setValueAt passes the column index as the type.
                                                return ConversionTime.heureIntToString(data.getSeuilHN(-1), "h");
                                        case 1:
                                                return ConversionTime.heureIntToString(data.getSeuilHE(-1), "h");
                                        case 2:
                                                return ConversionTime.heureIntToString(data.getSeuilHS25(-1),"h");
                                        default:
                                                return "?";
                                }
                        }

                }

                /* (Aucun Javadoc)
                 * @see javax.swing.table.TableModel#getColumnClass(int)
                 */
                public Class getColumnClass(int c) {
                        // Uses the row-0 value of the column to pick the class. Every branch of
                        // getValueAt that row 0 can reach returns a string, so renderers and
                        // editors work on text.
                        return getValueAt(0, c).getClass();
                }

                /* (Aucun Javadoc)
                 * @see javax.swing.table.TableModel#isCellEditable(int, int)
                 */
                public boolean isCellEditable(int row, int col) {
                        // A cell accepts edits only outside column 0 and only in the column
                        // matching the current calculation type. Choosing another header checkbox
                        // therefore moves editing to that column.
                        if (col == 0 || data.getCalculationType() != col) {
                                return false;
                        } else {
                                return true;
                        }
                }

                /* (Aucun Javadoc)
                 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
                 */
                public void setValueAt(Object value, int row, int col) {
                        // The column index is the calculation type the threshold is written for.
                        // The text is parsed with the same h separator as the hour fields.
                        int type = col;
                        switch (row) {
                                case 0:
                                        data.setSeuilHN(type, ConversionTime.heureStringToInt(value.toString(),"h"));
                                        break;
                                case 1:
                                        data.setSeuilHE(type, ConversionTime.heureStringToInt(value.toString(),"h"));
                                        break;
                                case 2:
                                        data.setSeuilHS25(type, ConversionTime.heureStringToInt(value.toString(),"h"));
                                        break;
                                default:
                                        break;
                        }
                        // Only the edited row is redrawn. The new text is the value getValueAt
                        // reads back from the contract.
                        fireTableRowsUpdated(row, row);
                }

                /**
                 * Swaps the contract behind the table and redraws every cell, because the visible
                 * column can change with the new calculation type.
                 */
                public void setType(TypeContrat data) {
                        this.data = data;
                        fireTableDataChanged();
                }
        }

        ;

        /**
         * This method initializes btnCreer
         *
         * @return fr.bradevio.component.JRoundButton
         */
        private JRoundButton getBtnCreer() {
                if (btnCreer == null) {
                        btnCreer = new JRoundButton(LanguageTranslator.getString("button.new"));
                        btnCreer.addActionListener(new java.awt.event.ActionListener() {
                                public void actionPerformed(java.awt.event.ActionEvent e) {
                                        newLine();
                                }
                        });
                }
                return btnCreer;
        }

        /**
         * The fresh TypeContrat exists only in the dialog until save() calls update() on it. The
         * list is not changed until then.
         */
        public void newLine() {
                setSelected(new TypeContrat());
        }

        /**
         * Loads a contract into every editor, and keeps the table model and header checkbox in
         * step with it. The argument must not be null.
         */
        public void setSelected(TypeContrat toSelect) {
                this.selected = toSelect;
                // Text is set without focus events, so loading a contract keeps its stored daily
                // value and does not recompute it from the contract hours.
                getTxtNom().setText(selected.getDesignation());
                getTxtHeureContrat().setText(ConversionTime.heureIntToString(selected.getContractHour(), "h"));
                getTxtDailyValue().setText(ConversionTime.heureIntToString(selected.getDailyValue(), "h"));

                getTxtMaxHour().setText(ConversionTime.heureIntToString(selected.getMaximumHour(), "h"));

                getCbGarantie().setSelected(selected.isGuaranteed());
                // The calculation type is used as a column index. Only columns 1 to 3 carry a
                // CheckBoxHeader renderer, so the type is expected to be one of those.
                CheckBoxHeader cbc =
                                (CheckBoxHeader) this.getTblSe().getColumnModel().getColumn(selected.getCalculationType()).getHeaderRenderer();
                cbc.setSelected(true);

                // Headers are not redrawn on their own when the renderer state changes. The model
                // is then pointed at the new contract so that the values and editable column
                // follow it.
                getTblSe().getTableHeader().repaint();
                ((TableModelSeuil) getTblSe().getModel()).setType(selected);
        }

        /**
         * This method initializes jspSeuil
         *
         * @return javax.swing.JScrollPane
         */
        private JScrollPane getJspSeuil() {
                if (jspSeuil == null) {
                        jspSeuil = new JScrollPane();
                        jspSeuil.setViewportView(getTblSe());
                }
                return jspSeuil;
        }

        /**
         * This method initializes tblSe
         *
         * @return javax.swing.JTable
         */
        private JTable getTblSe() {
                if (tblSe == null) {
                        tblSe = new JTable();
                        // When the table is first built, selected is normally still null, so the
                        // model starts empty and only column 0 labels show until setSelected runs.
                        tblSe.setModel(new TableModelSeuil(selected));
                        // One listener is shared by all header checkboxes. The clicked header's
                        // column becomes the contract's calculation type.
                        ItemListener il = new ItemListener() {
                                public void itemStateChanged(ItemEvent e) {
                                        String state = (e.getStateChange() == ItemEvent.SELECTED ? "checked" : "unchecked");
                                        int column =
                                                        ((CheckBoxHeader) e.getItem()).getColumn();
                                        TimsLogger.verbose(column + " - " + state);
                                        // With no contract loaded, a header click only changes the
                                        // checkbox and the log.
                                        if (selected != null)
                                                selected.setCalculationType(column);
                                        // A full repaint is needed because changing the type moves
                                        // which column shows values.
                                        getTblSe().repaint();
                                }
                        };
// gestion dynamique des colonnes
                        ButtonGroup bg = new ButtonGroup();
                        // The checkbox headers are created for the columns that exist at this
                        // moment, which come from the four names set in the model just above.
                        Enumeration enumeration = tblSe.getColumnModel().getColumns();
                        while (enumeration.hasMoreElements()) {
                                TableColumn aColumn = (TableColumn) enumeration.nextElement();
// il faudrait identifier une colonne booléenne
                                CheckBoxHeader cbh = new CheckBoxHeader(il);
                                // A ButtonGroup makes the header checkboxes mutually exclusive, so
                                // one calculation type is chosen at a time.
                                bg.add(cbh);
                                // Column 0 holds the row labels and receives no checkbox header.
                                // Columns 1 to 3 draw their cells with the checkbox-header cell
                                // renderer.
                                if (aColumn.getModelIndex() != 0) {
                                        aColumn.setHeaderRenderer(cbh);
                                        aColumn.setCellRenderer(new CellCheckBoxHeaderRenderer());
                                } else {
                                        // Row labels are centred and painted with the header
                                        // background, so column 0 looks like a row header.
                                        aColumn.setCellRenderer(new DefaultTableCellRenderer() {
                                                public Component getTableCellRendererComponent(
                                                                JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

                                                        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                                                        setHorizontalAlignment(JLabel.CENTER);
                                                        // Set on every call, because a
                                                        // DefaultTableCellRenderer is reused for each cell
                                                        // it paints.
                                                        setBackground(tblSe.getTableHeader().getBackground());

                                                        return this;
                                                }
                                        });
                                }
                        }

                }
                return tblSe;
        }

        /**
         * This method initializes pnlTypeCalcul
         *
         * @return javax.swing.JPanel
         */
        private JPanel getPnlTypeCalcul() {
                if (pnlTypeCalcul == null) {
                        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
                        gridBagConstraints3.gridx = 0;
                        gridBagConstraints3.gridy = 0;
                        gridBagConstraints3.fill = GridBagConstraints.BOTH;
                        gridBagConstraints3.weightx = 1.0;
                        gridBagConstraints3.weighty = 1.0D;

                        pnlTypeCalcul = new JPanel();
                        pnlTypeCalcul.setLayout(new GridBagLayout());
                        // The titled border frames the threshold table as the calculation-type
                        // choice, in bold 12-point Dialog type and dark grey.
                        pnlTypeCalcul.setBorder(BorderFactory.createTitledBorder(null, LanguageTranslator.getString("contract.HScalculationType"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
                                new Font("Dialog", java.awt.Font.BOLD, 12), new Color(51, 51, 51)));
                        pnlTypeCalcul.add(getJspSeuil(), gridBagConstraints3);
                }
                return pnlTypeCalcul;
        }

        /**
         * This method initializes txtHeureContrat
         *
         * @return javax.swing.JTextField
         */
        private JTextField getTxtHeureContrat() {
                if (txtHeureContrat == null) {
                        txtHeureContrat = new JTextField();
                        // Leaving this field always recomputes the daily value, which overwrites
                        // any value typed into the daily field by hand.
                        txtHeureContrat.addFocusListener(new FocusAdapter() {
                                public void focusLost(FocusEvent f) {
                                        setDailyValue();
                                }
                        });
                }
                return txtHeureContrat;
        }

        /**
         * Derives the daily value from the contract hours, rounded to the nearest hour.
         */
        public void setDailyValue() {
                int day;
                try {
                        // The parsed contract hours are divided by 21.65, and the int cast
                        // truncates the result. For example, 9100 / 21.65 = 420.3 becomes 420, and
                        // 9000 / 21.65 = 415.7 becomes 415.
                        day = (int) ((float) ConversionTime.heureStringToInt(getTxtHeureContrat().getText(), "h") / 21.65);
                } catch (NumberFormatException ex) {
                        // Contract hours that cannot be read leave the daily value as it is;
                        // save refuses them.
                        return;
                }
                // Adding 30 before the integer division by 60 rounds to the nearest multiple of
                // 60. For example, 415 gives 445 / 60 = 7, so day becomes 420, and 449 gives 479 /
                // 60 = 7, also 420.
                int round = (day + 30) / 60;
                day = round * 60;
                // Only the field is updated here. The contract receives the value when save()
                // runs.
                getTxtDailyValue().setText(ConversionTime.heureIntToString(day, "h"));

        }

        /**
         * This method initializes cbGarantie
         *
         * @return javax.swing.JCheckBox
         */
        private JCheckBox getCbGarantie() {
                if (cbGarantie == null) {
                        cbGarantie = new JCheckBox();
                        // Its state is copied into the contract only by save(), and is reloaded
                        // from the contract by setSelected.
                        cbGarantie.setText(LanguageTranslator.getString("contract.guaranteed"));
                }
                return cbGarantie;
        }

        /**
         * This method initializes txtMaxHour
         *
         * @return javax.swing.JTextField
         */
        private JTextField getTxtMaxHour() {
                if (txtMaxHour == null) {
                        txtMaxHour = new JTextField();
                }
                return txtMaxHour;
        }

        /**
         * This method initializes txtDailyValue
         *
         * @return javax.swing.JTextField
         */
        private JTextField getTxtDailyValue() {
                if (txtDailyValue == null) {
                        txtDailyValue = new JTextField();
                }
                return txtDailyValue;
        }

}
