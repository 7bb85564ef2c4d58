package transport.report;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.util.Properties;

import net.sf.jasperreports.engine.JRChart;
import net.sf.jasperreports.engine.JRChartCustomizer;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.XYSeriesLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer3D;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.TextAnchor;

/**
 * personnalise le rendu du graphique de suivi des heures
 */
public class HourFollowingGraphRenderer implements JRChartCustomizer {
	/**
	 * les différents types de ligne possibles sur les graphs
	 */
	public enum LineClass {
		/**
		 * Values are matched against the "line.class" property text ignoring case, so "Spline" and
		 * "SPLINE" both select SPLINE.
		 */
		SPLINE("spline"), STRAIGHT("straight");;

		/** le nom de propriété associé à l'enum **/
		private final String name;

		/**
		 * initialise un type de ligne à partir de sa propriété
		 * 
		 * @param name
		 *            la propriété associée
		 */
		private LineClass(String name) {
			this.name = name;
		}

		/**
		 * teste l'égalité par rapport à un nom
		 * 
		 * @param name
		 *            le type de ligne à comparer
		 * @return si c'est la même
		 */
		public boolean equals(String name) {
			// This overloads rather than overrides equals, so it is only chosen when the argument
			// is statically a String; a null name gives false.
			return toString().equalsIgnoreCase(name);
		}

		/**
		 * affichage de la propriété
		 */
		@Override
		public String toString() {
			return name;
		}
	}

		/**
		 * propriété des séries formatté
		 */
		public enum Option {
			/** le nom de la série **/
			SERIES_NAME("series.name"),
			/** l'ordre d'apparition dans le graphique **/
			SERIES_ORDER("series.order"),
			/** si on affiche la légende **/
			SERIES_LEGEND("series.legend"),
			/** la couleur de la série **/
			SERIES_COLOUR("series.colour"),
			/** le shape courant **/
			SHAPE_CLASS("shape.class"),
			/** la taille des shapes **/
			SHAPE_SIZE("shape.size"),
			/** si on affiche les shapes **/
			SHAPE_SHOWN("shape.shown"),
			/** le type de ligne courant **/
			LINE_CLASS("line.class"),
			/** l'épaisseur de la ligne **/
			LINE_SIZE("line.size"),
			/** si on affiche les lignes entre les shapes **/
			LINE_SHOWN("line.shown")
				;

		/** la chaine de propriétées utilisée dans le graph**/
		private final String name;

		/**
		 * initialise une propriété à partir de sa chaine de propriétées
		 * @param property la propriété associée
		 */
		Option(String property) {
			// The key strings here are the left-hand sides expected in the "key=value;key=value"
			// configuration parsed by SeriesConfiguration.
			name = property;
		}

		/**
		 * affichage de l'option
		 */
		@Override
		public String toString() {
			return name;
		}

	}
		/**
		 * classe pour les séries utilisables dans le graph
		 */
		private class SeriesConfiguration implements Comparable<SeriesConfiguration> {

			/** les propriétées de la série */
			private Properties properties = new Properties();

			/**
			 * créé la série à partir d'une chaine de paramètres séparé par des ;
			 * @param configuration les paramètres
			 */
			public SeriesConfiguration(String configuration) {
				parse(configuration);
			}

			/**
			 * renvoie le renderer jfreechart pour cette serie
			 * @param indexSeries l'index de la série (0 pour la première, 1 pour la deuxiéme)
			 * @return le renderer jfreechart
			 */
			public CategoryItemRenderer createRenderer(int indexSeries) {
				CategoryItemRenderer renderer = null;

				// Every series gets a stacked 3D bar renderer, so shape and stroke settings only
				// take effect if that renderer draws them.
				renderer = new StackedBarRenderer3D();
				if (getShapesVisible()) {
					Shape shape = getSeriesShape();
					renderer.setSeriesShape(indexSeries, shape);
				}
				if (getLinesVisible()) {
					renderer.setSeriesStroke(indexSeries, getSeriesStroke());
				}
				// These paints are fixed by series index and ignore both indexSeries and the
				// configured series colour; indexes beyond 7 fall back to the renderer's default
				// paint.
				renderer.setSeriesPaint(0, new Color(0, 153, 0));
				renderer.setSeriesPaint(1, new Color(205, 52, 0));
				renderer.setSeriesPaint(2, new Color(205, 52, 0));
				renderer.setSeriesPaint(3, new Color(144, 0, 0));
				renderer.setSeriesPaint(4, new Color(0, 253, 0));
				renderer.setSeriesPaint(5, new Color(255, 102, 0));
				renderer.setSeriesPaint(6, new Color(255, 102, 0));
				renderer.setSeriesPaint(7, new Color(204, 0, 0));
				// Font and label position are applied to each renderer created, so calling this
				// for several series keeps only the per-index font on each one.
				renderer.setSeriesItemLabelFont(indexSeries, new Font("Arial",Font.ITALIC,8));
				renderer.setPositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12,TextAnchor.BASELINE_CENTER));
				

