/*
 * Identifies a sold-to party by code, type and group name, and Jackson omits null fields when
 * writing it. Equality and hashing are hand-written over those three fields, so sets and list
 * comparisons match parties whatever their calculation flag; Lombok @Data keeps these explicit
 * overrides.
 */
package com.renrelin.sip.contract.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 售达方
 */
@Data
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@AllArgsConstructor
@NoArgsConstructor
public class ContractSoldToListDTO {

    @Schema(title = "code")
    private String code;

    @Schema(title = "type  字典值 customer_type ：customer_group, customer")
    private String type;

    @Schema(title = "战略组名称")
    private String groupName;

    /**
     * Jackson neither reads nor writes this flag. The no-args and three-arg constructors leave it
     * at true, and only the all-args constructor or the setter can change it.
     */
    @JsonIgnore
    @Schema(title = "是否需要计算(Gap时: 修改销量目标场景,该月份已结案不需要跑数)")
    private Boolean needCalculate = true;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ContractSoldToListDTO contractSoldToListDTO = (ContractSoldToListDTO) o;
        return Objects.equals(code, contractSoldToListDTO.code)
                && Objects.equals(type, contractSoldToListDTO.type)
                && Objects.equals(groupName, contractSoldToListDTO.groupName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, type, groupName);
    }

    public ContractSoldToListDTO(String code,String type,String groupName){
        this.code=code;
        this.type=type;
        this.groupName=groupName;
    }

}
