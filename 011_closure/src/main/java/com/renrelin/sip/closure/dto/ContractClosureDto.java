/*
 * Holds the data for saving a closure request and extends BaseBusinessZonePojo; Lombok generates
 * its accessors, equals and hashCode. When JSON is read, Jackson uses ObjectToStringDeserializer
 * for closureCondition. The only hand-written logic is the accrual id getter, which flattens
 * comma-joined entries.
 */
package com.renrelin.sip.closure.dto;

import com.renrelin.sip.closure.config.ObjectToStringDeserializer;
import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok skips generating getAccrualIdList because one is declared below, but it still generates
 * setAccrualIdList.
 */
@Data
@Schema(title = "结案申请保存实体")
@EqualsAndHashCode(callSuper = true)
public class ContractClosureDto extends BaseBusinessZonePojo {
    @Schema(title = "结案 id")
    private Long id;

    @Schema(title = "合同号")
    private String kacCode;
    @Schema(title = "合同名称")
    private String kacName;

    @Schema(title = "原业务单据号")
    private String originalBusinessCode;
    @Schema(title = "原单据主表信息")
    private String businessInfoJson;

    @Schema(title = "结案类型（活动，合同，返利）")
    private String closureType;
    @Schema(title = "结案单号")
    private String closureCode;

    @Schema(title = "客户组编码")
    private String customerGroupCode;
    @Schema(title = "客户组名称")
    private String customerGroupName;

    @Schema(title = "开始时间")
    private LocalDate startDate;

    @Schema(title = "结束时间")
    private LocalDate endDate;

    @Schema(title = "申请人")
    private Long commitBy;

    @Schema(title = "申请时间")
    private LocalDateTime commitDate;
    @Schema(title = "申请人姓名")
    private String commitUser;
    @Schema(title = "结案备注")
    private String remark;
    @Schema(title = "文件id")
    private List<String> fileIds;
    private List<ContractClosureInfoDto> closureInfoList;

    /**
     * The stored list keeps entries as they were set, so an entry may still contain commas; only
     * the getter returns them split.
     */
    @Schema(title = "计提id集合，每个元素有多个accrualId,分隔")
    private List<String> accrualIdList;

    private String status;
    /**
     * Jackson reads this property through ObjectToStringDeserializer instead of its default String
     * handling.
     */
    @Schema(description = "结案条件 结案时筛选器条件组合 ")
    @JsonDeserialize(using = ObjectToStringDeserializer.class)
    private String closureCondition;
    private String paymentMethod;

    @Schema(title = "税率(字典数据) 字典名称：tax_rate ")
    private BigDecimal taxRate;

    @Schema(title = "业务空间名称")
    private String businessZoneName;

    @Schema(title = "创建时间")
    private LocalDateTime createdTime;

    // Splits comma-joined elements so each accrual id becomes its own entry
    public List<String> getAccrualIdList() {
        List<String> newAccrualIdList = new ArrayList<>();
        // A null list yields an empty list, so callers never receive null.
        if (accrualIdList != null) {
            for (String item : accrualIdList) {
                if (item.contains(",")) {
                    // For example, ["1,2","3"] becomes ["1","2","3"]; String.split drops trailing
                    // empty parts, so "1,2," gives only "1" and "2".
                    newAccrualIdList.addAll(Arrays.asList(item.split(",")));
                } else {
                    newAccrualIdList.add(item);
                }
            }
        }
        // A new list is built on every call, so changing it leaves the field unchanged.
        return newAccrualIdList;
    }

}
