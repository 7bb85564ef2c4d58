/*
 * Draws each tree row as a new opaque JLabel that shows the node's user object by its label, with
 * a light gray background when the row is selected. Drivers and vehicles get a text color chosen
 * from their status code and agencies get black. Regions and countries keep the label's default
 * text color. Anything else shows its toString, or a translated "unknown" text when the user
 * object is null.
 */
package transpo.system.ui.views.tree;

import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Pays;
import fr.bradevio.data.bdd.Region;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class TreeNodeRenderer implements TreeCellRenderer {

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		JLabel lbl = new JLabel();
		lbl.setOpaque(true);

		lbl.setBackground(selected ? SystemColor.lightGray : tree.getBackground());

		// choix couleur du texte
		Color col = Color.BLACK;

		// Every value passed in must be a DefaultMutableTreeNode, or this cast throws
		// ClassCastException.
		Object obj = ((DefaultMutableTreeNode)value).getUserObject();
		if (obj instanceof Conducteur) {
			Conducteur conducteur = (Conducteur)obj;
			
			// Codes 0, 1 and 2 map to the frame's three default status colors; any code other than
			// 0, 1, 2 or 5 leaves the text black.
			int status = conducteur.getStatus();
			if   (status == 0)	col = MainFrameTransport.COLOR_OK_DEFAULT;
			else if (status == 1)	col = MainFrameTransport.COLOR_ALERTE_DEFAULT;
			else if (status == 2)	col = MainFrameTransport.COLOR_TOO_LATE_DEFAULT;
			else if (status == 5)	{
				// Status 5 splits on the card number: a non-null, non-empty number gives blue,
				// while null or "" gives magenta.
				if ((conducteur.getNumeroCarte() != null) && (!conducteur.getNumeroCarte().equals("")))
					// cas avec carte
					col = Color.blue;
				else
					// cas sans carte
					col = Color.magenta ;
			}
			
			lbl.setForeground(col);
			lbl.setText(conducteur.getLibelle()); // affichage sans message

		} else if (obj instanceof Agence) {
			Agence agence = (Agence)obj;
			lbl.setForeground(col);
			lbl.setText(agence.getLibelle());
			
		} else if (obj instanceof Vehicule) {
			Vehicule vehicule = (Vehicule)obj;
			int status = vehicule.getStatus();

			if (status == 0)		col = MainFrameTransport.COLOR_OK_DEFAULT;
			else if (status == 1)	col = MainFrameTransport.COLOR_ALERTE_DEFAULT;
			else if (status == 2)	col = MainFrameTransport.COLOR_TOO_LATE_DEFAULT;
			else if (status == 5)	col = Color.blue ;

			lbl.setForeground(col);
			lbl.setText(vehicule.getLibelle()); // affichage sans alerte

		} else if (obj instanceof Region) {
			Region region = (Region)obj;
			lbl.setText(region.getLibelle());
			
		} else if (obj instanceof Pays) {
			Pays pays = (Pays)obj;
			lbl.setText(pays.getLibelle());
			
		} else {
			lbl.setText((obj == null) ? LanguageTranslator.getString("generics.unknown") : obj.toString());
		}
		
		
		return lbl;
	}

}
