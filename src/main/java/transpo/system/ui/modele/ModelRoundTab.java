/*
 * Builds a read-only table model with one row per calendar day, summarising how completed rounds
 * differed from their planned round types. setData walks the rounds once, with a single cursor,
 * while stepping through the days from begin to end. For each day it fills a map of counters keyed
 * by translated labels, and then notifies listeners. getValueAt reads each cell back from that map
 * using the column title as the key. selectionFilters runs separately: it filters the same rounds
 * into a selection and notifies only RoundTabListener instances.
 */
package transpo.system.ui.modele;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.RoundAffectation;
import fr.bradevio.data.bdd.RoundType;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import transpo.system.TimsLogger;
import transpo.system.listener.RoundTabListener;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class ModelRoundTab implements TableModel {
	/**
	 * datas stays null until setData is called, and selected stays null until selectionFilters is
	 * called.
	 */
	Vector<RoundAffectation> datas = null,selected;
	Vector<RoundType> roundType = null;
	/**
	 * hashDate is keyed by the same Date objects that are stored in date, so a row index resolves
	 * to its day and then to that day's counter map.
	 */
	LinkedHashMap<Date, HashMap<String,Integer>> hashDate;
	Vector<Date> date;
	
	/**Liste des listeners */
	private final EventListenerList listeners= new EventListenerList();
	
	public ModelRoundTab()
	{
		datas = null;
		selected = null;
		hashDate = new LinkedHashMap<Date, HashMap<String,Integer>>();
		// Both collections start empty, so getRowCount returns 0 and the table can be shown before
		// any data is set.
		date = new Vector<Date>();
	}
	public void setData(Vector<RoundAffectation> datas,Date begin,Date end)
	{
		TimsLogger.verbose("#ModelRoundTab.setData# on redéfini "+datas.size()+" tournées");
		this.datas = datas;
		// Loads only the round types that the rounds actually reference; each round's type is
		// later found in this list.
		this.roundType = RoundType.loadListById(this.getRoundTypeIdList());
		
		// x is declared once, outside the day loop, so it keeps moving forward through datas
		// across all days instead of restarting at each day.
		int totalCount, earlyCount,laterCount,loadCount, loadTimeAverage, unloadCount, unloadTimeAverage, highTotalCount, totalAverage,endCount,endAverage,x = 0;
		HashMap<String,Integer> toFill;
		RoundType rt;
		Date tmp;
		RoundAffectation ra;
		date.clear();
		hashDate.clear();
		// Steps one day at a time from a copy of begin up to and including end; a range of three
		// days gives three rows.
		for(tmp = new Date(begin.getTime()) ; tmp.compareTo(end) <= 0 ; tmp = ConversionTime.addDay(tmp, 1))
		{
			toFill = new HashMap<String, Integer>();;
			totalCount = 0;
			earlyCount = 0;
			laterCount = 0;
			unloadCount = 0;
			unloadTimeAverage = 0;
			loadCount = 0;
			loadTimeAverage = 0;
			highTotalCount = 0;
			totalAverage = 0;
			endCount = 0;
			endAverage = 0;
			// Each round whose date is not after tmp is counted into the current day. datas must
			// therefore be sorted by ascending date, and any rounds dated before begin are counted
			// into the first day.
			while(x <= datas.size())
			{
				// The x == size test is checked first, so datas.get(x) is never called past the
				// last element.
				if(x == datas.size() || datas.get(x).getRoundDate().compareTo(tmp) > 0 )
				{
					break;
				}
				else
				{
					ra = datas.get(x);
					// Rounds that are not done are skipped for the counters, but x still advances
					// past them.
					if(ra.isDone())
					{
						totalCount++;
						
						rt = RoundType.getRoundType(this.roundType, ra.getRoundId());
						// The begin-time checks use a tolerance of 15 either way: with a planned
						// value of 480, an actual 500 counts as late, 470 counts as early, and 490
						// counts as neither.
						if(ra.getBeginTime() > rt.getBeginTime()+15)
						{
							laterCount++;
						}
						if(ra.getBeginTime() < rt.getBeginTime()-15)
						{
							earlyCount++;
						}
						// Only the load check applies the +15 tolerance before adding the excess;
						// the total, unload and end checks count any overrun at all.
						if(ra.getLoadTime() > rt.getLoadTime()+15)
						{
							loadTimeAverage += ra.getLoadTime()-rt.getLoadTime(); 
							loadCount++;
						}
						
						if(ra.getTotalTime() > rt.getTotalTime())
						{
							totalAverage += ra.getTotalTime()-rt.getTotalTime();
							highTotalCount++;
						}
						if(ra.getUnloadTime() > rt.getUnloadTime())
						{
							unloadTimeAverage += ra.getUnloadTime()-rt.getUnloadTime(); 
							unloadCount++;
						}
						// The end of the round is measured as return time plus unload time, so it
						// is compared as a sum against the planned sum.
						if(ra.getReturnTime()+ra.getUnloadTime() > rt.getReturnTime()+rt.getUnloadTime())
						{
							endAverage += (ra.getReturnTime()+ra.getUnloadTime())-(rt.getReturnTime()+rt.getUnloadTime());
							endCount++;
						}
					}
					x++;
				}
			}
			toFill.put(LanguageTranslator.getString("round.count"), totalCount);
			toFill.put(LanguageTranslator.getString("round.beginTimeLate"), laterCount);
			toFill.put(LanguageTranslator.getString("round.beginTimeLate")+"_COUNT", laterCount);
			toFill.put(LanguageTranslator.getString("round.beginTimeEarly"), earlyCount);
			toFill.put(LanguageTranslator.getString("round.beginTimeEarly")+"_COUNT", earlyCount);
			toFill.put(LanguageTranslator.getString("round.highLoadTime"), loadCount);
			// The averages use integer division on the summed excess and are forced to 0 when
			// nothing overran; for example, an excess of 50 over 3 rounds gives 16.
			toFill.put(LanguageTranslator.getString("round.highLoadTime")+"_AVG", loadCount==0?0:loadTimeAverage/loadCount);
			toFill.put(LanguageTranslator.getString("round.highUnloadTime"), unloadCount);
			toFill.put(LanguageTranslator.getString("round.highUnloadTime")+"_AVG", unloadCount==0?0:unloadTimeAverage/unloadCount);
			toFill.put(LanguageTranslator.getString("round.highTotalTime"), highTotalCount);
			toFill.put(LanguageTranslator.getString("round.highTotalTime")+"_AVG", highTotalCount==0?0:totalAverage/highTotalCount);
			toFill.put(LanguageTranslator.getString("round.endLate"), endCount);
			toFill.put(LanguageTranslator.getString("round.endLate")+"_AVG", endCount==0?0:endAverage/endCount);
			// getValueAt looks values up by column title, so it reads the unsuffixed entries,
			// which hold the counts.
			hashDate.put(tmp,toFill);
			date.add(tmp);
		}
		
		this.fireDataChanged();
	}
	/**
	 * Returns each distinct round type id once, in the order it is first seen.
	 */
	private Vector<Integer> getRoundTypeIdList()
	{
		Vector<Integer> list = new Vector<Integer>();
		for (RoundAffectation ra : datas)
		{
			if(!list.contains(ra.getRoundId()))
			{
				list.add(ra.getRoundId());
			}
		}
		return list;
	}
	/**
	 * days must not be null. A null roundTypeId, driverId or vehicleId list leaves that criterion
	 * unfiltered. A round is kept only if its date equals one of the given days.
	 */
	public void selectionFilters(Vector<Date> days,Vector<Integer> roundTypeId,Vector<Integer> driverId,Vector<Integer> vehicleId)
	{
		selected = new Vector<RoundAffectation>();
		if(this.datas == null)
		{
			// With no data, selected is left empty and no selection event is fired.
			return;
		}
		for (RoundAffectation tmp : datas)
		{
			if(days.contains(tmp.getRoundDate()))
			{
				if(roundTypeId == null || roundTypeId.contains(tmp.getRoundId()))
				{
					if(driverId == null || driverId.contains(tmp.getDriverId()))
					{
						if(vehicleId == null || vehicleId.contains(tmp.getVehicleId()))
						{
							selected.add(tmp);
						}
					}
				}
			}
		}
		TimsLogger.verbose("#ModelRoundTab.selectionFilters# on a "+selected.size()+" sélections sur "+datas.size()+" tournées");
		this.fireSelectionChanged();
	}
	//----- TABLE MODEL -----
	
	private String[] columnName = {LanguageTranslator.getString("generics.date"), LanguageTranslator.getString("round.count"),LanguageTranslator.getString("round.beginTimeLate"),LanguageTranslator.getString("round.beginTimeEarly"),LanguageTranslator.getString("round.highLoadTime"),LanguageTranslator.getString("round.highTotalTime"),LanguageTranslator.getString("round.highUnloadTime"),LanguageTranslator.getString("round.endLate")};
	@Override
	public int getRowCount() {
		return date.size();
	}

	@Override
	public int getColumnCount() {
		return columnName.length;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return columnName[columnIndex];
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Derives the class from row 0, or falls back to Object when there are no rows.
		if (date.isEmpty())
			return Object.class;
		// Column 0 yields Date and the other columns yield the class of the stored Integer.
		return getValueAt(0,columnIndex).getClass();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Date tmp = date.get(rowIndex);
		switch(columnIndex)
		{
			case 0:
				return tmp;
			default:
				HashMap<String,Integer> res = hashDate.get(tmp);
				if (res == null)
					return LanguageTranslator.getString("generics.unk");
				return res.get(getColumnName(columnIndex));
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	}
	
	// ------ LISTENER --------
	
	/**
	 * Génère un évènement pour indiquer aux listeners les changements de données
	 */
	protected void fireDataChanged()
	{
		// RoundTabListeners receive the whole round list first, and then the table listeners are
		// told to refresh.
		for (RoundTabListener listener : listeners.getListeners(RoundTabListener.class))
		{
			listener.dataChanged(this.datas);
		}
		this.fireTableChanged();
	}
	protected void fireSelectionChanged()
	{
		for (RoundTabListener listener : listeners.getListeners(RoundTabListener.class))
		{
			listener.selectionChanged(this.selected);
		}
	}
	
	protected void fireTableChanged()
	{
		for(TableModelListener listener : listeners.getListeners(TableModelListener.class))
		{
			// A TableModelEvent built from the model alone signals that every row may have
			// changed.
			listener.tableChanged(new TableModelEvent(this));
		}
	}

	/**
	 * Ajoute un listener
	 * @param l Listener à ajouter
	 */
	public void addTableModelListener(TableModelListener l){
		listeners.add(TableModelListener.class, l);
	}
	public void removeTableModelListener(TableModelListener l){
		listeners.remove(TableModelListener.class, l);
	}

	public void addDataListener(RoundTabListener listener)
	{
		listeners.add(RoundTabListener.class, listener);
	}
}
