/*
 * Edits which agencies of a company a user is restricted to. The left list holds the restricted
 * agencies, and the right list holds every agency of the company, grouped under region headers.
 * load fills the right list from the company's database name and the left list from the user's
 * stored agency keys. The two arrow buttons between the lists then copy entries leftward or remove
 * them, setting change. Callers read the result back through getVectorRestreint and hasChanged,
 * and both lists render with ListRestrictionRenderer over LMAgency models.
 */
package transpo.system.ui.views;

import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Region;
import fr.bradevio.data.bdd.Societe;
import fr.bradevio.data.bdd.Utilisateur;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.modele.LMAgency;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class PnlRestrictionAgence extends JPanel {

	private static final long serialVersionUID = 1L;
	private JButton btnSupprimer = null;
	private JButton btnAjouter = null;
	private JPanel pnlRes = null;
	private JPanel pnlDispo = null;
	private JScrollPane jspDispo = null;
	private JScrollPane jspRes = null;
	private JList listAgencies = null;
	private JList lisrRestrictions = null;

	/**
	 * True after any add or remove click made with a selection, even one that changed nothing;
	 * load resets it to false.
	 */
	public boolean change = false;

	/**
	 * This is the default constructor
	 */
	public PnlRestrictionAgence() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// The two buttons share the middle column, each with vertical weight: the remove button is
		// anchored to the bottom of the upper row and the add button to the top of the lower row.
		// They therefore meet around the middle while each list spans both rows.
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.weighty = 1.0D;
		gridBagConstraints1.insets = new Insets(0, 2, 5, 2);
		gridBagConstraints1.anchor = GridBagConstraints.SOUTH;
		gridBagConstraints1.gridy = 0;
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 0;
		gridBagConstraints7.gridwidth = 3;
		gridBagConstraints7.anchor = GridBagConstraints.WEST;
		gridBagConstraints7.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints7.gridy = 0;
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 2;
		gridBagConstraints6.gridheight = 2;
		gridBagConstraints6.fill = GridBagConstraints.BOTH;
		gridBagConstraints6.weightx = 1.0D;
		gridBagConstraints6.weighty = 1.0D;
		gridBagConstraints6.gridy = 0;
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridheight = 2;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.weightx = 1.0D;
		gridBagConstraints2.weighty = 1.0D;
		gridBagConstraints2.gridy = 0;
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.weighty = 1.0D;
		gridBagConstraints.insets = new Insets(5, 2, 0, 2);
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.gridy = 1;
		this.setLayout(new GridBagLayout());
		this.add(getBtnAjouter(), gridBagConstraints);
		this.add(getPnlRes(), gridBagConstraints2);
		this.add(getPnlDispo(), gridBagConstraints6);
		this.add(getBtnSupprimer(), gridBagConstraints1);
	}

	/**
	 * This method initializes btnSupprimer
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnSupprimer() {
		if (btnSupprimer == null) {
			btnSupprimer = new JButton();
			btnSupprimer.setPreferredSize(new Dimension(32, 32));
			btnSupprimer.setFocusable(false);
			btnSupprimer.setIcon(new ImageIcon(getClass().getClassLoader()
					.getResource(
							Transport.res.getResourceString("icone_right"))));
			// Removes the selected restricted agency; with no selection the index is -1 and
			// nothing happens.
			btnSupprimer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int indexSelected = getLisrRestrictions()
							.getSelectedIndex();
					if (indexSelected != -1) {
						getVisibleAgenciesModel().remove(indexSelected);
						change = true;
					}
				}
			});
		}
		return btnSupprimer;
	}

	/**
	 * This method initializes btnAjouter
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnAjouter() {
		if (btnAjouter == null) {
			btnAjouter = new JButton();
			btnAjouter.setPreferredSize(new Dimension(32, 32));
			btnAjouter.setFocusable(false);
			btnAjouter.setIcon(new ImageIcon(getClass().getClassLoader()
					.getResource(
							Transport.res.getResourceString("icone_left"))));
			// Copies the selection from the available list into the restricted list, skipping
			// agencies already there.
			btnAjouter.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Object test = null;
					int indexSelected = getListAgencies().getSelectedIndex();
					if (indexSelected != -1) {
						test = getAgenciesModel().getElementAt(indexSelected);

						if (test instanceof Agence) {
							if (!getVisibleAgenciesModel().contains(test)) {
								getVisibleAgenciesModel().addElement(test);
							}
						} else if (test instanceof Region) {
							// a region adds every agency listed below it
							test = getAgenciesModel().getElementAt(
									++indexSelected);
							// Walks down from the row after the region until a row that is not an
							// Agence or the end of the list. With rows [Region N, A1, A2, Region
							// S, A3], selecting row 0 adds A1 and A2 and stops at row 3.
							while (test != null && test instanceof Agence) {
								if (!getVisibleAgenciesModel().contains(test)) {
									getVisibleAgenciesModel().addElement(test);
								}
								indexSelected++;
								// The bound check ends the walk after the last row, since test
								// becomes null and fails the loop condition.
								if (indexSelected < getAgenciesModel().getSize()) {
									test = getAgenciesModel().getElementAt(
											indexSelected);
								} else {
									test = null;
								}
							}
						}

						// Set whenever a row was selected, including when every agency was already
						// present.
						change = true;
					}

				}
			});
		}
		return btnAjouter;
	}

	/**
	 * This method initializes pnlRes
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlRes() {
		if (pnlRes == null) {
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.fill = GridBagConstraints.BOTH;
			gridBagConstraints5.gridy = 0;
			gridBagConstraints5.weightx = 1.0D;
			gridBagConstraints5.weighty = 1.0D;
			gridBagConstraints5.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints5.gridx = 0;
			pnlRes = new JPanel();
			pnlRes.setLayout(new GridBagLayout());
			pnlRes.setBorder(BorderFactory.createTitledBorder(null,
					LanguageTranslator.getString("agency.visible"),
					TitledBorder.CENTER,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));

			pnlRes.add(getJspRes(), gridBagConstraints5);
		}
		return pnlRes;
	}

	/**
	 * This method initializes pnlDispo
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlDispo() {
		if (pnlDispo == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.BOTH;
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.weightx = 1.0D;
			gridBagConstraints4.weighty = 1.0D;
			gridBagConstraints4.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints4.gridx = 0;
			pnlDispo = new JPanel();
			pnlDispo.setLayout(new GridBagLayout());
			pnlDispo.setBorder(BorderFactory.createTitledBorder(null,
					LanguageTranslator.getString("generics.agency"),
					TitledBorder.CENTER,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));

			pnlDispo.add(getJspDispo(), gridBagConstraints4);
		}
		return pnlDispo;
	}

	/**
	 * This method initializes jspDispo
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJspDispo() {
		if (jspDispo == null) {
			jspDispo = new JScrollPane();
			jspDispo.setViewportView(getListAgencies());
		}
		return jspDispo;
	}

	/**
	 * This method initializes jspRes
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJspRes() {
		if (jspRes == null) {
			jspRes = new JScrollPane();
			jspRes.setViewportView(getLisrRestrictions());
		}
		return jspRes;
	}

	/**
	 * This method initializes listAgencies
	 * 
	 * @return javax.swing.JList
	 */
	private JList getListAgencies() {
		if (listAgencies == null) {
			listAgencies = new JList();
			listAgencies.setSize(new Dimension(154, 80));
			listAgencies.setCellRenderer(new ListRestrictionRenderer());
		}
		return listAgencies;
	}

	/**
	 * This method initializes lisrRestrictions
	 * 
	 * @return javax.swing.JList
	 */
	private JList getLisrRestrictions() {
		if (lisrRestrictions == null) {
			lisrRestrictions = new JList();
			lisrRestrictions.setSize(new Dimension(154, 80));
			lisrRestrictions.setCellRenderer(new ListRestrictionRenderer());
			// Starts with an empty LMAgency so the restricted model can be cast before load runs;
			// load replaces it.
			lisrRestrictions.setModel(new LMAgency(new Vector<Agence>()));
		}
		return lisrRestrictions;
	}

	/**
	 * Replaces both models, so earlier edits are discarded. Each stored key is resolved against
	 * the freshly loaded available list. A key with no matching agency there is logged as a
	 * warning and skipped, and found agencies are added in stored order without marking a change.
	 */
	public void load(final Societe soc, final Utilisateur user) {
		change = false;
		final Vector<Agence> listeDispo = Agence.loadListByRegion(soc
				.getNomBase());
		getListAgencies().setModel(new LMAgency(listeDispo));

		getLisrRestrictions().setModel(new LMAgency(new Vector<Agence>()));
		// A null user, or one without agency restriction, leaves the restricted list empty.
		if (user != null && user.isRestreintAgence()) {
			for (int x = 0; x < user.getResAgence().size(); x++) {
				final Agence tmp = getAgenciesModel().getAgenceWithCle(
						user.getResAgence().get(x));
				if (tmp != null) {
					getVisibleAgenciesModel().addElement(tmp);
				} else {
					TimsLogger
							.warn("#PnlRectrictionAgence.load# unable to find restricted agency "
									+ user.getResAgence().get(x)
									+ " on "
									+ soc.getNomSociete());
				}
			}
		}
	}

	/**
	 * Returns the keys of the restricted agencies in list order, or an empty vector when none are
	 * listed.
	 */
	public Vector<Integer> getVectorRestreint() {
		final Vector<Integer> result = new Vector<Integer>();
		final Vector<Agence> tmpRes = getVisibleAgenciesModel().getVector();
		for (int x = 0; x < tmpRes.size(); x++) {
			result.add(tmpRes.get(x).getCleAgence());
		}

		return result;
	}

	public boolean hasChanged() {
		return change;
	}

	/**
	 * The cast holds once load has installed an LMAgency. Until then the list has JList's empty
	 * default model, so the add button finds no selection and does not reach this cast.
	 */
	private LMAgency getAgenciesModel() {
		return (LMAgency) getListAgencies().getModel();
	}

	private LMAgency getVisibleAgenciesModel() {
		return (LMAgency) getLisrRestrictions().getModel();
	}

	/**
	 * Draws agencies in plain 10-point black and region headers in bold italic 11-point grey,
	 * indented by three spaces; the background follows the list's selection colours. Only these
	 * two value types get their text set.
	 */
	public class ListRestrictionRenderer extends DefaultListCellRenderer {

		public Component getListCellRendererComponent(final JList list,
				final Object value, final int index, final boolean isSelected,
				final boolean cellHasFocus) {

			if (isSelected) {
				setBackground(list.getSelectionBackground());
			} else {
				setBackground(list.getBackground());
			}

			if (value instanceof Agence) {
				setFont(new Font("Arial", Font.PLAIN, 10));
				setText(value.toString());
				setForeground(Color.BLACK);
			}
			if (value instanceof Region) {
				setFont(new Font("Arial", Font.PLAIN, 11)
						.deriveFont(Font.BOLD | Font.ITALIC));
				setText("   " + value.toString());
				setForeground(Color.GRAY);
			}
			return (this);
		}
	}

}
