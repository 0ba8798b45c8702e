/*
 * Groups sold-to parties and stores under one account group code and one dtCode; Lombok supplies
 * accessors plus empty and all-field constructors.
 */
package com.renrelin.sip.dataCenter.vo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SoldToTypeAndAccountGroupTypeVo {

    private String accountGroupCode;

    private String dtCode;

    private List<SimpleSoldToVO> soldToList;

    private List<SimpleStoreVO> storeList;
    
}
