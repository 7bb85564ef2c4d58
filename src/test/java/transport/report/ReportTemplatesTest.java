package transport.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import fr.bradevio.data.bdd.Report;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.TestBases;

/**
 * The reports that the schema ships: each names a report class and a template of the build, as
 * MasterReport (report/NAME.jasper, report/NAMExls.jasper) or the DynamicJasper page
 * (report/NAME.jrxml) reads it from the class path.
 */
public class ReportTemplatesTest {

	@BeforeClass
	public static void start() throws Exception {
		TestBases.start();
	}

	@Test
	public void everyReportHasItsClassAndItsTemplate() {
		List<String> faults = new ArrayList<String>();
		List<Report> reports = Report.load();
		for (Report report : reports) {
			try {
				if (!MasterReport.class.isAssignableFrom(Class.forName(report.getClassToLoad())))
					faults.add(report.getClassToLoad());
			} catch (ClassNotFoundException ex) {
				faults.add(report.getClassToLoad());
			}
			String[] templates = report.getFileName().endsWith(".jrxml") ? new String[] { report.getFileName() }
					: new String[] { report.getFileName() + ".jasper", report.getFileName() + "xls.jasper" };
			for (String template : templates)
				if (getClass().getClassLoader().getResource("report/" + template) == null)
					faults.add(report.getTranslationId() + ": report/" + template);
		}
		assertEquals("[]", faults.toString());
		assertFalse(reports.isEmpty());
	}
}
