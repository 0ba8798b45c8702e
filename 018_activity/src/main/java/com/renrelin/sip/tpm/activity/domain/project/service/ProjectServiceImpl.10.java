package com.renrelin.sip.tpm.activity.domain.project.service;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.ProjectThemeClient;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.ProjectThemeVO;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectRange;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemHierarchyMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectRangeMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectAgreementTemplateDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectListDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundDTO;
import com.renrelin.sip.tpm.activity.enums.MaterialSelectEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectAgreementTemplateRuleVO;
import com.renrelin.sip.tpm.activity.vo.ProjectAgreementTemplateVO;
import com.renrelin.sip.tpm.activity.vo.ProjectApprovalListVO;
import com.renrelin.sip.tpm.activity.vo.ProjectFullVO;
import com.renrelin.sip.tpm.activity.vo.ProjectInfoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemVO;
import com.renrelin.sip.tpm.activity.vo.ProjectPaymentTypeVo;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements ProjectService {

    @Resource
    private DictUtil dictUtil;

    @Resource
    private ExpenseRelatedClient expenseRelatedClient;

    @Resource
    private ProjectAgreementTemplateService projectAgreementTemplateServiceImpl;

    @Resource
    private ProjectRangeMapper projectRangeMapper;

    @Resource
    private SysClient sysClient;

    @Resource
    private ProjectItemMapper projectItemMapper;

    @Resource
    private ProjectItemHierarchyMapper projectItemHierarchyMapper;

    @Resource
    private ProjectThemeClient projectThemeClient;

    @Resource
    private BusinessZoneProperties businessZoneProperties;

    @Resource
    private ProjectInfoMapper projectInfoMapper;

    @Override
    public IPage<ProjectApprovalListVO> pageApprovedList(ProjectListDTO projectListDto) {
        Page<ProjectInfo> page = MybatisPlusUtil.startPage(projectListDto);
        LambdaQueryWrapper<ProjectInfo> projectInfoLambdaQueryWrapper = Wrappers.<ProjectInfo>lambdaQuery()
            .eq(ProjectInfo::getIsEffective, true)
            .in(CollUtil.isNotEmpty(projectListDto.getIdList()), ProjectInfo::getId, projectListDto.getIdList())
            .like(StringUtils.isNotBlank(projectListDto.getProjectCode()), ProjectInfo::getProjectCode, projectListDto.getProjectCode())
            .like(StringUtils.isNotBlank(projectListDto.getProjectName()), ProjectInfo::getProjectName, projectListDto.getProjectName())
            .like(StringUtils.isNotBlank(projectListDto.getProjectType()), ProjectInfo::getProjectType, projectListDto.getProjectType())
            .eq(StringUtils.isNotBlank(projectListDto.getProjectTheme()), ProjectInfo::getProjectTheme, projectListDto.getProjectTheme())
            .gt(projectListDto.getStartDate() != null && projectListDto.getEndDate() == null, ProjectInfo::getProjectEndDate, projectListDto.getStartDate())
            .lt(projectListDto.getEndDate() != null && projectListDto.getStartDate() == null, ProjectInfo::getProjectStartDate, projectListDto.getEndDate());
        if (StringUtils.isNotBlank(projectListDto.getKeyword())) {
            // keyword alternatives are grouped so they do not bypass the filters above
            projectInfoLambdaQueryWrapper.and(wrapper -> wrapper
                .like(ProjectInfo::getProjectName, projectListDto.getKeyword())
                .or()
                .like(ProjectInfo::getProjectCode, projectListDto.getKeyword())
                .or()
                .like(ProjectInfo::getApplyUserName, projectListDto.getKeyword()));
        }

        if (StringUtils.isNotBlank(projectListDto.getSortField()) &&
            StringUtils.isNotBlank(projectListDto.getSort())) {
            String sortField = projectListDto.getSortField();
            String sort = projectListDto.getSort();
            switch (sortField) {
                case "amount":
                    // The first argument is the condition, so the sort direction is ascending only
                    // for the exact string "ASC". Any other value, including "asc", sorts
                    // descending.
                    projectInfoLambdaQueryWrapper.orderBy(sort.equals("ASC"), true, ProjectInfo::getApplyAmount);
                    break;
                case "time":
                    projectInfoLambdaQueryWrapper.orderBy(sort.equals("ASC"), true, ProjectInfo::getApplyTime);
                    break;
                default:
                    log.info("排序字段错误");
                    break;
            }
        }
        // 修改排序以及拼接SQL
        projectInfoLambdaQueryWrapper.orderByDesc(ProjectInfo::getCreatedTime);
        if (projectListDto.getEndDate() != null && projectListDto.getStartDate() != null) {
            // When both dates are given, the filter keeps projects whose period overlaps the
            // requested range. It excludes only projects that end before startDate or start after
            // endDate. Example: a request for 2024-03-01..2024-03-31 keeps a project running
            // 2024-02-15..2024-03-05. The dates are formatted as yyyy-MM-dd and inlined into the
            // SQL text.
            projectInfoLambdaQueryWrapper.apply("not (project_end_date < '"
                    + projectListDto.getStartDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) + "' or project_start_date > '"
                            + projectListDto.getEndDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) + "')");
        }
        Page<ProjectInfo> projectInfoPage = baseMapper.selectPage(page, projectInfoLambdaQueryWrapper);
        // An empty page is converted without theme or status maps, which skips the remote theme
        // lookup. Each record's toApprovedListVo therefore receives null maps on this path.
        if (projectInfoPage.getTotal() == 0) {
            return projectInfoPage.convert(item -> item.toApprovedListVo(null, null) );
        }

        // Theme codes are resolved only for the records on this page. Duplicate codes returned by
        // the client keep the first name, so a repeated code does not throw.
        Map<String, String> projectTopicsMap = FeignUtil.data(projectThemeClient.getList(projectInfoPage.getRecords()
                .stream().map(ProjectInfo::getProjectTheme).collect(Collectors.toList())))
                .stream().collect(Collectors.toMap(ProjectThemeVO::getCode, ProjectThemeVO::getName, (v1, v2) -> v1));

        Map<String, String> statusMap = Arrays.stream(ProjectStatusEnum.values())
                .collect(Collectors.toMap(ProjectStatusEnum::getCode, ProjectStatusEnum::getMessage, (v1, v2) -> v1));

        return projectInfoPage.convert(item -> {
            ProjectApprovalListVO approvedListVo = item.toApprovedListVo(statusMap, projectTopicsMap);
            // A zone id with no entry in the configured name map leaves the name null rather than
            // failing.
            if(approvedListVo.getBusinessZoneId()!=null){
                approvedListVo.setBusinessZoneName(businessZoneProperties.getBuNameMap().get(approvedListVo.getBusinessZoneId()));
            }
            return approvedListVo;
        });
    }

    @Override
    public List<ProjectApprovalListVO> approvalPageList(Map<Long, FlowTaskInfoVo> flowTaskInfoVoMap) {
        // Only the keys of the flow task map are used here. The task info values are not read in
        // this method.
        List<Long> ids = new ArrayList<>(flowTaskInfoVoMap.keySet());
        List<ProjectInfo> projectInfoList = projectInfoMapper.selectProjectInfoList(ids);
        // Returning early avoids calling the theme client with an empty code list.
        if(projectInfoList.isEmpty()){
            return Collections.emptyList();
        }
        Map<String, String> projectTopicsMap = FeignUtil.data(projectThemeClient.getList(projectInfoList.stream()
        .map(ProjectInfo::getProjectTheme).collect(Collectors.toList())))
        .stream().collect(Collectors.toMap(ProjectThemeVO::getCode, ProjectThemeVO::getName, (v1, v2) -> v1));

        // Unlike pageApprovedList, this map has no merge function. Two ProjectStatusEnum constants
        // sharing a code would make toMap throw IllegalStateException.
        Map<String, String> statusMap = Arrays.stream(ProjectStatusEnum.values())
        .collect(Collectors.toMap(ProjectStatusEnum::getCode, ProjectStatusEnum::getMessage));

        return projectInfoList.stream().map(item -> item.toApprovedListVo(statusMap, projectTopicsMap)).collect(Collectors.toList());
    }



    /**
     * Builds the full detail view of a project. A project whose info carries itemInfo is treated
     * as temporary. For a temporary project, the range, special funds, agreement templates and
     * items come from that embedded payload. Otherwise they are loaded from the range, item and
     * hierarchy tables, and items may be narrowed by the data-permission filter.
     */
    @Override
    public ProjectFullVO info(Long id, String functionCode, Boolean isAuthFilter) {
        ProjectFullVO fullVO = new ProjectFullVO();
        ProjectInfoVO projectInfoVO = selectProjectInfoVoById(id);
        if(StringUtils.isNotEmpty(projectInfoVO.getProjectTheme())){
            Map<String, String> projectTopicsMap = FeignUtil.data(projectThemeClient.getList(Lists.newArrayList(projectInfoVO.getProjectTheme())))
                    .stream()
                    .collect(Collectors.toMap(ProjectThemeVO::getCode, ProjectThemeVO::getName, (v1, v2) -> v1));
            projectInfoVO.setProjectThemeName(projectTopicsMap.get(projectInfoVO.getProjectTheme()));
        }
        // 数据权限
        List<String> hierarchyChainCodes = sysClient.getHierarchyChainCodes(Arrays.asList(functionCode), getTokenUser().getUserId()).getData();
        //是否创建人
        boolean isCreatedUser = ObjectUtil.equals(projectInfoVO.getCreatedUserId(), getTokenUser().getUserId());
        //是否临时项目
        Boolean isTemporary = projectInfoVO.getItemInfo() != null;
        ProjectRange projectRangeByInfo = null;
        if (isTemporary) {
            projectRangeByInfo = new ProjectRange(projectInfoVO.getItemInfo().getProjectInfo());
        } else {
            // The project-level range is the row with no item id. selectOne fails if more than one
            // such row exists. If none exists, projectRangeByInfo stays null and the material tag
            // check below dereferences it.
            projectRangeByInfo = projectRangeMapper.selectOne(
                    Wrappers.<ProjectRange>lambdaQuery()
                            .eq(ProjectRange::getProjectId, id)
                            .isNull(ProjectRange::getProjectItemId)
            );
        }

        toRangeVO(projectRangeByInfo, projectInfoVO);
        if (StringUtils.isNotBlank(projectRangeByInfo.getMaterialTagType())) {
            projectInfoVO.setMaterialTagTypeName(MaterialSelectEnum.getDescByCode(projectRangeByInfo.getMaterialTagType()));
        }
        fullVO.setProjectInfo(projectInfoVO);

        //临时项目明细
        if (isTemporary) {
            List<ProjectSpecialFundDTO> projectSpecialFundList = projectInfoVO.getItemInfo().getProjectSpecialFundList();
            fullVO.setProjectSpecialFundList(specialFundListToVO(projectSpecialFundList));
            List<ProjectAgreementTemplateDTO> projectAgreementTemplateList = projectInfoVO.getItemInfo().getProjectAgreementTemplateList();
            if (CollUtil.isNotEmpty(projectAgreementTemplateList)) {
                List<ProjectAgreementTemplateVO> list = new ArrayList<>();
                for (ProjectAgreementTemplateDTO projectAgreementTemplateDTO : projectAgreementTemplateList) {
                    ProjectAgreementTemplateVO projectAgreementTemplateVO = new ProjectAgreementTemplateVO();
                    BeanUtils.copyProperties(projectAgreementTemplateDTO, projectAgreementTemplateVO);
                    if (CollUtil.isNotEmpty(projectAgreementTemplateDTO.getRuleList())) {
                        projectAgreementTemplateVO.setRuleList(projectAgreementTemplateDTO.getRuleList().stream().map(item -> {
                            ProjectAgreementTemplateRuleVO ruleVO = new ProjectAgreementTemplateRuleVO();
                            BeanUtils.copyProperties(item, ruleVO);
                            return ruleVO;
                        }).collect(Collectors.toList()));
                    }
                    list.add(projectAgreementTemplateVO);
                }
                fullVO.setProjectAgreementTemplateList(list);
            }
            List<ProjectItemDTO> itemDtoList = projectInfoVO.getItemInfo().getItemDto();
            if (CollUtil.isNotEmpty(itemDtoList)) {
                // Blank expense codes are dropped, and the expense client is called only when at
                // least one code remains.
                List<String> expenseTypeCodes = itemDtoList.stream().map(ProjectItemDTO::getExpenseTypeCode).filter(StringUtils::isNotBlank).collect(Collectors.toList());
                Map<String, String> expenseMap = new HashMap<>();
                if (CollUtil.isNotEmpty(expenseTypeCodes)) {
                    expenseMap = FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(expenseTypeCodes)).stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName, (v1, v2) -> v1));
                }
                // The dictionaries are fetched together in one call. Each lookup below reads one
                // named sub-map, and a code missing from a dictionary yields a null name.
                Map<String, Map<String, String>> mapMay = dictUtil.getValueNameMapMay(List.of("executive_system", "execution_template", "payment_method", "tax_rate"));
                ProjectItemVO vo;
                List<ProjectItemVO> projectItemVOList = new ArrayList<>();
                for (ProjectItemDTO projectItemDTO : itemDtoList) {
                    vo = new ProjectItemVO();
                    BeanUtils.copyProperties(projectItemDTO, vo);
                    // The range is mapped before the tax, payment and other names are set. The
                    // bean copy runs first here, so toRangeVO may overwrite copied fields. The
                    // stored-item branch below uses the opposite order.
                    toRangeVO(new ProjectRange(projectItemDTO), vo);
                    if (StringUtils.isNotBlank(projectItemDTO.getExpenseTypeCode())) {
                        vo.setExpenseTypeName(expenseMap.get(projectItemDTO.getExpenseTypeCode()));
                    }
                    if (StringUtils.isNotBlank(projectItemDTO.getExecutiveSystem())) {
                        vo.setExecutiveSystemName(mapMay.get("executive_system").get(projectItemDTO.getExecutiveSystem()));
                    }
                    if (StringUtils.isNotBlank(projectItemDTO.getExecutionTemplate())) {
                        vo.setExecutionTemplateName(mapMay.get("execution_template").get(projectItemDTO.getExecutionTemplate()));
                    }
                    if (projectItemDTO.getTaxRate() != null) {
                        // Trailing zeros are stripped so that the decimal scale does not matter
                        // for the key. For example, both 0.130 and 0.13 look up "0.13", and 6.00
                        // looks up "6".
                        vo.setTaxRateName(mapMay.get("tax_rate").get(projectItemDTO.getTaxRate().stripTrailingZeros().toPlainString()));
                    }
                    List<ProjectPaymentTypeVo> paymentTypeList = new ArrayList<>();
                    if (CollUtil.isNotEmpty(projectItemDTO.getPaymentType())) {
                        List<String> payList = projectItemDTO.getPaymentType();
                        for (String code : payList) {
                            ProjectPaymentTypeVo typeVo = new ProjectPaymentTypeVo();
                            typeVo.setPaymentTypeCode(code);
                            typeVo.setPaymentTypeName(mapMay.get("payment_method").get(code));
                            paymentTypeList.add(typeVo);
                        }
                    }
                    vo.setPaymentTypeList(paymentTypeList);
                    // The detail index is set explicitly so each item keeps its position from the
                    // temporary payload.
                    vo.setDetailIndex(projectItemDTO.getDetailIndex());
                    projectItemVOList.add(vo);
                }

                fullVO.setItemDto(projectItemVOList);
            }

        } else {
            fullVO.setProjectSpecialFundList(this.selectSpecialFundList(id));
            List<ProjectAgreementTemplateVO> list = projectAgreementTemplateServiceImpl.list(id);
            fullVO.setProjectAgreementTemplateList(list);

            List<ProjectItem> projectItems = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery()
                    .eq(ProjectItem::getProjectId, id));
            if (CollUtil.isNotEmpty(projectItems)) {
                // Unlike the temporary branch, blank or null expense codes are not filtered out
                // before this call.
                Map<String, String> expenseMap = FeignUtil.data(expenseRelatedClient
                        .getExpenseTypeByExpenseCode(projectItems.stream()
                                .map(ProjectItem::getExpenseTypeCode).collect(Collectors.toList()))).stream()
                        .collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName, (v1, v2) -> v1));
                Map<String, Map<String, String>> mapMay = dictUtil.getValueNameMapMay(List.of("executive_system",
                        "execution_template", "payment_method", "tax_rate"));
                // Item ranges are keyed by range id. Each item finds its own range through
                // getProjectRangeId. Duplicate ids keep the first row.
                Map<Long, ProjectRange> rangeMap = projectRangeMapper.selectList(Wrappers.<ProjectRange>lambdaQuery()
                                .eq(ProjectRange::getProjectId, id)
                                .isNotNull(ProjectRange::getProjectItemId))
                        .stream().collect(Collectors.toMap(ProjectRange::getId, Function.identity(), (v1, v2) -> v1));

                List<ProjectItemHierarchy> splitList = projectItemHierarchyMapper.selectList(
                        Wrappers.<ProjectItemHierarchy>lambdaQuery()
                                .in(ProjectItemHierarchy::getItemId,projectItems.stream()
                                        .map(ProjectItem::getId).collect(Collectors.toList())));
                // This call runs before the mapping below and receives projectItems, so any items
                // it removes are never turned into view objects.
                getDataByAuthFilter(isAuthFilter, projectItems, splitList, isCreatedUser, hierarchyChainCodes);
                fullVO.setItemDto(projectItems.stream().map(item -> {
                    ProjectItemVO vo1 = new ProjectItemVO();
                    ProjectRange projectRangeItem = rangeMap.get(item.getProjectRangeId());
                    // The range is applied before the bean copy, so item fields with the same
                    // names take precedence over range values. An item whose range id has no match
                    // passes null to toRangeVO.
                    toRangeVO(projectRangeItem, vo1);
                    BeanUtils.copyProperties(item, vo1);
                    vo1.setProjectItemId(item.getId());
                    vo1.setItemCode(item.getItemCode());
                    vo1.setExpenseTypeName(expenseMap.get(item.getExpenseTypeCode()));
                    vo1.setExecutiveSystemName(mapMay.get("executive_system").get(item.getExecutiveSystem()));
                    vo1.setExecutionTemplateName(mapMay.get("execution_template").get(item.getExecutionTemplate()));
                    if (item.getTaxRate() != null) {
                        vo1.setTaxRateName(mapMay.get("tax_rate").get(item.getTaxRate().stripTrailingZeros().toPlainString()));
                    }
                    List<ProjectPaymentTypeVo> paymentTypeList1 = new ArrayList<>();
                    if (StringUtils.isNotBlank(item.getPaymentType())) {
                        // Stored payment types are comma-separated codes, for example "A,B"
                        // becomes two entries. Entries are not trimmed, so "A, B" looks up " B".
                        List<String> payList1 = Arrays.stream(item.getPaymentType().split(",")).collect(Collectors.toList());
                        for (String code1 : payList1) {
                            ProjectPaymentTypeVo typeVo1 = new ProjectPaymentTypeVo();
                            typeVo1.setPaymentTypeCode(code1);
                            typeVo1.setPaymentTypeName(mapMay.get("payment_method").get(code1));
                            paymentTypeList1.add(typeVo1);
                        }
                    }
                    vo1.setPaymentTypeList(paymentTypeList1);
                    return vo1;
                }).collect(Collectors.toList()));
            }
        }


        // The assembled view always passes through the permission control using the chain codes
        // fetched above.
        return toDealProjectInfoAuthControl(fullVO, hierarchyChainCodes);
    }

}
