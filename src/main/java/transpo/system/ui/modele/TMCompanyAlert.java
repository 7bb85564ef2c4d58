package transpo.system.ui.modele;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.AutomaticWarning;
import fr.bradevio.data.bdd.CompanyWarningActivation;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Automatic warnings of the current company: one row per warning, checked when the company has
 * an activation for it, with the warning's frequency chosen among AutomaticWarning.LIBELLE.
 * New activations (id 0) are left for the caller to insert; unchecking a stored one deletes it.
 */
public class TMCompanyAlert extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private String[] columnNames =
		{LanguageTranslator.getString("generics.name"),
		 LanguageTranslator.getString("parameters.enable"),
		 LanguageTranslator.getString("generics.frequency")
		};

	private ArrayList<AutomaticWarning> data = null;
	private ArrayList<CompanyWarningActivation> activation = null;

	public TMCompanyAlert(ArrayList<AutomaticWarning> data) {
		this.data = data;
		// The activations of the current company are read once, when the model is built, and are
		// not reloaded afterwards.
		this.activation = CompanyWarningActivation.getList(BddTransport.getInstance().societeCourante.getCleSociete());
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		return data.size();
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public Object getValueAt(int row, int col) {
		AutomaticWarning tmp = data.get(row);
		switch (col) {
		case 0 :
			// The warning's name is a translation key.
			return LanguageTranslator.getString(tmp.getName());
		case 1 :
			// The box is checked as soon as any activation, saved or not, points at this warning.
			for (CompanyWarningActivation tmpC : activation) {
				if (tmp.getId() == tmpC.getAutoWarningId())
					return true;
			}
			return false;
		case 2 :
			return AutomaticWarning.getFrequencyWording(tmp.getFrequency());
		}
		// Only a column outside 0 to 2 reaches here.
		return LanguageTranslator.getString("generics.notFound");
	}

	@Override
	public Class getColumnClass(int c) {
		return c == 1 ? Boolean.class : String.class;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// The name cannot be edited; the box and the frequency can.
		return col > 0;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		AutomaticWarning tmp = data.get(row);
		switch (col) {
		case 1:
			// The value is compared through toString, so both a Boolean and the text "true" check
			// the box.
			if ("true".equals(value.toString())) {
				// Id 0 marks an activation not yet saved; the caller inserts it from
				// getActivation.
				activation.add(new CompanyWarningActivation(0, tmp.getId(), 0));
			} else {
				// The loop runs backwards so that removing by index does not skip the next
				// element, and every activation of this warning is removed.
				for (int x = activation.size() - 1; x >= 0; x--) {
					CompanyWarningActivation tmpC = activation.get(x);
					if (tmp.getId() == tmpC.getAutoWarningId()) {
						// Only a saved activation is deleted from the database; an unsaved one is
						// just dropped from the list.
						if (tmpC.getId() != 0)
							tmpC.delete();
						activation.remove(x);
					}
				}
			}
			break;
		case 2:
			// The frequency belongs to the warning itself and is saved at once, with its tracking.
			tmp.compareAndUpdate(tmp.getName(), tmp.getCalculationClass(),
					AutomaticWarning.getFrequencyWording(value.toString()), tmp.getExecutionDate());
			break;
		}
		fireTableCellUpdated(row, col);
	}

	public ArrayList<CompanyWarningActivation> getActivation() {
		return activation;
	}
}
