package transpo.system.ui.views;

import fr.bradevio.data.bdd.Rate;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

import transpo.system.TimsLogger;
import transpo.system.ui.modele.TMRate;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.ui.calendrier.JCalendrier;

/**
 * Cette boite de dialogue permet de saisir les tarifs
 * 
 */
public class DialogRate extends JDialog {

    /**
     * Version de la classe
     */
    private static final long serialVersionUID = 1L;
    // Panel principal
    private JPanel jContentPane = null;
    // Panel regroupant les boutons
    private JPanel pnlChoix = null;
    // Bouton enregistrer les modifications
    private JButton btnEnregistrer = null;
    // Bouton quitter
    private JButton btnQuitter = null;
    // Panel regroupant le tableau et les boutons
    private JPanel pnlCreation = null;
    // Bouton permettant une nouvelle ligne
    private JButton btnNouveau = null;
    // bouton permettant de supprimer la ligne sélectionnée
    private JButton btnDelete = null;
    // Panel pour le tableau
    private JPanel pnlTable = null;
    // JScrollPane pour le tableau
    private JScrollPane jspTable = null;
    // Tableau contenant les tarifs
    private JTable tblRate = null;
    // Lignes à ajouter
    private Vector<Rate> rowToAdd = null;
    // Lignes à supprimer
    private Vector<Rate> rowToDel = null;
    // Lignes à mettre à jour
    private Vector<Rate> rowToUpdate = null;

    /**
     * Logs the close, then releases the window as usual.
     */
    @Override
    public void dispose() {
	TimsLogger.verbose("#DialogRate.dispose()#");
	super.dispose();
    }

    public DialogRate(final Frame owner) {
	super(owner);
	TimsLogger.verbose("#DialogRate()#");
	this.initialize();
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
	// The dialog is sized before being centred on its owner, since centring uses the current size.
	this.setSize(645, 190);
	this.setTitle(LanguageTranslator.getString("rate.title"));
	this.setContentPane(this.getJContentPane());
	this.setLocationRelativeTo(this.getParent());
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
	if (this.jContentPane == null) {
	    // Contraintes
	    final java.awt.GridBagConstraints contentConstraints = new java.awt.GridBagConstraints();

	    contentConstraints.gridx = 0;
	    contentConstraints.fill = GridBagConstraints.BOTH;
	    contentConstraints.weightx = 1.0;
	    contentConstraints.weighty = 1.0;
	    contentConstraints.gridy = 0;
	    this.jContentPane = new JPanel();
	    this.jContentPane.setLayout(new java.awt.GridBagLayout());
	    this.jContentPane.add(this.getPnlCreation(), contentConstraints);
	}
	return this.jContentPane;
    }

    /**
     * This method initializes pnlChoix
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPnlChoix() {
	if (this.pnlChoix == null) {
	    this.pnlChoix = new JPanel();
	    this.pnlChoix.setLayout(new FlowLayout());
	    this.pnlChoix.add(this.getBtnEnregistrer(), null);
	    this.pnlChoix.add(this.getBtnQuitter(), null);
	    this.pnlChoix.add(this.getBtnDelete(), null);
	    this.pnlChoix.add(this.getBtnNouveau(), null);
	}
	return this.pnlChoix;
    }

    /**
     * Retourne les lignes de la table à ajouter
     * 
     * @return Vector
     */
    private Vector<Rate> getRowToAdd() {
	if (this.rowToAdd == null) {
	    this.rowToAdd = new Vector<Rate>();
	}
	return this.rowToAdd;
    }

    /**
     * Retourne les lignes de la table à supprimer
     * 
     * @return Vector
     */
    private Vector<Rate> getRowToDel() {
	if (this.rowToDel == null) {
	    this.rowToDel = new Vector<Rate>();
	}
	return this.rowToDel;
    }

    /**
     * Retourne les lignes de la table à mettre à jour
     * 
     * @return Vector
     */
    private Vector<Rate> getRowToUpdate() {
	if (this.rowToUpdate == null) {
	    this.rowToUpdate = new Vector<Rate>();
	}
	return this.rowToUpdate;
    }

