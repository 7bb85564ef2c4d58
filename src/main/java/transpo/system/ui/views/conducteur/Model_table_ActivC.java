/*
 * Table model listing one row per day with its activity durations, kilometres, service, amplitude
 * and update count, followed by a totals row. setVector converts a list of Jour into column-major
 * storage, with one Vector per column and index 0 holding the formatted date. One extra vector
 * keeps each day's deletion flag, and getColumnCount hides it by reporting only the titled
 * columns. getValueAt reads data[column].get(row), so every vector must keep the same length.
 */
package transpo.system.ui.views.conducteur;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Jour;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

class Model_table_ActivC extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
  /**
   * Headers are fetched once, in the language active at construction; their order matches the
   * column indexes filled in setVector.
   */
  String[] titres = { LanguageTranslator.getString("generics.date"),
      LanguageTranslator.getString("activity.driving"),
      LanguageTranslator.getString("activity.work"),
      LanguageTranslator.getString("activity.availability"),
      LanguageTranslator.getString("activity.rest"),
      LanguageTranslator.getString("activity.crew"),
      LanguageTranslator.getString("activity.unknown"),
      LanguageTranslator.getString("generics.km"),
      LanguageTranslator.getString("generics.total"),
      LanguageTranslator.getString("activity.amplitude"),
      LanguageTranslator.getString("activity.updateNumber") };

  Vector[] data;

  @SuppressWarnings("rawtypes")
	public Model_table_ActivC(Vector<Jour> list) {
    setVector(list);
  }

  public void setVector(Vector<Jour> list) {

    int drivingT = 0;
    int workT = 0;
    int availabilityT = 0;
    int restT = 0;
    int crewT = 0;
    int unkT = 0;
    int kmT = 0;
    int ampliT = 0;
    int serviceT = 0;

    // One vector more than there are titles: data[11] stores the deletion flag, beyond the last
    // column reported to the table.
    data = new Vector[titres.length + 1];
    for (int i = 0; i < (titres.length + 1); i++) {
      data[i] = new Vector();
    }
    for (Jour elt : list) {
      // Deleted days still take a row so that every date is listed, but they show zero values and
      // add nothing to the totals.
      if (elt.isDelete()) {
        // The first letter of the day name, upper-cased, followed by the date converted from its
        // database form.
        data[0].add(ConversionTime.getJour(elt.getDate()).substring(0, 1).toUpperCase() + " "
            + ConversionTime.dateFromBDDToFrance(elt.getDate(), false, true));
        data[1].add("00h00");
        data[2].add("00h00");
        data[3].add("00h00");
        data[4].add("00h00");
        data[5].add("00h00");
        data[6].add("00h00");
        data[7].add(0);
        data[8].add("00h00");
        data[9].add("00h00");
        data[10].add(0);
        data[11].add(true);
      } else {
        data[0].add(ConversionTime.getJour(elt.getDate()).substring(0, 1).toUpperCase() + " "
            + ConversionTime.dateFromBDDToFrance(elt.getDate(), false, true));
        data[1].add(ConversionTime.heureIntToString(elt.getDriving(), "h"));
        drivingT += elt.getDriving();
        data[2].add(ConversionTime.heureIntToString(elt.getWork(), "h"));
        workT += elt.getWork();
        data[3].add(ConversionTime.heureIntToString(elt.getAvailability(), "h"));
        availabilityT += elt.getAvailability();
        data[4].add(ConversionTime.heureIntToString(elt.getRest(), "h"));
        restT += elt.getRest();
        data[5].add(ConversionTime.heureIntToString(elt.getCrew(), "h"));
        crewT += elt.getCrew();
        data[6].add(ConversionTime.heureIntToString(elt.getUnk(), "h"));
        unkT += elt.getUnk();
        data[7].add(elt.getKm());
        kmT += elt.getKm();
        data[8].add(ConversionTime.heureIntToString(elt.getService(), "h"));
        serviceT += elt.getService();
        // Amplitude is end time minus begin time, e.g. begin 100 and end 700 give 600 before
        // formatting; it is summed into ampliT in the same way.
        data[9].add(ConversionTime.heureIntToString(elt.getEndTime() - elt.getBeginTime(), "h"));
        ampliT += elt.getEndTime() - elt.getBeginTime();
        data[10].add(elt.getUpdate());
        data[11].add(elt.isDelete());
      }
    }

    // The totals row is appended after all days, so getRowCount is the number of days plus one and
    // totals are always the last row.
    data[0].add(LanguageTranslator.getString("generics.total"));
    data[1].add(ConversionTime.heureIntToString(drivingT, "h"));
    data[2].add(ConversionTime.heureIntToString(workT, "h"));
    data[3].add(ConversionTime.heureIntToString(availabilityT, "h"));
    data[4].add(ConversionTime.heureIntToString(restT, "h"));
    data[5].add(ConversionTime.heureIntToString(crewT, "h"));
    data[6].add(ConversionTime.heureIntToString(unkT, "h"));
    data[7].add(kmT);
    data[8].add(ConversionTime.heureIntToString(serviceT, "h"));
    data[9].add(ConversionTime.heureIntToString(ampliT, "h"));
    data[10].add("-");
    data[11].add("-");
  }

  @Override
	public Class getColumnClass(int c) {
    // The class is taken from row 0, which is the first day, or the totals row when the list was
    // empty; column 7 holds Integer in both cases.
    return getValueAt(0, c).getClass();
  }

  @Override
	public int getColumnCount() {
    return titres.length;
  }

  @Override
  public Object getValueAt(int row, int column) {
    return data[column].get(row);
  }

  @Override
  public int getRowCount() {
    return data[0].size();
  }

  /**
   * Empties the titled columns and notifies listeners, so getRowCount then reports zero.
   */
  public void clear() {
    for (int i = 0; i < titres.length; i++) {
      data[i].clear();
    }
    this.fireTableDataChanged();
  }

  @Override
  public boolean isCellEditable(int x, int y) {
    return false;
  }

  @Override
	public String getColumnName(int col) {
    return titres[col].toString();
  }

}
