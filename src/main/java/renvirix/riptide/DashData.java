/*
 * Immutable holder that pairs a RestoreData with a long restore time; both are fixed at
 * construction and only read back.
 */
package renvirix.riptide;

public final class DashData {
    private final RestoreData restore;
    private final long restoreTime;

    public DashData(RestoreData restore, long restoreTime) {
        this.restore = restore;
        this.restoreTime = restoreTime;
    }

    public RestoreData restore() {
        return restore;
    }

    public long restoreTime() {
        return restoreTime;
    }
}