				return renderer;
			}



			/**
			 * renvoie le nom associé à la série
			 * @return le nom associé à la série
			 */
			public String getSeriesName() {
				return getProperty(Option.SERIES_NAME.toString(), "unknown");
			}

			/**
			 * renvoie le "shape" jfree à associer à cette série
			 * @return la forme définie dans jfree
			 */
			private Shape getSeriesShape() {
				Shape[] shapes = DefaultDrawingSupplier.createStandardSeriesShapes();
				// The default is index 1 of the standard shapes, which matches the CIRCLE default
				// read just below; any unrecognised name also ends up here.
				Shape main = shapes[1];

				String shape = getProperty(Option.SHAPE_CLASS.toString(), ShapeClass.CIRCLE.toString());
				// en fonction de la forme,
				if (ShapeClass.SQUARE.equals(shape)) {
					main = shapes[0];
				} else if (ShapeClass.TRIANGLE.equals(shape)) {
					main = shapes[2];
				} else if (ShapeClass.DIAMOND.equals(shape)) {
					main = shapes[3];
				}
				return main;
			}

			/**
			 * retourne le stroke
			 * @return le stroke de la série
			 */
			private BasicStroke getSeriesStroke() {
				// The width comes from "line.size" and is 4.0 when absent; a non-numeric value
				// throws NumberFormatException here.
				return new BasicStroke(getPropertyFloat(Option.LINE_SIZE.toString()), BasicStroke.CAP_ROUND,
				  BasicStroke.JOIN_ROUND, 1.0f, null ,0);
			}

			/**
			 * renvoie la couleur associée à la série
			 * @return la couleur associée à la série
			 */
			private Color getSeriesColour() {
			  String colour = getProperty(Option.SERIES_COLOUR.toString(), "0,0,255");
			  // The value must hold at least three comma-separated integers, for example
			  // "0,153,0"; fewer parts throw ArrayIndexOutOfBoundsException, extra parts are
			  // ignored, and a component outside 0-255 makes Color throw.
			  String[] values = colour.split(",");
			  int[] color = new int[3];
			  for (int i = 0;i < color.length;i++) {
				  color[i] = Integer.parseInt(values[i]);
			  }

			  return new Color(color[0], color[1], color[2]);
			}

			/**
			 * renvoie l'ordre d'affichage des séries
			 * @return l'ordre d'affichage des séries
			 */
			private int getOrder() {
				return getPropertyInt(Option.SERIES_ORDER.toString());
			}

			/**
			 * dis si la légende de la série est visible
			 * @return si la légende de la série est visible
			 */
			private boolean getLegendVisible() {
				return getPropertyBoolean(Option.SERIES_LEGEND.toString());
			}

			/**
			 * dis si la série est montrée avec des shapes
			 * @return si la série est montrée avec des shapes
			 */
			private boolean getShapesVisible() {
				return getPropertyBoolean(Option.SHAPE_SHOWN.toString());
			}

			/**
			 * dis si la forme est avec ou sans ligne
			 * @return si la forme est avec ou sans ligne
			 */
			private boolean getLinesVisible() {
				return getPropertyBoolean(Option.LINE_SHOWN.toString());
			}

			/**
			 * renvoie la valeur d'une propriété
			 * @param property le nom de la propriété
			 * @param aDefault la valeur si la propriété est absente
			 * @return sa valeur
			 */
			private String getProperty(String property, String aDefault) {
				return getProperties().getProperty(property, aDefault);
			}

			/**
			 * renvoie la valeur d'une propriété sous forme d'entier (valeur par défaut 0)
			 * @param property le nom de la propriété
			 * @return sa valeur
			 */
			private int getPropertyInt(String property) {
				// A missing order is read as 0, so series without "series.order" all count as
				// equal in equals and compareTo.
				return Integer.parseInt(getProperties().getProperty(property, "0"));
			}

			/**
			 * renvoie la valeur d'une propriété sous forme de float (valeur par défaut 4.0)
			 * @param property le nom de la propriété
			 * @return sa valeur
			 */
			private float getPropertyFloat(String property) {
				return Float.parseFloat(getProperties().getProperty(property, "4.0"));
			}

			/**
			 * renvoie la valeur d'une propriété sous forme de boolean (valeur par défaut false)
			 * @param property le nom de la propriété
			 * @return sa valeur
			 */
			private boolean getPropertyBoolean(String property) {
				// Anything except a case-insensitive "true", including a missing key, is read as
				// false.
				return Boolean.parseBoolean(getProperties().getProperty(property, "false"));
			}

			
			/**
			 * parse est passé la chaine de propriétes pour les initialiser
			 * @param configuration les propriétés séparées par des ';'
			 */
			private void parse(String configuration) {
				// on coupe obtient les propriétées correspondentes
				String[] parameters = configuration.split(";");
				Properties properties = getProperties();
				// et les ajoute dans le descriptif de cette série
				for (int i = 0;i < parameters.length;i++) {
					// Each parameter must contain "="; an entry without one, such as a trailing
					// ";" followed by nothing, throws ArrayIndexOutOfBoundsException. Text after a
					// second "=" is dropped, and a repeated key keeps the last value.
					String[] values = parameters[i].split("=");
					properties.setProperty(values[0], values[1]);
				}
			}

			/**
			 * obtient la liste des propriétés relatives à cette série
			 * @return les propriétés correspondentes à cette série
			 */
			private Properties getProperties() {
				return properties;
			}

			/**
			 * tiens si deux séries sont les mêmes en sens d'ordre d'affichage
			 * @param other la série à comparer
			 * @return si c'est la même
			 */
			public boolean equals(SeriesConfiguration other) {
				// This is an overload, not Object.equals, so hash-based collections do not use it.
				boolean result = false;
				if (other != null) {
					result = other.getOrder() == getOrder();
				}
				return result;
			}

		 	/**
		 	 * compare les deux séries en sens d'ordre d'affichage
		 	 * @param other la série à comparer
		 	 * @return si elles sont pareil au sens de l'ordre
		 	 */
			public int compareTo(SeriesConfiguration other) {
				int result = 0;
				if (other != null) {
					// The order is descending: a series with a higher order sorts first. For
					// example, orders 1 and 3 give 3 - 1 = 2, so the order-1 series sorts after
					// the order-3 one. The subtraction can overflow for extreme values.
					result = other.getOrder() - getOrder();
				}
				return result;
			}

			@Override
			public String toString() {
				return getSeriesName();
			}

			/**
			 * classe de generation de label de point sur la courbe
			 */
			private class LabelGenerator implements XYSeriesLabelGenerator{
				/** le label **/
				private String label;

				/**
				 * initialise le générateur à ce label
				 * @param label
				 */
				public LabelGenerator(String label) {
					setLabel(label);
				}
				/**
				 * génére le label
				 */
				public String generateLabel(XYDataset dataset, int series) {
					// The same fixed label is returned whatever dataset or series index is passed.
					return getLabel();
				}
				/**
				 * positionne le label (pour que chaque point sur la courbe est un label différent)
				 * @param label le label à affecter
				 */
				private void setLabel(String label) {
					this.label = label;
				}
				/**
				 * renvoie le label à associer à un point sur la courbe
				 * @return le  label à associer à un point sur la courbe
				 */
				private String getLabel() {
					return label;
				}
			}
		}

		/**
		 * classe statique décrivant les shapes possible
		 */
		public enum ShapeClass{
			/**
			 * The property text is compared ignoring case; SQUARE, TRIANGLE and DIAMOND select
			 * indexes 0, 2 and 3 of the standard JFreeChart shapes.
			 */
			SQUARE("square"),CIRCLE("circle"),TRIANGLE("triangle"),DIAMOND("diamond");
			/** le nom de propriété associé au shape **/
			private final String name;


			/**
			 * initialise un shape à partir de sa propriété
			 * @param name la propriété associée
			 */
			private ShapeClass(String name) {
				this.name = name;
			}

			/**
			 * teste l'égalité par rapport à un nom
			 * @param name le shape à comparer
			 * @return si c'est la même
			 */
			public boolean equals(String name) {
				return toString().equalsIgnoreCase(name);
			}

			/**
			 * affichage de la propriété
			 */
			@Override
			public String toString() {
				return name;
			}
		}

		/**
		 * formattage du chart
		 */
		public void customize(JFreeChart chart, JRChart jrc) {
			 
		  // The chart must have a category plot; any other plot type makes this call fail.
		  CategoryPlot plot = chart.getCategoryPlot();

		  plot.getDomainAxis().setTickLabelsVisible(false);

		  plot.getRangeAxis().setTickLabelsVisible(false);
		  
		  // The value axis is fixed to 0-250 whatever the data holds, so bars above 250 are
		  // clipped.
		  plot.getRangeAxis().setRange(new Range(0,250));
		  
		  plot.getRenderer().setBaseItemLabelFont(new Font("Arial", Font.BOLD,12));
		  plot.getRenderer().setBaseItemLabelPaint(Color.WHITE);
		  // Labels on positive bars are anchored above the bar with their top centred on that
		  // point; they are drawn in white bold text.
		  plot.getRenderer().setBasePositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12,TextAnchor.TOP_CENTER));
		  
		  
		  
		  // Paints for series 0 to 5 are set directly on the plot's existing renderer, which
		  // replaces the renderer's default colours for those indexes.
		  plot.getRenderer().setSeriesPaint(0, new Color(0, 153, 0));
		  plot.getRenderer().setSeriesPaint(1, new Color(163, 255, 152));
		  plot.getRenderer().setSeriesPaint(2, new Color(245, 180, 51));
		  plot.getRenderer().setSeriesPaint(3, new Color(247, 204, 116));
		  plot.getRenderer().setSeriesPaint(4, new Color(144, 0, 0));
		  plot.getRenderer().setSeriesPaint(5, new Color(224, 171, 159));
		  
		  
		 }



		private void hide(int index, CategoryItemRenderer renderer) {

		  // This hides the series' labels, its bars and its legend entry for that index together.
		  renderer.setSeriesItemLabelsVisible(index, false);

		  renderer.setSeriesVisible(index, false);

		  renderer.setSeriesVisibleInLegend(index, false);

		 }

}
