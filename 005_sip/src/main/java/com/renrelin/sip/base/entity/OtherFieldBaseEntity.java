/*
 * Adds six reserved string columns, other_field1 to other_field6, to the extra-JSON entity and
 * copies them together with the extra JSON onto a BaseOtherFieldVO.
 */
package com.renrelin.sip.base.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.renrelin.sip.model.BaseOtherFieldVO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 其他字段实体类
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class OtherFieldBaseEntity extends ExtraJsonObject {
    /**
     * 预留字段1
     */
    @TableField("other_field1")
    private String otherField1;
    /**
     * 预留字段2
     */
    @TableField("other_field2")
    private String otherField2;
    /**
     * 预留字段3
     */
    @TableField("other_field3")
    private String otherField3;
    /**
     * 预留字段4
     */
    @TableField("other_field4")
    private String otherField4;
    /**
     * 预留字段5
     */
    @TableField("other_field5")
    private String otherField5;
    /**
     * 预留字段6
     */
    @TableField("other_field6")
    private String otherField6;

    /**
     * 将其他字段值转成vo中
     *
     * @param vo BaseOtherFieldVO对象
     */
    public void otherFieldToVO(BaseOtherFieldVO vo) {
        vo.setOtherField1(this.getOtherField1());
        vo.setOtherField2(this.getOtherField2());
        vo.setOtherField3(this.getOtherField3());
        vo.setOtherField4(this.getOtherField4());
        vo.setOtherField5(this.getOtherField5());
        vo.setOtherField6(this.getOtherField6());
        // getExtraJson first serializes the property map when the string is blank, so the view
        // gets the map's contents even when no JSON string was ever set.
        vo.setExtraJson(this.getExtraJson());
    }
}
