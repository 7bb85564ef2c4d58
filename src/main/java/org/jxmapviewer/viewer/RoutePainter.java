package org.jxmapviewer.viewer;

import fr.bradevio.data.bdd.GNSSPlace;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;

import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.painter.Painter;

/**
 * Draws the route of one vehicle's day on the map: its points joined in their order, in the
 * given colour.
 */
public class RoutePainter implements Painter<JXMapViewer>
{
	private DayTrack dayTrack;
	private Color color;

	public RoutePainter(DayTrack dayTrack, Color color)
	{
		this.dayTrack = dayTrack;
		this.color = color;
	}

	public void paint(Graphics2D g, JXMapViewer map, int width, int height)
	{
		// Works on a copy, so the translation, stroke and hints do not carry over to later
		// painters; the copy is disposed at the end.
		g = (Graphics2D) g.create();
		// Points are placed in world pixels, so the graphics follow the part of the world in view.
		Rectangle viewport = map.getViewportBounds();
		g.translate(-viewport.x, -viewport.y);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// A dark wide line under the coloured one keeps the route visible on any background.
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(4));
		drawRoute(g, map);
		g.setColor(color);
		g.setStroke(new BasicStroke(2));
		drawRoute(g, map);

		g.dispose();
	}

	/**
	 * Each point is projected at the current zoom. A track with fewer than two points draws
	 * nothing.
	 */
	private void drawRoute(Graphics2D g, JXMapViewer map)
	{
		Point2D last = null;
		for (GNSSPlace place : dayTrack.getTrack())
		{
			Point2D point = map.getTileFactory().geoToPixel(new GeoPosition(place.getLatitude(), place.getLongitude()), map.getZoom());
			// The first point only sets the start of the next segment.
			if (last != null)
				g.drawLine((int) last.getX(), (int) last.getY(), (int) point.getX(), (int) point.getY());
			last = point;
		}
	}
}
