package transpo.system.imp;

import transpo.system.TimsLogger;
import transpo.system.automatic.AbstractAutomaticWarning;
import transpo.system.imp.util.DataReader;

/**
 * This class is the basics of an importer that runs automatically in the
 * background.
 */
public class AbstractAutomaticImport extends AbstractAutomaticWarning {
    /**
     * Defaults to false, so the first line of a file is treated as data unless a subclass sets
     * this.
     */
    protected boolean fileContainsTitle = false;
    protected int timeResolution = 0;
    protected DataReader reader = null;

    public AbstractAutomaticImport() {
        
    }
    @Override
    public void execute(){
        // The base execute only logs a debug message and does nothing else, so subclasses must
        // override it to perform an import.
        TimsLogger.debug("You should override this method");
    }
}
