package transpo.system.util.watcher;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Polling base of the watchers: once started, doInterval runs every intervalSeconds on a timer
 * thread named after the watcher, and the subclass reports what it sees to the registered
 * listeners through the protected notification methods.
 */
public abstract class AbstractResourceWatcher implements IResourceWatcher
{
	/**
	 * A copy-on-write list lets listeners be added or removed from other threads while the timer
	 * thread loops over them, without a ConcurrentModificationException.
	 */
	private final List<IResourceListener> listeners = new CopyOnWriteArrayList<IResourceListener>();

	private final int intervalSeconds;

	private final String name;

	private Timer timer = null;

	public AbstractResourceWatcher(int intervalSeconds, String name)
	{
		this.intervalSeconds = intervalSeconds;
		this.name = name;
	}

	/**
	 * One check of the watched resource, called at each interval.
	 */
	protected abstract void doInterval();

	/**
	 * The first check runs one interval after the start. Starting a running watcher does nothing.
	 */
	public synchronized void start()
	{
		if (timer != null) return;
		// new Timer(String) runs a non-daemon thread, so a started watcher keeps the JVM alive
		// until stop.
		timer = new Timer(name);
		// This is a long multiplication because an int would overflow past about 24 days, e.g. 30
		// s gives 30000 ms. An interval of zero or less makes schedule throw
		// IllegalArgumentException.
		long period = intervalSeconds * 1000L;
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				// An exception from doInterval ends the timer thread, and no later check runs.
				doInterval();
			}
		}, period, period);
	}

	/**
	 * May be called from inside doInterval: the current check ends, no later one runs.
	 */
	public synchronized void stop()
	{
		if (timer == null) return;
		timer.cancel();
		// Cleared because a cancelled Timer cannot schedule again, so the next start needs a fresh
		// one.
		timer = null;
	}

	public void addListener(IResourceListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(IResourceListener listener)
	{
		listeners.remove(listener);
	}

	protected void monitoringStarted(Object monitoredResource)
	{
		for (IResourceListener listener : listeners)
			listener.onStart(monitoredResource);
	}

	protected void monitoringStopped(Object notMonitoredResource)
	{
		for (IResourceListener listener : listeners)
			listener.onStop(notMonitoredResource);
	}

	protected void resourceAdded(Object newResource)
	{
		for (IResourceListener listener : listeners)
			listener.onAdd(newResource);
	}

	protected void resourceDeleted(Object deletedResource)
	{
		for (IResourceListener listener : listeners)
			listener.onDelete(deletedResource);
	}
}
