/*
 * Links one tag, by its id and name, to one material code, and equality also compares the BaseVO
 * fields.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.model.BaseVO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @Description tag物料
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TagMaterialVO extends BaseVO {

    private Long tagId;

    private String  tagName;

    private String materialCode;
}
