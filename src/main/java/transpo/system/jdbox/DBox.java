/*
 * Runs one unloading pass on its own thread. It shows an indeterminate progress dialog through the
 * event thread and calls JDBox.dechargerDBox() here, so the interface stays responsive, then
 * queues disposal of that dialog and requests garbage collection.
 */
package transpo.system.jdbox;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.ProgressBarIndetermine;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class DBox extends Thread{
	
	@Override
	public void run() {
		final JDialog progres = new ProgressBarIndetermine(MainFrameTransport.getInstance(),LanguageTranslator.getString("dbox.unloading"));
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				progres.setVisible(true);
			}
		});
			
		JDBox download = new JDBox();				  
		download.dechargerDBox();
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				progres.dispose();
			}
		});
		System.gc();
		
	}
}
