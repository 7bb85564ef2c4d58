package transpo.system.ui.position;

import org.jxmapviewer.viewer.TileFactoryInfo;

/**
 * Tile source of the positions map. Tiles are read as baseURL/zoom/x/y.png, where zoom counts
 * from the whole world (0) down to the most detailed level, so the base may be a tile server or a
 * file: URL of a folder holding tiles in that layout (the carto.server.url setting).
 */
public class TimsTileFactoryInfo extends TileFactoryInfo
{
	public TimsTileFactoryInfo(int minimumZoomLevel, int maximumZoomLevel, int totalMapZoom, int tileSize,
			boolean xr2l, boolean yt2b, String baseURL, String xparam, String yparam, String zparam)
	{
		// All parameters go to the parent unchanged; getTileUrl below builds the URL itself.
		super(minimumZoomLevel, maximumZoomLevel, totalMapZoom, tileSize, xr2l, yt2b, baseURL, xparam, yparam, zparam);
	}

	/**
	 * The viewer's zoom 1 is the most detailed level, so it is turned around against the total
	 * zoom; with a total of 19, viewer zoom 19 asks for the single world tile 0/0/0.
	 */
	@Override
	public String getTileUrl(int x, int y, int zoom)
	{
		// baseURL is joined with "/", so it is given without a trailing slash. With a total of 17,
		// viewer zoom 5 asks for level 12.
		return baseURL + "/" + (getTotalMapZoom() - zoom) + "/" + x + "/" + y + ".png";
	}
}
