/*
 * Holds one row of ProjectItemDiscountMapper.selectRepeatProjectCodes: a project code and two
 * range strings.
 */
package com.renrelin.sip.tpm.activity.domain.project.entity;

import lombok.Data;

/**
 * 时间重叠且含相同物料的其他项目，及其客户组、售达方范围（JSON 数组字符串）。
 */
@Data
public class RepeatProject {

    private String projectCode;

    private String accountGroupRange;

    private String soldToRange;
}
