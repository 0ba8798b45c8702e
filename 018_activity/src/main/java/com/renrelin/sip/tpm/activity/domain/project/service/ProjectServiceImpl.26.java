package com.renrelin.sip.tpm.activity.domain.project.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.BiMap;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.renrelin.mp.flow.api.task.dto.FlowTaskDuePageDto;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.ProjectThemeClient;
import com.renrelin.sip.dataCenter.client.StoreClient;
import com.renrelin.sip.dataCenter.dto.MaterialGetDTO;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.ChannelVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.ProjectThemeVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.feign.client.FcClient;
import com.renrelin.sip.model.BaseVO;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectRange;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectRangeMapper;
import com.renrelin.sip.tpm.activity.dto.MaterialListDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectListDTO;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectTypeEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectApprovalListExportVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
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
    private MaterialRelatedClient materialRelatedClient;
    @Resource
    private ProjectRangeMapper projectRangeMapper;
    @Resource
    private ProjectThemeClient projectThemeClient;
    @Resource
    private BusinessZoneProperties businessZoneProperties;
    @Resource
    private ProjectInfoMapper projectInfoMapper;
    @Resource
    private FcClient fcClient;
    @Resource
    private StoreClient storeClient;


    @Override
    public void exportApprovalList(ProjectListDTO dto, HttpServletResponse response){
        // The flow service sets which rows exist. Business keys from its pending tasks pick the
        // projects, and each task's extension fields carry the reject information used further
        // down.
        List<FlowTaskDuePageDto> extDtoList =  FeignUtil.data(fcClient.getPendingBusinessExts(buildFlowTaskInfoPageDto(dto)));
        if(CollUtil.isEmpty(extDtoList)){
            Asserts.fail("暂无数据需要导出!");
        }
        // Null business keys are dropped here. Without that, the IN clause of the mapper query and
        // the range query would get a null element.
        List<Long> businessKeys = extDtoList.stream().map(FlowTaskDuePageDto::getBusinessKey).filter(Objects::nonNull).collect(Collectors.toList());
        List<ProjectApprovalListExportVO> exportVOList = projectInfoMapper.selectProjectPendingList(businessKeys);
        if (CollUtil.isEmpty(exportVOList)) {
            Asserts.fail("暂无通用方案待审批数据需要导出！");
        }
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        // Several tasks can share one business key, and only the first task per project is kept.
        // With the default toMap merge, a repeated key would throw IllegalStateException.
        Map<Long, FlowTaskDuePageDto> extDtoMap = extDtoList.stream().collect(Collectors.toMap(FlowTaskDuePageDto::getBusinessKey, Function.identity(), (v1, v2) -> v1));
        // 获取方案主题
        List<ProjectThemeVO> projectThemeVOS = FeignUtil.data(projectThemeClient.getList(exportVOList.stream().map(ProjectApprovalListExportVO::getProjectTheme).collect(Collectors.toList())));
        // Theme codes that the theme service does not return are left unmapped, so those rows
        // export a null theme name.
        Map<String, String> projectTopicsMap = projectThemeVOS.stream().collect(Collectors.toMap(ProjectThemeVO::getCode, ProjectThemeVO::getName,(v1,v2)->v1));
        // 解析数据字典
        Map<String, String> paymentMethodMap = dictUtil.getValueNameMap("payment_method");
        Map<String, String> materialRangeTypeMap  = dictUtil.getValueNameMap("material_range_type");
        Map<String, String> executionTemplateMap = dictUtil.getValueNameMap("execution_template");
        Map<String, String> executiveSystemMap = dictUtil.getValueNameMap("executive_system");
        //门店数据字典
        Map<String, String> storeAreaLevelMap = dictUtil.getValueNameMap("store_area_level");
        Map<String, String> storeRetailAttributeMap = dictUtil.getValueNameMap("retail_attributes");
        Map<String, String> storeCityLevelMap = dictUtil.getValueNameMap("store_city_level");
        Map<String, String> storeLocationAttributeMap = dictUtil.getValueNameMap("store_location_attribute");
        // 获取范围
        List<ProjectRange> projectRangeList = projectRangeMapper.selectList(new LambdaQueryWrapper<ProjectRange>().in(ProjectRange::getProjectId, businessKeys));
        // Every store code in every range is collected, so the store service is called once
        // instead of once per row.
        List<String> storeCodes = projectRangeList.stream().map(ProjectRange::getStoreRange).filter(CollUtil::isNotEmpty).flatMap(Collection::stream).collect(Collectors.toList());
        Map<String,String> storeMap = new HashMap<>();
        // The store service is skipped when no range names a store. storeMap then stays empty
        // instead of being null.
        if(CollUtil.isNotEmpty(storeCodes)){
            List<StoreVO> storeVOList = FeignUtil.data(storeClient.queryStoreByCodes(storeCodes));
            storeMap = storeVOList.stream().collect(Collectors.toMap(StoreVO::getStoreCode,StoreVO::getStoreLocalName,(v1,v2)->v1));
        }
        // A range with both ids set belongs to an item. One with only a project id is the project
        // default. Ranges with no project id fall into the false group and are filtered out on the
        // next line.
        Map<Boolean, List<ProjectRange>> groupedRanges = projectRangeList.stream()
                .collect(Collectors.partitioningBy(range -> range.getProjectId() != null && range.getProjectItemId() != null));
        List<ProjectRange> projectRanges = groupedRanges.get(false).stream().filter(range -> range.getProjectId() != null).collect(Collectors.toList());
        // Only one default range is kept per project, and later duplicates are ignored.
        Map<Long, ProjectRange> projectRangeMap = projectRanges.stream().collect(Collectors.toMap(ProjectRange::getProjectId, Function.identity(),(v1,v2)->v1));
        List<ProjectRange> itemRanges = groupedRanges.get(true);
        // Item ranges are keyed by item id alone, not by the pair of project and item. Item ids
        // are therefore assumed to be unique across the projects in this export.
        Map<Long, ProjectRange> itemRangeMap = itemRanges.stream().collect(Collectors.toMap(ProjectRange::getProjectItemId, Function.identity(),(v1,v2)->v1));
        //获取物料标签
        List<Long> tagIds = projectRangeList.stream()
                .filter(item -> CollUtil.isNotEmpty(item.getMaterialTag()))
                .flatMap(item -> item.getMaterialTag().stream())
                .collect(Collectors.toList());
        // Tag ids come from both the range rows and the split-material columns of the export rows.
        // One lookup can then resolve both the range column and the split column.
        tagIds.addAll(exportVOList.stream().map(ProjectApprovalListExportVO::getSplitMaterialTag).filter(CollUtil::isNotEmpty)
                .flatMap(Collection::stream).collect(Collectors.toList()));
        // The same id list is sent as both constructor arguments. Company and personal tags are
        // returned as two separate lists.
        MaterialTagScopeVO tagVO = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO(tagIds,tagIds)));
        Map<Long,MaterialListDTO> tagMap = new HashMap<>();
        if(CollUtil.isNotEmpty(tagVO.getCompanyTagList())){
            // Duplicate ids within each list keep their first entry. A personal tag with the same
            // id as a company tag overwrites it, because putAll runs second.
            tagMap = tagVO.getCompanyTagList().stream().distinct().collect(Collectors.toMap(BaseVO::getId, item->{
                MaterialListDTO materialListDTO = new MaterialListDTO();
                materialListDTO.setCode(item.getId().toString());
                materialListDTO.setName(item.getTagName());
                return materialListDTO;
            },(v1, v2)->v1));
        }
        if(CollUtil.isNotEmpty(tagVO.getPersonalTagList())){
            // The putAll needs tagMap to be mutable. Both branches give it a HashMap: the
            // initializer above, and Collectors.toMap, which builds a HashMap.
            tagMap.putAll(tagVO.getPersonalTagList().stream().distinct().collect(Collectors.toMap(BaseVO::getId, item->{
                MaterialListDTO materialListDTO = new MaterialListDTO();
                materialListDTO.setCode(item.getId().toString());
                materialListDTO.setName(item.getTagName());
                return materialListDTO;
            },(v1, v2)->v1)));
        }
        List<String> materialSeriesCodes = projectRangeList.stream()
                .filter(item -> CollUtil.isNotEmpty(item.getMaterialSeriesRange()))
                .flatMap(item -> item.getMaterialSeriesRange().stream())
                .collect(Collectors.toList());
        materialSeriesCodes.addAll(exportVOList.stream().map(ProjectApprovalListExportVO::getSplitMaterialSeriesRange)
                .filter(CollUtil::isNotEmpty)
                .flatMap(Collection::stream)
                .collect(Collectors.toList()));
        List<CommonVO> materialSeriesList = FeignUtil.data(materialRelatedClient.getMaterialSeries(materialSeriesCodes));
        // Null entries from the series service are skipped before they are keyed by code.
        Map<String, MaterialListDTO> materialSeriesMap = materialSeriesList.stream().filter(Objects::nonNull)
                .collect(Collectors.toMap(CommonVO::getCode, commonVO -> new MaterialListDTO(commonVO.getCode(),commonVO.getName()),(v1, v2)->v1));
        List<String> materialCodes = projectRangeList.stream()
                .filter(item -> CollUtil.isNotEmpty(item.getMaterialRange()))
                .flatMap(item -> item.getMaterialRange().stream())
                .collect(Collectors.toList());
        materialCodes.addAll(exportVOList.stream().map(ProjectApprovalListExportVO::getSplitMaterialRange).filter(CollUtil::isNotEmpty)
                .flatMap(Collection::stream).collect(Collectors.toList()));
        MaterialGetDTO materialGetDTO = new MaterialGetDTO();
        materialGetDTO.setMaterialCodeList(materialCodes);
        List<MaterialVO> materialList = FeignUtil.data(materialRelatedClient.getMaterial(materialGetDTO));
        // Each material is shown as its code with its local name, in the same form as series and
        // tags. This lets handleMaterialRange join all three kinds into one column.
        Map<String, MaterialListDTO> materialMap = materialList.stream().collect(Collectors.toMap(MaterialVO::getMaterialCode, materialVO -> new MaterialListDTO(materialVO.getMaterialCode(),materialVO.getMaterialLocalName()),(v1, v2)->v1));
        //获取费用类型
        List<String> expenseTypeCodes = exportVOList.stream().map(ProjectApprovalListExportVO::getExpenseTypeCode).distinct().collect(Collectors.toList());
        List<ExpenseVO> expenseVOS = FeignUtil.data(expenseRelatedClient.getExpenseTypeByCodes(expenseTypeCodes));
        Map<String, String> expenseTypeMap = expenseVOS.stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName,(v1,v2)->v1));
        // 获取客户群组
        List<String> accountGroupCodes = projectRangeList.stream()
                .map(ProjectRange::getAccountGroupRange)
                .filter(CollUtil::isNotEmpty)
                .flatMap(Collection::stream)
                .distinct()
                .collect(Collectors.toList());
        Map<String, String> accountGrounpMap = FeignUtil.data(customerRelatedClient.getAccountGroupCodeNameMap(accountGroupCodes));
        // 获取渠道
        List<String> channelCodes = projectRangeList.stream()
                .map(ProjectRange::getChannelRange)
                .filter(CollUtil::isNotEmpty)
                .flatMap(Collection::stream)
                .distinct()
                .collect(Collectors.toList());
        List<ChannelVO> channelVOList = FeignUtil.data(customerRelatedClient.getChannelListByCodes(channelCodes));
        Map<String, String> channelMap = channelVOList.stream().collect(Collectors.toMap(ChannelVO::getChannelCode, ChannelVO::getChannelLocalName,(v1, v2)->v1));
        // 获取层级
        List<String> hierarchyCodes = projectRangeList.stream()
                .map(ProjectRange::getHierarchyRange)
                .filter(CollUtil::isNotEmpty)
                .flatMap(Collection::stream)
                .distinct()
                .collect(Collectors.toList());
        List<HierarchyVO> hierarchyVOList = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(hierarchyCodes));
        Map<String, String> hierarchyMap = hierarchyVOList.stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, HierarchyVO::getHierarchyName,(v1,v2)->v1));
        // Every code is translated from the lookups built above. A code with no match leaves that
        // name field null and does not fail the row.
        for (ProjectApprovalListExportVO vo : exportVOList) {
            // 编码字段翻译为名称
            vo.setBusinessZoneName(buNameMap.get(vo.getBusinessZoneId()));
            vo.setStatusName(ProjectStatusEnum.getMessageByCode(vo.getStatus()));
            vo.setProjectTypeName(ProjectTypeEnum.getNameByCode(vo.getProjectType()));
            vo.setProjectThemeName(projectTopicsMap.get(vo.getProjectTheme()));
            vo.setExpenseTypeName(expenseTypeMap.get(vo.getExpenseTypeCode()));
            if(StringUtils.isNotBlank(vo.getPaymentType())){
                // The payment type is a comma-separated list of dictionary values. For example,
                // "1,3" becomes the two dictionary names joined by a comma, and any unknown value
                // is dropped.
                List<String> paymentTypeList = Arrays.asList(org.apache.commons.lang3.StringUtils.split(vo.getPaymentType(),","));
                vo.setPaymentTypeName(paymentTypeList.stream().map(paymentMethodMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
            }
            //税率、比例格式化
            vo.setTaxRateName(formatBigDecimal(vo.getTaxRate(), true));
            vo.setPlanRatioName(formatBigDecimal(vo.getPlanRatio(), false));
            vo.setItemPlanRatioName(formatBigDecimal(vo.getItemPlanRatio(), false));
            FlowTaskDuePageDto ext = extDtoMap.get(vo.getProjectId());
            if (ext !=null && org.apache.commons.lang3.StringUtils.isNotBlank(ext.getExtStringField10())) {
                // The extension field is read as "rejecter,reason" and split on commas. The first
                // two parts fill the reject columns.
                String[] split = ext.getExtStringField10().split(",");
                vo.setRejectUserName(split[0]);
                vo.setRejectReason(split[1]);
            }
            vo.setExecutionTemplateName(executionTemplateMap.get(vo.getExecutionTemplate()));
            vo.setExecutiveSystemName(executiveSystemMap.get(vo.getExecutiveSystem()));
            // 范围合并字段拼接
            ProjectRange itemRange = itemRangeMap.get(vo.getProjectItemId());
            ProjectRange projectRange = projectRangeMap.get(vo.getProjectId());
            // The range columns are filled only when both an item range and a project default
            // range exist. If either is missing, those columns stay empty for the row.
            if(itemRange != null && projectRange != null){
                //组装门店范围数据
                handleStoreRange(vo,itemRange,projectRange, storeAreaLevelMap, storeCityLevelMap, storeLocationAttributeMap, storeRetailAttributeMap, storeMap);
                // 客户组、渠道、层级
                handleAccountRange(vo, itemRange, projectRange, accountGrounpMap, channelMap, hierarchyMap);
                // 物料范围
                handleMaterialRange(vo, itemRange, projectRange, tagMap, materialRangeTypeMap, materialSeriesMap, materialMap);
            }
            // 添加拆分物料范围翻译
            vo.setSplitMaterialRangeTypeName(materialRangeTypeMap.get(vo.getSplitMaterialTagType()));
        }
        // 导出excel
        EasyExcelExportUtils.export("通用方案批量导出", EasyExcelExportUtils.formatHead(ProjectApprovalListExportVO.class), exportVOList, response);
    }

    /**
     * Fills the material columns for one row. For each kind (tag, material, series), the item
     * range's list is used when it is non-empty, and otherwise the project default list is used.
     * The kinds are never mixed within one kind.
     */
    private void handleMaterialRange(ProjectApprovalListExportVO vo, ProjectRange itemRange, ProjectRange projectRange, Map<Long, MaterialListDTO> tagMap, Map<String, String> materialRangeTypeMap, Map<String, MaterialListDTO> materialSeriesMap, Map<String, MaterialListDTO> materialMap) {
        // The range type follows the same rule: the item's value first, then the project's.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(itemRange.getMaterialTagType())) {
            vo.setMaterialRangeTypeName(materialRangeTypeMap.get(itemRange.getMaterialTagType()));
        } else if (org.apache.commons.lang3.StringUtils.isNotBlank(projectRange.getMaterialTagType())) {
            vo.setMaterialRangeTypeName(materialRangeTypeMap.get(projectRange.getMaterialTagType()));
        }
        List<MaterialListDTO> materialListDTOList = new ArrayList<>();
        List<MaterialListDTO> spiltMaterialListDTOList = new ArrayList<>();
        // Tags, materials and series all go into one list, so the exported column mixes the three
        // kinds in that order.
        if (CollUtil.isNotEmpty(itemRange.getMaterialTag())) {
            materialListDTOList.addAll(itemRange.getMaterialTag().stream().map(tagMap::get).filter(Objects::nonNull).collect(Collectors.toList()));
        } else if (CollUtil.isNotEmpty(projectRange.getMaterialTag())) {
            materialListDTOList.addAll(projectRange.getMaterialTag().stream().map(tagMap::get).filter(Objects::nonNull).collect(Collectors.toList()));
        }
        if (CollUtil.isNotEmpty(itemRange.getMaterialRange())) {
            materialListDTOList.addAll(itemRange.getMaterialRange().stream().map(materialMap::get).filter(Objects::nonNull).collect(Collectors.toList()));
        } else if (CollUtil.isNotEmpty(projectRange.getMaterialRange())) {
            materialListDTOList.addAll(projectRange.getMaterialRange().stream().map(materialMap::get).filter(Objects::nonNull).collect(Collectors.toList()));
        }
        if (CollUtil.isNotEmpty(itemRange.getMaterialSeriesRange())) {
            materialListDTOList.addAll(itemRange.getMaterialSeriesRange().stream().map(materialSeriesMap::get).filter(Objects::nonNull).collect(Collectors.toList()));
        } else if (CollUtil.isNotEmpty(projectRange.getMaterialSeriesRange())) {
            materialListDTOList.addAll(projectRange.getMaterialSeriesRange().stream().map(materialSeriesMap::get).filter(Objects::nonNull).collect(Collectors.toList()));
        }
        if (CollUtil.isNotEmpty(materialListDTOList)) {
            // Duplicate entries are removed by MaterialListDTO equality before joining. Each entry
            // appears as "code(name)", for example "A01(name),A02(name)".
            vo.setMaterialRangeName(materialListDTOList.stream().distinct().map(item -> item.getCode() + "(" + item.getName() + ")").collect(Collectors.joining(",")));
        }
        // The split columns come from the export row itself, not from the ranges, so they need no
        // item or project fallback.
        if (CollUtil.isNotEmpty(vo.getSplitMaterialSeriesRange())) {
            spiltMaterialListDTOList.addAll(vo.getSplitMaterialSeriesRange().stream().map(materialSeriesMap::get).filter(Objects::nonNull).collect(Collectors.toList()));
        }
        if (CollUtil.isNotEmpty(vo.getSplitMaterialRange())) {
            spiltMaterialListDTOList.addAll(vo.getSplitMaterialRange().stream().map(materialMap::get).filter(Objects::nonNull).collect(Collectors.toList()));
        }
        if (CollUtil.isNotEmpty(vo.getSplitMaterialTag())) {
            spiltMaterialListDTOList.addAll(vo.getSplitMaterialTag().stream().map(tagMap::get).filter(Objects::nonNull).collect(Collectors.toList()));
        }
        if (CollUtil.isNotEmpty(spiltMaterialListDTOList)) {
            vo.setSplitMaterialRangeCodeAndName(spiltMaterialListDTOList.stream().distinct().map(item -> item.getCode() + "(" + item.getName() + ")").collect(Collectors.joining(",")));
        }
    }

    /**
     * Fills the account group, channel and hierarchy columns. Each one uses the item range's codes
     * when present and otherwise the project default codes. Codes with no known name are dropped
     * from the joined text.
     */
    private void handleAccountRange(ProjectApprovalListExportVO vo, ProjectRange itemRange, ProjectRange projectRange, Map<String, String> accountGrounpMap, Map<String, String> channelMap, Map<String, String> hierarchyMap) {
        if (CollUtil.isNotEmpty(itemRange.getAccountGroupRange())) {
            vo.setAccountGroupRangeName(itemRange.getAccountGroupRange().stream().map(accountGrounpMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        } else if (CollUtil.isNotEmpty(projectRange.getAccountGroupRange())) {
            vo.setAccountGroupRangeName(projectRange.getAccountGroupRange().stream().map(accountGrounpMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        }
        if (CollUtil.isNotEmpty(itemRange.getChannelRange())) {
            vo.setChannelRangeName(itemRange.getChannelRange().stream().map(channelMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        } else if (CollUtil.isNotEmpty(projectRange.getChannelRange())) {
            vo.setChannelRangeName(projectRange.getChannelRange().stream().map(channelMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        }
        if (CollUtil.isNotEmpty(itemRange.getHierarchyRange())) {
            vo.setHierarchyRangeName(itemRange.getHierarchyRange().stream().map(hierarchyMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        } else if (CollUtil.isNotEmpty(projectRange.getHierarchyRange())) {
            vo.setHierarchyRangeName(projectRange.getHierarchyRange().stream().map(hierarchyMap::get).filter(Objects::nonNull).collect(Collectors.joining(",")));
        }
    }

}
