/*
 * Builds a per-driver report of changed daily activity records over the begin–end range. process
 * walks each driver, fetches their days and calls loadPage for each day. loadPage compares that
 * day's activities with a second fetch of the same date, drops the pairs that match and appends
 * the unmatched ones as side-by-side rows to the shared data collection. After each driver the
 * rows go to loadReport and are cleared. Once all drivers are done, generate builds the output and
 * the progress bar is disposed.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Jour;
import fr.bradevio.data.bdd.Utilisateur;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class Update extends MasterReport {
	/**
	 * Holds only the rows of the driver being processed: loadPage appends to it, and process hands
	 * it to loadReport and then empties it.
	 */
	Collection<Map<String, ?>> data = null;

	@Override
	public void process() {
			//initialisation
			pb.getBar().setMaximum(drivers.size());
			pb.getBar().setMinimum(0);
			// Created once and then reused across drivers, and even across calls to process, by
			// clearing it rather than replacing it.
			if(data == null)data = new ArrayList<Map<String, ?>>();
			
			//pour chaque conducteur
			for( Conducteur driver:drivers) {
				pb.getBar().setString( driver.getNom() + " " + driver.getPrenom() );
				// Each driver moves the bar one step, so it advances drivers.size() steps in all,
				// matching the maximum set above.
				pb.getBar().setValue(pb.getBar().getValue() + 1);
					TimsLogger.debug("#Update.retrieveData()# driver id = " + driver.getCleConducteur() + " (" + driver.getNom() + ")" );
					//récupération des journées
					Vector<Jour> days = BddTransport.getInstance().getJourNew( driver.getCleConducteur(), begin, end, 2, false );
					
				// A failure for one driver is printed and the loop goes on; data is cleared in
				// the catches too, so that driver's rows never join the next driver's report.
				try {
					// Every day of the driver adds its rows to data before the single loadReport
					// call below, so one report covers all of a driver's days.
					for(Jour day:days) {
						TimsLogger.debug( "#Update.retrieveData()# generation pour " + driver.getNom() + " " + day.getDate() );
						loadPage(driver,day);
					}
					//chargement des données recueillies
					loadReport( driver, new JRMapCollectionDataSource( data ) );
					
					//ré-initialisation
					data.clear();
				
				}catch( JRException ex ) {
					ex.printStackTrace();
					data.clear();
				}catch (Exception ex) {
					ex.printStackTrace();
					data.clear();
				}
			}
			// Called once, after every driver's report has been loaded.
			generate();
			pb.dispose();
	}
	
	/**
	 * Compares the activities of a day with those of a second fetch of the same date and appends
	 * one row per unmatched pair to data. Matching uses ActiviteConducteur.equals, and matched
	 * entries are removed from both vectors as they are found.
	 */
	public void loadPage( Conducteur driver, Jour day ) {
		Vector<ActiviteConducteur> original = day.getActivity();
		Vector<Jour> updatedDay = BddTransport.getInstance().getJourNew( driver.getCleConducteur(), day.getDate(), null, 1, false );
		// When more than one day comes back, only an error is logged.
		if( updatedDay.size() != 1 ) {
			TimsLogger.error( "#Update.loadPage# erreur, il n'y a pas une seule journée" );
			if( updatedDay.isEmpty() ) return;
		}
		// Runs even when the size check fails; an empty result skips the day above, otherwise
		// the first day is used.
		Vector<ActiviteConducteur> updated = updatedDay.get( 0 ).getActivity();
		
		// x indexes original and y indexes updated. Both vectors shrink as matches are removed, so
		// the indices always point into their current contents.
		int x = 0;
		int y = 0;
		
		//récupération du commentaire
		String comment = BddTransport.getInstance().getCommentJour( driver.getCleConducteur(), day.getDate() );
		//récupération de l'utilisateur ayant modifé la journée
		Utilisateur user = BddTransport.getInstance().getAuteurModification( day.getDate(), driver.getCleConducteur() );
		// Falls back to the translated "unknown" label when no modifying user is found.
		String sUser = (user == null) ? LanguageTranslator.getString("generics.unknown") : user.getNom() + " " + user.getPrenom();
			
		TimsLogger.debug( "#Update.loadPage()# updatedDate : " + day.getDate() + ", " + original.size() + " activités originales, " + updated.size() + " modifiées" );
		//pour tous les évènements originaux et modifiés
		while( x != original.size() && y != updated.size() ) {
			TimsLogger.debug( "#Update.loadPage()# x : " + x + " y : " + y );
			ActiviteConducteur  o = (x < original.size()) ? original.get(x) : null;
			ActiviteConducteur  u = (y < updated.size()) ? updated.get(y) : null;
			
			if( o.equals( u ) ) {
				TimsLogger.debug( "activités identiques, on les enlève (" + o.getHeureDebut() + "," + o.getHeureFin() + "," + o.getCleType() + ") / (" + u.getHeureDebut() + "," + u.getHeureFin() + "," + u.getCleType() + ")" );
				original.remove( o );
				updated.remove( u );
			}else {
				// Searches forward in updated from y for an entry equal to o.
				int newY = y;
				//recherche local
				boolean found = false;
				while( newY < updated.size() ){
					if( o.equals( updated.get( newY ) ) ) {
						TimsLogger.debug( "on laisse les activités modifiées de " + y + " à " + newY );
						TimsLogger.debug( "on enlève (" + o.getHeureDebut() + "," + o.getHeureFin() + "," + o.getCleType() + ") / (" + updated.get( newY ).getHeureDebut() + "," + updated.get( newY ).getHeureFin() + "," + updated.get( newY ).getCleType() + ")" );
						original.remove( o );
						updated.remove( newY );
						// Entries skipped between the old y and newY remain in updated as
						// unmatched changes.
						y = newY;
						found = true;
						break;
					}
					newY++;
				}
				TimsLogger.debug( "fin de updated. found = " + found );
				//si pas trouvé, on lance la recherche dans les activités originales
				if( !found ) {
					// If o has no match, searches forward in original from x for an entry equal to
					// u.
					int newX = x;
					while( newX < original.size() ) {
						if( u.equals( original.get( newX ) ) ) {
							TimsLogger.debug( "on laisse les activités originales de " + y + " à " + newY );
							TimsLogger.debug( "on enlève (" + original.get( newX ).getHeureDebut() + "," + original.get( newX ).getHeureFin() + "," + original.get( newX ).getCleType() + ") / (" + u.getHeureDebut() + "," + u.getHeureFin() + "," + u.getCleType() + ")" );
							original.remove( newX );
							updated.remove( u );
							x = newX;
							found = true;
							break;
						}
						newX++;
					}
					TimsLogger.debug( "fin de original. found = " + found );
					//si toujours rien, on garde les 2 activités
					if( !found ) {
						TimsLogger.debug( "on garde les 2 activités (" + o.getHeureDebut() + "," + o.getHeureFin() + "," + o.getCleType() + ") / (" + u.getHeureDebut() + "," + u.getHeureFin() + "," + u.getCleType() + ")" );
						// Neither side has a match ahead, so both are kept and the comparison
						// moves past them.
						x++;
						y++;
					}
				}
			}
		}
		TimsLogger.debug( "il reste " + original.size() + " originales et " + updated.size() + " modifiées" );
		//compilation des restes
		for( int b=0; b<original.size() || b<updated.size();b++ ) {
			ActiviteConducteur oA = (b < original.size()) ? original.get(b) : null;
			ActiviteConducteur uA = (b < updated.size()) ? updated.get(b) : null;
			
			TimsLogger.debug( "#Update.loadPage()# add to data : " + day.getDate() + ", " );
			TimsLogger.debug( 		((oA != null)?oA.getHeureDebut():0) + ", " + ((oA != null)?oA.getHeureFin():0) + ", " + ((oA != null)?oA.getDescription():"null") + ", ");
			TimsLogger.debug( 		((uA != null)?uA.getHeureDebut():0) + ", " + ((uA != null)?uA.getHeureFin():0) + ", " + ((uA != null)?uA.getDescription():"null") + "\n");
			
			Map<String, Object> map = new HashMap<String, Object>();
			
			// USER and COMMENT are the same on every row of a given day.
			map.put("DATE", ConversionTime.stringToDate(day.getDate(), "yyyy-MM-dd"));
			map.put("USER", sUser);
			map.put("COMMENT", comment);
			// A missing side is written as 0 for the times and the duration and null for the
			// description.
			map.put("DEBUT_O", (oA != null)?oA.getHeureDebut():0);map.put("FIN_O", (oA != null)?oA.getHeureFin():0);map.put("ACTIVITE_O", (oA != null)?oA.getDescription():null);map.put("DUREE_O", (oA != null) ? oA.getDuree() : 0);
			map.put("DEBUT_U", (uA != null)?uA.getHeureDebut():0);map.put("FIN_U", (uA != null)?uA.getHeureFin():0);map.put("ACTIVITE_U", (uA != null)?uA.getDescription():null);map.put("DUREE_U", (uA != null) ? uA.getDuree() : 0);
			
			data.add(map);
		}
	}

}
