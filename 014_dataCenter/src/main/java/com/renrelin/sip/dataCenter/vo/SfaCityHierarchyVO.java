package com.renrelin.sip.dataCenter.vo;

import lombok.Data;

/**
 * SFA城市组织VO
 */
@Data
public class SfaCityHierarchyVO {
}
