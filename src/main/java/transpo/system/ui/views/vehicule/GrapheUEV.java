package transpo.system.ui.views.vehicule;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.UevActivity;
import fr.bradevio.data.bdd.VehicleUsed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.ToolTipManager;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Weekly chart with seven day rows, each pasH pixels high, and 24 hour columns, each pasV pixels
 * wide. Index x of activities, ios and dateJour is the day actDebut plus x. Mouse moves show
 * tooltips, while double clicks and the wheel zoom horizontally inside the enclosing JViewport.
 */
public class GrapheUEV extends JPanel implements MouseMotionListener, MouseListener, MouseWheelListener{


	//dates des jours affiches
	String dateJour[] = new String[7];
	//formatage des dates
	DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy"); // formatage des dates
	//largeur d'une heure en pixels
	private int pasV;
	//hauteur d'un jour en pixels
	private int pasH;
	//contient la liste des activites
	Vector<UevActivity> activities[] = new Vector[7];
	//contient la liste des io
	Vector<VehicleUsed> ios[] = new Vector[7];
	/**
	 * Card bars sit this many pixels above a row's bottom line, shifted a further 5 px per reader
	 * number so the two readers do not overlap.
	 */
	private static int pasIO = 17; //PosY de la ligne 
	private static int hauteurIO = 4; // hauteur de la barre 
	//affichage DES IO
	private boolean afficheI0 = true;
	


	/**
	 * Constructeur du graphe
	 */
	public GrapheUEV() {
		ToolTipManager.sharedInstance().registerComponent(this);
		// configure le timing
		ToolTipManager.sharedInstance().setInitialDelay(10);
		ToolTipManager.sharedInstance().setReshowDelay(10);
		ToolTipManager.sharedInstance().setDismissDelay(10000); // affiche 10000ms
		addMouseMotionListener(this);
		addMouseListener(this);
		addMouseWheelListener(this);
	}

	// =========================================================================
	// Gestion Des Evenements de la souris
	// =========================================================================
	
