package com.renrelin.sip.tpm.activity.infrastructure.config.activityType;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.Set;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

/**
 * 业务域规则配置
 */
@Validated
@Component
@RefreshScope
@Data
@ConfigurationProperties(prefix = "business-zone-rule")
public class BusinessZoneRuleProperties {

    /**
     * 选择品牌字段处于可操作状态的业务域 id 集合
     */
    @NotEmpty(message = "brandOptionalBusinessZoneIds 不能为空")
    private Set<Long> brandOptionalBusinessZoneIds;

    /**
     * “销售分类范围 - 请选择品类” 字段必填的业务域id集合
     */
    @NotNull(message = "salesCategoryRangeRequiredBusinessZoneIds 不能为空")
    private Set<Long> salesCategoryRangeRequiredBusinessZoneIds;

}
