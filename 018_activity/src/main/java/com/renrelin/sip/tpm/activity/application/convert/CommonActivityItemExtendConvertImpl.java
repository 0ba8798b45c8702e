/*
 * Maps the activity item extension entity ActivityItemExtend to and from
 * CommonActivityItemExtendDTO, field by field, matching getters to setters of the same name. eToV
 * and vToE build a fresh object from a source, and their list overloads apply those single-object
 * methods to each element in order. eCopyV and vCopyE instead overwrite a target the caller
 * already holds. Scalar values are handed over by reference and only the specification list gets a
 * new container, so after eToV or vToE a source and its copy never share that list object, though
 * they do share the CodeNameDTO elements inside it.
 */
package com.renrelin.sip.tpm.activity.application.convert;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemExtend;
import com.renrelin.sip.tpm.activity.dto.CodeNameDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityItemExtendDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields, so each result depends only on the arguments passed in, and one instance can be
 * reused for any number of calls.
 */
public class CommonActivityItemExtendConvertImpl implements CommonActivityItemExtendConvert {

    /**
     * Builds a new DTO from an entity. A null entity gives null rather than an empty DTO, so
     * callers that dereference the result need to check it. activityItemId, activityItemCode and
     * activityId are copied here, although the reverse vToE does not carry them back.
     */
    @Override
    public CommonActivityItemExtendDTO eToV(ActivityItemExtend e) {
        if ( e == null ) {
            return null;
        }

        CommonActivityItemExtendDTO commonActivityItemExtendDTO = new CommonActivityItemExtendDTO();

        commonActivityItemExtendDTO.setId( e.getId() );
        commonActivityItemExtendDTO.setActivityItemId( e.getActivityItemId() );
        commonActivityItemExtendDTO.setActivityItemCode( e.getActivityItemCode() );
        commonActivityItemExtendDTO.setActivityId( e.getActivityId() );
        commonActivityItemExtendDTO.setDealerType( e.getDealerType() );
        commonActivityItemExtendDTO.setChainName( e.getChainName() );
        commonActivityItemExtendDTO.setChainCode( e.getChainCode() );
        commonActivityItemExtendDTO.setChainType( e.getChainType() );
        commonActivityItemExtendDTO.setMainCustomerCode( e.getMainCustomerCode() );
        commonActivityItemExtendDTO.setCompanyCode( e.getCompanyCode() );
        commonActivityItemExtendDTO.setActivityChannelScope( e.getActivityChannelScope() );
        commonActivityItemExtendDTO.setChannelTypeCode( e.getChannelTypeCode() );
        commonActivityItemExtendDTO.setChannelTypeName( e.getChannelTypeName() );
        commonActivityItemExtendDTO.setCategoryCode( e.getCategoryCode() );
        commonActivityItemExtendDTO.setTypeCode( e.getTypeCode() );
        commonActivityItemExtendDTO.setIsTopLkc( e.getIsTopLkc() );
        commonActivityItemExtendDTO.setClaimUserId( e.getClaimUserId() );
        commonActivityItemExtendDTO.setStoreTotalCount( e.getStoreTotalCount() );
        commonActivityItemExtendDTO.setStorePlanJoinCount( e.getStorePlanJoinCount() );
        commonActivityItemExtendDTO.setStorePlanJoinRate( e.getStorePlanJoinRate() );
        commonActivityItemExtendDTO.setPlanActivityDate( e.getPlanActivityDate() );
        commonActivityItemExtendDTO.setPlanActivityEndDate( e.getPlanActivityEndDate() );
        commonActivityItemExtendDTO.setActivityDays( e.getActivityDays() );
        commonActivityItemExtendDTO.setPosForecastAmount( e.getPosForecastAmount() );
        commonActivityItemExtendDTO.setRetailAvgMonth( e.getRetailAvgMonth() );
        commonActivityItemExtendDTO.setRetailSamePeriodLastYear( e.getRetailSamePeriodLastYear() );
        commonActivityItemExtendDTO.setRetailTarget( e.getRetailTarget() );
        commonActivityItemExtendDTO.setTargetYoyGrowthRate( e.getTargetYoyGrowthRate() );
        commonActivityItemExtendDTO.setTargetMomGrowthRate( e.getTargetMomGrowthRate() );
        commonActivityItemExtendDTO.setDealerPlanInvestAmount( e.getDealerPlanInvestAmount() );
        commonActivityItemExtendDTO.setChainPlanInvestAmount( e.getChainPlanInvestAmount() );
        commonActivityItemExtendDTO.setProductionMaterial( e.getProductionMaterial() );
        commonActivityItemExtendDTO.setProductionMaterialRuleId( e.getProductionMaterialRuleId() );
        commonActivityItemExtendDTO.setProductionQuantity( e.getProductionQuantity() );
        commonActivityItemExtendDTO.setProductionArea( e.getProductionArea() );
        commonActivityItemExtendDTO.setPlanProductionStoreCount( e.getPlanProductionStoreCount() );
        commonActivityItemExtendDTO.setActivityProvince( e.getActivityProvince() );
        commonActivityItemExtendDTO.setTrainDate( e.getTrainDate() );
        commonActivityItemExtendDTO.setSalesCheckStartPeriod( e.getSalesCheckStartPeriod() );
        commonActivityItemExtendDTO.setSalesCheckEndPeriod( e.getSalesCheckEndPeriod() );
        commonActivityItemExtendDTO.setAssessmentDimensionCode( e.getAssessmentDimensionCode() );
        commonActivityItemExtendDTO.setAssessmentDimensionName( e.getAssessmentDimensionName() );
        // The specification list is copied into a new ArrayList, so adding to or removing from the
        // DTO's list leaves the entity's list untouched, while the CodeNameDTO elements themselves
        // are the same objects in both.
        List<CodeNameDTO> list = e.getSpecification();
        // When the entity has no specification list the setter is skipped, so the DTO keeps
        // whatever value its own construction gave that field.
        if ( list != null ) {
            commonActivityItemExtendDTO.setSpecification( new ArrayList<>( list ) );
        }
        commonActivityItemExtendDTO.setEstimateInviteNum( e.getEstimateInviteNum() );
        commonActivityItemExtendDTO.setSalesTargetQty( e.getSalesTargetQty() );
        commonActivityItemExtendDTO.setSalesDataSource( e.getSalesDataSource() );
        commonActivityItemExtendDTO.setTargetGrowthRate( e.getTargetGrowthRate() );
        commonActivityItemExtendDTO.setSingleApplyFee( e.getSingleApplyFee() );
        commonActivityItemExtendDTO.setEstimateOtherReward( e.getEstimateOtherReward() );
        commonActivityItemExtendDTO.setFeeRatio( e.getFeeRatio() );
        commonActivityItemExtendDTO.setActivityCity( e.getActivityCity() );
        commonActivityItemExtendDTO.setSfaPerform( e.getSfaPerform() );

        return commonActivityItemExtendDTO;
    }