	/* Gestion des Tool tip text */
	@Override
	public void mouseDragged(MouseEvent event) {}
	/**
	 * Finds the row under the mouse and shows a tooltip for the activity or card bar there. Rows
	 * at index 7 and beyond get no data.
	 */
	@Override
	public void mouseMoved(MouseEvent event) {
		
		int jour; 	// contient le jour de la PosY de la souris 
		int mouseX,mouseY,interval,debut,fin; // recupere les PosY de la souris et autre
		float echel; // echel entre le debut de la journee et sa fin en pixel
		Vector<VehicleUsed> ins; // va contenir la liste des IO du jour
		boolean toolTipAdded = false; // permet de savoir si une infobulle a ete attache au graphe
		int hauteur;
		
		// Initialisation E
		mouseX = event.getX(); 															// recupere la PosY X de la souris
		mouseY = event.getY(); 															// recupere la PosY Y de la souris
		debut = 0;																		// contient en pixel la debut de l'activite
		fin = 0;																		// contient en pixel le pixel de fin de l'activite
		interval = pasV * 24;															// taille du graphe
		// Pixels per minute. With a width of 1200, pasV is 50, interval is 1200 and echel is about
		// 0.833, so 08:00 (480 min) lands at x = 400.
		echel = (float)interval/(float)(24*60);											// transforme le temps (min) en pixel
		jour = 0;
		setToolTipText(null);
		
		Vector<UevActivity> activity;
		if(activities!=null){
			if(mouseY/pasH >= 7){
				activity=null;
			}else{
				activity = activities[mouseY/pasH];
			}
		}else{
			activity=null;
		}
		
		// One-based day number; dateJour[jour-1] is that row's date.
		jour = mouseY/pasH+1;
		
		// on recupere l'insertion de la journee
		if(ios!=null){
			if(mouseY/pasH >= 7){
				ins = null;
			}else{
				ins = ios[mouseY/pasH];
			}
		}else{
			ins = null;
		}
		// recherche si la souris est sur une activite
		if (activity != null && activity.size() != 0) {
			for (UevActivity act : activity) {
				debut = (int) (act.getHeureDebut() * echel);
				fin = (int)(act.getHeureFin() * echel);
				hauteur = hauteur(act.getCleType());
				// Bars grow upward from the row's bottom line by their height, so the hit test
				// uses the snapped bottom line minus the height.
				if (mouseX >= debut && mouseX <= fin && mouseY <= getY(mouseY, 0) && mouseY >= getY(mouseY, 0) - hauteur) {
					setToolTipText(LanguageTranslator.getString("graphic.activity.toolTip",
							ConversionTime.heureIntToString(act.getHeureDebut() , "h"),
							ConversionTime.heureIntToString(act.getHeureFin() , "h"),
							ConversionTime.heureIntToString(act.getDuree() , "h"),
							act.getDescription()));
					toolTipAdded = true;
				}
			}
			if(!toolTipAdded){
				setToolTipText(null); // enleve le tool tip de l'activite quand il quitte le block
			}
		}else if(activity != null){
			setToolTipText(null); // pas d'activite alors pas d'infobulles dispo
		}
		// An activity tooltip takes priority; card bars are checked only when no activity was hit.
		if(ins!=null && ins.size() != 0 && !toolTipAdded){
			for(VehicleUsed used : ins){
				debut = 0;
				// A card bar covers the whole row by default. Its start or end is clipped only
				// when that date falls on this row's day, so a card spanning several days fills
				// the middle days.
				fin = (int)(1440 * echel);
				if(ConversionTime.dateToStringFr(used.getDateDebut()).equals(dateJour[jour-1])){
					debut = (int)(ConversionTime.getMinut(used.getDateDebut())*echel);
				}
				if(ConversionTime.dateToStringFr(used.getDateFin()).equals(dateJour[jour-1])){
					fin = (int)(ConversionTime.getMinut(used.getDateFin())*echel);
				}
				hauteur = hauteurIO;
				if (mouseX >= debut && mouseX <= fin && mouseY <= getY(mouseY, pasIO+(used.getLecteur())*5) && mouseY >= getY(mouseY, pasIO+(used.getLecteur())*5) - hauteur) {
					setToolTipText(
							"<html>"+
							"Conducteur : "+used.getNom()+" "+
							used.getPrenom()+" <br >"+
							"Insertion : "+ConversionTime.dateToString(used.getDateDebut(),"dd/MM/yyyy HH:mm")+"<br>"+
							"Retrait : "+ConversionTime.dateToString(used.getDateFin(),"dd/MM/yyyy HH:mm")+"<br>"+
							"Km : "+used.getKmEffectue()+
							"</html>");
					toolTipAdded = true;
				}
			}
		}
	}
	
	 /**
	  * Retourne la position en Y de facon magnetique !
	  * @param mouseY
	  * @param decalage decalage par rapport a la ligne du bas independant du nombre de ligne et de la taille de l'afficheur !
	  * @return
	  */
	public int getY(int mouseY, int decalage){
		// Snaps to the bottom line of the row under the mouse. With pasH = 50 and mouseY = 120,
		// coef is 3 and the result is 150 - decalage.
		int coef = mouseY/pasH+1; // on place magnetiquement le ToolTipText a la bonne hauteur
		return  coef*pasH-decalage;
	}
	
	/**
	 * Retourne la liste des activites pour l'index voulu
	 * @param indexVector
	 * @return
	 */
	public Vector<UevActivity> getActivityAt(int indexVector){
		return activities[indexVector];
	}
	
	/**
	 * Retourne la liste des insertion/extraction des cartes disponible pour l'index temps voulu
	 * @param indexVector
	 * @return vecteur de carte
	 */
	public Vector<VehicleUsed> getIOAt(int indexVector){
		return ios[indexVector];
	}
	
	public void setAfficheInfraction(boolean affiche){
		this.afficheI0 = affiche;
	}
	
	// =========================================================================
	// Gestion Des Affichages
	// =========================================================================

