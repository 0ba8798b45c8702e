/*
 * Implements the item mapping declared by CommonActivityItemConvert. Most fields are copied as
 * they are, while payment method and material series pass through the interface's default helpers
 * to change shape. The list overloads call the single-object methods once per element. eCopyV
 * pours a DTO into an existing entity, and vCopyE pours an entity into an existing DTO. For a list
 * field, the target's existing list is cleared and refilled rather than replaced, and only a null
 * target list receives a new one.
 */
package com.renrelin.sip.tpm.activity.application.convert;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.dto.CodeNameDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemDTO;

import java.util.ArrayList;
import java.util.List;

public class CommonActivityItemConvertImpl implements CommonActivityItemConvert {

    /**
     * Converts in order with one vToE call per element, so sizes match and null elements become
     * null entries. A null list returns null, not an empty list.
     */
    public List<ActivityItem> vToE(List<CommonActivityItemDTO> dtoList) {
        if ( dtoList == null ) {
            return null;
        }

        List<ActivityItem> list = new ArrayList<ActivityItem>( dtoList.size() );
        for ( CommonActivityItemDTO commonActivityItemDTO : dtoList ) {
            list.add( vToE( commonActivityItemDTO ) );
        }

        return list;
    }

    /**
     * Works the same way as the method above in the entity-to-DTO direction, with one eToV call
     * per element.
     */
    public List<CommonActivityItemDTO> eToV(List<ActivityItem> entityList) {
        if ( entityList == null ) {
            return null;
        }

        List<CommonActivityItemDTO> list = new ArrayList<CommonActivityItemDTO>( entityList.size() );
        for ( ActivityItem activityItem : entityList ) {
            list.add( eToV( activityItem ) );
        }

        return list;
    }

    @Override
    public void eCopyV(ActivityItem entity, CommonActivityItemDTO dto) {
        if ( dto == null ) {
            return;
        }

        entity.setId( dto.getId() );
        entity.setActivityId( dto.getActivityId() );
        entity.setIndex( dto.getIndex() );
        entity.setSoldToCode( dto.getSoldToCode() );
        entity.setSoldToName( dto.getSoldToName() );
        entity.setChannelCode( dto.getChannelCode() );
        entity.setChannelName( dto.getChannelName() );
        entity.setHierarchyCode( dto.getHierarchyCode() );
        entity.setExpenseTypeCode( dto.getExpenseTypeCode() );
        entity.setExpenseTypeName( dto.getExpenseTypeName() );
        // An existing entity list is refilled in place from toPaymentMethodList. A DTO value "X"
        // leaves that list holding just ["X"], and a null DTO value leaves it empty.
        if ( entity.getPaymentMethod() != null ) {
            List<String> list = toPaymentMethodList( dto.getPaymentMethod() );
            if ( list != null ) {
                entity.getPaymentMethod().clear();
                entity.getPaymentMethod().addAll( list );
            }
            else {
                entity.setPaymentMethod( null );
            }
        }
        else {
            // With no existing entity list, the helper's result itself is stored rather than a
            // copy of it.
            List<String> list = toPaymentMethodList( dto.getPaymentMethod() );
            if ( list != null ) {
                entity.setPaymentMethod( list );
            }
        }
        entity.setAmountWithoutTax( dto.getAmountWithoutTax() );
        // Material series codes follow the same refill-or-assign rule. toMaterialSeriesCodes
        // filters out null entries and entries with a null code.
        if ( entity.getMaterialSeriesCodeList() != null ) {
            List<String> list1 = toMaterialSeriesCodes( dto.getMaterialSeriesCodeList() );
            if ( list1 != null ) {
                entity.getMaterialSeriesCodeList().clear();
                entity.getMaterialSeriesCodeList().addAll( list1 );
            }
            else {
                entity.setMaterialSeriesCodeList( null );
            }
        }
        else {
            List<String> list1 = toMaterialSeriesCodes( dto.getMaterialSeriesCodeList() );
            if ( list1 != null ) {
                entity.setMaterialSeriesCodeList( list1 );
            }
        }
        entity.setActivityTypeCode( dto.getActivityTypeCode() );
        entity.setBudgetTypeCode( dto.getBudgetTypeCode() );
        entity.setCommitmentItem( dto.getCommitmentItem() );
        entity.setBudgetOwnerCode( dto.getBudgetOwnerCode() );
        entity.setBudgetOwnerVirtualCode( dto.getBudgetOwnerVirtualCode() );
    }

