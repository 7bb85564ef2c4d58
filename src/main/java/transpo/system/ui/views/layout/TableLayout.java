package transpo.system.ui.views.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Dispose les composants dans une grille dont chaque colonne et chaque ligne a sa taille :
 * en pixels (1 et plus), en part de la place restante (entre 0 et 1), FILL (le reste, partage),
 * PREFERRED ou MINIMUM (la plus grande taille preferee ou minimale de ses composants).
 * Contrainte d'un composant : "colonne, ligne" suivi eventuellement des alignements horizontal
 * (L, C, F, R) et vertical (T, C, F, B), FULL par defaut.
 */
public class TableLayout implements LayoutManager2, TableLayoutConstants {

	private static final int COLUMN = 0;
	private static final int ROW = 1;

	/**
	 * Sizes of the columns, then of the rows.
	 */
	private final double[][] size;

	/**
	 * Column, row, horizontal and vertical alignment of each component.
	 */
	private final Map<Component, int[]> constraints = new HashMap<Component, int[]>();

	public TableLayout(double[][] size) {
		// The arrays are copied, so later changes to the caller's array do not change this layout.
		this.size = new double[][] { size[COLUMN].clone(), size[ROW].clone() };
	}

	public void addLayoutComponent(Component comp, Object constraint) {
		// For example, "2, 1, C, T" gives column 2, row 1, CENTER, LEFT. Missing parts stay at 0,
		// 0, FULL, FULL, and parts after the fourth are ignored. A column or row that is not a
		// number throws NumberFormatException.
		String[] parts = String.valueOf(constraint).split(",");
		int[] cell = { 0, 0, FULL, FULL };
		for (int i = 0; i < parts.length && i < 4; i++) {
			String part = parts[i].trim().toUpperCase();
			cell[i] = i < 2 ? Integer.parseInt(part) : alignment(part);
		}
		constraints.put(comp, cell);
	}

	private static int alignment(String code) {
		// Vertical codes reuse the horizontal constants, T as LEFT and B as RIGHT, so place()
		// reads both axes as start, centre or end. An empty or unknown code gives FULL.
		switch (code.isEmpty() ? 'F' : code.charAt(0)) {
			case 'L':
			case 'T':
				return LEFT;
			case 'C':
				return CENTER;
			case 'R':
			case 'B':
				return RIGHT;
			default:
				return FULL;
		}
	}

	public void addLayoutComponent(String name, Component comp) {
		addLayoutComponent(comp, name);
	}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	/**
	 * Largest preferred (or minimum) size, along the axis, of the components in a column or row.
	 */
	private int largest(Container parent, int axis, int index, boolean preferred) {
		int max = 0;
		for (Component comp : parent.getComponents()) {
			int[] cell = constraints.get(comp);
			// Invisible components do not count, and a column or row with none is 0 long.
			if (cell != null && cell[axis] == index && comp.isVisible()) {
				Dimension d = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
				max = Math.max(max, axis == COLUMN ? d.width : d.height);
			}
		}
		return max;
	}

	/**
	 * Sizes of the columns or rows in the given length.
	 */
	private int[] sizes(Container parent, int axis, int length) {
		double[] spec = size[axis];
		int[] result = new int[spec.length];
		int fixed = 0;
		int fills = 0;
		for (int i = 0; i < spec.length; i++) {
			// Pixel, PREFERRED and MINIMUM sizes are taken first. Fractions share what they leave,
			// and FILL shares what the fractions leave. For example, a length of 500 with {100,
			// 0.5, FILL, FILL} gives 100, 200, 100, 100.
			if (spec[i] >= 1) {
				result[i] = (int) spec[i];
			} else if (spec[i] == PREFERRED || spec[i] == MINIMUM) {
				result[i] = largest(parent, axis, i, spec[i] == PREFERRED);
			} else if (spec[i] == FILL) {
				fills++;
			}
			fixed += result[i];
		}
		// When the fixed sizes exceed the length, free is 0: fractions and FILL get nothing and
		// the grid overflows the container.
		int free = Math.max(0, length - fixed);
		int fractions = 0;
		for (int i = 0; i < spec.length; i++) {
			if (spec[i] > 0 && spec[i] < 1) {
				// The result is truncated, so 0.33 of 400 gives 132 and the leftover pixel goes to
				// FILL.
				result[i] = (int) (spec[i] * free);
				fractions += result[i];
			}
		}
		int rest = Math.max(0, free - fractions);
		for (int i = 0; i < spec.length && fills > 0; i++) {
			if (spec[i] == FILL) {
				// The divisor shrinks at each step, so the last FILL takes the remainder. For
				// example, 10 over three FILL gives 3, 3, 4, which adds up to exactly 10.
				result[i] = rest / fills;
				rest -= result[i];
				fills--;
			}
		}
		return result;
	}

	/**
	 * Fractions and FILL take what their components need, the others their own size.
	 */
	private Dimension layoutSize(Container parent, boolean preferred) {
		int[] total = new int[2];
		for (int axis = COLUMN; axis <= ROW; axis++) {
			double[] spec = size[axis];
			for (int i = 0; i < spec.length; i++) {
				// In a minimum size, PREFERRED also takes the components' minimum size, because
				// preferred is false there.
				if (spec[i] >= 1) {
					total[axis] += (int) spec[i];
				} else if (spec[i] == MINIMUM) {
					total[axis] += largest(parent, axis, i, false);
				} else {
					total[axis] += largest(parent, axis, i, preferred);
				}
			}
		}
		Insets insets = parent.getInsets();
		return new Dimension(total[COLUMN] + insets.left + insets.right, total[ROW] + insets.top + insets.bottom);
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		int[] widths = sizes(parent, COLUMN, parent.getWidth() - insets.left - insets.right);
		int[] heights = sizes(parent, ROW, parent.getHeight() - insets.top - insets.bottom);
		for (Component comp : parent.getComponents()) {
			int[] cell = constraints.get(comp);
			// A component with no constraint, or placed outside the grid, is not moved and keeps
			// its previous bounds.
			if (cell == null || cell[COLUMN] >= widths.length || cell[ROW] >= heights.length) {
				continue;
			}
			int x = insets.left;
			// x is the sum of the widths of the columns before this one; y is found the same way
			// from the rows.
			for (int i = 0; i < cell[COLUMN]; i++) {
				x += widths[i];
			}
			int y = insets.top;
			for (int i = 0; i < cell[ROW]; i++) {
				y += heights[i];
			}
			Dimension pref = comp.getPreferredSize();
			int[] h = place(x, widths[cell[COLUMN]], pref.width, cell[2]);
			int[] v = place(y, heights[cell[ROW]], pref.height, cell[3]);
			comp.setBounds(h[0], v[0], h[1], v[1]);
		}
	}

	/**
	 * Start and length of a component in a cell along one axis.
	 */
	private static int[] place(int start, int cell, int preferred, int alignment) {
		if (alignment == FULL) {
			return new int[] { start, cell };
		}
		int length = Math.min(cell, preferred);
		// For a cell of 100 and a preferred length of 40: LEFT gives an offset of 0, CENTER 30 and
		// RIGHT 60. A preferred length above the cell is cut to the cell.
		int offset = alignment == LEFT ? 0 : alignment == CENTER ? (cell - length) / 2 : cell - length;
		return new int[] { start + offset, length };
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	/**
	 * Nothing is cached, because sizes are worked out again on every call.
	 */
	public void invalidateLayout(Container target) {
	}
}
