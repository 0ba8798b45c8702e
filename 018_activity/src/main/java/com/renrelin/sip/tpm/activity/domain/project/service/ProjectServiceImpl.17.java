package com.renrelin.sip.tpm.activity.domain.project.service;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONUtil;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.MaterialGetDTO;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.enums.MaterialScopeTabEnum;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchySplit;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitOccupy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitRelease;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectRange;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemHierarchyMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemHierarchySplitMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSplitOccupyMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSplitReleaseMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectRangeMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectItemDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemOccupyVo;
import com.renrelin.sip.tpm.activity.vo.MaterialSeriesScopeRangeVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitOccupyVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitVO;
import com.renrelin.sip.tpm.activity.vo.ProjectMaterialVO;
import com.renrelin.sip.tpm.activity.vo.ProjectTagVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements ProjectService {

    @Resource
    private DictUtil dictUtil;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    @Resource
    private MaterialSeriesClient materialSeriesClient;
    @Resource
    private MaterialRelatedClient materialRelatedClient;
    @Resource
    private ProjectRangeMapper projectRangeMapper;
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


    /**
     * Builds the occupy view of a project's items. A non-null itemInfo means the project is a
     * draft: items come from that embedded DTO and the method returns early, so the table queries,
     * data-permission filtering and split trees below never apply to drafts.
     */
    @Override
    public List<ProjectItemOccupyVo> getProjectItemOccupy(Long id,String functionCode) {
        List<ProjectItemOccupyVo> list = new ArrayList<>();

        ProjectInfo info=baseMapper.selectById(id);
        // Fails when no project row exists for the id, so every later read of info may assume it
        // is non-null.
        Asserts.fail(Objects.isNull(info),"方案不存在");
        // Creator status is computed once here and is only consumed by the permission filter on
        // the table path; the draft path ignores it.
        boolean isCreatedUser=ObjectUtil.equals(info.getCreatedUserId(), getTokenUser().getUserId());
        //草稿
        if(info.getItemInfo()!=null){
            // A draft with a null or empty item list still returns the empty list below instead of
            // falling through to the table queries.
            if(CollUtil.isNotEmpty(info.getItemInfo().getItemDto())){
                //当标签类型及以下 需要设置标签关系
                List<String> MaterialScopeTabList=Arrays.stream(MaterialScopeTabEnum.values()).map(e -> e.code).collect(Collectors.toList());
                // Expense type codes are collected and deduplicated so one remote call resolves
                // every item's expense name, instead of one call per item.
                List<String> expenseTypeCodes=info.getItemInfo().getItemDto().stream().filter(v->StringUtils.isNotBlank(v.getExpenseTypeCode())).map(ProjectItemDTO::getExpenseTypeCode).distinct().collect(Collectors.toList());
                Map<String,String> expenseMap=new HashMap<>();
                // The remote lookup is skipped when no item carries a code, so an empty list is
                // never sent.
                if(CollUtil.isNotEmpty(expenseTypeCodes)){
                    List<ExpenseVO> expenseVOS=FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(expenseTypeCodes));
                    // Duplicate expense codes in the response keep the first name rather than
                    // throwing from toMap.
                    expenseMap.putAll(expenseVOS.stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName,(v1, v2)->v1)));
                }

                // Hierarchy codes are gathered from every draft split row that has one, so the
                // names can be looked up in a single call and reused by toDealDraftSplitVo.
                List<String> hierarchyCodes=info.getItemInfo().getItemDto().stream().filter(v->v.getItemSplitVo()!=null).flatMap(v->v.getItemSplitVo().stream().filter(split->split.getHierarchyCode()!=null).map(ProjectItemSplitVO::getHierarchyCode)).
                        distinct().collect(Collectors.toList());
                Map<String,String> hierarchyMap=new HashMap<>();
                if(CollUtil.isNotEmpty(hierarchyCodes)){
                    List<HierarchyVO> hierarchyVos=FeignUtil.data(customerRelatedClient.getHierarchyByCodes(hierarchyCodes));
                    hierarchyMap.putAll(hierarchyVos.stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, HierarchyVO::getHierarchyName,(v1, v2)->v1)));
                }

                // All four dictionaries are fetched in one call; each get below returns null for a
                // code missing from its dictionary.
                Map<String, Map<String, String>> mapMay = dictUtil.getValueNameMapMay(List.of(
                        "executive_system","execution_template","payment_method","tax_rate"));

                for (ProjectItemDTO item : info.getItemInfo().getItemDto()) {
                    ProjectItemOccupyVo vo = new ProjectItemOccupyVo();
                    BeanUtils.copyProperties(item, vo);

                    // The series branch needs both a non-tab tag type and a non-empty series
                    // range; with an empty range no material data is attached.
                    if (!MaterialScopeTabList.contains(item.getMaterialTagType()) && CollUtil.isNotEmpty(item.getMaterialSeriesRange())) {
                        // 产品系列
                        List<MaterialSeriesScopeVO> data1 = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(item.getMaterialTagType(), item.getMaterialSeriesRange()));
                        // Each series scope entry is copied into the range view by a JSON round
                        // trip, which carries over fields whose names match.
                        List<MaterialSeriesScopeRangeVO> rangeVOS=data1.stream().map(v->{
                            String jsonStr=JSONUtil.toJsonStr(v);
                            MaterialSeriesScopeRangeVO vo1=JSONUtil.toBean(jsonStr,MaterialSeriesScopeRangeVO.class);
                            return vo1;
                        }).collect(Collectors.toList());
                        vo.setMaterialSeriesRangeList(rangeVOS);
                    } else if (MaterialScopeTabEnum.TAG.code.equals(item.getMaterialTagType())) {
                        // 标签
                        MaterialTagScopeVO data1 = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO(item.getMaterialTag(), null)));
                        vo.setMaterialTagVO(data1.getCompanyTagList().stream().map(e1 -> new ProjectTagVO(e1.getTagName(), e1.getTagType(),e1.getStatus(),e1.getId())).collect(Collectors.toList()));
                    } else if (MaterialScopeTabEnum.SKU.code.equals(item.getMaterialTagType())) {
                        // sku
                        MaterialGetDTO dto = new MaterialGetDTO();
                        dto.setMaterialCodeList(item.getMaterialRange());
                        List<MaterialVO> datas = FeignUtil.data(materialRelatedClient.getMaterial(dto));
                        List<ProjectMaterialVO> voList = datas.stream().map(e1 -> {
                            ProjectMaterialVO vo1 = new ProjectMaterialVO();
                            BeanUtils.copyProperties(e1, vo1);
                            return vo1;
                        }).collect(Collectors.toList());
                        vo.setMaterialList(voList);
                    }
                    // Draft items may lack these codes, so each name is set only when its source
                    // value is present; otherwise the name stays as copied from the item.
                    if(StringUtils.isNotBlank(item.getExpenseTypeCode())){
                        vo.setExpenseTypeName(expenseMap.get(item.getExpenseTypeCode()));
                    }
                    if (StringUtils.isNotBlank(item.getExecutiveSystem())) {
                        vo.setExecutiveSystemName(mapMay.get("executive_system").get(item.getExecutiveSystem()));
                    }
                    if (StringUtils.isNotBlank(item.getExecutionTemplate())) {
                        vo.setExecutionTemplateName(mapMay.get("execution_template").get(item.getExecutionTemplate()));
                    }
                    if (item.getTaxRate()!=null) {
                        // Trailing zeros are stripped so the dictionary key matches its plain
                        // form: a rate of 0.1300 becomes the key "0.13", and 13.00 becomes "13".
                        vo.setTaxRateName(mapMay.get("tax_rate").get(item.getTaxRate().stripTrailingZeros().toPlainString()));
                    }
                    // In a draft the payment types are already a list; an unknown code adds a
                    // null, which String.join writes as "null".
                    List<String> paymentTypeList=new ArrayList<>();
                    if(CollUtil.isNotEmpty(item.getPaymentType())) {
                        for(String code:item.getPaymentType()) {
                            paymentTypeList.add(mapMay.get("payment_method").get(code));
                        }
                    }
                    // With no payment types the name is set to an empty string, not null.
                    vo.setPaymentTypeName(String.join(",",paymentTypeList));
                    vo.setItemSplitOccupyVo(toDealDraftSplitVo(item.getItemSplitVo(),hierarchyMap));

                    list.add(vo);
                }
            }
            // The draft result skips toDealProjectInfoAuthControl, so it is returned without the
            // data-permission pass applied below.
            return list;
        }
        //草稿结束，去表中拿数据

        //方案明细
        List<ProjectItem> items = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery().eq(ProjectItem::getProjectId, id));
        // A saved project without items returns an empty list before any remote call is made.
        if (CollUtil.isEmpty(items)) {
            return list;
        }

        // Ranges are keyed by their own id and matched to items through projectRangeId; range rows
        // without an item id are excluded.
        Map<Long, ProjectRange> rangeMap = projectRangeMapper.selectList(Wrappers.<ProjectRange>lambdaQuery().eq(ProjectRange::getProjectId, id).isNotNull(ProjectRange::getProjectItemId)).stream().collect(Collectors.toMap(EntityImpl::getId, Function.identity(), (v1, v2) -> v1));
        List<String> MaterialScopeTabList=Arrays.stream(MaterialScopeTabEnum.values()).map(e -> e.code).collect(Collectors.toList());

        // Occupy rows are limited to this project's code and its items' codes, then grouped twice:
        // per item for the item totals and per split row for the tree.
        List<ProjectItemSplitOccupy> occupies=projectItemSplitOccupyMapper.selectList(Wrappers.<ProjectItemSplitOccupy>lambdaQuery().
                        eq(ProjectItemSplitOccupy::getProjectCode,info.getProjectCode()).
                        in(ProjectItemSplitOccupy::getProjectItemCode,items.stream().map(ProjectItem::getItemCode).collect(Collectors.toList())));
        Map<String, List<ProjectItemSplitOccupy>> occupyMap=occupies.stream().collect(Collectors.groupingBy(ProjectItemSplitOccupy::getProjectItemCode));
        // Grouping by split row number assumes those numbers are distinct across every item of
        // this project, because the map holds all items together.
        Map<String, List<ProjectItemSplitOccupy>> occupySplitMap=occupies.stream().collect(Collectors.groupingBy(ProjectItemSplitOccupy::getSplitRowNum));
        // Release rows follow the same two groupings as the occupy rows.
        List<ProjectItemSplitRelease> releaseList =itemSplitReleaseMapper.selectList(Wrappers.<ProjectItemSplitRelease>lambdaQuery().
                eq(ProjectItemSplitRelease::getProjectCode,info.getProjectCode()).
                in(ProjectItemSplitRelease::getProjectItemCode,items.stream().map(ProjectItem::getItemCode).collect(Collectors.toList())));
        Map<String, List<ProjectItemSplitRelease>> releaseListMap=releaseList.stream().collect(Collectors.groupingBy(ProjectItemSplitRelease::getProjectItemCode));
        Map<String, List<ProjectItemSplitRelease>> releaseSplitMap=releaseList.stream().collect(Collectors.groupingBy(ProjectItemSplitRelease::getSplitRowNum));


        // 查询费用类型
        Map<String, String> expenseMap = FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(items.stream().map(ProjectItem::getExpenseTypeCode).collect(Collectors.toList()))).stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName,(v1, v2)->v1));
        // Unlike the draft path, the lookups below do not check for blank codes; a null tax rate
        // on an item would throw when it is stripped.
        Map<String, Map<String, String>> mapMay = dictUtil.getValueNameMapMay(List.of(
                "executive_system","execution_template","payment_method","tax_rate"));

        List<ProjectItemHierarchy> hierarchySplits=projectItemHierarchyMapper.selectList(Wrappers.<ProjectItemHierarchy>lambdaQuery().
                in(ProjectItemHierarchy::getItemId, items.stream().map(EntityImpl::getId).collect(Collectors.toList())));

        //数据权限
        List<String> hierarchyChainCodes=sysClient.getHierarchyChainCodes(Collections.singletonList(functionCode), getTokenUser().getUserId()).getData();
        // The filter runs before the grouping below, so only the hierarchy rows left by the
        // permission check reach the split trees.
        getDataByAuthFilter(Boolean.TRUE,items,hierarchySplits,isCreatedUser, hierarchyChainCodes);


        Map<Long, List<ProjectItemHierarchy>> hierarchySplitsMap=hierarchySplits.stream().collect(Collectors.groupingBy(ProjectItemHierarchy::getItemId));

        // Month splits are queried by item id but grouped by item hierarchy id, so each hierarchy
        // node finds its own month rows.
        Map<Long,List<ProjectItemHierarchySplit>> splitMonthMap=projectItemHierarchySplitMapper.selectList(Wrappers.<ProjectItemHierarchySplit>lambdaQuery().
                in(ProjectItemHierarchySplit::getItemId, items.stream().map(EntityImpl::getId).collect(Collectors.toList()))).
                stream().collect(Collectors.groupingBy(ProjectItemHierarchySplit::getItemHierarchyId));

        for (ProjectItem item : items) {
            ProjectItemOccupyVo vo = new ProjectItemOccupyVo();
            BeanUtils.copyProperties(item, vo);

            ProjectRange projectRangeItem = rangeMap.get(item.getProjectRangeId());
            if (projectRangeItem != null) {
                // The range's id is excluded from the copy so it cannot overwrite the item id
                // already copied into vo; it is stored separately as projectRangeId.
                BeanUtils.copyProperties(projectRangeItem, vo, "id");
                vo.setProjectRangeId(projectRangeItem.getId());

                if (!MaterialScopeTabList.contains(projectRangeItem.getMaterialTagType()) && CollUtil.isNotEmpty(projectRangeItem.getMaterialSeriesRange())) {
                    // 产品系列
                    List<MaterialSeriesScopeVO> data1 = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(projectRangeItem.getMaterialTagType(), projectRangeItem.getMaterialSeriesRange()));
                    List<MaterialSeriesScopeRangeVO> rangeVOS=data1.stream().map(v->{
                        String jsonStr=JSONUtil.toJsonStr(v);
                        MaterialSeriesScopeRangeVO vo1=JSONUtil.toBean(jsonStr,MaterialSeriesScopeRangeVO.class);
                        return vo1;
                    }).collect(Collectors.toList());
                    vo.setMaterialSeriesRangeList(rangeVOS);
                } else if (MaterialScopeTabEnum.TAG.code.equals(projectRangeItem.getMaterialTagType())) {
                    // 标签
                    MaterialTagScopeVO data1 = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO(projectRangeItem.getMaterialTag(), null)));
                    vo.setMaterialTagVO(data1.getCompanyTagList().stream().map(e1 -> new ProjectTagVO(e1.getTagName(), e1.getTagType(),e1.getStatus(),e1.getId())).collect(Collectors.toList()));
                } else if (MaterialScopeTabEnum.SKU.code.equals(projectRangeItem.getMaterialTagType())) {
                    // sku
                    MaterialGetDTO dto = new MaterialGetDTO();
                    dto.setMaterialCodeList(projectRangeItem.getMaterialRange());
                    List<MaterialVO> datas = FeignUtil.data(materialRelatedClient.getMaterial(dto));
                    List<ProjectMaterialVO> voList = datas.stream().map(e1 -> {
                        ProjectMaterialVO vo1 = new ProjectMaterialVO();
                        BeanUtils.copyProperties(e1, vo1);
                        return vo1;
                    }).collect(Collectors.toList());
                    vo.setMaterialList(voList);
                }
            }
            // Set after the range copy so the item id always wins over any same-named range field.
            vo.setProjectItemId(item.getId());

            vo.setExpenseTypeName(expenseMap.get(item.getExpenseTypeCode()));
            vo.setExecutiveSystemName(mapMay.get("executive_system").get(item.getExecutiveSystem()));
            vo.setExecutionTemplateName(mapMay.get("execution_template").get(item.getExecutionTemplate()));
            vo.setTaxRateName(mapMay.get("tax_rate").get(item.getTaxRate().stripTrailingZeros().toPlainString()));
            vo.setDetailIndex(item.getDetailIndex());
            List<String> paymentTypeList=new ArrayList<>();
            if(StringUtils.isNotBlank(item.getPaymentType())) {
                List<String> payList = Arrays.stream(item.getPaymentType().split(",")).collect(Collectors.toList());
                for(String code:payList) {
                    paymentTypeList.add(mapMay.get("payment_method").get(code));
                }
            }
            vo.setPaymentTypeName(String.join(",",paymentTypeList));
            //占用
            List<ProjectItemSplitOccupy> occupyList = occupyMap.get(item.getItemCode());
            // Items with no occupy rows report zero rather than null, and the same holds for the
            // releases below.
            vo.setOccupyAmountWithTax(CollUtil.isEmpty(occupyList)?BigDecimal.ZERO:occupyList.stream().map(ProjectItemSplitOccupy::getActivityAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
            vo.setOccupyAmountWithoutTax(CollUtil.isEmpty(occupyList)?BigDecimal.ZERO:occupyList.stream().map(ProjectItemSplitOccupy::getActivityAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));
            //释放
            List<ProjectItemSplitRelease> itemSplitReleases=releaseListMap.get(item.getItemCode());
            vo.setReleaseAmountWithTax(CollUtil.isEmpty(itemSplitReleases)?BigDecimal.ZERO:itemSplitReleases.stream().map(ProjectItemSplitRelease::getReleaseAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
            vo.setReleaseAmountWithoutTax(CollUtil.isEmpty(itemSplitReleases)?BigDecimal.ZERO:itemSplitReleases.stream().map(ProjectItemSplitRelease::getReleaseAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));


            List<ProjectItemHierarchy> itemHierarchySplits =hierarchySplitsMap.get(item.getId());

            // An item whose hierarchy rows were all filtered out gets an empty tree.
            List<ProjectItemSplitOccupyVO> itemSplitOccupyVo = CollUtil.isNotEmpty(itemHierarchySplits)? toSplitTreeList(itemHierarchySplits,splitMonthMap,
                    occupySplitMap,releaseSplitMap,hierarchyChainCodes,item):List.of();
            // Only items that still have split rows after filtering are returned, so items fully
            // outside the user's hierarchies drop out of the result.
            if (CollUtil.isNotEmpty(itemSplitOccupyVo)){
                vo.setItemSplitOccupyVo(itemSplitOccupyVo);
                list.add(vo);
            }
        }
        // A final permission pass over the assembled views, using the same chain codes.
        return toDealProjectInfoAuthControl(list,hierarchyChainCodes);
    }

}
