/*
 * Maps one row of diff_data_contrast: a single data value of a business record, keyed by data
 * type, business code, dimension, group and year-month version. Equality and hashing use only
 * these six fields, so two instances with the same content match in sets and maps.
 */
package com.renrelin.sip.contract.domain.contract.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 数据对比
 */
@TableName("diff_data_contrast")
@Getter
@Setter
@ToString
public class DiffDataContrast extends BaseEntity {


    /**
     * 数据类型（ 合同端合同信息：contract ，合同端 合同条款：contractTerms ，合同端 合同返利：contractRebate,合同端 合同固定扣款：fixedContractCharges ，合同端 合同销额目标：salesTargets ，合同端 合同货架租赁：shelfRent,业务中台agreement，amount,targetAmount）
     */

    private String dataType;

    /**
     * 业务code（合同主键、条款主键、货架租赁主键、返利主键、合同销额目标主键，固定扣款主键）
     */

    private String businessCode;

    /**
     * 维度
     */
    private String dimension;

    /**
     * 组别（含多组列表去这个）
     */

    private String groupValue;

    /**
     * 数据值
     */

    private String dataValue;

    /**
     * 版本（ 年月）
     */

    private Integer version;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means an instance of a subclass never equals an instance of this
        // class, even with identical field values.
        if (o == null || getClass() != o.getClass()) return false;
        DiffDataContrast that = (DiffDataContrast) o;
        // Fields inherited from BaseEntity are ignored, so two rows with different inherited
        // values but the same six values are equal.
        return Objects.equals(dataType, that.dataType) && Objects.equals(businessCode, that.businessCode) && Objects.equals(dimension, that.dimension) && Objects.equals(groupValue, that.groupValue) && Objects.equals(dataValue, that.dataValue) && Objects.equals(version, that.version);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects always get equal hash
        // codes.
        return Objects.hash(dataType, businessCode, dimension, groupValue, dataValue, version);
    }
}
