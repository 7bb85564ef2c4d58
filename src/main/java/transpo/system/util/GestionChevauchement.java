package transpo.system.util;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Jour;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.JOptionPane;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Reconciles one driver-day being imported with the day already stored for that driver and date.
 * All the work runs in the constructor, which may overwrite the stored day, merge the two days or
 * record a conflict.
 */
public class GestionChevauchement {

	//journée déjà integré
	private Jour jourBase = null;
	//vecteur d'activité lors de l'analyse
	private Vector<ActiviteConducteur> activiteJourAnalyse = null;
	//le jour analysé
	private String dateJour = null;
	//le nombre de km parcouru lors de l'analyse du jour
	private int distance = 0;
	//les infos du conducteur
	private Conducteur detailConducteur = null;
	//le nombre d'activité identique à la journée analysée (niveau méthode / localisation)
	private int memeActivite = 0;
	//indique s'il existe une journée deja integré laquelle rentre en conflit avec la journée analysée
	private boolean conflit = false;
	//la source de l'analyse
	private String sourceAnalyse = null;
    //indique si l'activité de cette journée doit etre inseré en base (faux dans le cas d'un conflit)
    private boolean activityAdded = false;
    
    /**
     * Both flags start true and are cleared by isConflit only. They therefore stay true whenever
     * isConflit is skipped, for example when the stored day comes from the same source.
     */
    private boolean onlyCardOnBase = true;
    private boolean onlyCardOnAnalyse = true;
    
	//construction
    /**
     * @param activ les données à integrer
     * @param detailCond le conducteur associé à ces activités
     * @param jour le jour sous la forme yyyy-mm-dd
     * @param km le nombre de km de la journée
     * @param fJour un handler de fichier dans le cas d'utilisation de fichier temporaire (utilisation en lot via carte)
     * @param sourceAnalyse le lecteur/source de l'analyse
     */
	public GestionChevauchement(Vector<ActiviteConducteur> activ, Conducteur detailCond, String jour, int km, FileWriter fJour, String sourceAnalyse){
		//Regarde s'il existe déja des jours d'integré et modifie celle ci
		Transport.ps.startOperation();
		this.dateJour = jour;
		this.distance = km;
		this.detailConducteur = detailCond;
		this.activiteJourAnalyse = activ;
		this.sourceAnalyse = sourceAnalyse;
		
        recupererActiviteJour();

        // The overlap check runs only when a non-empty stored day exists and comes from a
        // different, named source. In every other case conflit stays false.
        if(jourBase != null && jourBase.getActivity().size() != 0 && 
                        jourBase.getSourceName() != null && !jourBase.getSourceName().equals(sourceAnalyse)){
                conflit = isConflit();
        }

        // jourBase is dereferenced here and below with no null guard, so recupererActiviteJour
        // must leave a non-null day.
        TimsLogger.debug("#GestionChevauchement.constr# traitement OK, conflit = " + conflit + " (" 
                                        + jourBase.getSourceName() + " / "+ sourceAnalyse +")");
        
        //Si les journées sont identiques alors on ne realise rien
        if(memeActivite == activiteJourAnalyse.size() && memeActivite == jourBase.getActivity().size()){
        		TimsLogger.verbose("Aucun changement d'activité detecté. on quitte sans rien faire.");
        		// This early return skips the endOperation call at the end, so the operation
        		// started above is never closed on this path.
        		return;
        }
        
		
        // When the source is the same, the analysed activities replace the stored day as they are,
        // with no merge.
        if(jourBase.getSourceName() != null && jourBase.getSourceName().equals(sourceAnalyse)){
            TimsLogger.debug("#GestionChevauchement# meme source, on écrase la journée");
    		try {
                activityAdded = true;
				saveFinal(activ, fJour);
			} catch (IOException e) {
				TimsLogger.warn("Exception stockerSansConflit() dans GestionChevauchement");
			}
        }else{
            if(conflit){
                    // The dialog is shown only when apiMode is 0. Otherwise the conflict is stored
                    // silently.
                    if(Transport.apiMode == 0){
                            JOptionPane.showMessageDialog(null,
                                            LanguageTranslator.getString("conflict.detected", dateJour),
                                            LanguageTranslator.getString("conflict.exist"),
                                            JOptionPane.WARNING_MESSAGE);
                    }
                    // On a conflict, activityAdded stays false and the stored day is left as it
                    // is.
                    stockerConflit();
            } else {
            		try {
                        activityAdded = true;
						stockerSansConflit(fJour);
					} catch (IOException e) {
						TimsLogger.warn("Exception stockerSansConflit() dans GestionChevauchement");
					}
            }
        }
       Transport.ps.endOperation(PerformanceScanner.PROCESS, "chevauchement");
	}

