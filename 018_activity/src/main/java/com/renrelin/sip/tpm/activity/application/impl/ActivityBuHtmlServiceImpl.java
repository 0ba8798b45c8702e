/*
 * Builds the configured HTML page for one business unit. getPageByBuId first checks that the
 * caller's token lists that unit among its business zones. It then looks the page up in
 * ActivityBuHtmlProperties by the unit id as text and copies its name and sections into view
 * objects. Sections pass through toSectionVOList, which drops null entries and sorts the rest
 * before toSectionVO copies each one field by field.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.application.ActivityBuHtmlService;
import com.renrelin.sip.tpm.activity.infrastructure.config.ActivityBuHtmlProperties;
import com.renrelin.sip.tpm.activity.vo.ActivityBuHtmlPageVO;
import com.renrelin.sip.tpm.activity.vo.ActivityBuHtmlSectionVO;
import com.renrelin.sip.utils.Asserts;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class ActivityBuHtmlServiceImpl extends BaseApplicationService implements ActivityBuHtmlService {

    private final ActivityBuHtmlProperties activityBuHtmlProperties;

    public ActivityBuHtmlServiceImpl(ActivityBuHtmlProperties activityBuHtmlProperties) {
        this.activityBuHtmlProperties = activityBuHtmlProperties;
    }

    @Override
    public ActivityBuHtmlPageVO getPageByBuId(Long buId) {
        Asserts.notNull(buId, "业务空间不能为空");
        TokenUser tokenUser = getTokenUser();
        // A missing token user is treated as having no zones, so the next check fails instead of
        // dereferencing null.
        List<Long> businessZoneIdList = tokenUser == null ? Collections.emptyList() : tokenUser.getBusinessZoneIdList();
        Asserts.fail(CollUtil.isEmpty(businessZoneIdList) || !businessZoneIdList.contains(buId), "当前用户没有该BU页面配置权限");

        // Pages are keyed by the text form of the id, so buId 12 is looked up under the key "12";
        // an unconfigured unit fails on the next line.
        ActivityBuHtmlProperties.Page page = activityBuHtmlProperties.getPages().get(String.valueOf(buId));
        Asserts.fail(page == null, "当前BU未配置页面内容");

        ActivityBuHtmlPageVO pageVO = new ActivityBuHtmlPageVO();
        pageVO.setBuId(buId);
        pageVO.setBuName(page.getBuName());
        pageVO.setSections(toSectionVOList(page.getSections()));
        return pageVO;
    }

    private List<ActivityBuHtmlSectionVO> toSectionVOList(List<ActivityBuHtmlProperties.Section> sections) {
        if (CollUtil.isEmpty(sections)) {
            return Collections.emptyList();
        }
        // Sections sort by order ascending with null orders last, and ties are broken by code with
        // a null code treated as empty text; orders 2, null, 1 come out as 1, 2, null.
        return sections.stream()
            .filter(Objects::nonNull)
            .sorted(Comparator.comparing(ActivityBuHtmlProperties.Section::getOrder,
                    Comparator.nullsLast(Integer::compareTo))
                .thenComparing(section -> StringUtils.defaultString(section.getCode())))
            .map(this::toSectionVO)
            .toList();
    }

    private ActivityBuHtmlSectionVO toSectionVO(ActivityBuHtmlProperties.Section section) {
        ActivityBuHtmlSectionVO sectionVO = new ActivityBuHtmlSectionVO();
        sectionVO.setCode(section.getCode());
        sectionVO.setTitle(section.getTitle());
        sectionVO.setOrder(section.getOrder());
        sectionVO.setHtml(section.getHtml());
        return sectionVO;
    }
}
