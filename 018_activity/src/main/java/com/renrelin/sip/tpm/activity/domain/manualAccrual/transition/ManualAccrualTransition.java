/*
 * Converts manual accrual data from the request DTO to the entity and from the entity to the view
 * object by copying matching properties, and flattens a view object into an ordered list of
 * values. The two converters return null for empty input, while toRow returns an empty list
 * instead. In the row, a value's position is its only identity, so reordering the adds changes
 * what lands at each index.
 */
package com.renrelin.sip.tpm.activity.domain.manualAccrual.transition;

import cn.hutool.core.util.ObjectUtil;

import com.renrelin.sip.tpm.activity.domain.manualAccrual.entity.ManualAccrual;
import com.renrelin.sip.tpm.activity.dto.ManualAccrualDTO;
import com.renrelin.sip.tpm.activity.vo.ManualAccrualVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * description: 手动计提转换对象
 */
public class ManualAccrualTransition {

    /**
     * The private constructor keeps the class as a holder of static helpers that is never
     * instantiated.
     */
    private ManualAccrualTransition() {

    }

    /**
     * DTO 转 Entity
     */
    public static ManualAccrual toEntity(ManualAccrualDTO manualAccrualDTO) {
        if (ObjectUtil.isEmpty(manualAccrualDTO)) {
            return null;
        }

        ManualAccrual manualAccrual = new ManualAccrual();
        // Spring copies only properties that are readable on the source and writable on the target
        // with assignable types, so fields present on one side only keep their defaults.
        BeanUtils.copyProperties(manualAccrualDTO, manualAccrual);
        return manualAccrual;
    }


    /**
     * Entity 转 VO
     */
    public static ManualAccrualVO toVO(ManualAccrual manualAccrual) {
        if (ObjectUtil.isEmpty(manualAccrual)) {
            return null;
        }

        ManualAccrualVO manualAccrualVO = new ManualAccrualVO();
        BeanUtils.copyProperties(manualAccrual, manualAccrualVO);
        return manualAccrualVO;
    }

    /**
     * Builds a 20-value row: 12 values from status through the third expense level, then 8 from
     * material code through sent time.
     */
    public static List<Object> toRow(ManualAccrualVO manualAccrualVO) {
        if (ObjectUtil.isEmpty(manualAccrualVO)) {
            // Collections.emptyList is immutable, so callers must not add to the result for empty
            // input.
            return Collections.emptyList();
        }
        List<Object> list = new ArrayList<>();
        list.add(manualAccrualVO.getStatusName());
        list.add(manualAccrualVO.getAccrualCode());
        list.add(manualAccrualVO.getFinancialMonth());
        list.add(manualAccrualVO.getHierarchyL1());
        list.add(manualAccrualVO.getHierarchyL2());
        list.add(manualAccrualVO.getHierarchyL3());
        list.add(manualAccrualVO.getCustomerCode());
        list.add(manualAccrualVO.getCustomerName());
        list.add(manualAccrualVO.getAccrualAccount());
        list.add(manualAccrualVO.getExpenseL1());
        list.add(manualAccrualVO.getExpenseL2());
        list.add(manualAccrualVO.getExpenseL3());

        // Null getters still add a null entry, so every later value keeps its fixed index.
        list.add(manualAccrualVO.getMaterielCode());
        list.add(manualAccrualVO.getMaterielName());
        list.add(manualAccrualVO.getActivityStartDate());
        list.add(manualAccrualVO.getAccrualAmount());
        list.add(manualAccrualVO.getApplyMessage());
        list.add(manualAccrualVO.getApplyTime());
        list.add(manualAccrualVO.getApplyUser());
        list.add(manualAccrualVO.getSentTime());


        return list;
    }


}
