/*
 * Connects watcher events to the read queue for one company. Each new regular file is queued on
 * FileReadManager with that company. Each new entry that is not a regular file gets its own
 * DirectoryWatcher, polling with interval 5 and a fresh listener for the same company. Start
 * events on directories are logged.
 */
package transpo.system.util.watcher;

import fr.bradevio.data.bdd.Societe;

import java.io.File;

import transpo.system.TimsLogger;
import transpo.system.util.Fonctions;
import transpo.system.util.messaging.MessageSystemManager;
import transpo.system.util.reader.FileReadManager;

public class FileListener extends BaseListener implements IFileListener
{
	/**
	 * Package-private; every queued file and every child watcher carries this company.
	 */
	Societe company = null ;
	
	public FileListener(Societe company)
	{
		this.company = company ;
	}
	
    public void onStart(Object monitoredResource)
    {
    	if (monitoredResource instanceof File)
    	{
    		File resource = (File) monitoredResource;
    		if (resource.isDirectory())
    		{
    			TimsLogger.debug("#FileListener.onStart# Start to monitor " + resource.getAbsolutePath());
    		}
    	}
    }

    public void onStop(Object notMonitoredResource)
    {}

    public void onAdd(Object newResource)
    {
    	if (newResource instanceof File)
    	{
    		File file = (File) newResource;
    		if (file.isFile())
    		{
    			TimsLogger.info(Fonctions.getDateHeure()+" #FileListener.onAdd# "+file.getName().toUpperCase()+" queued on "+company.getNomSociete());
    			FileReadManager.getInstance().addFile(file, company);
    		}
    		else
    		{
    			// a new sub-directory gets its own watcher
    			try
    			{
    				// checkAllAtStart is false, so the initial snapshot becomes the baseline:
    				// files already present when the child watcher starts keep a stable size and
    				// are never queued.
    				DirectoryWatcher dw = new DirectoryWatcher(company, file.getAbsolutePath(), 5, false);
    				dw.addListener(new FileListener(company));
    				dw.start();
    			}
    			catch(Exception ex)
    			{
    				ex.printStackTrace() ;
    				TimsLogger.error("#FileListener.onAdd# error on launching new directory watcher on "+ file.getAbsolutePath());
					MessageSystemManager.error(null, "#FileListener.onAdd# error on launching new directory watcher on "+ file.getAbsolutePath(), "TIMS-SERVER Error");
    			}
    		}
    	}
    }

    public void onChange(Object changedResource)
    {
    	if (changedResource instanceof File)
    	{
    		File file = (File) changedResource;
    	}
    }

    public void onDelete(Object deletedResource)
    {
    	boolean isString = deletedResource instanceof String ;
    }
}
