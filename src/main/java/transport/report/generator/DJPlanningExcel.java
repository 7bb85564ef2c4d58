/*
 * Builds the DynamicJasper report for the planning export. Each custom report column is built
 * without a custom expression and given HTML markup, with a detail row height of 15. Nothing is
 * built when no report is set.
 */
package transport.report.generator;

import ar.com.fdvs.dj.domain.CustomExpression;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.DynamicReportBuilder;
import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;

import fr.bradevio.data.bdd.CustomReportColumn;

public class DJPlanningExcel extends DJGenerator {
	
	public DJPlanningExcel(){
		
	}
	
	@Override
	public void prebuild() {
		if (report == null)
			return;
		try {

			DynamicReportBuilder detailed = this
					.gloablPrebuild(new DynamicReportBuilder());
			detailed.setDetailHeight(15);
			for (CustomReportColumn column : report.getColumn()) {
				CustomExpression ce = null;
				ColumnBuilder cb = this.prebuildColumn(column, ce, null);
				AbstractColumn col = cb.build();
				col.setMarkup("html");
				detailed.addColumn(col);
			}
			this.buildReport = detailed.build();
		} catch (Exception ex) {
			// Any failure is only printed, and buildReport keeps whatever value it had before.
			ex.printStackTrace();
		}
	}	



}
