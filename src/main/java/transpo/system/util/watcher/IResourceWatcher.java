/*
 * Start and stop control and listener registration for a watcher that notifies IResourceListeners.
 */
package transpo.system.util.watcher;

public interface IResourceWatcher {
    public void start();
    public void addListener(IResourceListener listener);
    public void removeListener(IResourceListener listener);
    public void stop();
}
