package transport.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Report;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTable;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.junit.BeforeClass;
import org.junit.Test;

import transpo.system.TestBases;
import transpo.system.ui.MainFrameTransport;

import transport.report.generator.DJVehicleLocationGenerator;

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

	/** The expense synthesis shows the rows given to it with setData instead of building its own. */
	@Test
	public void expenseSynthesisShowsThePreloadedRows() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("CUSTOM_REPORT", CustomReportFactory.getGeneric("Frais"));
		DynamicExpenseSynthesis synthesis = new DynamicExpenseSynthesis();
		synthesis.setValues(null, null, new Vector<Agence>(), new Vector<Conducteur>(), null, params);
		ArrayList<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
		rows.add(new HashMap<String, Object>());
		synthesis.setData(rows);
		JTable table = new JTable();
		synthesis.showOverview(table);
		assertEquals(1, table.getRowCount());
	}

	/** Location des véhicules: a projection far over the leased mileage has its delta in the colour of the last band. */
	@Test
	public void vehicleLocationDeltaFarOverIsTooLate() throws Exception {
		DJVehicleLocationGenerator generator = new DJVehicleLocationGenerator();
		generator.setReport(CustomReportFactory.getVehicleLocation());
		generator.prebuild();
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("delta", 300000);
		ArrayList<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
		rows.add(row);
		JasperPrint print = generator.generate(new HashMap<String, Object>(), new JRMapCollectionDataSource(rows));
		assertEquals(MainFrameTransport.BG_COLOR_TOO_LATE_DEFAULT, backcolor(print.getPages().get(0).getElements(), "300000"));
	}

	private static Color backcolor(List<JRPrintElement> elements, String text) {
		for (JRPrintElement element : elements) {
			if (element instanceof JRPrintText && text.equals(((JRPrintText) element).getFullText()))
				return element.getBackcolor();
			if (element instanceof JRPrintFrame && backcolor(((JRPrintFrame) element).getElements(), text) != null)
				return backcolor(((JRPrintFrame) element).getElements(), text);
		}
		return null;
	}

	/**
	 * JasperToJrxml writes each compiled report of its source folder back as a template in its
	 * destination folder, and the empty design beside that folder (its fixed Windows paths are
	 * names in the working folder here).
	 */
	@Test
	public void compiledReportIsWrittenBackAsATemplate() throws Exception {
		java.io.File source = new java.io.File("E:\\report"), destination = new java.io.File("E:\\report1");
		java.io.File written = new java.io.File(destination, "accident.jasper.jrxml"), design = new java.io.File("E:\\report1.jrxml");
		source.mkdir();
		destination.mkdir();
		try {
			java.nio.file.Files.copy(getClass().getClassLoader().getResourceAsStream("report/accident.jasper"),
					new java.io.File(source, "accident.jasper").toPath());
			JasperToJrxml.main(new String[0]);
			assertEquals("accident", net.sf.jasperreports.engine.xml.JRXmlLoader.load(written).getName());
			assertTrue(design.length() > 0);
		} finally {
			for (java.io.File file : new java.io.File[] { new java.io.File(source, "accident.jasper"), source, written, destination, design })
				file.delete();
		}
	}
}
