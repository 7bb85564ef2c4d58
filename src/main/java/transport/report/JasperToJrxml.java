/*
 * Converts each compiled report in a fixed source folder into a JRXML file in a fixed destination
 * folder, then writes the empty static design too. Each file is loaded with JRLoader and written
 * by JRXmlWriter in UTF-8.
 */
package transport.report;

import java.io.File;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.xml.JRXmlWriter;

import transpo.system.TimsLogger;

class JasperToJrxml {
    public static String sourcePath;
    public static String destinationPath;
    public static JasperDesign jd = new JasperDesign();

	public static void main(String[] args) {
		sourcePath = "E:\\report";
		File sourceFile = new File(sourcePath);
		
		destinationPath = "E:\\report1";
		
			
			TimsLogger.debug("From " + sourcePath);

			
			try {
				File[] tmp = sourceFile.listFiles();
				for(int x = 0; x < tmp.length; x++){
					TimsLogger.debug(tmp[x].getAbsolutePath() + " to "+destinationPath+tmp[x].getName());
					JasperReport report = (JasperReport) JRLoader.loadObject(tmp[x]);
					// The output keeps the whole input name and appends .jrxml, so
					// E:\report\a.jasper becomes E:\report1\a.jasper.jrxml.
					JRXmlWriter.writeReport(report,destinationPath+File.separator+tmp[x].getName()+".jrxml", "UTF-8");
				}
				// The empty static design is written beside the destination folder, as its path
				// with the .jrxml extension.
				JRXmlWriter.writeReport(jd, destinationPath + ".jrxml", "UTF-8");
				
			} catch (JRException e) {
				// One failing file ends the loop, so later files and the empty design are not
				// written.
				e.printStackTrace();
			}
			
			
		
	}

}
