/*
 * Runs a single, process-wide queue of file and company pairs, drained one entry at a time by a
 * worker thread named "uploader" that the constructor starts. For each entry, the worker locks
 * Transport.bdd and switches the database to the entry's company. Files without a C1B or V1B
 * suffix are converted first, then passed to the driver-card or vehicle-unit processor chosen by
 * suffix and generation. The resulting report goes to every FileReadListener registered under that
 * type, including the manager itself, whose readed method shows dialogs or a corner notification
 * and keeps the report. Entries arrive from the file chooser, from collections, or one by one
 * through addFile.
 */
package transpo.system.util.reader;

import fr.bradevio.component.JNotificationFrame;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Societe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventListener;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.event.EventListenerList;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.jsmartcard.DriverCardSaving;
import transpo.system.uev.UEVProperty;
import transpo.system.uev.VuProcessingG1;
import transpo.system.uev.VuProcessingG2;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;
import transpo.system.util.messaging.MessageSystemManager;
import transpo.system.util.messaging.StringMessage;

/**
 * This class manages a queue of reading file. This an unique for entire transport system. <br>
 * Call {@link FileReadManager#getInstance()} method to get an instance.
 */
public class FileReadManager implements FileReadListener
{
	/**
	 * Created lazily by the synchronized getInstance, so concurrent first calls still build only
	 * one manager and one worker thread.
	 */
	private static FileReadManager singleton = null ;
	/**
	 * Static and written only by isReading, which overwrites it on each call.
	 */
	private static boolean reading = false;
	private EventListenerList listeners = new EventListenerList() ;
	/**
	 * Bottom-right notification frame, used for every report whose status is not 0.
	 */
	private JNotificationFrame statusFrame = JNotificationFrame.getFrame(JNotificationFrame.Corner.BOTTOM_RIGHT);
		
	public static synchronized FileReadManager getInstance()
	{
		if (singleton == null) 
		{
			TimsLogger.debug("#FileReadManager.getInstance# create reader");
			singleton = new FileReadManager();
		}
		return singleton;
	}
	
	/**
	 * Unbounded queue, filled by the queue and add methods and drained only by the worker thread.
	 */
	private LinkedBlockingQueue<CompanyFile> queue = null ;
	/**
	 * Receives each non-null report that reaches readed.
	 */
	private ArrayList<FileReadResult> reports = null ;
	
	/**
	 * Final and started once in the constructor; if the worker ends, no new thread picks up later
	 * entries.
	 */
	private final Thread thread = new Thread("uploader") {
		
		@Override
		public void run() {
			launchReader();
		}
		
	};
	