    /**
     * Converts a list of DTOs by calling the single-object vToE on each one, keeping size and
     * order. A null list yields null and an empty list yields a new empty list. A null element
     * becomes a null entry: [a, null, b] gives [vToE(a), null, vToE(b)], still three entries.
     */
    public List<ActivityItemExtend> vToE(List<CommonActivityItemExtendDTO> list) {
        if ( list == null ) {
            return null;
        }

        // Sizing the new list to the input avoids regrowth while elements are added.
        List<ActivityItemExtend> list1 = new ArrayList<>( list.size() );
        for ( CommonActivityItemExtendDTO commonActivityItemExtendDTO : list ) {
            // Each call goes through the null check of the single-object vToE, which turns a null
            // element into a null entry instead of throwing.
            list1.add( vToE( commonActivityItemExtendDTO ) );
        }

        return list1;
    }

    /**
     * Works like the list vToE in the other direction. Each element goes through the single-object
     * eToV, so null elements stay null in their place, and a null list returns null.
     */
    public List<CommonActivityItemExtendDTO> eToV(List<ActivityItemExtend> list) {
        if ( list == null ) {
            return null;
        }

        List<CommonActivityItemExtendDTO> list1 = new ArrayList<>( list.size() );
        for ( ActivityItemExtend activityItemExtend : list ) {
            list1.add( eToV( activityItemExtend ) );
        }

        return list1;
    }

