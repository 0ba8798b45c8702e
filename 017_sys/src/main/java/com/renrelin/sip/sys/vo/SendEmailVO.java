/*
 * Request to send a templated email: a template code and subject, recipients as id-name pairs,
 * free-form template data and a reminder rule.
 */
package com.renrelin.sip.sys.vo;

import com.renrelin.sip.model.BaseIdNameVO;
import com.renrelin.sip.sys.enums.ReminderRuleEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
@Schema(title = "发送邮件")
public class SendEmailVO {

    @Schema(title = "邮件模板编码")
    private String code;

    @Schema(title = "主题")
    private String subject;

    @Schema(title = "收件人")
    private List<BaseIdNameVO> userList;

    /**
     * Typed as Object, so callers may pass any model; nothing in this class checks its shape.
     */
    @Schema(title = "模板数据")
    private Object object;

    @Schema(title = "提醒规则")
    private ReminderRuleEnum reminderRuleEnum;

    /**
     * 模板各区块的样式，空字符串显示，display:none隐藏
     */
    @Schema(title = "模板样式")
    private Map<String, String> styleMap = new HashMap<>();
}
