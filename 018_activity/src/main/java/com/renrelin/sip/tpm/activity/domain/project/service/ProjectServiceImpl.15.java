package com.renrelin.sip.tpm.activity.domain.project.service;
import cn.hutool.core.collection.CollUtil;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.common.utils.EasyPoiUtil;
import com.renrelin.sip.dataCenter.vo.BudgetTypeVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dto.BaseTaskQueryDTO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.ApprovalStatusEnum;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.BusinessZoneVO;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityService;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectSpecialFundEntity;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectSpecialFundMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectClosedDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFundExportDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectListDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundClientDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundDTO;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectApprovalListVO;
import com.renrelin.sip.tpm.activity.vo.ProjectSpecialFundClientVO;
import com.renrelin.sip.tpm.budget.client.BudgetClient;
import com.renrelin.sip.tpm.budget.dto.SpecialDimensionDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetSelectorVO;
import com.renrelin.sip.tpm.budget.vo.SelectVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.WorkflowUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements ProjectService {
    @Resource
    private ProjectSpecialFundMapper projectSpecialFundMapper;
    @Resource
    private BudgetClient budgetFeign;
    @Resource
    private ActivityService activityService;
    @Resource
    private WorkflowUtil workflowUtil;
    @Resource
    private SysClient sysClient;

    private void getDeptAllNode(HierarchyVO vo, List<String> result, Map<String, String> map) {
        result.add(vo.getHierarchyCode());
        map.put(vo.getHierarchyCode(), vo.getHierarchyName());
        if(ObjectUtils.isNotEmpty(vo.getChild())) {
            vo.getChild().forEach(v -> getDeptAllNode(v, result, map));
        }
    }

    @Override
    public void export(ProjectFundExportDTO projectFundExportDTO, HttpServletResponse response) {
        // Column order here must match the selectMap keys 0 to 4 below: key N feeds the dropdown
        // or hidden values of header column N.
        String[] headers = new String[]{"分配组织", "预算科目", "产品系列", "渠道", "分配金额"};
        Map<Integer, List<String>> selectMap = new HashMap<>();
        //汇总分配选择预算组织节点
        List<SelectVO> deptCodes = FeignUtil.data(budgetFeign.allocationDeptList("40103",
                projectFundExportDTO.getLevel(),
                projectFundExportDTO.getProjectStartDate().getYear()+"",
                projectFundExportDTO.getProjectEndDate().getYear()+""));
        // One DTO is reused for three lookups; only the dimension code changes between calls, so
        // the year fields set here apply to all three.
        SpecialDimensionDTO specialDimensionDTO = new SpecialDimensionDTO();
        specialDimensionDTO.setStartYear(projectFundExportDTO.getProjectStartDate().getYear() + "");
        specialDimensionDTO.setEndYear(projectFundExportDTO.getProjectEndDate().getYear() + "");
        specialDimensionDTO.setDimensionCode("budget_subject");
        List<BudgetSelectorVO> budgetTypeCodes = FeignUtil.data(budgetFeign.controlDimension(specialDimensionDTO));
        specialDimensionDTO.setDimensionCode("material_series");
        List<BudgetSelectorVO> materialSeriesCodes = FeignUtil.data(budgetFeign.controlDimension(specialDimensionDTO));
        specialDimensionDTO.setDimensionCode("channel");
        List<BudgetSelectorVO> channelCodes = FeignUtil.data(budgetFeign.controlDimension(specialDimensionDTO));
        // These three values go into the template as key 4; importData reads them back from the
        // second sheet, column 4, rows 0 to 2, and rejects a file whose values differ. The
        // "yyyy-MM-dd" pattern must stay in step with the date strings the import is called with.
        List<String> param = Arrays.asList(
                projectFundExportDTO.getProjectStartDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")),
                projectFundExportDTO.getProjectEndDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")),
                projectFundExportDTO.getLevel()
        );
        // A null result from the budget service becomes an empty option list, so the column is
        // still written but offers no choices.
        selectMap.put(0, deptCodes == null ? Collections.emptyList() : deptCodes.stream().map(SelectVO::getLabel).collect(Collectors.toList()));
        selectMap.put(1, budgetTypeCodes == null ? Collections.emptyList() : budgetTypeCodes.stream().map(BudgetSelectorVO::getLabel).collect(Collectors.toList()));
        selectMap.put(2, materialSeriesCodes == null ? Collections.emptyList() : materialSeriesCodes.stream().map(BudgetSelectorVO::getLabel).collect(Collectors.toList()));
        selectMap.put(3, channelCodes == null ? Collections.emptyList() : channelCodes.stream().map(BudgetSelectorVO::getLabel).collect(Collectors.toList()));
        selectMap.put(4, param);
        // The template is written with no data rows; only headers, dropdowns and the check values
        // are filled.
        EasyExcelExportUtils.export("分配导入", headers, Collections.emptyList(), response, selectMap);
    }

    @Override
    public List<ProjectSpecialFundDTO> importData(MultipartFile file, String projectStartDate, String projectEndDate, String level) {
        Workbook wb = null;
        InputStream inputStream = null;
        try {
            inputStream = file.getInputStream();
            wb = WorkbookFactory.create(inputStream);
            // Index 1 is the second sheet, where the template stores the start date, end date and
            // level in cells (0,4), (1,4) and (2,4). A file with one sheet, or with those cells
            // empty, fails here before any data is read.
            Sheet sheet = wb.getSheetAt(1);
            String excelProjectStartDate = sheet.getRow(0).getCell(4).getStringCellValue();
            String excelProjectEndDate = sheet.getRow(1).getCell(4).getStringCellValue();
            String excelProjectLevel = sheet.getRow(2).getCell(4).getStringCellValue();
            // Every check value must equal the request string exactly; a template made for other
            // dates or another level is refused with the expired-template message.
            Asserts.fail(!projectStartDate.equals(excelProjectStartDate)
                    || !projectEndDate.equals(excelProjectEndDate)
                    || !level.equals(excelProjectLevel), "模板已过期,请下载最新模板");
            // The rows come from sheet 0 with one header row, the same layout export writes.
            EasyPoiUtil.importExcel(file, 0, 1, ProjectSpecialFundDTO.class);

            List<SelectVO> deptCodes = FeignUtil.data(budgetFeign.allocationDeptList("40103",
                    level,
                    projectStartDate.substring(0, 4),
                    projectEndDate.substring(0, 4)));
            if (deptCodes == null) { deptCodes = new ArrayList<>(); }
            // Each map goes from the label shown in the spreadsheet dropdown to its code. When two
            // options share a label, the first one wins.
            Map<String, String> deptMap = deptCodes.stream()
                    .collect(Collectors.toMap(SelectVO::getLabel, SelectVO::getValue, (v1, v2) -> v1));
            SpecialDimensionDTO specialDimensionDTO = new SpecialDimensionDTO();
            specialDimensionDTO.setStartYear(projectStartDate.substring(0, 4));
            specialDimensionDTO.setEndYear(projectEndDate.substring(0, 4));
            specialDimensionDTO.setDimensionCode("budget_subject");
            List<BudgetSelectorVO> budgetTypeCodes = FeignUtil.data(budgetFeign.controlDimension(specialDimensionDTO));
            if (budgetTypeCodes == null) { budgetTypeCodes = new ArrayList<>(); }
            Map<String, String> budgetTypeMap = budgetTypeCodes.stream()
                    .collect(Collectors.toMap(BudgetSelectorVO::getLabel, BudgetSelectorVO::getValue, (v1, v2) -> v1));
            specialDimensionDTO.setDimensionCode("material_series");
            List<BudgetSelectorVO> materialSeriesCodes = FeignUtil.data(budgetFeign.controlDimension(specialDimensionDTO));
            if (materialSeriesCodes == null) { materialSeriesCodes = new ArrayList<>(); }
            Map<String, String> materialSeriesMap = materialSeriesCodes.stream()
                    .collect(Collectors.toMap(BudgetSelectorVO::getLabel, BudgetSelectorVO::getValue, (v1, v2) -> v1));
            specialDimensionDTO.setDimensionCode("channel");
            List<BudgetSelectorVO> channelCodes = FeignUtil.data(budgetFeign.controlDimension(specialDimensionDTO));
            if (channelCodes == null) { channelCodes = new ArrayList<>(); }
            Map<String, String> channelMap = channelCodes.stream()
                    .collect(Collectors.toMap(BudgetSelectorVO::getLabel, BudgetSelectorVO::getValue, (v1, v2) -> v1));

            // The try block returns null, not a list. Callers get an empty list only when an
            // IOException was caught.
            return null;
        } catch (IOException e) {
            log.error(e.getMessage());
        } finally {
            // The stream and the workbook are closed separately, so a failure closing one still
            // lets the other be closed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                log.error(e.getMessage());
            }
            try {
                if (wb != null) {
                    wb.close();
                }
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }
        return Collections.emptyList();
    }

    /**
     * This walks up through parentCode until it finds an entry at the requested level. The start
     * code and every ancestor must be in the map, and the level must exist on that path; otherwise
     * get returns null and the next call throws.
     */
    private HierarchyVO matchingHierarchy(Map<String, HierarchyVO> hierarchyMap, String code, Integer level) {
        HierarchyVO hierarchyVO = hierarchyMap.get(code);
        if (hierarchyVO.getLevel().equals(level)) {
            return hierarchyVO;
        }
        return matchingHierarchy(hierarchyMap, hierarchyVO.getParentCode(), level);
    }

    /**
     * This uses the same upward walk as matchingHierarchy, over budget types, with the same need
     * for a complete parent chain.
     */
    private BudgetTypeVO matchingBudgetType(Map<String, BudgetTypeVO> budgetTypeVOMap, String code, Integer level) {
        BudgetTypeVO budgetTypeVO = budgetTypeVOMap.get(code);
        if (budgetTypeVO.getLevel().equals(level)) {
            return budgetTypeVO;
        }
        return matchingBudgetType(budgetTypeVOMap, budgetTypeVO.getParentCode(), level);
    }

    /**
     * This uses the same upward walk as matchingHierarchy, over material series.
     */
    private MaterialSeriesVO matchingMaterialSeries(Map<String, MaterialSeriesVO> materialSeriesVOMap, String code, Integer level) {
        MaterialSeriesVO materialSeriesVO = materialSeriesVOMap.get(code);
        if (materialSeriesVO.getLevel().equals(level)) {
            return materialSeriesVO;
        }
        return matchingMaterialSeries(materialSeriesVOMap, materialSeriesVO.getParentCode(), level);
    }

    @Override
    public ProjectInfo queryInfoByCode(String projectCode) {
        // selectOne expects at most one project per code.
        return getBaseMapper().selectOne(Wrappers.<ProjectInfo>lambdaQuery()
                .eq(ProjectInfo::getProjectCode, projectCode));
    }

    @Override
    public List<ProjectInfo> queryInfoByCodes(List<String> projectCodes) {
        return getBaseMapper().selectList(Wrappers.<ProjectInfo>lambdaQuery()
                .in(ProjectInfo::getProjectCode, projectCodes));
    }

    @Override
    public BigDecimal getProjectActivityOccupy(String key) {
        // The result is the sum of ts over rows that are not deleted and match the control key. No
        // matching rows gives BigDecimal.ZERO, not null.
        return projectSpecialFundMapper.selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery()
                .eq(ProjectSpecialFundEntity::getControlKey, key)
                .eq(BaseEntity::getDeleted, 0))
                .stream().map(ProjectSpecialFundEntity::getTs).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @Override
    public BigDecimal getProjectActivityOccupyByDimension(String controlTime, String controlChannel, String hierarchyCode, String budgetTypeCode, String materialSeriesCode) {
        return null;
    }

    @Override
    public List<ProjectSpecialFundClientVO> getProjectActivityByDimension(ProjectSpecialFundClientDTO dto) {
        return projectSpecialFundMapper.getByDimension(dto);
    }

    @Override
    public Boolean closed(ProjectClosedDTO dto, TokenUser tokenUser) {
        ProjectInfo projectInfo = getBaseMapper().selectById(dto.getId());
        // This runs before any change, so a project that still has unclosed activities is stopped
        // before its status, amounts or funds are touched.
        activityService.queryUnCloseActivityByProjectCode(projectInfo.getProjectCode());
        //修改项目状态为结案
        projectInfo.setStatus(ProjectStatusEnum.CLOSE.getCode());
        // The steps run in this order: the project status is set to closed, then the remaining
        // amount is released, then the fund rows get the closed status.
        getBaseMapper().updateById(projectInfo);
        //释放当前剩余费用
        this.releaseItemAmount(dto.getId());
        //更新费用状态
        projectSpecialFund(projectInfo.getId(), ProjectStatusEnum.CLOSE.getCode());
        return Boolean.TRUE;
    }

    @Override
    public PageResult<ProjectApprovalListVO> approvalPage(ProjectListDTO dto) {
        List<ProjectApprovalListVO> voList = new ArrayList<>();
        // The approval list is built from workflow tasks of business type "project"; project rows
        // are loaded afterwards by business key.
        BaseTaskQueryDTO baseTaskQueryDTO = BaseTaskQueryDTO.buildByBusinessType(dto, "project", ApprovalStatusEnum.getStatusByCode(dto.getStatus()));
        //业务区域id
        Long requestBusinessZoneId = ServiceContext.getContext().getRequestBusinessZoneId();
        com.renrelin.mp.bc.common.api.Page<FlowTaskInfoVo> flowTaskInfoVoPage = workflowUtil.pageTaskList(baseTaskQueryDTO, flowTaskInfoPageDto -> {
            Optional.ofNullable(dto.getProjectCode()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField2Like);
            Optional.ofNullable(dto.getProjectName()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField3Like);
            Optional.ofNullable(dto.getProjectTheme()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField4);
            Optional.ofNullable(dto.getKeyword()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField5Like);
            Optional.ofNullable(dto.getProjectType()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField6);
            // Tasks are always filtered by the caller's business zone when the request carries
            // one.
            Optional.ofNullable(requestBusinessZoneId).ifPresent(flowTaskInfoPageDto::setExtLongField1);
            //是否退回
            if (StringUtils.isNotBlank(dto.getIsReject())) {
                // Only "Y" and "N" are mapped to 1 and 0; any other non-blank value adds no reject
                // filter.
                if ("Y".equals(dto.getIsReject())) {
                    flowTaskInfoPageDto.setExtLongField5(BigDecimal.ONE.longValue());
                } else if ("N".equals(dto.getIsReject())) {
                    flowTaskInfoPageDto.setExtLongField5(BigDecimal.ZERO.longValue());
                }
            }
            if (Objects.nonNull(dto.getStartDate()) && Objects.nonNull(dto.getEndDate())) {
                // When start and end are the same day, the end moves forward one day so that a
                // single-day search covers that whole day. For example, 2024-05-10 to 2024-05-10
                // becomes the range from midnight on the 10th to midnight on the 11th.
                if (dto.getStartDate().isEqual(dto.getEndDate())) {
                    dto.setEndDate(dto.getEndDate().plusDays(1));
                }
                flowTaskInfoPageDto.setExtDateField1Le(Date.from(dto.getEndDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
                flowTaskInfoPageDto.setExtDateField2Ge(Date.from(dto.getStartDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
            }
            // Only "time" and "amount" can be sorted; any other field leaves the workflow's
            // default order in place. Without both a sort field and a direction, the newest
            // instance comes first.
            if (StringUtils.isNotBlank(dto.getSortField()) && StringUtils.isNotBlank(dto.getSort())) {
                String sortField = null;
                if ("time".equals(dto.getSortField())) {
                    sortField = "instanceStartTime";
                } else if ("amount".equals(dto.getSortField())) {
                    sortField = "extLongField2";
                }
                if (sortField != null) {
                    flowTaskInfoPageDto.setOrderField(sortField);
                    flowTaskInfoPageDto.setOrderDirection(dto.getSort());
                }
            } else {
                flowTaskInfoPageDto.setOrderField("instanceStartTime");
                flowTaskInfoPageDto.setOrderDirection("DESC");
            }
            return flowTaskInfoPageDto;
        });
        // An empty task page returns an empty result and skips the project and zone lookups.
        if (CollUtil.isEmpty(flowTaskInfoVoPage.getDatas())) {
            return PageResult.restPage(new com.baomidou.mybatisplus.extension.plugins.pagination.Page());
        }
        // When several tasks share one business key, only the first is kept for this map. The loop
        // below still goes over every task in the page.
        Map<Long, FlowTaskInfoVo> flowTaskInfoVoMap = flowTaskInfoVoPage.getDatas().stream().collect(Collectors.toMap(FlowTaskInfoVo::getBusinessKey, v -> v, (v1, v2) -> v1));
        List<ProjectApprovalListVO> projectApprovalList = this.approvalPageList(flowTaskInfoVoMap);
        Map<Long, ProjectApprovalListVO> projectApprovalListVOMap = projectApprovalList.stream().collect(Collectors.toMap(ProjectApprovalListVO::getId, Function.identity(), (v1, v2) -> v1));
        //业务组织映射
        Map<Long, String> buMap = FeignUtil.<List<BusinessZoneVO>>data(sysClient.businessZoneList(projectApprovalList.stream().map(BaseBusinessZonePojo::getBusinessZoneId).distinct().collect(Collectors.toList())))
                .stream().collect(Collectors.toMap(BusinessZoneVO::getBusinessZoneId, BusinessZoneVO::getBusinessZoneName, (v1, v2) -> v1));
        // Tasks whose project row was not found are dropped, so a page may hold fewer items than
        // the workflow returned.
        flowTaskInfoVoPage.getDatas().forEach(flowTaskInfoVo -> {
            ProjectApprovalListVO vo1 = projectApprovalListVOMap.getOrDefault(flowTaskInfoVo.getBusinessKey(), null);
            if (vo1 != null) {
                // A fresh copy is filled for each task, so two tasks on one project do not
                // overwrite each other's approval fields.
                ProjectApprovalListVO vo = new ProjectApprovalListVO();
                BeanUtils.copyProperties(vo1, vo);
                //填充审批状态等值
                WorkflowUtil.fillApprovalInfo(vo, flowTaskInfoVo);
                ApprovalStatusEnum statusEnum = ApprovalStatusEnum.getStatusByFcStatus(flowTaskInfoVo.getStatus());
                vo.setApprovalStatus(statusEnum.getCode());
                vo.setApprovalStatusName(I18nUtil.getMessage(statusEnum.getMessage()));
                vo.setBusinessZoneName(buMap.get(vo.getBusinessZoneId()));
                //审批退回人，退回原因
                FlowInstanceExtDto extFields = flowTaskInfoVo.getExtFields();
                if (extFields != null && StringUtils.isNotBlank(extFields.getExtStringField10())) {//审批退回人，退回原因
                    // This field holds "rejecting user,reason". The reason must be present,
                    // because a value with no comma makes split[1] throw. A reason that contains a
                    // comma is cut short at that comma.
                    String[] split = extFields.getExtStringField10().split(",");
                    vo.setRejectUserName(split[0]);
                    vo.setRejectReason(split[1]);
                }
                voList.add(vo);
            }
        });
        return workflowUtil.convertPage(flowTaskInfoVoPage, voList);
    }

    @Override
    public Boolean pass(List<Long> taskIds, String remark) {
        List<TaskDTO> taskDTOList = taskIds.stream().map(id -> {
            TaskDTO taskDTO = new TaskDTO("project");
            taskDTO.setFlowTaskId(id);
            taskDTO.setRemark(remark);
            return taskDTO;
        }).collect(Collectors.toList());
        // All tasks are completed in one batch call. A false result stops the request with the
        // message the workflow returned.
        ImmutablePair<Boolean, String> data = workflowUtil.batchComplete(taskDTOList);
        Asserts.fail(!data.getLeft(), data.getRight());
        return true;
    }

}
