package transpo.system.ui.views.scan;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ChangementActivite;
import fr.bradevio.data.bdd.UevSpeed;
import fr.bradevio.data.bdd.VehicleUsed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Arc2D;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * <p> The {@code ScrollableImagePane} is the JPanel that contains the
 * scanned activity.</p> <p> This enhanced panel uses the mouse
 * wheel to perform zoom operations and displays additional information 
 * by hovering the mouse on the graph</p>
 */
public class ScrollableImagePane extends JPanel implements MouseWheelListener,
														MouseMotionListener,
														MouseListener {

	/**
	 * Speed drawing is on only when the system property scan.speed is "1".
	 */
	boolean speedEnabled = System.getProperty("scan.speed", "0").equals("1");
	private static final long 	serialVersionUID = 1L;
	
	/**
	 * Display the activity of the driver
	 */
	public static int 	MODE_ACTIVITE = 1;
	
	/**
	 * Display the vehicule used for a driver
	 */
	public static int 	MODE_VEHICULE = 2;

	/**
	 * Border not set ie begin 0, end 1440
	 */
	public static int BORDER_NONE = 0;
	
	/**
	 * Begin hour set, end hour is 1440
	 */
	public static int BORDER_BEGIN = 1;
	
	/**
	 * Both begin and end hour are set
	 */
	public static int BORDER_ALL = 2;
	
	/**
	 * Should not happen
	 */
	public static int BORDER_UNKNOW = 3;

	private int kmAtSpeedCircle = 90;
	
	DialogScan 			parent     							= null;
	LblActivite 		calqueActivite 						= null;
	private DiscInformation detail       					= null;
	private int 		mode								= MODE_ACTIVITE;
	private Rectangle 	selectedArea						= new Rectangle();
	
	CPixel 								imgPixel[][];	

	int ajustCirculaire = 0;
	int speedAdjust = 0;
	
	int tailleZoneAnalyse	= 24;
	int SeuilRepos 			= 3;
	int SeuilDispo 			= 7;
	int SeuilTravail 		= 11;
	
	int xCenter = DialogScan.OPTIMIZED_IMAGE_SIZE /2 ;
	int yCenter = DialogScan.OPTIMIZED_IMAGE_SIZE /2;
	
	int xActivityCircle = xCenter - 237;  
	int xSpeedCircle = xCenter - 320;
	
	int xImageAdjust = 0;
	
	int yActivityCircle = yCenter - 237 ;  
	int ySpeedCircle = yCenter - 320;
	int yImageAdjust = 0;
	
	public static final int OPTIMIZED_ANALYZE_BEGIN = 354;
	
	private int analyzeZoneAdjustement = 0;

	
	/**
	 * Matches the value setZoomFactor computes at zoom 1 with no speed adjust, so the speed scale
	 * is right before the first zoom.
	 */
	float kmPerPoint = (float)0.922222222;
	
	int zoomFactor = 1;
	
	int[] cleActMinute;
	VehicleUsed current = null;
	int tpsReposJournalier = 0;
	
	boolean imageLoaded = false;
 
  /**
   * Create a new ScrollableImagePane with the actual dialog
   * as a caller
   * 
   * @param dg dialog that is used to display the calling dialog
   */
  public ScrollableImagePane(DialogScan dg) {
    this.parent = dg;
    
    setLayout(new FlowLayout(FlowLayout.LEFT));
    calqueActivite = this.new LblActivite();
    initCalqueActivite();
    this.add(calqueActivite);
    addMouseWheelListener(this);
    calqueActivite.addMouseListener(this);
    calqueActivite.addMouseMotionListener(this);
    ToolTipManager.sharedInstance().setInitialDelay(10);
    ToolTipManager.sharedInstance().setReshowDelay(10);
    ToolTipManager.sharedInstance().setDismissDelay(10000);
    
    this.setDoubleBuffered(true);
    updateUI();
  }
  
  /**
   * assign the disc information to draw on the panel
   * 
   * @param toLoad
   */
  public void load(DiscInformation toLoad){

	this.detail = toLoad;
	this.loadImage(toLoad==null? null:toLoad.getAssociatedImage());
    
  }
  
  
  /**
 * update the threshold value
 *
 * @param value
 * 			new threshold value
 */
void setSeuilRepos(int value){
	  this.SeuilRepos = value;
}
  
/**
* update the threshold value
*
* @param value
* 			new threshold value
*/
void setSeuilDispo(int value){
	this.SeuilDispo = value;
}
  
/**
* update the threshold value
*
* @param value
* 			new threshold value
*/
void setSeuilTravail(int value){
	this.SeuilTravail = value;
}
  
/**
 * create an offset compared to default values, allow fine tuning
 * for the circular analysis
 * 
 * @param value
 */
public void setAjustCirculaire(int value){
	  this.ajustCirculaire = value;
  }
  
  
/**
 * create an offset compared to default values, allow fine tuning
 * for the speedometer display
 * 
 * @param value
 */
public void setSpeedAdjust(int value){
	  this.speedAdjust = value;
}
  
  
/**
 * create an offset compared to default values, allow fine tuning
 * for the vertical analysis zone
 * 
 * @param value
 */
public void setAjustZoneAnalyse(int value){
	  this.analyzeZoneAdjustement = value;
}


private int getImageSize(){
	
	return DialogScan.OPTIMIZED_IMAGE_SIZE* this.zoomFactor;

}

private int getDebutZoneAnalyse(){
	
	return (OPTIMIZED_ANALYZE_BEGIN + this.analyzeZoneAdjustement)* this.zoomFactor;

}

private int getActivityCircle(){
	
	return DialogScan.OPTIMIZED_ACTIVITY_CIRCLE_SIZE* this.zoomFactor;

}

private int getSpeedCircle(){
	
	// Each unit of speedAdjust grows the diameter by 2 and moves the corner back by 1 in
	// getAdjustedXSpeedCircle, so the circle stays centred.
	return (DialogScan.OPTIMIZED_SPEED_CIRCLE_SIZE + (this.speedAdjust *2 ))* this.zoomFactor;

}

private int getSpeedLimitZone(){
	
	return (this.getSpeedCircle()/2 );

}

/**
 * The speed band runs from the speed circle out by the pixels for 30 km/h.
 */
private int getMaxSpeedLimitZone(){
	
	return (int) (this.getSpeedCircle()/2 +  this.kmPerPoint * 30 );

}

private int getAnalysisSize(){
	
	return (this.tailleZoneAnalyse *  this.zoomFactor );

}

public void setXAdjust(int x){
	  this.xImageAdjust = x;
}
  

public void setYAdjust(int y){
	  this.yImageAdjust = y;
}

public int getAdjustedXCenter(){  

	// The centre already scales with zoom through xCenter, so only the offset is multiplied here.
	return (this.xCenter + (this.xImageAdjust * this.zoomFactor));

}
public int getAdjustedYCenter(){

	return (this.yCenter + (this.yImageAdjust * this.zoomFactor));

}
public int getAdjustedXActivityCircle(){  

	return (this.xActivityCircle + this.xImageAdjust) * this.zoomFactor;

}
public int getAdjustedYActivityCircle(){

	return (this.yActivityCircle + this.yImageAdjust)* this.zoomFactor ;

}
public int getAdjustedXSpeedCircle(){  

	return (this.xSpeedCircle + this.xImageAdjust - this.speedAdjust) * this.zoomFactor;

}
public int getAdjustedYSpeedCircle(){

	return (this.ySpeedCircle + this.yImageAdjust - this.speedAdjust)* this.zoomFactor ;

}

/**
 * Remove the activity layer from this panel and stop listening to it.
 * Call showLabel afterwards to put it back.
 */
public void hideLabel(){

	this.remove(calqueActivite);
	calqueActivite.removeMouseListener(this);
	calqueActivite.removeMouseMotionListener(this);
}

/**
 * used to display the calque over the main panel of the panel
 * use it with hide before displaying the calque for re-use
 */
public void showLabel(){
 	this.add(calqueActivite);
 	calqueActivite.addMouseListener(this);
 	calqueActivite.addMouseMotionListener(this);
}

public void setMode(int mode){
	// Removing and adding the layer keeps the listeners registered exactly once.
	this.hideLabel();
	this.mode = mode;
	this.showLabel();
	this.updateUI();
}

/**
 * Scale the given image to the current image size and display it
 * on the activity layer
 *
 * @param image
 * image to used in place of the existing image
 *
 * @return always true
 */
public boolean loadImage(Image image){
	if(image!=null)
		TimsLogger.debug(new StringBuilder()				.append("#SIP.loadImage# Scale image from (")				.append(image.getWidth(null)).append(",")				.append(image.getHeight(null)).append(")")				.append(" to (").append(this.getImageSize()).append(",")				.append(this.getImageSize()).append(")")				.toString());		
	
	int imgSize = this.getImageSize();
	calqueActivite.setIcon(null);
	if (image != null) {		

		// Blocks on the MediaTracker until the scaled image is ready, so the icon below is set
		// with a complete image.
		Image newimage = image.getScaledInstance(imgSize ,imgSize, java.awt.Image.SCALE_DEFAULT);
		MediaTracker mt = new MediaTracker(this);
		mt.addImage(newimage, 1);
		
		try {
			mt.waitForAll();
		} catch (InterruptedException ex) {
			TimsLogger.warn("error");
				ex.printStackTrace();
		}		
		
		//the image has been scaled, let's display
		image = null;
		System.gc();
		ImageIcon toSet = new ImageIcon(newimage); 
		calqueActivite.setIcon(toSet);

	}
	this.updateUI();
	return true;
}


/**
 * Initialize the transparent panel that is over the principal panel.
 * Do not add it here though.
 */
private void initCalqueActivite(){
	if(calqueActivite == null){
		
		calqueActivite = this.new LblActivite ();
		calqueActivite.setText("");
	}
	ToolTipManager.sharedInstance().registerComponent(calqueActivite);
}
  
/**
 * Draw reference lines for user to set activities without creating
 * change activities..
 * 
 * @param g graphical support for the refence
 */
private void drawReference(Graphics2D g){

	// Half the gap between the activity circle and the inner edge of the analysis ring, so each
	// line runs from that inner edge out to the activity circle.
	int tailleReference = (this.getActivityCircle() - this.getDebutZoneAnalyse() )/2;
	g.drawOval(this.getAdjustedXCenter() - this.getDebutZoneAnalyse()/ 2, 
			this.getAdjustedYCenter() - this.getDebutZoneAnalyse() / 2, 
			this.getDebutZoneAnalyse(), 
			this.getDebutZoneAnalyse());
	// Reference lines every 180 minutes, so 8 lines around the dial.
	for(int i = 0; i <1440; i+=180){
		Long x0 = new Long(this.getXValue(i, this.getDebutZoneAnalyse()/2) + this.getAdjustedXCenter());
		Long y0 = new Long(this.getAdjustedYCenter() - this.getYValue(i, this.getDebutZoneAnalyse()/2));
		Long x1 = new Long(this.getXValue(i, this.getDebutZoneAnalyse()/2 + tailleReference) + this.getAdjustedXCenter());
		Long y1 = new Long(this.getAdjustedYCenter() - this.getYValue(i, this.getDebutZoneAnalyse()/2 + tailleReference));
		g.drawLine(x0.intValue(),
					y0.intValue(),
					x1.intValue(),
					y1.intValue());

	}
}
  
  
/**
 * Fill an oval in the given bounds
 *
 * @param c color to fill
 * @param cXOR color to use for XOR display
 */
private void fillCircle(Color c, Color cXOR, int x, int y, int width, int height, Graphics2D g2D){

	g2D.setColor(c);
	// XOR mode stays on the Graphics after this call, so later drawing on the same Graphics is
	// XORed too.
	g2D.setXORMode(cXOR);
	g2D.fillOval(x, y, width, height);
}

/**
 * Charge les pixels de l'image
 */	
private void chargePixels(Image imgIn, int x, int y, int w, int h){
	// The array is always 475 by 475, so w and h above 475 would overflow it in chargePixel.
	imgPixel = new CPixel[475][475];
	int[] pixels = new int[w * h];
	PixelGrabber pg = new PixelGrabber(imgIn, x, y, w, h, pixels, 0, w);
    try {
      pg.grabPixels();
    } catch (InterruptedException ie) {
    	TimsLogger.warn(new StringBuilder()			.append("chargePixels :::: ")			.append(ie.getMessage())			.toString());				
    }
    // On an aborted grab imgPixel stays allocated but filled with nulls, and isWhite then throws
    // on any access.
    if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
    	TimsLogger.error("image fetch aborted or errored");
    	return;
    }

    for (int j = 0; j <h; j++) {
      for (int i = 0; i < w; i++) {
        // Pixels are stored row by row with scan width w, so pixel (i, j) sits at index j * w + i.
        chargePixel(i,j,pixels[j * w + i]);
      }
    }
    pixels = null;   
}
	
