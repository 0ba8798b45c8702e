package com.renrelin.sip.tpm.activity.domain.project.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ProjectThemeClient;
import com.renrelin.sip.dataCenter.client.SettingRelatedClient;
import com.renrelin.sip.dataCenter.dto.CalendarFiscalInfoAndDaysDTO;
import com.renrelin.sip.dataCenter.enums.TimeDimension;
import com.renrelin.sip.dataCenter.vo.CalendarFiscalInfoAndDaysVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.ProjectThemeVO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.enums.BusinessCodeEnum;
import com.renrelin.sip.feign.client.FcClient;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.SysUserVO;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchySplit;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectRange;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectSpecialFundEntity;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectRangeMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectSpecialFundMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectInfoDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectListDTO;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectTypeEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectInfoVO;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.FeignUtil;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements ProjectService {

    @Resource
    private SettingRelatedClient settingRelatedClient;
    @Resource
    private ProjectSpecialFundMapper projectSpecialFundMapper;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private ProjectRangeMapper projectRangeMapper;
    @Resource
    private SysClient sysClient;
    @Resource
    private ProjectItemMapper projectItemMapper;
    @Resource
    private ProjectThemeClient projectThemeClient;
    @Resource
    private FcClient fcClient;
    @Value("${tpm.login.url}")
    private String tpmUrl;

    @Override
    public void batchToDealSaveData(List<ProjectFullDTO> projectFullDTOList, TokenUser tokenUser, List<ProjectInfo> projectInfoList, List<ProjectRange> projectRangeList, List<ProjectSpecialFundEntity> projectSpecialFundEntityList, List<ProjectItem> projectItemList, List<ProjectItemHierarchy> itemSplitList, List<ProjectItemHierarchySplit> hierarchySplitList, Boolean isApply) {
        // Projects are grouped by business zone, and each group sets the read and write zone in
        // the service context before building its rows. A project whose info has a null business
        // zone id makes groupingBy throw NullPointerException.
        Map<Long, List<ProjectFullDTO>> projectMapByBu = projectFullDTOList.stream().collect(Collectors.groupingBy(p -> p.getProjectInfo().getBusinessZoneId()));
        for (Map.Entry<Long, List<ProjectFullDTO>> projectEntry : projectMapByBu.entrySet()) {
            Long businessZoneId = projectEntry.getKey();
            // These context values stay set to the last zone processed when the loop ends. The
            // batch inserts further down therefore run under that zone's context.
            ServiceContext.getContext().set("readBusinessZoneIds", businessZoneId);
            ServiceContext.getContext().set("writeBusinessZoneId", businessZoneId);
            for (ProjectFullDTO projectFullDTO : projectEntry.getValue()) {
                ProjectInfoDTO projectInfoDto = projectFullDTO.getProjectInfo();
                List<CalendarFiscalInfoAndDaysVO> data = FeignUtil.data(settingRelatedClient.getFiscalInfoAndDays(new CalendarFiscalInfoAndDaysDTO(TimeDimension.MONTH, projectInfoDto.getProjectStartDate(), projectInfoDto.getProjectEndDate())));
                // Keys are fiscal year * 100 + fiscal month, so fiscal year "2024" and month "03"
                // give 202403. If the calendar returns the same period twice, the first entry is
                // kept. A non-numeric code throws NumberFormatException and fails the whole batch.
                Map<Integer, CalendarFiscalInfoAndDaysVO> daysVOMap = data.stream().collect(Collectors.toMap(d -> Integer.parseInt(d.getFiscalYearCode()) * 100 + Integer.parseInt(d.getFiscalMonthCode()), Function.identity(), (v1, v2) -> v1));
                ProjectInfo projectInfo = BeanUtil.copyProperties(projectFullDTO.getProjectInfo(), ProjectInfo.class);
                // A new project code is generated for every project, even if the incoming DTO
                // already carries one.
                projectInfo.setProjectCode(BusinessCodeGenerator.generateCode(BusinessCodeEnum.ACTIVITY_CODE, "PC", "01"));
                projectInfo.setApplyTime(LocalDateTime.now());
                projectInfo.setApplyUserId(getTokenUser().getUserId());
                projectInfo.setApplyUserName(getTokenUser().getUserName());
                // A blank apply end date is stored as null. A non-blank value must be in ISO
                // yyyy-MM-dd form, or parsing throws.
                projectInfo.setApplyEndDate(StringUtils.isNotBlank(projectInfoDto.getApplyEndDate()) ? LocalDate.parse(projectInfoDto.getApplyEndDate(), DateTimeFormatter.ISO_LOCAL_DATE) : null);
                // An apply request saves the project as PENDING. Anything else, including a null
                // flag, saves it as OPEN.
                projectInfo.setStatus(Boolean.TRUE.equals(isApply) ? ProjectStatusEnum.PENDING.getCode() : ProjectStatusEnum.OPEN.getCode());
                projectInfo.setIsEnable(BaseStatus.ENABLED.name());
                projectInfo.setVersion(1);
                projectInfo.setIsEffective(true);
                projectInfo.setIsCalculate(false);
                projectInfo.setIsSpecialFund(projectInfoDto.getIsSpecialFund());
                projectInfo.setOperationUser(tokenUser, true);
                projectInfoList.add(projectInfo);

                ProjectRange projectRange = new ProjectRange(projectInfoDto);
                projectRange.setProjectId(projectInfo.getId());
                projectRange.setBusinessZoneId(projectInfo.getBusinessZoneId());
                // Ids are compared with != on Long objects, which compares references, not values.
                // Differing boxed ids therefore count as different projects here, and the range
                // gets a freshly generated id.
                projectRange.setId(Objects.isNull(projectRange.getId()) || projectInfoDto.getId() != projectInfo.getId() ? IdWorker.getId() : projectRange.getId());
                projectRange.setOperationUser(tokenUser, true);
                projectRangeList.add(projectRange);

                // Special funds keep the id they arrive with and are attached to this project and
                // zone. The whole fund object is also serialized to JSON as the dimension data.
                projectSpecialFundEntityList.addAll(projectFullDTO.getProjectSpecialFundList().stream().map(specialFund -> {
                    ProjectSpecialFundEntity productSpecialFund = new ProjectSpecialFundEntity();
                    BeanUtils.copyProperties(specialFund, productSpecialFund);
                    productSpecialFund.setId(specialFund.getId());
                    productSpecialFund.setProjectId(projectInfo.getId());
                    productSpecialFund.setBusinessZoneId(businessZoneId);
                    productSpecialFund.setOperationUser(this.getTokenUser(), true);
                    // A null special fund list throws here, because the stream is opened without a
                    // null check.
                    productSpecialFund.setDimensionJson(JSON.toJSONString(specialFund));
                    return productSpecialFund;
                }).collect(Collectors.toList()));
                if (CollUtil.isNotEmpty(projectFullDTO.getItemDto())) {
                    Set<String> allSplitHierarchyCodes = new HashSet<>();
                    // Collects the hierarchy codes of every split across all items of this project
                    // into allSplitHierarchyCodes. They are resolved in one remote call instead of
                    // one call per item.
                    getHierarchyCodeList(projectFullDTO.getItemDto().stream().filter(it -> CollUtil.isNotEmpty(it.getItemSplitVo())).flatMap(it -> it.getItemSplitVo().stream()).collect(Collectors.toList()), allSplitHierarchyCodes);
                    List<HierarchyVO> hierarchyVOList = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(new ArrayList<>(allSplitHierarchyCodes)));
                    // Hierarchies are keyed by their value. If two share a value, the first is
                    // kept.
                    Map<String, HierarchyVO> hierarchyVOMap = hierarchyVOList.stream().collect(Collectors.toMap(HierarchyVO::getValue, h -> h, (h1, h2) -> h1));

                    for (ProjectItemDTO itemDTO : projectFullDTO.getItemDto()) {
                        long projectRangeId = IdWorker.getId();
                        long projectItemId = IdWorker.getId();
                        ProjectRange projectRangeItem = new ProjectRange(itemDTO);
                        projectRangeItem.setProjectId(projectInfo.getId());
                        // The same Long reference comparison appears here and in the item id and
                        // item range id below. When it holds, the ids generated for this item are
                        // used instead of the ids carried in the DTO.
                        projectRangeItem.setId(Objects.isNull(itemDTO.getProjectRangeId()) || projectFullDTO.getProjectInfo().getId() != projectInfo.getId() ? projectRangeId : itemDTO.getProjectRangeId());
                        projectRangeItem.setProjectItemId(Objects.isNull(itemDTO.getProjectItemId()) ? projectItemId : itemDTO.getProjectItemId());

                        ProjectItem item = new ProjectItem();
                        item.setId(Objects.isNull(itemDTO.getProjectItemId()) || projectFullDTO.getProjectInfo().getId() != projectInfo.getId() ? projectItemId : itemDTO.getProjectItemId());
                        item.setExpenseTypeCode(itemDTO.getExpenseTypeCode());
                        item.setBudgetOwnerCode(itemDTO.getBudgetOwnerCode());
                        item.setMaterialSeriesCode(itemDTO.getMaterialSeriesCode());
                        item.setChannelCode(itemDTO.getChannelCode());
                        item.setBudgetTypeCode(itemDTO.getBudgetTypeCode());
                        item.setAvailableTs(itemDTO.getAvailableTs());
                        item.setExecutiveSystem(itemDTO.getExecutiveSystem());
                        item.setExecutionTemplate(itemDTO.getExecutionTemplate());
                        // 支付方式按逗号拼接入库
                        item.setPaymentType(org.apache.commons.lang3.StringUtils.join(itemDTO.getPaymentType(), ","));
                        item.setStartDate(itemDTO.getStartDate());
                        item.setEndDate(itemDTO.getEndDate());
                        item.setApplyEndDate(itemDTO.getApplyEndDate());
                        item.setAmountWithTax(itemDTO.getAmountWithTax());
                        item.setTaxRate(itemDTO.getTaxRate());
                        item.setAmountWithoutTax(itemDTO.getAmountWithoutTax());
                        item.setPlanGs(itemDTO.getPlanGs());
                        item.setDetailIndex(itemDTO.getDetailIndex());
                        // The item code is the project code followed by the detail index padded to
                        // three digits. For example, index 7 gives the suffix "007". A null detail
                        // index is formatted as the text "null".
                        item.setItemCode(projectInfo.getProjectCode() + String.format("%03d", itemDTO.getDetailIndex()));
                        item.setPlanRatio(itemDTO.getPlanRatio());
                        item.setRemark(itemDTO.getRemark());
                        item.setProjectRangeId(Objects.isNull(itemDTO.getProjectRangeId()) || projectFullDTO.getProjectInfo().getId() != projectInfo.getId() ? projectRangeId : itemDTO.getProjectRangeId());
                        item.setProjectId(projectInfo.getId());
                        item.setBusinessZoneId(projectInfo.getBusinessZoneId());
                        item.setOperationUser(tokenUser, true);
                        projectItemList.add(item);

                        // This overwrites the item id set a few lines above, so the range always
                        // points at the item actually being saved. That matters when the item got
                        // a fresh id while the DTO still held an old one.
                        projectRangeItem.setProjectItemId(item.getId());
                        projectRangeItem.setBusinessZoneId(projectInfo.getBusinessZoneId());
                        projectRangeItem.setOperationUser(tokenUser, true);
                        projectRangeList.add(projectRangeItem);

                        if (CollUtil.isNotEmpty(itemDTO.getItemSplitVo())) {
                            List<ProjectItemHierarchy> itemSplits = new ArrayList<>();
                            List<ProjectItemHierarchySplit> hierarchySplits = new ArrayList<>();
                            // The chain codes are fetched once for every item that has splits,
                            // always with the same fixed code and the current user.
                            List<String> hierarchyChainCodes = FeignUtil.data(sysClient.getHierarchyChainCodes(Collections.singletonList("190102"), getTokenUser().getUserId()));
                            // Starts the recursive split walk at level 0 with parent id 0. The
                            // item's split rows and hierarchy split rows go into local lists first
                            // and are then appended to the shared output lists.
                            toDealSplitVo(tokenUser, itemDTO.getItemSplitVo(), item, projectInfo, itemSplits, daysVOMap, hierarchySplits, 0, 0L, hierarchyVOMap, hierarchyChainCodes, false, "190102", null, new ArrayList<>());
                            itemSplitList.addAll(itemSplits);
                            hierarchySplitList.addAll(hierarchySplits);
                        }
                    }
                }
            }
        }
        // Inserts run only after every project is built, in this order: info, special funds,
        // ranges, items, then splits. Each insert is skipped when its list is empty. The lists
        // come from the caller and may already hold rows, which are inserted together with the new
        // ones.
        if (CollUtil.isNotEmpty(projectInfoList)) {
            baseMapper.batchInsert(projectInfoList);
        }
        if (CollUtil.isNotEmpty(projectSpecialFundEntityList)) {
            projectSpecialFundMapper.batchSave(projectSpecialFundEntityList);
        }
        if (CollUtil.isNotEmpty(projectRangeList)) {
            projectRangeMapper.batchInsert(projectRangeList);
        }
        if (CollUtil.isNotEmpty(projectItemList)) {
            projectItemMapper.batchInsert(projectItemList);
        }
        if (CollUtil.isNotEmpty(itemSplitList)) {
            insertSplitDataList(itemSplitList, hierarchySplitList, new HashMap<>(), List.of(), null);
        }
    }

    /**
     * Walks the split tree from the given nodes downward. A node marked for further splitting that
     * has children is descended into. A marked node with no children is a leaf, and the users for
     * its hierarchy code are recorded. Unmarked nodes are ignored.
     */
    private void toDealToUsers(List<ProjectItemHierarchy> splitList, Map<Long, List<ProjectItemHierarchy>> parentMap, Map<String, List<SysUserVO>> needTodoUsers) {
        if (CollUtil.isNotEmpty(splitList)) {
            splitList.forEach(s -> {
                List<ProjectItemHierarchy> itemHierarchyList = parentMap.getOrDefault(s.getId(), List.of());
                // getNeedSplitDown is unboxed here, so a null value throws NullPointerException.
                if (CollUtil.isNotEmpty(itemHierarchyList) && s.getNeedSplitDown()) {
                    toDealToUsers(itemHierarchyList, parentMap, needTodoUsers);
                } else if (CollUtil.isEmpty(itemHierarchyList) && s.getNeedSplitDown()) {
                    List<SysUserVO> users = FeignUtil.data(sysClient.getUserByFunctionCodeAndDeptCode("1902", s.getHierarchyCode()));
                    // When two leaves share a hierarchy code, the later lookup replaces the
                    // earlier one.
                    needTodoUsers.put(s.getHierarchyCode(), users);
                }
            });
        }
    }

    @Override
    public Object getEmailVariableByBusinessId(TaskDTO taskDTO) {
        // Builds the variables for the approval email. The theme name is looked up only when the
        // project has a theme code.
        ProjectInfoVO projectInfo = selectProjectInfoVoById(taskDTO.getBusinessKey());
        if (StringUtils.isNotEmpty(projectInfo.getProjectTheme())) {
            List<ProjectThemeVO> data = FeignUtil.data(projectThemeClient.getList(Lists.newArrayList(projectInfo.getProjectTheme())));
            // If the theme service returns duplicate codes, the first name is kept. An unknown
            // code leaves the theme name null.
            Map<String, String> projectTopicsMap = data.stream().collect(Collectors.toMap(ProjectThemeVO::getCode, ProjectThemeVO::getName, (left, right) -> left));
            projectInfo.setProjectThemeName(projectTopicsMap.get(projectInfo.getProjectTheme()));
        }
        Map<String, Object> map = new HashMap<>();
        map.put("businessZoneName", projectInfo.getBusinessZoneName());
        map.put("projectCode", projectInfo.getProjectCode());
        map.put("projectName", projectInfo.getProjectName());
        map.put("projectTheme", projectInfo.getProjectThemeName());
        // A project type with no matching enum value gives an empty string instead of null.
        map.put("type", ProjectTypeEnum.getByCode(projectInfo.getProjectType()) == null ? "" : ProjectTypeEnum.getByCode(projectInfo.getProjectType()).getName());
        // The project period is rendered as "start~end". A missing date prints as "null".
        map.put("projectTime", projectInfo.getProjectStartDate() + "~" + projectInfo.getProjectEndDate());
        map.put("applyUserName", projectInfo.getApplyUserName());
        map.put("applyTime", projectInfo.getApplyTime());
        map.put("approvalUserName", taskDTO.getAssigneeUserName());
        map.put("approvalTime", taskDTO.getApprovalTime());
        map.put("remark", taskDTO.getRemark());
        map.put("sendTime", LocalDate.now());
        map.put("url", tpmUrl);
        return map;
    }

    @Override
    public Map<String, BigDecimal> approvalListTotalAmount(ProjectListDTO dto) {
        return FeignUtil.data(fcClient.approvalListTotalAmount(buildFlowTaskInfoPageDto(dto)));
    }

}