	private void launchReader()
	{
		try
		{
			Thread thread = Thread.currentThread() ;
			while(!thread.isInterrupted())
			{	
				// Blocks until an entry exists. An interrupt while waiting throws
				// InterruptedException, which the outer catch turns into a RuntimeException that
				// ends the worker.
				CompanyFile file = queue.take();
				// The automatic warnings of the server switch the session's company too.
				synchronized (Transport.bdd) {
				FileReadResult report = null;
				
				try
				{
					TimsLogger.debug("#FileManager.launchReader# Start reading "+file.getFile().getAbsolutePath());
					// The company switch and the read share the lock, so the processors run
					// against this entry's company database.
					Transport.bdd.changeDB(file.getCompany().getNomSociete(), false);

					// Upper-casing makes the suffix checks case-insensitive, so "card.c1b" matches
					// "C1B".
					String fileName = file.getFile().getName().toUpperCase() ;
					// check if file is C1b or V1b
					if (!fileName.endsWith("C1B") && !fileName.endsWith("V1B"))
					{
						// maybe it's ddd
						File converted = Fonctions.convertTo1B(file.getFile());
						// The entry now points at the converted file, so the dispatch below and
						// the error message both use the converted name.
						file.setFile(converted) ;
						fileName = file.getFile().getName().toUpperCase() ;
					}

					if (fileName.endsWith("C1B")) 
					{
						DriverCardSaving dcs = new DriverCardSaving(file.getFile());
						report = dcs.run() ;
					} 
					else if (fileName.endsWith("V1B")) 
					{
						// Generation 2 goes to the G2 processor; any other value returned falls
						// back to G1.
						if(UEVProperty.getVuGeneration(file.getFile().getAbsolutePath())==2)
						{
							report = new VuProcessingG2(file.getFile()).run() ;
						}
						else
						{
							report = new VuProcessingG1(file.getFile()).run() ;
						}
					}
					else
					{
						// Status 0 makes readed treat this as an error, so a converted name with
						// neither suffix ends in an error dialog.
						report = new FileReadResult(fileName, 0, null, new StringMessage(LanguageTranslator.getString("generics.unknownFileType")), LanguageTranslator.getString("generics.unknownFileType"));
					}

					// Reached only without an exception. Listeners therefore run on the worker
					// thread while the Transport.bdd lock is still held.
					fireFileReadComplete(report);
				}
				catch (Exception ex)
				{
					
					// Guarded separately so a failure while reporting cannot reach the outer
					// catch, which would end the worker.
					try
					{
						TimsLogger.error("#FileReadManager.launchReader# Error on read "+file.getFile().getAbsolutePath());
						MessageSystemManager.error(null, file.getFile().getName() + " " + ex.getMessage(), LanguageTranslator.getString("file.read.error"));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					ex.printStackTrace();
				}
				}
			}
		}
		catch (Exception e)
		{
			TimsLogger.error("#FileReadManager.launchReader# Error on file read manager");
			e.printStackTrace() ;
			// Rethrowing ends the worker thread, after which queued entries are no longer read.
			throw new RuntimeException(e) ;
		}
		
	}
	
	private FileReadManager()
	{
		queue = new LinkedBlockingQueue<CompanyFile>() ;
		reports = new ArrayList<FileReadResult>() ;
		// Self-registration makes readed handle every report fired by fireFileReadComplete.
		addListener(FileReadListener.class, this);
		// The worker starts waiting on the queue as soon as getInstance first builds the manager.
		thread.start() ;
	}
	
	public void queueCompanyFiles(Collection<CompanyFile> filesToRead) 
	{
		queue.addAll(filesToRead) ;
	}

	public void queueFiles(Collection<File> filesToRead) 
	{
		ArrayList<CompanyFile> toAdd = new ArrayList<CompanyFile>() ;
		for(File file : filesToRead)
		{
			// Each file takes the company that BddTransport holds at queue time, not the company
			// active when the worker later reads it.
			toAdd.add(new CompanyFile(file, BddTransport.getInstance().getCompany())) ;
		}
		if (filesToRead != null) queueCompanyFiles(toAdd);
	}
	
	public void queueFile(CompanyFile fileToRead) 
	{
		queue.add(fileToRead) ;
	}

	public void selectFile() 
	{
		File[] filesToRead = getFile() ;
		// getFile returns null when the dialog is not approved or fails.
		if (filesToRead != null) queueFiles(Arrays.asList(filesToRead));
	}

	public void interrupt()
	{
		thread.interrupt();
	}

	/**
	 * Counts only entries still waiting, so it returns false while the worker is processing the
	 * last file it took.
	 */
	public boolean isReading()
	{
		if (reading) TimsLogger.debug("FileReadManager.isReading "+queue.size()+" files to read");
		reading = queue.size() != 0 ;
		return reading ;
	}

	private File[] getFile()
	{
		try
		{
			Preferences prefs = Preferences.userRoot().node ("TIMS");
			// Opens in the directory last saved under TIMS/DIRECTORY key "UEV", or in user.home
			// when none is saved.
			JFileChooser choix = new JFileChooser(prefs.node ("DIRECTORY").get("UEV", System.getProperty("user.home"))) ;
			choix.setFileSelectionMode(JFileChooser.FILES_ONLY);
			choix.setMultiSelectionEnabled(true);
			choix.setDialogTitle(LanguageTranslator.getString("message.selectFile"));
			choix.setApproveButtonText(LanguageTranslator.getString("button.valid"));
			
			if (choix.showOpenDialog(MainFrameTransport.getInstance()) != JFileChooser.APPROVE_OPTION) 
			{
				return null ;
			}
			else
			{
				// The directory is remembered only when the dialog is approved.
				prefs.node ("DIRECTORY").put("UEV", choix.getCurrentDirectory().getAbsolutePath());
				return choix.getSelectedFiles() ;
			} 
			
		}
		catch(Exception ex)
		{
			TimsLogger.warn("transpo.system.uev.LectureFichierCap.getFile(  )  : "+ex);
			ex.printStackTrace();
		}
		return null ;
	}

	/**
	 * Maps status 0 to "icone_sup", 1 or 3 to "icone_valid" and any other value to "icone_loupe".
	 * Names are resolved through Transport.res, then loaded with the class loader.
	 */
	private ImageIcon getStatusIcon(int status)
	{
		switch(status)
		{
			// error
			case 0:
				return new ImageIcon(this.getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_sup")));
			case 1:
			case 3:
				return new ImageIcon(this.getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_valid")));
			default:
				return new ImageIcon(this.getClass().getClassLoader().getResource(Transport.res.getResourceString("icone_loupe")));
		}
	}
	
	/**
	 * Non-static inner class, so instances need an enclosing manager; the worker replaces its file
	 * through setFile after conversion.
	 */
	public class CompanyFile
	{
		public File toRead = null;
		public Societe company = null;
		public CompanyFile(File toRead, Societe company) 
		{
			this.toRead = toRead;
			this.company = company ;
		}
		
		public void setFile(File convertedToRead)
		{
			this.toRead = convertedToRead ;
		}
		
		public File getFile()
		{
			return toRead ;
		}
		
		public Societe getCompany()
		{
			return company ;
		}
	}
	
	public void addFile(File file, Societe company)
	{
		// A null company falls back to the company Transport.bdd holds when the file is queued.
		queueFile(new CompanyFile(file, company==null?Transport.bdd.getCompany():company));
	}

	/**
	 * The class key selects the listener list; fireFileReadComplete reaches only those added under
	 * FileReadListener.class.
	 */
	public <T extends EventListener> void addListener(Class<T> listenerC, T listener)
	{
		listeners.add(listenerC, listener);
	}

	public <T extends EventListener> void removeListener(Class<T> listenerC, T listener)
	{
		listeners.remove(listenerC, listener);
	}
	
	public void fireFileReadComplete(FileReadResult result)
	{
		// Runs on the caller's thread, which for worker reports is the uploader thread.
		for (FileReadListener listener : listeners.getListeners(FileReadListener.class)) listener.readed(result);
	}

	@Override
	public void reading(CompanyFile reading) {
		
	}

	@Override
	public void readed(FileReadResult report)
	{

		TimsLogger.debug("#FRM.readed# "+report.getFile()+" end");

		// Status 0 shows only an error dialog. Status 3 shows a warning dialog plus a
		// notification. Any other status shows only the notification.
		if (report != null)
		{
			// status 0: error
			if (report.getStatus() == 0)
			{
				TimsLogger.error("#FileReadManager.run# la lecture a remonté une erreur... ("+report.getFile()+")");
				MessageSystemManager.error(MainFrameTransport.getInstance(), report.getResult(), report.getResume()) ;
			}
			// status 3: warning
			else if (report.getStatus() == 3)
			{
				TimsLogger.warn("#FileReadManager.run# la lecture a remonté un avertissement... ("+report.getFile()+")");
				MessageSystemManager.warning(MainFrameTransport.getInstance(), report.getInfo(), report.getResume()) ;
			}
			// Errors appear only as dialogs. A cancelled read (status 4) has no result, only its
			// message.
			if (report.getStatus() != 0)
			{
				// The label shows the result text, or the info's readable string when the result
				// is null.
				statusFrame.addMessage(report.getResume(), new JLabel(report.getResult() != null ? report.getResult() : report.getInfo().getReadableString()), getStatusIcon(report.getStatus()));
				statusFrame.showNotification(6);
			}
			
			reports.add(report) ;
		}
	}
	
}