/**
 * Factorise le pixel dans le tableau de pixels
 */	
private void chargePixel(int x, int y, int pixel){
      // Splits a packed ARGB int into its 8-bit channels; alpha is ignored.
      int red   = (pixel >> 16) & 0xff;
      int green = (pixel >>  8) & 0xff;
      int blue  = (pixel      ) & 0xff;
      imgPixel[x][y] =new CPixel(red, green, blue);
     
}

/**
 * we have previously loaded the buffer memory where x,y value are represented as a CPixel 2D array 
 */
boolean isWhite(int x, int y){
	
	return imgPixel[x][y].isWhite();
}
	
/**
 * Represent Pixel as a binary object
 */
class CPixel{
	boolean blanc;
	
	/**
	 * short constructor
	 * 
	 * @param red
	 * @param green
	 * @param blue
	 */
	CPixel(int red, int green, int blue){
		
		// A pixel counts as white when the mean of its channels is at least 150; the empty
		// constructor passes -1 three times and so always gives a black pixel.
		int average = (red+green+blue)/3;

		if(average >= 150){
			blanc = true;
		}
		else{
			blanc = false;
		}

	}
	
	/**
	 * check if a pixel is white
	 * 
	 * @return true if the pixel is white
	 */
	boolean isWhite(){
		
		return blanc;
	}
	
	/**
	 * blank constructor for empty pixel
	 * 
	 */
	CPixel(){
		this( -1, -1, -1);
	}
}

void analyseBinaire() {
	
	// The analysis works on the unzoomed image, so the zoom is reset to 1 first; pixel offsets
	// below are computed at factor 1.
	if (this.zoomFactor != 1) {
		this.setZoomFactor(-1);
	}
	
	this.detail.getActivityChangeInfos().clear();
	// Every minute starts as key 4 so minutes outside the begin/end window stay rest.
	cleActMinute = new int[1440];
    for(int i = 0; i <cleActMinute.length; i++){
        cleActMinute[i]=4;
    }		    

    Image scaled = this.detail.getAssociatedImage()
    		.getScaledInstance(DialogScan.OPTIMIZED_IMAGE_SIZE, DialogScan.OPTIMIZED_IMAGE_SIZE, java.awt.Image.SCALE_DEFAULT);
    // Grabs the 475 by 475 square whose corner is the adjusted activity circle corner; the size
    // matches the fixed imgPixel array and the activity circle diameter at zoom 1.
    chargePixels(scaled ,this.getAdjustedXActivityCircle(),this.getAdjustedYActivityCircle(),475,475);
     this.analyseBinaireZone2();
	
}


/** 
 * Analyse the analysis zone at every minute of the day
 * (every angle of the chart) and build the activity changes
 */
