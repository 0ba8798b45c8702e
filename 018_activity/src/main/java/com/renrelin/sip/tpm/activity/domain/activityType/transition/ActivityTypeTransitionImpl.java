/*
 * Implements the activity type mapper with explicit field copies, building one new target per
 * call. It covers the create path (DTO to entity) and three read paths (entity to list, detail and
 * page views). Code lists pass through the interface's default Create and Show converters, so the
 * entity holds JSON text while the DTO and views hold lists. Business zone id lists are copied
 * into new ArrayLists, and enum fields become strings on the way in. Only the page view turns the
 * stored status string back into an enum.
 */
package com.renrelin.sip.tpm.activity.domain.activityType.transition;

import com.renrelin.sip.tpm.activity.domain.activityType.entity.ActivityType;
import com.renrelin.sip.tpm.activity.dto.ActivityTypeDTO;
import com.renrelin.sip.tpm.activity.enums.ActivityTypeStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeDetailVO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypePageVO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeVO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ActivityTypeTransitionImpl implements ActivityTypeTransition {

    @Override
    public ActivityType toActivityType(ActivityTypeDTO dto) {
        // Every mapping method returns null for a null source instead of an empty object.
        if ( dto == null ) {
            return null;
        }

        ActivityType activityType = new ActivityType();

        // For example a theme list of A and B is stored as the text ["A","B"]; an empty list is
        // stored as an empty string and a missing list as null.
        activityType.setProjectThemeCodes( joinProjectThemeCodesForCreate( dto.getProjectThemeCodeList() ) );
        activityType.setExpenseCodes( joinExpenseCodesForCreate( dto.getExpenseCodes() ) );
        activityType.setId( dto.getId() );
        // The id list is copied, so later changes to the DTO's list do not reach the entity; when
        // it is null the entity's field is left untouched.
        List<Long> list = dto.getBusinessZoneIdList();
        if ( list != null ) {
            activityType.setBusinessZoneIdList( new ArrayList<Long>( list ) );
        }
        activityType.setBusinessZoneId( dto.getBusinessZoneId() );
        activityType.setBusinessZoneBitmap( dto.getBusinessZoneBitmap() );
        activityType.setActivityTypeName( dto.getActivityTypeName() );
        activityType.setActivityTypeCode( dto.getActivityTypeCode() );
        activityType.setParentCategoryCode( dto.getParentCategoryCode() );
        // The activity category is stored by enum constant name, whereas assessment dimension and
        // brand allocation rule below go through map() and are stored by their code.
        if ( dto.getActivityCategory() != null ) {
            activityType.setActivityCategory( dto.getActivityCategory().name() );
        }
        activityType.setAssessmentDimensionCode( map( dto.getAssessmentDimensionCode() ) );
        activityType.setSupportUnitPrice( dto.getSupportUnitPrice() );
        activityType.setMinSalesTarget( dto.getMinSalesTarget() );
        activityType.setFeeRatioUpperLimit( dto.getFeeRatioUpperLimit() );
        activityType.setBrandAllocationRuleCode( map( dto.getBrandAllocationRuleCode() ) );
        // Status is copied as is, with no enum conversion.
        activityType.setStatus( dto.getStatus() );
        activityType.setDescription( dto.getDescription() );

        return activityType;
    }

    @Override
    public ActivityTypeVO toActivityTypeVO(ActivityType activityType) {
        if ( activityType == null ) {
            return null;
        }

        ActivityTypeVO activityTypeVO = new ActivityTypeVO();

        // Stored JSON text is unpacked into lists; a blank column yields an empty list, not null.
        activityTypeVO.setExpenseCodes( joinExpenseCodesForShow( activityType.getExpenseCodes() ) );
        activityTypeVO.setProjectThemeCodes( joinProjectThemeCodesForShow( activityType.getProjectThemeCodes() ) );
        activityTypeVO.setId( activityType.getId() );
        activityTypeVO.setActivityTypeName( activityType.getActivityTypeName() );
        activityTypeVO.setActivityTypeCode( activityType.getActivityTypeCode() );
        activityTypeVO.setParentCategoryCode( activityType.getParentCategoryCode() );
        // The remaining fields, codes included, are copied as stored strings; this view and the
        // detail view carry no business zone fields.
        activityTypeVO.setActivityCategory( activityType.getActivityCategory() );
        activityTypeVO.setAssessmentDimensionCode( activityType.getAssessmentDimensionCode() );
        activityTypeVO.setSupportUnitPrice( activityType.getSupportUnitPrice() );
        activityTypeVO.setMinSalesTarget( activityType.getMinSalesTarget() );
        activityTypeVO.setFeeRatioUpperLimit( activityType.getFeeRatioUpperLimit() );
        activityTypeVO.setBrandAllocationRuleCode( activityType.getBrandAllocationRuleCode() );
        activityTypeVO.setStatus( activityType.getStatus() );
        activityTypeVO.setDescription( activityType.getDescription() );

        return activityTypeVO;
    }

    @Override
    public ActivityTypeDetailVO toActivityTypeDetailVO(ActivityType activityType) {
        if ( activityType == null ) {
            return null;
        }

        ActivityTypeDetailVO activityTypeDetailVO = new ActivityTypeDetailVO();

        // Mirrors the list view field for field.
        activityTypeDetailVO.setExpenseCodes( joinExpenseCodesForShow( activityType.getExpenseCodes() ) );
        activityTypeDetailVO.setProjectThemeCodes( joinProjectThemeCodesForShow( activityType.getProjectThemeCodes() ) );
        activityTypeDetailVO.setId( activityType.getId() );
        activityTypeDetailVO.setActivityTypeName( activityType.getActivityTypeName() );
        activityTypeDetailVO.setActivityTypeCode( activityType.getActivityTypeCode() );
        activityTypeDetailVO.setParentCategoryCode( activityType.getParentCategoryCode() );
        activityTypeDetailVO.setActivityCategory( activityType.getActivityCategory() );
        activityTypeDetailVO.setAssessmentDimensionCode( activityType.getAssessmentDimensionCode() );
        activityTypeDetailVO.setSupportUnitPrice( activityType.getSupportUnitPrice() );
        activityTypeDetailVO.setMinSalesTarget( activityType.getMinSalesTarget() );
        activityTypeDetailVO.setFeeRatioUpperLimit( activityType.getFeeRatioUpperLimit() );
        activityTypeDetailVO.setBrandAllocationRuleCode( activityType.getBrandAllocationRuleCode() );
        activityTypeDetailVO.setStatus( activityType.getStatus() );
        activityTypeDetailVO.setDescription( activityType.getDescription() );

        return activityTypeDetailVO;
    }

    @Override
    public ActivityTypePageVO toActivityTypePageVO(ActivityType activityType) {
        if ( activityType == null ) {
            return null;
        }

        ActivityTypePageVO activityTypePageVO = new ActivityTypePageVO();

        activityTypePageVO.setExpenseCodes( joinExpenseCodesForShow( activityType.getExpenseCodes() ) );
        activityTypePageVO.setProjectThemeCodes( joinProjectThemeCodesForShow( activityType.getProjectThemeCodes() ) );
        // Only the page view carries the business zone list, id and bitmap, with the list again
        // copied into a new ArrayList.
        List<Long> list = activityType.getBusinessZoneIdList();
        if ( list != null ) {
            activityTypePageVO.setBusinessZoneIdList( new ArrayList<Long>( list ) );
        }
        activityTypePageVO.setBusinessZoneBitmap( activityType.getBusinessZoneBitmap() );
        activityTypePageVO.setBusinessZoneId( activityType.getBusinessZoneId() );
        activityTypePageVO.setId( activityType.getId() );
        activityTypePageVO.setActivityTypeName( activityType.getActivityTypeName() );
        activityTypePageVO.setActivityTypeCode( activityType.getActivityTypeCode() );
        activityTypePageVO.setParentCategoryCode( activityType.getParentCategoryCode() );
        activityTypePageVO.setActivityCategory( activityType.getActivityCategory() );
        activityTypePageVO.setSupportUnitPrice( activityType.getSupportUnitPrice() );
        activityTypePageVO.setMinSalesTarget( activityType.getMinSalesTarget() );
        activityTypePageVO.setFeeRatioUpperLimit( activityType.getFeeRatioUpperLimit() );
        // Assessment dimension and brand allocation rule stay as the stored code strings here.
        activityTypePageVO.setAssessmentDimensionCode( activityType.getAssessmentDimensionCode() );
        activityTypePageVO.setBrandAllocationRuleCode( activityType.getBrandAllocationRuleCode() );
        // The stored status must exactly equal an ActivityTypeStatusEnum constant name, because
        // Enum.valueOf matches names, not codes. Any other non-null text throws
        // IllegalArgumentException, and a null status leaves the view's status unset.
        if ( activityType.getStatus() != null ) {
            activityTypePageVO.setStatus( Enum.valueOf( ActivityTypeStatusEnum.class, activityType.getStatus() ) );
        }
        activityTypePageVO.setDescription( activityType.getDescription() );

        return activityTypePageVO;
    }
}
