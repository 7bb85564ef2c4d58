package transpo.system.ui.renderer;

import fr.bradevio.data.bdd.ConsumptionEval;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Cellule d'evaluation de consommation : le nom de l'evaluation sur sa couleur, ou "aucune"
 * quand le critere n'est pas note.
 */
public class ConsumptionEvalRenderer extends ColorRenderer {

	private static final long serialVersionUID = 1L;

	public ConsumptionEvalRenderer(boolean isBordered) {
		super(isBordered);
		// The value must be a ConsumptionEval or null.
		setHorizontalAlignment(CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		ConsumptionEval eval = (ConsumptionEval) value;
		// A null evaluation is drawn on the table background; the parent sets the background and
		// border.
		super.getTableCellRendererComponent(table, eval == null ? table.getBackground() : new Color(eval.getColor()), isSelected, hasFocus, row, column);
		// The text is set after the parent call, which only sets the colour and border.
		setText(eval == null ? LanguageTranslator.getString("generics.none") : eval.getName());
		return this;
	}
}