public void analyseBinaireZone2() {

	TimsLogger.debug(new StringBuilder()			.append("#Sip.analyseBinaireZone2# deux jours = ")			.append(detail.isAnalyzedTwoDays())			.append(" heureDebut ").append(detail.getHeureDebut())			.append(" heureFin ").append(detail.getHeureFin())			.toString());					
    int rayon, blackPxl;
    for(int minute = 0; minute < 1440 ; minute ++){
	    blackPxl    =0;
	    if(this.inLimit(minute)){
		    // Samples tailleZoneAnalyse points outward from the inner edge of the analysis ring,
		    // one pixel per radius step, at the angle of this minute.
		    for(rayon =this.getDebutZoneAnalyse() / 2 ; rayon < (this.getDebutZoneAnalyse() / 2) +
		    		this.getAnalysisSize(); rayon++){

		        Long x = new Long(this.getXValue(minute, rayon) + this.getAdjustedXCenter());
		        Long y = new Long(this.getAdjustedYCenter() - this.getYValue(minute, rayon));

		        // Pixel coordinates are made relative to the top-left corner of the activity
		        // circle, because imgPixel only holds the 475 by 475 square grabbed from there.
		        if(isWhite(x.intValue() - this.getAdjustedXActivityCircle(), y.intValue() - this.getAdjustedYActivityCircle()) ==false){
		            blackPxl ++;
		        }
		    }
	    
		    // Black pixel count along the ray picks the activity key: at least SeuilTravail gives
		    // 1, at least SeuilDispo gives 2, at least SeuilRepos gives 3, otherwise 4. With
		    // defaults 3, 7 and 11, a count of 8 gives 2.
		    if (blackPxl >= SeuilTravail){
		        cleActMinute[minute]=1;
	
		    }
		    else{
		      if (blackPxl >= SeuilDispo && blackPxl < SeuilTravail ){
		          cleActMinute[minute]=2;
		
		      }
		      else
		          if (blackPxl >= SeuilRepos && blackPxl < SeuilDispo ){
		              cleActMinute[minute]=3;

		          }
		          else	if (blackPxl < SeuilRepos  ){
		              cleActMinute[minute]=4;
		
		          }
		    }
		    TimsLogger.verbose(new StringBuilder()				.append("#sip.analyseZone2#")				.append(minute)				.append(" = ")				.append(cleActMinute[minute])				.toString());					
	    }
	    else{
	    	
			TimsLogger.verbose(new StringBuilder()				.append("#sip.analyseZone2# jump ").append(minute)				.toString());							    		
	    }

    } // end of for of tube (minute)
    
    
    // smooth isolated one-minute changes between three different activities
    for(int x= cleActMinute.length -3; x >=0 ; x--){
    		if ((cleActMinute[x+2] != cleActMinute[x+1]) && 
    				(cleActMinute[x+1] != cleActMinute[x]) && 
    				cleActMinute[x]    != cleActMinute[x+2] ){	
    				// Values falling step by step (for example 3, 2, 1 read from x to x+2) take
    				// the value of x+2 for the middle minute.
    				if(cleActMinute[x+1]> cleActMinute[x+2] && 
    						cleActMinute[x]> cleActMinute[x+1] ){
    					cleActMinute[x+1]=cleActMinute[x+2];
    					
    				}else if(cleActMinute[x+1]< cleActMinute[x+2] && 
    						cleActMinute[x]< cleActMinute[x+1] ){
    					cleActMinute[x+1]=cleActMinute[x];
    				}else{
    					cleActMinute[x+2]=cleActMinute[x+1];
    				}
    		}
    }    
    
	this.getNextChange(detail.getHeureDebut());
	
	TimsLogger.debug(new StringBuilder().
			append("#Sip.analyseBinaireZone2# fin analyse : "). 
			append(detail.getActivityChangeInfos().size()).
			append(" activités").
			toString() ) ;	

	this.detail.setAnalyzed(true);


    this.repaint();

}

  
/** 
 * Gets the next change of activity starting at the given minute,
 * records it and continues recursively
 * 
 * @param minuteStart
 */
public void getNextChange(int minuteStart){

	// first space between midnight and begin hour
	
	if (this.detail.getActivityChangeInfos().size() == 0) {
		if (this.detail.getHeureFin() > this.detail.getHeureDebut()){
			this.detail.addActivity(0, cleActMinute[0]);
			if (cleActMinute[this.detail.getHeureDebut()] != cleActMinute[0]) {
				this.detail.addActivity(this.detail.getHeureDebut(), 
						cleActMinute[this.detail.getHeureDebut()]);
			}
		}
		else{
			if (cleActMinute[this.detail.getHeureDebut()] != 4) {
				this.detail.addActivity(this.detail.getHeureDebut(), 
						cleActMinute[this.detail.getHeureDebut()]);
			}
		}
	}
	
	TimsLogger.verbose(new StringBuilder()		.append("#Sip.getNextChange# minuteStart ")		.append(minuteStart)		.toString());		
	
	// seek the first change of activity
	int minute = minuteStart;
	// Scans forward from minuteStart until two neighbouring minutes differ; indices wrap modulo
	// 1440 so a window crossing midnight reads minute 0 after minute 1439.
	while(cleActMinute[minute%1440]== cleActMinute[(minute+1)%1440]){
		
		minute++;

		// safe stop for the end of the day time
		if (!this.inLimit(minute)) break;
		TimsLogger.verbose(new StringBuilder()			.append("#Sip.getNextChange# changement d'activité (")			.append(cleActMinute[minute%1440])			.append("=>")			.append(cleActMinute[(minute+1)%1440])			.append(") à")			.append(minuteStart)			.toString());					
	    
	}

	if (this.inLimit(minute) && (minute != 1439 || this.debFinFlag() != BORDER_NONE)){
		// The change is recorded at the last minute of the old run with the activity of the next
		// minute; for example equal minutes 100 to 120 and a new value at 121 give a change at
		// 120.
		this.detail.addActivity(minute%1440, cleActMinute[(minute+1)%1440]);
	    // Recurses once per recorded change, so the call depth grows with the number of activity
	    // changes found in the window.
	    this.getNextChange((minute+1)%1440);
	}
	else if (this.detail.getHeureDebut() == 0 &&
			this.detail.getHeureFin()   == 1440 ){
	    this.analyseServiceAuto();	    	
	}
}

   
/** 
 * is this minute is between begin and end marks
 * 
 * @param minute to check between begin and end
 */
public boolean inLimit(int minute){
	
	TimsLogger.verbose(new StringBuilder()		.append("#Sip.inlimit# heureDebut ").append(detail.getHeureDebut())		.append(" heureFin ").append(detail.getHeureFin())		.append(" minute ").append(minute)		.toString());							
	
	// whole day
	if ((this.detail.getHeureDebut() == 0) && (this.detail.getHeureFin() == 1440)) { 
		// For the whole day only 1440 itself is outside, which ends the walk in getNextChange.
		if (minute == 1440) {
			return false;	
		}
		else {	
			return true;
		}
	}
	else { 
		// A window with the end before the begin crosses midnight and accepts minutes on either
		// side of it; otherwise both limits are included.
		if ((this.detail.getHeureFin() < this.detail.getHeureDebut())
				&& ((this.detail.getHeureDebut() <= minute % 1440) || (minute % 1440 <= this.detail.getHeureFin())) 
				||
				((this.detail.getHeureFin() > this.detail.getHeureDebut()) &&
						this.detail.getHeureDebut() <= minute && minute <= this.detail.getHeureFin())){
			return true;
		}
	    else{
	    	return false;
	    }
	}
}
  
 
/** 
 * used to find rest time and adjust heure debut and end 
 */
public void analyseServiceAuto(){
    // Result layout is {begin of rest, end of rest, length in minutes}.
    int[] maxRepos = this.getMaxRepos();
    // The begin hour becomes the end of the rest and the end hour its start.
    this.detail.setHeureDebut(maxRepos[1]);
    this.detail.setHeureFin(maxRepos[0]);
    tpsReposJournalier=maxRepos[2];    
    // A rest that does not cross midnight and does not start at midnight means the day is
    // reordered to start at the end of that rest.
    if(maxRepos[0]<maxRepos[1] && maxRepos[0] != 0){

        this.reordonnerAct(maxRepos);
    }    
}


/** 
 * Return the longest rest time
 * @return begin, end and duration of the longest rest 
 */
private int[] getMaxRepos(){
    Vector<ChangementActivite> activite = this.detail.getActivityChangeInfos();
    int[] maxRepos    = new int[3];
    int   finAct   	  = 0;
    int   debutPremiereActivite= 0;
    int   x = 0;
    int   duree       = 0;
    for(int i = 0 ; i < (activite.size()); i++){
        int[] repos   = new int[3];
        repos[0]      =100000;
        ChangementActivite act    = activite.get(i);
        int             lastAct   = activite.size() -1; 
        // Consecutive rest changes (key 4) are merged into one period; repos[0] keeps the first
        // start and repos[2] adds up their lengths.
        while((i<= lastAct) && (act.getTypeActivite() ==4) ){
            if(repos[0] ==100000){
                repos[0]=act.getHeure();
            }
            if (i==lastAct){
				finAct = 1440;
            }
            else{
				finAct=activite.get(i+1).getHeure();
            }
            // A rest at the end of the list runs on past midnight up to the first non-rest change;
            // for example a rest at 1320 with work at 360 gives 1440 + 360 - 1320 = 480 minutes
            // ending at 360.
            if(i==lastAct){
				debutPremiereActivite=0;
				x=0;
				while(x<lastAct){
					if(activite.get(x).getTypeActivite( ) != 4){
						debutPremiereActivite=activite.get(x).getHeure();
						break;
					}
					x++;
				}
				finAct += debutPremiereActivite  ;
            }					
            // Adding 1440 before the remainder keeps a length across midnight positive.
            duree   =(finAct - act.getHeure() +1440)%1440;
            repos[2]+= duree;
            repos[1]=finAct%1440;
            if(repos[2]>maxRepos[2]){
                maxRepos=repos;
            }               
            i++;
            if(i<=lastAct){
                act=activite.get(i);
            }        
        }
    }
    TimsLogger.verbose(new StringBuilder()		.append("#Sip.getMaxRepos#")		.append(maxRepos[0])		.append(" ")		.append(maxRepos[1])		.append(" ")		.append(maxRepos[2])		.toString());							
    return maxRepos;
}


