/*
 * Business statuses of entry and exit pool bills, each kept as a code from "1" to "7" in
 * businessstatus; due INTO_POOL and OUT_TO_POOL bills are moved to IN_POOL and OUT_POOL.
 */
package kd.tdc.talp.common.enums.entryexitpool;

/**
 * EntryExitPoolStatusEnum 进出人才库单据业务状态
 *
 */
public enum EntryExitPoolStatusEnum {
    /** 待提交入池 */
    BE_SUBMIT_INTO_POOL("1"),
    /** 待入池 */
    INTO_POOL("2"),
    /** 在池 */
    IN_POOL("3"),
    /** 待提交出池 */
    BE_SUBMIT_OUT_TO_POOL("4"),
    /** 待出池 */
    OUT_TO_POOL("5"),
    /** 已出池 */
    OUT_POOL("6"),
    /** 已终止 */
    TERMINATED("7");

    private final String status;

    EntryExitPoolStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
