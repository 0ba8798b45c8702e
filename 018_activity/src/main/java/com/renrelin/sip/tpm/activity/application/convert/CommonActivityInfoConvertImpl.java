/*
 * Translates activity header data between CommonActivityDTO and the ActivityInfo entity one field
 * at a time, with no renaming or derived values. vToE and eToV build a fresh target object, and
 * their list overloads call them once per element. eCopyV writes a DTO into an existing entity,
 * and vCopyE writes an entity into an existing DTO. The two id lists, business zones and
 * attachment files, are never handed over as the same instance. Each is either copied into a new
 * ArrayList or poured into the target's existing list, so later edits on one side do not show on
 * the other.
 */
package com.renrelin.sip.tpm.activity.application.convert;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.dto.CommonActivityDTO;

import java.util.ArrayList;
import java.util.List;

public class CommonActivityInfoConvertImpl implements CommonActivityInfoConvert{

    @Override
    public ActivityInfo vToE(CommonActivityDTO dto) {
        if ( dto == null ) {
            return null;
        }

        ActivityInfo activityInfo= new ActivityInfo();

        activityInfo.setId( dto.getId() );
        // Copying into a new ArrayList gives the entity its own list, so adding an id to the DTO's
        // list afterwards does not change the entity.
        List<Long> list = dto.getBusinessZoneIdList();
        if ( list != null ) {
            activityInfo.setBusinessZoneIdList( new ArrayList<Long>( list ) );
        }
        activityInfo.setBusinessZoneId( dto.getBusinessZoneId() );
        activityInfo.setBusinessZoneBitmap( dto.getBusinessZoneBitmap() );
        activityInfo.setType( dto.getType() );
        activityInfo.setActivityCode( dto.getActivityCode() );
        activityInfo.setActivityName( dto.getActivityName() );
        activityInfo.setProjectCode( dto.getProjectCode() );
        activityInfo.setProjectName( dto.getProjectName() );
        activityInfo.setRemark( dto.getRemark() );
        activityInfo.setActivityStartDate( dto.getActivityStartDate() );
        activityInfo.setActivityEndDate( dto.getActivityEndDate() );
        List<String> list1 = dto.getAttachmentFileIds();
        if ( list1 != null ) {
            activityInfo.setAttachmentFileIds( new ArrayList<String>(list1) );
        }
        activityInfo.setApplyUserId( dto.getApplyUserId() );
        activityInfo.setApplyUserName( dto.getApplyUserName() );
        activityInfo.setApplyTime( dto.getApplyTime() );
        activityInfo.setApplyCompanyName( dto.getApplyCompanyName() );
        activityInfo.setApplyCompanyCode( dto.getApplyCompanyCode() );
        activityInfo.setApplyDeptName( dto.getApplyDeptName() );
        activityInfo.setApplyDeptCode( dto.getApplyDeptCode() );
        activityInfo.setStatus( dto.getStatus() );
        activityInfo.setApplyAmountWithoutTax( dto.getApplyAmountWithoutTax() );
        activityInfo.setProjectThemeCode( dto.getProjectThemeCode() );
        activityInfo.setProjectThemeName( dto.getProjectThemeName() );

        return activityInfo;
    }