	/** {@inheritDoc} */
	@Override
	public void paint(Graphics g) {
		
		// On efface le Graph precedent 
		g.clearRect(0, 0, getWidth(), getHeight());
		// Scale values are recomputed on every paint, and the mouse handlers reuse the last ones.
		// The top 15 px are kept for the hour labels.
		pasV = getWidth()/24;
		pasH = (getHeight()-15)/7;
		
		
		g.setColor(Color.black);
		g.drawString("0", 0, 10);
		g.drawLine(0, 15, 0, 7*pasH);
		for(int i = 1 ; i < 24 ; i++){
			g.drawString(String.valueOf(i), i*pasV-4, 10);
			g.drawLine( i*pasV, 15, i*pasV, 7*pasH);
		}
		// Shifted 12 px left so the "24" label stays inside the panel.
		g.drawString("24", 24*pasV-12, 10);
		g.drawLine(24*pasV, 15, 24*pasV, 7*pasH);
		
		
		for (int i = 1; i <= 7; i++) { // trace la ligne de bas de chaque jour
			g.setColor(Color.BLACK);
			g.drawLine(0, i * pasH, 24*pasV, i * pasH);
		}

		for (int x = 0; x < 7; x++) {
			// Row x has its bottom line at (x+1)*pasH, and jour is one-based to match dateJour.
			affichage(activities==null?null:activities[x], this.ios==null?null:this.ios[x], g, (x+1) * pasH, (x+1));
		}
	}

	/**
	 * Fonction responsable de l'affichage pour un vecteur de UevActivity
	 * @param data
	 * @param io 
	 * @param g
	 * @param PosY
	 * @param jour
	 */
	void affichage(Vector<UevActivity> data, Vector<VehicleUsed> io
			, Graphics g , int PosY, int jour){
		
		int interval = pasV*24;
		int duree;
		float echel = (float)interval/(float)(24*60); // echelle s'effectue pour chaque activite
		if (data == null && io == null){ 
			return;
		}

		// ======== on affiche les activites
		if (data != null && data.size() != 0) {
			for (UevActivity act : data) {
				// The colour string is parsed as a decimal integer RGB value.
				g.setColor(new Color(Integer.parseInt(act.getCouleur())));
				duree = act.getHeureFin()-act.getHeureDebut();
				// A zero-length activity would have no width, so it is drawn 1 px wide to stay
				// visible.
				if(duree*echel==0){
					g.fillRect((int)(act.getHeureDebut() * echel), PosY - hauteur(act.getCleType()), 1,
						hauteur(act.getCleType()));
				}else{
					g.fillRect((int)(act.getHeureDebut() * echel), PosY - hauteur(act.getCleType()),
							(int)(duree*echel),
							hauteur(act.getCleType()));
				}
				
			}
		}
		 
		// =========== On Affiche les IO ==============
		if(io!=null && io.size() != 0 && afficheI0 == true){
			for(VehicleUsed inf :io){
				g.setColor(Color.DARK_GRAY);
				if(inf.getLecteur() == 1){
					g.setColor(Color.GRAY);
				}
				
				// debutAvant is set when the card was inserted on an earlier day than this row;
				// finApres when it is removed on a later day.
				boolean debutAvant = false; // debut de l'io avant n+1
				boolean finApres = false; // finAvant du jour
				int debut = 0;
				int fin = (int)(1440 * echel);
				if(ConversionTime.dateToStringFr(inf.getDateDebut()).equals(dateJour[jour-1])){
					debut = (int)(ConversionTime.getMinut(inf.getDateDebut())*echel);
					
				}else{
					debutAvant = true;
				}
				if(ConversionTime.dateToStringFr(inf.getDateFin()).equals(dateJour[jour-1])){
					fin = (int)(ConversionTime.getMinut(inf.getDateFin())*echel);
				}else{
					finApres=true;
				}
				
				g.fillRoundRect(debut+1, PosY-pasIO-hauteurIO-(inf.getLecteur()*5), fin - debut, hauteurIO,3,3);
				//Affichage Autre Jour ==========
				if(debutAvant){
					// A small block at the left edge marks a card inserted on a previous day.
					g.fillRect(0,PosY-pasIO-hauteurIO-(inf.getLecteur()*5), 5 , hauteurIO); 
				}
				if(fin==1440){
					g.fillRect(1435,PosY-pasIO-hauteurIO-(inf.getLecteur()*5), 5 , hauteurIO); 
				}
			}
		}
	}
	
	
	/**
	 * Fourni le nombre de pixels a representer pour l'activite.
	 * Sert uniquement a l'affichage du graphe pour differentier
	 * les activites entre elles
	 * @param activite
	 * @return hauteur
	 **/
	int hauteur(int activite){
		// Bar height in pixels per activity type. Any other type gets 0, which draws nothing and
		// can never be hit by the tooltip test.
		if (activite == 1) {
			return 15;
		}
		if (activite == 2) {
			return 10;
		}
		if (activite == 3) {
			return 5;
		}
		if (activite == 4) {
			return 3;
		}
		if (activite == 5) {
			return 5;
		}
		if (activite == 6) {
			return 10;
		}
		if (activite == 7) {
			return 3;
		}
		return 0;
	}
	
