/*
 * Shows a modal dialog that lists agency descriptions and deletes the selected one after a yes/no
 * confirmation. The constructor only builds the layout, so setBddSupprimerSoc has to be called
 * before the dialog is used: it stores the database handle and fills the list from
 * Agence.getList(). valueChanged turns the delete button on or off as the selection changes.
 * SupprimerListener confirms the deletion, deletes the agency in the database, removes its row,
 * moves the selection to a neighbouring row and refreshes the main frame. The quit button disposes
 * the dialog.
 */
package transpo.system.ui.views.agence;

import fr.bradevio.connexion.TimsSession;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class DialogSupprimerAgence extends JDialog implements ListSelectionListener
{
    BorderLayout borderLayout1 = new BorderLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    JPanel jPanel1 = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel jPanel2 = new JPanel();
    JPanel jPanel3 = new JPanel();
    JPanel jPanel6 = new JPanel();
    GridLayout gridLayout1 = new GridLayout();
    JPanel jPanel4 = new JPanel();
    JPanel jPanel5 = new JPanel();
    JButton quitterButton = new JButton();
    JButton supprimerButton = new JButton();
    FlowLayout flowLayout1 = new FlowLayout();
    FlowLayout flowLayout2 = new FlowLayout();
    FlowLayout flowLayout3 = new FlowLayout();
    JScrollPane jScrollPane2 = new JScrollPane();
    /**
     * Database handle stored by setBddSupprimerSoc; deleteSupprimerSoc uses it to look up the
     * agency key from its description and then delete it.
     */
    private BddTransport bddEco = null;
    /**
     * Holds description strings, not Agence objects, so the delete path finds the agency by its
     * displayed text.
     */
    private transpo.system.ui.views.agence.DialogSupprimerAgence.ListModelSupprimerSoc listModel;
    JList jListSupprimerSoc = new JList();

    public void dispose ()
    {
        TimsLogger.verbose("#DialogSupprimerAgence.dispose()#");
        super.dispose();
    }

    /**
     * Each call builds a new model. Its rows come from Agence.getList(), not from the bdd
     * argument, which is kept only for the later deletion.
     */
    public void setBddSupprimerSoc (BddTransport bdd)
    {
        bddEco = bdd;
        listModel = new ListModelSupprimerSoc(Agence.getList());
        jListSupprimerSoc.setModel(listModel);
    }

    /**
     * An exception from jbInit is printed and not rethrown, so the dialog can end up partly built.
     * The visit is recorded with the session under this class name either way.
     */
    public DialogSupprimerAgence (JFrame f)
    {
        super(f);
        TimsLogger.verbose("#DialogSupprimerAgence#");
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        TimsSession.getInstance().addVisit(getClass().getName());
    }

    /**
     * Layout: jScrollPane1 in the centre holds jPanel1. jPanel1 carries the list's scroll pane
     * through jPanel2 in the centre, a one-column grid (jPanel3) to the south with an empty
     * jPanel4 above the buttons' jPanel5, and an empty jPanel6 to the north.
     */
    private void jbInit () throws Exception
    {
        setTitle(LanguageTranslator.getString("agency.delete.title"));
        setModal(true);
        getContentPane().setLayout(borderLayout1);
        jPanel1.setLayout(borderLayout2);
        jPanel3.setLayout(gridLayout1);
        gridLayout1.setColumns(1);
        // With zero rows and one column, GridLayout adds a row for each child, so jPanel4 and
        // jPanel5 stack vertically.
        gridLayout1.setRows(0);
        quitterButton.setText(LanguageTranslator.getString("button.quit"));
        quitterButton.addActionListener(new
            SupprimerSoc_quitterButton_actionAdapter(this));
        jPanel5.setLayout(flowLayout1);
        jPanel4.setLayout(flowLayout2);
        jPanel2.setLayout(flowLayout3);
        jScrollPane1.setPreferredSize(new Dimension(400, 450));
        jPanel1.setPreferredSize(new Dimension(396, 446));
        jScrollPane2.setBorder(BorderFactory.createLoweredBevelBorder());
        jScrollPane2.setPreferredSize(new Dimension(200, 300));
        flowLayout3.setHgap(5);
        jPanel4.setPreferredSize(new Dimension(221, 50));
        jPanel5.setPreferredSize(new Dimension(169, 50));
        supprimerButton.setText(LanguageTranslator.getString("button.delete"));
        getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(jPanel1, null);
        jPanel1.add(jPanel2, BorderLayout.CENTER);
        jPanel2.add(jScrollPane2, null);
        jListSupprimerSoc.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The list still has its default empty model here, so selecting index 0 selects nothing.
        // The listener is added afterwards, so no selection event fires yet.
        jListSupprimerSoc.setSelectedIndex(0);
        jListSupprimerSoc.addListSelectionListener(this);
        jListSupprimerSoc.setVisibleRowCount(5);
        jScrollPane2.getViewport().add(jListSupprimerSoc, null);
        supprimerButton.setActionCommand("Supprimer");
        supprimerButton.addActionListener(new SupprimerListener());
        jPanel1.add(jPanel3, BorderLayout.SOUTH);
        jPanel3.add(jPanel4, null);
        jPanel3.add(jPanel5, null);
        jPanel5.add(supprimerButton, null);
        jPanel5.add(quitterButton, null);
        jPanel1.add(jPanel6, BorderLayout.NORTH);
        // pack sizes the dialog from the preferred sizes set above before it is centred over the
        // parent frame.
        pack();
        setLocationRelativeTo(getParent());
    }

    class SupprimerListener implements ActionListener
    {
        public void actionPerformed (ActionEvent e)
        {
            // nothing to delete when no agency is selected
            if (jListSupprimerSoc.getSelectedValue() == null) {
                return;
            }
            // The warning text is built from the "agency.warning" key, with the selected
            // description passed as its argument.
            int confirm =
                JOptionPane.showConfirmDialog(getParent(),
                                              LanguageTranslator.getString(
                                                  "agency.warning",
                                                  jListSupprimerSoc.
                                                  getSelectedValue().
                                                  toString()),
                                              LanguageTranslator.getString(
                                                  "message.confirm"),
                                              JOptionPane.YES_NO_OPTION);
            // Choosing No or closing the confirmation dialog
            // leaves everything unchanged.
            if (confirm == JOptionPane.YES_OPTION) {
                // The index is captured before removal, because removing the row clears it from
                // the selection.
                int index = jListSupprimerSoc.getSelectedIndex();
                // The database row is deleted while the description is still selected, and only
                // then is the row taken out of the model.
                deleteSupprimerSoc(jListSupprimerSoc.getSelectedValue()
                                   .toString());
                listModel.remove(index);
                int size = listModel.getSize();
                if (size == 0) {
                    // No rows remain, so the button is disabled until a new selection enables it
                    // again.
                    supprimerButton.setEnabled(false);
                } else {
                    // Keeps the selection in range. With 3 rows, deleting index 2 leaves size 2,
                    // so the index drops to 1, the new last row. Deleting index 0 keeps index 0,
                    // which is now the former second row.
                    if (index == listModel.getSize()) {
                        index--;
                    }
                    jListSupprimerSoc.setSelectedIndex(index);
                    jListSupprimerSoc.ensureIndexIsVisible(index);
                }
                JOptionPane.showMessageDialog(getParent(), LanguageTranslator.getString(
                        "message.deleteSucceed"), LanguageTranslator.getString(
                        "message.done"),
                                              JOptionPane.INFORMATION_MESSAGE);
            }
        }

        /**
         * Resolves the key from the description, deletes that agency, then refreshes the main
         * frame's tree (updateValues(null)) and home panel so they stop showing it.
         */
        private void deleteSupprimerSoc (String desAgence)
        {
            bddEco.delAgence(bddEco.getAgenceCle(desAgence));
            MainFrameTransport.getInstance().getTree().updateValues(null);
            MainFrameTransport.getInstance().majPnlAccueil();
        }
    }

    /**
     * Acts only on the final event of a selection gesture. An index of -1 means nothing is
     * selected, which disables the delete button.
     */
    public void valueChanged (ListSelectionEvent e)
    {
        if (e.getValueIsAdjusting() == false) {
            if (jListSupprimerSoc.getSelectedIndex() == -1) {
                supprimerButton.setEnabled(false);
            } else {
                supprimerButton.setEnabled(true);
            }
        }
    }

    class ListModelSupprimerSoc extends DefaultListModel
    {
        public ListModelSupprimerSoc (Vector list)
        {
            setVector(list);
        }

        /**
         * Clears the model first, so calling it again replaces the rows instead of appending. Each
         * element is cast to Agence and only its description is added; an empty vector gives an
         * empty list.
         */
        public void setVector (Vector list)
        {
            removeAllElements();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                Agence elt = (Agence)iter.next();
                addElement(elt.getDescription());
            }
        }
    }


    /**
     * Called through the quit button's action adapter.
     */
    void quitterButton_actionPerformed (ActionEvent e)
    {
        dispose();
    }
}