    /**
     * This method initializes btnEnregistrer
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnEnregistrer() {
	if (this.btnEnregistrer == null) {
	    this.btnEnregistrer = new JButton();
	    this.btnEnregistrer.setText(LanguageTranslator.getString("button.save"));
	    this.btnEnregistrer.addActionListener(new java.awt.event.ActionListener() {
		@Override
		public void actionPerformed(final java.awt.event.ActionEvent e) {
		    // On enregistre les changements
		    DialogRate.this.enregistrer();
		    // The dialog closes after saving; enregistrer always returns true, so it closes
		    // whatever each row operation did.
		    DialogRate.this.dispose();
		}
	    });
	}
	return this.btnEnregistrer;
    }

    /**
     * Enregistre les données dans la base
     * 
     * @return boolean : toujours true
     */
    public boolean enregistrer() {

	// An open cell editor has to be stopped first, otherwise the value being typed is not in the
	// model and not saved.
	this.commit();

	// On supprime les tarifs
	TimsLogger.debug("on doit ajouter " + this.getRowToAdd().size() + ", update " + this.getRowToUpdate().size() + " et supprimer " + this.getRowToDel().size());
	// Deletions run first, then inserts, then updates, each in the order the rows were queued.
	Iterator<Rate> iter = this.getRowToDel().iterator();
	while (iter.hasNext()) {
	    iter.next().delete();
	}

	// on ajoute les nouveaux tarifs
	Iterator<Rate> iter1 = this.getRowToAdd().iterator();
	while (iter1.hasNext()) {
	    iter1.next().insert();
	}

	// On update les tarifs
	Iterator<Rate> iter2 = this.getRowToUpdate().iterator();
	while (iter2.hasNext()) {
	    iter2.next().update();
	}

	// The lists are not cleared, so a second call would replay the same operations.
	return true;
    }

    /**
     * Termine l'édition de la cellule en cours pour que sa valeur soit prise en compte
     */
    public void commit() {
	TimsLogger.verbose("#DialogTypeJournee# commit");
	final int row = this.getTblRate().getSelectedRow();
	final int column = this.getTblRate().getSelectedColumn();
	// The row and column are read before stopping, since stopCellEditing can fire a model UPDATE
	// event that changes the pending lists.
	if (!this.getTblRate().isEditing()) {
	    TimsLogger.verbose("not editing a cell");
	} else {
	    TimsLogger.verbose("STOP EDITING " + row + " : " + column);
	    this.getTblRate().getCellEditor(row, column).stopCellEditing();
	}
    }

    /**
     * This method initializes btnQuitter
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnQuitter() {
	if (this.btnQuitter == null) {
	    this.btnQuitter = new JButton();
	    this.btnQuitter.setText(LanguageTranslator.getString("button.quit"));
	    this.btnQuitter.addActionListener(new java.awt.event.ActionListener() {
		@Override
		public void actionPerformed(final java.awt.event.ActionEvent e) {
		    DialogRate.this.dispose();
		}
	    });
	}
	return this.btnQuitter;
    }

    /**
     * This method initializes pnlCreation
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPnlCreation() {
	if (this.pnlCreation == null) {
	    // Contraintes pour la table
	    final java.awt.GridBagConstraints tableConstraints = new java.awt.GridBagConstraints();
	    // The table is placed after the button panel added just before it.
	    tableConstraints.gridx = GridBagConstraints.RELATIVE;
	    tableConstraints.fill = GridBagConstraints.BOTH;
	    tableConstraints.weightx = 1.0;
	    tableConstraints.weighty = 1.0;
	    tableConstraints.gridy = GridBagConstraints.RELATIVE;
	    // Contraintes pour les boutons
	    final java.awt.GridBagConstraints choiceConstraints = new java.awt.GridBagConstraints();
	    choiceConstraints.fill = java.awt.GridBagConstraints.BOTH;
	    choiceConstraints.gridy = 1;
	    // No weight for the buttons, so extra space goes to the table.
	    choiceConstraints.weightx = 0.0;
	    choiceConstraints.weighty = 0.0;
	    choiceConstraints.gridx = 0;
	    // Contraintes pour le pnl de creation
	    final java.awt.GridBagConstraints creationConstraints = new java.awt.GridBagConstraints();
	    creationConstraints.gridx = 0;
	    creationConstraints.weightx = 1.0;
	    creationConstraints.weighty = 1.0;
	    creationConstraints.gridy = 1;
	    this.pnlCreation = new JPanel();
	    this.pnlCreation.setLayout(new GridBagLayout());
	    this.pnlCreation.add(this.getPnlChoix(), choiceConstraints);
	    this.pnlCreation.add(this.getPnlTable(), tableConstraints);
	}
	return this.pnlCreation;
    }

    /**
     * This method initializes btnNouveau
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnNouveau() {
	if (this.btnNouveau == null) {
	    this.btnNouveau = new JButton();
	    this.btnNouveau.setText(LanguageTranslator.getString("button.new"));
	    this.btnNouveau.addActionListener(new java.awt.event.ActionListener() {
		@Override
		public void actionPerformed(final java.awt.event.ActionEvent e) {
		    DialogRate.this.newLine();
		}
	    });
	}
	return this.btnNouveau;
    }

    /**
     * Création d'une nouvelle ligne sur le tableau
     */
    public void newLine() {
	// On ajoute une nouvelle ligne
	final Rate toAdd = new Rate();
	((TMRate) this.getTblRate().getModel()).addRow(toAdd);
    }