/** 
 * Reorder the activities so that the day starts at the end of the
 * longest rest period
 * 
 * @param maxRepos longest rest period
 */
private void reordonnerAct(int[] maxRepos){
	TimsLogger.verbose(new StringBuilder()		.append("#Sip.reordonnerAct#")		.toString());							
	
	Vector<ChangementActivite> activite = this.detail.getActivityChangeInfos();
    Vector<ChangementActivite> result   = new Vector<ChangementActivite>();
    int y=0;

    for(int i = 0; i < activite.size(); i++ ){
    	activite.get(i).affiche();
    }

    for(int i = 0 ; i < (activite.size()); i++){
        ChangementActivite act    = activite.get(i);

        // Skips every change before the end of the longest rest; y ends as the index of the first
        // change that is kept. A rest end later than every change makes get() throw here.
        while((act.getHeure() < maxRepos[1])){
            i++;
            act=activite.get(i);   
            y=i;
        }	    
        result.add(act);
    }

    for(int i=0 ; i<= y-1; i++){
        ChangementActivite act   = activite.get(i);
        // Changes moved before the new start are pushed onto the next day by adding 1440.
        act.setHeure(act.getHeure() +1440);
        if(act.getHeure()!=0){
            result.add(act);
        }
        else{
            ChangementActivite last =activite.get(activite.size()-1 );
            if(act.getTypeActivite() != last.getTypeActivite()){
          	  // if last is not the same then let's add
              result.add(act);
            }
        }
    }
    
    this.detail.setActivityChangeInfos(result);
}

  
/** 
 * Rebuild the activities over one or two days around the longest rest
 * 
 * @return the list of new modified activities
 */
private Vector<ChangementActivite> changeActivite(int[] maxRepos, int toNbJour){

	Vector<ChangementActivite> activite = this.detail.getActivityChangeInfos();
	Vector<ChangementActivite> jour     = new Vector<ChangementActivite>();
 
	int                        size         = activite.size();
	int                        x            = 0;
	int						   seuil	    = 0;
	ChangementActivite         act          ;
	ChangementActivite         tmp          ;

    TimsLogger.verbose(new StringBuilder()		.append("#sip.changeActivite# ")		.append(maxRepos[0])		.append(" ")		.append(maxRepos[1])		.append(" ")		.append(maxRepos[2])		.toString());							

	act = activite.get(seuil);
	// Finds the change that starts right at the end of the longest rest; this loop depends on one
	// change having exactly that hour.
	while(act.getHeure() != maxRepos[1]){
	    seuil++;
	    act = activite.get(seuil);	    
	}

    TimsLogger.verbose(new StringBuilder()		.append("#sip.changeActivite# on est a la fin du repos à l'activité ")		.append(seuil)		.toString());							

    TimsLogger.verbose(new StringBuilder()		.append("#sip.changeActivite#")		.toString());							
    act.affiche();

	// In one-day form the list opens with a rest at midnight taken from the parent and stops at
	// the change that starts the longest rest.
	if(toNbJour == 1){
	    jour.add( parent.getActivity(4, 0));
	}

	for(x=seuil; x<size; x++){
	    tmp = activite.get(x);
	    if(toNbJour ==1){
	        tmp.setDate(this.detail.getDateDebut());
	    }

	    jour.add(activite.get(x));
	    if(toNbJour == 1 && tmp.getHeure() == maxRepos[0]){
	        TimsLogger.verbose(new StringBuilder()			.append("#sip.changeActivite# on arrete à ")			.append(x)			.append(" => heure=heureDebuRepos=")			.append(maxRepos[0])			.toString());							

	        break;
	    }
	}

	x= 0;
	if(toNbJour == 2){

	    // In two-day form a change at midnight is dropped from the wrapped part, so the same
	    // minute is not kept twice.
	    if(activite.get(0).getHeure()==0){
	        x++;
	    }
	}

	for(; x<seuil; x++){
	    tmp = activite.get(x);
	    if(toNbJour == 2){
	        tmp.setHeure(tmp.getHeure() +1440);
	    }
	    jour.add(tmp);

	    // we end the process if the rest period has been found

	    if(toNbJour ==1 && tmp.getHeure() == maxRepos[0]){
	        TimsLogger.verbose(new StringBuilder()			.append("#sip.changeActivite# on arrete à ")			.append(x)			.append(" => heure=heureDebuRepos=")			.append(maxRepos[0])			.toString());							

	        break;
	    }
	}
	
	this.detail.setHeureDebut(maxRepos[1]);
	this.detail.setHeureFin(maxRepos[0]);
	this.tpsReposJournalier=maxRepos[2];
	
	return jour;
}

/**
 * get the color associated with supporting activity
 * 
 * @param phase
 * 			phase of the activity user is looking for 
 */
Color getColor(int phase){    
	
    switch(phase){
        case 1: return Analyse.CouleurC; 
        case 2: return Analyse.CouleurT; 
        case 3: return Analyse.CouleurD;
        case 4: return Analyse.CouleurR; 
        case 5: return Analyse.CouleurDE; 
        case 6: return Analyse.CouleurAA; 
    }    
    return Color.WHITE;
}


/** 
 * Find the height associated with the activity
 * 
 * @param cle key of the activity
 * 
 * @return height of the activity flag
 * 
 */
private int getHight(int cle){  
	
    switch(cle){
        case 1: return 16 * this.zoomFactor; 
        case 2: return 12 * this.zoomFactor; 
		case 3: return 8 * this.zoomFactor;
		case 4: return 4  * this.zoomFactor;
       case 5: return  10 * this.zoomFactor;
       case 6: return  10 * this.zoomFactor; 
    }

    return 0;
}

/**
 * trigonometric member that will be used to draw curve with java Arc2D
 *
 * @param min minute of the day
 *
 * @param radius distance from the center
 *
 * @return a x value for the circular path
 */
private long getXValue(int min, int radius) {
    int value;
    double alpha;
    long x;
    
    value = min - ajustCirculaire;
	// Maps a minute to an angle clockwise from the left: minute 0 is at angle pi (left side),
	// minute 360 at pi/2 (top), minute 720 at 0 (right). ajustCirculaire turns the whole dial by
	// that many minutes.
	alpha=Math.PI - (value * 2 * Math.PI) / (1440.0);
	
    x = Math.round(radius * Math.cos(alpha));
    return x;
}


/**
 * trigonometric member that will be used to draw curve with java Arc2D
 *
 * @param min minute of the day
 *
 * @param radius distance from the center
 *
 * @return a y value for the circular path
 */
private long getYValue(int min, int radius) {
    int value;
    double alpha;
    long y;
    
    value = min - ajustCirculaire;
	alpha=Math.PI - (value * 2 * Math.PI) / (1440.0);
	
    // The returned y points upward, so callers subtract it from the centre y to get screen
    // coordinates.
    y = Math.round(radius * Math.sin(alpha));
    
    return y; // java y start from 0
}

//  Event Handle

/** 
 * {@inheritDoc}
 * 
 * @param event wheel event to handle
 */
@Override
public void mouseWheelMoved(MouseWheelEvent event) {
    int notches = event.getWheelRotation();

    notches = -notches;
    
    this.setZoomFactor( notches );
    
    
}  
  
  
/**
 * Set zoom factor on the image, the zoom stays between 1 and 2.
 * After updating the factors for the new zoom, the image is reloaded.
 *
 * @param increase
 *			zoom change, you can use positive or negative factor
 *
 */
