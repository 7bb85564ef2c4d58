/*
 * Exports the users returned by Utilisateur.list("") to an .xls spreadsheet in a folder the user
 * picks. The sheet has one header row, then one row per user with name, login, company, profile
 * name and three restriction flags. getNom turns each user's profile key into a name by searching
 * the profile list loaded at the same time. Success and failure are both reported in a message
 * dialog.
 */
package transport.report;

import fr.bradevio.data.bdd.Profil;
import fr.bradevio.data.bdd.Utilisateur;

import java.io.File;
import java.util.Iterator;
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

public class UserDetail {

	public void generate() {
		JFileChooser choix = new JFileChooser();
		choix.setDialogTitle( LanguageTranslator.getString("file.savePath") );
		choix.setApproveButtonText( LanguageTranslator.getString("button.save") );
		// Only folders can be chosen; the file name is built below from the translated "user" key
		// plus ".xls".
		choix.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = choix.showOpenDialog(MainFrameTransport.getInstance());
		if( returnVal == JFileChooser.APPROVE_OPTION) {
			File destination = new File( choix.getSelectedFile().getAbsolutePath() + "//" + LanguageTranslator.getString("user") + ".xls" );
			// An existing file of that name is deleted and a fresh File object is made for the
			// same path, so the export always replaces it.
			if( destination.exists() ) { 
				destination.delete();
				destination = new File(choix.getSelectedFile().getAbsolutePath() + "//"+ LanguageTranslator.getString("user") +".xls");
			}
			
			try {
				WritableWorkbook workbook = Workbook.createWorkbook( destination );
				Vector<Utilisateur> list = Utilisateur.list("");
				Vector<Profil> plist = Profil.list();
				WritableSheet sheet = workbook.createSheet("feuille", 0);
				//création du format
				WritableCellFormat center = new WritableCellFormat();
				center.setAlignment(Alignment.CENTRE);
				center.setVerticalAlignment(VerticalAlignment.CENTRE);
				
				//formattage des labels
				Label f = new Label( 0 , 0, "NOM" );
				sheet.addCell(f);
				Label c = new Label( 1 , 0, "PRENOM" );
				c.setCellFormat(center);
				sheet.addCell(c);
				Label v = new Label( 2 , 0, "LOGIN" );
				v.setCellFormat(center);
				sheet.addCell(v);
				Label m = new Label( 3 , 0, "SOCIETE" );
				m.setCellFormat(center);
				sheet.addCell(m);
				Label s = new Label( 4 , 0, "PROFIL" );
				s.setCellFormat(center);
				sheet.addCell(s);
				Label lrs = new Label( 5 , 0, "RES. SOC." );
				sheet.addCell(lrs);
				Label lra = new Label( 6 , 0, "RES. AGENCE" );
				sheet.addCell(lra);
				Label lrc = new Label( 7 , 0, "RES. COND." );
				sheet.addCell(lrc);
				
				//pour toutes les données à écrire
				for (int x=0; x < list.size();x++) {
					Utilisateur toWrite = list.get(x);
					Label nom = new Label (0, x+1, toWrite.getNom() );
					sheet.addCell(nom);
					Label prenom = new Label (1, x+1, toWrite.getPrenom() );
					sheet.addCell(prenom);
					Label login = new Label (2, x+1, toWrite.getLogin() );
					sheet.addCell(login);
					Label societe = new Label (3, x+1, toWrite.getSociete() );
					sheet.addCell(societe);
					// getNom gives "" when the profile key matches no profile, so the cell is then
					// empty.
					Label profil = new Label (4, x+1, "" + getNom( plist , toWrite.getCleProfil() ) );
					sheet.addCell(profil);
					// The three restriction flags are written as boolean cells, not text.
					jxl.write.Boolean rs = new jxl.write.Boolean (5, x+1, toWrite.isRestreintSociete() );
					sheet.addCell(rs);
					jxl.write.Boolean ra = new jxl.write.Boolean (6, x+1, toWrite.isRestreintAgence() );
					sheet.addCell(ra);
					jxl.write.Boolean rc = new jxl.write.Boolean (7, x+1, toWrite.isRestreintConducteur() );
					sheet.addCell(rc);
				}
				//écriture
				workbook.write();
		        workbook.close();
			}catch(Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(null, ex.toString(), null, JOptionPane.ERROR_MESSAGE);
				return;
			}
			//informe l'utilisateur de la complétion
			JOptionPane.showMessageDialog(null,LanguageTranslator.getString("message.done"));
		}
	}
	/**
	 * Linear search that returns the name of the first profile whose key equals cle, or "" when
	 * none matches or the list is empty.
	 */
	private String getNom( Vector<Profil> list, int cle  ) {
		Profil tmp;
		for( Iterator iterator = list.iterator(); iterator.hasNext(); ) {
			tmp = (Profil) iterator.next();
			if( tmp.getCle() == cle)
				return tmp.getNomProfil();
		}
		return "";
	}
}
