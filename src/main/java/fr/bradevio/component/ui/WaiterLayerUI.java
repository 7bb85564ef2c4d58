/*
 * Veils a JPanel and draws a turning wheel while a wait is on, and swallows its mouse and key
 * input. start and stop switch running and fire a "waiting" change; the timer calls
 * actionPerformed, which moves step and fires a "step" change. Every change reaches
 * applyPropertyChange, which repaints the layer, so paint redraws the veil and wheel from running
 * and step. installUI sets the event mask that lets eventDispatched see input events, and
 * uninstallUI clears it.
 */
package fr.bradevio.component.ui;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.plaf.LayerUI;

/**
 * Calque d'attente : entre start et stop, le panneau est voile et une roue tourne au centre, et
 * la souris et le clavier n'atteignent plus le panneau pendant le chargement.
 */
public class WaiterLayerUI extends LayerUI<JPanel> implements ActionListener {

	private static final long serialVersionUID = 1L;

	private static final int SPOKES = 12;

	private boolean running = false;

	/**
	 * Spoke drawn darkest, moved by one on every tick.
	 */
	private int step = 0;

	/**
	 * Ticks every 100 ms on the event thread, so the twelve spokes make a full turn in 1.2 s.
	 */
	private final Timer timer = new Timer(100, this);

	public void installUI(JComponent c) {
		super.installUI(c);
		((JLayer<?>) c).setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
				| AWTEvent.MOUSE_WHEEL_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
	}

	public void uninstallUI(JComponent c) {
		((JLayer<?>) c).setLayerEventMask(0);
		super.uninstallUI(c);
	}

	public void start() {
		// A second start leaves the timer and the step as they are.
		if (running) {
			return;
		}
		running = true;
		step = 0;
		timer.start();
		firePropertyChange("waiting", false, true);
	}

	public void stop() {
		running = false;
		timer.stop();
		firePropertyChange("waiting", true, false);
	}

	public void actionPerformed(ActionEvent e) {
		step = (step + 1) % SPOKES;
		// step - 1 never equals step, so each tick fires and repaints, even when step wraps to 0
		// and the old value is -1.
		firePropertyChange("step", step - 1, step);
	}

	public void applyPropertyChange(PropertyChangeEvent evt, JLayer<? extends JPanel> l) {
		l.repaint();
	}

	public void eventDispatched(AWTEvent e, JLayer<? extends JPanel> l) {
		if (running && e instanceof InputEvent) {
			((InputEvent) e).consume();
		}
	}

	public void paint(Graphics g, JComponent c) {
		super.paint(g, c);
		if (!running) {
			return;
		}
		int w = c.getWidth();
		int h = c.getHeight();
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		g2.setColor(Color.white);
		g2.fillRect(0, 0, w, h);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// A 400x300 panel gives radius 30 and a stroke of 7.5; below 40 pixels on the short side
		// the radius stays at 4.
		int radius = Math.max(4, Math.min(w, h) / 10);
		g2.setStroke(new BasicStroke(radius / 4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.translate(w / 2, h / 2);
		for (int i = 0; i < SPOKES; i++) {
			// The spoke of the current step is the darkest; the ones behind it fade out.
			float alpha = 1f - ((step - i + SPOKES) % SPOKES) / (float) SPOKES;
			// With step 3, spoke 3 gets alpha 1, spoke 2 gets 11/12 and spoke 4 gets 1/12; adding
			// SPOKES keeps the remainder non-negative.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
			g2.setColor(Color.gray);
			g2.drawLine(radius / 2, 0, radius, 0);
			g2.rotate(2 * Math.PI / SPOKES);
		}
		g2.dispose();
	}
}
