package com.renrelin.sip.tpm.activity.domain.project.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.BomBurstVarietyClient;
import com.renrelin.sip.dataCenter.vo.CalendarFiscalInfoAndDaysVO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.enums.BusinessCodeEnum;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectBomBurstDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullV2DTO;
import com.renrelin.sip.tpm.activity.dto.ProjectInfoDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemV2DTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundDTO;
import com.renrelin.sip.tpm.activity.enums.ParentCategoryEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements ProjectService {

    @Resource
    private BomBurstVarietyClient bomBurstVarietyClient;

    /**
     * V2 版本保存草稿
     */
    @Override
    public ProjectInfo toDealSaveProjectInfoForTemporaryV2(ProjectFullV2DTO projectFullV2DTO) {
        ProjectInfoDTO projectInfoDto = projectFullV2DTO.getProjectInfo();
        ProjectInfo projectInfo = new ProjectInfo();
        if (projectInfoDto.getId() == null) {
            BeanUtils.copyProperties(projectInfoDto, projectInfo);
            // New drafts get a generated business code and start as OPEN, enabled, version 1,
            // effective, not yet calculated and flagged as special fund.
            projectInfo.setProjectCode(BusinessCodeGenerator.generateCode(BusinessCodeEnum.ACTIVITY_CODE, "FA", "01"));
            projectInfo.setApplyTime(LocalDateTime.now());
            projectInfo.setApplyUserId(getTokenUser().getUserId());
            projectInfo.setApplyUserName(getTokenUser().getUserName());
            projectInfo.setStatus(ProjectStatusEnum.OPEN.getCode());
            projectInfo.setIsEnable(BaseStatus.ENABLED.name());
            projectInfo.setVersion(1);
            projectInfo.setIsEffective(true);
            projectInfo.setIsCalculate(false);
            projectInfo.setIsSpecialFund(true);
            // V2 转为 ProjectFullDTO 存入条款信息
            projectInfo.setItemInfo(convertV2ToFullDTO(projectFullV2DTO));
            baseMapper.insert(projectInfo, getTokenUser());
        } else {
            // Editing an existing draft loads the stored row first, so fields absent from the DTO
            // keep their stored values unless copyProperties overwrites them; the status and
            // isCalculate checks then guard against editing closed, pending, deleted or approved
            // projects.
            projectInfo = baseMapper.selectById(projectInfoDto.getId());
            Asserts.fail(Arrays.asList(ProjectStatusEnum.CLOSE.getCode(), ProjectStatusEnum.PENDING.getCode(),
                    ProjectStatusEnum.DELETED.getCode()).contains(projectInfo.getStatus()), I18nUtil.getMessage("方案状态错误, 请刷新页面后进行操作"));
            if (projectInfo.getIsCalculate() != null && projectInfo.getIsCalculate()) {
                Asserts.fail("审批通过的单据不能暂存");
            } else {
                // copyProperties also copies the DTO's status, version and other flags onto the
                // loaded row, so whatever the client sends for those fields replaces the stored
                // values here.
                BeanUtils.copyProperties(projectInfoDto, projectInfo);
                projectInfo.setItemInfo(convertV2ToFullDTO(projectFullV2DTO));
                baseMapper.updateById(projectInfo, getTokenUser());
            }
        }
        return projectInfo;
    }

    /**
     * V2 DTO 转为 ProjectFullDTO
     */
    private ProjectFullDTO convertV2ToFullDTO(ProjectFullV2DTO v2Dto) {
        ProjectFullDTO fullDTO = new ProjectFullDTO();
        fullDTO.setParamsType(v2Dto.getParamsType());
        fullDTO.setProjectInfo(v2Dto.getProjectInfo());
        fullDTO.setProjectSpecialFundList(v2Dto.getProjectSpecialFundList());
        fullDTO.setIsAdjust(v2Dto.getIsAdjust());
        fullDTO.setStatus(v2Dto.getStatus());
        // 按同名属性将 ProjectItemV2DTO 复制为 ProjectItemDTO
        if (CollUtil.isNotEmpty(v2Dto.getItemList())) {
            java.util.List<com.renrelin.sip.tpm.activity.dto.ProjectItemDTO> itemDtoList =
                v2Dto.getItemList().stream()
                    .map(v2Item -> {
                        com.renrelin.sip.tpm.activity.dto.ProjectItemDTO itemDTO =
                            new com.renrelin.sip.tpm.activity.dto.ProjectItemDTO();
                        // Only properties with matching names and compatible types are copied;
                        // V2-only fields such as bomBurst data are dropped from the stored item
                        // shape.
                        BeanUtils.copyProperties(v2Item, itemDTO);
                        return itemDTO;
                    })
                    .collect(java.util.stream.Collectors.toList());
            fullDTO.setItemDto(itemDtoList);
        }
        return fullDTO;
    }

    /**
     * V2 版本数据校验
     */
    private void checkProjectInfoV2(ProjectFullV2DTO v2Dto, Map<Integer, CalendarFiscalInfoAndDaysVO> daysVOMap) {
        log.info("V2方案保存数据校验");
        ProjectInfoDTO projectInfoDto = v2Dto.getProjectInfo();

        if (org.apache.commons.lang3.StringUtils.isNotBlank(projectInfoDto.getApplyEndDate())) {
            LocalDate applyEndDate = LocalDate.parse(projectInfoDto.getApplyEndDate(),
                DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            // A plan-level apply end date equal to the project end date passes; only a later date
            // fails.
            Asserts.fail(applyEndDate.isAfter(projectInfoDto.getProjectEndDate()), "申请截止时间不能大于申请结束时间");
        }

        List<ProjectSpecialFundDTO> projectSpecialFundList = v2Dto.getProjectSpecialFundList();
        Asserts.fail(CollUtil.isEmpty(projectSpecialFundList), "预算信息不能为空");
        Asserts.fail(projectSpecialFundList.stream()
                .anyMatch(item -> ObjectUtil.isNull(item.getControlDimensionId()) || ObjectUtil.isNull(item.getAllocationDimensionId())),
            "当前时间未分配预算");

        // A total of zero is rejected as well as a missing one, so a plan must request a non-zero
        // amount.
        Asserts.fail(projectInfoDto.getTotalAmount() == null || projectInfoDto.getTotalAmount().compareTo(BigDecimal.ZERO) == 0,
            "申请金额错误");
        Asserts.fail(CollUtil.isEmpty(v2Dto.getItemList()), "请填写方案条款信息");

        for (ProjectItemV2DTO itemDTO : v2Dto.getItemList()) {
            Asserts.fail(itemDTO.getDetailIndex() == null, "请传入条款行号");
            Asserts.fail(itemDTO.getAmountWithTax() == null, "请填写含税金额");
            Asserts.fail(org.apache.commons.lang3.StringUtils.isBlank(itemDTO.getExpenseTypeCode()), "费用科目编码不能为空");
            Asserts.fail(org.apache.commons.lang3.StringUtils.isBlank(itemDTO.getBudgetOwnerCode()), "预算部门编码不能为空");
            // Start and end dates must be non-null here, or the comparison throws; an end date
            // before the project start is not checked, only the start date is.
            Asserts.fail(itemDTO.getStartDate().isBefore(projectInfoDto.getProjectStartDate())
                || itemDTO.getStartDate().isAfter(projectInfoDto.getProjectEndDate())
                || itemDTO.getEndDate().isAfter(projectInfoDto.getProjectEndDate()),
                "条款时间要在方案的时间范围内");
            // When an item gives no apply end date, it defaults to the item's end date, so later
            // steps always see a value for this field.
            if (itemDTO.getApplyEndDate() == null) {
                itemDTO.setApplyEndDate(itemDTO.getEndDate());
            } else {
                Asserts.fail(itemDTO.getApplyEndDate().isAfter(itemDTO.getEndDate()), "申请截止时间不能晚于申请结束时间");
            }
        }

        // The item amounts are summed exactly as BigDecimal, and compareTo ignores scale, so 100
        // and 100.00 count as equal. For example, items of 60.00 and 40 match a total of 100.
        BigDecimal budgetTs = v2Dto.getItemList().stream()
            .map(ProjectItemV2DTO::getAmountWithTax)
            .reduce(BigDecimal.ZERO, BigDecimal::add);
        Asserts.fail(budgetTs.compareTo(v2Dto.getProjectInfo().getTotalAmount()) != 0,
            "预算的总金额不等于条款总金额");

        // 校验条款维度组合不能重复（预算部门+品牌+费用科目+项目预算+渠道）
        java.util.Set<String> itemDimensionKeys = new java.util.HashSet<>();
        for (ProjectItemV2DTO itemDTO : v2Dto.getItemList()) {
            // Blank dimension codes become empty strings, so two items that both leave a dimension
            // empty count as the same combination, for example "D1||E1||".
            String dimensionKey = String.join("|",
                org.apache.commons.lang3.StringUtils.defaultString(itemDTO.getBudgetOwnerCode()),
                org.apache.commons.lang3.StringUtils.defaultString(itemDTO.getMaterialSeriesCode()),
                org.apache.commons.lang3.StringUtils.defaultString(itemDTO.getExpenseTypeCode()),
                org.apache.commons.lang3.StringUtils.defaultString(itemDTO.getBudgetTypeCode()),
                org.apache.commons.lang3.StringUtils.defaultString(itemDTO.getChannelCode()));
            // Set.add returns false on a repeat, so the first duplicated combination stops the
            // save.
            Asserts.fail(!itemDimensionKeys.add(dimensionKey), "条款维度组合不允许重复（预算部门+品牌+费用科目+项目预算+渠道）");
        }

        // BOM 爆量规则唯一性校验：品牌 + 品类 + 规格 不能重复
        checkBomBurstRuleDuplicate(v2Dto);

        // 品牌关联校验：爆量规则品牌必须在方案明细中存在且为有效品牌
        checkBomBurstBrandValid(v2Dto);
    }

    /**
     * BOM 爆量规则唯一性校验：品牌 + 品类 + 规格 不能重复
     */
    private void checkBomBurstRuleDuplicate(ProjectFullV2DTO v2Dto) {
        if (CollUtil.isEmpty(v2Dto.getBomBurstRules())) {
            return;
        }
        java.util.Set<String> bomBurstUniqueKeys = new java.util.HashSet<>();
        for (ProjectBomBurstDTO rule : v2Dto.getBomBurstRules()) {
            Asserts.fail(org.apache.commons.lang3.StringUtils.isBlank(rule.getBudgetBrandCode()), "爆量规则预算品牌不能为空");
            Asserts.fail(org.apache.commons.lang3.StringUtils.isBlank(rule.getCategoryName()), "爆量规则品类不能为空");
            Asserts.fail(CollUtil.isEmpty(rule.getSpecificationCodes()), "爆量规则规格不能为空");
            // Each specification in a rule gives its own key, so the same brand and category may
            // appear in several rules as long as no specification repeats across them.
            for (String specificationCode : rule.getSpecificationCodes()) {
                Asserts.fail(org.apache.commons.lang3.StringUtils.isBlank(specificationCode), "爆量规则规格不能为空");
                String duplicateKey = String.join("|",
                    org.apache.commons.lang3.StringUtils.defaultString(rule.getBudgetBrandCode()),
                    org.apache.commons.lang3.StringUtils.defaultString(rule.getCategoryName()),
                    org.apache.commons.lang3.StringUtils.defaultString(specificationCode));
                Asserts.fail(!bomBurstUniqueKeys.add(duplicateKey),
                    String.format("爆量规则重复：品牌[%s]、品类[%s]、规格[%s] 在同一方案下不可重复",
                        rule.getBudgetBrandCode(), rule.getCategoryName(), specificationCode));
            }
        }
    }

    /**
     * 品牌关联校验：爆量类活动的爆量规则品牌必须在方案明细条款中存在且为有效品牌
     */
    private void checkBomBurstBrandValid(ProjectFullV2DTO v2Dto) {
        List<String> categoryCodes = v2Dto.getProjectInfo().getActivityTypeCodes();
        // Plans without the volume activity category skip the brand checks entirely, even when
        // burst rules are present.
        if (CollUtil.isEmpty(categoryCodes) || !categoryCodes.contains(ParentCategoryEnum.VOLUME_ACTIVITY.getCode())) {
            return;
        }
        if (CollUtil.isEmpty(v2Dto.getBomBurstRules())) {
            return;
        }
        // 1. 本地校验：爆量规则品牌必须在方案明细条款的品牌列表中存在
        List<String> allBrandCodes = v2Dto.getBomBurstRules().stream()
            .map(ProjectBomBurstDTO::getBudgetBrandCode)
            .filter(org.apache.commons.lang3.StringUtils::isNotBlank)
            .distinct()
            .collect(java.util.stream.Collectors.toList());
        if (CollUtil.isEmpty(allBrandCodes)) {
            return;
        }
        // Brands are matched against item materialSeriesCode, the same field used as the brand
        // part of the item dimension key.
        java.util.Set<String> itemBrandCodeSet = CollUtil.emptyIfNull(v2Dto.getItemList()).stream()
            .map(ProjectItemV2DTO::getMaterialSeriesCode)
            .filter(org.apache.commons.lang3.StringUtils::isNotBlank)
            .collect(java.util.stream.Collectors.toSet());
        List<String> missingInItemBrands = allBrandCodes.stream()
            .filter(code -> !itemBrandCodeSet.contains(code))
            .collect(java.util.stream.Collectors.toList());
        Asserts.fail(CollUtil.isNotEmpty(missingInItemBrands),
            "爆量规则品牌编码[" + String.join("，", missingInItemBrands) + "]在方案明细品牌中不存在，请先维护方案明细品牌");

        // 2. 远程校验：爆量规则品牌必须在有效品牌列表中存在
        List<String> validBrandCodes = FeignUtil.data(bomBurstVarietyClient.getValidBrandCodes(allBrandCodes));
        if (validBrandCodes == null) {
            // A null remote result is treated as no valid brands, so every requested brand is then
            // reported as missing.
            validBrandCodes = java.util.Collections.emptyList();
        }
        final List<String> finalValidBrandCodes = validBrandCodes;
        List<String> missingBrands = allBrandCodes.stream()
            .filter(code -> !finalValidBrandCodes.contains(code))
            .collect(java.util.stream.Collectors.toList());
        if (CollUtil.isNotEmpty(missingBrands)) {
            String missingBrandStr = String.join("，", missingBrands);
            Asserts.fail("爆量类活动（对应品牌" + missingBrandStr + "）尚未设置的爆量明细规则，请完善");
        }
    }

}