    /**
     * Indique si cette activité est de type conduite ou autre (repos/veille)<br>
     * Les conflit entre conduite sont toujours problématique
     * @param cle
     * @return
     */
    private boolean isActiv(int cle){
            // Types 4 and 7 count as non-driving. Every other key, including unknown ones, counts
            // as an activity whose overlaps matter.
            if(cle != 4 && cle != 7){
                    return true;
            }
            return false;
    }

    /**
     * Indique si l'activité a été ajouter sans conflit
     * @return Retourne vrai si l'activité a été ajouter sans conflit (nécessite donc un rafraichissement) sinon false
     */
    public boolean activityAdded(){
            return this.activityAdded;
    }

	/**
     * Indique si la journée analysée est en conflit avec la journée deja integrée
     * @return Retourne vrai si l'activité existe deja en base et qu'elle est différente de l'activité analysée
     */
	private boolean isConflit(){
        // A stored activity is counted only when every one before it was counted, so memeActivite
        // counts only the identical leading run, and the count can still equal both sizes for
        // identical days.
        for(int i = 0;i < jourBase.getActivity().size();i++){
            ActiviteConducteur tmpBase = jourBase.getActivity().get(i);
            // Only the stored day's source name is tested here, so the result is the same on every
            // outer pass.
            if(jourBase.getSourceName() == null || jourBase.getSourceName().toLowerCase().contains(".jpg")){
            		onlyCardOnBase = false;
            }
            for(int j = 0;j < activiteJourAnalyse.size();j++){
                ActiviteConducteur tmpAna = activiteJourAnalyse.get(j);
                // This tests "jpg" without the dot, unlike the ".jpg" test on the stored source.
                if(tmpAna.getNomSource() == null || tmpAna.getNomSource().toLowerCase().contains("jpg")){
                		onlyCardOnAnalyse = false;
                }
                // An exact match needs the same type, start and end. The inner scan then stops for
                // this stored activity.
                if(tmpAna.getCleType() == tmpBase.getCleType() &&tmpAna.getHeureDebut() == tmpBase.getHeureDebut()
                    && tmpAna.getHeureFin() == tmpBase.getHeureFin()){
                    if(memeActivite == i) memeActivite++;
                    break;
                }else{
                    // The analysed activity starts at or after this stored one ends. This relies
                    // on the analysed list being ordered by start time, so no later element can
                    // overlap.
                    if(tmpBase.getHeureFin() <= tmpAna.getHeureDebut()){
                        break;
                    }
                    // The analysed activity ends before this stored one starts, so the scan moves
                    // on to the next analysed one.
                    if(tmpBase.getHeureDebut() >= tmpAna.getHeureFin()){
                        continue;
                    }
                    // A conflict is an overlap between two driving-type activities of different
                    // types. An overlap with 4 or 7, or with the same type, is tolerated.
                    if(  isActiv(tmpAna.getCleType())  &&
                        tmpBase.getCleType() != tmpAna.getCleType() && isActiv(tmpBase.getCleType()) ){
                        TimsLogger.debug("######Conflit#########");
                        if (Transport.debug >= 1) {
                                tmpBase.affiche();
                        }
                        tmpAna.affiche();
                        TimsLogger.debug("######Conflit#########");
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
	/**
	 * Recupere la journée deja integrée
	 * @return
	 */
	private boolean recupererActiviteJour(){
		//fait appel à la classe gestion BDD
		Vector<Jour> days = Transport.bdd.getJourNew(detailConducteur.getCleConducteur(), dateJour, null, 1, false);
		// a day not stored yet is an empty day
		jourBase = days.size() == 0 ? new Jour() : days.get(0);
		if(jourBase.getActivity() == null)
			jourBase.setActivity(new Vector<ActiviteConducteur>());
        TimsLogger.debug("#GestionChevauchement.recupererActiviteJour# tableau d'activite = " + (jourBase==null?"null":jourBase.getActivity().size()));
		if(jourBase == null || jourBase.getActivity().size() == 0)
			return false;
		return true;
	}
	
	/**
	 * Stocke à la fois la journée analysée ainsi que la journée integrée
	 */
	private void stockerConflit(){
        try{
            stockerActiviteBase();
            stockerActiviteAnalyse();
        }catch (IOException ex) {
            TimsLogger.warn("Exception dans le stockage des conflits");
        }
		// When both stores fail, the exception is only logged, and the conflict row below is still
		// added.
		int kmBase = jourBase.getKm();
		if(memeActivite >= 2) TimsLogger.debug("on a un conflit avec plus de 2 activité identiques au début de la journée");

	  	Transport.bdd.addConflit(dateJour, this.detailConducteur.getCleConducteur(),
	  		distance, kmBase, ConnexionSettings.getInstance().getUserCle());
	}


	/**
	 * Sauvegarde l'activité journée integrée dans t_activite_conflit_base
	 */
	private void stockerActiviteBase() throws IOException{
		// The file name gets a random number from 0 to 999 and is redrawn until no such file
		// exists in savePath.
		int random = (int)(Math.random()*1000);
		String confFn = Transport.savePath+"conflit_base"+random+".txt";
		//évite d'écraser un historique indésirablement
		while(new File(confFn).exists()){
			random = (int)(Math.random()*1000);
			confFn = Transport.savePath+"conflit_base"+random+".txt";
		}
		FileWriter fConf = new FileWriter(confFn);
		for(ActiviteConducteur tmp: jourBase.getActivity()){
                    // Récupération dans le bon moteur
				String sql;
				// On oracle each row is inserted directly and the file stays empty. On mysql the
				// rows go to a tab-separated file that is bulk-loaded afterwards. With any other
				// SGBDR value nothing is stored.
				if(System.getProperty("SGBDR", "mysql").equals("oracle")){
	            	// The modification flag is reset only for stored-day rows. The analysed rows
	            	// are inserted without this reset.
	            	tmp.setModification(0);
	            	tmp.insert("t_activite_conflit_base");       
	            	tmp.closeStatement();   
				}else if(System.getProperty("SGBDR", "mysql").equals("mysql")){
					// The column order must match what loadDriverActivityConflictB expects.
					sql = detailConducteur.getCleConducteur() + "\t" + tmp.getCleType() +"\t" + tmp.getHeureDebut() +"\t" + tmp.getHeureFin() +"\t" + tmp.getDuree() +
	            	"\t" + tmp.getEtatCarte() +"\t" + tmp.getTypeSource() +"\t" + tmp.getNomSource() + "\t" + dateJour + "\t" + tmp.getEtatConduite() + "\t" + tmp.getLecteur();
	            	fConf.write(sql);
	            	fConf.write("\n");
				}
		}
		fConf.close();
		if(System.getProperty("SGBDR", "mysql").equals("mysql")){
			Transport.bdd.loadDriverActivityConflictB(confFn);
		}
		// The temporary file is deleted whether or not it was loaded.
		new File(confFn).delete();
	}

	/**
	 * sauvegarde l'activité journée analysée dans t_activite_conflit_analyse
	 */
	private void stockerActiviteAnalyse() throws IOException{
		int random = (int)(Math.random()*1000);
		String confFn = Transport.savePath+"conflit_analyse"+random+".txt";
		//évite d'écraser un historique indésirablement
		while(new File(confFn).exists()){
			random = (int)(Math.random()*1000);
			confFn = Transport.savePath+"conflit_analyse"+random+".txt";
		}
		FileWriter fConf = new FileWriter(confFn);
		for(int x = 0 ; x < activiteJourAnalyse.size();x++){
			ActiviteConducteur tmp = activiteJourAnalyse.get(x);
			// Récupération dans le bon moteur
			String sql;
			if(System.getProperty("SGBDR", "mysql").equals("oracle")){
	            tmp.insert("t_activite_conflit_analyse");  
	            tmp.closeStatement();
			} else if(System.getProperty("SGBDR", "mysql").equals("mysql")){
				// The column order must match what loadDriverActivityConflictA expects.
				sql = detailConducteur.getCleConducteur() + "\t" + tmp.getCleType() +"\t" + tmp.getHeureDebut() +"\t" + tmp.getHeureFin() +"\t" + tmp.getDuree() +
		        "\t" + tmp.getEtatCarte() +"\t" + tmp.getTypeSource() +"\t" + tmp.getNomSource() + "\t" + dateJour + "\t" + tmp.getEtatConduite() + "\t" + tmp.getLecteur();
		        fConf.write(sql);
		        fConf.write("\n");
			}
		}
		fConf.close();
		if(System.getProperty("SGBDR", "mysql").equals("mysql")){
			Transport.bdd.loadDriverActivityConflictA(confFn);
		}
		new File(confFn).delete();
	}
	
	private String show(ActiviteConducteur tmp){
        return ""+tmp.getCleType() + " <"+tmp.getHeureDebut()+" "+tmp.getHeureFin()+">";
	}

	/**
	 * Fusionne la journée integrée et la journée analysée puis stocke le résultat
     *
     * @param fluxEcritureJ le stream d'écriture pour le cache des journées
     * @throws IOException
     */
	private void stockerSansConflit(FileWriter fluxEcritureJ) throws IOException{
        TimsLogger.debug("#GestionChevauchement.stockerSansConflit# debut stockage");
        // This is a two-pointer merge of the stored list (i) and the analysed list (j) by start
        // time. sourceCurrent holds 1 or 2 for the list that supplied the last kept activity.
        boolean baseFinished = false;
        boolean analyseFinished = false;
        int i = 0;
        int j = 0;
        int sourceCurrent = 0;
        ActiviteConducteur current = null;
        Vector<ActiviteConducteur> activiteFusion = new Vector<ActiviteConducteur>();
        SimpleDateFormat sdfDay = new SimpleDateFormat("E");
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(ConversionTime.stringToDate(dateJour, "yyyy-MM-dd"));

        TimsLogger.debug("GestionChevauchement Base : ");
				
        for(ActiviteConducteur activ: jourBase.getActivity()){
            if (Transport.debug >= 1) {
            	activ.affiche();
            }
        }

        TimsLogger.debug("Analyse : ");

        for(int x = 0 ; x < activiteJourAnalyse.size();x++){
            ActiviteConducteur activ = activiteJourAnalyse.get(x);
            if (Transport.debug >= 1) {
            		activ.affiche();
            }
        }
        
        // An empty stored or analysed day skips the loop and keeps the other list unchanged, as
        // get(i) and get(j) at the top of the loop need an element on both sides.
        if(jourBase.getActivity().size() == 0 || activiteJourAnalyse.size() == 0) {
            baseFinished = true;
            analyseFinished = true;
            activiteFusion = jourBase.getActivity().size() == 0 ? activiteJourAnalyse : jourBase.getActivity();
        }

        while(!(baseFinished && analyseFinished)){
            // Once a side is finished, its index stays on its last element and is re-read only for
            // comparison.
            ActiviteConducteur activBase = jourBase.getActivity().get(i);
            ActiviteConducteur activAnalyse = activiteJourAnalyse.get(j);
            TimsLogger.debug("cur Base "+show(activBase));
            TimsLogger.debug("cur Analyse "+ show(activAnalyse));
            TimsLogger.debug("current "+ (current != null?show(current):"null"));

            if(!baseFinished &&(activBase.getHeureDebut() < activAnalyse.getHeureDebut() || analyseFinished)){
            	
                /** tricher les infos reçues sur une journée où les donnée chevauche: 
                 * exemple de donnée chevauchant:
                 * 		Conduite     	08:38 => 09:08 (1440)
                 * 		Temps de Travail 09:00 => 09:08 (4)
                 *  	==> la prise en compte du temps de trvail
                 *  	ne doit pas couper la conduite à 09:00 donc l'annuler
                **/ 
                if(current != null && (isActiv(current.getCleType())
                		&& current.getHeureFin() > activBase.getHeureFin()
                		|| isActiv(current.getCleType()) && sourceCurrent == 2)){
                   if(i == jourBase.getActivity().size()-1){
                        baseFinished = true;
                   }else{
                        i++;
                   }
                   //technique pour traiter les indexs seulement
                   TimsLogger.debug("nothing i++(B)");
                   // Only the index advances. Nothing is added.
                   continue;
                }

                activiteFusion.add(activBase);
                current = activBase;
                sourceCurrent = 1;
                TimsLogger.debug("add base (1) => " +show(activBase));
                if(i == jourBase.getActivity().size()-1){
                    baseFinished = true;
                }else{
                    i++;
                }

            }else if(!analyseFinished && (activAnalyse.getHeureDebut() < activBase.getHeureDebut() || baseFinished)){
            	
            	/** l'heure de fin de la conduite est supérieur à l'heure de début du TT 
                 * de cause à effet la conduite s'arrête => tricherie
                **/
                if(current != null && (isActiv(current.getCleType())
                		&& current.getHeureFin() > activAnalyse.getHeureDebut()
                		|| isActiv(current.getCleType()) && sourceCurrent == 1)){

                   if(j == activiteJourAnalyse.size()-1){
                       analyseFinished = true;
                   }else{
                       j++;
                   }
                   //technique pour traiter les indexs seulement
                   TimsLogger.debug("nothing j++(A)");
                   continue;
                }
                
                activiteFusion.add(activAnalyse);
                current = activAnalyse;
                sourceCurrent = 2;
                TimsLogger.debug("add analyse (2) => " +show(activAnalyse));
                if(j == activiteJourAnalyse.size()-1){
                	analyseFinished = true;
                }else{
                	j++;
                }
            }else{
            	int baseLevel = getNiveauActivite(activBase.getCleType());
            	int analyseLevel = getNiveauActivite(activAnalyse.getCleType());

            	// On equal start times, the higher level from getNiveauActivite wins. On equal
            	// levels, the one that ends later or at the same time wins, and the stored one
            	// wins a tie. Both indexes advance.
            	if(baseLevel > analyseLevel || 
            		(baseLevel == analyseLevel 
            		&& activBase.getHeureFin() >= activAnalyse.getHeureFin())) {
            		activiteFusion.add(activBase);
            		current = activBase;
            		sourceCurrent = 1;
            		TimsLogger.debug("add base (4) => " +show(activBase));
            	} else {
            		activiteFusion.add(activAnalyse);
            		current = activAnalyse;
            		sourceCurrent = 2;
            		TimsLogger.debug("add analyse (3) => " +show(activAnalyse));
            	}
            	if(i == jourBase.getActivity().size()-1){
                    baseFinished = true;
               }else{
               	i++;
               }

               if(j == activiteJourAnalyse.size()-1){
               	analyseFinished = true;
               }else{
               	j++;
               }
            }
        }
        saveFinal(activiteFusion, fluxEcritureJ);
	}

	/**
	 * Stocke la journée avec les paramètres indiqués avec écrasement éventuel de l'ancienne journée si elle existe
    * Order de traitement:
    * calcul les infos de la journée (heure debut, veille...)
    * recupère le commentaire associé
    * supprime la journée deja integrée
    * stock la journée si oracle
    * stock la journée si mysql ==> dans un fichier pour prendre en compte toutes les journées
    * ajoute les ancien commentaires
	 * @param toAdd les données à sauvegarder sous la forme d'un vecteur d'activités
	 * @param fluxEcritureJ le nom du flux d'écriture dans le cas de la création d'un fichier en mysql
    * @throws IOException 
	 */
	private void saveFinal(Vector<ActiviteConducteur> toAdd, FileWriter fluxEcritureJ) throws IOException{
	    // The km value is computed before delJour, while jourBase still holds the old stored km.
	    int km = calculKm(dateJour, this.distance);
            String comm = Transport.bdd.getCommentJour(this.detailConducteur.getCleConducteur(), dateJour);
            // The stored day is deleted before the new one is written. Its comment is read first
            // so that it can be put back at the end.
            Transport.bdd.delJour(this.detailConducteur.getCleConducteur(), dateJour);
            int[] cumul = new int[7];
            int finAct = 0;
            int hn=0;
            boolean manualInput = false;

            for(int x = 0;x < toAdd.size();x++){
                ActiviteConducteur activ = toAdd.get(x);
                if(activ.isManualInput()) {
                        manualInput = true;
                }
                // Each end time is rewritten as the start of the next activity. The last one ends
                // at 1440, which is midnight. For example, starts at 480 and 540 give the first
                // activity an end of 540, and the last one an end of 1440.
                finAct = 24 * 60;
                if(x < toAdd.size() - 1){
                    ActiviteConducteur activ_suiv = toAdd.get(x+1);
                    finAct = activ_suiv.getHeureDebut();
                }
                activ.setHeureFin(finAct);
                if(activ.getDuree() != 0){
                    switch(activ.getCleType()){
                        // Night time (hn) is summed for types 1, 2, 3 and 5 only.
                        case 1: cumul[0] += activ.getDuree();hn += Fonctions.getTempsNuit(activ);break;
                        case 2: cumul[1] += activ.getDuree();hn += Fonctions.getTempsNuit(activ);break;
                        case 3: cumul[2] += activ.getDuree();hn += Fonctions.getTempsNuit(activ);break;
                        case 4 : cumul[3] += activ.getDuree();break;
                        case 5 : cumul[4] += activ.getDuree();hn += Fonctions.getTempsNuit(activ);break;
                        case 7 : cumul[5] += activ.getDuree();break;
                        default : cumul[6] += activ.getDuree();
                            TimsLogger.warn("activités inconnue "+activ.getCleType());
                            break;
                    }
                }
            }
            // The day total excludes types 4 and 7 and unknown types.
            int cumulJ = cumul[0] + cumul[1] + cumul[2] + cumul[4];
            String hd = Fonctions.getHeureDebut(toAdd);
            String hf = Fonctions.getHeureFin(toAdd);
            
            String source = jourBase.getSourceName();

            if(source == null){
                source = this.sourceAnalyse;
            }else if(this.sourceAnalyse != null && !this.sourceAnalyse.equals(source)){
            	// Sources are joined with ";" when they differ. For example, "a" and "b" give
            	// "a;b".
            	source = source+";"+this.sourceAnalyse;
            }
    
            TimsLogger.debug("Km : " + this.distance + " " + km);
    
            Jour tmpJour = new Jour(0,this.detailConducteur.getCleConducteur(),dateJour,cumul[0],cumul[1],cumul[2],cumul[3],cumul[4],
                cumul[5],cumul[6],cumulJ,Integer.parseInt(hd),Integer.parseInt(hf),hn,km,0,false,toAdd,comm,ConnexionSettings.getInstance().getUserCle(),source, manualInput);
            
            if(System.getProperty("SGBDR", "mysql").equals("oracle")){
            	tmpJour.insert();
            }
            
            if(System.getProperty("SGBDR", "mysql").equals("mysql")){
            	// For mysql only a line is appended, to be loaded later, so fluxEcritureJ must not
            	// be null.
            	fluxEcritureJ.write(tmpJour.getSQLInsert());
    	    	fluxEcritureJ.write("\n");
            }
            
            if(System.getProperty("horoquartz", "0").equals("1")) {
    			Date lastExport = BddTransport.getInstance().getLastExport(detailConducteur.getCleConducteur());
    			Date jour = ConversionTime.stringToDate(dateJour, "yyyy-MM-dd");
    			// Mettre à jour la date d'export si modification de données déjà exportées
    			if(lastExport != null && (jour.before(lastExport) || jour.equals(lastExport))) {
    				BddTransport.getInstance().updateExportHoroquartz(detailConducteur.getCleConducteur(), dateJour);
    			}
            }
            
            // remise en place du commentaire
            if(!comm.equals("")) Transport.bdd.addComment(detailConducteur.getCleConducteur(), dateJour, comm);
	}

    /** Calcul le km pour l'import actuel
    * @param jour la date du jour
    * @return Retourne le km à sauvegarder en base
    */
	private int calculKm(String jour, int km){
		int oldKm = 0;
                // When both sides come from card reads, the imported km replaces the stored km.
                // Otherwise the two are added, for example 120 stored plus 80 imported gives 200.
                if(this.onlyCardOnBase && this.onlyCardOnAnalyse){
            		TimsLogger.debug("lecture carte par dessus un jour déjà integré en partie le " + jour);
                	oldKm = km;
                }else{
                	oldKm = jourBase.getKm();
                	oldKm += km;
                }
		return oldKm;
	}

	/**
	 * Attibute un niveau à une activité
	 * @param cle le numéro representant une activité (veille, repos...)
	 * @return un nombre
	 */
	int getNiveauActivite(int cle){
		// This ranks the types for the merge. Type 1 has the highest level and type 7 the lowest.
		// Any unlisted key returns -1 and so loses every tie.
		if(cle == 7) return 0;
		if(cle == 4) return 1;
		if(cle == 6) return 2;
		if(cle == 5) return 3;
		if(cle == 3) return 4;
		if(cle == 2) return 5;
		if(cle == 1) return 6;

		//ne devrait jamais se produire;
		return -1;
	}
}
