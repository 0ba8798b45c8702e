package com.renrelin.sip.tpm.activity.domain.project.service;
import cn.hutool.core.collection.CollUtil;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.client.ProjectThemeClient;
import com.renrelin.sip.dataCenter.dto.DistributorDataQueryDTO;
import com.renrelin.sip.dataCenter.dto.SeriesQueryDTO;
import com.renrelin.sip.dataCenter.enums.MaterialScopeTabEnum;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.ActivityMetadataVO;
import com.renrelin.sip.dataCenter.vo.ChannelVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.ProjectThemeVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityBudgetOccupyTs;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitOccupy;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemHierarchyMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemDTO;
import com.renrelin.sip.tpm.activity.dto.query.ProjectListQuery;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectPageListVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;

import jakarta.annotation.Resource;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import org.springframework.stereotype.Service;

@Service
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo>
        implements ProjectService {

    @Resource
    private DictUtil dictUtil;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private MaterialSeriesClient materialSeriesClient;
    @Resource
    private MaterialRelatedClient materialRelatedClient;
    @Resource
    private ProjectItemHierarchyMapper projectItemHierarchyMapper;
    @Resource
    private ProjectThemeClient projectThemeClient;
    @Resource
    private BusinessZoneProperties businessZoneProperties;
    private void checkProjectActivity(List<ActivityBudgetOccupyTs> activityBudgetOccupyTs, ProjectFullDTO dto, List<ProjectItemSplitOccupy> occupies) {
        // The .get() calls need at least one occupy record, so callers must pass a non-empty list;
        // an empty one throws NoSuchElementException before any rule is checked.
        LocalDate min = activityBudgetOccupyTs.stream().min(Comparator.comparing(ActivityBudgetOccupyTs::getExpenseStartDate)).map(ActivityBudgetOccupyTs::getExpenseStartDate).get();
        // isBefore is strict, so an earliest activity start equal to the project start passes.
        // Only an activity starting before the project start is rejected.
        Asserts.fail(min.isBefore(dto.getProjectInfo().getProjectStartDate()), "方案开始时间需要小于已占用活动的开始时间");
        LocalDate max = activityBudgetOccupyTs.stream().max(Comparator.comparing(ActivityBudgetOccupyTs::getExpenseEndDate)).map(ActivityBudgetOccupyTs::getExpenseEndDate).get();
        // Same rule for the end: an activity may end on the project end date, but not after it.
        Asserts.fail(max.isAfter(dto.getProjectInfo().getProjectEndDate()), "方案结束时间需要大于已占用活动的结束时间");
        // Occupies are grouped by project item code. Items with no occupy are skipped below, so
        // newly added or unused items are not checked.
        Map<String, List<ProjectItemSplitOccupy>> map = occupies.stream().collect(Collectors.groupingBy(ProjectItemSplitOccupy::getProjectItemCode));
        for (ProjectItemDTO itemDTO : dto.getItemDto()) {
            List<ProjectItemSplitOccupy> occupies1 = map.get(itemDTO.getItemCode());
            if (CollUtil.isEmpty(occupies1)) {
                continue;
            }
            final List<String> occupySplitRowNum = occupies1.stream().map(ProjectItemSplitOccupy::getSplitRowNum).collect(Collectors.toList());
            // Removing split rows is only blocked when a removed row's split row number is among
            // those already occupied for this item.
            if (CollUtil.isNotEmpty(itemDTO.getSplitDeletedIds()) && CollUtil.isNotEmpty(occupySplitRowNum)) {
                List<String> deleteSplitRowNums = projectItemHierarchyMapper.selectBatchIds(itemDTO.getSplitDeletedIds()).stream().map(ProjectItemHierarchy::getSplitRowNum).collect(Collectors.toList());
                Asserts.fail(deleteSplitRowNums.stream().anyMatch(occupySplitRowNum::contains), MessageFormat.format(I18nUtil.getMessage("条款: {0}存在已发生占用的拆分被删除, 请检查"), itemDTO.getItemCode()));
            }

            // An activity line is matched by joining the activity code and the activity item code
            // into one string; for example "A01" and "I02" give "A01I02". The same join is used in
            // the filter below, so both sides must build the key the same way.
            List<String> list = occupies1.stream().map(item -> item.getActivityCode() + item.getActivityItemCode()).distinct().collect(Collectors.toList());
            List<ActivityBudgetOccupyTs> collect = activityBudgetOccupyTs.stream().filter(item -> list.contains(item.getActivityCode() + item.getActivityItemCode())).collect(Collectors.toList());

            if (CollUtil.isNotEmpty(collect)) {
                // 时间范围检验
                collect.forEach(item -> Asserts.fail(item.getExpenseStartDate().isBefore(itemDTO.getStartDate()) || item.getExpenseEndDate().isAfter(itemDTO.getEndDate()), MessageFormat.format(I18nUtil.getMessage("活动：{0}，条款：{1}， 条款时间范围与已占用活动的时间范围不匹配，请检查"), item.getActivityCode(), item.getActivityItemCode())));
                List<String> activityPaymentList = collect.stream().flatMap(item -> item.getPaymentMethod().stream()).distinct().collect(Collectors.toList());
                if (CollUtil.isNotEmpty(activityPaymentList)) {
                    // Each payment method used by an occupying activity must still be in the
                    // item's payment types. Only the first missing one is named in the message.
                    List<String> notInPayment = activityPaymentList.stream().filter(item -> !itemDTO.getPaymentType().contains(item)).collect(Collectors.toList());
                    if (CollUtil.isNotEmpty(notInPayment)) {
                        Map<String, String> paymentMap = dictUtil.getValueNameMap("payment_method");
                        Asserts.fail(true, MessageFormat.format(I18nUtil.getMessage("支付方式：{0}已经被活动占用，不能删除"), paymentMap.get(notInPayment.get(0))));
                    }
                }
                List<String> activitySoltToList = collect.stream().map(ActivityBudgetOccupyTs::getSoldToCode).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
                if (CollUtil.isNotEmpty(activitySoltToList)) {
                    DistributorDataQueryDTO distributorDataQueryDTO = new DistributorDataQueryDTO();
                    // Empty ranges are sent as null rather than as empty lists. A sold-to code is
                    // kept if the distributor query built from the item's current ranges still
                    // returns it.
                    distributorDataQueryDTO.setChannelCodes(CollUtil.isNotEmpty(itemDTO.getChannelRange()) ? itemDTO.getChannelRange() : null);
                    distributorDataQueryDTO.setSoldToCodeList(CollUtil.isNotEmpty(itemDTO.getSoldToRange()) ? itemDTO.getSoldToRange() : null);
                    distributorDataQueryDTO.setDistributorTypes(CollUtil.isNotEmpty(itemDTO.getDistributorTypeRange()) ? itemDTO.getDistributorTypeRange() : null);
                    if (CollUtil.isNotEmpty(itemDTO.getHierarchyRange())) {
                        // The hierarchy range is widened to its child hierarchies before querying,
                        // so a sold-to under a child of a selected hierarchy still counts as
                        // covered.
                        List<HierarchyVO> data = FeignUtil.data(customerRelatedClient.getHierarchyVOChildList(itemDTO.getHierarchyRange(), null));
                        List<String> hierarchyList = data.stream().map(HierarchyVO::getHierarchyCode).collect(Collectors.toList());
                        distributorDataQueryDTO.setHierarchyCodes(hierarchyList);
                    }
                    List<ActivityMetadataVO> vos = FeignUtil.data(customerRelatedClient.distributorData(distributorDataQueryDTO));
                    List<String> soldList = vos.stream().map(item -> item.getSoldToCode()).collect(Collectors.toList());
                    List<String> notInSoldTo = activitySoltToList.stream().filter(item -> !soldList.contains(item)).collect(Collectors.toList());
                    if (CollUtil.isNotEmpty(notInSoldTo)) {
                        // The message lists the names of all sold-to codes that fall outside the
                        // item's scope, not just the first.
                        Map<String, String> data = FeignUtil.data(customerRelatedClient.getSoldToCodeNameMap(notInSoldTo));
                        Asserts.fail(true, MessageFormat.format(I18nUtil.getMessage("售达方：{0}已经被活动占用，不能删除"), data.values()));
                    }
                }
                List<String> activityCustomerGroupList = collect.stream().filter(item -> StringUtils.isNotBlank(item.getAccountGroupCode())).map(ActivityBudgetOccupyTs::getAccountGroupCode).distinct().collect(Collectors.toList());
                if (CollUtil.isNotEmpty(activityCustomerGroupList)) {
                    List<String> notInCustomerGroup = activityCustomerGroupList.stream().filter(item -> !itemDTO.getAccountGroupRange().contains(item)).collect(Collectors.toList());
                    if (CollUtil.isNotEmpty(notInCustomerGroup)) {
                        Map<String, String> data = FeignUtil.data(customerRelatedClient.getAccountGroupCodeNameMap(notInCustomerGroup));
                        Asserts.fail(true, MessageFormat.format(I18nUtil.getMessage("客户组：{0}已经被活动占用，不能删除"), data.values()));
                    }
                }
                List<String> activityChannelList = collect.stream().map(ActivityBudgetOccupyTs::getChannelCode).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
                if (CollUtil.isNotEmpty(activityChannelList)) {
                    // The channel range is expanded to child channels, so an activity on a
                    // sub-channel of a kept channel is still accepted.
                    List<String> projectChannelList = FeignUtil.<List<ChannelVO>>data(customerRelatedClient.getChildDataByCodeAndLevel(itemDTO.getChannelRange(), null)).stream().map(ChannelVO::getChannelCode).collect(Collectors.toList());
                    List<String> notInChannel = activityChannelList.stream().filter(item -> !projectChannelList.contains(item)).collect(Collectors.toList());
                    if (CollUtil.isNotEmpty(notInChannel)) {
                        List<ChannelVO> data = FeignUtil.data(customerRelatedClient.getChannelListByCodes(notInChannel));
                        Asserts.fail(true, MessageFormat.format(I18nUtil.getMessage("渠道：{0}已经被活动占用，不能删除"), data.stream().map(ChannelVO::getChannelLocalName).collect(Collectors.toList())));
                    }
                }
                List<String> materialScopeTabList = Arrays.stream(MaterialScopeTabEnum.values()).map(item -> item.code).collect(Collectors.toList());
                // A material scope type set on the item overrides the project-level one; the
                // project value is used only when the item has none.
                String materialTagType = Optional.ofNullable(itemDTO.getMaterialTagType()).orElse(dto.getProjectInfo().getMaterialTagType());
                if (materialTagType.equals(MaterialScopeTabEnum.SKU.code)) {
                    // SKU
                    List<String> activityMaterialList = collect.stream().map(ActivityBudgetOccupyTs::getMaterialCode).filter(StringUtils::isNotBlank).collect(Collectors.toList());
                    if (CollUtil.isNotEmpty(activityMaterialList)) {
                        List<String> notInMaterial = activityMaterialList.stream().filter(item -> !itemDTO.getMaterialRange().contains(item)).collect(Collectors.toList());
                        if (CollUtil.isNotEmpty(notInMaterial)) {
                            List<MaterialVO> data = FeignUtil.data(materialRelatedClient.queryListByCodes(notInMaterial));
                            Asserts.fail(true, MessageFormat.format(I18nUtil.getMessage("产品：{0}已经被活动占用，不能删除"), data.stream().map(MaterialVO::getMaterialLocalName).collect(Collectors.toList())));
                        }
                    }
                } else if (materialTagType.equals(MaterialScopeTabEnum.TAG.code)) {
                    // 产品标签
                    List<String> activityTagList = collect.stream().map(ActivityBudgetOccupyTs::getMaterialTagCode).filter(StringUtils::isNotBlank).collect(Collectors.toList());
                    if (CollUtil.isNotEmpty(activityTagList)) {
                        // Activity tag codes are held as strings, while the item's tags are Long
                        // values. A tag code that is not numeric throws NumberFormatException
                        // here.
                        List<String> notInTag = activityTagList.stream().filter(item -> !itemDTO.getMaterialTag().contains(Long.parseLong(item))).collect(Collectors.toList());
                        Asserts.fail(CollUtil.isNotEmpty(notInTag), MessageFormat.format(I18nUtil.getMessage("产品标签：{0}已经被活动占用，不能删除"), notInTag));
                    }
                } else if (!materialScopeTabList.contains(materialTagType)) {
                    /// 产品系列
                    List<String> activityMaterialSeriesList = collect.stream().map(ActivityBudgetOccupyTs::getMaterialSeriesCode).filter(StringUtils::isNotBlank).collect(Collectors.toList());
                    if (CollUtil.isNotEmpty(activityMaterialSeriesList)) {
                        // The series range is expanded to child series before comparing, so
                        // occupied sub-series of a kept series pass.
                        List<String> list1 = FeignUtil.<List<MaterialSeriesVO>>data(materialSeriesClient.getChildDataByCodeAndLevel(itemDTO.getMaterialSeriesRange(), null)).stream().map(MaterialSeriesVO::getCode).collect(Collectors.toList());
                        List<String> notInMaterialSeries = activityMaterialSeriesList.stream().filter(item -> !list1.contains(item)).collect(Collectors.toList());
                        if (CollUtil.isNotEmpty(notInMaterialSeries)) {
                            SeriesQueryDTO seriesQueryDTO = new SeriesQueryDTO();
                            seriesQueryDTO.setCodeList(notInMaterialSeries);
                            List<MaterialSeriesVO> data = FeignUtil.data(materialSeriesClient.query(seriesQueryDTO));
                            Asserts.fail(true, MessageFormat.format(I18nUtil.getMessage("产品系列：{0}已经被活动占用，不能删除"), data.stream().map(MaterialSeriesVO::getName).collect(Collectors.toList())));
                        }
                    }
                }

            }
        }
    }

    /**
     * Returns true when any two item date ranges overlap. Ranges are sorted by start date with
     * null starts first, and each one is compared with the one just before it.
     */
    public static boolean hasOverlap(List<ProjectItemDTO> intervals) {
        List<ProjectItemDTO> sortedIntervals = intervals.stream().sorted(Comparator.comparing(ProjectItemDTO::getStartDate, Comparator.nullsFirst(Comparator.naturalOrder()))).collect(Collectors.toList());//先排序

        for (int i = 1; i < sortedIntervals.size(); i++) {
            ProjectItemDTO currentInterval = sortedIntervals.get(i);
            ProjectItemDTO previousInterval = sortedIntervals.get(i - 1);

            // 如果当前区间的开始时间在前一个区间的结束时间之后，则可以认为没有重叠，继续检查下一个区间
            if (!currentInterval.getStartDate().isAfter(previousInterval.getEndDate())) {
                // 否则，存在时间重叠，返回true
                return true;
            }
        }

        // 遍历完所有区间都没有发现重叠部分，所以没有时间交叉
        return false;
    }

    @Override
    public IPage<ProjectPageListVO> pageList(ProjectListQuery query) {
        // The token user is resolved with the requested business zones. Its user id is then put
        // into the query, so the listing is scoped to that user.
        TokenUser tokenUser = getTokenUserWithBuIdList(query.getBusinessZoneIdList());
        Page<ProjectInfo> page = MybatisPlusUtil.startPage(query);
        query.setUserId(tokenUser.getUserId());
        Page<ProjectInfo> projectInfoPage = getBaseMapper().selectInfoPage(page, query, null);
        // With no rows, the method returns early and skips the theme lookup and the name maps;
        // every lookup argument passed is null.
        if (projectInfoPage.getTotal() == 0) {
            return projectInfoPage.convert(item -> item.toVo(null, null, null, null, null));
        }
        List<ProjectThemeVO> data = FeignUtil.data(projectThemeClient.getList(projectInfoPage.getRecords().stream().map(ProjectInfo::getProjectTheme).collect(Collectors.toList())));
        // If a theme code appears twice, the first name is kept, so duplicates never make toMap
        // throw.
        Map<String, String> projectTopicsMap = data.stream().collect(Collectors.toMap(ProjectThemeVO::getCode, ProjectThemeVO::getName, (v1,v2)->v1));
        Map<String, String> activityTypeNameMap = buildActivityTypeNameMap(projectInfoPage.getRecords());
        // The status code-to-message map comes from the enum. Codes not in the enum get no name.
        Map<String, String> statusMap = Arrays.stream(ProjectStatusEnum.values()).collect(Collectors.toMap(ProjectStatusEnum::getCode, ProjectStatusEnum::getMessage,(v1,v2)->v1));
        return projectInfoPage.convert(item -> {
            // The last argument tells the VO whether the current user created the project.
            ProjectPageListVO vo = item.toVoV2(statusMap, projectTopicsMap, activityTypeNameMap, tokenUser.getUserId().equals(item.getCreatedUserId()));
            vo.setBusinessZoneId(item.getBusinessZoneId());
            if(vo.getBusinessZoneId() != null){
                // The business zone name comes from configured properties. A zone id missing from
                // that map gives a null name.
                vo.setBusinessZoneName(businessZoneProperties.getBuNameMap().get(vo.getBusinessZoneId()));
            }
            return vo;
        });
    }

}
