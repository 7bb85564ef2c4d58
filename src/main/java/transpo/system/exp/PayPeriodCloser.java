/*
 * Serves as the base for a background thread that closes a pay period across a set of agencies;
 * this class's `run` only logs a warning, so subclasses supply the actual work. Callers set the
 * period and the agencies before calling `init`. `init` shows a progress dialog on the Swing event
 * thread, then fills `notYetClosed` with each agency whose period start is not yet closed. Outcome
 * is reported through the public `status` and `result` fields.
 */
package transpo.system.exp;

import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.ClosePayPeriod;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.PayPeriod;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;

public abstract class PayPeriodCloser extends Thread
{
	ProgressBar pg = null;
	
	/**
	 * Each constant is a separate bit, so they can be combined with `|`; for example,
	 * `PROCESS_DONE | TRANSFER_FAILURE` is 1 + 32 = 33.
	 */
	public static final int PROCESS_DONE 		= 	1;//	0001
	public static final int PROCESS_FAILURE	 	=	1 << 4;//	0001 0000
	public static final int TRANSFER_FAILURE	=	1 << 5;//	0010 0000
	
	
	/**
	 * Starts at 256 (bit 8), which no combination of the constants above can produce, so the
	 * initial value is distinguishable from any reported outcome.
	 */
	public int status = 1 << 8;
	public String result = null;
	
	protected Vector<Agence> notYetClosed = new Vector<Agence>();
	/**
	 * Maps each driver to a list of dates. `init` does not touch it.
	 */
	protected HashMap<Conducteur, ArrayList<Date> > globalErrors = new HashMap<Conducteur, ArrayList<Date> >();
	Vector<Agence> agencies = null;
	PayPeriod toClose = null;
	
	public void run() {
		TimsLogger.warn("You should overrid this method ?");
	}
	
	public int getStatus() {
		return status;
	}
	
	public String getResult() {
		return result;
	}

	
	public void setPeriod(PayPeriod toClose)
	{
		this.toClose = toClose;
	}
	
	public void setAgencies(Vector<Agence> agencies)
	{
		this.agencies = agencies;
	}
	/**
	 * `setAgencies` and `setPeriod` must be called first, because the loop dereferences both
	 * `agencies` and `toClose`.
	 */
	public void init() {
		//Initialisation de la bar de progression
		if(SwingUtilities.isEventDispatchThread()){
			pg=new ProgressBar(MainFrameTransport.getInstance(), LanguageTranslator.getString("generics.initialization"));
			pg.setVisible(true);
		}
		else{
			try {
				SwingUtilities.invokeAndWait(new Runnable(){
					public void run(){
						pg = new ProgressBar(MainFrameTransport.getInstance(), LanguageTranslator.getString("generics.initialization"));
						pg.setVisible(true);
					}
				});
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		for(Agence agency : agencies) {
			TimsLogger.debug("#PayPeriodCloser.run# Checking "+agency.getDescription()+" from "+toClose.getBegin() + " to "+toClose.getEnd());
			// Only the period's begin date is checked for each agency.
			boolean closed = ClosePayPeriod.isClosed(agency.getCleAgence(), toClose.getBegin());
			if(closed)
			{
				TimsLogger.debug("#PayPeriodCloser.run# La période est déjà close pour "+agency.getDescription()+", est-ce qu'on exporte les données ??");
				// Agencies already closed are skipped. `notYetClosed` is never cleared here, so
				// calling `init` twice adds open agencies a second time.
				continue;
			}
			
			notYetClosed.add(agency);
		}
	}
	
}
