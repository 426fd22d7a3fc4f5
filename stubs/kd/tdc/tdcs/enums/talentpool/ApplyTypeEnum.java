/*
 * Replacement of the talent common services' apply types (the real module can't be had here): the
 * list page a bill is opened from.
 */
package kd.tdc.tdcs.enums.talentpool;

public enum ApplyTypeEnum {
    /** 入池列表页 */
    IN_POOL_PAGE("1"),
    /** 出池列表页 */
    OUT_POOL_PAGE("2");

    private final String status;

    ApplyTypeEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