    /**
     * Overwrites an existing entity with every field of the DTO, nulls included, so a null field
     * in the DTO clears the matching entity field instead of leaving it as it was. obj is used
     * without a null check, so passing null for it with a non-null _from throws
     * NullPointerException at the first setter.
     */
    @Override
    public void eCopyV(ActivityItemExtend obj, CommonActivityItemExtendDTO _from) {
        // Returning before any setter runs makes a null source a no-op, not a reset of obj to
        // empty values.
        if ( _from == null ) {
            return;
        }
        // Copying id as well means obj takes on the DTO's identity, and whatever id it held before
        // is replaced, null included.
        obj.setId( _from.getId() );
        obj.setActivityItemId( _from.getActivityItemId() );
        obj.setActivityItemCode( _from.getActivityItemCode() );
        obj.setActivityId( _from.getActivityId() );
        obj.setDealerType( _from.getDealerType() );
        obj.setChainName( _from.getChainName() );
        obj.setChainCode( _from.getChainCode() );
        obj.setChainType( _from.getChainType() );
        obj.setMainCustomerCode( _from.getMainCustomerCode() );
        obj.setCompanyCode( _from.getCompanyCode() );
        obj.setActivityChannelScope( _from.getActivityChannelScope() );
        obj.setChannelTypeCode( _from.getChannelTypeCode() );
        obj.setChannelTypeName( _from.getChannelTypeName() );
        obj.setCategoryCode( _from.getCategoryCode() );
        obj.setTypeCode( _from.getTypeCode() );
        obj.setIsTopLkc( _from.getIsTopLkc() );
        obj.setClaimUserId( _from.getClaimUserId() );
        obj.setStoreTotalCount( _from.getStoreTotalCount() );
        obj.setStorePlanJoinCount( _from.getStorePlanJoinCount() );
        obj.setStorePlanJoinRate( _from.getStorePlanJoinRate() );
        obj.setPlanActivityDate( _from.getPlanActivityDate() );
        obj.setPlanActivityEndDate( _from.getPlanActivityEndDate() );
        obj.setActivityDays( _from.getActivityDays() );
        obj.setPosForecastAmount( _from.getPosForecastAmount() );
        obj.setRetailAvgMonth( _from.getRetailAvgMonth() );
        obj.setRetailSamePeriodLastYear( _from.getRetailSamePeriodLastYear() );
        obj.setRetailTarget( _from.getRetailTarget() );
        obj.setTargetYoyGrowthRate( _from.getTargetYoyGrowthRate() );
        obj.setTargetMomGrowthRate( _from.getTargetMomGrowthRate() );
        obj.setDealerPlanInvestAmount( _from.getDealerPlanInvestAmount() );
        obj.setChainPlanInvestAmount( _from.getChainPlanInvestAmount() );
        obj.setProductionMaterial( _from.getProductionMaterial() );
        obj.setProductionMaterialRuleId( _from.getProductionMaterialRuleId() );
        obj.setProductionQuantity( _from.getProductionQuantity() );
        obj.setProductionArea( _from.getProductionArea() );
        obj.setPlanProductionStoreCount( _from.getPlanProductionStoreCount() );
        obj.setActivityProvince( _from.getActivityProvince() );
        obj.setTrainDate( _from.getTrainDate() );
        obj.setSalesCheckStartPeriod( _from.getSalesCheckStartPeriod() );
        obj.setSalesCheckEndPeriod( _from.getSalesCheckEndPeriod() );
        obj.setAssessmentDimensionCode( _from.getAssessmentDimensionCode() );
        obj.setAssessmentDimensionName( _from.getAssessmentDimensionName() );
        // The specification list has four outcomes. If the entity already holds a list, that list
        // is cleared and refilled in place, so the same list instance survives: with target [x, y]
        // and source [z], the entity's original list object ends up holding just [z]. Because this
        // path calls clear and addAll on the entity's list, an unmodifiable list there would throw
        // UnsupportedOperationException.
        if ( obj.getSpecification() != null ) {
            List<CodeNameDTO> list = _from.getSpecification();
            if ( list != null ) {
                obj.getSpecification().clear();
                obj.getSpecification().addAll( list );
            }
            else {
                // A null source list replaces the entity's list with null rather than emptying it.
                obj.setSpecification( null );
            }
        }
        else {
            // With no list on the entity, a non-null source list is copied into a new ArrayList.
            // When both are null, the field stays null.
            List<CodeNameDTO> list = _from.getSpecification();
            if ( list != null ) {
                obj.setSpecification( new ArrayList<>( list ) );
            }
        }
        obj.setEstimateInviteNum( _from.getEstimateInviteNum() );
        obj.setSalesTargetQty( _from.getSalesTargetQty() );
        obj.setSalesDataSource( _from.getSalesDataSource() );
        obj.setTargetGrowthRate( _from.getTargetGrowthRate() );
        obj.setSingleApplyFee( _from.getSingleApplyFee() );
        obj.setEstimateOtherReward( _from.getEstimateOtherReward() );
        obj.setFeeRatio( _from.getFeeRatio() );
        obj.setActivityCity( _from.getActivityCity() );
        obj.setSfaPerform( _from.getSfaPerform() );
    }

