/*
 * Lets the user edit two lists, consumption criteria and consumption evaluations, each in its own
 * table, and write the changes back on save. Each table is filled with clones of the entries from
 * its entity class's static getList(). Edits stay in the table model until saveCriteria and
 * saveEval walk the stored list and the model side by side, deleting entries missing from the
 * model, updating matched ones and storing added rows. Components are built lazily by getters, and
 * the constructor creates both tables before any reload can run. Add, delete and save buttons
 * appear only when ConnexionSettings allows that action.
 */
package transpo.system.ui.views;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.DataEvent;
import fr.bradevio.data.DataListener;
import fr.bradevio.data.bdd.ConsumptionEval;
import fr.bradevio.data.bdd.ConsumptionEvalCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import transpo.system.TimsLogger;
import transpo.system.ui.editor.ColorEditor;
import transpo.system.ui.modele.TMConsumptionCriteria;
import transpo.system.ui.modele.TMConsumptionEvaluation;
import transpo.system.ui.renderer.ColorRenderer;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

/**
 * Classe de la fenetre d'edition des criteres et des evaluations de consommation
 */
public class DialogConsumptionEvaluation extends JDialog implements DataListener {

	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private JPanel pnlCriteria = null;

	private JScrollPane jspCriteria = null;

	private JTable tblCriteria = null;

	@SuppressWarnings("unused")
	private BddTransport database = null;

	private JPanel pnlBtnCriteria = null;

	private JButton btnAddCriteria = null;

	private JButton btnDelCriteria = null;

	private JPanel pnlEval = null;

	private JScrollPane jspEval = null;

	private JTable tblEval = null;

	private JPanel pnlBtnEval = null;

	private JButton btnAddEval = null;

	private JButton btnDelEval = null;

	private JPanel pnlBtn = null;

	private JButton btnSave = null;

	private JButton btnQuitter = null;

	/**
	 * Only BddEvent instances are handled, and the table name picks which grid to reload.
	 * Reloading builds a fresh model from the stored list, so unsaved edits in that grid are
	 * discarded. Other DataEvent types are ignored.
	 */
	@Override
	public void changeUpdate(DataEvent dataEvent) {

		if (dataEvent instanceof BddEvent) {
			BddEvent e = (BddEvent) dataEvent;
			if (e.getTable().equals("CONSUMPTION_EVAL")) {
				loadTblEval();
			}
			if (e.getTable().equals("CONSUMPTION_CRITERIA")) {
				loadTblCriteria();
			}

		}

	}

	/**
	 * Logs the close before handing over to the standard JDialog disposal. Both the save and quit
	 * buttons end here.
	 */
	@Override
	public void dispose() {
		TimsLogger.verbose("#DialogConsumptionEvaluation.dispose()#");
		super.dispose();
	}

	/**
	 * initialize() must run here, because loadTblEval and loadTblCriteria write to the table
	 * fields directly and need the tables built by the lazy getters first.
	 */
	public DialogConsumptionEvaluation(Frame parent) {
		super(parent);
		TimsLogger.verbose("#DialogTypeActivite()#");

		initialize();
	}

