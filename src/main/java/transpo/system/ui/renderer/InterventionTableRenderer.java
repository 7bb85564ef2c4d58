package transpo.system.ui.renderer;

import fr.bradevio.data.bdd.Intervention;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.modele.TMInterv;

/**
 * Liste des interventions d'un vehicule (TMInterv) : chaque ligne prend la couleur de l'etat de
 * son intervention, les couleurs des icones de VehicleTableRenderer.
 */
public class InterventionTableRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Background of a row in the given state, or null for the table's own: done in green,
	 * scheduled in orange, cancelled or late in red, suggested in blue.
	 */
	static Color getStateColor(int state) {
		switch (state) {
			case Intervention.DONE:
				return MainFrameTransport.BG_PASTEL_GREEN;
			case Intervention.SCHEDULED:
				return MainFrameTransport.BG_PASTEL_ORANGE;
			case Intervention.CANCELLED:
			case Intervention.SUGGESTED_AND_LATE:
				return MainFrameTransport.BG_PASTEL_RED;
			case Intervention.SUGGESTED:
				return MainFrameTransport.BG_PASTEL_BLUE;
			default:
				return null;
		}
	}

	/**
	 * State of the intervention or obligation shown at the given table row.
	 */
	protected int getState(JTable table, int row) {
		// The table's model must be a TMInterv. The view row is converted so that a sorted table
		// still reads the intervention drawn on that row.
		return ((TMInterv) table.getModel()).getIntervAt(table.convertRowIndexToModel(row)).getState();
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The background set for the previous row is dropped, so the table's own one applies.
		setBackground(null);
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		Color color = getStateColor(getState(table, row));
		// Selected rows keep the selection colour set by super. A state with no colour keeps the
		// table's background.
		if (!isSelected && color != null) {
			setBackground(color);
		}
		return this;
	}
}
