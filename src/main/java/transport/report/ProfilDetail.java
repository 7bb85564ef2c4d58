/*
 * Exports every profile's rights and report access to an Excel workbook through the jxl library,
 * after the user picks a destination folder in a Swing chooser. generate is the single entry
 * point. It builds one sheet per profile with a merged title, a header row, one row per screen
 * right with four boolean columns, and a parallel list of reports with an enabled flag. It then
 * writes and closes the workbook and shows either a success message or the error in a dialog.
 */
package transport.report;

import fr.bradevio.data.bdd.Droit;
import fr.bradevio.data.bdd.Profil;
import fr.bradevio.data.bdd.ReportAccess;

import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class ProfilDetail {

    /**
     * Does nothing if the chooser is cancelled; the file name is the translated profil label plus
     * .xls inside the chosen directory.
     */
    public void generate() {
        JFileChooser choix = new JFileChooser();
        choix.setDialogTitle(LanguageTranslator.getString("file.savePath"));
        choix.setApproveButtonText(LanguageTranslator.getString("button.save"));
        choix.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (choix.showOpenDialog(MainFrameTransport.getInstance()) == JFileChooser.APPROVE_OPTION) {
            File destination = new File(new StringBuilder(String.valueOf(choix.getSelectedFile().getAbsolutePath())).append("//").append(LanguageTranslator.getString("profil")).append(".xls").toString());
            // An existing export is deleted and the File rebuilt with the same path, so the
            // workbook is written to a fresh file.
            if (destination.exists()) {
                destination.delete();
                destination = new File(new StringBuilder(String.valueOf(choix.getSelectedFile().getAbsolutePath())).append("//").append(LanguageTranslator.getString("profil")).append(".xls").toString());
            }

            try {
                // Any failure from here to close, including loading the profiles, aborts the whole
                // export with an error dialog and skips the success message.
                WritableWorkbook workbook = Workbook.createWorkbook(destination);
                Vector<Profil> list = Profil.list();
                for (Profil toWrite : list) {
                    // Rights and report access must be loaded before their lists are read below.
                    toWrite.loadRight();
                    toWrite.loadReportAccess();
                    // Each sheet is inserted at index 0, so the sheets end up in the reverse order
                    // of the profile list; sheet names are the profile names.
                    WritableSheet sheet = workbook.createSheet(toWrite.getNomProfil(), 0);

                    WritableCellFormat center = new WritableCellFormat();
                    center.setAlignment(Alignment.CENTRE);
                    center.setVerticalAlignment(VerticalAlignment.CENTRE);

                    // Row 2 holds the headers: FICHE and the four right flags in columns 0 to 4,
                    // column 5 left empty as a gap, then RAPPORT and its flag in columns 6 and 7.
                    Label f = new Label(0, 2, "FICHE");
                    sheet.addCell(f);
                    Label c = new Label(1, 2, "C");
                    c.setCellFormat(center);
                    sheet.addCell(c);
                    Label v = new Label(2, 2, "V");
                    v.setCellFormat(center);
                    sheet.addCell(v);
                    Label m = new Label(3, 2, "M");
                    m.setCellFormat(center);
                    sheet.addCell(m);
                    Label s = new Label(4, 2, "S");
                    s.setCellFormat(center);
                    sheet.addCell(s);

                    Label r = new Label(6, 2, "RAPPORT");
                    sheet.addCell(r);
                    Label a = new Label(7, 2, "A");
                    a.setCellFormat(center);
                    sheet.addCell(a);

                    // Rows 0 and 1 across columns 0 to 7 form one merged title cell, and the title
                    // is written at its top-left corner.
                    sheet.mergeCells(0, 0, 7, 1);
                    String txt = new StringBuilder(String.valueOf(LanguageTranslator.getString("profil"))).append(" : ").append(toWrite.getNomProfil()).toString();
                    txt = new StringBuilder(txt).append(
                            (toWrite.isDefault())
                            ? new StringBuilder(" (").append(LanguageTranslator.getString("generics.default")).append(")").toString()
                            : "").toString();
                    Label nom = new Label(0, 0, txt);
                    nom.setCellFormat(center);
                    sheet.addCell(nom);

                    // Rights fill rows from 3 down, one per right, with boolean cells for add,
                    // view, modify and delete in columns 1 to 4.
                    for (int x = 0; x < toWrite.getDroit().size(); x++) {
                        Droit droit = toWrite.getDroit().get(x);
                        Label nomdroit = new Label(0, x + 3, droit.getNomFiche());
                        sheet.addCell(nomdroit);
                        jxl.write.Boolean cd = new jxl.write.Boolean(1, x + 3, droit.isAjout());
                        sheet.addCell(cd);
                        jxl.write.Boolean vd = new jxl.write.Boolean(2, x + 3, droit.isConsultation());
                        sheet.addCell(vd);
                        jxl.write.Boolean md = new jxl.write.Boolean(3, x + 3, droit.isModification());
                        sheet.addCell(md);
                        jxl.write.Boolean sd = new jxl.write.Boolean(4, x + 3, droit.isSuppression());
                        sheet.addCell(sd);
                    }

                    // Reports also start at row 3 and share rows with the rights, but sit in
                    // columns 6 and 7, so the two lists can differ in length.
                    for (int x = 0; x < toWrite.getReport().size(); x++) {
                        ReportAccess report = toWrite.getReport().get(x);
                        Label nomrapport = new Label(6, x + 3, report.getReport().getCustomizedName());
                        sheet.addCell(nomrapport);
                        jxl.write.Boolean rd = new jxl.write.Boolean(7, x + 3, report.isEnable());
                        sheet.addCell(rd);
                    }

                    // Widens the two name columns to 25 characters.
                    sheet.setColumnView(0, 25);
                    sheet.setColumnView(6, 25);
                }
                // write must come before close for the cells to reach the file.
                workbook.write();
                workbook.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(null, ex.toString(), null, JOptionPane.ERROR_MESSAGE);
                return;
            }
            JOptionPane.showMessageDialog(null, LanguageTranslator.getString("message.done"));
        }

    }
}