    /**
     * Does the same in-place overwrite as eCopyV in the other direction. obj is the DTO being
     * updated and _from the entity read from, with the same null handling and specification rules.
     */
    @Override
    public void vCopyE(CommonActivityItemExtendDTO obj, ActivityItemExtend _from) {
        // A null entity likewise leaves the DTO exactly as it was.
        if ( _from == null ) {
            return;
        }
        obj.setId( _from.getId() );
        obj.setActivityItemId( _from.getActivityItemId() );
        obj.setActivityItemCode( _from.getActivityItemCode() );
        obj.setActivityId( _from.getActivityId() );
        obj.setDealerType( _from.getDealerType() );
        obj.setChainName( _from.getChainName() );
        obj.setChainCode( _from.getChainCode() );
        obj.setChainType( _from.getChainType() );
        obj.setMainCustomerCode( _from.getMainCustomerCode() );
        obj.setCompanyCode( _from.getCompanyCode() );
        obj.setActivityChannelScope( _from.getActivityChannelScope() );
        obj.setChannelTypeCode( _from.getChannelTypeCode() );
        obj.setChannelTypeName( _from.getChannelTypeName() );
        obj.setCategoryCode( _from.getCategoryCode() );
        obj.setTypeCode( _from.getTypeCode() );
        obj.setIsTopLkc( _from.getIsTopLkc() );
        obj.setClaimUserId( _from.getClaimUserId() );
        obj.setStoreTotalCount( _from.getStoreTotalCount() );
        obj.setStorePlanJoinCount( _from.getStorePlanJoinCount() );
        obj.setStorePlanJoinRate( _from.getStorePlanJoinRate() );
        obj.setPlanActivityDate( _from.getPlanActivityDate() );
        obj.setPlanActivityEndDate( _from.getPlanActivityEndDate() );
        obj.setActivityDays( _from.getActivityDays() );
        obj.setPosForecastAmount( _from.getPosForecastAmount() );
        obj.setRetailAvgMonth( _from.getRetailAvgMonth() );
        obj.setRetailSamePeriodLastYear( _from.getRetailSamePeriodLastYear() );
        obj.setRetailTarget( _from.getRetailTarget() );
        obj.setTargetYoyGrowthRate( _from.getTargetYoyGrowthRate() );
        obj.setTargetMomGrowthRate( _from.getTargetMomGrowthRate() );
        obj.setDealerPlanInvestAmount( _from.getDealerPlanInvestAmount() );
        obj.setChainPlanInvestAmount( _from.getChainPlanInvestAmount() );
        obj.setProductionMaterial( _from.getProductionMaterial() );
        obj.setProductionMaterialRuleId( _from.getProductionMaterialRuleId() );
        obj.setProductionQuantity( _from.getProductionQuantity() );
        obj.setProductionArea( _from.getProductionArea() );
        obj.setPlanProductionStoreCount( _from.getPlanProductionStoreCount() );
        obj.setActivityProvince( _from.getActivityProvince() );
        obj.setTrainDate( _from.getTrainDate() );
        obj.setSalesCheckStartPeriod( _from.getSalesCheckStartPeriod() );
        obj.setSalesCheckEndPeriod( _from.getSalesCheckEndPeriod() );
        obj.setAssessmentDimensionCode( _from.getAssessmentDimensionCode() );
        obj.setAssessmentDimensionName( _from.getAssessmentDimensionName() );
        // As in eCopyV, an existing DTO list is reused and refilled, so any other code holding
        // that list object sees the new contents too.
        if ( obj.getSpecification() != null ) {
            List<CodeNameDTO> list = _from.getSpecification();
            if ( list != null ) {
                obj.getSpecification().clear();
                obj.getSpecification().addAll( list );
            }
            else {
                obj.setSpecification( null );
            }
        }
        else {
            List<CodeNameDTO> list = _from.getSpecification();
            if ( list != null ) {
                obj.setSpecification( new ArrayList<>( list ) );
            }
        }
        obj.setEstimateInviteNum( _from.getEstimateInviteNum() );
        obj.setSalesTargetQty( _from.getSalesTargetQty() );
        obj.setSalesDataSource( _from.getSalesDataSource() );
        obj.setTargetGrowthRate( _from.getTargetGrowthRate() );
        obj.setSingleApplyFee( _from.getSingleApplyFee() );
        obj.setEstimateOtherReward( _from.getEstimateOtherReward() );
        obj.setFeeRatio( _from.getFeeRatio() );
        obj.setActivityCity( _from.getActivityCity() );
        obj.setSfaPerform( _from.getSfaPerform() );
    }