    @Override
    public CommonActivityDTO eToV(ActivityInfo entity) {
        if ( entity == null ) {
            return null;
        }

        CommonActivityDTO commonActivityDTO = new CommonActivityDTO();

        List<Long> list = entity.getBusinessZoneIdList();
        if ( list != null ) {
            commonActivityDTO.setBusinessZoneIdList( new ArrayList<Long>( list ) );
        }
        commonActivityDTO.setBusinessZoneBitmap( entity.getBusinessZoneBitmap() );
        commonActivityDTO.setBusinessZoneId( entity.getBusinessZoneId() );
        commonActivityDTO.setId( entity.getId() );
        commonActivityDTO.setActivityCode( entity.getActivityCode() );
        commonActivityDTO.setType( entity.getType() );
        commonActivityDTO.setProjectCode( entity.getProjectCode() );
        commonActivityDTO.setProjectName( entity.getProjectName() );
        commonActivityDTO.setProjectThemeCode( entity.getProjectThemeCode() );
        commonActivityDTO.setProjectThemeName( entity.getProjectThemeName() );
        commonActivityDTO.setActivityName( entity.getActivityName() );
        commonActivityDTO.setActivityStartDate( entity.getActivityStartDate() );
        commonActivityDTO.setActivityEndDate( entity.getActivityEndDate() );
        commonActivityDTO.setApplyAmountWithoutTax( entity.getApplyAmountWithoutTax() );
        commonActivityDTO.setApplyUserId( entity.getApplyUserId() );
        commonActivityDTO.setApplyUserName( entity.getApplyUserName() );
        commonActivityDTO.setApplyCompanyCode( entity.getApplyCompanyCode() );
        commonActivityDTO.setApplyCompanyName( entity.getApplyCompanyName() );
        commonActivityDTO.setApplyDeptCode( entity.getApplyDeptCode() );
        commonActivityDTO.setApplyDeptName( entity.getApplyDeptName() );
        commonActivityDTO.setApplyTime( entity.getApplyTime() );
        commonActivityDTO.setRemark( entity.getRemark() );
        List<String> list1 = entity.getAttachmentFileIds();
        if ( list1 != null ) {
            commonActivityDTO.setAttachmentFileIds( new ArrayList<String>(list1) );
        }
        commonActivityDTO.setStatus( entity.getStatus() );

        return commonActivityDTO;
    }

    /**
     * Keeps order and size because each element goes through the single-object vToE, so [dtoA,
     * null] gives [entityA, null]. Only a null list gives null; an empty list gives a new empty
     * list.
     */
    public List<ActivityInfo> vToE(List<CommonActivityDTO> dtoList) {
        if ( dtoList == null ) {
            return null;
        }

        List<ActivityInfo> list = new ArrayList<ActivityInfo>( dtoList.size() );
        for ( CommonActivityDTO commonActivityDTO : dtoList ) {
            list.add( vToE( commonActivityDTO ) );
        }

        return list;
    }

    /**
     * Same shape as the list form of vToE, with one eToV call per element in order. Null elements
     * stay null and a null list returns null.
     */
    public List<CommonActivityDTO> eToV(List<ActivityInfo> entityList) {
        if ( entityList == null ) {
            return null;
        }

        List<CommonActivityDTO> list = new ArrayList<CommonActivityDTO>( entityList.size() );
        for ( ActivityInfo activityInfo : entityList ) {
            list.add( eToV( activityInfo ) );
        }

        return list;
    }

    @Override
    public void eCopyV(ActivityInfo entity, CommonActivityDTO dto) {
        if ( dto == null ) {
            return;
        }

        entity.setId( dto.getId() );
        // When the entity already holds a list, that list is cleared and refilled so the same
        // object is kept: entity [1, 2] with DTO [3] ends as that same list holding [3]. A null
        // DTO list instead sets the entity's list to null. An entity with no list gains a copy
        // only when the DTO has one.
        if ( entity.getBusinessZoneIdList() != null ) {
            List<Long> list = dto.getBusinessZoneIdList();
            if ( list != null ) {
                entity.getBusinessZoneIdList().clear();
                entity.getBusinessZoneIdList().addAll( list );
            }
            else {
                entity.setBusinessZoneIdList( null );
            }
        }
        else {
            List<Long> list = dto.getBusinessZoneIdList();
            if ( list != null ) {
                entity.setBusinessZoneIdList( new ArrayList<Long>( list ) );
            }
        }
        entity.setBusinessZoneId( dto.getBusinessZoneId() );
        entity.setBusinessZoneBitmap( dto.getBusinessZoneBitmap() );
        entity.setType( dto.getType() );
        entity.setActivityCode( dto.getActivityCode() );
        entity.setActivityName( dto.getActivityName() );
        entity.setProjectCode( dto.getProjectCode() );
        entity.setProjectName( dto.getProjectName() );
        entity.setRemark( dto.getRemark() );
        entity.setActivityStartDate( dto.getActivityStartDate() );
        entity.setActivityEndDate( dto.getActivityEndDate() );
        // Attachment ids follow the same keep-the-instance rule as the business zone ids above.
        if ( entity.getAttachmentFileIds() != null ) {
            List<String> list1 = dto.getAttachmentFileIds();
            if ( list1 != null ) {
                entity.getAttachmentFileIds().clear();
                entity.getAttachmentFileIds().addAll( list1 );
            }
            else {
                entity.setAttachmentFileIds( null );
            }
        }
        else {
            List<String> list1 = dto.getAttachmentFileIds();
            if ( list1 != null ) {
                entity.setAttachmentFileIds( new ArrayList<String>(list1) );
            }
        }
        entity.setApplyUserId( dto.getApplyUserId() );
        entity.setApplyUserName( dto.getApplyUserName() );
        entity.setApplyTime( dto.getApplyTime() );
        entity.setApplyCompanyName( dto.getApplyCompanyName() );
        entity.setApplyCompanyCode( dto.getApplyCompanyCode() );
        entity.setApplyDeptName( dto.getApplyDeptName() );
        entity.setApplyDeptCode( dto.getApplyDeptCode() );
        entity.setStatus( dto.getStatus() );
        entity.setApplyAmountWithoutTax( dto.getApplyAmountWithoutTax() );
        entity.setProjectThemeCode( dto.getProjectThemeCode() );
        entity.setProjectThemeName( dto.getProjectThemeName() );
    }

