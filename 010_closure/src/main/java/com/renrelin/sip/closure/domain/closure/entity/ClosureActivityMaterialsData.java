/*
 * Mybatis-Plus entity for one row of activity closure materials, tied to a closure and closure
 * item. toVO turns a row into a view object, resolving the file type's display name from a
 * caller-supplied map.
 */
package com.renrelin.sip.closure.domain.closure.entity;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.closure.vo.ActivityClosureMaterialsDataVO;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@TableName(ClosureActivityMaterialsData.TABLE_NAME)
@EqualsAndHashCode(callSuper = true)
public class ClosureActivityMaterialsData extends BaseEntity {
    public static final String TABLE_NAME = "closure_activity_materials_data";

    private Long closureId;
    private Long closureItemId;
    private String expenseTypeCode;
    private String expenseTypeName;
    private String fileType;
    /**
     * Holds a JSON array of strings, which toVO parses into a list.
     */
    private String fileIds;
    private String remark;


    /**
     * Reads only from the argument, not from this instance. The map is keyed by file type code.
     */
    public ActivityClosureMaterialsDataVO toVO(ClosureActivityMaterialsData activityMaterialsData,Map<String,String> paymentDataMap) {
        ActivityClosureMaterialsDataVO materialsDataVO = new ActivityClosureMaterialsDataVO();
        materialsDataVO.setFileTypeCode(activityMaterialsData.getFileType());
        // For standard maps, a code missing from paymentDataMap leaves the name null.
        materialsDataVO.setFileTypeName(paymentDataMap.get(activityMaterialsData.getFileType()));
        materialsDataVO.setFileIds(JSON.parseArray(activityMaterialsData.getFileIds(), String.class));
        return materialsDataVO;
    }
}
