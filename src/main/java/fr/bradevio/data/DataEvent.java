/*
 * Describes a database change: its source, the affected table name, the action type and a forceMaj
 * flag.
 */
package fr.bradevio.data;

import transpo.system.util.Constants;

public interface DataEvent {
	public Object getSource();

	public String getTable();

	public Constants.ACTION_TYPE getAction();

	public boolean getForceMaj();
}
