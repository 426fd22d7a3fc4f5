package kd.tdc.talp.business.application.service;

/**
 * WorkbenchApplicationService 应用中心应用服务实现
 *
 */
public class WorkbenchApplicationService {
}
