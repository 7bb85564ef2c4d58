/*
 * Puts a server icon in the system tray, with a right-click menu that can exit the JVM or show the
 * current log file in a dialog. init builds the menu through getPopupMenu while it creates the
 * icon, attaches the listeners, adds the icon to the tray and shows a startup balloon. The icon's
 * action listener shows a status balloon. The icon is kept in a static field that getTray reads,
 * so getTray returns null until init has run on a platform that supports a tray.
 */
package transpo.system;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import transpo.system.util.Fonctions;
import transpo.system.util.messaging.MessageSystemManager;

public class Tray {

	/**
	 * Set only by init, and it stays null when SystemTray is not supported.
	 */
	private static TrayIcon trayIcon;
	
	public static TrayIcon getTray()
	{
		return trayIcon;
	}
	
	/**
	 * création de l'icône système.
	 */
	public static void init()
	{

		if (SystemTray.isSupported()) 
		{
			TimsLogger.verbose("start init");
			final SystemTray tray = SystemTray.getSystemTray();

			MouseListener mouseListener = new MouseListener() 
			{

				public void mouseClicked(MouseEvent e) 
				{
					TimsLogger.debug("Tray Icon - Mouse clicked!");
				}

				public void mouseEntered(MouseEvent e) 
				{
					TimsLogger.debug("Tray Icon - Mouse entered!");
				}

				public void mouseExited(MouseEvent e) 
				{
					TimsLogger.debug("Tray Icon - Mouse exited!");
				}

				public void mousePressed(MouseEvent e) 
				{
					TimsLogger.debug("Tray Icon - Mouse pressed!");

				}

				public void mouseReleased(MouseEvent e) 
				{
					// Only right-button releases are logged, while the other handlers log every
					// event.
					if (SwingUtilities.isRightMouseButton(e))
					{
						TimsLogger.debug("Tray Icon - Mouse released!");
					}
				}
			};

			// getPopupMenu runs here, so the menu is attached before the icon reaches the tray.
			trayIcon = new TrayIcon(Fonctions.createImage("images/tims-ico.png", "SERVEUR"), "TIMS SERVEUR", getPopupMenu());
			ActionListener actionListener = new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					trayIcon.displayMessage("Status TIMS serveur", "L'application est en cours d'execution", TrayIcon.MessageType.INFO);
				}
			};

			trayIcon.setImageAutoSize(true);
			trayIcon.addActionListener(actionListener);
			trayIcon.addMouseListener(mouseListener);

			// A failed add is only logged, and init still goes on to call displayMessage on the
			// icon.
			try 
			{
				tray.add(trayIcon);
			}
			catch (AWTException e) 
			{
				TimsLogger.warn("TrayIcon could not be added.");
			}

			trayIcon.displayMessage("TIMS SERVEUR", "L'application serveur est lancé, vous avez accès aux options avec cet icône", TrayIcon.MessageType.INFO);
		} 
		else 
		{
			TimsLogger.warn("Tray not supported.");
		}
	}

	/**
	 * petit menu du bouton droit
	 */
	public static PopupMenu getPopupMenu()
	{
		ActionListener exitListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				TimsLogger.error("Exiting...");
				System.exit(0);
			}
		};
		
		ActionListener openLog = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				TimsLogger.info("Open Log...");
				// Three outcomes: an existing log file is shown; with no log path but
				// Transport.debug at 1 or more, the dialog shows placeholder text; otherwise, or
				// when the path names no existing file, an error message appears.
				if(TimsLogger.getCurrentLogPath()!=null)
				{
					File log = new File(TimsLogger.getCurrentLogPath());
					if(log.exists())
						getLogWindows(log).setVisible(true);
					else
						MessageSystemManager.error(null,"File not found", "File error");
				}
				else if(Transport.debug >=1)
					getLogWindows(null).setVisible(true);
				else
						MessageSystemManager.error(null,"File not found", "File error");
				
			}
			
			// Builds a new 400x250 dialog on each call and reads the whole file line by line into
			// a disabled text area. A null file gives the placeholder text, and an IOException is
			// logged and leaves the area empty.
			private JDialog getLogWindows(File file)
			{
				JDialog showLog = new JDialog();
				showLog.setBounds(0, 0, 400, 250);
				JScrollPane jsp = new JScrollPane();
				JTextArea txt = new JTextArea();
				txt.setEnabled(false);
				jsp.setViewportView(txt);
				showLog.add(jsp);
				try
				{
					RandomAccessFile raf = null;
					String line;
					String allFile="";
					if(file!=null)
					{
						raf = new RandomAccessFile(file, "r");
						while ((line = raf.readLine())!=null)
							allFile+=line+"\n";
						raf.close();
					}
					else
						allFile="No log file passed, is it a debug mode ?";
					txt.setText(allFile);
					
				}
				catch (IOException e) {
					TimsLogger.warn("erreur dans: "+e);
				}
				return showLog;
			}
			
		};
		
		// Items appear in the order they are added: Exit first, then Log.
		PopupMenu popup = new PopupMenu();
		
		MenuItem exitItem = new MenuItem("Exit");
		exitItem.addActionListener(exitListener);
		popup.add(exitItem);
		
		MenuItem logItem = new MenuItem("Log");
		logItem.addActionListener(openLog);
		popup.add(logItem);
		
		return popup;
	}
}
