package transpo.system.ui.views.agence;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.RoundAffectation;
import fr.bradevio.data.bdd.RoundType;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.ToolTipManager;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Graphic to find / visualize rounds
 */
public class RoundGraphic extends JPanel implements MouseMotionListener, MouseListener, MouseWheelListener, Printable 
{
	private static final long serialVersionUID = 1L;
    private Vector<RoundAffectation> roundAffectations = new Vector<RoundAffectation>() ;
    private Vector<RoundType> roundTypes = new Vector<RoundType>() ;
    private Vector<Service> services = null ;
    private JPanel nameHeader = null ;
    private JPanel hourHeader = null ;
    int dayPosition = 0 ;
    boolean isPopupVisible = false ;
   
    private int dayHeight = 40 ; // hauteur de tracé d'une journée
    private float minuteWidth = 0 ; // largeur de tracé d'une minute
    int theoricRoundPosition = -2 ; // position de la tournée théorique par rapport à la ligne de séparation de début de jour
    int theoricFlagHeight = 8 ; // hauteur des drapeaux pour la tournée théorique
    int theoricRoundHeight = 5 ; // hauteur du trait pour la tournée théorique
    int doneRoundPosition = -18 ; // position de la tournée réalisée par rapport à la ligne de séparation de début de jour
    int doneFlagHeight = 8 ; // hauteur des drapeaux pour la tournée réalisée
    int doneRoundHeight = 5 ; // hauteur du trait pour la tournée réalisée
    int stringHeight = 15 ;
    int nameWidth = 200 ;
    private boolean checkRight = true ; // permet de savoir si je peux ou pas appliquer les droits
    
	public RoundGraphic() 
	{
		// ToolTipManager is shared by the whole application, so these delays apply to every
		// registered component, not just this graphic.
		ToolTipManager.sharedInstance().registerComponent(this);
	    ToolTipManager.sharedInstance().setInitialDelay(10);
	    ToolTipManager.sharedInstance().setReshowDelay(10);  
	    ToolTipManager.sharedInstance().setDismissDelay(10000);
		addMouseMotionListener(this) ;
		addMouseListener(this) ;
		addMouseWheelListener(this) ;
	}
	
	/**
	 * checkRight is only stored here; the other constructor leaves it true.
	 */
	public RoundGraphic(boolean checkRight) 
	{
		this.checkRight = checkRight ;
		ToolTipManager.sharedInstance().registerComponent(this);
	    ToolTipManager.sharedInstance().setInitialDelay(10);
	    ToolTipManager.sharedInstance().setReshowDelay(10);  
	    ToolTipManager.sharedInstance().setDismissDelay(10000);
		addMouseMotionListener(this) ;
		addMouseListener(this) ;
		addMouseWheelListener(this) ;
	}
	
	/**
	 * recharge le graphique avec de nouvelles tournées
	 * @param ra : vector des roundAffectation
	 * @param s : vector des services
	 */
	public void initialiser(Vector<RoundAffectation> ra, Vector<Service> s)
	{
		// Replaces the rows without copying the vectors. Services, when not null, is read by the
		// same index as ra, so it needs at least as many entries.
		TimsLogger.verbose("#RoundGraphic# on recharge "+ra.size()+" tournée") ;
		roundAffectations = ra ;
		services = s ;
		// Round types are rebuilt by drawDay during the next paint, in the same order as
		// roundAffectations.
		roundTypes.clear() ;		
		// Each round takes one dayHeight row, plus 15 px for the hour strip: 3 rounds give 3*40+15
		// = 135 px.
		int graphHeight = dayHeight * roundAffectations.size() ;
		// The preferred size is what a scroll pane reads, and setSize applies the new height
		// before the next layout pass.
		setPreferredSize(new Dimension(getWidth(),graphHeight+15)) ;      	
    setSize(getWidth(),graphHeight+15);
    repaint() ;
    
	}
	
