package transpo.system.ui.views;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.OffencePart;
import fr.bradevio.data.bdd.OffenceThreshold;
import fr.bradevio.data.bdd.OffenceType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * This class is the dialog used to set the thresholds of offence types.
 *
 */
public class OffenceRules extends JDialog
{
    private static final long serialVersionUID = 1L;

    private JPanel      jContentPane= null;                     // Content panel
    private JScrollPane jspList     = null;                     // Panel for the list of offences types
    private JScrollPane jspDetail   = null;                     // Panel for details of the selected offence type
    private OffenceType currentOffence  = null;                 // The selected offence
    private JList       listOffences    = null;                 // List of offences types
    private JPanel      pnlBtn          = null;                 // Panel for buttons
    private JButton     btnSave         = null;                 // Saving button
    private JButton     btnQuit         = null;                 // Quit button
    private JPanel      pnlDetail       = null;                 // Panel holding the details of the selected offence
    private ArrayList<ThresholdPnl> tresholdsPnl = null;        // Panels for threshold
    private int         memberStateFilter   = 0;                // Member state filter

    /**
     * Constructor.
     * @param owner         Owner of this dialog
     * @param memberStateFilter     Member state filter
     */
    public OffenceRules(Frame owner, int memberStateFilter)
    {
        // The owner frame is also the reference point for setLocationRelativeTo in initialize().
        super(owner);
        // This must be set before initialize(), because the list model loads offence types with
        // this filter.
        this.memberStateFilter  = memberStateFilter;

        initialize();
    }

    /**
     * Initialize this dialog.
     *
     */
    private void initialize()
    {
        this.setSize(600, 400);
        this.setTitle(LanguageTranslator.getString("offence.type"));
        this.setLocationRelativeTo(getParent());
        this.setContentPane(getJContentPane());
    }