public void setZoomFactor(int increase){
	
	// Zoom is kept between 1 and 2; a change that would leave that range is ignored, and a step of
	// more than 1 from inside the range stops at the nearest bound.
	if((this.zoomFactor == 1) && (increase<0)){
		return;
		
	}
	
	if((this.zoomFactor == 2) && (increase>0)){
		return;
	}
    TimsLogger.debug(new StringBuilder()     		.append("#SIP.setZoomFactor# old factoring references : ")     		.append("discCenter=(").append(this.getAdjustedXCenter()).append(",")     			.append(this.getAdjustedYCenter()).append(",").append(this.getImageSize()).append(")")     		.append(", activityPoint=(").append(this.getAdjustedXActivityCircle()).append(",")     			.append(this.getAdjustedYActivityCircle()).append(",").append(this.getActivityCircle()).append(")")     		.append(", speedPoint=(").append(this.getAdjustedXSpeedCircle()).append(",")     			.append(this.getAdjustedYSpeedCircle()).append(",").append(this.getSpeedCircle()).append(")")     		.append(", adjust=(").append(this.xImageAdjust * this.zoomFactor).append(",")     			.append(this.yImageAdjust * this.zoomFactor).append(") ,)")     			.append(", speed Adjust =(").append(this.speedAdjust).append(")")     		.toString());     
	// Every size getter multiplies by zoomFactor, so centre, circles and zones all scale from this
	// single value.
	this.zoomFactor = this.zoomFactor + increase;	

	this.zoomFactor = Math.max(1, Math.min(2, this.zoomFactor));
	this.xCenter = this.getImageSize() /2 ;
	this.yCenter = this.getImageSize() /2 ;
	
	// Kilometres per hour are mapped to pixels between the activity circle and the speed circle,
	// kmAtSpeedCircle (90) matching the speed circle. At zoom 1 with no speed adjust, (320 - 237)
	// / 90 = 0.922, the starting value of kmPerPoint.
	this.kmPerPoint = (float)((this.getSpeedCircle()/2) - (this.getActivityCircle()/2)) / this.kmAtSpeedCircle;
	
	TimsLogger.debug(new StringBuilder()     		.append("#SIP.setZoomFactor# new factoring references : ")     		.append("discCenter=(").append(this.getAdjustedXCenter()).append(",")     			.append(this.getAdjustedYCenter()).append(",").append(this.getImageSize()).append(")")     		.append(", activityPoint=(").append(this.getAdjustedXActivityCircle()).append(",")     			.append(this.getAdjustedYActivityCircle()).append(",").append(this.getActivityCircle()).append(")")     		.append(", speedPoint=(").append(this.getAdjustedXSpeedCircle()).append(",")     			.append(this.getAdjustedYSpeedCircle()).append(",").append(this.getSpeedCircle()).append(")")     		.append(", adjust=(").append(this.xImageAdjust * this.zoomFactor).append(",")     			.append(this.yImageAdjust * this.zoomFactor).append(")")     		.append(", speed Adjust =(").append(this.speedAdjust).append(")")     		.toString());     
	
    this.calqueActivite.setIcon(null);
    System.gc();
    // Reloading rescales the image to the new size; detail must be set before the zoom changes.
    this.loadImage(this.detail.getAssociatedImage());
    	 
	this.repaint();

}

/**
 * Indique si le debut et la fin sont positionnes (ou décalés)
 *
 * 
 * @return
 * 		the more constraint for debut and fin 
 */
public int debFinFlag(){
    if (this.detail == null) {
    	return BORDER_NONE;
    }
	// Heure 0 and 1440 mean the mark is not set; the result drives which click sets which mark and
	// which flags are drawn.
	if((this.detail.getHeureDebut() == 0) && (this.detail.getHeureFin() == 1440)){
		return BORDER_NONE;
	}
	else if((this.detail.getHeureDebut() != 0) && (this.detail.getHeureFin() == 1440)){
		return BORDER_BEGIN;
	}
	else if ((this.detail.getHeureDebut() != 0) && (this.detail.getHeureFin() != 1440)){
		return BORDER_ALL;
		
	}else{
		//begin is 0 while end is not 1440
		return BORDER_UNKNOW;		
	}
}

/** 
 * {@inheritDoc}
 * 
 * @param event mouse click on the component
 */
@Override
public void mouseClicked(MouseEvent event) {
	int minute = getMinuteFromXY(event.getX(), event.getY());
	int rayon = getRayonFromXY(event.getX(), event.getY());
    TimsLogger.debug(new StringBuilder()     		.append("clicked at minute ")     		.append(minute).append(" rayon ").append(rayon)     		.toString());     
	
    boolean twoDayBeforeChange;
	// Clicks within the analysis ring, with 20 pixels of margin inside and 40 times the zoom
	// outside, edit activities or borders; clicks in the speed band are handled further down.
	if(rayon>= this.getDebutZoneAnalyse()/ 2 - 20 && rayon <= (this.getDebutZoneAnalyse() + this.getAnalysisSize()) /2 + 40 * this.zoomFactor){
		
		if(this.detail.isAnalyzed()==false){
			
			if(event.getButton()== MouseEvent.BUTTON1){				
				
				// Before analysis, successive left clicks set the begin hour, then the end hour,
				// then pass 10000 for both to the dialog.
				if(this.debFinFlag() == BORDER_NONE){
					this.parent.setHeureDebut(minute);
				}else if (this.debFinFlag() == BORDER_BEGIN){
					this.parent.setHeureFin(false, minute);
				}else{
					this.parent.setHeureFin(false, 10000);
					this.parent.setHeureDebut(10000);
				}
			}
			this.calqueActivite.repaint();
		}
		else if (ConnexionSettings.getInstance().isModifiable("SCAN")){
			
			if(this.mode == MODE_ACTIVITE){
				
				// The one-day or two-day state is read before the edit so automaticAdjust can tell
				// whether the edit moved the longest rest.
				twoDayBeforeChange = this.detail.isAnalyzedTwoDays();
				try {
					if(event.getButton()== MouseEvent.BUTTON1)
						this.detail.addChange(minute, this.parent.getActSelected());
					if(event.getButton()== MouseEvent.BUTTON3)
						this.detail.deleteChange(minute);
				} catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(this.parent,
							LanguageTranslator.getString("message.detailedError",  ex.getMessage()), 
							LanguageTranslator.getString("message.numberedError", "0"),
							JOptionPane.WARNING_MESSAGE);
				}


				TimsLogger.verbose("new (before adjusting) : " );
				for(int y = 0; y < detail.getActivityChangeInfos().size() ; y ++ ){
					  detail.getActivityChangeInfos().get(y).affiche();
				}		
				if (this.detail.isSetBeginEndByUser() == false) {
					TimsLogger.verbose(new StringBuilder()					.append("#Sip.mouseClicked# on ajuste (detail.isSetBeginEndByUser() ")					.append(this.detail.isSetBeginEndByUser()).append(")")					.toString());	
				
					this.automaticAdjust(twoDayBeforeChange);
				}
				else{
					TimsLogger.verbose(new StringBuilder()							.append("#Sip.mouseClicked# Cadré par l'utilisateur, ")						.append(" on n'ajuste pas (detail.isSetBeginEndByUser() ")						.append(this.detail.isSetBeginEndByUser()).append(")")						.toString());	
				}				

				for(int y = 0; y < detail.getActivityChangeInfos().size() ; y ++ ){
					  detail.getActivityChangeInfos().get(y).affiche();
				}		
				this.refreshParent();
				this.calqueActivite.repaint();
			}
			else if (this.mode == MODE_VEHICULE ){
				int column = this.parent.getPnlVehiculeConducteur().getTableVehicule().getSelectedColumn();
				if(column != 2 && column != 4){
					JOptionPane.showMessageDialog(this, LanguageTranslator.getString("scan.vehicle.error"));
				}
				else{
					this.parent.getPnlVehiculeConducteur().getModeleTableVehicule().
						setValueAt(ConversionTime.heureIntToString(minute, "h"), 
								this.parent.getPnlVehiculeConducteur().getTableVehicule().getSelectedRow(), column);	
					this.calqueActivite.repaint();
				}
			}
		}
	}
	else if(rayon >=  this.getSpeedLimitZone() && rayon < this.getMaxSpeedLimitZone()){	
			if(event.getButton()== MouseEvent.BUTTON1){
		        TimsLogger.debug(new StringBuilder()		         		.append("new speed clic (left) at ")		         		.append(minute).append(" rayon ").append(rayon)		         		.append("(").append(this.speedBegin)		         		.append(",").append(this.speedEnd)		         		.append(",").append(this.speedMax)		         		.append(")").toString());		         
		
		        // A speed entry takes three left clicks: the begin minute, the end minute, then a
		        // radius that becomes the maximum speed; the fields go back to -1 after the third
		        // click.
		        if(this.speedBegin == -1){
		        	this.speedBegin = minute;
		        }
		        else if(this.speedEnd == -1){
		        	this.speedEnd = minute;
		        	
		        }
		        else if(this.speedMax == -1){
		        	// Turns the radius beyond the activity circle into km/h; for example at 0.922
		        	// pixels per km/h, 92 pixels beyond the circle give 99.
		        	this.speedMax = (int) ((rayon - (this.getActivityCircle()/2) ) / this.kmPerPoint) ;
		        	
		        	// now add the speed in 
		        	this.detail.addSpeed(this.speedBegin,  this.speedEnd , this.speedMax);
		        	this.speedBegin = -1;
		        	this.speedEnd = -1;
		        	this.speedMax = -1;
		        }
		        this.calqueActivite.repaint();
			}
			else if (event.getButton()== MouseEvent.BUTTON3){
		        TimsLogger.debug(new StringBuilder()		         		.append("new speed clic (right) at ")		         		.append(minute).append(" rayon ").append(rayon)		         		.append("(").append(this.speedBegin)		         		.append(",").append(this.speedEnd)		         		.append(",").append(this.speedMax)		         		.append(")").toString());
				// A right click with no entry in progress removes the last recorded speed; during
				// an entry it only clears the clicks made so far.
				if(this.speedBegin == -1){
		        	int size = this.detail.getSpeed().size();
					if(size > 0){
						this.detail.getSpeed().remove(this.detail.getSpeed().size() -1);
					}
				}
				else{
					this.speedBegin = -1;
					this.speedEnd = -1;
					this.speedMax = -1;
				}
				this.calqueActivite.repaint();
			}
	}
}

