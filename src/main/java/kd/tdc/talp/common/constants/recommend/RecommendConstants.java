package kd.tdc.talp.common.constants.recommend;

/**
 * RecommendConstants 推荐人才常量，推荐相关服务实现此接口
 *
 */
public interface RecommendConstants {
}
