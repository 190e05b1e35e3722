// Stands in for the work of the React Native location module (its library is not served): with
// no location source behind the module, a task has nothing to stop or report.
package v7;

public final class LocationTask implements Runnable {
    public final LocationModule module;
    public final int kind;

    public LocationTask(LocationModule module, int kind) {
        this.module = module;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
