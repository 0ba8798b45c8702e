/*
 * Pairs a hierarchy code and department id with a business zone id list held by BaseVO. Lombok
 * equality also compares the BaseVO part.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.model.BaseVO;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class HierarchyBuListVO extends BaseVO {
    private String hierarchyCode;
    private Long deptId;

    public HierarchyBuListVO(String hierarchyCode, Long deptId, List<Long> businessZoneIds) {
        this.hierarchyCode = hierarchyCode;
        this.deptId = deptId;
        // This class declares no zone list field, so the list is passed to the setter it inherits.
        this.setBusinessZoneIdList(businessZoneIds);
    }
}
