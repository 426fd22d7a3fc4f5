/*
 * Handling statuses of a recommendation as kept in handlestatus; a new recommendation starts at
 * "A" and is later set to "B" or "C".
 */
package kd.tdc.talp.common.enums.recommend;

/**
 * HandleStatusEnum 推荐人才处理状态
 *
 */
public enum HandleStatusEnum {
    /** 待处理 */
    BE_HANDLE("A"),
    /** 已发起入池 */
    INITIATED_INTO_POOL("B"),
    /** 已忽略 */
    IGNORED("C");

    private final String status;

    HandleStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
