/*
 * Compiles every JasperReports source file found under a fixed source directory into compiled
 * report files in a fixed output directory. The constructor runs the two steps in order: list
 * walks the directory tree and fills the name-to-path map, then compile turns each entry into an
 * output file.
 */
package transpo.system;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.jasperreports.engine.JasperCompileManager;

public class JasperCompilator {
	String dir="E:\\DEVELOPPEMENT\\RAPPORT\\JRXML";
	String to="E:\\DEVELOPPEMENT\\RAPPORT\\REPORT\\";
	/**
	 * Keyed by bare file name, so two report sources with the same name in different folders
	 * collapse into one entry, and the path found later wins.
	 */
	HashMap<String,String> toCompile=new HashMap<String,String>();
	boolean salvesen=false;

	public static void main(String[] args) {
		new JasperCompilator();
	}
	
	
	public JasperCompilator() {
		// When the boolean flag is set, output goes to the alternate report directory; it must be
		// switched before list runs because list reads it too.
		if (salvesen)
			to="E:\\DEVELOPPEMENT\\RAPPORT\\REPORT-S\\";
		list(new File(dir));
		compile();
	}
	
	private void compile() {
		Iterator it=toCompile.entrySet().iterator();
		Map.Entry file;
		int nb=0;
		String toRapport="";
		while (it.hasNext()){
			try {
				toRapport=to;
				file=(Map.Entry)it.next();
				// Any source whose absolute path contains the sub-report folder name is written to
				// a sub-report folder under the output directory.
				if (file.getValue().toString().contains("sous-rapport"))
					toRapport+="sous-rapport\\";
				// The output name is the key cut at its first dot plus the compiled extension,
				// e.g. "invoice.jrxml" becomes "invoice.jasper".
				toRapport+=file.getKey().toString().substring(0,file.getKey().toString().indexOf("."))+".jasper";
				TimsLogger.info("#JC# Compile "+file.getValue().toString()+" to "+toRapport);
				nb++;
				// A failing report is caught per entry, so the loop goes on; nb is already
				// incremented, so the final count includes attempts that failed.
				JasperCompileManager.compileReportToFile(file.getValue().toString(),toRapport);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		TimsLogger.info("#JC# "+nb+" fichiers compilés");
	}
	

	public void list(File repertory){
		try {
			if(repertory.isDirectory()){
				// Directories whose upper-cased name starts with that prefix are skipped, with
				// their whole subtree, unless the boolean flag is set.
				if (repertory.getName().toUpperCase().startsWith("SALVESEN") && !salvesen)
					TimsLogger.info("Northwind, on saute");
				else{
					File[] list=repertory.listFiles();
					if(list != null){
						for(int i = 0; i < list.length; i++){
							list(list[i]);
						}
					}
					else
						System.err.println(repertory.getAbsolutePath()+" : Erreur de lecture.");
				}
				return;
			} else
				if (repertory.getName().endsWith(".jrxml"))
					toCompile.put(repertory.getName(), repertory.getAbsolutePath());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


}
