/*
 * Builds a per-driver report of daily activity charts: for each driver it loads the days between
 * begin and end, draws each day's activities into a 500 by 40 image with fillGraph, and collects
 * one row per day holding the image under GRAPH and the date under DAY. One driver's rows are
 * passed to loadReport, then cleared so the shared datas collection starts empty for the next
 * driver, and generate runs once after all drivers.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Jour;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

public class DayPrint extends MasterReport {

	
	/**
	 * Reused for every driver rather than reallocated.
	 */
	final Collection<Map<String,?>> datas=new ArrayList<Map<String,?>>();

	
	@Override
	public void process() {
		
		pb.getBar().setMaximum(drivers.size());
		pb.getBar().setMinimum(0);
		
		for(int x=0;x<drivers.size();x++){
			Conducteur currentDriver=drivers.get(x);
			pb.getBar().setString(new StringBuilder(String.valueOf(currentDriver.getNom())).append(" ").append(currentDriver.getPrenom()).toString());
			// The progress bar advances once per driver, not per day.
			pb.getBar().setValue(pb.getBar().getValue()+1);
			
			// Any exception, such as an unparsable activity colour, abandons only the current
			// driver; the loop goes on to the next.
			try{
	
				for(Jour day:BddTransport.getInstance().getJourNew(
						currentDriver.getCleConducteur(),
						begin,
						end,
						1,
						false)){
					
					// Days without activity produce no row.
					if(day.getActivity()==null){continue;}
					
					pb.getBar().setString(
							new StringBuilder(
									String.valueOf(currentDriver.getNom()))
									.append(" ")
									.append(currentDriver.getPrenom())
									.append(" : ")
									.append(day.getDate())
									.toString()
									);
					
					HashMap<String, Object> dayP=new HashMap<String,Object>();
					// The image size matches the width and height passed to fillGraph.
					BufferedImage bi=new BufferedImage(500, 40, BufferedImage.TYPE_INT_RGB);
					Graphics2D g=bi.createGraphics();
					fillGraph(g,day.getActivity(),500,40);
					dayP.put("GRAPH", bi);
	    			dayP.put("DAY", ConversionTime.stringToDateDb(day.getDate()));
	    			datas.add(dayP);
					
				}
				
				// Runs after the driver's day loop. The rows are cleared even if an exception
				// is thrown, so they never carry over to the next driver.
				loadReport(currentDriver, new JRMapCollectionDataSource(datas));
				datas.clear();
				
			}catch (Exception e) {e.printStackTrace();}finally{datas.clear();}		
			

			
		}
		
	    generate();

	}

	/**
	 * Draws a 24-hour timeline across the width, 1440 minutes wide, then one bottom-aligned bar
	 * per activity. With width 500 a minute is about 0.347 pixels and an hour about 20.8.
	 */
	public void fillGraph(Graphics g, Vector<ActiviteConducteur> act,int width,int height){

		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
	
		float minuteWidth=width/1440f;
		int dayHeight=height;	
		
		g.setColor(Color.black);
		g.setFont(g.getFont().deriveFont(9.0f));
		g.setColor(Color.lightGray);
		//demi-heures
		for(int x=0;x<24;x++){			
			// Half-hour guides, e.g. hour 1 gives (int)(20.83 + 10.42) = 31; lines taller than the
			// image are clipped by the graphics context.
			int xPos=(int) ((x*minuteWidth*60)+(30*minuteWidth));
			g.drawLine(xPos,0,xPos,7*dayHeight);
		}
		
		//bandeau heure & plein
		g.setColor(Color.BLACK);
		for(int x=0;x<=24;x++){
			int xPos=(int) (x*minuteWidth*60);
			if(x==0){
				g.drawString("0",xPos,10);
			}else if(x==24){
				// The last label is shifted 10 pixels left so it stays inside the width.
				g.drawString("24",xPos-10,10);
			}else{
				g.drawString(String.valueOf(x),xPos-2,10);
			}
			g.drawLine(xPos,15,xPos,7*dayHeight);
		}
		
		g.drawLine(0,dayHeight,(int)(24*minuteWidth),dayHeight);
		
		if(act==null){return;}
		
		for(ActiviteConducteur tmp:act){
			
			
			// The colour string is parsed as a decimal RGB integer; a non-numeric value throws
			// NumberFormatException to the caller.
			g.setColor(new Color(Integer.parseInt(tmp.getCouleur())));
			
			//hauteur de la barre selon le type d'activité
			int hauteur=8;
			// Bar height by activity type: 1 gives 20, 2 or 6 gives 15, 3 or 5 gives 11, 4 or 7
			// gives 5, any other 8.
			if(tmp.getCleType()==1){
				hauteur=20;
			}
			
			if(tmp.getCleType()==2 || tmp.getCleType()==6){
				hauteur=15;
			}
			
			if(tmp.getCleType()==3 || tmp.getCleType()==5){
				hauteur=11;
			}
			
			if(tmp.getCleType()==4 || tmp.getCleType()==7){
				hauteur=5;
			}		
			
			int begin=(int)(tmp.getHeureDebut()*minuteWidth);		
			//alignés en bas
			int top=dayHeight-hauteur;			
			// A zero-length activity is still drawn one pixel wide.
			int w=(tmp.getDuree()*minuteWidth)==0?1:(int)(tmp.getDuree()*minuteWidth);			
			int h=hauteur;
			
			g.fillRect(begin,top,w,h);
			
			//si c'est une manual input
			if(tmp.isManualInput()){
				// Manually entered activities get a 2-pixel black strip 5 pixels above the bar.
				g.setColor(Color.BLACK);
				g.fillRect(begin, top-5, w, 2);
			}			
		}
		
	}
}
