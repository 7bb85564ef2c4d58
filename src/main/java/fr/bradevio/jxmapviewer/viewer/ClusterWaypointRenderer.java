/*
 * Contract for drawing a cluster and its tool tip onto the map's Graphics.
 */
package fr.bradevio.jxmapviewer.viewer;

import java.awt.Graphics2D;

import org.jxmapviewer.JXMapViewer;

public interface ClusterWaypointRenderer {

	void paintCluster(Graphics2D g, JXMapViewer map, ClusterWaypoint w);

	void paintTooltip(Graphics2D g, JXMapViewer map, ClusterWaypoint w);

	}