	/**
	 * panneau d'en-tête des lignes (séparations des tournées)
	 * @return panneau d'en-tête des lignes
	 */
	public JPanel getNameHeader() 
	{
		if(nameHeader == null) 
		{
			nameHeader = new JPanel(){
				public void paint(Graphics g)
				{
					for(int i = 0; i <= roundAffectations.size(); i++)
					{
						g.setColor(Color.BLACK) ;
					  // The line length covers 24 hours at the current minuteWidth, which only
					  // paint() recomputes.
					  g.drawLine(0,i*dayHeight,(int)(24*minuteWidth * 60),i*dayHeight) ;
					}
				}
			} ;
			
		}
		// The height follows the graphic's current height, so it is refreshed on each call rather
		// than only at creation.
		nameHeader.setPreferredSize(new Dimension(150,getHeight()));
		
		return nameHeader;
	}
  
	/**
	 * panneau de haut contenant les heures
	 * @return l'entete du planning
	 */
	public JPanel getHourHeader() 
	{
		if(hourHeader == null) 
		{
			hourHeader = new JPanel(){
				public void paint(Graphics g)
				{
				  int graphTotalHeight = dayHeight * roundAffectations.size() + stringHeight ;
				  // heures
					for(int x = 0; x <= 24; x++)
					{
						int xPos = (int)(x*minuteWidth* 60) ;
						
						if(x==0) {
							g.drawString("0",xPos,stringHeight-2) ;
						}
						else if(x==24) {
							// 24 is pulled 14 px left so the label stays inside the last hour
							// mark; other labels shift 4 px to centre on their mark.
							g.drawString("24",xPos-14,stringHeight-2) ;
						}
						else {
							g.drawString(String.valueOf(x),xPos-4,stringHeight-2) ;
						}  
					}
				}
			} ;
			// Width 0 lets the surrounding layout choose the width; only the height of one text
			// line is fixed.
			hourHeader.setPreferredSize(new Dimension(0,stringHeight));
		}
		return hourHeader;
	}
	/**
	 * paint du graphic
	 */
	public void paint(Graphics g) 
	{		  
	    // Clear any junk
	    g.clearRect(0,0, this.getWidth(), this.getHeight());
	    getHourHeader().repaint() ;
	    getNameHeader().repaint() ;
	    // Pixels per minute over the area right of the name column, for 1440 minutes a day. A 1640
	    // px width gives (1640-200)/1440 = 1.0 px per minute. It must be set before drawing,
	    // because drawDay and getMinPos read it.
	    minuteWidth =(getWidth()-nameWidth)/1440.0F ;
	    
	    // calcul du nombre de jours à afficher
	    int nbreDays = roundAffectations.size() ;
	   
				
		  // heures
		  g.setColor(Color.black) ;
			for(int x = 0; x <= 24; x++)
			{
				int xPos = (int)(x*minuteWidth * 60)+nameWidth ;
				
				if(x==24) {
					g.drawString("24",xPos-14,stringHeight-2) ;
				}
				else {
					g.drawString(String.valueOf(x),xPos-4,stringHeight-2) ;
				}  
				g.drawLine(xPos,stringHeight,xPos,getHeight()) ;
			}
	  
		
		// 1/2 heure 
			if(getWidth()>1000)
			{
				g.setColor(Color.lightGray) ;
				for(int x = 0; x < 24; x++)
				{
					int xPos = (int)(x*minuteWidth * 60 + 30*minuteWidth+nameWidth) ;
				  g.drawLine(xPos,0,xPos,getHeight()) ;
				}
			}
			
	    // 1/4 d'heure
			if(getWidth()>1600)
			{
				g.setColor(new Color(240, 240, 240)) ;
				for(int x = 0; x < 24; x++)
				{
					int xPos = (int)(x*minuteWidth * 60 + 15*minuteWidth+nameWidth) ;
					g.drawLine(xPos,0,xPos,getHeight()) ;
					xPos = (int)(xPos + 30*minuteWidth);
					g.drawLine(xPos,0,xPos,getHeight()) ;

				}
			}
		int pos = 0 ;
		roundTypes.clear() ;
		// The loop runs one step past the last round to draw the closing separator line under the
		// final row.
		for(int i = 0; i <= roundAffectations.size(); i++)
		{
        g.setColor(Color.BLACK) ;
      	if(i < roundAffectations.size())
      	{
    			pos = i+1 ;
    			// Row i has its baseline at the bottom of its band: i = 0 gives 1*40+15 = 55.
    			drawDay(roundAffectations.get(i), (services==null?null:services.get(i)), g, (pos)*dayHeight+stringHeight) ;
      	}
      	g.drawLine(0,i*dayHeight+stringHeight,(int)(24*minuteWidth * 60+nameWidth),i*dayHeight+stringHeight) ;
      	
		}
		
	}
	