	/**
	 * Permet d'initialiser le graphe d'activite
	 * 
	 * @param actDebut
	 *            : date a partir de laquelle le graphe va commencer a etre
	 *            affiche
	 */
	public void initialiser(Vector<UevActivity>[] a, Vector<VehicleUsed>[] ins, Date actDebut) {
		// Both arrays are kept as given and read by index 0 to 6. Either may be null; paint and
		// mouseMoved check for that.
		activities = a;
		ios = ins;
		GregorianCalendar calendrierGraphe = new GregorianCalendar();
		calendrierGraphe.setTime(actDebut);
		
		// Fills the seven row dates as consecutive days in dd/MM/yyyy, starting at actDebut.
		for (int x = 0; x < 7; x++) {
			dateJour[x] = dateFormat.format(calendrierGraphe.getTime()); // enregistre la date du jour
			calendrierGraphe.add(GregorianCalendar.DATE, 1);
		}
		repaint();
	}

	@Override
	public void mouseClicked(MouseEvent e) {}
	@Override
	public void mouseEntered(MouseEvent e) {}
	@Override
	public void mouseExited(MouseEvent e) {}
	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {
		int size = 0;
		
		// A double left click doubles the width and a double right click halves it; anything else
		// is ignored. The view then moves so the point under the cursor stays there. Example:
		// width 1200 doubled to 2400 with mouseX 300 gives a new position of 600; with the view at
		// 100 the cursor offset is 200, so the view moves to 400. The parent must be a JViewport.
		if(e.getButton()==MouseEvent.BUTTON1 && e.getClickCount()==2) { // ZOOM DOUBLE CLIC
			size = getWidth()*2;			
		}else if(e.getButton()==MouseEvent.BUTTON3 && e.getClickCount()==2) { // CLIC DROIT DEZOOM DOUBLE CLIC
			size = getWidth()/2;
		}else{
			return ;
		}
		//Recuperation de la position de la souris sur le graphe
		int mouseX = e.getX();
		//Calcul de la future position de la souris sur le graphe en fonction du zoom
		int finalPosition = (size*mouseX)/getWidth();
		// Calcul de la position du graphique sur la partie affichee
		double viewPosition = ((JViewport)getParent()).getViewPosition().getX();
		//Calcul du futur ecart entre la partie affichee et la position de la souris
		int interval = mouseX - (int)viewPosition;
        //Calcul de la nouvelle position de la vue
		int finalViewPosition = finalPosition - interval;
        //Modification du graphe en fonction de la future taille
		setSize(new Dimension(size, getHeight()));
		//On charge la nouvelle taille du graphe
        setPreferredSize(new Dimension(size, getHeight()));
        ((JViewport)getParent()).setViewPosition(new Point(finalViewPosition,0));
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent event) {
		// Each wheel notch changes the width by 100 px. A negative rotation widens the graph and a
		// positive one narrows it. The view is re-centred the same way as for a double click.
		int notches = event.getWheelRotation();
		//gestion du zoom
		int ratio =  -notches*100;
		//Calcul de la future largeur du graphe
		int finalWidth = getWidth()+ratio;
		// une heure doit garder au moins un pixel de large
		if(finalWidth < 24){
			return;
		}
		//Recuperation de la position de la souris sur le graphe
		int mouseX = event.getX();
		//Calcul de la future position de la souris sur le graphe en fonction du zoom
		int finalPosition = (finalWidth*mouseX)/getWidth();
		// Calcul de la position du graphique sur la partie affichee
		double viewPosition = ((JViewport)getParent()).getViewPosition().getX();
		
		//Calcul du futur ecart entre la partie affichee et la position de la souris
		int interval = mouseX - (int)viewPosition;
        //Calcul de la nouvelle position de la vue
		int finalViewPosition = finalPosition - interval;
        //Modification du graphe en fonction de la future taille
		setSize(new Dimension(finalWidth, getHeight()));
		//On charge la nouvelle taille du graphe
        setPreferredSize(new Dimension(finalWidth, getHeight()));
        ((JViewport)getParent()).setViewPosition(new Point(finalViewPosition,0));
	}
	
}
