/*
 * Holds the waypoints of one cluster and the button that stands for it, keeping the button's icon,
 * count text and tool tip in step with the member list. The constructor needs at least one
 * waypoint, because it reads the first one for the tool tip. A double click on the button either
 * loads history for a lone waypoint's vehicle or zooms the map to fit all members. getCenter
 * recomputes the center from the members on every call, so the center moves as addWayPoint grows
 * the cluster.
 */
package fr.bradevio.jxmapviewer.viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.beans.AbstractBean;
import org.jxmapviewer.viewer.GeoPosition;

import transpo.system.TimsLogger;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * This class can be used as a convenience for creating
 * {@link ClusterWaypoint}s, though they are not required. This implementation is a
 * {@link org.jxmapviewer.beans.AbstractBean JavaBean}.
 * 
 */
public class DefaultClusterWaypoint extends AbstractBean implements ClusterWaypoint
{
	/**
	 * getWaypoint returns this live list, and the painter's clustering and doPaint read it
	 * directly.
	 */
	private List<TimsWaypoint> waypoints;
	private ClusterButton btn;
	/**
	 * Creates a new ClusterWaypoint containing the given waypoints
	 * 
	 * @param waypointArray
	 *            the waypoints of the cluster
	 */
	public DefaultClusterWaypoint(TimsWaypoint...waypointArray)
	{
		// The array is copied into an ArrayList because Arrays.asList gives a fixed-size list and
		// addWayPoint must append to it.
		waypoints = new ArrayList<>(Arrays.asList(waypointArray));

		btn = new ClusterButton();
				
		// With more than one waypoint, the cluster icon is shown with the member count centered
		// over it; a single waypoint shows the plain marker icon. Both cases use the 20x34 size,
		// which the painter relies on to anchor the button.
		if(getWayPointCount()>1){
	        btn.setHorizontalTextPosition(SwingConstants.CENTER);
	        btn.setVerticalTextPosition(SwingConstants.CENTER);
			
			btn.setText(""+getWayPointCount());
			btn.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("images/cluster.png")));
			btn.setSize(20, 34);
			btn.setPreferredSize(new Dimension(20, 34));
		}else{
			btn.setSize(20, 34);
			btn.setPreferredSize(new Dimension(20, 34));
			btn.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("images/standard_waypoint.png")));
		}

		// Removing the margin, content fill and border leaves only the icon and text visible.
		btn.setMargin(new Insets(0,0,0,0));
		btn.setContentAreaFilled(false);
		btn.setBorderPainted(false);
		// Throws IndexOutOfBoundsException when the cluster is built with no waypoints.
		btn.setToolTipText(waypoints.get(0).getHtmlToolTip(false));
		btn.setVisible(true);
		btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					if (waypoints.size() == 1){
						TimsLogger.debug("Loading 1 waypoint "+waypoints.get(0).getHtmlToolTip(false));
						// The array length follows the list size, which is 1 in this branch.
						Integer[] list = new Integer[waypoints.size()];
						int idx = 0;
						for(TimsWaypoint tw:waypoints){
							list[idx] = tw.getGNSSPlace().getVehicleId();
							idx++;
						}
						MainFrameTransport.getInstance().getPnlPositionAgency().loadHistoric(false,list);
					}
					else{
						TimsLogger.debug("Zoom on cluster");
						Set<GeoPosition> track = new HashSet<>();
						for (TimsWaypoint wp:waypoints){
							track.add(wp.getPosition());
						}

						JButton src = (JButton) e.getSource();
						// Assumes the button's parent is the map, which holds once the painter's
						// doPaint has added it.
						JXMapViewer map = (JXMapViewer) src.getParent();
						// Fits all member positions into the view; positions that compare equal
						// collapse into one entry in the set.
						map.zoomToBestFit(track, 0.4);
					}
				}
			}
		});

		btn.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent e)   {
		    }
		});

	}


	@Override
	public ClusterButton getButton(){
		return btn;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public GeoPosition getCenter()
	{
		// A lone waypoint keeps its exact position instead of a recomputed one.
		if(waypoints.size()==1){
			return waypoints.get(0).getPosition();
		}
		
		// Takes the plain arithmetic mean of the latitudes and longitudes, summed in float:
		// members at (10,20) and (12,24) give (11,22).
		float lon = 0;
		float lat = 0;
		for (TimsWaypoint wp:waypoints) {
			lon+=wp.getPosition().getLongitude();
			lat+=wp.getPosition().getLatitude();
		}
		return new GeoPosition(lat/waypoints.size(), lon/waypoints.size());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getWayPointCount()
	{
		return waypoints.size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<TimsWaypoint> getWaypoint()
	{
		return waypoints;
	}
	
	@Override
	public void	addWayPoint(TimsWaypoint waypoint){
		if(waypoints == null){
			waypoints = new ArrayList<TimsWaypoint>();
		}
		waypoints.add(waypoint);

		// After each addition, the tool tip is rebuilt from every member's condensed line, headed
		// by the count and a translated label.
		String tooltip = "<html>"+getWayPointCount()+" "+LanguageTranslator.getString("position.markers")+"<br/>";
		for(TimsWaypoint t:waypoints){
			tooltip+=t.getHtmlToolTip(true)+"<br/>";
			
		}
		tooltip+="</html>";
		btn.setToolTipText(tooltip);
		
		
		// Makes the same icon choice as the constructor; the size set there is kept.
		if(getWayPointCount()>1){
	        btn.setHorizontalTextPosition(SwingConstants.CENTER);
	        btn.setVerticalTextPosition(SwingConstants.CENTER);
			
			btn.setText(""+getWayPointCount());
			btn.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("images/cluster.png")));
			}
		else{
			btn.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("images/standard_waypoint.png")));
		}
	}

	
	
	
	/**
	 * Button that shows its tool tip centered above itself instead of at the mouse pointer.
	 */
	public class ClusterButton extends JButton{
		
		/**
		 * Each createToolTip call overwrites this value before getToolTipLocation returns it.
		 */
		Point toolTipLocation = new Point(100,0);
		    @Override
		    public JToolTip createToolTip() {
		        JToolTip toto =  super.createToolTip();
		        toto.setBorder(new LineBorder(Color.blue));
		        toto.setBackground(Color.lightGray);
		        toto.setTipText(getToolTipText());
		        // center the tool tip horizontally above the button
		        toolTipLocation = new Point(-(int)toto.getPreferredSize().getWidth()/2+getWidth()/2, (int)-toto.getPreferredSize().getHeight()-5);
		        return toto;
		    }

		    @Override
		    public Point getToolTipLocation(MouseEvent e)
		    {
		        // Returning null lets Swing use its default location when there is no tip text.
		        if (getToolTipText(e) == null)
		            return null;
		        // Called only to refresh toolTipLocation for the current text; the tip it creates
		        // here is discarded.
		        createToolTip();
		        return toolTipLocation;
		    }
		
	}
}
