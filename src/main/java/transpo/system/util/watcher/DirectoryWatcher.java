/*
 * Polls one directory through the interval of AbstractResourceWatcher, comparing successive
 * snapshots that map the path of each .C1B, .V1B or .DDD entry to its size. New paths are held in
 * downloadingFiles and reported through resourceAdded only once two consecutive snapshots give the
 * same size. This keeps files still being written from being reported early. Paths missing from
 * the latest snapshot are reported through resourceDeleted. start and stop also report monitoring
 * start and stop on the directory.
 */
package transpo.system.util.watcher;

import fr.bradevio.data.bdd.Societe;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import transpo.system.TimsLogger;

/**
 * This watcher permits to watch files in specific directory. This works with asynchronous write 
 *
 */
public class DirectoryWatcher extends AbstractResourceWatcher
{
	/**
	 * Path-to-size map from the previous snapshot; currentFiles holds the latest one.
	 */
	private Map<String, Long> prevFiles = new HashMap<String, Long>();
	private Map<String, Long> currentFiles = new HashMap<String, Long>();
	/**
	 * Paths seen but not yet reported as added.
	 */
	private ArrayList<String> downloadingFiles = new ArrayList<String>();
	
	private Societe company ;
	
	private String directory;
	
	private boolean checkAllAtStart;

	public DirectoryWatcher(Societe company, String directory, int intervalSeconds, boolean checkAllAtStart)
			throws IllegalArgumentException
	{
		super(intervalSeconds, directory + " interval watcher.");
		File theDirectory = new File(directory);
		// Rejects a path that does not exist or is not a directory, before any field is set.
		if (theDirectory == null || theDirectory.isDirectory() == false)
		{
			String message = "The path " + directory + " does not represent a valid directory.";
			throw new IllegalArgumentException(message);
		}
		this.company = company ;
		this.directory = directory;
		this.checkAllAtStart = checkAllAtStart;
	}

	public void start()
	{
		// without a first snapshot, files already present are reported at the first interval
		if (!checkAllAtStart)
		{
			takeSnapshot();
		}
		super.start();
		File theDirectory = new File(directory);
		monitoringStarted(theDirectory);
	}

	public void stop()
	{
		super.stop();
		File theDirectory = new File(directory);
		monitoringStopped(theDirectory);
	}

	/**
	 * Shifts the current map into prevFiles, then rebuilds currentFiles from the directory
	 * listing; sizes are compared, not modification times.
	 */
	private void takeSnapshot()
	{
		prevFiles.clear();
		prevFiles.putAll(currentFiles);
		currentFiles.clear();
		// check on existing files
		File theDirectory = new File(directory);
		if (!theDirectory.exists()) 
		{
			TimsLogger.warn("#DW.takeSnapshot# directory " + directory + "doesn't exist anymore, stop watcher");
			stop();
			return;
		}
		File[] children = theDirectory.listFiles(new FilenameFilter()
		{
			// Suffix match is case-insensitive, so "a.ddd" is accepted.
			public boolean accept(File dir, String name)
			{
				// keep only tachograph files
				if (name.toUpperCase().endsWith(".C1B") || name.toUpperCase().endsWith(".V1B") || name.toUpperCase().endsWith(".DDD"))
				{
					return true ;
				}
				return false;
			}
		});

		for (int i = 0; i < children.length; i++)
		{
			File file = children[i];
			currentFiles.put(file.getAbsolutePath(), new Long(file.length()));
		}
	}

	protected void doInterval()
	{
		takeSnapshot();
		List<String> list = new ArrayList<String>(currentFiles.keySet());
		// Sorting makes additions within one interval report in path order.
		Collections.sort(list);

		Iterator<String> currentIt = list.iterator();
		while (currentIt.hasNext())
		{
			String fileName = currentIt.next();
			Long length = currentFiles.get(fileName);
			if (!prevFiles.containsKey(fileName))
			{
				// A first-seen file starts at length -1, so it waits until two snapshots match: 0
				// then 4096 waits, 4096 then 4096 reports.
				prevFiles.put(fileName, -1L);
				downloadingFiles.add(fileName);
			}
			Long prevModified = prevFiles.get(fileName);
			// a new file is reported once its size stopped changing
			if (prevModified.compareTo(length) == 0 && downloadingFiles.contains(fileName))
			{
				// A reported path leaves downloadingFiles, so later intervals with the same size
				// do not report it again.
				resourceAdded(new File(fileName));
				downloadingFiles.remove(fileName);
			}
		}

		// New paths were just put into prevFiles with -1, but they are also in currentFiles, so
		// they are never reported as deleted. A deleted path is reported once, since the next
		// snapshot drops it from prevFiles.
		Iterator prevIt = prevFiles.keySet().iterator();
		while (prevIt.hasNext())
		{
			String fileName = (String) prevIt.next();
			if (!currentFiles.containsKey(fileName))
			{
				downloadingFiles.remove(fileName);
				resourceDeleted(fileName);
			}
		}
		return;
	}

}
