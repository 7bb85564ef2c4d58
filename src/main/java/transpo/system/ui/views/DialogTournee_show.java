/*
 * Modal dialog that shows one round's stored fields as label and value rows in a two-column grid,
 * and closes on its single button. The caller sets the database with setDB, then calls showTournee
 * with a key. Each call clears and rebuilds the grid, then packs the dialog and centres it over
 * its parent.
 */
package transpo.system.ui.views;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Tournee;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Read-only view of one round, opened by the "Voir" button of DialogTournee_; the fields are
 * those entered in DialogTournee.
 */
public class DialogTournee_show extends JDialog {
	private static final long serialVersionUID = 1L;

	private BddTransport bddEco = null;

	/**
	 * A GridLayout with 0 rows grows by one row for each label and value pair added by addLine.
	 */
	JPanel jPanel1 = new JPanel(new GridLayout(0, 2, 10, 4));
	JPanel jPanel2 = new JPanel();
	JButton jButton1 = new JButton();

	public DialogTournee_show(DialogTournee_ parent) {
		super(parent);
		this.setModal(true);
		this.setTitle("Tournée");
		this.getContentPane().setLayout(new BorderLayout());
		jPanel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jButton1.setText("Quitter");
		jButton1.addActionListener(new Tournee_show_jButton1_actionAdapter(this));
		jPanel2.add(jButton1, null);
		this.getContentPane().add(jPanel1, BorderLayout.CENTER);
		this.getContentPane().add(jPanel2, BorderLayout.SOUTH);
	}

	/**
	 * Must be called before showTournee, which queries this database.
	 */
	public void setDB(BddTransport bdd) {
		bddEco = bdd;
	}

	/**
	 * Fills the view with the round of this key; hours and lengths are stored in minutes and shown
	 * as 8h30.
	 */
	public void showTournee(String cle) {
		// Clearing first keeps repeated calls from stacking the lines of several rounds.
		jPanel1.removeAll();
		Vector<Tournee> found = bddEco.getTournee(cle);
		// With no round for the key the grid stays empty, but the dialog is still packed and
		// placed.
		if (found.size() > 0) {
			// Only the first round returned is shown.
			Tournee t = found.get(0);
			addLine("Désignation", t.get_des_tour());
			addLine("Lieu départ", t.get_lieu_depart());
			addLine("Lieu d'arrivée", t.get_lieu_arrivee());
			addLine("Heure départ", time(t.get_H_dep()));
			addLine("Heure arrivée", time(t.get_H_arr()));
			addLine("Durée conduite", time(t.get_dure_C()));
			addLine("Durée travail", time(t.get_dure_T()));
			addLine("Durée dispo", time(t.get_dure_D()));
			addLine("Durée repos ", time(t.get_dure_Re()));
			addLine("Durée totale", time(t.get_dure_total()));
			addLine("H.début coupure", time(t.get_H_debut_coupure()));
			addLine("H.fin coupure", time(t.get_H_fin_coupure()));
			addLine("Distance (Km)", t.get_distance());
			addLine("Nbre dessertes", t.get_NB_dessert());
			addLine("Dessertes / h", t.get_dessert_H());
			addLine("Km / dessertes", t.get_KM_dessert());
			addLine("Tps moy desserte", t.get_tps_moy());
			addLine("Frais", t.get_frais());
			addLine("Remarques", t.get_remarque());
		}
		this.pack();
		this.setLocationRelativeTo(getParent());
	}

	private void addLine(String label, String value) {
		jPanel1.add(new JLabel(label));
		// A null field shows as an empty label, so each label still gets its value cell and the
		// pairs stay aligned.
		jPanel1.add(new JLabel(value == null ? "" : value));
	}

	private String time(String minutes) {
		// A null time is passed on as null, which addLine then shows empty.
		return minutes == null ? null : ConversionTime.heureIntToString(minutes, "h");
	}

	void jButton1_actionPerformed(ActionEvent e) {
		this.dispose();
	}
}
