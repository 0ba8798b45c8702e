/*
 * Serializable query holder whose single field takes a customer name or code.
 */
package com.renrelin.sip.dataCenter.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class DisSfaUseQueryDTO implements Serializable {

    /***
     * 客户名称或代码
     */
    private String nameOrCode;
}
