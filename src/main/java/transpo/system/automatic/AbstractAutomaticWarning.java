/*
 * Base type for automatic warnings: execute fills warnContent and attachment, which the getters
 * then expose, while calculated holds the AutomaticWarning record set by the caller.
 */
package transpo.system.automatic;

import fr.bradevio.data.bdd.AutomaticWarning;

import java.io.File;
import java.util.ArrayList;

public abstract class AbstractAutomaticWarning {
	protected AutomaticWarning calculated = null;
	/**
	 * Stays null unless execute sets it.
	 */
	protected String warnContent = null;

	protected ArrayList<File> attachment = new ArrayList<File>();

	public AbstractAutomaticWarning() {
	}

	public AutomaticWarning getCalculated() {
		return calculated;
	}

	public void setCalculated(final AutomaticWarning calculated) {
		this.calculated = calculated;
	}

	public abstract void execute() throws Exception;

	public void done() {

	}

	public String getWarnContent() {
		return warnContent;
	}

	public ArrayList<File> getAttachment() {
		return attachment;
	}
}