	/**
	 * This method initializes this
	 *
	 * @return void
	 */
	private void initialize() {
		this.setSize(750, 450);
		this.setLocationRelativeTo(this.getParent());
		this.setTitle(LanguageTranslator.getString("activity.type.title"));
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Like every getter in this class, it builds the component on the first call only and
		// returns the same instance afterwards. The three sub-panels are created through their own
		// getters while being added.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());

			jContentPane.add(getPnlCriteria(),
					Fonctions.getGridBagConstraints(0, 0, 1, 1, 1, 1,
							GridBagConstraints.BOTH, -1, null));
			jContentPane.add(getPnlEval(), Fonctions.getGridBagConstraints(1, 0,
					1, 1, 1, 1, GridBagConstraints.BOTH, -1, null));

			jContentPane.add(getPnlBtn(), Fonctions.getGridBagConstraints(0, 2,
					1, 2, 1, 0, -1, -1, null));
		}
		return jContentPane;
	}

	/**
	 * This method initializes pnlEval
	 *
	 * @return javax.swing.JPanel
	 */
	private Component getPnlEval() {
		if (pnlEval == null) {
			pnlEval = new JPanel(new BorderLayout());
			pnlEval.setBorder(BorderFactory
					.createTitledBorder(LanguageTranslator
							.getString("consumption.evaluation")));
			pnlEval.add(getJspEval(), BorderLayout.CENTER);
			pnlEval.add(getPnlBtnEval(), BorderLayout.SOUTH);
		}
		return pnlEval;
	}

	/**
	 * This method initializes jspEval
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJspEval() {
		if (jspEval == null) {
			jspEval = new JScrollPane();
			jspEval.setViewportView(getTblEval());
		}
		return jspEval;
	}

	/**
	 * This method initializes tblEval
	 *
	 * @return javax.swing.JTable
	 */
	private JTable getTblEval() {
		if (tblEval == null) {
			tblEval = new JTable();
			loadTblEval();
		}

		return tblEval;
	}

	/**
	 * Fills the evaluation table with clone() results rather than the list entries themselves.
	 * Typed edits therefore reach the shared list only through saveEval, which compares model rows
	 * with the list by id.
	 */
	private void loadTblEval() {
		Vector<ConsumptionEval> original = ConsumptionEval.getList(), clone = new Vector<ConsumptionEval>();

		for (ConsumptionEval orginal_line : original) {
			ConsumptionEval clone_line = (ConsumptionEval) orginal_line.clone();

			clone.add(clone_line);
		}
		// A new TMConsumptionEvaluation replaces any previous model on each load. Color-typed
		// columns get a ColorRenderer for display and a ColorEditor for editing.
		tblEval.setModel(new TMConsumptionEvaluation(clone));
		tblEval.setDefaultRenderer(Color.class, new ColorRenderer(true));
		tblEval.setDefaultEditor(Color.class, new ColorEditor());
		tblEval.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tblEval.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					@SuppressWarnings("unused")
					public void valueChanged(ListSelectionEvent e) {
						if (!e.getValueIsAdjusting()) {
							ListSelectionModel lsm = (ListSelectionModel) e
									.getSource();
							// getMinSelectionIndex returns -1 when nothing is selected, which
							// disables the delete button. Any selected row enables it.
							int row_selected = lsm.getMinSelectionIndex();
							getBtnDelEval().setEnabled(row_selected >= 0);
						}
					}
				});
	}

	/**
	 * This method initializes btnAddEval
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBtnAddEval() {
		if (btnAddEval == null) {
			btnAddEval = new JButton();
			btnAddEval.setText(LanguageTranslator.getString("button.new"));
			btnAddEval.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					newEvalLine();
				}
			});
		}
		return btnAddEval;
	}

	/**
	 * This method initializes btnDelEval
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBtnDelEval() {
		if (btnDelEval == null) {
			btnDelEval = new JButton(LanguageTranslator
					.getString("button.delete"));
			btnDelEval.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					deleteEvalLine();
				}
			});
		}
		return btnDelEval;
	}

	/**
	 * This method initializes pnlBtnEval
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlBtnEval() {
		if (pnlBtnEval == null) {
			pnlBtnEval = new JPanel();
			// Whether the add and delete buttons are shown is decided once, when the panel is
			// first built, from the connection's rights.
			if (ConnexionSettings.getInstance().isAjoutable(
					"CONSUMPTION_CRITERIA"))
				pnlBtnEval.add(getBtnAddEval());
			if (ConnexionSettings.getInstance().isSupprimable(
					"CONSUMPTION_CRITERIA"))
				pnlBtnEval.add(getBtnDelEval());
			pnlBtnEval.add(getBtnQuitter());
		}
		return pnlBtnEval;
	}

	/**
	 * This method adds a new line
	 */
	private void newEvalLine() {
		((TMConsumptionEvaluation) getTblEval().getModel())
				.addRow(new ConsumptionEval());
	}

	/**
	 * This method delete the selected line
	 *
	 * @return void
	 */
	private void deleteEvalLine() {
		// getSelectedRow returns the view index, which goes to the model unchanged. No row sorter
		// is set on this table, so view and model indexes match.
		int row_selected = getTblEval().getSelectedRow();
		((TMConsumptionEvaluation) getTblEval().getModel()).removeRow(row_selected);
	}

	/**
	 * This method initializes pnlCriteria
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlCriteria() {
		if (pnlCriteria == null) {
			pnlCriteria = new JPanel(new BorderLayout());
			pnlCriteria.setBorder(BorderFactory
					.createTitledBorder(LanguageTranslator
							.getString("consumption.criteria")));
			pnlCriteria.add(getJspCriteria(), BorderLayout.CENTER);
			pnlCriteria.add(getPnlBtnCriteria(), BorderLayout.SOUTH);
		}
		return pnlCriteria;
	}

	/**
	 * This method initializes jspCriteria
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJspCriteria() {
		if (jspCriteria == null) {
			jspCriteria = new JScrollPane();
			jspCriteria.setViewportView(getTblCriteria());
		}
		return jspCriteria;
	}

	/**
	 * This method initializes tblCriteria
	 *
	 * @return javax.swing.JTable
	 */
	private JTable getTblCriteria() {
		if (tblCriteria == null) {
			tblCriteria = new JTable();
			loadTblCriteria();
		}

		return tblCriteria;
	}

	/**
	 * Works like loadTblEval for the criteria table, but with no colour renderer or editor. Its
	 * selection listener toggles btnDelCriteria.
	 */
	private void loadTblCriteria() {
		Vector<ConsumptionEvalCriteria> original = ConsumptionEvalCriteria
				.getList(), clone = new Vector<ConsumptionEvalCriteria>();

		for (ConsumptionEvalCriteria orginal_line : original) {
			ConsumptionEvalCriteria clone_line = (ConsumptionEvalCriteria) orginal_line
					.clone();

			clone.add(clone_line);
		}
		tblCriteria.setModel(new TMConsumptionCriteria(clone));
		tblCriteria.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tblCriteria.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					@SuppressWarnings("unused")
					public void valueChanged(ListSelectionEvent e) {
						if (!e.getValueIsAdjusting()) {
							ListSelectionModel lsm = (ListSelectionModel) e
									.getSource();
							int row_selected = lsm.getMinSelectionIndex();
							getBtnDelCriteria().setEnabled(row_selected >= 0);
						}
					}
				});
	}

	/**
	 * This method initializes btnAddCriteria
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBtnAddCriteria() {
		if (btnAddCriteria == null) {
			btnAddCriteria = new JButton();
			btnAddCriteria.setText(LanguageTranslator.getString("button.new"));
			btnAddCriteria.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					newCriteriaLine();
				}
			});
		}
		return btnAddCriteria;
	}

	/**
	 * This method initializes btnDelCriteria
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBtnDelCriteria() {
		if (btnDelCriteria == null) {
			btnDelCriteria = new JButton(LanguageTranslator
					.getString("button.delete"));
			btnDelCriteria.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					deleteCriteriaLine();
				}
			});
		}
		return btnDelCriteria;
	}

	/**
	 * This method initializes pnlBtnCriteria
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlBtnCriteria() {
		if (pnlBtnCriteria == null) {
			pnlBtnCriteria = new JPanel();
			if (ConnexionSettings.getInstance().isAjoutable(
					"CONSUMPTION_CRITERIA"))
				pnlBtnCriteria.add(getBtnAddCriteria());
			if (ConnexionSettings.getInstance().isSupprimable(
					"CONSUMPTION_CRITERIA"))
				pnlBtnCriteria.add(getBtnDelCriteria());
			pnlBtnCriteria.add(getBtnQuitter());
		}
		return pnlBtnCriteria;
	}

	/**
	 * This method adds a new line
	 */
	private void newCriteriaLine() {
		((TMConsumptionCriteria) getTblCriteria().getModel())
				.addRow(new ConsumptionEvalCriteria());
	}

	/**
	 * This method delete the selected line
	 *
	 * @return void
	 */
	private void deleteCriteriaLine() {
		int row_selected = getTblCriteria().getSelectedRow();
		((TMConsumptionCriteria) getTblCriteria().getModel()).removeRow(row_selected);
	}

	/**
	 * This method initializes pnlBtn
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlBtn() {
		if (pnlBtn == null) {
			pnlBtn = new JPanel();
			// The save button is shown only with modify rights. Without them, the panel offers
			// only the quit button and edits cannot be stored.
			if (ConnexionSettings.getInstance().isModifiable(
					"CONSUMPTION_CRITERIA"))
				pnlBtn.add(getBtnSave());
			pnlBtn.add(getBtnQuitter());
		}
		return pnlBtn;
	}

	/**
	 * This method initializes btnSave
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBtnSave() {
		if (btnSave == null) {
			btnSave = new JButton();
			btnSave.setText(LanguageTranslator.getString("button.save"));
			btnSave.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// The data is written first, and only then is the dialog closed, so a save
					// that throws leaves the dialog open.
					save();
					dispose();
				}

			});
		}
		return btnSave;
	}

	/**
	 * This method initializes btnQuitter
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBtnQuitter() {
		if (btnQuitter == null) {
			btnQuitter = new JButton();
			btnQuitter.setText(LanguageTranslator.getString("button.quit"));
			btnQuitter.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					dispose();
				}

			});
		}
		return btnQuitter;
	}


	/**
	 * Save the modifications of the criteria and evaluation tables
	 */
	private void save() {
		// Both tables are passed to Fonctions.commit before their models are read. Evaluations are
		// then saved before criteria.
		Fonctions.commit(getTblCriteria());
		Fonctions.commit(getTblEval());
		saveEval();
		saveCriteria();
	}


	/**
	 * Save the modification in the data base
	 *
	 */
	private void saveCriteria() {
		// Merges the model back into ConsumptionEvalCriteria.getList(). It relies on the model
		// holding the surviving entries in list order, followed by any added rows. cpt indexes the
		// list and c1 counts the deletions found so far, so model row cpt - c1 is the candidate
		// match. Example: the list has ids 1, 2, 3 and the model has rows 1, 3 and a new row. At
		// cpt 0, id 1 matches. At cpt 1, model row 1 holds id 3, not 2, so 2 is deleted and c1
		// becomes 1. At cpt 2, model row 1 matches id 3.
		TMConsumptionCriteria model = (TMConsumptionCriteria) getTblCriteria()
				.getModel();
		// cpt sert a parcourir la collection de criteria
		// c1 sert a parcourir la collection du model
		int cpt = 0, c1 = 0;
		ConsumptionEvalCriteria criteria = null;

		// The list size is re-read on every pass. When the model has run out of rows, criteria is
		// null and each remaining list entry is deleted.
		while (cpt < ConsumptionEvalCriteria.getList().size()) {
			criteria = (cpt - c1 < model.getRowCount()) ? model.getRow(cpt
					- c1) : null;
			// le criteria a été supprimé par l'utilisateur
			// si on ne le retrouve pas dans le model
			if (criteria != null
					&& criteria.getId() == ConsumptionEvalCriteria.getList()
							.get(cpt).getId()) {
				// Only the name is passed. compareAndUpdate receives it for the stored entry whose
				// id matched.
				ConsumptionEvalCriteria.getList().get(cpt).compareAndUpdate(
						criteria.getName());
			} else {
				ConsumptionEvalCriteria.getList().get(cpt).delete();
				c1++;
			}
			cpt++;
		}
		// Model rows past the last matched index are the ones the user added. Continuing the
		// example, cpt 3 gives model row 2, the new row, which is stored through update(). cpt 4
		// gives 3, which equals the row count and stops the loop.
		while (cpt - c1 < model.getRowCount()) {
			model.getRow(cpt - c1).update();
			cpt++;
		}
	}

	/**
	 * Save the modification in the data base
	 *
	 */
	private void saveEval() {
		// Uses the same merge as saveCriteria, with cpt indexing ConsumptionEval.getList() and c1
		// counting rows deleted by the user. A matched evaluation passes its name, percentage and
		// color to compareAndUpdate. Unmatched list entries are deleted, and trailing model rows
		// are stored with update().
		TMConsumptionEvaluation model = (TMConsumptionEvaluation) getTblEval()
				.getModel();
		// cpt sert a parcourir la collection de evaluation
		// c1 sert a parcourir la collection du model
		int cpt = 0, c1 = 0;
		ConsumptionEval evaluation= null;

		while (cpt < ConsumptionEval.getList().size()) {
			evaluation = (cpt - c1 < model.getRowCount()) ? model.getRow(cpt
					- c1) : null;
			// l'evaluation a été supprimée par l'utilisateur
			// si on ne la retrouve pas dans le model
			if (evaluation != null
					&& evaluation.getId() == ConsumptionEval.getList()
							.get(cpt).getId()) {
				// The stored entry receives the three editable values from the clone edited in the
				// table, matched by equal id.
				ConsumptionEval.getList().get(cpt)
						.compareAndUpdate(evaluation.getName(),
								evaluation.getPercentage(),
								evaluation.getColor());

			} else {
				ConsumptionEval.getList().get(cpt).delete();
				c1++;
			}
			cpt++;
		}
		// After the list is exhausted, cpt - c1 points at the first added row. Every remaining
		// model row is new and is stored with update().
		while (cpt - c1 < model.getRowCount()) {
			model.getRow(cpt - c1).update();
			cpt++;
		}

	}

}
