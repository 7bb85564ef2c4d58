package transpo.system.ui.renderer;

/**
 * Tableau d'etat des obligations des conducteurs (TMObligationState : agence, conducteur, puis
 * pour chaque type une date, sa couleur et son code), rendu comme celui des interventions.
 */
public class ObligationStateRenderer extends InterventionStateRenderer {

	/**
	 * The column layout matches the interventions table, with triplets from model column 2, so the
	 * parent's rendering applies unchanged.
	 */
	private static final long serialVersionUID = 1L;
}
