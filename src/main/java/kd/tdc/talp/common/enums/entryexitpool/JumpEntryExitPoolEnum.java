/*
 * Maps each new-bill operation key to the form it opens, either the entry pool bill or the exit
 * pool bill, for buildFormShowParameter.
 */
package kd.tdc.talp.common.enums.entryexitpool;

/**
 * JumpEntryExitPoolEnum 操作跳转的进出人才库单据表单
 *
 */
public enum JumpEntryExitPoolEnum {
    /** 新建入池单 */
    NEW_ENTRY_POOL_BILL("newentrypoolbill", "talp_entrypoolbill"),
    /** 新建出池单 */
    NEW_EXIT_POOL_BILL("newexitpoolbill", "talp_exitpoolbill");

    private final String operationKey;

    private final String formId;

    JumpEntryExitPoolEnum(String operationKey, String formId) {
        this.operationKey = operationKey;
        this.formId = formId;
    }

    /**
     * 根据操作标识获取跳转枚举
     * @param operationKey 操作标识
     * @return 跳转枚举，未知的操作标识为null
     */
    public static JumpEntryExitPoolEnum getEnumByOperationKey(String operationKey) {
        for (JumpEntryExitPoolEnum jumpEnum : values()) {
            // equals is called on the constant's own key, so a null argument gives null instead of
            // throwing.
            if (jumpEnum.operationKey.equals(operationKey)) {
                return jumpEnum;
            }
        }
        return null;
    }

    public String getFormId() {
        return formId;
    }
}