private int speedBegin = -1;
private int speedEnd = -1;
private int speedMax = -1;

/** 
 * refresh the schedule, costs, totals and labels of the parent dialog
 */
public void refreshParent() {
	this.parent.majHoraire();
	this.parent.reloadFrais();
	this.parent.cumul();
	this.parent.ecrireLabel();
	this.parent.getPnlVehiculeConducteur().commit();
}

/**
 * Automatic adjust of an analyzed scan. 
 */
public void automaticAdjust(boolean twoDayBeforeChange){
	int[] maxRepos = this.getMaxRepos();

    TimsLogger.verbose(new StringBuilder()     		.append("#AutoAdjust#")     		.append(maxRepos[0]).append(" ")     		.append(maxRepos[1]).append(" ")     		.append(maxRepos[2]).append(" != ? ")     		.append(this.tpsReposJournalier)     		.append(" 2 jours : ").append(twoDayBeforeChange)     		.toString());     
	// The layout is only rebuilt when the longest rest changed length: a rest crossing midnight
	// goes to one day, a rest inside the day that does not start at midnight goes to two days.
	if(maxRepos[2] != this.tpsReposJournalier){
	    if(twoDayBeforeChange && maxRepos[0]> maxRepos[1]){

	        TimsLogger.verbose("#Sip.automaticAdjust# on passe a 1 jour");
	        this.detail.setActivityChangeInfos(this.changeActivite(maxRepos, 1));
	    }
	    if(twoDayBeforeChange ==false && maxRepos[0]< maxRepos[1] && maxRepos[0]!=0){

	    	TimsLogger.verbose("#Sip.automaticAdjust# on passe a 2 jours");
	        this.detail.setActivityChangeInfos(this.changeActivite( maxRepos, 2));	        
	    }	    
	}
	
}

/**
 * return minute associated with x,y point
 *
 */
public int getMinuteFromXY(int x, int y){

    int minute = 0;
    // Inverse of getXValue/getYValue: the point to the left of the centre gives angle 1 (pi/pi)
    // and minute 1440 - 1440 = 0 before the circular offset.
    double angle = Math.atan2(this.getAdjustedYCenter() - y , x - (this.getAdjustedXCenter()))/Math.PI;
    minute = 1440 - (int) Math.round(( 1+ angle) * 720.0);    
    minute = (minute + ajustCirculaire) % 1440;

    // Java's remainder keeps the sign of the dividend, so a negative ajustCirculaire can give a
    // negative minute that is brought back into 0 to 1439 here.
    if (minute < 0 ){
    	minute += 1440;
    }
    return minute;
}

/**
 * return the angle in degrees associated with x,y point
 *
 */
public double getDegre(int x, int y){
    TimsLogger.verbose(new StringBuilder()     		.append("#SIP.getDegre# on cherche le degré ou se situe le point ")     		.append("(").append(x).append(",").append(y).append(") ")     		.toString());     
	
    double angle = Math.atan2(this.getAdjustedYCenter() - y , x - (this.getAdjustedXCenter()));
    double degre = (angle * 180)/Math.PI;
    
    // Brings the atan2 result from -180..180 into 0..360 degrees, counter-clockwise from the right
    // as Arc2D expects.
    degre = (degre + 360) % 360;
    return degre;
}


/**
 * return radius associated with x,y point. On the vertical line
 * through the center, the radius is the vertical distance
 *
 */
public int getRayonFromXY(int x, int y){
	int rayon = 0 ;

    double angle = Math.atan2(this.getAdjustedYCenter() - y , x - (this.getAdjustedXCenter()));

    // Avoids dividing by cos(angle) = 0 on the vertical line through the centre; the value is
    // positive above the centre and negative below it.
    if(x ==  this.getAdjustedXCenter()){
    	rayon = this.getAdjustedYCenter() - y;	
    }else{
    	// Distance from the centre along the ray, taken from the horizontal offset only; for
    	// example x 30 pixels right of the centre at 60 degrees gives 30 / 0.5 = 60.
    	rayon = (int) Math.abs(Math.round((x - (this.getAdjustedXCenter()) )/ Math.cos(angle)));
    }
    return rayon;
}

@Override
public void mouseEntered(MouseEvent event) {
}


@Override
public void mouseExited(MouseEvent event) {
}


@Override
public void mousePressed(MouseEvent event) {
}


@Override
public void mouseReleased(MouseEvent event) {
}



@Override
public void mouseDragged(MouseEvent event) {
}

/** 
 * {@inheritDoc} 
 */
@Override
public void mouseMoved(MouseEvent event) {
	int minute = this.getMinuteFromXY(event.getX(), event.getY());
    calqueActivite.setToolTipText(ConversionTime.heureIntToString(minute, "h"));
}


/**
 * initialize the rectangle used for the selection
 * 
 */
public void initSelectedArea(){
	
	this.selectedArea = new Rectangle();
}

/**
 * Set the rectangle associated with the selected area
 *
 * @param rec rectangle of the selection
 */
public void setSelectedArea(Rectangle rec){
	
	this.selectedArea = rec;
	this.repaint();
}

/**
 * Get the rectangle associated with the selected area
 *
 * @return rectangle of the selection
 */
	public Rectangle getSelectedArea(){
		
		return selectedArea;		
	}
	
/**
 * current Vehicleref
 * 
 * @param tmp
 */
public void setVehicule(VehicleUsed tmp){
	this.current = tmp;
	this.calqueActivite.repaint();
}

	
public class LblActivite extends JLabel {
	
	private static final long serialVersionUID = 1L;

