package com.renrelin.sip.dataCenter.dto;

import lombok.Data;

/**
 * MDM组织DTO
 */
@Data
public class MdmHierarchyDTO {
}
