/*
 * Draws the member count as text near the center of a single-waypoint cluster; it draws no tool
 * tip.
 */
package fr.bradevio.jxmapviewer.viewer;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import org.jxmapviewer.JXMapViewer;

public class DefaultClusterWaypointRenderer implements ClusterWaypointRenderer {

	@Override
	public void paintCluster(Graphics2D g, JXMapViewer map, ClusterWaypoint w) {

		// convert geo-coordinate to world bitmap pixel
		Point2D point = map.getTileFactory().geoToPixel(w.getCenter(), map.getZoom());
		
		if(w.getWayPointCount()==1){
			// The offsets put the text 4 pixels left of and 4 pixels above the world-pixel point,
			// so the Graphics must already be translated by the viewport origin.
			int x = (int) point.getX()-10;
			int y = (int) point.getY()-17;
			
			g.drawString(String.valueOf(w.getWayPointCount()), x+6, y+13);
		}
		
		
	}

	@Override
	public void paintTooltip(Graphics2D g, JXMapViewer map, ClusterWaypoint w) {
		
	}

}
