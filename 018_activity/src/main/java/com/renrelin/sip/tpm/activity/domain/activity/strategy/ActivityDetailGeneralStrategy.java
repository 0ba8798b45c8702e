/*
 * Checks a list of activities and their items against shared reference data and the rules of the
 * usable-project record, and works out an item's TS amount with and without tax. checkData submits
 * one pool task per activity. Every task reads the lookup maps held in the shared
 * ActivityCheckDataContainerDTO and appends error messages to its own activity and items, and
 * checkData blocks until all tasks have counted down. For each item the checks run in a fixed
 * order. skuEquals then picks the first project split row whose material scope covers the item,
 * and it may call the material services to expand series or tags. getTs derives TS as a percentage
 * of base GS or of sales forecast, spreads it over SKU split rows, and adds any rounding shortfall
 * to the first row.
 */
package com.renrelin.sip.tpm.activity.domain.activity.strategy;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.DcPaymentDto;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.enums.MaterialScopeTabEnum;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.ExpenseConditionVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.PaymentMethodVo;
import com.renrelin.sip.dataCenter.vo.ProductLevelVo;
import com.renrelin.sip.dataCenter.vo.ShipVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.dataCenter.vo.VendorVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.dto.ActivityCheckDataContainerDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityInfoDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemDTO;
import com.renrelin.sip.tpm.activity.dto.ActivityItemStoreDTO;
import com.renrelin.sip.tpm.activity.dto.CodeNameDTO;
import com.renrelin.sip.tpm.activity.dto.MaterialListDTO;
import com.renrelin.sip.tpm.activity.enums.MaterialSelectEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityCanUseProjectVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemHierarchySplitVO;
import com.renrelin.sip.tpm.activity.vo.SplitSkuInfoVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

/**
 * Spring registers this bean under the name "general". It supplies the general behaviour for the
 * activity detail checks and for the TS calculation.
 */
@Component("general")
@Slf4j
public class ActivityDetailGeneralStrategy extends ActivityDetailStrategy {
    /**
     * Pool that runs the per-activity validation tasks in checkData. Tasks run concurrently and
     * share only read access to the data container.
     */
    @Resource
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;
    /**
     * Used by skuEquals to expand a project split row's material series codes into their child
     * series, so they can be compared with the activity's series range.
     */
    @Resource
    private MaterialSeriesClient materialSeriesClient;


