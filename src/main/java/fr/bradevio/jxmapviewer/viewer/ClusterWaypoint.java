/*
 * Describes a group of waypoints that is shown on the map by one button placed at the group's
 * center.
 */
package fr.bradevio.jxmapviewer.viewer;

import java.util.List;

import javax.swing.JButton;

import org.jxmapviewer.viewer.GeoPosition;

public interface ClusterWaypoint {

	GeoPosition getCenter();

	void addWayPoint(TimsWaypoint waypoint);

	JButton getButton();

	int getWayPointCount();

	List<TimsWaypoint> getWaypoint();
	};
