package transpo.system.ui.views;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.ToolTipManager;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

public class GraphJour extends JPanel implements MouseMotionListener, MouseWheelListener, Printable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Pixels per minute, set on each paint from the width divided by 1440. For example, a width of
	 * 1440 gives 1.0 and a width of 720 gives 0.5.
	 */
	public float minuteWidth = 0;//most important data, represent the width of minute in pixel for the graphic printing
	public int dayHeight = 0;
	
	Vector<ActiviteConducteur> activites = new Vector<ActiviteConducteur>();//the table of activity represent by this graphic
	Vector<ActiviteConducteur> selected = new Vector<ActiviteConducteur>();
	int dayKm = 0;
	int dayDriving = 0;
	
	
	public GraphJour()
	{
		super();
		ToolTipManager.sharedInstance().registerComponent(this);
		ToolTipManager.sharedInstance().setInitialDelay(10);
		ToolTipManager.sharedInstance().setReshowDelay(10);
		ToolTipManager.sharedInstance().setDismissDelay(10000);
		addMouseWheelListener(this);
	}
	public GraphJour(String tableActivite)
	{
		super();
		ToolTipManager.sharedInstance().registerComponent(this);
		ToolTipManager.sharedInstance().setInitialDelay(10);
		ToolTipManager.sharedInstance().setReshowDelay(10);
		ToolTipManager.sharedInstance().setDismissDelay(10000);
		addMouseWheelListener(this);
		
	}
	
	public Vector<ActiviteConducteur> getJour()
	{
		return activites;
	}
	
	/**
	 * method to cut this truckDay at heureFin and return the first part
	 * @param heureFin
	 * @return Vector that contain every activity between heureFin and the beginning of this day;
	 * activities overlapping heureFin are modified so that they end at heureFin
	 */
	public Vector<ActiviteConducteur> getActiviteAvant(int heureFin){
		Vector<ActiviteConducteur> retour = new Vector<ActiviteConducteur>();
		for (ActiviteConducteur act : activites){
			
			if (act.getHeureFin()<=heureFin)
				retour.add(act);
			else if (act.getHeureDebut() < heureFin){
				act.setHeureFin(heureFin);
				act.setDuree(act.getHeureFin() - act.getHeureDebut());
				retour.add(act);
			}
		}
		return retour;
	}
	
	/**
	 * returns every activity ending after heureDebut; activities overlapping heureDebut
	 * are modified so that they start at heureDebut
	 * @param heureDebut
	 * @return
	 */
	public Vector<ActiviteConducteur> getActiviteApres(int heureDebut)
	{
		Vector<ActiviteConducteur> retour = new Vector<ActiviteConducteur>();
		for (ActiviteConducteur act : activites){
			if (act.getHeureDebut()>=heureDebut)
				retour.add(act);
			else if (act.getHeureFin() > heureDebut){
				act.setHeureDebut(heureDebut);
				act.setDuree(act.getHeureFin() - act.getHeureDebut());
				retour.add(act);
			}
		}
		return retour;
	}
	
	/**
	 * 
	 * this method return the minute where the pixel X is in.
	 * @param x the pixel on the abscissa
	 * @return the minute where the pixel is (in int).
	 */
	public  int getMinute(int x){
		// Before the first paint minuteWidth is 0, so the division gives infinity and the cast
		// returns Integer.MAX_VALUE.
		return (int) (x/minuteWidth);
	}
	
	
	public float getMinuteWidth(){
		return minuteWidth;
	}

	public void mouseDragged(MouseEvent arg0) {
	}

	public void mouseMoved(MouseEvent e) {
		setToolTipText(null);
		//on vérifie que le curseur est sur une activité pour afficher le tootltip qui convient
		if (activites == null)
			return;
	
		if (activites.size() == 0)
		{
			setToolTipText(null);
			return;
		}
		
		
		int X = e.getX();
		int Y = e.getY();
		
		boolean toolTipAdded = false;
		for (ActiviteConducteur activite : activites){
		
			int h_debut = (int) (activite.getHeureDebut() * minuteWidth);
			int h_fin = (int) (activite.getHeureFin() * minuteWidth);
			int hauteur = hauteur(activite.getCleType());
			// The hit area spans from the activity's bar top down to the panel bottom. If several
			// activities match, the last one in the list sets the tooltip.
			if (X >= h_debut && X <= h_fin && Y >=  (dayHeight - hauteur)){
				
				// Type 1 is shown as driving: its kilometres are shared out by time. For example,
				// 90 of 180 driving minutes on a 300 km day shows 150 km. If dayDriving is 0, the
				// float division gives a non-finite ratio.
				if(activite.getCleType()==1 && dayKm != 0){
					//activité de conduite et le parser a géré les kilomètres
					TimsLogger.debug("" + activite.getDuree() + " " + dayKm);
					float ratio = ((float)activite.getDuree())/dayDriving;
					int actKm = (int) (ratio * dayKm);
					setToolTipText(LanguageTranslator.getString("graphic.driving.toolTip", ConversionTime.heureIntToString(activite.getHeureDebut(),"h"), ConversionTime.heureIntToString(activite.getHeureFin(),"h"), ConversionTime.heureIntToString(activite.getDuree(),"h"), activite.getDescription(), String.valueOf(actKm)));

				}else{
					setToolTipText(LanguageTranslator.getString("graphic.activity.toolTip", ConversionTime.heureIntToString(activite.getHeureDebut(),"h"), ConversionTime.heureIntToString(activite.getHeureFin(),"h"), ConversionTime.heureIntToString(activite.getDuree(),"h"), activite.getDescription()));
				}
				
				
				toolTipAdded = true;
			}
			
			
		}
		//if the cursor is not on an activity, there is no tooltip
		if (!toolTipAdded)
			setToolTipText(null);
		
	    
	    
	}
	
	public ActiviteConducteur getActivite(int x)
	{
		for (ActiviteConducteur activite : activites)
		{
			if(x >= (activite.getHeureDebut() * minuteWidth))
			{
				if (x <= (activite.getHeureFin() * minuteWidth))
				{
					return activite;
				}
			}
		}
		return null;
	}
	
	
	public void paint(Graphics g){
		
		int height = getHeight();
		int width = getWidth();

		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		
		// Called on every paint, so the same listener is added again each time.
		this.addMouseMotionListener(this);
		
		// Recomputed from the current width on every paint, so zooming only needs a size change.
		minuteWidth	 = width/(24.f*60);
		dayHeight = height;
		
		g.setColor(Color.black);
		
		//we print the graduation linked to the hours
		for (int x = 0; x <= 24 ; x++)
		{
			// Hour x falls at x*60 minutes; the hour labels are shifted left so they stay centred,
			// and the last one stays inside the panel.
			int xPos = (int) (x*minuteWidth*60);
			if (x==0)
			{
				g.drawString("0", xPos, 10);
			}
			else if (x == 24)
			{
				g.drawString("24", xPos-14, 10);
			}
			else
			{
				g.drawString(String.valueOf(x), xPos-4, 10);
			}
			g.drawLine(xPos, 15, xPos, 7*dayHeight);
		}
		// Half-hour lines only appear when the width is over 1100 pixels, and quarter-hour lines
		// when it is over 1600.
		if (width > 1100)
		{
			g.setColor(Color.lightGray);
			for (int x = 0; x < 24; x++)
			{
				int xPos = (int)((x * minuteWidth * 60) + (30*minuteWidth));
				g.drawLine(xPos, 0, xPos, 7*dayHeight);
			}
		
		}
		if (width > 1600)
		{
			g.setColor(new Color(240,240,240));
			for (int x = 0; x < 24; x++)
			{
				int xPos = (int)((x * minuteWidth * 60) + (15*minuteWidth));
				g.drawLine(xPos, 0, xPos, 7*dayHeight);
				xPos = (int) (xPos + (30*minuteWidth));
				g.drawLine(xPos, 0, xPos, 7*dayHeight);
			}
		}
				
		g.setColor(Color.BLACK);
		// This baseline uses 24 minutes rather than 1440, so it spans only a short part of the
		// panel.
		g.drawLine(0, dayHeight, (int)(24.0f *minuteWidth), dayHeight);
		
		
		affichage(g, dayHeight);
		
	}
	
	
	
	private void affichage(Graphics g, int PosY)
	{
		//we print every activity in it good color and good height
		if (activites == null)
			return;
		if (activites.size() == 0)
			return;

		for (ActiviteConducteur tmp : activites)
		{
			// getCouleur() must be a decimal integer string; anything else throws
			// NumberFormatException and stops painting at that activity.
			g.setColor(new Color(Integer.parseInt(tmp.getCouleur())));
			
			int beginX = (int) (tmp.getHeureDebut()  * minuteWidth);
			int beginY = dayHeight - hauteur(tmp.getCleType());
			// A zero-length activity is still drawn one pixel wide so it stays visible.
			int widthAct = (tmp.getDuree()  * minuteWidth ==0)?1:(int)(tmp.getDuree()  * minuteWidth);
			int hightAct = hauteur(tmp.getCleType());
			
			g.fillRect(beginX, beginY, widthAct, hightAct);
			
			// Manually entered activities get a black bar 5 pixels above their top.
			if (tmp.isManualInput())
			{
				g.setColor(Color.BLACK);
				g.fillRect(beginX, beginY - 5, widthAct, 2);
			}
		}
			
	}
	
	/**
	 * print method that we override for print the graphic
	 */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException
	{
		// Only one page is printed, and nothing at all when there are no activities.
		if ((pageIndex > 0) || (activites == null) || (activites.size() == 0))
			return NO_SUCH_PAGE;
		
		Graphics2D g2 = (Graphics2D)g;
		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

		// The step is kept exact so hour lines match the per-minute scale used for the bars.
		float pasV = (float) pageFormat.getImageableWidth()/24;//define the amplitude in ordinate between two hours
		// Fixed baseline height on paper; the bars rise from it by hauteur().
		int pasH = 45; //define the altitude where the activity will be drawn in

		float valUnitaire = (float)pageFormat.getImageableWidth()/1440;//corresponds to the value of a minute in the paper world

		g.setColor(Color.black);
		g.drawString("0",0,10);
		g.drawLine(0,15,0,pasH);
		for (int i = 1; i < 24; i++)
		{
			g.drawString(String.valueOf(i),(int)(i*pasV)-4,10);
			g.drawLine((int)(i*pasV),15,(int)(i*pasV),pasH);
		}
		g.drawString("24",(int)(24*pasV)-12,10);
		g.drawLine((int)(24*pasV),15,(int)(24*pasV),pasH);

		g.setColor(Color.BLACK);
		g.drawLine(0, pasH, (int)(24*pasV), pasH);

		for (ActiviteConducteur tmp : activites)
		{
			g.setColor(new Color(Integer.parseInt(tmp.getCouleur())));
			
			int beginX = (int) (tmp.getHeureDebut()  * valUnitaire);
			int beginY = pasH - hauteur(tmp.getCleType());
			int widthAct = (tmp.getDuree()  * valUnitaire ==0)?1:(int)(tmp.getDuree()  * valUnitaire);
			int hightAct = hauteur(tmp.getCleType());
			
			g.fillRect(beginX, beginY, widthAct, hightAct);
			
			if (tmp.isManualInput())
			{
				g.setColor(Color.BLACK);
				g.fillRect(beginX, beginY - 5, widthAct, 2);
			}
		}
		
		
		return PAGE_EXISTS;
	}
	
	/**
	 * In fact this method return only the altitude where the activity will be drawn in
	 * @param activite the identifier of the type of the activity
	 * @return the altitude in pixel
	 */
	int hauteur(int activite )
	{
		if (activite==1) 
			return 20;
		if (activite==2) 
			return 15;
		if (activite==3) 
			return 11;
		if (activite==4) 
			return 5;
		if (activite==5) 
			return 11;
		if (activite==6) 
			return 15;
		if (activite==7) 
			return 5;
		return 8;
	}
	
	/**
	 * take all the parameters of the graphic
	 */
	public void initialiser(Vector<ActiviteConducteur> activites, int dayKm, int dayDriving){
		this.activites = activites;
		this.dayKm = dayKm;
		this.dayDriving = dayDriving;
		repaint();
	}
	
	/**
	 * Assumes the parent is a JViewport; any other parent throws ClassCastException.
	 */
	public void mouseWheelMoved(MouseWheelEvent e) {
		TimsLogger.verbose("on entre dans mouse wheel");

		//we get the way the user want to zoom : - for zooming and + for dezooming
		int notches = e.getWheelRotation();

		//recalculation of the size of the graphic
		int ratio = -notches * 100;
		//we create a new graphic more or less large 
		int finalWidth = getWidth() + ratio;
		if (finalWidth <= 0)
			return;

		//we replace the point of view
		int mouseX = e.getX();
		// The point under the cursor is scaled into the new width and the view is shifted so it
		// stays under the cursor. For example, at x=500 going from 1000 to 1100 wide, it moves to
		// 550.
		int finalPosition = (mouseX * finalWidth) / getWidth();

		double viewPosition = ((JViewport) getParent()).getViewPosition().getX();

		int interval = mouseX - (int) viewPosition;
		int finalViewPosition = finalPosition - interval;

		//modificaton of the Swing
		this.setSize(new Dimension(finalWidth, getHeight()));
		this.setPreferredSize(new Dimension(finalWidth, getHeight()));

		((JViewport) (getParent())).setViewPosition(new Point(finalViewPosition, 0));
	}


}
