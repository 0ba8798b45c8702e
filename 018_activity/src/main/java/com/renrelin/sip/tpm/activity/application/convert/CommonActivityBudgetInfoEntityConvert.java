/*
 * Declares the mapping between the budget-info VO and the ActivityBudgetInfo entity, with INSTANCE
 * as the shared mapper obtained through MapStruct.
 */
package com.renrelin.sip.tpm.activity.application.convert;

import com.renrelin.sip.assembler.AssemblerMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityBudgetInfo;
import com.renrelin.sip.tpm.activity.vo.CommonActivityBudgetInfoVO;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper
public interface CommonActivityBudgetInfoEntityConvert extends AssemblerMapper<CommonActivityBudgetInfoVO, ActivityBudgetInfo> {


    CommonActivityBudgetInfoEntityConvert INSTANCE  = Mappers.getMapper(CommonActivityBudgetInfoEntityConvert.class );

    /**
     * VO to entity renames the two code properties to the entity's shorter names. It ignores
     * amountWithTax and taxRate, so an entity built here leaves both unset.
     */
    @Override
    @Mappings({
            @Mapping(target = "accountingCostCenter", source = "accountingCostCenterCode"),
            @Mapping(target = "commitmentItem", source = "commitmentItemCode"),
            @Mapping(target = "amountWithTax", ignore = true),
            @Mapping(target = "taxRate", ignore = true),
    })
    ActivityBudgetInfo vToE(CommonActivityBudgetInfoVO budgetInfoVO);

    /**
     * Entity to VO applies the same two renames in reverse.
     */
    @Override
    @Mappings({
            @Mapping(target = "accountingCostCenterCode", source = "accountingCostCenter"),
            @Mapping(target = "commitmentItemCode", source = "commitmentItem"),
    })
    CommonActivityBudgetInfoVO eToV(ActivityBudgetInfo activityBudgetInfo);
}