    @Override
    public void vCopyE(CommonActivityItemDTO dto, ActivityItem entity) {
        if ( entity == null ) {
            return;
        }

        dto.setId( entity.getId() );
        dto.setActivityId( entity.getActivityId() );
        dto.setIndex( entity.getIndex() );
        dto.setSoldToCode( entity.getSoldToCode() );
        dto.setSoldToName( entity.getSoldToName() );
        // The DTO's existing material series list is cleared and refilled with (code, null) pairs,
        // so any names it held before are lost. A DTO without a list gets the helper's result.
        if ( dto.getMaterialSeriesCodeList() != null ) {
            List<CodeNameDTO> list = toMaterialSeriesList( entity.getMaterialSeriesCodeList() );
            if ( list != null ) {
                dto.getMaterialSeriesCodeList().clear();
                dto.getMaterialSeriesCodeList().addAll( list );
            }
            else {
                dto.setMaterialSeriesCodeList( null );
            }
        }
        else {
            List<CodeNameDTO> list = toMaterialSeriesList( entity.getMaterialSeriesCodeList() );
            if ( list != null ) {
                dto.setMaterialSeriesCodeList( list );
            }
        }
        dto.setActivityTypeCode( entity.getActivityTypeCode() );
        dto.setBudgetTypeCode( entity.getBudgetTypeCode() );
        dto.setExpenseTypeCode( entity.getExpenseTypeCode() );
        dto.setExpenseTypeName( entity.getExpenseTypeName() );
        dto.setCommitmentItem( entity.getCommitmentItem() );
        dto.setBudgetOwnerCode( entity.getBudgetOwnerCode() );
        dto.setBudgetOwnerVirtualCode( entity.getBudgetOwnerVirtualCode() );
        dto.setHierarchyCode( entity.getHierarchyCode() );
        dto.setChannelCode( entity.getChannelCode() );
        dto.setChannelName( entity.getChannelName() );
        // Only the entity's first payment method reaches the DTO. A null or empty entity list sets
        // the DTO's value to null.
        dto.setPaymentMethod( toPaymentMethod( entity.getPaymentMethod() ) );
        dto.setAmountWithoutTax( entity.getAmountWithoutTax() );
    }

    @Override
    public ActivityItem vToE(CommonActivityItemDTO commonActivityItemDTO) {
        if ( commonActivityItemDTO == null ) {
            return null;
        }

        ActivityItem activityItem= new ActivityItem();

        activityItem.setId( commonActivityItemDTO.getId() );
        activityItem.setActivityId( commonActivityItemDTO.getActivityId() );
        activityItem.setIndex( commonActivityItemDTO.getIndex() );
        activityItem.setSoldToCode( commonActivityItemDTO.getSoldToCode() );
        activityItem.setSoldToName( commonActivityItemDTO.getSoldToName() );
        activityItem.setChannelCode( commonActivityItemDTO.getChannelCode() );
        activityItem.setChannelName( commonActivityItemDTO.getChannelName() );
        activityItem.setHierarchyCode( commonActivityItemDTO.getHierarchyCode() );
        activityItem.setExpenseTypeCode( commonActivityItemDTO.getExpenseTypeCode() );
        activityItem.setExpenseTypeName( commonActivityItemDTO.getExpenseTypeName() );
        activityItem.setAmountWithoutTax( commonActivityItemDTO.getAmountWithoutTax() );
        activityItem.setActivityTypeCode( commonActivityItemDTO.getActivityTypeCode() );
        activityItem.setBudgetTypeCode( commonActivityItemDTO.getBudgetTypeCode() );
        activityItem.setCommitmentItem( commonActivityItemDTO.getCommitmentItem() );
        activityItem.setBudgetOwnerCode( commonActivityItemDTO.getBudgetOwnerCode() );
        activityItem.setBudgetOwnerVirtualCode( commonActivityItemDTO.getBudgetOwnerVirtualCode() );
        activityItem.setPaymentMethod( toPaymentMethodList( commonActivityItemDTO.getPaymentMethod() ) );
        activityItem.setMaterialSeriesCodeList( toMaterialSeriesCodes( commonActivityItemDTO.getMaterialSeriesCodeList() ) );

        return activityItem;
    }

    @Override
    public CommonActivityItemDTO eToV(ActivityItem activityItem) {
        if ( activityItem == null ) {
            return null;
        }

        CommonActivityItemDTO commonActivityItemDTO = new CommonActivityItemDTO();

        commonActivityItemDTO.setId( activityItem.getId() );
        commonActivityItemDTO.setActivityId( activityItem.getActivityId() );
        commonActivityItemDTO.setIndex( activityItem.getIndex() );
        commonActivityItemDTO.setSoldToCode( activityItem.getSoldToCode() );
        commonActivityItemDTO.setSoldToName( activityItem.getSoldToName() );
        commonActivityItemDTO.setActivityTypeCode( activityItem.getActivityTypeCode() );
        commonActivityItemDTO.setBudgetTypeCode( activityItem.getBudgetTypeCode() );
        commonActivityItemDTO.setExpenseTypeCode( activityItem.getExpenseTypeCode() );
        commonActivityItemDTO.setExpenseTypeName( activityItem.getExpenseTypeName() );
        commonActivityItemDTO.setCommitmentItem( activityItem.getCommitmentItem() );
        commonActivityItemDTO.setBudgetOwnerCode( activityItem.getBudgetOwnerCode() );
        commonActivityItemDTO.setBudgetOwnerVirtualCode( activityItem.getBudgetOwnerVirtualCode() );
        commonActivityItemDTO.setHierarchyCode( activityItem.getHierarchyCode() );
        commonActivityItemDTO.setChannelCode( activityItem.getChannelCode() );
        commonActivityItemDTO.setChannelName( activityItem.getChannelName() );
        commonActivityItemDTO.setAmountWithoutTax( activityItem.getAmountWithoutTax() );
        commonActivityItemDTO.setPaymentMethod( toPaymentMethod( activityItem.getPaymentMethod() ) );
        commonActivityItemDTO.setMaterialSeriesCodeList( toMaterialSeriesList( activityItem.getMaterialSeriesCodeList() ) );

        return commonActivityItemDTO;
    }


}
