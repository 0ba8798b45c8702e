package com.renrelin.sip.tpm.activity.domain.project.service;

import cn.hutool.core.collection.CollUtil;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.mp.flow.api.task.dto.FlowTaskInfoPageDto;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectRange;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectListDTO;
import com.renrelin.sip.tpm.activity.vo.ProjectApprovalListExportVO;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import org.springframework.stereotype.Service;

@Service
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements ProjectService {

    /**
     * 导出处理门店范围
     */
    private void handleStoreRange(ProjectApprovalListExportVO vo, ProjectRange itemRange, ProjectRange projectRange,
                                  Map<String, String> storeAreaLevelMap, Map<String, String> storeCityLevelMap,
                                  Map<String, String> storeLocationAttributeMap, Map<String, String> storeRetailAttributeMap,
                                  Map<String, String> storeMap) {
        if (CollUtil.isNotEmpty(itemRange.getStoreAreaLevelRange())) {
            // Each store dimension uses the item-level range when it is non-empty and falls back
            // to the project-level range only otherwise; the two ranges are never merged. Codes
            // with no entry in the lookup map are dropped, so an unknown code leaves no gap in the
            // joined text.
            vo.setStoreAreaLevelRangName(itemRange.getStoreAreaLevelRange().stream().map(storeAreaLevelMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        } else if (CollUtil.isNotEmpty(projectRange.getStoreAreaLevelRange())) {
            vo.setStoreAreaLevelRangName(projectRange.getStoreAreaLevelRange().stream().map(storeAreaLevelMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        }

        if (CollUtil.isNotEmpty(itemRange.getStoreCityLevelRange())) {
            vo.setStoreCityLevelRangeName(itemRange.getStoreCityLevelRange().stream().map(storeCityLevelMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        } else if (CollUtil.isNotEmpty(projectRange.getStoreCityLevelRange())) {
            vo.setStoreCityLevelRangeName(projectRange.getStoreCityLevelRange().stream().map(storeCityLevelMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        }

        if (CollUtil.isNotEmpty(itemRange.getStoreRetailAttributeRange())) {
            vo.setStoreRetailAttributeRangeName(itemRange.getStoreRetailAttributeRange().stream().map(storeRetailAttributeMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        } else if (CollUtil.isNotEmpty(projectRange.getStoreRetailAttributeRange())) {
            vo.setStoreRetailAttributeRangeName(projectRange.getStoreRetailAttributeRange().stream().map(storeRetailAttributeMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        }

        if (CollUtil.isNotEmpty(itemRange.getStoreStatsRange())) {
            vo.setStoreStatsRangeName(itemRange.getStoreStatsRange().stream().map(storeLocationAttributeMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        } else if (CollUtil.isNotEmpty(projectRange.getStoreStatsRange())) {
            vo.setStoreStatsRangeName(projectRange.getStoreStatsRange().stream().map(storeLocationAttributeMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        }

        if (CollUtil.isNotEmpty(itemRange.getStoreRange())) {
            // Unlike the dimensions above, there is no null filter here: a store code missing from
            // storeMap is joined as the text "null".
            vo.setStoreRangeName(itemRange.getStoreRange().stream().map(storeMap::get).collect(Collectors.joining(",")));
        } else if (CollUtil.isNotEmpty(projectRange.getStoreRange())) {
            vo.setStoreRangeName(projectRange.getStoreRange().stream().map(storeMap::get).collect(Collectors.joining(",")));
        }

        if (CollUtil.isNotEmpty(itemRange.getDistributorTypeRange())) {
            // Distributor types are joined as stored, with no name lookup.
            vo.setDistributorTypeRangeName(String.join(",", itemRange.getDistributorTypeRange()));
        } else if (CollUtil.isNotEmpty(projectRange.getDistributorTypeRange())) {
            vo.setDistributorTypeRangeName(String.join(",", projectRange.getDistributorTypeRange()));
        }
    }

    /**
     * 构建流程任务查询对象
     *
     * @param dto 查询条件
     * @return 流程任务查询对象
     */
    private FlowTaskInfoPageDto buildFlowTaskInfoPageDto(ProjectListDTO dto) {
        Long requestBusinessZoneId = ServiceContext.getContext().getRequestBusinessZoneId();

        TokenUser tokenUser = getTokenUser();
        FlowTaskInfoPageDto flowTaskInfoPageDto = FlowTaskInfoPageDto.FlowTaskInfoListDtoBuilder.newBuilder().build();
        flowTaskInfoPageDto.setFlowProjectCode("project");
        flowTaskInfoPageDto.setAssigneeUserId(tokenUser.getUserId());

        // Blank text filters are skipped rather than sent as empty matches. Code, name and keyword
        // use Like matching, while theme and type must match exactly.
        Optional.ofNullable(dto.getProjectCode()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField2Like);
        Optional.ofNullable(dto.getProjectName()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField3Like);
        Optional.ofNullable(dto.getProjectTheme()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField4);
        Optional.ofNullable(dto.getKeyword()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField5Like);
        Optional.ofNullable(dto.getProjectType()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField6);
        // The business zone filter is applied only when the request context carries one; otherwise
        // tasks are not restricted by zone.
        Optional.ofNullable(requestBusinessZoneId).ifPresent(flowTaskInfoPageDto::setExtLongField1);

        if (dto.getStartDate() != null && dto.getEndDate() != null) {
            LocalDate endDate = dto.getEndDate();
            // When start and end are the same day, the end is pushed to the next midnight so that
            // the single day is not reduced to one instant. When they differ, the end stays at its
            // own midnight, so tasks later on the end day fall outside the Le bound.
            if (dto.getStartDate().isEqual(endDate)) {
                endDate = endDate.plusDays(1L);
            }
            // Both bounds are converted using the server's default zone, so the instants searched
            // depend on where the service runs.
            flowTaskInfoPageDto.setExtDateField1Le(Date.from(endDate.atStartOfDay(ZoneId.systemDefault()).toInstant()));
            // The start bound goes into a different extension field (Ge on field 2) than the end
            // bound (Le on field 1).
            flowTaskInfoPageDto.setExtDateField2Ge(Date.from(dto.getStartDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
        }
        // Only "time" and "amount" map to a flow field. Any other sort field leaves the order
        // unset entirely and does not fall back to the default below. The sort direction is passed
        // through unchecked.
        if (StringUtils.isNotBlank(dto.getSortField()) && StringUtils.isNotBlank(dto.getSort())){
            String sortField = null;
            // 将前端排序字段映射为流程查询字段
            if ("time".equals(dto.getSortField())) {
                sortField = "instanceStartTime";
            } else if ("amount".equals(dto.getSortField())) {
                sortField = "extLongField2";
            }
            if(sortField != null) {
                flowTaskInfoPageDto.setOrderField(sortField);
                flowTaskInfoPageDto.setOrderDirection(dto.getSort());
            }
        } else {
            // The default ordering, newest instance first, applies only when the sort field or the
            // direction is blank.
            flowTaskInfoPageDto.setOrderField("instanceStartTime");
            flowTaskInfoPageDto.setOrderDirection("DESC");
        }

        return flowTaskInfoPageDto;
    }


    /**
     * 格式化BigDecimal为百分数字符串，自动去末尾零
     * @param needMultiply 是否乘以100
     */
    private String formatBigDecimal(BigDecimal bigDecimal, boolean needMultiply) {
        // A null value exports as an empty cell with no "%" sign.
        if (bigDecimal == null) {
            return "";
        }
        // 根据需求决定是否转百分比
        BigDecimal percentage = needMultiply ? bigDecimal.multiply(BigDecimal.valueOf(100)) : bigDecimal;
        // 去除末尾多余的零
        String result = percentage.stripTrailingZeros().toPlainString();
        // 去掉末尾的".0"
        if (result.endsWith(".0")) {
            result = result.substring(0, result.length() - 2);
        }
        return result + "%";
    }

}
