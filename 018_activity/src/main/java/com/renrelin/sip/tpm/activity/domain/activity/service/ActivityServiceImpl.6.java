package com.renrelin.sip.tpm.activity.domain.activity.service;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.json.JSONUtil;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.feign.ActivityClosureClient;
import com.renrelin.sip.closure.vo.ActivityClosureListVO;
import com.renrelin.sip.closure.vo.ClosureActivityRuleSettingVO;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.dto.SeriesQueryDTO;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.model.BaseVO;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.application.ActivityDataSupportService;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.entity.ActivityFinancialAccrual;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.repository.ActivityFinancialAccrualSplitMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemStore;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemStoreMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectService;
import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemStoreDTO;
import com.renrelin.sip.tpm.activity.dto.CodeNameDTO;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.enums.ClosureStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityInfoVO;
import com.renrelin.sip.tpm.activity.vo.ActivityItemVO;
import com.renrelin.sip.tpm.activity.vo.ActivityVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportMechanismVO;
import com.renrelin.sip.tpm.activity.vo.ProjectMaterialVO;
import com.renrelin.sip.tpm.activity.vo.ProjectTagVO;
import com.renrelin.sip.tpm.activity.vo.TsSplitByDateVO;
import com.renrelin.sip.tpm.budget.utils.BigDecimalUtil;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class ActivityServiceImpl extends MyBaseService<ActivityInfoMapper, ActivityInfo> implements ActivityService {

    @Resource
    private ActivityItemMapper activityItemMapper;

    @Resource
    private ActivityItemStoreMapper activityItemStoreMapper;

    @Resource
    private ActivityFinancialAccrualSplitMapper activityFinancialAccrualSplitMapper;

    @Resource
    private CustomerRelatedClient customerRelatedClient;

    @Resource
    private MaterialRelatedClient materialRelatedClient;

    @Resource
    private DictUtil dictUtil;

    @Resource
    private SysClient sysClient;
    @Resource
    private ProjectService projectService;

    @Resource
    private MaterialSeriesClient materialSeriesClient;

    @Resource
    ActivityDataSupportService activityDataSupportService;

    @Resource
    private ActivityClosureClient activityClosureClient;

    @Resource
    private BusinessZoneProperties businessZoneProperties;


    @Resource
    private ActivitySettingService settingService;




    @Override
    public ActivityVO getActivityById(Long activityId) {

        ActivityVO activityVO = new ActivityVO();

        ActivityInfo activityInfo = this.baseMapper.selectById(activityId);
        if (activityInfo != null) {
            // The activity's business zone is put into the service context before the remote calls
            // that follow.
            ServiceContext.getContext().set("readBusinessZoneIds", activityInfo.getBusinessZoneId());
        }
        // A non-null itemInfo marks the activity as temporary. Its items and stores are then read
        // from itemInfo instead of the item and store tables.
        Boolean isTemporary = activityInfo.getItemInfo() != null;

        //查询可"申请金额"展示的部门集合
        List<String> hierarchyChainCodes = sysClient.getHierarchyChainCodes(Arrays.asList("4020103"), getTokenUser().getUserId()).getData();
        //查询可"关闭"的部门集合
        List<String> closedBtnDeptCodes = sysClient.getInitDeptCodes(Arrays.asList("4020104"), getTokenUser().getUserId()).getData();
        //查询可"结案"的部门集合
        List<String> conclusionBtnDeptCodes = sysClient.getInitDeptCodes(Arrays.asList("4020107"), getTokenUser().getUserId()).getData();

        //查询门店信息(当activityInfo信息为新增时，查询前端传入的门店信息，否则查询数据库中的门店信息)
        List<ActivityItemStore> activityItemStoresList = new ArrayList<>();
        List<ActivityItem> activityItemList;
        if (Boolean.TRUE.equals(isTemporary)) {
            activityItemList = new ArrayList<>();
            List<ActivityItemDTO> activityItemDTOList = activityInfo.getItemInfo().getActivityItemList();
            if (CollUtil.isNotEmpty(activityItemDTOList)) {
                int i = 1;
                for (ActivityItemDTO activityItemDTO : activityItemDTOList
                ) {
                    // Temporary items get an id here so the store rows built below can point at it
                    // through activityItemId. Without it the stores of new items could not be
                    // grouped back to their item.
                    if (activityItemDTO.getId() == null) {
                        activityItemDTO.setId(IdWorker.getId());
                    }
                    ActivityItem activityItem = new ActivityItem(activityItemDTO);
                    if (StringUtils.isBlank(activityItem.getActivityItemCode())) {
                        // A blank item code is built from the activity code plus the item's
                        // 1-based position padded to three digits, e.g. activity code "A100" and
                        // the second item give "A100-002". The counter advances for every item,
                        // including those that keep their own code, so generated numbers follow
                        // list position.
                        activityItem.setActivityItemCode(MessageFormat.format("{0}-{1,number,#000}", activityInfo.getActivityCode(), i));
                    }
                    i++;
                    activityItemList.add(activityItem);
                }

                // Each temporary item can yield one whole-item store row (totalOrSplit true) and
                // any number of per-store split rows (totalOrSplit false). The flag is what later
                // separates storeInfo from tsSplitByStoreList.
                activityItemStoresList = activityInfo.getItemInfo().getActivityItemList() == null ? new ArrayList<>()
                        : activityInfo.getItemInfo().getActivityItemList().stream()
                        .filter(item -> item.getStoreInfo() != null || item.getTsSplitByStoreList() != null)
                        .flatMap(item -> {
                            List<ActivityItemStore> itemStores = new ArrayList<>();
                            if (item.getStoreInfo() != null) {
                                ActivityItemStore itemStore = new ActivityItemStore(item.getStoreInfo());
                                itemStore.setTotalOrSplit(true);
                                itemStore.setActivityItemId(item.getId());
                                itemStores.add(itemStore);
                            }
                            if (CollUtil.isNotEmpty(item.getTsSplitByStoreList())) {
                                for (ActivityItemStoreDTO activityItemStoreDTO : item.getTsSplitByStoreList()) {
                                    ActivityItemStore tsSplitByStore = new ActivityItemStore(activityItemStoreDTO);
                                    tsSplitByStore.setTotalOrSplit(false);
                                    tsSplitByStore.setActivityItemId(item.getId());
                                    itemStores.add(tsSplitByStore);
                                }
                            }
                            return itemStores.stream();
                        })
                        .collect(Collectors.toList());
            }

        } else {
            activityItemList = activityItemMapper.selectByActivityId(activityId);
            activityItemStoresList = activityItemStoreMapper.selectByActivityId(activityId);
        }
        //申请金额展示的费用项
        List<ActivityItem> showActivityItemList = activityItemList;
        //绑定编辑皆为费用上的金额可以展示,不是费用上的隐藏
        if (Boolean.FALSE.equals(isTemporary)) {
            // For saved activities, only items whose hierarchy code chain starts with one of the
            // user's allowed chain codes are shown. An item whose hierarchy is not found is
            // hidden. Temporary activities skip this filter and show every item.
            List<String> hierarchyCodes = activityItemList.stream().map(ActivityItem::getHierarchyCode).distinct().collect(Collectors.toList());
            Map<String, HierarchyVO> collect = customerRelatedClient.getHierarchyByCodes(hierarchyCodes)
                    .getData().stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity(), (v1, v2) -> v1));
            //申请金额需要展示的费用项
            showActivityItemList = activityItemList.stream().filter(item -> {
                HierarchyVO hierarchyVO = collect.get(item.getHierarchyCode());
                if (hierarchyVO == null) {
                    return false;
                }
                for (String hierarchyChainCode : hierarchyChainCodes) {
                    if (hierarchyVO.getHierarchyCodeChain().startsWith(hierarchyChainCode)) {
                        return true;
                    }
                }
                return false;
            }).collect(Collectors.toList());
        }

        //ActivityItemId -> 门店信息
        Map<Long, List<ActivityItemStore>> activityItemStoresMap = activityItemStoresList.stream().collect(Collectors.groupingBy(ActivityItemStore::getActivityItemId));

        ActivityInfoVO activityInfoVO = new ActivityInfoVO();
        BeanUtils.copyProperties(activityInfo, activityInfoVO);
        activityInfoVO.setBusinessZoneName(businessZoneProperties.getBuNameMap().get(activityInfo.getBusinessZoneId()));
        activityVO.setActivityInfo(activityInfoVO);
        // The activity totals are exposed only when no item was hidden. Otherwise the apply and
        // forecast amounts are cleared, so the hidden items' share of the totals cannot be worked
        // out.
        if (activityItemList.size() == showActivityItemList.size()) {
            activityInfoVO.setIsShowApplyAmount(true);
        } else {
            activityInfoVO.setApplyAmountWithTax(null);
            activityInfoVO.setSalesForecastAmount(null);
            activityInfoVO.setIsShowApplyAmount(false);
        }
        //--是否展示关闭按钮
        if (CollUtil.isEmpty(closedBtnDeptCodes) || !Arrays.asList(ActivityStatusEnum.APPROVED.getCode(), ActivityStatusEnum.CONCLUDED.getCode()).contains(activityInfoVO.getStatus())) {
            activityInfoVO.setIsShowCloseBtn(false);
        } else {
            activityInfoVO.setIsShowCloseBtn(true);
        }
        //--是否展示结案按钮
        if (CollUtil.isEmpty(conclusionBtnDeptCodes) || !Objects.equals(ActivityStatusEnum.APPROVED.getCode(), activityInfoVO.getStatus())) {
            activityInfoVO.setIsShowClosureBtn(false);
        } else {
            activityInfoVO.setIsShowClosureBtn(true);
        }

        activityVO.getActivityInfo().setStatusName(ActivityStatusEnum.queryMsgByCode(activityVO.getActivityInfo().getStatus()));


        //查询所有门店信息
        List<String> storeCodeList = activityItemStoresList.stream().filter(item -> CollUtil.isNotEmpty(item.getStoreList()))
                .flatMap(item -> item.getStoreList().stream()).distinct().collect(Collectors.toList());
        Map<String, StoreVO> storeMap = new HashMap<>();
        if (CollUtil.isNotEmpty(storeCodeList)) {
            List<StoreVO> storeVOList = FeignUtil.data(customerRelatedClient.queryStoreNameByCodes(storeCodeList));
            // The remote lookups are keyed by code. On duplicate codes the first entry is kept.
            storeMap.putAll(storeVOList.stream().collect(Collectors.toMap(StoreVO::getStoreCode, Function.identity(), (v1, v2) -> v1)));
        }
        //查询所有的组织层级信息
        List<String> hierarchyCodeList = showActivityItemList.stream().map(ActivityItem::getHierarchyCode)
                .filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
        Map<String, String> hierarchyMap = new HashMap<>();
        if (CollUtil.isNotEmpty(hierarchyCodeList)) {
            List<HierarchyVO> hierarchyVOList = customerRelatedClient.getHierarchyByCodes(hierarchyCodeList).getData();
            hierarchyMap.putAll(hierarchyVOList.stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, HierarchyVO::getHierarchyName, (v1, v2) -> v1)));
        }

        //查询结案规则配置
        List<String> expenseAndChannelCodes = showActivityItemList.stream().filter(item -> StringUtils.isNotBlank(item.getExpenseTypeCode()) && StringUtils.isNotBlank(item.getChannelCode()))
                .map(item -> item.getExpenseTypeCode() + "&&" + item.getChannelCode()).distinct().collect(Collectors.toList());
        Map<String, ClosureActivityRuleSettingVO> stringClosureActivityRuleSettingVOMap = new HashMap<>();
        if (CollUtil.isNotEmpty(expenseAndChannelCodes)) {
            stringClosureActivityRuleSettingVOMap.putAll(activityDataSupportService.colsureRuleSetting(expenseAndChannelCodes));
        }

        //查询结案金额
        Map<String, ActivityClosureListVO> activityClosureListVOMap = new HashMap<>();
        List<ActivityFinancialAccrual> releaseAccrualList = new ArrayList<>();
        //费用项编码
        List<String> activityItemCodes = showActivityItemList.stream()
                .map(ActivityItem::getActivityItemCode).distinct().collect(Collectors.toList());
        if (CollUtil.isNotEmpty(activityItemCodes)) {
            List<ActivityClosureListVO> activityClosureListVOS = FeignUtil.data(activityClosureClient.getActivityClosureLog(activityInfo.getActivityCode(), activityItemCodes));
            // Closure records and released accruals are loaded only for activities that are not
            // cancelled. A cancelled activity therefore always falls into the no-record branch
            // below, with zero closure and zero residue.
            if (!ActivityStatusEnum.CANCEL.getCode().equals(activityInfo.getStatus())) {
                activityClosureListVOMap.putAll(activityClosureListVOS.stream()
                        .collect(Collectors.toMap(ActivityClosureListVO::getActivityItemCode, Function.identity(), (o1, o2) -> {
                            o1.setClosureWithTaxAmount(BigDecimalUtil.add(o1.getClosureWithTaxAmount(), o2.getClosureWithTaxAmount()));
                            o1.setClosureWithoutTaxAmount(BigDecimalUtil.add(o1.getClosureWithoutTaxAmount(), o2.getClosureWithoutTaxAmount()));
                            o1.setTaxAmount(BigDecimalUtil.add(o1.getTaxAmount(), o2.getTaxAmount()));
                            List<ActivityClosureListVO.SplitVO> activityClosureListSplitVOList = new ArrayList<>();
                            if (CollUtil.isNotEmpty(o1.getSplitList())) {
                                activityClosureListSplitVOList.addAll(o1.getSplitList());
                            }
                            if (CollUtil.isNotEmpty(o2.getSplitList())) {
                                activityClosureListSplitVOList.addAll(o2.getSplitList());
                            }
                            // Split lines from both records are merged by expense year-month,
                            // adding their amounts, and then sorted by year-month. For example,
                            // two 202401 lines of 100 and 50 become one 202401 line of 150.
                            Map<Integer, ActivityClosureListVO.SplitVO> collect1 = activityClosureListSplitVOList.stream()
                                    .collect(Collectors.toMap(ActivityClosureListVO.SplitVO::getExpenseYearMonth, Function.identity(), (t1, t2) -> {
                                        t1.setClosureWithTaxAmount(BigDecimalUtil.add(t1.getClosureWithTaxAmount(), t2.getClosureWithTaxAmount()));
                                        t1.setClosureWithoutTaxAmount(BigDecimalUtil.add(t1.getClosureWithoutTaxAmount(), t2.getClosureWithoutTaxAmount()));
                                        return t1;
                                    }));
                            o1.setSplitList(collect1.values().stream().sorted(Comparator.comparing(ActivityClosureListVO.SplitVO::getExpenseYearMonth)).collect(Collectors.toList()));
                            return o1;
                        })));
                releaseAccrualList.addAll(activityFinancialAccrualSplitMapper.queryReleaseAccrualListByActivityCode(List.of(activityInfo.getActivityCode())));
            }
        }


        //查询活动机制及字典配置信息
        Map<String, String> activityMechanism = settingService.getActivityMechanism().stream()
                .collect(Collectors.toMap(DataSupportMechanismVO::getActivityMechanismCode, DataSupportMechanismVO::getActivityMechanismName, (v1, v2) -> v1));
        Map<String, String> storeChannelMap = dictUtil.getValueNameMap("store_channel");
        Map<String, String> paymentMethodMap = dictUtil.getValueNameMap("payment_method");
        //商品范围商品编码
        List<String> materialRangeList = showActivityItemList.stream().filter(item -> item.getMaterialRange() != null)
                .flatMap(item -> item.getMaterialRange().stream()).distinct().collect(Collectors.toList());
        //商品范围活动标签
        List<Long> materialTagList = showActivityItemList.stream().filter(item -> item.getMaterialTag() != null)
                .flatMap(item -> item.getMaterialTag().stream()).distinct().collect(Collectors.toList());

        //商品范围系列
        List<String> materialSeriesRangeList = showActivityItemList.stream().filter(item -> item.getMaterialSeriesRange() != null)
                .flatMap(item -> item.getMaterialSeriesRange().stream()).distinct().collect(Collectors.toList());


        //商品范围活动标签信息
        Map<Long, ProjectTagVO> projectTagVOMap = new HashMap<>();
        if (CollUtil.isNotEmpty(materialTagList)) {
            // The same tag ids are passed as both arguments, and both company and personal tags
            // are merged into one map keyed by id.
            MaterialTagScopeVO materialTagScopeVO = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO(materialTagList, materialTagList)));
            List<TagVO> tagVOList = new ArrayList<>();
            if (materialTagScopeVO.getCompanyTagList() != null) {
                tagVOList.addAll(materialTagScopeVO.getCompanyTagList());
            }
            if (materialTagScopeVO.getPersonalTagList() != null) {
                tagVOList.addAll(materialTagScopeVO.getPersonalTagList());
            }
            List<ProjectTagVO> materialTagObjList = tagVOList.stream().map(tagVO -> {
                ProjectTagVO projectTagVO = new ProjectTagVO();
                projectTagVO.setId(tagVO.getId());
                projectTagVO.setTagName(tagVO.getTagName());
                return projectTagVO;
            }).collect(Collectors.toList());

            projectTagVOMap.putAll(materialTagObjList.stream().collect(Collectors.toMap(BaseVO::getId, Function.identity(), (o1, o2) -> o1)));
        }

        //商品范围商品编码信息
        Map<String, ProjectMaterialVO> projectMaterialVOMap = new HashMap<>();
        if (CollUtil.isNotEmpty(materialRangeList)) {
            MaterialQueryDTO dto = new MaterialQueryDTO();
            dto.nonPagination();
            dto.setMaterialCodeList(materialRangeList);
            List<MaterialVO> datas = FeignUtil.data(materialRelatedClient.materialList(dto)).getDatas();

            List<ProjectMaterialVO> voList = datas.stream().map(item -> {
                // Each material is turned into a project material through a JSON round trip, so
                // only fields with matching names are carried over.
                String jsonStr = JSONUtil.toJsonStr(item);

                return JSONUtil.toBean(jsonStr, ProjectMaterialVO.class);
            }).collect(Collectors.toList());

            projectMaterialVOMap.putAll(voList.stream().collect(Collectors.toMap(ProjectMaterialVO::getMaterialCode, Function.identity(), (o1, o2) -> o1)));
        }

        //商品范围商品系列信息
        Map<String, MaterialSeriesVO> materialSeriesVOMap = new HashMap<>();
        if (CollUtil.isNotEmpty(materialSeriesRangeList)) {
            materialSeriesVOMap.putAll(materialSeriesClient.query(new SeriesQueryDTO(materialSeriesRangeList)).getData().stream()
                    .collect(Collectors.toMap(MaterialSeriesVO::getCode, Function.identity(), (o1, o2) -> o1)));
        }

        //活动费用项
        List<ActivityItemVO> activityItemVOList = showActivityItemList.stream().map(item -> {
            ActivityItemVO baseItemVO = new ActivityItemVO();
            BeanUtils.copyProperties(item, baseItemVO);
            //设置商品信息
            setMaterialData(baseItemVO, projectTagVOMap, projectMaterialVOMap, materialSeriesVOMap);

            // An item counts as finally closed when its conclusion status is ALL or FINAL_PENDING.
            baseItemVO.setIsFinalClosure(Arrays.asList(ClosureStatusEnum.ALL.getCode(), ClosureStatusEnum.FINAL_PENDING.getCode()).contains(item.getConclusionStatus()));
            //是否关闭
            if (baseItemVO.getIsClose() == null) {
                baseItemVO.setIsClose(false);
            }
            // A closed item shows the fixed closed label. Otherwise the label comes from its
            // conclusion status.
            if (Boolean.TRUE.equals(baseItemVO.getIsClose())) {
                baseItemVO.setClosureOrCloseStatusName("已关闭");
            } else {
                baseItemVO.setClosureOrCloseStatusName(ClosureStatusEnum.getMessageByCode(item.getConclusionStatus()));
            }

            //配置的补充结案天数
            if (StringUtils.isNotBlank(item.getChannelCode()) && StringUtils.isNotBlank(item.getExpenseTypeCode())) {
                // The closure deadline is the expense end date plus the configured buffer days,
                // e.g. an end date of Jan 31 plus 15 days gives Feb 15. With no rule or no buffer,
                // the end date itself is used. The deadline is set only when both channel and
                // expense type are present.
                ClosureActivityRuleSettingVO closureActivityRuleSettingVO = stringClosureActivityRuleSettingVOMap.get(baseItemVO.getExpenseTypeCode() + "&&" + baseItemVO.getChannelCode());
                if (closureActivityRuleSettingVO != null && closureActivityRuleSettingVO.getBufferDays() != null && baseItemVO.getExpenseEndDate() != null) {
                    baseItemVO.setConclusionDeadlineDate(baseItemVO.getExpenseEndDate().plusDays(closureActivityRuleSettingVO.getBufferDays()));
                } else {
                    baseItemVO.setConclusionDeadlineDate(baseItemVO.getExpenseEndDate());
                }

            }

            ActivityClosureListVO activityClosureListVO = activityClosureListVOMap.get(item.getActivityItemCode());
            if (activityClosureListVO != null) {
                baseItemVO.setConclusionAmountWithoutTax(activityClosureListVO.getClosureWithoutTaxAmount());
                baseItemVO.setConclusionAmountWithTax(activityClosureListVO.getClosureWithTaxAmount());
                baseItemVO.setConclusionTax(activityClosureListVO.getTaxAmount());
                // The residue is the item amount minus the amount closed so far, e.g. 1000 - 300 =
                // 700. A negative result is clamped to zero further down.
                baseItemVO.setResidueConclusionAmountWithTax(baseItemVO.getAmountWithTax().subtract(activityClosureListVO.getClosureWithTaxAmount()));
                baseItemVO.setResidueConclusionAmountWithoutTax(baseItemVO.getAmountWithoutTax().subtract(activityClosureListVO.getClosureWithoutTaxAmount()));
            } else {
                //无结案记录时结案金额为0，取消的活动剩余结案金额也为0
                baseItemVO.setConclusionAmountWithoutTax(BigDecimal.ZERO);
                baseItemVO.setConclusionAmountWithTax(BigDecimal.ZERO);
                baseItemVO.setConclusionTax(BigDecimal.ZERO);
                // An item with no closure record still has its full amount left to close, unless
                // the activity is cancelled, in which case the residue is zero.
                baseItemVO.setResidueConclusionAmountWithTax(ActivityStatusEnum.CANCEL.getCode().equals(activityInfo.getStatus()) ? BigDecimal.ZERO : baseItemVO.getAmountWithTax());
                baseItemVO.setResidueConclusionAmountWithoutTax(ActivityStatusEnum.CANCEL.getCode().equals(activityInfo.getStatus()) ? BigDecimal.ZERO : baseItemVO.getAmountWithoutTax());
            }

            // Over-closure can make the residue negative. It is shown as zero.
            if (baseItemVO.getResidueConclusionAmountWithoutTax() != null && baseItemVO.getResidueConclusionAmountWithoutTax().compareTo(BigDecimal.ZERO) < 0) {
                baseItemVO.setResidueConclusionAmountWithoutTax(BigDecimal.ZERO);
            }
            if (baseItemVO.getResidueConclusionAmountWithTax() != null && baseItemVO.getResidueConclusionAmountWithTax().compareTo(BigDecimal.ZERO) < 0) {
                baseItemVO.setResidueConclusionAmountWithTax(BigDecimal.ZERO);
            }
            if (CollUtil.isNotEmpty(baseItemVO.getTsSplitByDate())) {
                List<TsSplitByDateVO> tsSplitByDateVOS = baseItemVO.getTsSplitByDate().stream().map(obj -> {
                    TsSplitByDateVO tsSplitByDateVO = new TsSplitByDateVO();
                    BeanUtils.copyProperties(obj, tsSplitByDateVO);
                    //设置已释放的计提金额
                    List<ActivityFinancialAccrual> collect1 = releaseAccrualList.stream().filter(accrual -> accrual.getActivityItemCode().equals(baseItemVO.getActivityItemCode()) &&
                                    accrual.getExpenseYearMonth().toString().equals(tsSplitByDateVO.getYearMonth()))
                            .collect(Collectors.toList());
                    if (CollUtil.isNotEmpty(collect1)) {
                        // Released accrual amounts are summed and then negated, so released
                        // amounts appear with the opposite sign of the stored plan amounts.
                        tsSplitByDateVO.setReleaseConclusionAmountWithTax(collect1.stream()
                                .map(ActivityFinancialAccrual::getPlanTsWithTax)
                                .reduce(BigDecimal.ZERO, (sum, next) -> BigDecimalUtil.add(sum, next)).negate());
                        tsSplitByDateVO.setReleaseConclusionAmountWithoutTax(collect1.stream()
                                .map(ActivityFinancialAccrual::getPlanTsWithoutTax)
                                .reduce(BigDecimal.ZERO, (sum, next) -> BigDecimalUtil.add(sum, next)).negate());
                    }
                    //设置结案金额
                    if (activityClosureListVO != null && CollUtil.isNotEmpty(activityClosureListVO.getSplitList())) {
                        // The closure split for a month is found by comparing the split's
                        // yearMonth with the integer year-month turned into a string.
                        ActivityClosureListVO.SplitVO splitVO1 = activityClosureListVO.getSplitList().stream()
                                .filter(splitVO -> tsSplitByDateVO.getYearMonth().equals("" + splitVO.getExpenseYearMonth())).findFirst().orElse(null);
                        if (splitVO1 != null) {
                            tsSplitByDateVO.setConclusionAmountWithTax(splitVO1.getClosureWithTaxAmount());
                            tsSplitByDateVO.setConclusionAmountWithoutTax(splitVO1.getClosureWithoutTaxAmount());
                        }
                    }

                    // A month with no closure split shows zero for both closure amounts. Only the
                    // taxed amount is checked, because both are always set together.
                    if (tsSplitByDateVO.getConclusionAmountWithTax() == null) {
                        tsSplitByDateVO.setConclusionAmountWithTax(BigDecimal.ZERO);
                        tsSplitByDateVO.setConclusionAmountWithoutTax(BigDecimal.ZERO);
                    }
                    // For a cancelled activity, every month's residue is forced to zero, matching
                    // the item-level rule.
                    if (ActivityStatusEnum.CANCEL.getCode().equals(activityInfo.getStatus())) {
                        tsSplitByDateVO.setResidueConclusionAmountWithoutTax(BigDecimal.ZERO);
                        tsSplitByDateVO.setResidueConclusionAmountWithTax(BigDecimal.ZERO);
                    }

                    return tsSplitByDateVO;

                }).collect(Collectors.toList());
                baseItemVO.setTsSplitByDateVOList(tsSplitByDateVOS);
            }

            if (StringUtils.isNotEmpty(baseItemVO.getHierarchyCode())) {
                baseItemVO.setHierarchyName(hierarchyMap.get(baseItemVO.getHierarchyCode()));
            }

            List<ActivityItemStore> activityItemStores = activityItemStoresMap.get(item.getId());
            if (CollUtil.isNotEmpty(activityItemStores)) {
                //按整项费用
                ActivityItemStoreDTO storeInfo = activityItemStores.stream()
                        .filter(ActivityItemStore::getTotalOrSplit).map(store -> {
                            ActivityItemStoreDTO activityItemStoreDTO = new ActivityItemStoreDTO();
                            BeanUtils.copyProperties(store, activityItemStoreDTO);
                            if (StringUtils.isNotBlank(store.getStoreChannel())) {
                                activityItemStoreDTO.setStoreChannelName(storeChannelMap.get(store.getStoreChannel()));
                            }
                            return activityItemStoreDTO;
                        }).findFirst().orElse(null);
                baseItemVO.setStoreInfo(storeInfo);

                //按门店拆分
                List<ActivityItemStoreDTO> tsSplitByStoreList = activityItemStores.stream()
                        .filter(store -> !store.getTotalOrSplit())
                        .map(store -> {
                            ActivityItemStoreDTO activityItemStoreDTO = new ActivityItemStoreDTO();
                            // A split row stands for a single store, so only the first code in its
                            // store list is used. A store missing from the lookup still yields a
                            // row, with an empty store name.
                            StoreVO storeVO = storeMap.get(store.getStoreList().get(0));
                            if (storeVO == null) {
                                storeVO = new StoreVO();
                            }
                            BeanUtils.copyProperties(store, activityItemStoreDTO);
                            activityItemStoreDTO.setStoreCode(store.getStoreList().get(0));
                            activityItemStoreDTO.setStoreName(storeVO.getStoreLocalName());
                            // Each store attribute list is shown only by its first entry's code
                            // and name.
                            if (CollUtil.isNotEmpty(store.getStoreRetailAttribute())) {
                                activityItemStoreDTO.setRetailAttribute(store.getStoreRetailAttribute().get(0).getCode());
                                activityItemStoreDTO.setRetailAttributeName(store.getStoreRetailAttribute().get(0).getName());
                            }
                            if (CollUtil.isNotEmpty(store.getStoreCityLevel())) {
                                activityItemStoreDTO.setCityLevel(store.getStoreCityLevel().get(0).getCode());
                                activityItemStoreDTO.setCityLevelName(store.getStoreCityLevel().get(0).getName());
                            }
                            if (CollUtil.isNotEmpty(store.getStoreAreaLevel())) {
                                activityItemStoreDTO.setAreaLevel(store.getStoreAreaLevel().get(0).getCode());
                                activityItemStoreDTO.setAreaLevelName(store.getStoreAreaLevel().get(0).getName());
                            }
                            if (CollUtil.isNotEmpty(store.getStoreLocationAttribute())) {
                                activityItemStoreDTO.setLocationAttribute(store.getStoreLocationAttribute().get(0).getCode());
                                activityItemStoreDTO.setLocationAttributeName(store.getStoreLocationAttribute().get(0).getName());
                            }
                            if (StringUtils.isNotBlank(store.getDisplayActivityMechanism())) {
                                activityItemStoreDTO.setDisplayActivityMechanismName(activityMechanism.get(store.getDisplayActivityMechanism()));
                            }
                            return activityItemStoreDTO;
                        }).collect(Collectors.toList());
                baseItemVO.setTsSplitByStoreList(tsSplitByStoreList);
            }

            //兑现方式（后缀为【%】）
            if (baseItemVO.getBrandSideRadio() != null) {
                baseItemVO.setBrandSideRadio(baseItemVO.getBrandSideRadio().multiply(BigDecimal.valueOf(100)));
            }
            if (baseItemVO.getCustomerRadio() != null) {
                baseItemVO.setCustomerRadio(baseItemVO.getCustomerRadio().multiply(BigDecimal.valueOf(100)));
            }

            if (baseItemVO.getPaymentCeiling() != null) {
                baseItemVO.setPaymentCeiling(baseItemVO.getPaymentCeiling().multiply(BigDecimal.valueOf(100)));
            }
            if (CollUtil.isNotEmpty(baseItemVO.getPaymentMethod())) {
                // Payment method codes are shown as their dictionary names joined by commas. A
                // code missing from the dictionary appears as "null".
                String paymentMethodName = baseItemVO.getPaymentMethod().stream().map(paymentMethodMap::get).collect(Collectors.joining(","));
                baseItemVO.setPaymentMethodName(paymentMethodName);
            }

            return baseItemVO;
        }).collect(Collectors.toList());

        activityVO.setActivityItemList(activityItemVOList);

        // The special-fund flag is copied only when the activity has a project code and that
        // project exists.
        if (StringUtils.isNotBlank(activityInfo.getProjectCode())) {
            ProjectInfo projectInfo = projectService.getProjectInfo(activityInfo.getProjectCode());
            if (projectInfo != null) {
                activityVO.getActivityInfo().setIsSpecialFund(projectInfo.getIsSpecialFund());
            }
        }

        return activityVO;
    }

}
