/*
 * Shows, for one driver, the evaluation chosen for each consumption criterion. Rows come from the
 * global criteria list rather than from the stored marks, so every criterion appears even without
 * a mark. The marks vector is searched by criteria id to fill the second column. Editing that
 * column creates, updates or deletes the matching ConsumptionMark in the vector passed by the
 * caller, and adds a mark only when none is found for the criterion.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.ConsumptionEval;
import fr.bradevio.data.bdd.ConsumptionEvalCriteria;
import fr.bradevio.data.bdd.ConsumptionMark;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class TMTargetMark extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	String[] columns = { LanguageTranslator.getString("consumption.criteria"), LanguageTranslator.getString("consumption.evaluation") };
	private Vector<ConsumptionMark> datas = null;
	private Conducteur currentDriver = null;

	public TMTargetMark(Conducteur currentDriver, Vector<ConsumptionMark> datas) {
		this.currentDriver = currentDriver;
		this.datas = datas;
	}
	
	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return columns[column];
	}

	@Override
	public int getRowCount() {
		return ConsumptionEvalCriteria.getList().size();
	}

	@Override
	public Object getValueAt(int row, int col) {
		switch (col) {
		case 0:
			return ConsumptionEvalCriteria.getList().get(row).getName();
		case 1:
				ConsumptionMark tmp = searchMarkByCriteriaId(ConsumptionEvalCriteria.getList().get(row).getId());
				return tmp == null ? null : searchEvalById(tmp.getConsumptionEvalId());
		}
		return null;
	}

	/**
	 * Column 1 declares ConsumptionEval so the table can attach an editor and renderer for that
	 * type; column 0 falls back to Object.
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		TimsLogger.verbose("getColumnClass for column " + columnIndex);
		if (columnIndex == 1) {
			TimsLogger.verbose("return consumption eval for column " + columnIndex);
			return ConsumptionEval.class;
		}
		return super.getColumnClass(columnIndex);
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		if (col == 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		TimsLogger.verbose("Setting value at " + row + "," + col + " to " + value + " (an instance of "
				+ value.getClass() + ")");
		// The new value is matched by its text against evaluation names. The translated "none"
		// label, or a name with no match, means no evaluation.
		ConsumptionEval tmpEval = searchEvalByName(value.toString());
		int criteriaId = ConsumptionEvalCriteria.getList().get(row).getId();
		ConsumptionMark tmp = searchMarkByCriteriaId(criteriaId);
		// With no evaluation, the existing mark is removed from the vector and deleted. With one,
		// a missing mark is first created and added, then given the driver key, criterion id and
		// evaluation id.
		if (tmpEval == null) {
			if (tmp != null) {
				datas.remove(tmp);
				tmp.delete();
			} else {
				TimsLogger.debug("none to none");
			}
		} else {
			if (tmp == null) {
				tmp = new ConsumptionMark();
				datas.add(tmp);
			}
			tmp.compareAndUpdate(currentDriver.getCleConducteur(), criteriaId, tmpEval.getId());
		}
		fireTableCellUpdated(row, col);
	}

	private ConsumptionMark searchMarkByCriteriaId(int id) {
		for (ConsumptionMark tmp : datas) {
			if (tmp.getCriteriaId() == id) {
				TimsLogger.debug("returns " + tmp.getId() + " eval = " + tmp.getConsumptionEvalId() + " criteria = "
						+ tmp.getConsumptionEvalId());
				return tmp;
			}
		}
		return null;
	}

	private ConsumptionEval searchEvalByName(String name) {
		// The translated none label is checked first so it can never match an evaluation that
		// shares its name.
		if (LanguageTranslator.getString("generics.none").equals(name)) {
			return null;
		}
		for (ConsumptionEval tmp : ConsumptionEval.getList()) {
			if (tmp.getName().equals(name)) {
				return tmp;
			}
		}
		return null;
	}

	private ConsumptionEval searchEvalById(int id) {
		for (ConsumptionEval tmp : ConsumptionEval.getList()) {
			if (tmp.getId() == id) {
				return tmp;
			}
		}
		return null;
	}

}