    @Override
    public void vCopyE(CommonActivityDTO dto, ActivityInfo entity) {
        if ( entity == null ) {
            return;
        }

        // Refills the DTO's own list when it has one, so code already holding that list sees the
        // entity's ids. A null entity list sets the DTO's list to null.
        if ( dto.getBusinessZoneIdList() != null ) {
            List<Long> list = entity.getBusinessZoneIdList();
            if ( list != null ) {
                dto.getBusinessZoneIdList().clear();
                dto.getBusinessZoneIdList().addAll( list );
            }
            else {
                dto.setBusinessZoneIdList( null );
            }
        }
        else {
            List<Long> list = entity.getBusinessZoneIdList();
            if ( list != null ) {
                dto.setBusinessZoneIdList( new ArrayList<Long>( list ) );
            }
        }
        dto.setBusinessZoneBitmap( entity.getBusinessZoneBitmap() );
        dto.setBusinessZoneId( entity.getBusinessZoneId() );
        dto.setId( entity.getId() );
        dto.setActivityCode( entity.getActivityCode() );
        dto.setType( entity.getType() );
        dto.setProjectCode( entity.getProjectCode() );
        dto.setProjectName( entity.getProjectName() );
        dto.setProjectThemeCode( entity.getProjectThemeCode() );
        dto.setProjectThemeName( entity.getProjectThemeName() );
        dto.setActivityName( entity.getActivityName() );
        dto.setActivityStartDate( entity.getActivityStartDate() );
        dto.setActivityEndDate( entity.getActivityEndDate() );
        dto.setApplyAmountWithoutTax( entity.getApplyAmountWithoutTax() );
        dto.setApplyUserId( entity.getApplyUserId() );
        dto.setApplyUserName( entity.getApplyUserName() );
        dto.setApplyCompanyCode( entity.getApplyCompanyCode() );
        dto.setApplyCompanyName( entity.getApplyCompanyName() );
        dto.setApplyDeptCode( entity.getApplyDeptCode() );
        dto.setApplyDeptName( entity.getApplyDeptName() );
        dto.setApplyTime( entity.getApplyTime() );
        dto.setRemark( entity.getRemark() );
        // Attachment ids get the same clear-and-refill handling, applied just before status is
        // set.
        if ( dto.getAttachmentFileIds() != null ) {
            List<String> list1 = entity.getAttachmentFileIds();
            if ( list1 != null ) {
                dto.getAttachmentFileIds().clear();
                dto.getAttachmentFileIds().addAll( list1 );
            }
            else {
                dto.setAttachmentFileIds( null );
            }
        }
        else {
            List<String> list1 = entity.getAttachmentFileIds();
            if ( list1 != null ) {
                dto.setAttachmentFileIds( new ArrayList<String>(list1) );
            }
        }
        dto.setStatus( entity.getStatus() );
    }
}