    /**
     * Builds a new entity from a DTO, and null gives null. Unlike eToV, it does not copy
     * activityItemId, activityItemCode or activityId, so those three fields of the result hold
     * only what new ActivityItemExtend() leaves in them. A round trip through eToV and then vToE
     * therefore does not keep them.
     */
    @Override
    public ActivityItemExtend vToE(CommonActivityItemExtendDTO d) {
        if ( d == null ) {
            return null;
        }

        ActivityItemExtend activityItemExtend = new ActivityItemExtend();

        activityItemExtend.setId( d.getId() );
        activityItemExtend.setDealerType( d.getDealerType() );
        activityItemExtend.setChainName( d.getChainName() );
        activityItemExtend.setChainCode( d.getChainCode() );
        activityItemExtend.setChainType( d.getChainType() );
        activityItemExtend.setMainCustomerCode( d.getMainCustomerCode() );
        activityItemExtend.setCompanyCode( d.getCompanyCode() );
        activityItemExtend.setActivityChannelScope( d.getActivityChannelScope() );
        activityItemExtend.setChannelTypeCode( d.getChannelTypeCode() );
        activityItemExtend.setChannelTypeName( d.getChannelTypeName() );
        activityItemExtend.setCategoryCode( d.getCategoryCode() );
        activityItemExtend.setTypeCode( d.getTypeCode() );
        activityItemExtend.setIsTopLkc( d.getIsTopLkc() );
        activityItemExtend.setClaimUserId( d.getClaimUserId() );
        activityItemExtend.setStoreTotalCount( d.getStoreTotalCount() );
        activityItemExtend.setStorePlanJoinCount( d.getStorePlanJoinCount() );
        activityItemExtend.setStorePlanJoinRate( d.getStorePlanJoinRate() );
        activityItemExtend.setPlanActivityDate( d.getPlanActivityDate() );
        activityItemExtend.setPlanActivityEndDate( d.getPlanActivityEndDate() );
        activityItemExtend.setActivityDays( d.getActivityDays() );
        activityItemExtend.setPosForecastAmount( d.getPosForecastAmount() );
        activityItemExtend.setRetailAvgMonth( d.getRetailAvgMonth() );
        activityItemExtend.setRetailSamePeriodLastYear( d.getRetailSamePeriodLastYear() );
        activityItemExtend.setRetailTarget( d.getRetailTarget() );
        activityItemExtend.setTargetYoyGrowthRate( d.getTargetYoyGrowthRate() );
        activityItemExtend.setTargetMomGrowthRate( d.getTargetMomGrowthRate() );
        activityItemExtend.setDealerPlanInvestAmount( d.getDealerPlanInvestAmount() );
        activityItemExtend.setChainPlanInvestAmount( d.getChainPlanInvestAmount() );
        activityItemExtend.setProductionMaterial( d.getProductionMaterial() );
        activityItemExtend.setProductionMaterialRuleId( d.getProductionMaterialRuleId() );
        activityItemExtend.setProductionQuantity( d.getProductionQuantity() );
        activityItemExtend.setProductionArea( d.getProductionArea() );
        activityItemExtend.setPlanProductionStoreCount( d.getPlanProductionStoreCount() );
        activityItemExtend.setActivityProvince( d.getActivityProvince() );
        activityItemExtend.setTrainDate( d.getTrainDate() );
        activityItemExtend.setSalesCheckStartPeriod( d.getSalesCheckStartPeriod() );
        activityItemExtend.setSalesCheckEndPeriod( d.getSalesCheckEndPeriod() );
        activityItemExtend.setAssessmentDimensionCode( d.getAssessmentDimensionCode() );
        activityItemExtend.setAssessmentDimensionName( d.getAssessmentDimensionName() );
        // As in eToV, the specification gets a new list container holding the same elements, and a
        // null list leaves the field unset.
        List<CodeNameDTO> list = d.getSpecification();
        if ( list != null ) {
            activityItemExtend.setSpecification( new ArrayList<>( list ) );
        }
        activityItemExtend.setEstimateInviteNum( d.getEstimateInviteNum() );
        activityItemExtend.setSalesTargetQty( d.getSalesTargetQty() );
        activityItemExtend.setSalesDataSource( d.getSalesDataSource() );
        activityItemExtend.setTargetGrowthRate( d.getTargetGrowthRate() );
        activityItemExtend.setSingleApplyFee( d.getSingleApplyFee() );
        activityItemExtend.setEstimateOtherReward( d.getEstimateOtherReward() );
        activityItemExtend.setFeeRatio( d.getFeeRatio() );
        activityItemExtend.setActivityCity( d.getActivityCity() );
        activityItemExtend.setSfaPerform( d.getSfaPerform() );

        return activityItemExtend;
    }
}
