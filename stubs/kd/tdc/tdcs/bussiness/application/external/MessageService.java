/*
 * Replacement of the talent common services' message service (the real module can't be had here):
 * no message centre is reached; each message asked for is logged and kept in the in-memory store
 * (tdcs_messagelog).
 */
package kd.tdc.tdcs.bussiness.application.external;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MessageService {

    private static final Log LOG = LogFactory.getLog(MessageService.class);

    public void sendTemplateMessageNoBtn(long billId, long receiverEmpId, String entityNumber, String templateNumber) {
        DynamicObject message = new DynamicObject();
        message.set("billid", billId);
        message.set("receiver", receiverEmpId);
        message.set("entitynumber", entityNumber);
        message.set("template", templateNumber);
        new HRBaseServiceHelper("tdcs_messagelog").save(new DynamicObject[]{message});
        LOG.info("message {} of {} bill {} sent to employee {}", templateNumber, entityNumber, billId, receiverEmpId);
    }
}
