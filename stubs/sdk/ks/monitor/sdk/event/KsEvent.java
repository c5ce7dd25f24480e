/*
 * STAND-IN: Kuaishou ad monitor SDK's event (ad attribution service), not the real one.
 */
package ks.monitor.sdk.event;

public class KsEvent {
    public final String type;
    public String roleName;
    public String actionName;
    public double amount;
    public long duration;
    public int level;

    public KsEvent(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type + "{roleName=" + roleName + ", actionName=" + actionName + ", amount=" + amount
                + ", duration=" + duration + ", level=" + level + "}";
    }
}