    /**
     * Validation never stops at the first failure: every check runs and appends to the item's
     * message list, so one item can collect several messages. Some checks also overwrite display
     * names (mechanism, account group, sold-to, vendor, ship-to, channel, material lists) from the
     * reference maps. With an empty activity list the latch starts at zero and the method returns
     * at once.
     */
    @Override
    public void checkData(List<ActivityDTO> activityDTOList,ActivityCheckDataContainerDTO dataContainerDTO) {
        // 用于等待所有任务完成
        int taskCount = activityDTOList.size();
        // Sized to the number of activities, because each submitted task counts down exactly once
        // in its finally block.
        CountDownLatch downLatch = new CountDownLatch(taskCount);
        log.info("开始校验数据，总任务数：{}", taskCount);
        // Each activity gets its own task. A task writes only to that activity's DTOs, so tasks do
        // not touch each other's message lists.
        for (ActivityDTO activityDTO : activityDTOList) {
            threadPoolTaskExecutor.execute(() -> {
                // Any exception inside one activity is caught below and turned into a message on
                // that activity. The other activities still finish, and the latch is still
                // released.
                try {
                    ActivityInfoDTO activityInfo = activityDTO.getActivityInfo();
                    String projectCode = activityInfo.getProjectCode();

                    // A date-back activity must give a reason. Without the flag, a blank reason is
                    // accepted.
                    if (Boolean.TRUE.equals(activityInfo.getIsDateBack()) && StringUtils.isBlank(activityInfo.getDateBackReason())) {
                        activityDTO.getActivityInfo().getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("dateBackReason")));
                    }
                    for (ActivityItemDTO itemDTO : activityDTO.getActivityItemList()) {
                        // A null expense type is reported here. Every later check that needs the
                        // expense is then skipped through its nonNull guard.
                        ExpenseVO expenseVO = dataContainerDTO.getExpenseMap().get(itemDTO.getExpenseTypeCode());
                        if (Objects.isNull(expenseVO)){
                            itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}错误"),
                                    I18nUtil.getMessage("expenseTypeCode")));
                        }
                        // The key is the plain concatenation of project code and expense type
                        // code, for example "P01" + "E02" gives "P01E02". The container map must
                        // be keyed the same way.
                        ActivityCanUseProjectVO canUseProjectVO = dataContainerDTO.getUseProjectMap().get(projectCode + itemDTO.getExpenseTypeCode());
                        // The item's mechanism must be one of the mechanism codes allowed by the
                        // expense type.
                        if (Objects.nonNull(expenseVO) && !expenseVO.getActivityMechanismCode().contains(itemDTO.getActivityMechanism())){
                            itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}错误"),
                                    I18nUtil.getMessage("activityMechanism")));
                        }
                        // A calculation type not offered by any of the expense's conditions is
                        // invalid. Only when that test passes, or when the expense is unknown, is
                        // a set calculation type further required to have a sales basis.
                        if (StringUtils.isNotBlank(itemDTO.getCalculationType()) && Objects.nonNull(expenseVO)
                                && !expenseVO.getExpenseConditionList().stream().map(ExpenseConditionVO::getCalculationType)
                                .collect(Collectors.toList()).contains(itemDTO.getCalculationType())){
                            itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}错误"),
                                    I18nUtil.getMessage("calculationType")));
                        }else if (StringUtils.isNotBlank(itemDTO.getCalculationType())
                                && StringUtils.isBlank(itemDTO.getCalcSalesBasis())) {
                            itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"),
                                    I18nUtil.getMessage("calcSalesBasis")));
                        }

                        // The name is replaced from the mechanism map when the code is known.
                        // Otherwise the name the item arrived with is kept.
                        itemDTO.setActivityMechanismName(dataContainerDTO.getActivityMechanismMap().getOrDefault(itemDTO.getActivityMechanism(), itemDTO.getActivityMechanismName()));
                        boolean accountGroupNotBlank = StringUtils.isNotBlank(itemDTO.getAccountGroupCode());
                        // An unknown non-blank code is reported as invalid. Otherwise a non-empty
                        // project range must contain the code, so a blank account group still
                        // fails when the project restricts the range.
                        if (accountGroupNotBlank && !dataContainerDTO.getAccountGroupDataMap().containsKey(itemDTO.getAccountGroupCode())) {
                            itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}错误"),
                                    I18nUtil.getMessage("accountGroupCode")));
                        }else if (CollUtil.isNotEmpty(canUseProjectVO.getAccountGroupRange()) && !canUseProjectVO.getAccountGroupRange().contains(itemDTO.getAccountGroupCode())) {
                            itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"),
                                    I18nUtil.getMessage("accountGroupCode")));
                        }
                        // Same fallback as the mechanism name: it uses the mapped name, or else
                        // keeps the incoming one.
                        itemDTO.setAccountGroupName(dataContainerDTO.getAccountGroupDataMap().getOrDefault(itemDTO.getAccountGroupCode(), itemDTO.getAccountGroupName()));

                        boolean soldToNotBlank = StringUtils.isNotBlank(itemDTO.getSoldToCode());
                        boolean channelNotBlank = StringUtils.isNotBlank(itemDTO.getChannelCode());
                        //经销商和KA体系是否有关联关系,是否高于方案渠道范围，KA系统/平台数据
                        if (soldToNotBlank) {
                            // The relation checks in the final branch run only for a sold-to that
                            // is both known and inside the project's sold-to range.
                            if (!dataContainerDTO.getSoldToDataMap().containsKey(itemDTO.getSoldToCode())) {
                                itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}错误"),
                                        I18nUtil.getMessage("soldToCode")));
                            }else if (CollUtil.isNotEmpty(canUseProjectVO.getSoldToRange()) && !canUseProjectVO.getSoldToRange().contains(itemDTO.getSoldToCode())) {
                                itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"),
                                        I18nUtil.getMessage("soldToCode")));
                            }else {
                                // The customer's cost center must equal the item's. Account group
                                // and channel are compared only when the item supplies them. The
                                // sold-to name is filled whether or not these relations match.
                                CustomerVO customerVO = dataContainerDTO.getSoldToDataMap().getOrDefault(itemDTO.getSoldToCode(),new CustomerVO());
                                if (!StringUtils.equals(customerVO.getCostCenter(),itemDTO.getCostCenterCode())){
                                    itemDTO.getMessageList().add(I18nUtil.getMessage("经销商和成本中心没有关联关系"));
                                }
                                if(accountGroupNotBlank&&!StringUtils.equals(customerVO.getAccountGroupCode(),itemDTO.getAccountGroupCode())){
                                    itemDTO.getMessageList().add(I18nUtil.getMessage("经销商和KA系统/平台没有关联关系"));
                                }
                                if(channelNotBlank&&!StringUtils.equals(customerVO.getChannelCode(),itemDTO.getChannelCode())){
                                    itemDTO.getMessageList().add(I18nUtil.getMessage("经销商和渠道没有关联关系"));
                                }
                                itemDTO.setSoldToName(customerVO.getSoldToLocalName());
                            }
                        }

                        //			方案是否有该组织层级的有效拆分
                        if (StringUtils.isNotBlank(itemDTO.getHierarchyCode())) {
                            // The hierarchy code must be one the project has a valid split for.
                            // The existence of the code itself is checked again further down
                            // against the hierarchy map.
                            List<String> splitHierarchyCodes = canUseProjectVO.getSplitHierarchyCodes();
                            if (!splitHierarchyCodes.contains(itemDTO.getHierarchyCode())) {
                                itemDTO.getMessageList().add(I18nUtil.getMessage("方案没有该组织层级的有效拆分"));
                            }
                            //	售达方是否和组织有关联
                            if (StringUtils.isNotBlank(itemDTO.getSoldToCode())) {
                                // A sold-to with no recorded chains gets an empty list, so any
                                // hierarchy code then fails the relation test.
                                List<String> hierarchyChains = dataContainerDTO.getSoldToAndHierarchyChainMap().getOrDefault(itemDTO.getSoldToCode(), List.of());
                                // This is a substring test on each chain string. A chain counts if
                                // its text includes the hierarchy code anywhere.
                                String traversalCollection = hierarchyChains.stream().filter(v -> v.contains(itemDTO.getHierarchyCode())).findFirst().orElse(null);
                                if (traversalCollection == null) {
                                    itemDTO.getMessageList().add(I18nUtil.getMessage("售达方和组织不存在关联关系"));
                                }
                            }
                        }

                        //	供应商是否存在，是否和经销商有关联关系
                        boolean vendorNotBlank = StringUtils.isNotBlank(itemDTO.getVendorCode());
                        if (vendorNotBlank) {
                            // A known vendor must belong to the item's sold-to, but only when a
                            // sold-to is given. The vendor name is filled even when that relation
                            // fails.
                            if (!dataContainerDTO.getVendorDataMap().containsKey(itemDTO.getVendorCode())) {
                                itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}错误"),
                                        I18nUtil.getMessage("vendorCode")));
                            }else {
                                VendorVO vendorVO=dataContainerDTO.getVendorDataMap().get(itemDTO.getVendorCode());
                                if(soldToNotBlank&&!StringUtils.equals(vendorVO.getCustomerCode(),itemDTO.getSoldToCode())){
                                    itemDTO.getMessageList().add(I18nUtil.getMessage("供应商和经销商没有关联关系"));
                                }
                                itemDTO.setVendorName(vendorVO.getVendorName());
                            }
                        }

                        //	判断售达方和送达方是否有关联关系
                        if (StringUtils.isNotBlank(itemDTO.getShipToCode())) {
                            // An unknown ship-to is reported as invalid. A known one must list the
                            // item's sold-to among its customers.
                            if (!dataContainerDTO.getShipDataMap().containsKey(itemDTO.getShipToCode())) {
                                itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}错误"),
                                        I18nUtil.getMessage("shipToCode")));
                            }else {
                                ShipVO shipVO=dataContainerDTO.getShipDataMap().get(itemDTO.getShipToCode());
                                // An empty customer list always fails. This test does not check
                                // whether the sold-to is blank, so a ship-to given without a
                                // sold-to is reported as unrelated.
                                if (CollUtil.isEmpty(shipVO.getCustomers())
                                        ||!shipVO.getCustomers().stream().map(CommonVO::getCode)
                                                .collect(Collectors.toList()).contains(itemDTO.getSoldToCode())) {
                                    itemDTO.getMessageList().add(I18nUtil.getMessage("送达方与经销商没有关联关系"));
                                }
                                itemDTO.setShipToName(shipVO.getShipToLocalName());
                            }
                        }

                        //	组织层级是否存在
                        if (StringUtils.isNotBlank(itemDTO.getHierarchyCode())) {
                            // Existence check for the hierarchy code, separate from the
                            // split-coverage check above. An unknown code can therefore produce
                            // two messages.
                            if (!dataContainerDTO.getHierarchyMap().containsKey(itemDTO.getHierarchyCode())) {
                                itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}错误"),
                                        I18nUtil.getMessage("hierarchyCode")));
                            }
                        }

                        //费用付款方式是否可用
                        if (Objects.nonNull(expenseVO)){
                            // Payment methods the expense type allows. It is an empty list when
                            // the expense defines none, in which case any non-empty item selection
                            // fails.
                            List<String> paymentMethods= CollUtil.isNotEmpty(expenseVO.getPaymentMethodDto())?
                                    expenseVO.getPaymentMethodDto().stream().map(PaymentMethodVo::getPaymentMethod).collect(Collectors.toList()):List.of();
                            // The item's methods must be a subset of the allowed ones. Only when
                            // they are is the tax rate checked.
                            if (CollUtil.isNotEmpty(itemDTO.getPaymentMethod())&& !new HashSet<>(paymentMethods).containsAll(itemDTO.getPaymentMethod())){
                                itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}错误"),I18nUtil.getMessage("paymentMethod")));
                            }else {
                                // The rate is normalised to two decimals before string matching.
                                // For example 0.125 rounds HALF_UP to "0.13", and 0.06 becomes
                                // "0.06".
                                String taxRate = itemDTO.getTaxRate().setScale(2, RoundingMode.HALF_UP).toString();
                                // This searches the tax-rate entries of every selected payment
                                // method. An entry matches when its comma-separated rate codes
                                // contain that string, for example "0.06,0.13" matches "0.13".
                                // With an empty method list nothing can match, so taxRate is
                                // reported.
                                DcPaymentDto dcPaymentDto = itemDTO.getPaymentMethod().stream().map(paymentMethod -> dataContainerDTO.getTaxRateMap().getOrDefault(paymentMethod, List.of()))
                                        .flatMap(Collection::stream)
                                        .filter(v -> List.of(v.getTaxRateCode().split(",")).contains(taxRate))
                                        .findFirst().orElse(null);
                                if(dcPaymentDto==null){
                                    itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}错误"),I18nUtil.getMessage("taxRate")));
                                }
                            }
                        }

                        //	渠道是否高于方案渠道范围
                        if (channelNotBlank&&!dataContainerDTO.getChannelMap().containsKey(itemDTO.getChannelCode())) {
                            // Same pattern as account group: an unknown non-blank channel is
                            // invalid, otherwise a non-empty project channel range must contain
                            // the code.
                            itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}错误"),
                                    I18nUtil.getMessage("channelCode")));
                        }else if (CollUtil.isNotEmpty(canUseProjectVO.getChannelRange()) && !canUseProjectVO.getChannelRange().contains(itemDTO.getChannelCode())) {
                            itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"),
                                    I18nUtil.getMessage("channelCode")));
                        }
                        itemDTO.setChannelName(dataContainerDTO.getChannelMap().getOrDefault(itemDTO.getChannelCode(), itemDTO.getChannelName()));
                        //	物料选择类型及物料范围校验
                        if (!dataContainerDTO.getMaterialTypeMap().containsKey(itemDTO.getMaterialTagType())) {
                            itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}错误"),
                                    I18nUtil.getMessage("materialTagType")));
                        }else {
                            // Codes of the fixed scope tabs. Any material tag type outside them is
                            // treated as a series level and is checked against the series scope
                            // map stored under that type.
                            List<String> types = Arrays.stream(MaterialScopeTabEnum.values()).map(v -> v.code).collect(Collectors.toList());
                            if (!types.contains(itemDTO.getMaterialTagType())) {
                                // The item must name at least one series, and all of them must
                                // exist at that level. Only then is the code/name list built from
                                // the scope map.
                                Map<String, MaterialSeriesVO> seriesScopeMap = dataContainerDTO.getMaterialSeriesScopeMap().get(itemDTO.getMaterialTagType());
                                if (CollUtil.isEmpty(itemDTO.getMaterialSeriesRange()) ||
                                        !itemDTO.getMaterialSeriesRange().stream().allMatch(seriesScopeMap::containsKey)
                                ) {
                                    itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}为空或无效"),I18nUtil.getMessage("materialSeries")));
                                }else {
                                    // Replaces the item's series display list. It is built only
                                    // after allMatch has confirmed every code is present, so the
                                    // map lookup below cannot miss.
                                    itemDTO.setMaterialSeriesRangeList(
                                            itemDTO.getMaterialSeriesRange().stream()
                                                    .map(v -> {
                                                        MaterialSeriesVO materialSeriesVO=seriesScopeMap.get(v);
                                                        return new MaterialListDTO(materialSeriesVO.getCode(),materialSeriesVO.getName());
                                                    })
                                                    .collect(Collectors.toList()));
                                }
                            }
                            else if (StringUtils.equals(itemDTO.getMaterialTagType(), MaterialScopeTabEnum.TAG.code)) {
                                // Tags are keyed by Long id. Every selected tag must exist, and an
                                // empty selection is reported too.
                                Map<Long, TagVO> tagMap = dataContainerDTO.getTagMap();
                                if (CollUtil.isEmpty(itemDTO.getMaterialTag())
                                        || !itemDTO.getMaterialTag().stream().allMatch(tagMap::containsKey)) {
                                    itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}为空或无效"),
                                            "materialTag"));
                                }
                            } else if (StringUtils.equals(itemDTO.getMaterialTagType(), MaterialScopeTabEnum.SKU.code)) {
                                // Every selected SKU code must exist in the material map, and the
                                // display list is built only after that passes. Other tab codes,
                                // such as the select-all type, get no range check here.
                                Map<String, MaterialVO> materialMap = dataContainerDTO.getMaterialMap();
                                if (CollUtil.isEmpty(itemDTO.getMaterialRange()) ||
                                        !itemDTO.getMaterialRange().stream().allMatch(materialMap::containsKey)) {
                                    itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}为空或无效"),
                                            "material"));
                                }else {
                                    itemDTO.setMaterialList(
                                            itemDTO.getMaterialRange().stream()
                                                    .map(v -> {
                                                        MaterialVO materialVO = materialMap.get(v);
                                                        return new MaterialListDTO(materialVO.getMaterialCode(), materialVO.getMaterialLocalName());
                                                    })
                                                    .collect(Collectors.toList()));
                                }
                            }
                        }
                        // Product-level rules come from the expense type. With no expense or no
                        // rules, the granularity checks below are skipped.
                        if (Objects.nonNull(expenseVO) && CollUtil.isNotEmpty(expenseVO.getProductLevelDto())){
                            List<ProductLevelVo> productLevelDto =expenseVO.getProductLevelDto();
                            // An exact match on mechanism and channel wins first. Otherwise the
                            // first rule in list order that wildcards one or both fields is used,
                            // so rule order decides among partial matches rather than specificity.
                            ProductLevelVo productLevelVO = productLevelDto.stream()
                                    .filter(v -> StringUtils.equals(v.getActivityMechanismCode(), itemDTO.getActivityMechanism())
                                            && StringUtils.equals(v.getChannelCode(), itemDTO.getChannelCode()))
                                    .findFirst()
                                    .orElse( productLevelDto.stream()
                                            .filter(v -> (StringUtils.equals(v.getActivityMechanismCode(), itemDTO.getActivityMechanism()) && StringUtils.isBlank(v.getChannelCode()))
                                                    || (StringUtils.isBlank(v.getActivityMechanismCode()) && StringUtils.equals(v.getChannelCode(), itemDTO.getChannelCode()))
                                                    ||(StringUtils.isBlank(v.getActivityMechanismCode()) && StringUtils.isBlank(v.getChannelCode())))
                                            .findFirst()
                                            .orElse(null));
                            if (productLevelVO!=null){
                                // When the matched rule has isChooseAll equal to "N", selecting
                                // every product is not allowed.
                                if (itemDTO.getMaterialTagType().equals(MaterialSelectEnum.ALL.getCode())&&StringUtils.equals("N",productLevelVO.getIsChooseAll())){
                                    itemDTO.getMessageList().add(I18nUtil.getMessage("方案类型设置产品颗粒度不能选全部"));
                                }
                                // A blank level or "-1" places no granularity limit on the item.
                                if (StringUtils.isNotBlank(productLevelVO.getProductLevel()) && !"-1".equals(productLevelVO.getProductLevel())){
                                    // Level "4" accepts only the SKU selection type.
                                    if ("4".equals(productLevelVO.getProductLevel())){
                                        if (!MaterialSelectEnum.SKU.getCode().equals(itemDTO.getMaterialTagType())){
                                            itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"),"productLevel"));
                                        }
                                    }else {
                                        // For any other level the type must be brand, category,
                                        // sub-category or SKU. Its code must also not sort before
                                        // the level as a string, for example type "1" against
                                        // level "2" compares below zero and is flagged.
                                        if (!Arrays.asList(MaterialSelectEnum.BRAND.getCode(),MaterialSelectEnum.CATEGORY.getCode(),MaterialSelectEnum.SUB_CATEGORY.getCode(),MaterialSelectEnum.SKU.getCode()).contains(itemDTO.getMaterialTagType())||itemDTO.getMaterialTagType().compareTo(productLevelVO.getProductLevel())<0){
                                            itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"),"productLevel"));
                                        }
                                    }
                                }

                            }
                        }

                        // The store checks run only when store info is present. The project range
                        // and store existence checks can both add messages for the same list.
                        ActivityItemStoreDTO storeInfo = itemDTO.getStoreInfo();
                        if (storeInfo != null) {
                            // For SFA-performed expenses, an empty store list raises
                            // the "cannot be empty" message.
                            if (Objects.nonNull(expenseVO)&&Boolean.TRUE.equals(expenseVO.getSfaPerform())&&CollUtil.isEmpty(storeInfo.getStoreList())) {
                                itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"),
                                        I18nUtil.getMessage("store")));
                            }else if (CollUtil.isNotEmpty(storeInfo.getStoreList())) {
                                // A project store range, when set, must contain every listed
                                // store. Separately, each store must exist in the store map.
                                if (CollUtil.isNotEmpty(canUseProjectVO.getStoreRange()) && storeInfo.getStoreList().stream().anyMatch(v -> !canUseProjectVO.getStoreRange().contains(v))) {
                                    itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"),
                                            I18nUtil.getMessage("store")));
                                }
                                if (storeInfo.getStoreList().stream().anyMatch(store -> !dataContainerDTO.getStoreMap().containsKey(store))) {
                                    itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}错误"),
                                            I18nUtil.getMessage("store")));
                                }
                            }

                            // Each store attribute selection is compared by code against the
                            // matching project range. The range applies only when it is non-empty,
                            // and every selected code must be inside it.
                            if (storeInfo.getStoreAreaLevel() != null && CollUtil.isNotEmpty(canUseProjectVO.getStoreAreaLevelRange()) && !new HashSet<>(canUseProjectVO.getStoreAreaLevelRange()).containsAll(storeInfo.getStoreAreaLevel().stream().map(CodeNameDTO::getCode).collect(Collectors.toList()))) {
                                itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"),
                                        "storeAreaLevel"));
                            }
                            // Location attribute codes are checked against the project's store
                            // stats range.
                            if (storeInfo.getStoreLocationAttribute() != null && CollUtil.isNotEmpty(canUseProjectVO.getStoreStatsRange()) && !new HashSet<>(canUseProjectVO.getStoreStatsRange()).containsAll(storeInfo.getStoreLocationAttribute().stream().map(CodeNameDTO::getCode).collect(Collectors.toList()))) {
                                itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"),
                                        "storeLocationAttribute"));
                            }
                            if (storeInfo.getStoreCityLevel() != null && CollUtil.isNotEmpty(canUseProjectVO.getStoreCityLevelRange()) && !new HashSet<>(canUseProjectVO.getStoreCityLevelRange()).containsAll(storeInfo.getStoreCityLevel().stream().map(CodeNameDTO::getCode).collect(Collectors.toList()))) {
                                itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"),
                                        "storeCityLevel"));
                            }
                            if (storeInfo.getStoreRetailAttribute() != null && CollUtil.isNotEmpty(canUseProjectVO.getStoreRetailAttributeRange()) && !new HashSet<>(canUseProjectVO.getStoreRetailAttributeRange()).containsAll(storeInfo.getStoreRetailAttribute().stream().map(CodeNameDTO::getCode).collect(Collectors.toList()))) {
                                itemDTO.getMessageList().add(MessageFormat.format(I18nUtil.getMessage("{0}超出方案限定范围"),
                                        "storeRetailAttribute"));
                            }
                        }

                        //方案颗粒度设置
                        List<ProjectItemHierarchySplitVO> projectItemHierarchies = canUseProjectVO.getSplitHierarchyList();

                        // The first split row that covers the item's material scope decides the
                        // split code. Rows after it are not examined, so row order matters when
                        // scopes overlap.
                        for (ProjectItemHierarchySplitVO projectItemHierarchy : projectItemHierarchies) {
                            if (skuEquals(itemDTO, projectItemHierarchy)) {
                                itemDTO.setProjectSplitCode(projectItemHierarchy.getSplitRowNum());
                                break;
                            }
                        }
                        // An item whose scope no split row covers is reported. Its split code
                        // stays blank.
                        if (StringUtils.isBlank(itemDTO.getProjectSplitCode())) {
                            itemDTO.getMessageList().add(I18nUtil.getMessage("产品匹配不到方案分解信息"));
                        }
                    }
                    log.debug("成功校验活动：{}", activityDTO.getActivityInfo().getActivityName());
                } catch (Exception e) {
                    // The message includes the activity name followed directly by the exception
                    // text, so the user can tell which activity failed.
                    log.error("多线程校验活动异常:{} ", activityDTO.getActivityInfo().getActivityName(), e);
                    activityDTO.getMessageList().add("校验数据异常, 请联系管理员! {" + activityDTO.getActivityInfo().getActivityName() + e.getMessage() + "}");
                }finally {
                    // 任务完成后计数减1
                    downLatch.countDown();
                }
            });
        }
        // 主线程等待所有任务完成
        try {
            // Blocks the caller until every activity task has finished. The message lists are
            // complete only after this returns.
            downLatch.await();
            log.info("数据校验完成，所有任务已完成");
        } catch (InterruptedException e) {
            log.error("多线程等待异常: ", e);
            // An interruption while waiting is rethrown unchecked. Tasks already submitted may
            // still be running at that point.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true when the project split row's material scope contains the activity item's scope.
     * Select-all on the project side covers everything, and series, tag and SKU selections are
     * compared as set containment. The series and tag paths may make remote calls, so each call
     * can cost one request per split row tried.
     */
    private Boolean skuEquals(ActivityItemDTO activityItemDTO, ProjectItemHierarchySplitVO projectItemHierarchy) {
        //判断方案的物料层级是否覆盖活动行
        //产品颗粒度设置全部
        if (projectItemHierarchy.getMaterialTagType().equals(MaterialSelectEnum.ALL.getCode())) {
            // Select-all on the project side covers any activity scope, including select-all on
            // the activity.
            return true;
        }
        //产品品牌/类别/小类 方案限定>=活动
        if (Arrays.asList(MaterialSelectEnum.BRAND.getCode(), MaterialSelectEnum.CATEGORY.getCode(), MaterialSelectEnum.SUB_CATEGORY.getCode()).contains(activityItemDTO.getMaterialTagType())
                && Arrays.asList(MaterialSelectEnum.BRAND.getCode(), MaterialSelectEnum.CATEGORY.getCode(), MaterialSelectEnum.SUB_CATEGORY.getCode()).contains(projectItemHierarchy.getMaterialTagType())
                && projectItemHierarchy.getMaterialTagType().compareTo(activityItemDTO.getMaterialTagType()) <= 0) {
            // The project's series codes are expanded through the series client, with a null
            // level, into their child series codes. The activity's series must all appear in that
            // result. If they do not, control falls through to the tag and SKU checks, which
            // cannot match a series type, so the method ends false.
            List<String> materialSeriesRange = FeignUtil.data(materialSeriesClient.getChildDataByCodeAndLevel(projectItemHierarchy.getMaterialSeriesRange(), null)).stream().map(MaterialSeriesVO::getCode).collect(Collectors.toList());
            // Containment test on the activity's series range. A set is used so that containsAll
            // does not rescan the list for each code.
            if (new HashSet<>(materialSeriesRange).containsAll(activityItemDTO.getMaterialSeriesRange())) {
                return true;
            }
        }

        //产品标签
        if (MaterialSelectEnum.TAG.getCode().equals(activityItemDTO.getMaterialTagType()) && MaterialSelectEnum.TAG.getCode().equals(projectItemHierarchy.getMaterialTagType())) {
            // Tag against tag: every activity tag id must be among the project row's tags.
            if (new HashSet<>(projectItemHierarchy.getMaterialTag()).containsAll(activityItemDTO.getMaterialTag())) {
                return true;
            }
        }

        //产品skucode
        if (MaterialSelectEnum.SKU.getCode().equals(activityItemDTO.getMaterialTagType())) {
            if (MaterialSelectEnum.SKU.getCode().equals(projectItemHierarchy.getMaterialTagType())) {
                // SKU against SKU is decided here directly by a subset test of material codes.
                return new HashSet<>(projectItemHierarchy.getMaterialRange()).containsAll(activityItemDTO.getMaterialRange());
            } else if (MaterialSelectEnum.TAG.getCode().equals(projectItemHierarchy.getMaterialTagType())
                    || Arrays.asList(MaterialSelectEnum.BRAND.getCode(), MaterialSelectEnum.CATEGORY.getCode(), MaterialSelectEnum.SUB_CATEGORY.getCode()).contains(projectItemHierarchy.getMaterialTagType())
            ) {
                // For a tag or series project row, every material matching the row's series codes
                // and tags is loaded without paging. The activity SKUs must all be in that result.
                MaterialQueryDTO query = new MaterialQueryDTO();
                query.nonPagination();
                query.setMaterialSeriesCodeList(projectItemHierarchy.getMaterialSeriesRange());
                query.setMaterialTags(projectItemHierarchy.getMaterialTag());
                // Both series and tags are passed, so the resulting materials follow whatever
                // combination of those filters the material list query applies.
                List<String> materialRange = FeignUtil.data(materialRelatedClient.materialList(query)).getDatas().stream().map(MaterialVO::getMaterialCode).collect(Collectors.toList());
                return new HashSet<>(materialRange).containsAll(activityItemDTO.getMaterialRange());
            }
        }

        // Any combination not handled above, such as a series activity against a SKU project row,
        // is not covered.
        return false;
    }

    /**
     * Returns TS and TS without tax as a pair. When the item has SKU split rows, it also writes
     * each row's TS values onto the item's split info in place.
     */
    @Override
    public ImmutablePair<BigDecimal, BigDecimal> getTs(ActivityItem activityItem) {
        //点数，销量 为空报错
        Asserts.fail(activityItem.getRatio() == null ||
                (activityItem.getSalesForecast() == null && activityItem.getBaseGs() == null), "点数，销量不能为空");

        // tsWithoutTax starts null and may stay null on one path, which is why the return uses a
        // fallback.
        BigDecimal ts, tsWithoutTax = null;
        //点数*销量
        if (activityItem.getBaseGs() != null) {
            // Ratio is a percentage and base GS takes precedence over sales forecast when both are
            // present. For example ratio 5 and base GS 1000.00 give 5000/100 = 50.00, truncated
            // with DOWN.
            ts = activityItem.getRatio().multiply(activityItem.getBaseGs()).divide(BigDecimal.valueOf(100), 2, RoundingMode.DOWN);
            if (CollUtil.isNotEmpty(activityItem.getSplitSkuInfoVOS())) {
                for (SplitSkuInfoVO splitSkuInfoVO : activityItem.getSplitSkuInfoVOS()) {
                    // Each split row gets TS from its own GS, truncated DOWN. For example rows
                    // with GS 333.33 and 666.67 at ratio 5 get 16.66 and 33.33, which total 49.99.
                    splitSkuInfoVO.setTs(splitSkuInfoVO.getGs()
                            .multiply(activityItem.getRatio())
                            .divide(BigDecimal.valueOf(100), 2, RoundingMode.DOWN));

                    // The tax rate is a fraction added to one. For example 16.66 / 1.13 truncates
                    // to 14.74 and 33.33 / 1.13 to 29.49. These are computed from the row TS
                    // before any top-up is applied.
                    if (activityItem.getTaxRate() != null) {
                        //TS不含税
                        splitSkuInfoVO.setTsWithoutTax(splitSkuInfoVO.getTs().divide(BigDecimal.ONE.add(activityItem.getTaxRate()), 2, RoundingMode.DOWN));
                    } else {
                        splitSkuInfoVO.setTsWithoutTax(splitSkuInfoVO.getTs());
                    }
                }

                //补齐差额
                BigDecimal total = activityItem.getSplitSkuInfoVOS().stream().map(SplitSkuInfoVO::getTs).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal totalWithoutTax = activityItem.getSplitSkuInfoVOS().stream().map(SplitSkuInfoVO::getTsWithoutTax).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);

                // Only a shortfall is added, and always to the first row. In the example 50.00 −
                // 49.99 = 0.01 raises the first row to 16.67. A total above ts is left unchanged.
                if (total.compareTo(ts) < 0) {
                    activityItem.getSplitSkuInfoVOS().get(0).setTs(activityItem.getSplitSkuInfoVOS().get(0).getTs().add(ts.subtract(total)));
                }

                // The item-level tax-free amount uses HALF_DOWN, unlike the per-row DOWN. For
                // example 50.00 / 1.13 = 44.247… gives 44.25.
                tsWithoutTax = ts;
                if (activityItem.getTaxRate() != null) {
                    tsWithoutTax = ts.divide(BigDecimal.ONE.add(activityItem.getTaxRate()), 2, RoundingMode.HALF_DOWN);
                }
                // The tax-free shortfall is topped up the same way. In the example 44.25 − (14.74
                // + 29.49) = 0.02 raises the first row to 14.76.
                if (totalWithoutTax.compareTo(tsWithoutTax) < 0) {
                    activityItem.getSplitSkuInfoVOS().get(0).setTsWithoutTax(
                            activityItem.getSplitSkuInfoVOS().get(0).getTsWithoutTax().add(tsWithoutTax.subtract(totalWithoutTax))
                    );
                }
            } else if (activityItem.getTaxRate() != null) {
                tsWithoutTax = ts.divide(BigDecimal.ONE.add(activityItem.getTaxRate()), 2, RoundingMode.HALF_DOWN);
            }
        } else {
            // Without base GS, the sales forecast is used, with the same percentage and DOWN
            // truncation. No split rows are updated on this path.
            ts = activityItem.getRatio()
                    .multiply(activityItem.getSalesForecast())
                    .divide(BigDecimal.valueOf(100), 2, RoundingMode.DOWN);
            // With no tax rate, the tax-free amount equals TS. Otherwise it is TS divided by one
            // plus the rate, rounded HALF_DOWN to two places.
            tsWithoutTax = ts;
            if (activityItem.getTaxRate() != null) {
                tsWithoutTax = ts.divide(BigDecimal.ONE.add(activityItem.getTaxRate()), 2, RoundingMode.HALF_DOWN);
            }

        }
        // When base GS is present with no SKU split and no tax rate, tsWithoutTax is never
        // computed, so the pair returns ts twice.
        return new ImmutablePair<>(ts, tsWithoutTax == null ? ts : tsWithoutTax);
    }

}
