/*
 * Carries a changed table name and an action type to DataListener code. The event reports itself
 * as its own source, and forceMaj stays false unless a caller assigns the public field.
 */
package fr.bradevio.data;

import transpo.system.util.Constants;

public class BddEvent implements DataEvent {
    public String table = "";
    public Constants.ACTION_TYPE action = Constants.ACTION_TYPE.NONE;
    public boolean forceMaj = false;

    public BddEvent(String table, Constants.ACTION_TYPE type) {
        this.table = table;
        this.action = type;
        this.forceMaj = forceMaj;
    }

    @Override
	public Object getSource() {
        return this;
    }

    @Override
	public String getTable() {
        return table;
    }

    @Override
	public Constants.ACTION_TYPE getAction() {
        return action;
    }

    @Override
	public boolean getForceMaj() {
        return forceMaj;
    }
}
