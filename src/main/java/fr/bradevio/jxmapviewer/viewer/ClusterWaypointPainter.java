/*
 * Groups waypoints into clusters by distance and shows each cluster as a Swing button on the map,
 * with a text label above each single-waypoint cluster. setWaypoints and every zoom change call
 * sortWaypoints. sortWaypoints discards the previous clusters and their buttons, then puts each
 * waypoint into the first existing cluster whose center is within currentClusterResolution, or
 * starts a new cluster. On each repaint, doPaint reads the cluster set, moves each button to its
 * cluster's center and adds the button to the map. The painter also listens to mouse events on the
 * buttons it creates, and to the map's property changes so it can follow the zoom.
 */
package fr.bradevio.jxmapviewer.viewer;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;

import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.painter.AbstractPainter;

import transpo.system.TimsLogger;
import transpo.system.util.Fonctions;

/**
 * Painter that groups waypoints into clusters
 * 
 * @param <W> Waypoint Type
 */
public class ClusterWaypointPainter<W extends TimsWaypoint> extends AbstractPainter<JXMapViewer> 
		implements  PropertyChangeListener, MouseListener, MouseMotionListener
{

	private ClusterWaypointRenderer renderer = new DefaultClusterWaypointRenderer();

	/** Holds the waypoints. */
	private Set<W> waypoints = new HashSet<W>();

	/** The waypoint that is currently "selected" (i.e. active or focused). */
	private W selected = null;

	/**
	 * sortWaypoints rebuilds this set from scratch, and this painter registers itself as a mouse
	 * listener on each element's button.
	 */
	private Set<ClusterWaypoint> clusterWaypoints = new HashSet<ClusterWaypoint>();

    /**
     * Cluster radius at zoom 1; propertyChange scales it by 2^(zoom-1).
     */
    private float defaultClusterResolutionAtZoom1 = 9.0f;


    /**
     * This radius applies until the first zoom event arrives; it is compared against the results
     * of Fonctions.getDistanceBetweenGnssPosition.
     */
    private float currentClusterResolution = 2000.0f;

	/** Number of pixels to inset the waypoint. */
	private final int INSET = 4;

	public ClusterWaypointPainter() {
		super();
		setAntialiasing(true);
		// The painter is not cacheable, so doPaint runs on every repaint and the buttons follow
		// the map when it is panned.
		setCacheable(false);
	}

	/**
	 * Set the renderer used for this painter
	 */
	public void setRenderer(ClusterWaypointRenderer r) {
		renderer = r;
	}

	public Set<ClusterWaypoint> getClusters(){
		return Collections.unmodifiableSet(clusterWaypoints);
	}
	
	/**
	 * Set the waypoints
	 * @param waypoints A set of waypoints to use
	 */
	public void setWaypoints(Set<? extends W> waypoints) {
		// The waypoints are copied into this painter's own set, so later changes to the caller's
		// set do not affect the clusters; they are then regrouped at once.
		this.waypoints.clear();
		this.waypoints.addAll(waypoints);
		sortWaypoints();
	}

	private void sortWaypoints() {
		// Old buttons are detached and removed from the map first. Otherwise they would stay on
		// screen and keep notifying this painter after their clusters are gone.
		for (ClusterWaypoint old : clusterWaypoints) {
			JButton oldButton = old.getButton();
			oldButton.removeMouseListener(this);
			oldButton.removeMouseMotionListener(this);
			Container parent = oldButton.getParent();
			if (parent != null) {
				parent.remove(oldButton);
				parent.repaint();
			}
		}
		clusterWaypoints.clear();
		// Grouping is greedy, so the result depends on the HashSet iteration order. A cluster's
		// center also moves as members join, so later waypoints are compared with the updated
		// mean.
		for (TimsWaypoint wp : waypoints) {
			
			ClusterWaypoint cwp = getCluster(wp);
			if(cwp==null){
				// waypoint cannot join any cluster: start a new one
				ClusterWaypoint toAdd = new DefaultClusterWaypoint(wp);
				toAdd.getButton().addMouseListener(this);
				toAdd.getButton().addMouseMotionListener(this);
				clusterWaypoints.add(toAdd);
			}else
				cwp.addWayPoint(wp);
			
		}

		TimsLogger.debug("CWPainter.sortWaypoints# "+waypoints.size()+" waypoints sorted in "+clusterWaypoints.size()+" clusters");
	}

	/**
	 * Returns the first cluster whose current center is strictly closer than
	 * currentClusterResolution, or null when none is close enough, including when there are no
	 * clusters yet.
	 */
	private ClusterWaypoint getCluster(TimsWaypoint wp) {
		for (ClusterWaypoint cwp:clusterWaypoints) {
			float distance = Fonctions.getDistanceBetweenGnssPosition((float) cwp.getCenter().getLatitude(), (float) cwp.getCenter().getLongitude(),
					(float) wp.getPosition().getLatitude(), (float) wp.getPosition().getLongitude());
			TimsLogger.debug("#CWPainter.getCluster# distance between "+wp.getHtmlToolTip(true)+" and "+cwp.getCenter().toString()+" = "+distance);
			if(distance<currentClusterResolution){
				return cwp;
			}
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doPaint(Graphics2D g, JXMapViewer map, int width, int height) 
	{
		// Shifting by the viewport origin lets the label below be drawn in the world pixel
		// coordinates that geoToPixel returns.
		Rectangle viewportBounds = map.getViewportBounds();
		g.translate(-viewportBounds.getX(), -viewportBounds.getY());

		Font oldFont = g.getFont();
		// The label font is the current font at 80% of its size, made bold; a 12 pt font gives 9.6
		// pt.
		Font regFont =  oldFont.deriveFont(oldFont.getSize()*0.8f)
						.deriveFont(oldFont.getStyle()|Font.BOLD);

		
		g.setFont(regFont);
		FontMetrics metrics = g.getFontMetrics(regFont);
		int txtH = metrics.getHeight();
			
		for(ClusterWaypoint w:getClusters())
		{
			// convert geo-coordinate to world bitmap pixel
			Point2D point = map.getTileFactory().geoToPixel(w.getCenter(), map.getZoom());
				
			Rectangle rectangle = map.getViewportBounds();
			// Buttons are components, so they are placed in viewport coordinates, unlike the
			// drawing on the translated Graphics.
			int buttonX = (int)(point.getX()-rectangle.getX());
			int buttonY = (int)(point.getY()-rectangle.getY());

			JButton button = w.getButton();
			// Anchors the button's bottom center on the cluster center: a 20x34 button at viewport
			// point (200,150) goes to (190,116).
			button.setLocation(buttonX-(button.getWidth()/2), buttonY-button.getHeight());
			// The button is added on every paint so that the buttons of newly built clusters
			// become children of the map. The double-click zoom in DefaultClusterWaypoint casts
			// the button's parent to the map.
			map.add(button);
			
			if(w.getWaypoint().size()==1)
			{
				TimsWaypoint waypoint = w.getWaypoint().get(0);
				String text = waypoint.getVehicle();
	
				int txtW = metrics.stringWidth(text)+2;
				// The white box is centered on the point and sits directly on top of the button.
				// Its top is one button height plus one text line above the point, and it is 4
				// pixels wider than the measured text.
				int rectX = (int)point.getX()-txtW/2-2;
				int rectY = (int)point.getY()-button.getHeight()-txtH;
					
				int txtX = (int)point.getX()-txtW/2; 
				int txtY = (int)point.getY()-button.getHeight()-2;
					
				TimsLogger.debug(text+" measure "+txtW+" "+txtH+" ");
					
				g.setColor(Color.WHITE);
				g.fillRoundRect(rectX, rectY, txtW+4, txtH, 10,10);

				g.setColor(Color.BLACK);
				g.drawString(text, txtX, txtY);
			}
		}

		// Restores the font and the translation so later painters get the Graphics unchanged.
		g.setFont(oldFont);
		g.translate(viewportBounds.getX(), viewportBounds.getY());
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only zoom changes cause a regroup; other map properties are ignored.
		if(evt.getPropertyName().equals("zoom")){
			// The new value is read through its string form, so an Integer zoom parses as well as
			// a Float.
			float zoom = Float.parseFloat(evt.getNewValue().toString());
			// cluster resolution doubles with each zoom level
			currentClusterResolution = defaultClusterResolutionAtZoom1*(float)Math.pow(2,(zoom-1));
			TimsLogger.debug("#CWPainter.propertyChange# zoomChanged from "+evt.getOldValue()+" "+evt.getNewValue()
					+" => new cluster resolution is "+currentClusterResolution);
			sortWaypoints();
		}
	}


	@Override
	public void mouseDragged(MouseEvent e) {
		
	}

	@Override
	public void mouseMoved(MouseEvent evt) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// sortWaypoints registers this listener on cluster buttons, so the source is expected to
		// be a JButton.
		JButton src = (JButton) e.getSource();
		TimsLogger.debug("You clicked on "+src.getToolTipText());
	}

	@Override
	public void mousePressed(MouseEvent e) {
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		TimsLogger.debug("entering");

	}

	@Override
	public void mouseExited(MouseEvent e) {
		TimsLogger.debug("exiting");
		
	}

}
