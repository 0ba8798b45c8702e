/*
 * Turns expense-type setting records into spreadsheet rows, mapped to EasyExcel columns 0–5, that
 * fix the product granularity and an "allow choosing all" flag for each expense code, business
 * unit, activity form and channel. Both static converters walk a settings list, keep only records
 * whose type matches PL and copy their fields into new rows; a null or empty list gives an empty
 * list. The DTO path fills every column, while the VO path copies the codes and names for
 * activity, channel and product level but only the code of the choose-all flag.
 */
package com.renrelin.sip.dataCenter.vo;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.excel.annotation.ExcelProperty;
import com.renrelin.sip.dataCenter.dto.DcExpenseTypeSettingsDTO;
import com.renrelin.sip.model.BaseVO;
import com.google.common.collect.Lists;

import jakarta.validation.constraints.NotBlank;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ProductLevelVo extends BaseVO {
    /**
     * Discriminator copied from the source and not exported; only PL records reach this field
     * through the converters.
     */
    private Integer type;
    /** 费用科目编码 **/
    @ExcelProperty(value = "*费用科目编码",index = 0)
    @NotBlank(message = "费用科目编码不能为空")
    private String expenseTypeCode;
    /**  活动类型编码 **/
    private String activityMechanismCode;
    /**  活动类型名称 **/
    @ExcelProperty(value = "活动形式",index = 2)
    private String activityMechanismName;

    /**  渠道编码 **/
    private String channelCode;
    /**  渠道名称 **/
    @ExcelProperty(value = "渠道",index = 3)
    private String channelName;

    /**  产品颗粒度编码 **/
    private String productLevel;
    /**  产品颗粒度名称 **/
    @ExcelProperty(value = "*产品颗粒度",index = 4)
    @NotBlank(message = "产品颗粒度不能为空")
    private String productLevelName;
    /** 是否可选全部标识 */
    private String isChooseAll;
    /**  是否可选全部名称 **/
    @ExcelProperty(value = "*是否可选全部",index = 5)
    @NotBlank(message = "是否可选全部不能为空")
    private String isChooseAllName;
    /**
     *    业务单元
     */
    @ExcelProperty(value = "*业务单元",index = 1)
    @NotBlank(message = "业务单元不能为空")
    private String businessZoneName;

    /**
     * Converts DTO records, and the empty-input check returns a new mutable list rather than null.
     */
    public static List<ProductLevelVo> productDto(List<DcExpenseTypeSettingsDTO> vos) {
        if (CollUtil.isEmpty(vos)) {
            return new ArrayList<>();
        }
        List<ProductLevelVo> dtos = Lists.newArrayList();
        for (DcExpenseTypeSettingsDTO vo : vos) {
            // Objects.equals compares by value and would treat a null type as a mismatch, skipping
            // that record; for example, inputs typed PL, PM and null give one row.
            if (!Objects.equals(vo.getType() , DcExpenseTypeSettingsDTO.PL)) {
                continue;
            }
            ProductLevelVo dto = new ProductLevelVo();
            dto.setType(vo.getType());
            // The source field is expenseCode, and it fills the column-0 expense type code that
            // import validation requires to be non-blank.
            dto.setExpenseTypeCode(vo.getExpenseCode());

            dto.setActivityMechanismCode(vo.getActivityMechanismCode());
            dto.setActivityMechanismName(vo.getActivityMechanismName());

            dto.setChannelCode(vo.getChannelCode());
            dto.setChannelName(vo.getChannelName());

            dto.setProductLevel(vo.getProductLevel());
            dto.setProductLevelName(vo.getProductLevelName());

            // Both the flag code and its display name are carried, and the name is what column 5
            // shows.
            dto.setIsChooseAll(vo.getIsChooseAll());
            dto.setIsChooseAllName(vo.getIsChooseAllName());

            // Business-zone ids from the inherited field travel with the zone name shown in column
            // 1.
            dto.setBusinessZoneIdList(vo.getBusinessZoneIdList());
            dto.setBusinessZoneName(vo.getBusinessZoneName());
            dtos.add(dto);
        }
        return dtos;
    }
    /**
     * VO counterpart of productDto with the same empty-input result; expenseTypeCode,
     * isChooseAllName and businessZoneName are not copied and stay null on the returned rows.
     */
    public static List<ProductLevelVo> productVO(List<DcExpenseTypeSettingsVO> vos) {
        if (CollUtil.isEmpty(vos)) {
            return new ArrayList<>();
        }
        List<ProductLevelVo> dtos = Lists.newArrayList();
        for (DcExpenseTypeSettingsVO vo : vos) {
            // Records whose type is not PL are skipped, as in productDto.
            if (vo.getType() != DcExpenseTypeSettingsDTO.PL) {
                continue;
            }
            ProductLevelVo dto = new ProductLevelVo();
            dto.setType(vo.getType());

            dto.setActivityMechanismCode(vo.getActivityMechanismCode());
            dto.setActivityMechanismName(vo.getActivityMechanismName());

            dto.setChannelCode(vo.getChannelCode());
            dto.setChannelName(vo.getChannelName());

            dto.setProductLevel(vo.getProductLevel());
            dto.setProductLevelName(vo.getProductLevelName());

            // Only the flag code is copied here, so the column-5 display name is left unset.
            dto.setIsChooseAll(vo.getIsChooseAll());

            dtos.add(dto);
        }
        return dtos;
    }}
