/*
 * Builds notification emails and sends them through SysClient. buildEmail picks a subject and
 * show/hide CSS flags from the email type, then attaches the template code, recipients, payload
 * and reminder rule. sendEmail fetches SysClient from the Spring context on each call, and
 * buildEmailAndSend chains the two while logging any failure instead of throwing.
 */
package com.renrelin.sip.sys.utils;

import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONUtil;

import com.renrelin.sip.model.BaseIdNameVO;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.enums.ReminderRuleEnum;
import com.renrelin.sip.sys.vo.SendEmailVO;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class EmailUtils {

    /**
     * The client is resolved at call time rather than injected, so this static helper works
     * outside Spring-managed classes. When the lookup yields null, the method returns silently
     * without sending.
     */
    public static void sendEmail(SendEmailVO sendEmailVO) {
        SysClient sysClient = SpringUtil.getBean(SysClient.class);
        if (sysClient == null) {
            return;
        }
        sysClient.sendingEmail(sendEmailVO);
    }


    public static SendEmailVO buildEmail(String emailType, String htmlTemplateCode, List<BaseIdNameVO> sendTo, Object obj, ReminderRuleEnum reminderRuleEnum) {
        SendEmailVO sendEmailVO = new SendEmailVO();
        switch (emailType) {
            //发起-》审批中
            case "NODE_START":
                sendEmailVO.setSubject("您有任务待审批！");
                sendEmailVO.getStyleMap().put("todo", "display:none;");
                sendEmailVO.getStyleMap().put("complete", "");
                sendEmailVO.getStyleMap().put("pending", "");
                sendEmailVO.getStyleMap().put("reject", "display:none;");
                sendEmailVO.getStyleMap().put("pass", "display:none;");
                sendEmailVO.getStyleMap().put("suspend", "display:none;");
                log.info("NODE_START:{}", sendEmailVO);
                break;
            //拒绝
            case "NODE_REJECT":
                sendEmailVO.setSubject("您有申请被审批拒绝！");
                sendEmailVO.getStyleMap().put("todo", "");
                sendEmailVO.getStyleMap().put("complete", "display:none;");
                sendEmailVO.getStyleMap().put("pending", "display:none;");
                sendEmailVO.getStyleMap().put("reject", "");
                sendEmailVO.getStyleMap().put("pass", "display:none;");
                sendEmailVO.getStyleMap().put("suspend", "display:none;");
                log.info("NODE_REJECT:{}", sendEmailVO);
                break;
            //流程完成
            case "FLOW_COMPLETE":
                sendEmailVO.setSubject("您有申请已审批通过！");
                sendEmailVO.getStyleMap().put("todo", "");
                sendEmailVO.getStyleMap().put("complete", "display:none;");
                sendEmailVO.getStyleMap().put("pending", "display:none;");
                sendEmailVO.getStyleMap().put("reject", "display:none;");
                sendEmailVO.getStyleMap().put("pass", "");
                sendEmailVO.getStyleMap().put("suspend","display:none;");
                log.info("FLOW_COMPLETE:{}", sendEmailVO);
                break;
            //挂起
            case "SUSPEND":
                sendEmailVO.setSubject("您有申请已被挂起！");
                sendEmailVO.getStyleMap().put("todo", "");
                sendEmailVO.getStyleMap().put("complete", "display:none;");
                sendEmailVO.getStyleMap().put("pending", "display:none;");
                sendEmailVO.getStyleMap().put("reject", "display:none;");
                sendEmailVO.getStyleMap().put("pass", "display:none");
                sendEmailVO.getStyleMap().put("suspend","");
                log.info("SUSPEND:{}", sendEmailVO);
                break;
            //默认等同于待处理
            default:
                sendEmailVO.setSubject("您有任务待操作！");
                sendEmailVO.getStyleMap().put("todo", "display:none;");
                sendEmailVO.getStyleMap().put("complete", "");
                sendEmailVO.getStyleMap().put("reject", "");
                sendEmailVO.getStyleMap().put("pending", "");
                sendEmailVO.getStyleMap().put("pass", "display:none;");
                sendEmailVO.getStyleMap().put("suspend","display:none;");
                log.info("default:{}", sendEmailVO);
                break;
        }
        // These fields are set after the switch, so every email type carries the same template
        // code, recipients, payload and reminder rule.
        sendEmailVO.setCode(htmlTemplateCode);
        sendEmailVO.setUserList(sendTo);
        sendEmailVO.setObject(obj);
        sendEmailVO.setReminderRuleEnum(reminderRuleEnum);
        return sendEmailVO;
    }

    /**
     * Every exception from building or sending is caught and logged, so callers never see a
     * failure. If buildEmail itself threw, the returned value is still null, and a non-null return
     * does not prove the email was sent.
     */
    public static SendEmailVO buildEmailAndSend(String emailType, String htmlTemplateCode, List<BaseIdNameVO> sendTo, Object obj, ReminderRuleEnum reminderRuleEnum){
        SendEmailVO sendEmailVO = null;
        try {
            sendEmailVO = EmailUtils.buildEmail(emailType, htmlTemplateCode, sendTo, obj, reminderRuleEnum);
            EmailUtils.sendEmail(sendEmailVO);
        }catch (Exception e){
            // Logs the VO as JSON for diagnosis. It is "null" when the failure happened during
            // building.
            log.error("邮件发送失败！"+ JSONUtil.toJsonStr(sendEmailVO),e);
        }
        return sendEmailVO;
    }
}