    /**
     * Initialize content panel.
     * @return The panel
     */
    private JPanel getJContentPane()
    {
        if (jContentPane == null)
        {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());

            jContentPane.add(getJspList(), BorderLayout.WEST);
            jContentPane.add(getJspDetail(), BorderLayout.CENTER);
            jContentPane.add(getPnlBtn(), BorderLayout.SOUTH);
        }
        return jContentPane;
    }

    /**
     * Initialize the panel for the list of offences and returns it
     * @return  The panel for offences list
     */
    private JScrollPane getJspList()
    {
        if (jspList == null)
        {
            jspList = new JScrollPane();
            // Fixed width for the offence list on the west side, and the detail area takes the
            // rest of the width.
            jspList.setPreferredSize(new Dimension(200,100));
            jspList.setViewportView(getListOffences());
        }
        return jspList;
    }

    /**
     * Initialize the panel for details and returns it
     * @return  The panel details of offences
     */
    private JScrollPane getJspDetail()
    {
        if (jspDetail == null)
        {
            jspDetail = new JScrollPane();
            jspDetail.setViewportView(getPnlDetail());
        }
        return jspDetail;
    }

    /**
     * Initialize the list of offence and returns it
     * @return the list of offences
     */
    private JList getListOffences()
    {
        if (listOffences == null)
        {
            listOffences = new JList();
            listOffences.setModel(new ComboBoxModel(OffenceType.loadList(memberStateFilter), true, null));
            listOffences.addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    // A selection event also fires when the selection is cleared. The index is
                    // then -1, and what getObjectAt returns for it is up to the model.
                    int index = getListOffences().getSelectedIndex();
                    // The model is built with the offence types loaded for memberStateFilter, so
                    // the selected entry can be cast to OffenceType.
                    currentOffence = (OffenceType)((ComboBoxModel)getListOffences().getModel()).getObjectAt(index);

                    load();
                }
            });
        }
        return listOffences;
    }

    /**
     *  Load the details of selected offence in the details panel and saves the thresholds panels for later use
     */
    public void load()
    {
        if (tresholdsPnl == null) tresholdsPnl = new ArrayList<ThresholdPnl>();

        tresholdsPnl.clear();
        getPnlDetail().removeAll();
        // One grid row per part. If the offence has no parts, the grid gets zero rows and the
        // panel is left empty.
        getPnlDetail().setLayout(new GridLayout(currentOffence.getParts().size(), 1));
        for (OffencePart part: this.currentOffence.getParts())
        {
            getPnlDetail().add(buildPnl(part));
        }
        // The children were replaced after the panel was laid out, so revalidate and repaint are
        // both needed to show the new rows.
        getPnlDetail().revalidate();
        getPnlDetail().repaint();
    }

    /**
     * Builds a panel for given part of the offence and returns it
     * @param part  An offence part to generate panels
     * @return  The build panel for this part
     */
    public JPanel buildPnl(OffencePart part)
    {
        JPanel toBuild = new JPanel();
        toBuild.setBorder(new TitledBorder(LanguageTranslator.getString(part.getName())));
        toBuild.setLayout(new GridLayout(part.getThresholds().size(), 1));

        for (OffenceThreshold threshold: part.getThresholds())
        {
            ThresholdPnl toAdd = new ThresholdPnl(threshold);
            toBuild.add(toAdd);
            tresholdsPnl.add(toAdd);
        }

        return toBuild;
    }

    /**
     * Initialize the panel for buttons and returns It.
     * @return  The button panel
     */
    private JPanel getPnlBtn()
    {
        if (pnlBtn == null)
        {
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.insets = new Insets(5, 5, 5, 0);
            // The quit button sits in column 0 and save in column 1, so quit is shown to the left
            // of save even though save is added first.
            gridBagConstraints1.gridy = 0;
            gridBagConstraints1.gridx = 0;

            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.insets = new Insets(5, 5, 5, 5);
            gridBagConstraints.gridx = 1;

            pnlBtn = new JPanel();
            pnlBtn.setLayout(new GridBagLayout());

            pnlBtn.add(getBtnSave(), gridBagConstraints);
            pnlBtn.add(getBtnQuit(), gridBagConstraints1);
        }
        return pnlBtn;
    }

    /**
     * Initialize the saving button and returns it.
     * @return  the save button
     */
    private JButton getBtnSave()
    {
        if (btnSave == null)
        {
            btnSave = new JButton();
            btnSave.setText(LanguageTranslator.getString("button.save"));

            btnSave.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent e)
                {
                    saveThresholds();
                }
            });
        }

        return btnSave;
    }

    /**
     * Saves the displayed thresholds to the database.
     *
     */
    public void saveThresholds()
    {
        boolean succeed = true;
        // If no offence has been selected yet, tresholdsPnl is still null and this loop cannot
        // run.
        if (tresholdsPnl != null) for (ThresholdPnl pnl: tresholdsPnl)
        {
            if (!pnl.save()) succeed = false;
        }

        if (succeed) JOptionPane.showMessageDialog(this, LanguageTranslator.getString("offence.updated"), LanguageTranslator.getString("message.saveSucceed"), JOptionPane.INFORMATION_MESSAGE);
        else Fonctions.showErrorMessage(this, null);
    }

    /**
     * Initialize the quit button and returns it.
     * @return  The quit button
     */
    private JButton getBtnQuit()
    {
        if (btnQuit == null)
        {
            btnQuit = new JButton();
            btnQuit.setText(LanguageTranslator.getString("button.quit"));
            btnQuit.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent e)
                {
                    dispose();
                }
            });
        }

        return btnQuit;
    }

    /**
     * Returns the panel for details of offence. If it is not already initialized, this method initialize it.
     * @return  the detail JPanel for the selected offence in the list
     */
    private JPanel getPnlDetail()
    {
        if (pnlDetail == null)
        {
            pnlDetail = new JPanel();
        }
        return pnlDetail;
    }

    /**
     * This class provides to user the representation of a threshold for selected offence
     * It displays the threshold value, its meaning and the corresponding infringement.
     */
    class ThresholdPnl extends JPanel
    {
        private static final long serialVersionUID = 1L;
        private OffenceThreshold threshold  = null; // When it is null, the panel is empty. The threshold represented by this panel.
        private JTextField value            = null; // Where you can read and write the value of the threshold

        /**
         * Builds a panel to represent given threshold.
         * @param threshold The threshold to represent
         */
        public ThresholdPnl(OffenceThreshold threshold)
        {
            this.threshold  = threshold;
            initialize();
        }

        /**
         * Initialize the panel.
         *
         */
        public void initialize()
        {
            // A null threshold leaves the panel empty, and save() must not be called on such a
            // panel.
            if (threshold == null) return;
            add(new JLabel(LanguageTranslator.getString(threshold.getName())));
            add(getValue());
            // The cost label is shown only when the infringement value is non-zero.
            if (threshold.getInfrigement() != 0)
            {
                add(new JLabel(LanguageTranslator.getString("offence.cost", String.valueOf(threshold.getInfrigementClass()), String.valueOf(threshold.getInfrigement()), threshold.getReference())));
            }
        }

        /**
         * Initialize the textfield with the threshold value:
         * <ul>
         * <li>the raw value for the day count threshold
         * <li>otherwise the value converted to a time string with "h" as separator
         * </ul>
         * @return  the textfield for reading and writing the value of represented threshold
         */
        public JTextField getValue()
        {
            if (value == null)
            {
                value = new JTextField();
                // A fixed preferred size keeps the field narrow inside the default flow layout of
                // the panel.
                value.setPreferredSize(new Dimension(45,20));

                if (threshold != null)
                {
                    // The day-count threshold is a plain number, so it is shown as is. Every other
                    // threshold is shown as a time string.
                    if (threshold.getName().equals("offence.threshold.dayCount")) value.setText(String.valueOf(threshold.getThreshold()));
                    else value.setText(ConversionTime.heureIntToString(threshold.getThreshold(), "h"));
                }
            }
            return value;
        }

        /**
         * Saves in database the represented threshold.
         * @return  <code>false</code> if a problem occurs, <code>true</code> otherwise.
         */
        public boolean save()
        {
            boolean toReturn = true;
            int intVal = 0;

            // A value that cannot be read is not saved; the other thresholds still are.
            try
            {
                if (threshold.getName().equals("offence.threshold.dayCount")) intVal = Integer.parseInt(getValue().getText());
                else intVal = ConversionTime.heureStringToInt(getValue().getText(), "h");
            }
            catch (NumberFormatException nfe)
            {
                return false;
            }

            // The stored part id and name are passed back unchanged, so only the threshold value
            // can change.
            if (!threshold.compareAndUpdate(threshold.getOffencePartId(), threshold.getName(), intVal)) toReturn = false;

            return toReturn;
        }
    }
}
