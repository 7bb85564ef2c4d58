/*
 * Times nested operations and writes their durations to a log file under the save path.
 * startOperation pushes a start time on a stack and endOperation pops the latest one, so each end
 * must pair with the most recent unmatched start; log lines are indented by nesting depth. The
 * absolute-time pair bypasses the stack and lets the caller hold the start value.
 */
package transpo.system;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

public class PerformanceScanner {
	
	public static int READING=1;
	public static int INSERT=2;
	public static int UPDATE=3;
	public static int DELETE=4;
	public static int PROCESS=5;
	
	/**
	 * Stack of start times; its size is the current nesting depth.
	 */
	private Vector<Long> askedTime=null;
	private PrintStream ps=null;
	
	public PerformanceScanner() {
		try {
			askedTime=new Vector();
			TimsLogger.info("#PS# création du fichier dans "+Transport.savePath+"timeTIMS.log");
			ps=new PrintStream(Transport.savePath+"timeTIMS.log");
		} catch (Exception ex) {
			TimsLogger.warn("erreur");
			// If the log file cannot be opened, output goes to a stream that discards everything,
			// so callers never need to check for a missing file.
			ps=new PrintStream(OutputStream.nullOutputStream());
		}	
	}
	
	public void startOperation(){
		long time=System.currentTimeMillis();
		String tab="";
		askedTime.add(new Long(time));
		// One space per enclosing operation: the first start gets none, a start nested inside it
		// gets one.
		for(int x=0;x<askedTime.size()-1;x++)
			tab+=" ";
		ps.println(tab+"new operation");
	}
	
	public long endOperation(int type, String libelle){
		return endOperation(type,libelle,null);
	}
	
	
	public long endOperation(int type, String libelle, String printInConsole){
		return endOperation(type,libelle,printInConsole,0);
	}
	
	public long endOperation(int type, String libelle, String printInConsole, int debug){
		long time=System.currentTimeMillis();
		String tab="";
		for(int x=0;x<askedTime.size()-1;x++)
			tab+=" ";
		// Called with no pending start, the stack is empty and get(-1) throws.
		long duration=time-(askedTime.get(askedTime.size()-1).longValue());
		ps.println(tab+type+" - operation '"+libelle+"' done in "+duration+" ms");
		ps.flush();
		askedTime.remove(askedTime.size()-1);
		// A blank line marks the end of each outermost operation in the log.
		if (askedTime.size()==0){
			ps.println();
			ps.flush();
		}
		// Console output also needs the global debug setting to be at least the given level; "%s"
		// in the message is replaced with the duration, e.g. "load %s" becomes "load 42 ms".
		if (printInConsole!=null)
			if (Transport.debug>=debug)
				TimsLogger.info("#ps# "+printInConsole.replace("%s",""+duration+" ms"));
		return duration;
	}
	
	public long startAbsoluteTime(){
		long time=System.currentTimeMillis();
		ps.println("new operation");
		return time;
	}
	public void endAbsoluteTime(int type, String libelle, long start){
		ps.println(type+" - operation '"+libelle+"' done in "+(System.currentTimeMillis()-start)+" ms");
		ps.flush();
	}
	
	public void closeAll()
	{
		for(int x=0;x<askedTime.size()-1;x++)
			ps.println("closeAll "+askedTime.get(askedTime.size()-1));
		ps.flush();
		// Clearing the stack lets the next startOperation begin again at depth zero, whatever was
		// left unmatched.
		askedTime.clear();
	}
	
}