	/**
	 * {@inheritDoc}
	 */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (ScrollableImagePane.this.mode == ScrollableImagePane.MODE_VEHICULE){
        	this.paintVehicle(g);
        }
        else{
        	this.paintActivity(g);
        }
    }//paintComponent
    
    private void paintActivity(Graphics g){
    	
      
        if(ScrollableImagePane.this.debFinFlag() == ScrollableImagePane.BORDER_BEGIN || 
        		ScrollableImagePane.this.debFinFlag() == ScrollableImagePane.BORDER_ALL){        	
        	// The begin hour gets a yellow flag and the end hour an orange one, only when
        	// debFinFlag reports the mark as set.
        	drawFlag((Graphics2D)g, ScrollableImagePane.this.detail.getHeureDebut(), Color.YELLOW);
        }
        
        if(ScrollableImagePane.this.debFinFlag() == ScrollableImagePane.BORDER_ALL){
            
        	drawFlag((Graphics2D)g,ScrollableImagePane.this.detail.getHeureFin(), Color.ORANGE);
        }  
              
        g.setColor(Color.RED);
        g.drawOval(ScrollableImagePane.this.getAdjustedXActivityCircle(),
        			ScrollableImagePane.this.getAdjustedYActivityCircle(),ScrollableImagePane.this. getActivityCircle(),
        			ScrollableImagePane.this.getActivityCircle());

        if(ScrollableImagePane.this.detail.isAnalyzed()){
        	Vector<ChangementActivite> tmp = ScrollableImagePane.this.detail.getActivityChangeInfos();
            for(int x = 0 ; x < tmp.size(); x++){
                drawFlagActivite(tmp.get(x),(Graphics2D)g);  
                // Each change is drawn as an arc to the next one; the last closes on the first in
                // two-day form, otherwise it runs to the fixed angle worked out in drawArrondi.
                if(x != tmp.size()-1){
                    drawArrondi(tmp.get(x), tmp.get(x+1), (Graphics2D)g);
                }
                else{ //x == tmp.size() -1
                    if(ScrollableImagePane.this.detail.isAnalyzedTwoDays() == false){
                        drawArrondi(tmp.get(x),null,(Graphics2D)g);
                    }
                    else{
                        drawArrondi(tmp.get(x), tmp.get(0), (Graphics2D)g);
                    }
                }
            }
        }
        else{
        	ScrollableImagePane.this.drawReference((Graphics2D)g);
        	ScrollableImagePane.this.fillCircle(Color.LIGHT_GRAY, Color.WHITE, 
        			ScrollableImagePane.this.getAdjustedXCenter() - ScrollableImagePane.this.getDebutZoneAnalyse()/2,
        			ScrollableImagePane.this.getAdjustedYCenter() - ScrollableImagePane.this.getDebutZoneAnalyse()/2,
        			ScrollableImagePane.this.getDebutZoneAnalyse(), 
        			ScrollableImagePane.this.getDebutZoneAnalyse(), (Graphics2D)g);        	
        }
        
        if (ScrollableImagePane.this.speedEnabled == true){

        
	        g.setColor(Color.GREEN);
	        g.drawOval(ScrollableImagePane.this.getAdjustedXSpeedCircle(),
	        		ScrollableImagePane.this.getAdjustedYSpeedCircle(),
	        		ScrollableImagePane.this. getSpeedCircle(),
	        		ScrollableImagePane.this.getSpeedCircle());
	
	        g.setColor(Color.ORANGE);        
	        for (UevSpeed toDraw: ScrollableImagePane.this.detail.getSpeed() ) {        	        	
	        	String sBeginHour = ConversionTime.dateToString(toDraw.getDateDebut(), "HH:mm" );
	        	String sEndHour = ConversionTime.dateToString(toDraw.getDateFin(), "HH:mm" );
	        	int beginHour = ConversionTime.heureStringToInt(sBeginHour, ":");
	        	int endHour = ConversionTime.heureStringToInt(sEndHour, ":");
	        	
	        	TimsLogger.verbose(new StringBuilder()	        			.append("#SIP.paintActivity# (")	        			.append(sBeginHour)	        			.append(",")	        			.append(sEndHour)	        			.append(",")	        			.append(toDraw.getVitesseMax())	        			.append(")")	        			.toString());	        			        	
	        	
	        	ScrollableImagePane.this.drawSpeed((Graphics2D)g, 
	        								beginHour, 
	        							    endHour,        						 	
	        							    (int)(toDraw.getVitesseMax()* ScrollableImagePane.this.kmPerPoint + ScrollableImagePane.this.getActivityCircle()/2));
	        }        
	        // draw the speed currently being entered
	        g.setColor(Color.RED.brighter().brighter());        
	        ScrollableImagePane.this.drawSpeed((Graphics2D)g, 
	        		ScrollableImagePane.this.speedBegin, 
	        		ScrollableImagePane.this.speedEnd, 
	        		ScrollableImagePane.this.speedMax);        
	      }
	    
    }
    
    
    private void paintVehicle(Graphics g){
        
        if(ScrollableImagePane.this.debFinFlag() == ScrollableImagePane.BORDER_BEGIN || 
        		ScrollableImagePane.this.debFinFlag() == ScrollableImagePane.BORDER_ALL){        	
        	drawFlag((Graphics2D)g, ScrollableImagePane.this.detail.getHeureDebut(), Color.YELLOW);
        }
        
        if(ScrollableImagePane.this.debFinFlag() == ScrollableImagePane.BORDER_ALL){
            
        	drawFlag((Graphics2D)g,ScrollableImagePane.this.detail.getHeureFin(), Color.ORANGE);
        }  
     
        g.setColor(Color.BLUE);
        g.drawOval(ScrollableImagePane.this.getAdjustedXActivityCircle(),
        			ScrollableImagePane.this.getAdjustedYActivityCircle(),ScrollableImagePane.this. getActivityCircle(),
        			ScrollableImagePane.this.getActivityCircle());

        // The vehicle period is only flagged after analysis with a vehicle selected; otherwise the
        // reference ring is drawn.
        if(ScrollableImagePane.this.detail.isAnalyzed() && ScrollableImagePane.this.current != null){
        	
        	int debut = ConversionTime.getMinut(ScrollableImagePane.this.current.getDateDebut());
        	int fin = ConversionTime.getMinut(ScrollableImagePane.this.current.getDateFin()); 
            drawFlag((Graphics2D)g,debut, Color.RED);
            drawFlag((Graphics2D)g,fin, Color.RED);
       }
        else{
        	
        	ScrollableImagePane.this.drawReference((Graphics2D)g);
        	ScrollableImagePane.this.fillCircle(Color.LIGHT_GRAY, Color.WHITE, 
        			ScrollableImagePane.this.getAdjustedXCenter() - ScrollableImagePane.this.getDebutZoneAnalyse()/2,
        			ScrollableImagePane.this.getAdjustedYCenter() - ScrollableImagePane.this.getDebutZoneAnalyse()/2,
        			ScrollableImagePane.this.getDebutZoneAnalyse(), 
        			ScrollableImagePane.this.getDebutZoneAnalyse(), (Graphics2D)g);        	
        }
         
        if (ScrollableImagePane.this.speedEnabled == true){        
	        g.setColor(Color.GREEN.darker().darker());
	        g.drawOval(ScrollableImagePane.this.getAdjustedXSpeedCircle(),
	        		ScrollableImagePane.this.getAdjustedYSpeedCircle(),
	        		ScrollableImagePane.this. getSpeedCircle(),
	        		ScrollableImagePane.this.getSpeedCircle());
	      }	    
    }
}

/**
 * Draw 360 rays from the center of the disc
 * 
 * @param g2D
 * 			graphical support to draw on
 */
private void draw360(Graphics2D g2D) {

    Long x0 =  new Long(this.getAdjustedXCenter());
    Long y0 =  new Long(this.getAdjustedYCenter());

    for(int x = 0; x < 360; x++){
        Long x1 =  new Long(this.getXValue(x * 4, getSpeedCircle()/ 2 +50) + this.getAdjustedXCenter());
        // x * 1440 / 360 equals x * 4 on the line above, so each ray sits at a step of 4 minutes,
        // that is 1 degree.
        Long y1 =  new Long(this.getAdjustedYCenter() - this.getYValue(x * 1440/360, getSpeedCircle()/ 2 +50));
        
        g2D.drawLine(x0.intValue(),y0.intValue(),x1.intValue(), y1.intValue());
    }     
}

/**
 * Using our both change activité we create a plain curve
 *
 * @param tmp first change activité
 * @param tmp1 second change activité
 * @param g2D graphical support
 * 
 */
