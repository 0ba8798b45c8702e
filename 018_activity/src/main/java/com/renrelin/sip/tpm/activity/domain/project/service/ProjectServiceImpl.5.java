package com.renrelin.sip.tpm.activity.domain.project.service;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.SettingRelatedClient;
import com.renrelin.sip.dataCenter.dto.CalendarFiscalInfoAndDaysDTO;
import com.renrelin.sip.dataCenter.enums.TimeDimension;
import com.renrelin.sip.dataCenter.vo.CalendarFiscalInfoAndDaysVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.dto.SysBusinessToDoListDto;
import com.renrelin.sip.sys.dto.SysBusinessToDoListUpdateStatusQueryDto;
import com.renrelin.sip.sys.enums.SysBusinessToDoListTypeEnum;
import com.renrelin.sip.sys.vo.SysUserVO;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityBudgetOccupyTs;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityBudgetOccupyTsMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchySplit;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitOccupy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitRelease;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectSpecialFundEntity;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemHierarchyMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemHierarchySplitMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSplitOccupyMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSplitReleaseMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectSpecialFundMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundDTO;
import com.renrelin.sip.tpm.activity.enums.ProjectItemStatusEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectFullVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitMonthVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitOccupyVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements ProjectService {

    @Resource
    private SettingRelatedClient settingRelatedClient;

    @Resource
    private ProjectSpecialFundMapper projectSpecialFundMapper;

    @Resource
    private ActivityBudgetOccupyTsMapper activityBudgetOccupyTsMapper;

    @Resource
    private CustomerRelatedClient customerRelatedClient;

    @Resource
    private SysClient sysClient;

    @Resource
    private ProjectItemMapper projectItemMapper;

    @Resource
    private ProjectItemHierarchyMapper projectItemHierarchyMapper;

    @Resource
    private ProjectItemHierarchySplitMapper projectItemHierarchySplitMapper;

    @Resource
    private ProjectItemSplitOccupyMapper projectItemSplitOccupyMapper;

    @Resource
    private ProjectItemSplitReleaseMapper itemSplitReleaseMapper;

    private String month = "month";

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ProjectFullVO saveSplit(ProjectFullDTO projectInfoDto, TokenUser tokenUser) {
        ProjectInfo projectInfo = baseMapper.selectById(projectInfoDto.getProjectInfo().getId());
        // Closed projects are rejected first, then anything not in approved status. Only approved
        // projects can be split a second time.
        Asserts.fail(ProjectStatusEnum.CLOSE.getCode().equals(projectInfo.getStatus()), "方案已关闭，无法修改");
        Asserts.fail(!StringUtils.equals(projectInfo.getStatus(), ProjectStatusEnum.APPROVED.getCode()),"操作失败, 仅有已审批单据可以二次拆解操作!");
        //相关基础数据
        Map<Long, ProjectItem> itemMap = projectItemMapper.selectList(new LambdaQueryWrapper<ProjectItem>()
                .in(ProjectItem::getId, projectInfoDto.getItemDto().stream().map(ProjectItemDTO::getProjectItemId).collect(Collectors.toList())))
                .stream().collect(Collectors.toMap(ProjectItem::getId, Function.identity(), (v1, v2) -> v1));
        //年月日相关数据集合
        List<CalendarFiscalInfoAndDaysVO> daysList = FeignUtil.data(settingRelatedClient.getFiscalInfoAndDays(new CalendarFiscalInfoAndDaysDTO(TimeDimension.MONTH,projectInfo.getProjectStartDate(),projectInfo.getProjectEndDate())));
        // Each fiscal month is keyed as year*100 + month, e.g. year "2024" and month "03" give
        // 202403. Month rows in the split tree are looked up by this key, so a yearMonth outside
        // the project's date range finds no entry. If two calendar rows share a key, the first one
        // is kept.
        Map<Integer,CalendarFiscalInfoAndDaysVO> daysVOMap = daysList.stream().collect(Collectors.toMap(daysVO ->Integer.parseInt(daysVO.getFiscalYearCode()) * 100 + Integer.parseInt( daysVO.getFiscalMonthCode()), Function.identity(), (v1, v2) -> v1));
        String data = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
        Map<String, List<ProjectItemSplitOccupy>> occupyMap = new HashMap<>();
        Map<String, List<ProjectItemSplitRelease>> releaseMap = new HashMap<>();
        //专项基金信息
        List<ProjectSpecialFundEntity> projectSpecialFundEntities = projectSpecialFundMapper.selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery()
                .eq(ProjectSpecialFundEntity::getProjectId, projectInfo.getId()));
        //方案修改需要校验层级权限
        List<String> hierarchyChainCodes = sysClient.getHierarchyChainCodes(Arrays.asList(projectInfoDto.getProjectInfo().getFunctionCode()),tokenUser.getUserId()).getData();
        // Existing occupation by activities limits the edit. Budget-template dimensions in use may
        // not be dropped, and activity data is checked against the new split. Occupy and release
        // rows are grouped by split row number for checkSplit.
        List<ProjectItemSplitOccupy> occupies = projectItemSplitOccupyMapper.selectList(Wrappers.<ProjectItemSplitOccupy>lambdaQuery().eq(ProjectItemSplitOccupy::getProjectCode, projectInfo.getProjectCode()));
        if(CollUtil.isNotEmpty(occupies)){
            //校验专项基金维度
            List<Long> collect = projectInfoDto.getProjectSpecialFundList().stream().map(ProjectSpecialFundDTO::getControlDimensionId).distinct().collect(Collectors.toList());
            // Every stored special-fund dimension must still appear in the submitted list once any
            // occupation exists.
            projectSpecialFundEntities.forEach(f->Asserts.fail(!collect.contains(f.getControlDimensionId()),"已经有活动占用方案预算，预算模板维度不能删除"));
            occupyMap = occupies.stream().collect(Collectors.groupingBy(ProjectItemSplitOccupy::getSplitRowNum));
            //校验活动信息
            List<ActivityBudgetOccupyTs> activityBudgetOccupyTs = activityBudgetOccupyTsMapper.selectList(Wrappers.<ActivityBudgetOccupyTs>lambdaQuery().eq(ActivityBudgetOccupyTs::getProjectCode, projectInfo.getProjectCode()));
            checkProjectActivity(activityBudgetOccupyTs,projectInfoDto,occupies);
        }
        List<ProjectItemSplitRelease> releaseList = itemSplitReleaseMapper.selectList(Wrappers.<ProjectItemSplitRelease>lambdaQuery().eq(ProjectItemSplitRelease::getProjectCode, projectInfo.getProjectCode()));
        if(CollUtil.isNotEmpty(releaseList)){
            releaseMap = releaseList.stream().collect(Collectors.groupingBy(ProjectItemSplitRelease::getSplitRowNum));
        }
        Set<String> hierarchyCodeSet = new HashSet<>();
        // Split trees from all items are flattened so that their hierarchy codes can be resolved
        // with one remote call.
        List<ProjectItemSplitVO> trees = projectInfoDto.getItemDto().stream().flatMap(itemDto->itemDto.getItemSplitVo().stream()).collect(Collectors.toList());
        getHierarchyCodeList(trees, hierarchyCodeSet);
        List<HierarchyVO> hierarchyVOList = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(new ArrayList<>(hierarchyCodeSet)));
        Map<String, HierarchyVO> hierarchyVOMap = hierarchyVOList.stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity(), (v1, v2) -> v1));
       //修改方案校验方案拆解信息
        checkSplit(projectInfoDto, daysVOMap, occupyMap, releaseMap, new HashMap<>(), data, new ArrayList<>(), hierarchyVOMap);
        List<ProjectItemHierarchy> itemSplitList = new ArrayList<>();
        List<ProjectItemHierarchySplit> hierarchySplitList = new ArrayList<>();
        //修改方案时下级部门需要重新编制部分数据
        Map<String,List<SysUserVO>> needTodoUsers = new HashMap<>();
        //修改方案时上级部门需要删除部分数据
        List<String> needDeleteHierarchyCodes = new ArrayList<>();
        for (ProjectItemDTO itemDTO : projectInfoDto.getItemDto()) {
            ProjectItem item = itemMap.get(itemDTO.getProjectItemId());
            //处理方案拆解数据
            if(CollUtil.isNotEmpty(itemDTO.getItemSplitVo())){
                toDealSplitVo(tokenUser, itemDTO.getItemSplitVo(), item, projectInfo, itemSplitList, daysVOMap,
                        hierarchySplitList, 0, null, hierarchyVOMap, hierarchyChainCodes,false,projectInfoDto.getProjectInfo().getFunctionCode(),needTodoUsers,needDeleteHierarchyCodes);
                //去掉不在当前用户层级下的拆分行及其月份数据
                List<Long> splitIds = itemSplitList.stream().filter(s -> !isParentHierarchy(hierarchyVOMap.get(s.getHierarchyCode()).getHierarchyCodeChain(), hierarchyChainCodes)).map(ProjectItemHierarchy::getId).collect(Collectors.toList());
                itemSplitList.removeIf(s->splitIds.contains(s.getId()));
                hierarchySplitList.removeIf(m -> splitIds.contains(m.getItemHierarchyId()));
            }
        }
        // Inserts run before the explicit deletes below, and to-do changes go out through the
        // remote sys client inside this transaction. A later failure rolls back the local writes
        // but not the remote ones.
        insertSplitDataList(itemSplitList, hierarchySplitList,needTodoUsers,needDeleteHierarchyCodes,projectInfo);
        List<Long> splitDeletedIds = projectInfoDto.getItemSplitDeletedIds();
        if(CollUtil.isNotEmpty(splitDeletedIds)) {
            // Deleted split rows are matched by project id as well as by id, so ids from another
            // project are ignored. Their month rows are removed by itemHierarchyId.
            projectItemHierarchyMapper.delete(new LambdaQueryWrapper<ProjectItemHierarchy>()
                .eq(ProjectItemHierarchy::getProjectId, projectInfo.getId())
                .in(ProjectItemHierarchy::getId, splitDeletedIds));
            projectItemHierarchySplitMapper.delete(new LambdaQueryWrapper<ProjectItemHierarchySplit>()
                .eq(ProjectItemHierarchySplit::getProjectId, projectInfo.getId())
                .in(ProjectItemHierarchySplit::getItemHierarchyId, splitDeletedIds));
        }
        return info(projectInfoDto.getProjectInfo().getId(), projectInfoDto.getProjectInfo().getFunctionCode(), Boolean.TRUE);
    }

    /**
     * Depth-first collection of every hierarchy code in the split tree, children included. Results
     * go into the caller's set, which is also returned.
     */
    private Set<String> getHierarchyCodeList(List<ProjectItemSplitVO> projectItemSplitVOTree, Set<String> set) {
        if (CollUtil.isNotEmpty(projectItemSplitVOTree)) {
            for (ProjectItemSplitVO projectItemSplitVO : projectItemSplitVOTree) {
                set.add(projectItemSplitVO.getHierarchyCode());
                getHierarchyCodeList(projectItemSplitVO.getChild(), set);
            }
        }
        return set;
    }

    /**
     * Same traversal as getHierarchyCodeList, over occupy nodes.
     */
    private Set<String> getOccupyHierarchyCodeList(List<ProjectItemSplitOccupyVO> projectItemSplitVOTree, Set<String> set) {
        if (CollUtil.isNotEmpty(projectItemSplitVOTree)) {
            for (ProjectItemSplitOccupyVO projectItemSplitVO : projectItemSplitVOTree) {
                set.add(projectItemSplitVO.getHierarchyCode());
                getOccupyHierarchyCodeList(projectItemSplitVO.getChild(), set);
            }
        }
        return set;
    }


    /**
     * Both batch inserts are skipped when their list is empty. To-dos get one entry per user per
     * hierarchy code, typed as project to-dos and owned by the project creator.
     */
    private void insertSplitDataList(List<ProjectItemHierarchy> itemSplitList, List<ProjectItemHierarchySplit> hierarchySplitList,Map<String,List<SysUserVO>> needTodoUsers,List<String> needDeleteHierarchyCodes,ProjectInfo projectInfo) {
        TokenUser tokenUser = this.getTokenUser();
        if(CollUtil.isNotEmpty(itemSplitList)) {
            projectItemHierarchyMapper.insertBatch(itemSplitList);
        }
        if(CollUtil.isNotEmpty(hierarchySplitList)) {
            projectItemHierarchySplitMapper.insertBatch(hierarchySplitList);
        }
        if(CollUtil.isNotEmpty(needTodoUsers)){
            List<SysBusinessToDoListDto> todoList = needTodoUsers.entrySet().stream().map(t -> new ArrayList<>(t.getValue().stream().map(v -> {
                SysBusinessToDoListDto toDo = new SysBusinessToDoListDto(SysBusinessToDoListTypeEnum.TYPE_PROJECT.getCode(), projectInfo.getId(), projectInfo.getProjectCode(),
                        projectInfo.getProjectName(), "TODO", t.getKey(), projectInfo.getCreatedUserId(), projectInfo.getCreatedUserName(), v.getId(), v.getName());
                toDo.setBusinessZoneId(projectInfo.getBusinessZoneId());
                return toDo;
            }).collect(Collectors.toList()))).flatMap(Collection::stream).collect(Collectors.toList());
            sysClient.batchInsert(todoList);
        }
        if(CollUtil.isNotEmpty(needDeleteHierarchyCodes)){
            // Closes the to-dos for the collected hierarchy codes on this project, acting as the
            // current token user.
            sysClient.updateToDoStatus(new SysBusinessToDoListUpdateStatusQueryDto(projectInfo.getProjectCode(), projectInfo.getId(), tokenUser.getUserId(), null, needDeleteHierarchyCodes));
        }

    }

    /**
     * 处理方案拆分树，把拆分行数据和拆分月数据分别加入对应列表
     *
     * @param isAdjust           调整使用，调整不需要保存id
     */
    private void toDealSplitVo(TokenUser tokenUser, List<ProjectItemSplitVO> itemSplitVo, ProjectItem item, ProjectInfo projectInfo, List<ProjectItemHierarchy> itemSplitList, Map<Integer, CalendarFiscalInfoAndDaysVO> daysVOMap,
                               List<ProjectItemHierarchySplit> hierarchySplitList, Integer level, Long parentId, Map<String, HierarchyVO> hierarchyVOMap, List<String> hierarchyChainCodes, boolean isAdjust,String functionCode,Map<String,List<SysUserVO>> needTodoUsers,List<String> needDeleteHierarchyCodes) {
        if (CollUtil.isNotEmpty(itemSplitVo)) {
            for (ProjectItemSplitVO splitVO : itemSplitVo) {
                // A node's own level wins, otherwise the depth passed in from the recursion is
                // used. The top call passes 0 and each child call passes splitLevel + 1.
                Integer splitLevel = ObjectUtil.isNotEmpty(splitVO.getLevel()) ? splitVO.getLevel() : level;
                // An explicit parentId from the recursion overrides the node's stored parent.
                // Top-level nodes keep the parent they were sent with.
                Long splitParentId = ObjectUtil.isEmpty(parentId) ? splitVO.getParentId() : parentId;
                ProjectItemHierarchy itemSplit = new ProjectItemHierarchy();
                HierarchyVO hierarchyVO = hierarchyVOMap.getOrDefault(splitVO.getHierarchyCode(), new HierarchyVO());
                // Adjustments clear ids so the rows insert as new. Otherwise the incoming ids are
                // kept, and children and month rows link to them. A null id in non-adjust mode
                // therefore gives children a null parentId.
                itemSplit.setId(isAdjust ? null : splitVO.getId());
                // When no row number is sent, it is built from the item code and a three-digit
                // detail index, e.g. item "P01" with index 7 gives "P01-007".
                itemSplit.setSplitRowNum(Optional.ofNullable(splitVO.getSplitRowNum()).orElse(item.getItemCode() + "-" + String.format("%03d", splitVO.getDetailIndex())));
                itemSplit.setDetailIndex(splitVO.getDetailIndex());
                itemSplit.setItemId(item.getId());
                itemSplit.setProjectId(projectInfo.getId());
                itemSplit.setHierarchyCode(splitVO.getHierarchyCode());
                itemSplit.setHierarchyName(hierarchyVO.getHierarchyName());
                itemSplit.setHierarchyLevel(hierarchyVO.getLevel());
                itemSplit.setLevel(ObjectUtil.isNotEmpty(splitVO.getLevel()) ? splitVO.getLevel() : splitLevel);
                itemSplit.setParentId(splitParentId);
                // A row with children is marked effective and a leaf is marked not effective.
                itemSplit.setStatus(CollUtil.isNotEmpty(splitVO.getChild()) ? ProjectItemStatusEnum.IS_EFFECTIVE.getCode() : ProjectItemStatusEnum.NOT_EFFECTIVE.getCode());
                //方案拆解是否需要下钻
                itemSplit.setNeedSplitDown(Boolean.FALSE.equals(projectInfo.getNeedSplitDown()) || ObjectUtil.equals(projectInfo.getSplitDownToLevel(), itemSplit.getHierarchyLevel()) ? Boolean.FALSE : Boolean.TRUE);
                itemSplit.setMaterialTagType(splitVO.getMaterialTagType());
                itemSplit.setMaterialTag(splitVO.getMaterialTag());
                itemSplit.setMaterialRange(splitVO.getMaterialRange());
                itemSplit.setMaterialSeriesRange(splitVO.getMaterialSeriesRange());
                itemSplit.setIsAvailable(Boolean.FALSE.equals(projectInfo.getNeedSplitDown()) || ObjectUtil.equals(projectInfo.getSplitDownToLevel(), itemSplit.getHierarchyLevel()) ? ProjectItemHierarchy.YES : ProjectItemHierarchy.NO);
                //上级部门修改下级拆分信息
                if(CollUtil.isNotEmpty(splitVO.getChild()) && ObjectUtil.isNotEmpty(splitVO.getSplitUserId())){
                    itemSplit.setSplitUserId(tokenUser.getUserId());
                    itemSplit.setSplitUserName(tokenUser.getUserName());
                    itemSplit.setSplitTime(LocalDateTime.now());
                }
                projectItemHierarchyMapper.setOperationUser(itemSplit, tokenUser, true);
                itemSplit.setBusinessZoneId(projectInfo.getBusinessZoneId());
                itemSplitList.add(itemSplit);
                //收集拆分月份
                for (ProjectItemSplitMonthVO monthVO : splitVO.getMonthVo()) {
                    ProjectItemHierarchySplit hierarchySplit = new ProjectItemHierarchySplit();
                    hierarchySplit.setId(isAdjust ? null : monthVO.getId());
                    hierarchySplit.setItemHierarchyId(itemSplit.getId());
                    hierarchySplit.setProjectId(projectInfo.getId());
                    hierarchySplit.setItemId(item.getId());
                    hierarchySplit.setYearMonth(monthVO.getYearMonth());
                    // This lookup has no fallback. A month that is not in daysVOMap throws here,
                    // which rolls back the whole save.
                    hierarchySplit.setFiscalYear(Integer.valueOf(daysVOMap.get(monthVO.getYearMonth()).getFiscalYearCode()));
                    hierarchySplit.setFiscalQuarter(Integer.valueOf(daysVOMap.get(monthVO.getYearMonth()).getFiscalQuarterCode()));
                    hierarchySplit.setAmountWithoutTax(monthVO.getAmountWithoutTax());
                    hierarchySplit.setAmountWithTax(monthVO.getAmountWithTax());
                    hierarchySplit.setTaxRate(splitVO.getTaxRate());
                    projectItemHierarchySplitMapper.setOperationUser(hierarchySplit, tokenUser, true);
                    hierarchySplit.setBusinessZoneId(projectInfo.getBusinessZoneId());
                    hierarchySplitList.add(hierarchySplit);
                }
                //如果是下级，进行通知创建
                if(Boolean.TRUE.equals(projectInfo.getNeedSplitDown()) && !ObjectUtil.equals(projectInfo.getSplitDownToLevel(), itemSplit.getHierarchyLevel()) && (needTodoUsers != null) && isParentHierarchy(hierarchyVOMap.get(itemSplit.getHierarchyCode()).getHierarchyCodeChain(),hierarchyChainCodes)){
                    if(CollUtil.isEmpty(splitVO.getChild())){
                        // Any earlier user list stored for the same hierarchy code is replaced.
                        needTodoUsers.put(splitVO.getHierarchyCode(),FeignUtil.data(sysClient.getUserByFunctionCodeAndDeptCode(functionCode,splitVO.getHierarchyCode())));
                    }else {
                        needDeleteHierarchyCodes.add(splitVO.getHierarchyCode());
                    }
                }
                //处理子集
                toDealSplitVo(tokenUser, splitVO.getChild(), item, projectInfo, itemSplitList, daysVOMap, hierarchySplitList, splitLevel + 1, itemSplit.getId(), hierarchyVOMap,hierarchyChainCodes,isAdjust,functionCode,needTodoUsers,needDeleteHierarchyCodes);
            }
        }
    }

}
