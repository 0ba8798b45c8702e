/*
 * Converts activity types between the incoming DTO, the stored entity and three view objects, as a
 * MapStruct mapper exposed as a Spring bean. Expense codes and project theme codes are string
 * lists on the DTO and views but are stored on the entity as one JSON array string. The named
 * default methods pack and unpack that text, and the mapping annotations select them by name. The
 * enum-to-string methods supply an enum's code wherever a mapping needs a String from one of these
 * enums.
 */
package com.renrelin.sip.tpm.activity.domain.activityType.transition;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSON;
import com.renrelin.sip.tpm.activity.domain.activityType.entity.ActivityType;
import com.renrelin.sip.tpm.activity.dto.ActivityTypeDTO;
import com.renrelin.sip.tpm.activity.enums.ActivityTypeStatusEnum;
import com.renrelin.sip.tpm.activity.enums.AssessmentDimensionEnum;
import com.renrelin.sip.tpm.activity.enums.BrandAllocationRuleEnum;
import com.renrelin.sip.tpm.activity.enums.ParentCategoryEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeDetailVO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypePageVO;
import com.renrelin.sip.tpm.activity.vo.ActivityTypeVO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;
import org.mapstruct.ReportingPolicy;

@Mapper(componentModel = "spring", unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface ActivityTypeTransition {

    @Mappings({
            // The DTO's theme list comes from projectThemeCodeList, whose name differs from the
            // target, so it must be wired explicitly; expense codes share a name but still need
            // the named converter.
            @Mapping(target = "projectThemeCodes", source = "projectThemeCodeList", qualifiedByName = "joinProjectThemeCodesForCreate"),
            @Mapping(target = "expenseCodes", source = "expenseCodes", qualifiedByName = "joinExpenseCodesForCreate")
    })
    ActivityType toActivityType(ActivityTypeDTO dto);

    @Mappings({
            // All three view mappings unpack the same two JSON fields with the Show converters, so
            // any change to the stored format must be made in both the Create and Show methods.
            @Mapping(target = "expenseCodes", source = "expenseCodes", qualifiedByName = "joinExpenseCodesForShow"),
            @Mapping(target = "projectThemeCodes", source = "projectThemeCodes", qualifiedByName = "joinProjectThemeCodesForShow")
    })
    ActivityTypeVO toActivityTypeVO(ActivityType activityType);

    @Mappings({
            @Mapping(target = "expenseCodes", source = "expenseCodes", qualifiedByName = "joinExpenseCodesForShow"),
            @Mapping(target = "projectThemeCodes", source = "projectThemeCodes", qualifiedByName = "joinProjectThemeCodesForShow")
    })
    ActivityTypeDetailVO toActivityTypeDetailVO(ActivityType activityType);

    @Mappings({
            @Mapping(target = "expenseCodes", source = "expenseCodes", qualifiedByName = "joinExpenseCodesForShow"),
            @Mapping(target = "projectThemeCodes", source = "projectThemeCodes", qualifiedByName = "joinProjectThemeCodesForShow")
    })
    ActivityTypePageVO toActivityTypePageVO(ActivityType activityType);

    /**
     * Null stays null, an empty list becomes an empty string, and anything else becomes a JSON
     * array; for example the list A, B becomes the text ["A","B"].
     */
    @Named("joinProjectThemeCodesForCreate")
    default String joinProjectThemeCodesForCreate(List<String> projectThemeCodeList) {
        if (projectThemeCodeList == null) {
            return null;
        }
        if (CollUtil.isEmpty(projectThemeCodeList)) {
            return StringUtils.EMPTY;
        }
        return JSON.toJSONString(projectThemeCodeList);
    }

    @Named("joinExpenseCodesForCreate")
    default String joinExpenseCodesForCreate(List<String> expenseCodes) {
        if (expenseCodes == null) {
            return null;
        }
        if (CollUtil.isEmpty(expenseCodes)) {
            return StringUtils.EMPTY;
        }
        return JSON.toJSONString(expenseCodes);
    }

    /**
     * Blank text, including null and the empty string written for an empty list, gives a new
     * mutable empty list, so views get an empty list for a blank stored value; other text must be
     * a JSON array of strings for parseArray to succeed.
     */
    @Named("joinExpenseCodesForShow")
    default List<String> joinExpenseCodesForShow(String expenseCodes) {
        if (StringUtils.isBlank(expenseCodes)) {
            return new ArrayList<>();
        }
        return JSON.parseArray(expenseCodes, String.class);
    }

    @Named("joinProjectThemeCodesForShow")
    default List<String> joinProjectThemeCodesForShow(String projectThemeCodes) {
        if (StringUtils.isBlank(projectThemeCodes)) {
            return new ArrayList<>();
        }
        return JSON.parseArray(projectThemeCodes, String.class);
    }

    /**
     * Returns the enum's code rather than its constant name; a null enum maps to null.
     */
    default String map(ParentCategoryEnum value) {
        return value == null ? null : value.getCode();
    }

    default String map(AssessmentDimensionEnum value) {
        return value == null ? null : value.getCode();
    }

    default String map(BrandAllocationRuleEnum value) {
        return value == null ? null : value.getCode();
    }

    default String map(ActivityTypeStatusEnum value) {
        return value == null ? null : value.getCode();
    }
}
