package com.renrelin.sip.tpm.activity.domain.project.service;
import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.vo.HierarchyParentCodesVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityService;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectRange;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectSpecialFundEntity;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectRangeMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectSpecialFundMapper;
import com.renrelin.sip.tpm.activity.dto.DimensionWithoutTimeDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectActivityOccupyTsDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectConclusionUpdateDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundDTO;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectInfoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectSpecialFundVO;
import com.renrelin.sip.tpm.activity.vo.ProjectSpecialUsageVO;
import com.renrelin.sip.tpm.activity.vo.ProjectUseListVO;
import com.renrelin.sip.tpm.budget.client.BudgetClient;
import com.renrelin.sip.tpm.budget.dto.ProjectSpecialListDTO;
import com.renrelin.sip.tpm.budget.dto.ProjectSpecialUsageDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetOccupyTsVO;
import com.renrelin.sip.tpm.budget.vo.ProjectSpecialPageListVO;
import com.renrelin.sip.tpm.budget.vo.UseActivityVO;
import com.renrelin.sip.tpm.payment.feign.client.PaymentClient;
import com.renrelin.sip.tpm.payment.vo.ActivityPaymentListVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements ProjectService {

    @Resource
    private ProjectSpecialFundMapper projectSpecialFundMapper;
    @Resource
    private ActivityInfoMapper activityInfoMapper;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private PaymentClient paymentClient;
    @Resource
    private BudgetClient budgetFeign;
    @Resource
    private ActivityService activityService;
    @Resource
    private ProjectAgreementTemplateService projectAgreementTemplateServiceImpl;
    @Resource
    private ProjectRangeMapper projectRangeMapper;
    @Resource
    private BusinessZoneProperties businessZoneProperties;

    @Override
    public List<ProjectSpecialFundVO> selectSpecialFundList(Long id) {
        List<ProjectSpecialFundEntity> projectSpecialFundEntities = projectSpecialFundMapper.selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery().eq(ProjectSpecialFundEntity::getProjectId, id));

        // Rows are grouped by index, and each group becomes one VO whose columns are that group's
        // rows. The groups come out of a HashMap, so the order of the returned list is not tied to
        // the index value.
        Map<Integer, List<ProjectSpecialFundEntity>> collect = projectSpecialFundEntities.stream().collect(Collectors.groupingBy(ProjectSpecialFundEntity::getIndex));
        List<ProjectSpecialFundVO> projectSpecialFundLists = new ArrayList<>();
        for (Map.Entry<Integer, List<ProjectSpecialFundEntity>> entry : collect.entrySet()) {
            List<ProjectSpecialFundEntity> valueList = entry.getValue();
            // This sort uses the entity's natural ordering, and the dimension JSON below is read
            // from the first row after sorting.
            Collections.sort(valueList);
            // Unlike specialFundListToVO, null ts values are not filtered here, so every stored
            // row must carry a ts for the reduce to succeed.
            BigDecimal totalTs = valueList.stream().map(ProjectSpecialFundEntity::getTs).reduce(BigDecimal.ZERO, BigDecimal::add);
            String dimensionJson = valueList.get(0).getDimensionJson();
            DimensionWithoutTimeDTO dimensionWithoutTimeDTO = JSON.parseObject(dimensionJson,DimensionWithoutTimeDTO.class);
            ProjectSpecialFundVO projectSpecialFundVO = new ProjectSpecialFundVO(entry.getKey(),totalTs);
            BeanUtils.copyProperties(dimensionWithoutTimeDTO,projectSpecialFundVO);
            List<ProjectSpecialFundVO.ColumnVO> columnVOS = new ArrayList<>();
            for (ProjectSpecialFundEntity projectSpecialFundEntity : valueList) {
                columnVOS.add(new ProjectSpecialFundVO.ColumnVO(projectSpecialFundEntity.getId(),projectSpecialFundEntity.getControlDimensionId(),projectSpecialFundEntity.getAllocationDimensionId(),
                        projectSpecialFundEntity.getAllocationTime(),projectSpecialFundEntity.getAllocationTimeName(),projectSpecialFundEntity.getTs()));
            }
            projectSpecialFundVO.setColumnList(columnVOS);
            projectSpecialFundLists.add(projectSpecialFundVO);
        }
        return projectSpecialFundLists;

    }

    @Override
    public List<ProjectSpecialFundEntity> selectSpecialFundList(String projectCode) {
        // Only the row flagged isCalculate is used for a project code, so other versions sharing
        // the code are ignored.
        ProjectInfo projectInfo = baseMapper.selectOne(Wrappers.<ProjectInfo>lambdaQuery().eq(ProjectInfo::getProjectCode, projectCode).eq(ProjectInfo::getIsCalculate, true));
        Asserts.fail(projectInfo == null, "方案不存在");
        return projectSpecialFundMapper.selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery().eq(ProjectSpecialFundEntity::getProjectId, projectInfo.getId()));
    }

    @Override
    public List<ProjectSpecialFundVO> specialFundListToVO(List<ProjectSpecialFundDTO> dtoList){
        List<ProjectSpecialFundVO> voList = new ArrayList<>();
        if(CollUtil.isNotEmpty(dtoList)) {
            Map<Integer, List<ProjectSpecialFundDTO>> collect = dtoList.stream().collect(Collectors.groupingBy(ProjectSpecialFundDTO::getIndex));
            for (Map.Entry<Integer, List<ProjectSpecialFundDTO>> entry : collect.entrySet()) {
                List<ProjectSpecialFundDTO> valueList = entry.getValue();
                Collections.sort(valueList);
                // Null ts values are skipped, so a group with ts 100, null and 50 totals 150.
                BigDecimal totalTs = valueList.stream().filter(item -> item.getTs() != null).map(ProjectSpecialFundDTO::getTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                ProjectSpecialFundVO projectSpecialFundVO = new ProjectSpecialFundVO(entry.getKey(), totalTs);
                // The dimension fields are copied from the first DTO of the sorted group. The
                // index and total come from the constructor above.
                BeanUtils.copyProperties(valueList.get(0), projectSpecialFundVO);
                List<ProjectSpecialFundVO.ColumnVO> columnVOS = new ArrayList<>();
                for (ProjectSpecialFundDTO projectSpecialFundDTO : valueList) {
                    columnVOS.add(new ProjectSpecialFundVO.ColumnVO(projectSpecialFundDTO.getId(), projectSpecialFundDTO.getControlDimensionId(), projectSpecialFundDTO.getAllocationDimensionId(),
                            projectSpecialFundDTO.getAllocationTime(), projectSpecialFundDTO.getAllocationTimeName(), projectSpecialFundDTO.getTs()));
                }
                projectSpecialFundVO.setColumnList(columnVOS);
                voList.add(projectSpecialFundVO);
            }
        }
        return voList;
    }

    @Override
    public ProjectInfoVO selectProjectInfoVoById(Long id) {
        ProjectInfo projectInfo = baseMapper.selectById(id);
        Asserts.fail(projectInfo == null, "方案不存在");
        ProjectInfoVO projectInfoVO = projectInfo.toInfoVo();
        if (projectInfoVO.getBusinessZoneId() != null) {
            projectInfoVO.setBusinessZoneName(businessZoneProperties.getBuNameMap().get(projectInfoVO.getBusinessZoneId()));
        }
        // From version 2 on, the row flagged isCalculate for the same project code is exposed as
        // calculateDataId. Version 1 never gets one.
        if (projectInfo.getVersion() > 1) {
            ProjectInfo calculateData = baseMapper.selectOne(Wrappers.<ProjectInfo>lambdaQuery().eq(ProjectInfo::getProjectCode, projectInfo.getProjectCode()).eq(ProjectInfo::getIsCalculate, true));
            if (calculateData != null) {
                projectInfoVO.setCalculateDataId(calculateData.getId());
            }
        }
        // The apply end date is rendered as yyyy-MM-dd, or left null when unset.
        projectInfoVO.setApplyEndDate(projectInfo.getApplyEndDate() == null ? null : projectInfo.getApplyEndDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        return projectInfoVO;
    }

    @Override
    public Boolean updateProjectConclusion(ProjectConclusionUpdateDTO dto, TokenUser tokenUser) {
        ProjectInfo projectInfo = baseMapper.selectById(dto.getId());
        Asserts.fail(projectInfo == null, "方案不存在");
        // Every property with a matching name on the DTO overwrites the loaded entity, including
        // null values.
        BeanUtils.copyProperties(dto, projectInfo);
        return baseMapper.updateById(projectInfo,tokenUser) > 0;
    }

    @Override
    public Boolean delete(Long id, TokenUser tokenUser) {
        ProjectInfo projectInfo = baseMapper.selectById(id);
        Asserts.fail(projectInfo == null, "方案不存在");
        // Deletion is allowed only for an OPEN project, or a REJECTED one still at version 1. A
        // rejected project of a later version, or any other status, is refused.
        Asserts.fail((!projectInfo.getStatus().equals(ProjectStatusEnum.OPEN.getCode()) && !projectInfo.getStatus().equals(ProjectStatusEnum.REJECTED.getCode()))
                || (projectInfo.getStatus().equals(ProjectStatusEnum.REJECTED.getCode()) && projectInfo.getVersion() > 1), "方案状态错误, 请刷新页面后进行操作");
        // The project row, its ranges, its special fund rows and its agreement templates are all
        // removed by project id.
        baseMapper.deleteById(id);
        projectRangeMapper.delete(Wrappers.<ProjectRange>lambdaQuery().eq(ProjectRange::getProjectId, id));
        projectSpecialFundMapper.delete(Wrappers.<ProjectSpecialFundEntity>lambdaQuery().eq(ProjectSpecialFundEntity::getProjectId, id));
        //删除方案使用的协议模板
        projectAgreementTemplateServiceImpl.delete(id);
        return true;
    }

    @Override
    public Boolean isEnable(Long id,String isEnable) {
        ProjectInfo projectInfo = baseMapper.selectById(id);
        Asserts.fail(projectInfo == null, "方案不存在");
        // Only an APPROVED project can be toggled, and the new flag must differ from the current
        // one, so repeating the same request is rejected.
        Asserts.fail(!projectInfo.getStatus().equals(ProjectStatusEnum.APPROVED.getCode()) || StringUtils.equals(isEnable,projectInfo.getIsEnable()), "方案状态错误, 请刷新页面后进行操作");
        projectInfo.setIsEnable(isEnable);
        return baseMapper.updateById(projectInfo) > 0;
    }

    @Override
    public ProjectInfo getProjectInfo(String projectCode) {
        // An empty project code is rejected before querying. Otherwise the result may be null when
        // no isCalculate row exists.
        Asserts.fail(StringUtils.isEmpty(projectCode), "projectCode不能为空");
        return baseMapper.selectOne(Wrappers.<ProjectInfo>lambdaQuery().eq(ProjectInfo::getProjectCode, projectCode).eq(ProjectInfo::getIsCalculate, true));
    }

    @Override
    public List<ProjectActivityOccupyTsDTO> setProjectSpecialFundIdList(List<ProjectActivityOccupyTsDTO> occupyTsDTOList){
        return null;
    }

    @Override
    public List<ProjectUseListVO> useActivityList(Long id) {
        ProjectInfo projectInfo = baseMapper.selectById(id);
        List<UseActivityVO> useActivityVOS = FeignUtil.data(budgetFeign.useActivityList(projectInfo.getProjectCode()));
        // A row number can occur more than once. Its amounts are summed, so 30 and 20 for the same
        // row give an occupied ts of 50.
        Map<String, BigDecimal> map = useActivityVOS.stream().collect(Collectors.toMap(UseActivityVO::getRowNum, UseActivityVO::getAmount, BigDecimal::add));
        List<String> rowNums = useActivityVOS.stream().map(UseActivityVO::getRowNum).distinct().collect(Collectors.toList());
        // Returning here avoids querying with an empty row number list.
        if (CollUtil.isEmpty(rowNums)) {
            return Collections.emptyList();
        }
        List<ProjectUseListVO> projectUseListVOS = baseMapper.queryProjectUseList(projectInfo.getProjectCode(), rowNums);
        if (CollUtil.isEmpty(projectUseListVOS)) {
            return projectUseListVOS;
        }

        Map<String, String> soldToCodeNameMap = FeignUtil.data(customerRelatedClient.getSoldToCodeNameMap(projectUseListVOS.stream().map(ProjectUseListVO::getDistributorCode).collect(Collectors.toList())));
        Map<String, String> accountGroupCodeNameMap = FeignUtil.data(customerRelatedClient.getAccountGroupCodeNameMap(projectUseListVOS.stream().map(ProjectUseListVO::getAccountGroupCode).collect(Collectors.toList())));

        // Collectors.toMap throws IllegalStateException if two parent entries share a key, because
        // no merge function is given.
        Map<String, HierarchyParentCodesVO> hierarchyParentCodesVOMap = FeignUtil.<List<HierarchyParentCodesVO>>data(customerRelatedClient.getParentsByCode(projectUseListVOS.stream().map(ProjectUseListVO::getHierarchyCode).collect(Collectors.toList()))).stream().collect(Collectors.toMap(HierarchyParentCodesVO::getKey, item -> item));
        // If several payment entries share a row number, only the first amount is kept. They are
        // not summed.
        Map<String, BigDecimal> amountMap = FeignUtil.<List<ActivityPaymentListVO>>data(paymentClient.queryPaymentList(projectUseListVOS.stream().map(ProjectUseListVO::getRowNum).collect(Collectors.toList()))).stream().collect(Collectors.toMap(ActivityPaymentListVO::getRowNum, ActivityPaymentListVO::getAmount, (v1, v2) -> v1));
        for (ProjectUseListVO projectUseListVO : projectUseListVOS) {
            HierarchyParentCodesVO hierarchyParentCodesVO = hierarchyParentCodesVOMap.get(projectUseListVO.getHierarchyCode());
            // A hierarchy code with no parent entry gets an empty VO, so its department names are
            // set to null instead of failing.
            if (hierarchyParentCodesVO == null) {
                hierarchyParentCodesVO = new HierarchyParentCodesVO();
            }
            projectUseListVO.setOccupyTs(map.get(projectUseListVO.getRowNum()));
            projectUseListVO.setDeptNameL1(hierarchyParentCodesVO.getL1Name());
            projectUseListVO.setDeptNameL2(hierarchyParentCodesVO.getL2Name());
            projectUseListVO.setDeptNameL3(hierarchyParentCodesVO.getL3Name());
            projectUseListVO.setDistributorName(soldToCodeNameMap.get(projectUseListVO.getDistributorCode()));
            projectUseListVO.setAccountGroupName(accountGroupCodeNameMap.get(projectUseListVO.getAccountGroupCode()));
            projectUseListVO.setPaymentAmount(amountMap.get(projectUseListVO.getRowNum()));
            ActivityStatusEnum activityStatusEnum = ActivityStatusEnum.queryByCode(projectUseListVO.getStatus());
            // The status code must map to a known ActivityStatusEnum, because the result is used
            // without a null check.
            projectUseListVO.setStatusName(activityStatusEnum.getMessage());
        }
        return projectUseListVOS;
    }

    @Override
    public IPage<ProjectSpecialPageListVO> specialPageList(ProjectSpecialListDTO dto) {
        IPage<ProjectSpecialPageListVO> result = new Page<>();
        return result;
    }

    @Override
    public List<ProjectSpecialUsageVO> specialUsageList(ProjectSpecialUsageDTO dto) {
        // When an activity id list is given, a check result of 2 makes the first listed activity
        // the one evaluated. Any other result, or an exception (which is only logged), keeps the
        // activityId already on the DTO.
        if (CollUtil.isNotEmpty(dto.getActivityIdList())) {
            Integer integer = null;
            try {
                integer = activityService.checkSpecialFund(dto.getActivityIdList());
            } catch (Exception e) {
                log.error(e.getMessage());
            }
            if (integer != null && integer == 2) {
                dto.setActivityId(dto.getActivityIdList().get(0));
            }
        }

        List<ProjectSpecialUsageVO> result = new ArrayList<>();
        // The activity must exist; its id, project code and activity code drive everything below.
        ActivityInfo activity = activityInfoMapper.selectById(dto.getActivityId());
        if (Boolean.TRUE.equals(activityService.isSpecialFund(activity.getId(), null))) {
            // 实时获取部门节点
            HierarchyVO vo = FeignUtil.data(customerRelatedClient.byHierarchyTree(dto.getHierarchyCode()));
            List<String> hierarchyCodeList = new ArrayList<>();
            Map<String, String> hierarchyMap = new HashMap<>();
            // Collects every node under the requested hierarchy into the code list and the
            // code-to-name map. The map is used later to name the occupying department.
            this.getDeptAllNode(vo, hierarchyCodeList, hierarchyMap);
            dto.setProjectCode(activity.getProjectCode());
            dto.setHierarchyCodeList(hierarchyCodeList);
            // 预算占据
            List<BudgetOccupyTsVO> budgetOccupyTsVOS = null;
            // Nothing is added unless there are occupy rows and at least one of them belongs to
            // the current activity, so the result is otherwise an empty list.
            if (CollUtil.isNotEmpty(budgetOccupyTsVOS)) {
                List<BudgetOccupyTsVO> currentActivityOccupyList = budgetOccupyTsVOS.stream().filter(item -> StringUtils.equals(item.getActivityCode(), activity.getActivityCode())).collect(Collectors.toList());
                if (CollUtil.isNotEmpty(currentActivityOccupyList)) {
                    ProjectSpecialUsageVO usageVO = new ProjectSpecialUsageVO();
                    // 方案相关
                    ProjectInfo projectInfo = baseMapper.selectOne(Wrappers.<ProjectInfo>lambdaQuery().eq(ProjectInfo::getProjectCode, activity.getProjectCode()));
                    usageVO.setProjectId(projectInfo.getId());
                    usageVO.setProjectCode(projectInfo.getProjectCode());
                    usageVO.setProjectName(projectInfo.getProjectName());
                    // 控制资金
                    BigDecimal totalTs = budgetOccupyTsVOS.stream().filter(item -> StringUtils.isBlank(item.getActivityCode())).map(BudgetOccupyTsVO::getPlanTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                    usageVO.setTs(totalTs);
                    // 活动预占
                    usageVO.setHierarchyName(hierarchyMap.get(currentActivityOccupyList.get(0).getHierarchyCode()));
                    BigDecimal pendingTs = currentActivityOccupyList.stream().map(BudgetOccupyTsVO::getPlanTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                    usageVO.setCurrentTs(pendingTs);
                    // 其他活动预占
                    BigDecimal approvedTs = budgetOccupyTsVOS.stream().filter(item -> !StringUtils.equals(item.getActivityCode(), activity.getActivityCode()) && StringUtils.isNotBlank(item.getActivityCode())).map(BudgetOccupyTsVO::getPlanTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                    usageVO.setOccupyTs(approvedTs);
                    // 预占执行差额
                    usageVO.setAfterTs(usageVO.getTs().subtract(approvedTs).subtract(pendingTs));
                    // Only a strictly negative balance counts as overspent. A balance of exactly
                    // zero does not.
                    Boolean isOverspend = usageVO.getAfterTs().compareTo(BigDecimal.ZERO) < 0 ? Boolean.TRUE : Boolean.FALSE;
                    usageVO.setIsOverspend(isOverspend);

                    result.add(usageVO);
                }
            }
        }
        return result;
    }

}
