/*
 * Callbacks for monitoring start and stop and for resources added, changed or deleted, all passed
 * as untyped Objects.
 */
package transpo.system.util.watcher;

public interface IResourceListener {
    public void onStart(Object monitoredResource);
    public void onStop(Object notMonitoredResource);
    public void onAdd(Object newResource);
    public void onChange(Object changedResource);
    public void onDelete(Object deletedResource);
}