  /**
   * permet de tracer une journée sur le graphe ..
   * @param roundA une tournée
   * @param service le service du jour
   * @param g
   * @param posY la position en Y à laquelle je commence à tracer
   */
  void drawDay(RoundAffectation roundA, Service service, Graphics g, int posY)
  {
  	// A null round adds a null entry to roundTypes, so indices stay aligned with the rows.
  	if(roundA==null)
  	{
  		TimsLogger.verbose("#RoundGraphic.paint# pas de tournées à afficher ????") ;
  		roundTypes.add(null) ;
  		return ;
  	}
  	  	
  	// On recherche le type de la tournee
  	RoundType rt = RoundType.getRoundType(null, roundA.getRoundId()) ;
  	// mouseMoved looks up a round type by row index in this vector, so it has entries only after a
  	// paint. Entries are cleared in initialiser and at the start of each paint.
  	roundTypes.add(rt) ;
  	
  	// les ETAPES de la tournee
  	int begin, loadTime, agencyLeft, agencyReturn, unloadTime, end ;
  
  	// calcul des minutes pour le tracé pour la tournée theorique
  	begin = getMinPos(rt.getBeginTime()) ;
  	// Durations are widths, so they are scaled without the nameWidth offset that getMinPos adds.
  	loadTime = (int)(rt.getLoadTime() * minuteWidth) ;
  	agencyLeft = getMinPos(rt.getBeginTime()+ rt.getLoadTime()) ; 
  	agencyReturn = getMinPos(rt.getReturnTime()) ;
  	unloadTime = (int)(rt.getUnloadTime() * minuteWidth) ;
  	end = getMinPos(rt.getReturnTime() + rt.getUnloadTime()) ;
  	int yForTheoric = posY + theoricRoundPosition - theoricFlagHeight ; // position en Y des drapeaux pour la tournée theorique
     
  	// trace la tournée théorique
  	g.setColor(Color.darkGray) ;
  	g.fillRect(begin,yForTheoric,loadTime,theoricFlagHeight) ;
    g.fillRect(agencyReturn,yForTheoric,unloadTime,theoricFlagHeight) ;
    g.setColor(Color.darkGray) ;
    // The bar starts 1 px in and is 2 px shorter than the begin-to-end span, so it sits inside the
    // load and unload flags.
    g.fillRect(begin+1,posY+theoricRoundPosition-theoricRoundHeight,end-begin-2,theoricRoundHeight) ;
  	
    // trace le text des informations du planning
    int driverPos = posY-26 ;
    int vehiclePos = posY-14 ;
    int datePos = posY - 2 ;
    
    // récupère les infos sur le conducteur pour affichage
    String driver = LanguageTranslator.getString("generics.unknown") ;
    try
    {
    	// Any failure during lookup, including a missing driver, leaves the "unknown" label. Only
    	// the part of the first name before the first space is shown.
    	Conducteur tmp = Conducteur.getDriver(Conducteur.getList(),roundA.getDriverId()) ;
    	int index = tmp.getPrenom().indexOf(" ") ;
    	String prenom = tmp.getPrenom() ;
    	if(index != -1){
    		prenom = tmp.getPrenom().substring(0, index);
    	}
    	driver = tmp.getNom()+" "+prenom;
    }
    catch(Exception ex){ex.printStackTrace(); 
    }
  	g.drawString(driver,5,driverPos) ;

  	// récupère les infos sur le véhicule pour affichage
  	String vehicle = LanguageTranslator.getString("generics.unknown") ;
  	try{
  		// If the lookup fails, the vehicle label stays "unknown".
  		Vehicule tmp = Vehicule.getVehicule(Vehicule.getList(), roundA.getVehicleId()) ;
  		vehicle = tmp.getRegistrationNumber() ;	  		
  	}catch(Exception ex){ex.printStackTrace();}
  	g.drawString(vehicle,5,vehiclePos) ;
  	
  	// affiche la date et le code de service
  	g.drawString(ConversionTime.dateToString(roundA.getRoundDate(), "dd/MM/yyyy")+" - "+rt.getCode(),5,datePos) ;
    // The done round is drawn only for rounds marked done, 18 px above the baseline and above the
    // theoretical bar.
    if(roundA.isDone())
    {
    	int yForDone = posY + doneRoundPosition ; // position en Y des drapeaux pour la tournée realisée
    	
    	// calcul des minutes pour le tracé pour la tournée effectuée
    	begin = getMinPos(roundA.getBeginTime()) ;
    	loadTime = (int)(roundA.getLoadTime() * minuteWidth) ;
    	agencyLeft = getMinPos(roundA.getBeginTime()+ roundA.getLoadTime()) ; 
    	agencyReturn = getMinPos(roundA.getReturnTime()) ;
    	unloadTime = (int)(roundA.getUnloadTime() * minuteWidth) ;
    	end = getMinPos(roundA.getReturnTime() + roundA.getUnloadTime()) ;
       
    	// trace la tournée réalisée
    	g.setColor(Color.gray) ;
      g.fillRect(begin,yForDone,loadTime,doneFlagHeight) ;
      g.fillRect(agencyReturn,yForDone,unloadTime,doneFlagHeight) ;
      g.setColor(Color.gray) ;
      g.fillRect(begin+1,yForDone,end-begin-2,doneRoundHeight) ;
    }
    
  }
  
