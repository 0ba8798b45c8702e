/*
 * MyBatis-Plus entity for table closure_activity_exec_result: one row per store and expense month
 * under a closure and closure item, with applied and closed amounts both with and without tax.
 * toVO builds an ActivityExecuteVO from a row. It copies the plain fields, then resolves the image
 * IDs stored in execResultIds against a caller-supplied map of execution results. The map is keyed
 * by those same Long IDs.
 */
package com.renrelin.sip.closure.domain.closure.entity;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.closure.vo.ActivityExecuteImageVO;
import com.renrelin.sip.closure.vo.ActivityExecuteVO;
import com.renrelin.sip.tpm.activity.enums.ExecResultSourceEnum;
import com.renrelin.sip.tpm.activity.vo.ExecResultSfaVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;

/**
 * 活动费用结案-费用核销信息
 */
@Data
@TableName("closure_activity_exec_result")
@EqualsAndHashCode(callSuper = true)
public class ClosureActivityExecResult extends BaseEntity {

    public static final String TABLE_NAME = "closure_activity_exec_result";
    private Long closureId; // 结案id

    private Long closureItemId; // 结案项id

    private String expenseTypeCode; // 费用科目

    private String expenseTypeName; // 费用科目名称

    private String expenseYearMonth; // 费用年月

    private String accountGroupCode; // 账户组编码

    private String accountGroupName; // 账户组名称

    private String storeCode; // 门店编码

    private String storeName; // 门店名称

    private BigDecimal storeQty; // 门店数

    @Schema(title = "申请金额（含税）")
    private BigDecimal amountWithTax;

    @Schema(title = "申请金额（未税）")
    private BigDecimal amountWithoutTax;

    @Schema(title = "本次结案金额（未税）")
    private BigDecimal closureAmountWithoutTax;

    @Schema(title = "本次结案金额（含税）")
    private BigDecimal closureAmountWithTax;

    /**
     * Holds a JSON array of Long IDs, for example [3,7], which toVO parses and looks up in the
     * result map.
     */
    private String execResultIds; // 图片IDs

    private String remark; // 备注


    /**
     * Reads every value from the argument vo, not from the instance it is called on;
     * resultSfaVOMap must be non-null whenever vo has IDs.
     */
    public ActivityExecuteVO toVO(ClosureActivityExecResult vo, Map<Long, ExecResultSfaVO> resultSfaVOMap) {
        ActivityExecuteVO executeVO = new ActivityExecuteVO();
        executeVO.setExpenseYearMonth(vo.getExpenseYearMonth());
        executeVO.setStoreCode(vo.getStoreCode());
        executeVO.setStoreName(vo.getStoreName());
        executeVO.setStoreQty(vo.getStoreQty());
        executeVO.setClosureAmountWithTax(vo.getClosureAmountWithTax());
        executeVO.setClosureAmountWithoutTax(vo.getClosureAmountWithoutTax());
        executeVO.setAmountWithTax(vo.getAmountWithTax());
        executeVO.setAmountWithoutTax(vo.getAmountWithoutTax());
        executeVO.setRemark(vo.getRemark());

        // A null or blank ID string skips the image step, leaving the image list unset on the VO.
        if (StringUtils.isNotBlank(vo.getExecResultIds())) {
            List<Long> split = JSON.parseArray(vo.getExecResultIds(), Long.class);

            if (CollUtil.isNotEmpty(split)) {
                List<ActivityExecuteImageVO> executeImageList = new ArrayList<>();

                for (Long s : split) {
                    ActivityExecuteImageVO imageVO = new ActivityExecuteImageVO();
                    // IDs missing from the map are dropped silently: with IDs [3,7] and only 7 in
                    // the map, the list holds one image.
                    ExecResultSfaVO execResultSfaVO = resultSfaVOMap.get(s);
                    if (Objects.nonNull(execResultSfaVO)) {
                        BeanUtils.copyProperties(execResultSfaVO, imageVO);
                        // Overwrites the raw dataSource code that copyProperties just copied with
                        // the enum description for display.
                        imageVO.setDataSource(ExecResultSourceEnum.getDescByCode(execResultSfaVO.getDataSource()));
                        executeImageList.add(imageVO);
                    }
                }
                // Set even when no ID matched, so the VO can carry an empty list rather than none.
                executeVO.setExecuteImageList(executeImageList);
            }
        }

        return executeVO;
    }

}
