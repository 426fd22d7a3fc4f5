/*
 * Recommendation statuses; saveTalentRecommend writes "A" on each bill it saves.
 */
package kd.tdc.talp.common.enums.recommend;

/**
 * RecommendStatusEnum 推荐状态
 *
 */
public enum RecommendStatusEnum {
    /** 已推荐 */
    RECOMMENDED("A");

    private final String status;

    RecommendStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
