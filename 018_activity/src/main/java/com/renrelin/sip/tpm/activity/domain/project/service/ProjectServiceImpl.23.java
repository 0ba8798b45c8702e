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
import com.renrelin.sip.dataCenter.enums.MaterialScopeTabEnum;
import com.renrelin.sip.dataCenter.vo.ChannelVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectRange;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectRangeMapper;
import com.renrelin.sip.tpm.activity.enums.MaterialSelectEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectRangeVO;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements ProjectService {

    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private ProjectRangeMapper projectRangeMapper;
    @Resource
    private ProjectItemMapper projectItemMapper;
    /**
     * Gathers the items of this project code for one expense type. When the record found is not
     * the effective one, the effective record's items are added too, but only while that record is
     * still pending. Returns an empty list, never null, when the project is not found.
     */
    @Override
    public List<ProjectItem> getApprovalAndPendingProjectItem(String projectCode, String expenseCode) {
        ProjectInfo projectInfo = this.getProjectInfo(projectCode);
        if(projectInfo == null){
            return new ArrayList<>();
        }
        List<Long> projectIdList = new ArrayList<>();
        projectIdList.add(projectInfo.getId());
        // Both records share one project code and differ in their effective flag. Querying with
        // isEffective=true finds the other version only when the current one is not effective.
        if(!projectInfo.getIsEffective()){
            ProjectInfo projectInfo1 = this.getBaseMapper().selectOne(Wrappers.<ProjectInfo>lambdaQuery()
                    .eq(ProjectInfo::getProjectCode, projectCode)
                    .eq(ProjectInfo::getIsEffective, true));
            if(projectInfo1!=null && ProjectStatusEnum.PENDING.getCode().equals(projectInfo1.getStatus())){
                projectIdList.add(projectInfo1.getId());
            }
        }
        // An IN over one or two ids covers both versions in a single query.
        List<ProjectItem> projectItems = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery()
                .in(ProjectItem::getProjectId, projectIdList)
                .eq(ProjectItem::getExpenseTypeCode, expenseCode));
        return projectItems;
    }

    /**
     * An empty or null expenseCodes list turns the IN condition off, so every item of the project
     * comes back. Returns null, not an empty list, when the project or its id is missing.
     */
    @Override
    public List<ProjectItem> getProjectItemList(String projectCode, List<String> expenseCodes) {
        ProjectInfo projectInfo = this.getProjectInfo(projectCode);
        if(projectInfo == null || projectInfo.getId() == null){
            return  null;
        }
        List<ProjectItem> projectItems = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery()
                .eq(ProjectItem::getProjectId, projectInfo.getId())
                .in(CollUtil.isNotEmpty(expenseCodes), ProjectItem::getExpenseTypeCode, expenseCodes));
        return  projectItems;
    }

    /**
     * Merges the ranges of the matched items into one VO by taking, field by field, the
     * intersection of the first two ranges only. Any ranges past index 1 are not read. An empty
     * list means the field is unrestricted. A true noneX flag means both sides had values but
     * nothing in common.
     */
    @Override
    public ProjectRangeVO getProjectRange(String projectCode, String expenseCode) {
        List<ProjectItem> projectItems = getApprovalAndPendingProjectItem(projectCode, expenseCode);
        if(CollUtil.isEmpty(projectItems)){
            return new ProjectRangeVO();
        }
        // The item ids come from getApprovalAndPendingProjectItem, so there are usually one or two
        // of them. Any ranges found are read in query order.
        List<ProjectRange> projectRanges = projectRangeMapper.selectList(Wrappers.<ProjectRange>lambdaQuery()
                .in(ProjectRange::getProjectItemId, projectItems.stream().map(EntityImpl::getId).collect(Collectors.toList())));
        if(CollUtil.isNotEmpty(projectRanges)){
            List<ProjectRangeVO> projectRangeVOList = projectRanges.stream().map(this::toProjectRangeVO).collect(Collectors.toList());
            //获取范围交集
            if(projectRangeVOList.size()==1){
                return projectRangeVOList.get(0);
            }
            // The first VO is edited in place and returned. A field that no branch below touches
            // keeps the first range's value.
            ProjectRangeVO projectRangeVO = projectRangeVOList.get(0);
            //层级
            if(CollUtil.isNotEmpty(projectRangeVOList.get(0).getHierarchyRange()) ||
                    CollUtil.isNotEmpty(projectRangeVOList.get(1).getHierarchyRange())){
                // For example, [A,B] with [B,C] gives [B]. [A] with [C] gives an empty list, which
                // sets noneHierarchy. [A] with an empty list gives [A]. The outer check guarantees
                // that at least one side is non-empty, so the result here is never null.
                List<String> hierarchyRange = this.intersection(
                        projectRangeVOList.get(0).getHierarchyRange(),
                        projectRangeVOList.get(1).getHierarchyRange());
                //有第一个有第二个去交集
                if(CollUtil.isNotEmpty(hierarchyRange)){
                    projectRangeVO.setHierarchyRange(hierarchyRange);
                }else if(hierarchyRange!=null){
                    projectRangeVO.setHierarchyRange(null);
                    projectRangeVO.setNoneHierarchy(true);
                }else{
                    projectRangeVO.setHierarchyRange(null);
                    projectRangeVO.setNoneHierarchy(false);
                }
            }
            //客商
            if(CollUtil.isNotEmpty(projectRangeVOList.get(0).getSoldToRange()) ||
                    CollUtil.isNotEmpty(projectRangeVOList.get(1).getSoldToRange())){
                List<String> soldToRange = this.intersection(
                        projectRangeVOList.get(0).getSoldToRange(),
                        projectRangeVOList.get(1).getSoldToRange());
                //有第一个有第二个去交集
                if(CollUtil.isNotEmpty(soldToRange)){
                    projectRangeVO.setSoldToRange(soldToRange);
                }else if(soldToRange != null){
                    projectRangeVO.setSoldToRange(null);
                    projectRangeVO.setNoneSoldTo(true);
                }else{
                    projectRangeVO.setSoldToRange(null);
                    projectRangeVO.setNoneSoldTo(false);
                }

            }
            //渠道
            if(CollUtil.isNotEmpty(projectRangeVOList.get(0).getChannelRange())
                    || CollUtil.isNotEmpty(projectRangeVOList.get(1).getChannelRange())){
                List<String> channelRange = this.intersection(
                        projectRangeVOList.get(0).getChannelRange(),
                        projectRangeVOList.get(1).getChannelRange());
                //有第一个有第二个去交集
                if(CollUtil.isNotEmpty(channelRange)){
                    projectRangeVO.setChannelRange(channelRange);
                }else if(channelRange != null){
                    projectRangeVO.setChannelRange(null);
                    projectRangeVO.setNoneChannel(true);
                }else{
                    projectRangeVO.setChannelRange(null);
                    projectRangeVO.setNoneChannel(false);
                }
            }
            //经销商类型
            if(CollUtil.isNotEmpty(projectRangeVOList.get(0).getDistributorTypeRange())
                    || CollUtil.isNotEmpty(projectRangeVOList.get(1).getDistributorTypeRange())){
                List<String> distributorTypeRange = this.intersection(
                        projectRangeVOList.get(0).getDistributorTypeRange(),
                        projectRangeVOList.get(1).getDistributorTypeRange());
                //有第一个有第二个去交集
                if(CollUtil.isNotEmpty(distributorTypeRange)){
                    projectRangeVO.setDistributorTypeRange(distributorTypeRange);
                }else if(distributorTypeRange != null){
                    projectRangeVO.setDistributorTypeRange(null);
                    projectRangeVO.setNoneDistributorType(true);
                }else{
                    projectRangeVO.setDistributorTypeRange(null);
                    projectRangeVO.setNoneDistributorType(false);
                }
            }
            //客商特性
            if(CollUtil.isNotEmpty(projectRangeVOList.get(0).getAccountGroupRange())
                    || CollUtil.isNotEmpty(projectRangeVOList.get(1).getAccountGroupRange())){
                List<String> accountGroupRange = this.intersection(
                        projectRangeVOList.get(0).getAccountGroupRange(),
                        projectRangeVOList.get(1).getAccountGroupRange());
                //有第一个有第二个去交集
                if(CollUtil.isNotEmpty(accountGroupRange)){
                    projectRangeVO.setAccountGroupRange(accountGroupRange);
                }else if(accountGroupRange != null){
                    projectRangeVO.setAccountGroupRange(null);
                    projectRangeVO.setNoneAccountGroup(true);
                }else{
                    projectRangeVO.setAccountGroupRange(null);
                    projectRangeVO.setNoneAccountGroup(false);
                }

            }
            //门店管控特性
            if(CollUtil.isNotEmpty(projectRangeVOList.get(0).getStoreRetailAttributeRange())
                    || CollUtil.isNotEmpty(projectRangeVOList.get(1).getStoreRetailAttributeRange())){
                List<String> storeRetailAttributeRange = this.intersection(
                        projectRangeVOList.get(0).getStoreRetailAttributeRange(),
                        projectRangeVOList.get(1).getStoreRetailAttributeRange());
                //有第一个有第二个去交集
                if(CollUtil.isNotEmpty(storeRetailAttributeRange)){
                    projectRangeVO.setStoreRetailAttributeRange(storeRetailAttributeRange);
                }else if(storeRetailAttributeRange != null){
                    projectRangeVO.setStoreRetailAttributeRange(null);
                    projectRangeVO.setNoneStoreRetailAttribute(true);
                }else{
                    projectRangeVO.setStoreRetailAttributeRange(null);
                    projectRangeVO.setNoneStoreRetailAttribute(false);
                }

            }
            //城市等级
            if(CollUtil.isNotEmpty(projectRangeVOList.get(0).getStoreCityLevelRange())
                    || CollUtil.isNotEmpty(projectRangeVOList.get(1).getStoreCityLevelRange())){
                List<String> storeCityLevelRange = this.intersection(
                        projectRangeVOList.get(0).getStoreCityLevelRange(),
                        projectRangeVOList.get(1).getStoreCityLevelRange());
                //有第一个有第二个去交集
                if(CollUtil.isNotEmpty(storeCityLevelRange)){
                    projectRangeVO.setStoreCityLevelRange(storeCityLevelRange);
                }else if(storeCityLevelRange != null){
                    projectRangeVO.setStoreCityLevelRange(null);
                    projectRangeVO.setNoneStoreCityLevel(true);
                }else{
                    projectRangeVO.setStoreCityLevelRange(null);
                    projectRangeVO.setNoneStoreCityLevel(false);
                }

            }
            //门店区域级别
            if(CollUtil.isNotEmpty(projectRangeVOList.get(0).getStoreAreaLevelRange())
                    || CollUtil.isNotEmpty(projectRangeVOList.get(1).getStoreAreaLevelRange())){
                List<String> storeAreaLevelRange = this.intersection(
                        projectRangeVOList.get(0).getStoreAreaLevelRange(),
                        projectRangeVOList.get(1).getStoreAreaLevelRange());
                //有第一个有第二个去交集
                if(CollUtil.isNotEmpty(storeAreaLevelRange)){
                    projectRangeVO.setStoreAreaLevelRange(storeAreaLevelRange);
                }else if(storeAreaLevelRange != null){
                    projectRangeVO.setStoreAreaLevelRange(null);
                    projectRangeVO.setNoneStoreAreaLevel(true);
                }else{
                    projectRangeVO.setStoreAreaLevelRange(null);
                    projectRangeVO.setNoneStoreAreaLevel(false);
                }
            }
            //门店类型
            if(CollUtil.isNotEmpty(projectRangeVOList.get(0).getStoreStatsRange())
                    || CollUtil.isNotEmpty(projectRangeVOList.get(1).getStoreStatsRange())){
                List<String> storeStatsRange = this.intersection(
                        projectRangeVOList.get(0).getStoreStatsRange(),
                        projectRangeVOList.get(1).getStoreStatsRange());
                //有第一个有第二个去交集
                if(CollUtil.isNotEmpty(storeStatsRange)){
                    projectRangeVO.setStoreStatsRange(storeStatsRange);
                }else if(storeStatsRange != null){
                    projectRangeVO.setStoreStatsRange(null);
                    projectRangeVO.setNoneStoreStats(true);
                }else{
                    projectRangeVO.setStoreStatsRange(null);
                    projectRangeVO.setNoneStoreStats(false);
                }
            }
            //门店
            if(CollUtil.isNotEmpty(projectRangeVOList.get(0).getStoreRange())
                    || CollUtil.isNotEmpty(projectRangeVOList.get(1).getStoreRange())){
                List<String> storeRange = this.intersection(
                        projectRangeVOList.get(0).getStoreRange(),
                        projectRangeVOList.get(1).getStoreRange());
                //有第一个有第二个去交集
                if(CollUtil.isNotEmpty(storeRange)){
                    projectRangeVO.setStoreRange(storeRange);
                }else if(storeRange != null ){
                    projectRangeVO.setStoreRange(null);
                    projectRangeVO.setNoneStore(true);
                }else{
                    projectRangeVO.setStoreRange(null);
                    projectRangeVO.setNoneStore(false);
                }
            }
            //物料范围类型
            if(MaterialScopeTabEnum.ALL.code.equals(projectRangeVOList.get(0).getMaterialTagType()) ||
                    MaterialScopeTabEnum.ALL.code.equals(projectRangeVOList.get(1).getMaterialTagType())){
                if(!MaterialScopeTabEnum.ALL.code.equals(projectRangeVOList.get(0).getMaterialTagType())){
                    projectRangeVO.setMaterialTagType(projectRangeVOList.get(0).getMaterialTagType());
                    projectRangeVO.setMaterialSeriesRange(projectRangeVOList.get(0).getMaterialSeriesRange());
                    projectRangeVO.setMaterialTag(projectRangeVOList.get(0).getMaterialTag());
                    projectRangeVO.setMaterialRange(projectRangeVOList.get(0).getMaterialRange());
                }
                if(!MaterialScopeTabEnum.ALL.code.equals(projectRangeVOList.get(1).getMaterialTagType())){
                    projectRangeVO.setMaterialTagType(projectRangeVOList.get(1).getMaterialTagType());
                    projectRangeVO.setMaterialSeriesRange(projectRangeVOList.get(1).getMaterialSeriesRange());
                    projectRangeVO.setMaterialTag(projectRangeVOList.get(1).getMaterialTag());
                    projectRangeVO.setMaterialRange(projectRangeVOList.get(1).getMaterialRange());
                }
            }else{
                //都是sku
                if(MaterialScopeTabEnum.SKU.code.equals(projectRangeVOList.get(0).getMaterialTagType()) &&
                        MaterialScopeTabEnum.SKU.code.equals(projectRangeVOList.get(1).getMaterialTagType()) ){
                    List<String> materialRange = this.intersection(
                            projectRangeVOList.get(0).getMaterialRange(),
                            projectRangeVOList.get(1).getMaterialRange());
                    //有第一个有第二个去交集
                    if(CollUtil.isNotEmpty(materialRange)){
                        projectRangeVO.setMaterialRange(materialRange);
                    }else if(materialRange != null){
                        projectRangeVO.setMaterialRange(null);
                        projectRangeVO.setNoneMaterial(true);
                    }else{
                        projectRangeVO.setMaterialRange(null);
                        projectRangeVO.setNoneMaterial(false);
                    }
                }
                //都是tag
                if(MaterialScopeTabEnum.TAG.code.equals(projectRangeVOList.get(0).getMaterialTagType()) && MaterialScopeTabEnum.TAG.code.equals(projectRangeVOList.get(1).getMaterialTagType())){
                    // Tags are Long ids, so this uses the Long version of the same rule.
                    List<Long> materialTag = this.intersectionForLong(
                            projectRangeVOList.get(0).getMaterialTag(),
                            projectRangeVOList.get(1).getMaterialTag());
                    //有第一个有第二个去交集
                    if(CollUtil.isNotEmpty(materialTag)){
                        projectRangeVO.setMaterialTag(materialTag);
                    }else if(materialTag != null){
                        projectRangeVO.setMaterialTag(null);
                        projectRangeVO.setNoneMaterialTag(true);
                    }else{
                        projectRangeVO.setMaterialTag(null);
                        projectRangeVO.setNoneMaterialTag(false);
                    }
                }
            }
            //系列
            if(CollUtil.isNotEmpty(projectRangeVOList.get(0).getMaterialSeriesRange())  || CollUtil.isNotEmpty(projectRangeVOList.get(1).getMaterialSeriesRange())){
                List<String> materialSeriesRange = this.intersection(
                        projectRangeVOList.get(0).getMaterialSeriesRange(),
                        projectRangeVOList.get(1).getMaterialSeriesRange());
                //有第一个有第二个去交集
                if(CollUtil.isNotEmpty(materialSeriesRange)){
                    projectRangeVO.setMaterialSeriesRange(materialSeriesRange);
                }else if(materialSeriesRange != null){
                    projectRangeVO.setMaterialSeriesRange(null);
                    projectRangeVO.setNoneMaterialSeries(true);
                }else{
                    projectRangeVO.setMaterialSeriesRange(null);
                    projectRangeVO.setNoneMaterialSeries(false);
                }
            }
            return projectRangeVO;
        }
        // Reached when the items exist but none of them has a range row. Callers get an empty VO,
        // not null.
        return  new ProjectRangeVO();
    }
    //根据不同情况获取交集
    private List<String> intersection(List<String> list1,List<String> list2){
        if(CollUtil.isNotEmpty(list1)&&CollUtil.isNotEmpty(list2)){
            // Hutool returns a List-backed collection here, which is why the cast holds. A value
            // that repeats on both sides is kept as many times as its smaller count.
            return (List<String>) CollUtil.intersection(list1, list2);
        }else if(CollUtil.isNotEmpty(list1)&&CollUtil.isEmpty(list2)){
            return list1;
        }else if(CollUtil.isEmpty(list1)&&CollUtil.isNotEmpty(list2)){
            return list2;
        }else{
            return null;
        }
    }
    //根据不同情况获取交集
    private List<Long> intersectionForLong(List<Long> list1,List<Long> list2){
        if(CollUtil.isNotEmpty(list1)&&CollUtil.isNotEmpty(list2)){
            return (List<Long>) CollUtil.intersection(list1, list2);
        }else if(CollUtil.isNotEmpty(list1)&&CollUtil.isEmpty(list2)){
            return list1;
        }else if(CollUtil.isEmpty(list1)&&CollUtil.isNotEmpty(list2)){
            return list2;
        }else{
            return null;
        }
    }

    /**
     * Copies the stored range and turns its hierarchy and channel codes into business codes,
     * including children. A null input gives an empty VO, with no default material type.
     */
    private ProjectRangeVO toProjectRangeVO(ProjectRange projectRange) {
        ProjectRangeVO projectRangeVO = new ProjectRangeVO();
        if (projectRange == null) {
            return projectRangeVO;
        }
        // Spring copies properties by matching names and types. Any VO fields with no entity
        // counterpart stay at their defaults.
        BeanUtils.copyProperties(projectRange, projectRangeVO);
        //层级编码转业务编码
        if (CollUtil.isNotEmpty(projectRangeVO.getHierarchyRange())) {
            // This is a remote call for each range that has hierarchy codes. The result lists
            // child nodes, so the range grows to cover lower levels, and that widened list is what
            // the intersection later compares. The null argument leaves the second filter unset.
            List<String> hierarchyRange = FeignUtil.data(customerRelatedClient.getHierarchyVOChildList(projectRangeVO.getHierarchyRange(), null)).stream().map(HierarchyVO::getHierarchyCode).collect(Collectors.toList());
            projectRangeVO.setHierarchyRange(hierarchyRange);
        }
        //渠道编码转业务编码
        if (CollUtil.isNotEmpty(projectRangeVO.getChannelRange())) {
            // This is the same widening for channels, through a separate remote call.
            List<String> channelRange = FeignUtil.data(customerRelatedClient.getChildDataByCodeAndLevel(projectRangeVO.getChannelRange(), null)).stream().map(ChannelVO::getChannelCode).collect(Collectors.toList());
            projectRangeVO.setChannelRange(channelRange);
        }
        // A blank type counts as "all materials". The ALL checks in getProjectRange depend on this
        // default being set.
        if (StringUtils.isBlank(projectRangeVO.getMaterialTagType())) {
            projectRangeVO.setMaterialTagType(MaterialSelectEnum.ALL.getCode());
        }
        return projectRangeVO;
    }

    /**
     * Lists the ranges of every item in the project, not merged, with the same hierarchy and
     * channel widening as toProjectRangeVO. An empty expenseCodes list means all expense types.
     * Returns null when the project is missing, and an empty list when no items or ranges exist.
     */
    @Override
    public List<ProjectRangeVO> getProjectRangeList(String projectCode, List<String> expenseCodes) {
        ProjectInfo projectInfo = this.getProjectInfo(projectCode);
        if (projectInfo == null || projectInfo.getId() == null) {
            return null;
        }
        // Only the id column is selected, since nothing else of the item is used.
        List<ProjectItem> projectItems = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery()
                .eq(ProjectItem::getProjectId, projectInfo.getId())
                .in(CollUtil.isNotEmpty(expenseCodes), ProjectItem::getExpenseTypeCode, expenseCodes)
                .select(ProjectItem::getId));
        List<ProjectRangeVO> projectRangeVOS = new ArrayList<>();
        if (CollUtil.isNotEmpty(projectItems)) {
            List<Long> ids = projectItems.stream().map(EntityImpl::getId).collect(Collectors.toList());
            List<ProjectRange> projectRanges = projectRangeMapper.selectList(Wrappers.<ProjectRange>lambdaQuery()
                    .in(ProjectRange::getProjectItemId, ids));
            if (CollUtil.isNotEmpty(projectRanges)) {
                for (ProjectRange projectRange : projectRanges) {
                    ProjectRangeVO projectRangeVO = new ProjectRangeVO();
                    if (ObjectUtil.isNotEmpty(projectRange)) {
                        BeanUtils.copyProperties(projectRange, projectRangeVO);
                        // projectItemId is set again after the bulk copy, so each VO always
                        // carries the id of the item that owns it, whatever the copy did.
                        projectRangeVO.setProjectItemId(projectRange.getProjectItemId());
                    }
                    //层级编码转业务编码
                    if (CollUtil.isNotEmpty(projectRangeVO.getHierarchyRange())) {
                        // This is one remote call per range row, so cost grows with the number of
                        // ranges.
                        List<String> hierarchyRange = FeignUtil.data(customerRelatedClient.getHierarchyVOChildList(projectRangeVO.getHierarchyRange(), null)).stream().map(HierarchyVO::getHierarchyCode).collect(Collectors.toList());
                        projectRangeVO.setHierarchyRange(hierarchyRange);
                    }
                    //渠道编码转业务编码
                    if (CollUtil.isNotEmpty(projectRangeVO.getChannelRange())) {
                        List<String> channelRange = FeignUtil.data(customerRelatedClient.getChildDataByCodeAndLevel(projectRangeVO.getChannelRange(), null)).stream().map(ChannelVO::getChannelCode).collect(Collectors.toList());
                        projectRangeVO.setChannelRange(channelRange);
                    }
                    if (StringUtils.isBlank(projectRangeVO.getMaterialTagType())) {
                        projectRangeVO.setMaterialTagType(MaterialSelectEnum.ALL.getCode());
                    }
                    projectRangeVOS.add(projectRangeVO);
                }
            }
        }
        return projectRangeVOS;
    }



}
