package transpo.system.ui.renderer;

import javax.swing.JTable;

import transpo.system.ui.modele.TMObligation;

/**
 * Liste des obligations d'un conducteur (TMObligation) : chaque ligne prend la couleur de l'etat
 * de son obligation, dont les etats sont ceux des interventions.
 */
public class ObligationTableRenderer extends InterventionTableRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * The colours are the parent's. Only the state is read, from a TMObligation model, at the
	 * converted model row.
	 */
	protected int getState(JTable table, int row) {
		return ((TMObligation) table.getModel()).getObligationAt(table.convertRowIndexToModel(row)).getState();
	}
}