  /**
   * permet de convertir les minutes en position graphique
   * @param minute a convertir
   * @return la position correspondant on integer
   */
  public int getMinPos(int minute)
  {
  	// Converts minutes since midnight to an x coordinate right of the name column: 480 min at 1.0
  	// px per minute gives 680.
  	return (int)(minute * minuteWidth + nameWidth) ;
  }
  
	@Override
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) { return 0; }
	
	/**
	 * Récupère la position Y de deb de jour
	 * @param Y correspond à la position de la souris
	 * @param decalage décalage retranché à la position
	 * @return get y position du premier element du jour
	 */
	public int getY(int Y, int decalage)
	{
		// Rounds Y up to the bottom edge of its dayHeight band, then subtracts decalage: Y = 85
		// gives (85/40+1)*40 = 120.
		int coef=Y/dayHeight ;
		coef++ ;
		return coef*dayHeight - decalage ;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) { }

	@Override
	public void mousePressed(MouseEvent e) {}
	
	@Override
	public void mouseDragged(MouseEvent e) {}

	/**
	 * permet de savoir si on affiche une tournée théorique ou une réalisé
	 */
	@Override
	public void mouseMoved(MouseEvent e)
	{
		// récupère la position en X et Y de la souris
		int mouseX = e.getX() ;
		int mouseY = e.getY() ;
		
		// converti la position Y de la souris en index du vecteur ..
		dayPosition = (mouseY + dayHeight - stringHeight)/dayHeight ;
		// Cleared first, so a stale tooltip disappears when the mouse is over no zone.
		setToolTipText(null) ;
		
		// si l'index du vecteur de roundAffectation est nul ou supérieur au nombre de tournée, sortir
		if(dayPosition==0 || dayPosition > roundAffectations.size()){
			return ;
		}
		
		// je récupère la tournée pour travailler dessus
		RoundAffectation roundA = roundAffectations.get(dayPosition - 1) ;
		Service service = (services==null?null:services.get(dayPosition-1)) ;
  	RoundType rt = roundTypes.get(dayPosition -1) ;	
  	
		// si le jour n'a pas de tournée, sortir ..
		if(roundA == null){ 
			return ;
		 }
  	
		// etapes de la tournee
  	int begin, loadTime, agencyLeft, agencyReturn, unloadTime, end ;
  
		// theorique
  	begin = getMinPos(rt.getBeginTime()) ;
  	loadTime = (int)(rt.getLoadTime() * minuteWidth) ;
  	agencyLeft = getMinPos(rt.getBeginTime()+ rt.getLoadTime()) ; 
  	agencyReturn = getMinPos(rt.getReturnTime()) ;
  	unloadTime = (int)(rt.getUnloadTime() * minuteWidth) ;
  	end = getMinPos(rt.getReturnTime() + rt.getUnloadTime()) ;
		// Matches the flag y used by drawDay for the same row.
		int yForTheoric = dayPosition*dayHeight  + stringHeight + theoricRoundPosition - theoricFlagHeight ;
		
		
		// BEGIN affichage des labels pour les tournées theoriques
  	// si la souris se trouve au niveau du chargement theorique, je print les informations de charg theo
		if(mouseX >= begin && mouseX <= agencyLeft && mouseY <= getY(mouseY, 0) && mouseY >= getY(mouseY, 0)-theoricFlagHeight)
		{
		  setToolTipText(LanguageTranslator.getString("graphic.round.loadTheorical.toolTip",
				  ConversionTime.heureIntToString(rt.getBeginTime(), "h"), ConversionTime.heureIntToString(rt.getBeginTime() + rt.getLoadTime(), "h"), 
				  ConversionTime.heureIntToString(rt.getLoadTime(), "h"))) ;
		   return ;
		}
		// si la souris se trouve au niveau de la tournée theorique, des infos sur le temps chargement / déchargement
  	else if(mouseX >= agencyLeft && mouseX <= agencyReturn && mouseY <= getY(mouseY, 0) && mouseY >= getY(mouseY, 0)-theoricFlagHeight)
  	{
			setToolTipText(LanguageTranslator.getString("graphic.round.timeTheorical.toolTip",
					ConversionTime.heureIntToString(agencyLeft, "h"), ConversionTime.heureIntToString(agencyReturn, "h"),
					ConversionTime.heureIntToString(agencyReturn - agencyLeft, "h"), ConversionTime.heureIntToString(rt.getTotalTime(), "h"))) ;
			return ;
  	}
		// si la souris se trouve au niveau du déchargement theorique, print le bout d'information
  	else if(mouseX >= agencyReturn && end <= end && mouseY <= getY(mouseY, 0) && mouseY >= getY(mouseY, 0)-theoricFlagHeight)
  	{
  		setToolTipText(LanguageTranslator.getString("graphic.round.unloadTheorical.toolTip",
  			ConversionTime.heureIntToString(agencyReturn, "h"), ConversionTime.heureIntToString(end, "h"),
  			ConversionTime.heureIntToString(unloadTime, "h"))) ;
  		return ;
  	}
    // FIN labels
    
		// BEGIN affichage des labels pour les tournées effectuées
    if(roundA.isDone())
    {
    	// calcul des minutes pour la tournée effectuée
    	begin = getMinPos(roundA.getBeginTime()) ;
    	loadTime = (int)(roundA.getLoadTime() * minuteWidth) ;
    	agencyLeft = getMinPos(roundA.getBeginTime()+ roundA.getLoadTime()) ; 
    	agencyReturn = getMinPos(roundA.getReturnTime()) ;
    	unloadTime = (int)(roundA.getUnloadTime() * minuteWidth) ;
    	end = getMinPos(roundA.getReturnTime() + roundA.getUnloadTime()) ;
    	int yForDone = dayPosition*dayHeight + doneRoundPosition ;
    	
    	// si la souris se trouve au niveau du chargement effectué, je print les informations de charg done
    	if(mouseX >= begin && mouseX <= agencyLeft && mouseY <= getY(mouseY, theoricFlagHeight) && mouseY >= getY(mouseY, doneFlagHeight))
			{
			  setToolTipText(LanguageTranslator.getString("graphic.round.loadDone.toolTip",
			  	ConversionTime.heureIntToString(roundA.getBeginTime(), "h"),
			  	ConversionTime.heureIntToString(roundA.getBeginTime() + roundA.getLoadTime(), "h"),
			  	ConversionTime.heureIntToString(roundA.getLoadTime(), "h"))) ;

			   return ;
			}
			// si la souris se trouve au niveau de la tournée effectuée, des infos sur le temps chargement / déchargement
    	else if(mouseX >= agencyLeft && mouseX <= agencyReturn && mouseY <= getY(mouseY, theoricFlagHeight) && mouseY >= getY(mouseY, doneFlagHeight))
    	{
				setToolTipText(LanguageTranslator.getString("graphic.round.loadDone.toolTip",
						ConversionTime.heureIntToString(agencyLeft, "h"),
						ConversionTime.heureIntToString(agencyReturn, "h"),
						ConversionTime.heureIntToString(agencyReturn - agencyLeft, "h"),
						ConversionTime.heureIntToString(rt.getTotalTime(), "h"))) ;

    	}
			// si la souris se trouve au niveau du déchargement effectué, print le bout d'information
    	else if(mouseX >= agencyReturn && end <= end && mouseY <= getY(mouseY, theoricFlagHeight) && mouseY >= getY(mouseY, doneFlagHeight))
    	{
			  setToolTipText(LanguageTranslator.getString("graphic.round.loadDone.toolTip",
			  	ConversionTime.heureIntToString(agencyReturn, "h"),
			  	ConversionTime.heureIntToString(end, "h"),
			  	ConversionTime.heureIntToString(unloadTime, "h"))) ;
    	}
    }
    // FIN labels
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
	  int mouseX = e.getX() ;
	  int finalWidth = 0 ;
	  // Only double clicks change the zoom: left doubles the width, right halves it.
	  if(e.getButton() == MouseEvent.BUTTON1) // BUTTON1 <=> bouton GAUCHE de la souris
	  {
		  if(e.getClickCount() ==2) // double click
		    finalWidth = getWidth() * 2 ;
	  }
	  else if(e.getButton() == MouseEvent.BUTTON3) // BUTTON3 <=> bouton DROIT de la souris
	  {
      if(e.getClickCount() ==2) // double click
	        finalWidth = getWidth() / 2 ; 

	  }
	  // pas de double click : pas de changement de zoom
	  if(finalWidth == 0)
		  return ;
		// Keeps the point under the cursor fixed on screen. With width 1000, mouseX 400 and view x
		// 100, doubling gives position 800 and a view x of 800-300 = 500. The parent must be a
		// JViewport, or the cast throws ClassCastException.
		int finalPosition = finalWidth * mouseX/getWidth() ;
	  double viewPosition = ((JViewport)this.getParent()).getViewPosition().getX() ;
	  int interval = mouseX - (int)viewPosition ;
	  int finalViewPosition = finalPosition -interval ;
	  setSize(new Dimension(finalWidth,getHeight())) ;
	  setPreferredSize(new Dimension(finalWidth,getHeight())) ;
	  ((JViewport)this.getParent()).setViewPosition(new Point(finalViewPosition,0)) ;
	  
		
	}

	/**
	 * permet de gerer le mouse wheel
	 * - pour zoomer et dezoomer sur le prévisu graph
	 * + si la souris va vers le bas, je dezoome, sinon je zoome
	 */
	@Override
	public void mouseWheelMoved(MouseWheelEvent e)
	{
	   int notches = e.getWheelRotation();
	   // Each wheel notch changes the width by 100 px. Wheel up has a negative rotation, so the
	   // width grows.
	   int ratio = (-notches)*100 ;
	   int finalWidth = getWidth() + ratio ;		
	   if(finalWidth <= 0)
		   return ;
	   int mouseX = e.getX() ;
	   // Same anchor rule as the double click: the cursor's offset inside the viewport is kept.
	   int finalPosition = (finalWidth * mouseX) / (getWidth()) ;
	   double viewPosition = ((JViewport)this.getParent()).getViewPosition().getX() ;
	   int interval = mouseX - (int)viewPosition ;
	   int finalViewPosition = finalPosition -interval ;
	   setSize( new Dimension(finalWidth,getHeight()) );
	   setPreferredSize(new Dimension(finalWidth,getHeight()));
	   ((JViewport)this.getParent()).setViewPosition(new Point(finalViewPosition,0)) ;
	}
}