private void drawArrondi(ChangementActivite tmp,ChangementActivite tmp1, Graphics2D g2D ){    

    g2D.setColor(this.getColor(tmp.getTypeActivite()));

    float rayon = 0, rayon1 = 0;
    
    float debut = 0;

    float angle = 0;
    
    Long x =  new Long(this.getXValue(tmp.getHeure(), this.getDebutZoneAnalyse() / 2) + this.getAdjustedXCenter());
    Long y =  new Long(this.getAdjustedYCenter() - this.getYValue(tmp.getHeure(), this.getDebutZoneAnalyse() / 2));    
    rayon = (float)this.getDegre(x.intValue(), y.intValue());

    if(tmp1 != null){
        Long x1 =  new Long(this.getXValue(tmp1.getHeure(),this.getDebutZoneAnalyse() / 2) +this. getAdjustedXCenter());
        Long y1 =  new Long(this.getAdjustedYCenter() - this.getYValue(tmp1.getHeure(), this.getDebutZoneAnalyse() / 2));    
    	rayon1 = (float)this.getDegre(x1.intValue(), y1.intValue());
    	// Arc2D uses counter-clockwise degrees, and times run clockwise here, so the sweep is
    	// negative; subtracting 360 keeps it clockwise when the next point has a larger angle.
    	if(rayon1 > rayon){
    		debut= rayon;    
    		angle= (rayon1 - 360 - rayon)  ;
    	}
    	else{
    		debut= rayon;    
    		angle= (rayon1 - rayon )  ;    		
    	}        
    }
    else{
    	
		// With no next change the arc sweeps clockwise to the left side of the dial, which is
		// where minute 0 lies when ajustCirculaire is 0.
		if(rayon  <  180){
        	debut = rayon ;    
        	angle = -(180 + rayon )  ;

		}
		else{  	
        	debut = rayon ;    
        	angle = 180 - rayon  ;
		}
    }    
    int rayonCourbe = 60 * this.zoomFactor;

    
    g2D.setStroke(new BasicStroke(6.0F));
	// The arc lies 60 pixels (times zoom) inside the activity circle so it stays clear of the
	// scanned trace.
	Arc2D arc = new Arc2D.Float(this.getAdjustedXActivityCircle() + rayonCourbe, 
			this.getAdjustedYActivityCircle() + rayonCourbe, 
			this.getActivityCircle() - 2 * rayonCourbe, 
			this.getActivityCircle() - 2 * rayonCourbe, 
			debut, 
			angle, 
			Arc2D.OPEN);
	g2D.draw(arc);
	g2D.setStroke(new BasicStroke(1.0F));
}

/**
 * Trace un soupçon de drapeau pour faciliter la lecture des diagrammes
 * 
 * @param tmp change d'activité a affiche
 * @param g2D surface ou l'on va tracer
 */
private void drawFlagActivite(ChangementActivite tmp, Graphics2D g2D){

	int ajoutDiametre = ScrollableImagePane.this.getHight(tmp.getTypeActivite());
    g2D.setColor(ScrollableImagePane.this.getColor(tmp.getTypeActivite()));

    Long x0 =  new Long(this.getXValue(tmp.getHeure(), ScrollableImagePane.this.getDebutZoneAnalyse() / 2) + ScrollableImagePane.this.getAdjustedXCenter());
    Long y0 =  new Long(ScrollableImagePane.this.getAdjustedYCenter() - ScrollableImagePane.this.getYValue(tmp.getHeure(), ScrollableImagePane.this.getDebutZoneAnalyse() / 2));


    Long x1 =  new Long(ScrollableImagePane.this.getXValue(tmp.getHeure(), ScrollableImagePane.this.getDebutZoneAnalyse()/2 + ScrollableImagePane.this.getAnalysisSize()+3+ajoutDiametre) + ScrollableImagePane.this.getAdjustedXCenter());
    Long y1 =  new Long(ScrollableImagePane.this.getAdjustedYCenter() - ScrollableImagePane.this.getYValue(tmp.getHeure(), ScrollableImagePane.this.getDebutZoneAnalyse()/2 + ScrollableImagePane.this.getAnalysisSize()+3+ajoutDiametre));
    
    g2D.drawLine(x0.intValue(),y0.intValue(),x1.intValue(),  y1.intValue());
    g2D.fillOval(x1.intValue() - 2 ,  y1.intValue() - 2, 8, 8);
}

/**
 * Trace un soupçon de drapeau pour faciliter la lecture des diagrammes
 * 
 * @param g2D surface ou l'on va tracer
 * @param minute minute ou l'on trace le marqueur 
 * @param color couleur du marqueur
 */
private void drawFlag(Graphics2D g2D, int minute, Color color){
    g2D.setColor(color);
    
    Long x0 =  new Long(this.getXValue(minute, ScrollableImagePane.this.getDebutZoneAnalyse() / 2) + ScrollableImagePane.this.getAdjustedXCenter());
    Long y0 =  new Long(ScrollableImagePane.this.getAdjustedYCenter() - ScrollableImagePane.this.getYValue(minute,ScrollableImagePane.this. getDebutZoneAnalyse() / 2));

    Long x1 =  new Long(ScrollableImagePane.this.getXValue(minute, ScrollableImagePane.this.getDebutZoneAnalyse() / 2 + ScrollableImagePane.this.getAnalysisSize() + 30) + ScrollableImagePane.this.getAdjustedXCenter());
    Long y1 =  new Long(ScrollableImagePane.this.getAdjustedYCenter() - ScrollableImagePane.this.getYValue(minute, ScrollableImagePane.this.getDebutZoneAnalyse()/2 + ScrollableImagePane.this.getAnalysisSize() + 30));
    
    g2D.drawLine(x0.intValue(), y0.intValue(),x1.intValue(),  y1.intValue());
    g2D.fillOval(x1.intValue() ,  y1.intValue() , 10, 10);

}

/**
 * Draw a speed period on the speed circle
 *
 * @param g2D
 *
 * @param begin
 * beginning of the period
 * @param end
 * end of the period
 * @param maxHeight
 * radius matching the highest speed
 *
 * @see ScrollableImagePane#drawSpeedArrondi(Graphics2D, int, int, int, int, int) drawing helper
 * 
 */
private void drawSpeed(Graphics2D g2D, int begin, int end, int maxHeight){
    int flagHeight = 15 * this.zoomFactor;


    g2D.setStroke(new BasicStroke(2.0F));

    // -1 marks a click not made yet: only the begin tick is drawn after one click, both ticks
    // after two, and the arc once the speed is known.
    if(begin != -1){
	    Long x0 =  new Long(this.getXValue(begin, this.getSpeedCircle() / 2) + this.getAdjustedXCenter());
	    Long y0 =  new Long(this.getAdjustedYCenter() - this.getYValue(begin, this.getSpeedCircle() / 2));
	    Long x1 =  new Long(this.getXValue(begin, this.getSpeedCircle() / 2 + flagHeight) + this.getAdjustedXCenter());
	    Long y1 =  new Long(this.getAdjustedYCenter() - this.getYValue(begin, this.getSpeedCircle() / 2 + flagHeight));
	    
	    g2D.drawLine(x0.intValue(), y0.intValue(),x1.intValue(),  y1.intValue());
	    
	    if(end != -1){
		    Long x20 =  new Long(this.getXValue(end, this.getSpeedCircle() / 2) + this.getAdjustedXCenter());
		    Long y20 =  new Long(this.getAdjustedYCenter() - this.getYValue(end, this.getSpeedCircle() / 2));
		    Long x21 =  new Long(this.getXValue(end, this.getSpeedCircle() / 2 + flagHeight) + this.getAdjustedXCenter());
		    Long y21 =  new Long(this.getAdjustedYCenter() - this.getYValue(end, this.getSpeedCircle() / 2 + flagHeight));
		    
		    g2D.drawLine(x20.intValue(), y20.intValue(),x21.intValue(),  y21.intValue());
		    
		    if(maxHeight != -1){
			    
		    	this.drawSpeedArrondi (g2D, x1.intValue(), y1.intValue(), x21.intValue(),  y21.intValue(), maxHeight);
			    
			}
	    }
    }
    g2D.setStroke(new BasicStroke(1.0F));
  
}

/**
 * Draw the arc of a speed period between the begin and end points,
 * at the radius matching the highest speed
 *
 * @param g2D a 2D graphical support for drawing
 * @param x x of the begin point
 * @param y y of the begin point
 * @param x1 x of the end point
 * @param y1 y of the end point
 * @param maxHeight radius of the arc
 * 
 */
private void drawSpeedArrondi(Graphics2D g2D,int x, int y, int x1, int y1,  int maxHeight ){    
    float degree = (float)this.getDegre(x, y );
    
    float degree2 = (float)this.getDegre(x1, y1);


    float debut = 0;

    float angle = 0;



    debut = degree ;
    
    if  (degree2 > degree){
        angle= (degree2 - 360 - degree)  ;
    }
    else{
        angle= (degree2 - degree ) ;
    }

    // The bounding box is centred on the speed circle centre with radius maxHeight, so the arc
    // sits at the radius of the highest speed.
    x = this.getAdjustedXSpeedCircle() + ((this.getSpeedCircle() / 2) - maxHeight);
    y = this.getAdjustedYSpeedCircle() + ((this.getSpeedCircle() / 2) - maxHeight);
    
    Arc2D arc = new Arc2D.Float(x, 
    							y, 
    							maxHeight * 2, 
    							maxHeight * 2, 
    							debut, 
    							angle, 
    							Arc2D.OPEN);
    g2D.draw(arc);
    
}


}