    /**
     * This method initializes btnDelete
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnDelete() {
	if (this.btnDelete == null) {
	    this.btnDelete = new JButton();
	    this.btnDelete.setText(LanguageTranslator.getString("button.delete"));
	    this.btnDelete.addActionListener(new java.awt.event.ActionListener() {
		@Override
		public void actionPerformed(final java.awt.event.ActionEvent e) {
		    // On récupère la ligne sélectionnée et on supprime cette ligne
		    final int row = DialogRate.this.getTblRate().getSelectedRow();
		    final Rate toDel = ((TMRate) DialogRate.this.getTblRate().getModel()).removeRow(row);
		    // Si la ligne existe en base on la supprimera, sinon on l'enlève des lignes à ajouter
		    if (toDel.getCle() != 0) {
			DialogRate.this.getRowToDel().add(toDel);
		    } else {
			DialogRate.this.getRowToAdd().remove(toDel);
		    }
		}
	    });
	}
	return this.btnDelete;
    }

    /**
     * This method initializes pnlTable
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPnlTable() {
	if (this.pnlTable == null) {
	    final GridBagConstraints tableConstraints = new java.awt.GridBagConstraints();
	    tableConstraints.fill = GridBagConstraints.BOTH;
	    tableConstraints.weighty = 1.0;
	    tableConstraints.weightx = 1.0;
	    this.pnlTable = new JPanel();
	    this.pnlTable.setLayout(new GridBagLayout());
	    this.pnlTable.add(this.getJspTable(), tableConstraints);
	}
	return this.pnlTable;
    }

    /**
     * This method initializes jspTable
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJspTable() {
	if (this.jspTable == null) {
	    this.jspTable = new JScrollPane();
	    this.jspTable.setViewportView(this.getTblRate());
	}
	return this.jspTable;
    }

    /**
     * This method initializes tblRate
     * 
     * @return javax.swing.JTable
     */
    private JTable getTblRate() {
	if (this.tblRate == null) {
	    this.tblRate = new JTable();
	    this.tblRate.setModel(new TMRate(Rate.load(), new ChangeTableListener()));
	    this.tblRate.addMouseListener(new java.awt.event.MouseAdapter() {
		@Override
		public void mouseClicked(final java.awt.event.MouseEvent e) {
		    // On choisit une date pour la colonne 6
		    TimsLogger.verbose("#DialogRate.getTblRate().listener#");
		    final int row = DialogRate.this.getTblRate().getSelectedRow();
		    final int column = DialogRate.this.getTblRate().getSelectedColumn();
		    TimsLogger.debug("#DialogRate.getTblRate()# row " + row + " col " + column);
		    // Column 6 holds a date, chosen through the calendar popup instead of being typed.
		    if (column == 6) {
			// On affiche le calendrier à l'endroit du clic
			final Point toShow = DialogRate.this.getTblRate().getLocationOnScreen();
			toShow.setLocation(toShow.getX() + e.getX(), toShow.getY() + e.getY());
			JCalendrier.affiche(toShow);
			// The value is written only when a date was picked in the calendar, so closing it
			// leaves the cell as it was.
			if (JCalendrier.clicked()) {
			    // On stocke la date choisie dans la table
			    DialogRate.this.getTblRate().setValueAt(JCalendrier.getDate(), row, column);
			}
		    }
		}
	    });
	}
	return this.tblRate;
    }

    /**
     * Turns model events into pending database work: INSERT rows go to the add list and edits of
     * stored rows go to the update list.
     */
    class ChangeTableListener implements javax.swing.event.TableModelListener {
	/**
	 * Ajout d'un écouteur qui contient une fonction permettant d'agir lorsque une ligne du tableau est changé
	 */
	public ChangeTableListener() {
	}

	@Override
	public void tableChanged(final TableModelEvent e) {
	    TimsLogger.verbose("#ChangeTableListener.tableChanged# on rentre");
	    switch (e.getType()) {
	    case javax.swing.event.TableModelEvent.UPDATE:
		TimsLogger.verbose("#ChangeTableListener.tableChanged# changement " + e.getFirstRow());
		// Only the first row of the event is handled, so an event covering several rows queues one
		// row.
		final Rate tmp = ((TMRate) DialogRate.this.getTblRate().getModel()).getRow(e.getFirstRow());
		// Si ce n'est pas déjà dans la liste en attente de mise à jour ou en insertion.
		if (!DialogRate.this.getRowToUpdate().contains(tmp)) {
		    // On vérifie si cela doit être enregistré
		    if (tmp.getCle() != 0) {
			DialogRate.this.getRowToUpdate().add(tmp);
		    }
		}
		TimsLogger.verbose("#ChangeTableListener.tableChanged# taille du fichier de sauvegarde " + DialogRate.this.getRowToUpdate().size());
		break;
	    // Deletions are queued by the delete button, which knows whether the row was stored, so
	    // nothing is done here.
	    case javax.swing.event.TableModelEvent.DELETE:
		TimsLogger.verbose("#ChangeTableListener.tableChanged# suppression");
		break;
	    case javax.swing.event.TableModelEvent.INSERT:
		TimsLogger.verbose("insertion " + e.getFirstRow());
		DialogRate.this.getRowToAdd().add(((TMRate) DialogRate.this.getTblRate().getModel()).getRow(e.getFirstRow()));
		break;
	    }
	}
    }

}
