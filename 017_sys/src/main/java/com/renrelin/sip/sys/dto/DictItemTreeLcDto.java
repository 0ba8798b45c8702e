/*
 * Holds the filter flags and values for a dictionary item tree query, in addition to the fields of
 * BaseBusinessZonePojo.
 */
package com.renrelin.sip.sys.dto;

import com.renrelin.sip.model.BaseBusinessZonePojo;

import lombok.Data;

@Data
public class DictItemTreeLcDto extends BaseBusinessZonePojo {
    /**
     * All flags are boxed, so each is null when not supplied.
     */
    private Boolean onlyEnabledFlag;
    private Boolean onlyDictItem;
    private String code;
    private Integer onlyLevel;
    private Boolean returnAlllevel;
    private Boolean returnAllEvel;
    private String rootItemValue;
}
