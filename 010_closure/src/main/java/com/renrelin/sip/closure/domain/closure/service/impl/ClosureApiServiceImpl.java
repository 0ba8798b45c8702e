/*
 * Serves closure lists page by page for the current user and deletes a single closure together
 * with its contract detail. pageList looks up the user's hierarchy chain codes for a function code
 * and turns them into SQL filters on activity and contract items. It pages the closure headers,
 * then loads the items of the closures on that page to sum amounts and to decide whether the
 * amounts may be shown. deleteById checks that the status allows deletion and removes the header.
 * For contract-type closures it also resets the accrual status of each item and physically deletes
 * the item and split rows, all inside one transaction.
 */
package com.renrelin.sip.closure.domain.closure.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.base.mapper.HierarchyQueryEnum;
import com.renrelin.sip.base.mapper.HierarchySqlBuilder;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityItem;
import com.renrelin.sip.closure.domain.closure.entity.ClosureContractItem;
import com.renrelin.sip.closure.domain.closure.entity.ClosureContractSplit;
import com.renrelin.sip.closure.domain.closure.entity.ClosureInfo;
import com.renrelin.sip.closure.domain.closure.repository.ClosureActivityItemMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureApprovalLogMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureContractItemMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureContractSplitMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureInfoMapper;
import com.renrelin.sip.closure.domain.closure.service.ClosureApiService;
import com.renrelin.sip.closure.dto.ContractAccrualDto;
import com.renrelin.sip.closure.dto.query.ContractClosureQuery;
import com.renrelin.sip.closure.enums.ClosureStatusEnum;
import com.renrelin.sip.closure.enums.ClosureTypeEnum;
import com.renrelin.sip.closure.enums.ContractClosureStatusEnum;
import com.renrelin.sip.closure.vo.ClosureInfoVO;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.MybatisPlusUtil;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
public class ClosureApiServiceImpl extends BaseApplicationService implements ClosureApiService {
    @Resource
    private ClosureInfoMapper closureInfoMapper;
    @Resource
    private ClosureApprovalLogMapper closureApprovalLogMapper;
    @Resource
    private ClosureActivityItemMapper closureActivityItemMapper;
    @Resource
    private ClosureContractItemMapper closureContractItemMapper;
    @Resource
    private ClosureContractSplitMapper closureContractSplitMapper;
    @Resource
    private SysClient sysClient;
    @Resource
    private DictUtil dictUtil;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private BusinessZoneProperties businessZoneProperties;

    @Override
    public IPage<ClosureInfoVO> pageList(ContractClosureQuery contractClosureQuery) {
        TokenUser tokenUser = getTokenUserWithBuId(contractClosureQuery.getBusinessZoneId());
        // The end date is moved one day forward before it reaches the mapper, so a caller that
        // passes an already shifted date widens the range by a further day.
        if(contractClosureQuery.getEndDate() != null) {
            // 结束日
            contractClosureQuery.setEndDate(contractClosureQuery.getEndDate().plusDays(1));
        }
        contractClosureQuery.setUserId(tokenUser.getUserId());
        // When the query carries no function code, the "funcCode" entry of the ServiceContext is
        // used, so the hierarchy lookup below always receives some code.
        if (StringUtils.isBlank(contractClosureQuery.getFunctionCode())) {
            contractClosureQuery.setFunctionCode((String) ServiceContext.getContext().get("funcCode"));
        }
        // 当前用户在该功能下的层级链
        List<String> hierarchyChainCodes = sysClient.getHierarchyChainCodes(Arrays.asList(contractClosureQuery.getFunctionCode()), tokenUser.getUserId()).getData();
        // Both fragments limit items to descendants of the user's chain codes and are passed to
        // selectInfoPage together with the query.
        String activityItemHierarchy = HierarchySqlBuilder.buildHierarchySql("closure_activity_item.hierarchy_code", hierarchyChainCodes, HierarchyQueryEnum.DESCENDANT);
        String contractItemHierarchy = HierarchySqlBuilder.buildHierarchySql("closure_contract_item.hierarchy_code", hierarchyChainCodes, HierarchyQueryEnum.DESCENDANT);
        // The page object takes its paging parameters from the query; selectInfoPage fills in the
        // records and the total.
        Page<ClosureInfoVO> closureInfoVOPage = MybatisPlusUtil.startPage(contractClosureQuery);
        Page<ClosureInfoVO> infoPage = closureInfoMapper.selectInfoPage(closureInfoVOPage, contractClosureQuery, activityItemHierarchy, contractItemHierarchy);
        // Sums are keyed by closure id for activity and contract closures alike, and each header
        // id falls into only one of the two groups, so the two putAll calls never overwrite each
        // other.
        Map<Long,BigDecimal> closureAmountWithTaxMap = new HashMap<>();
        Map<Long,BigDecimal> closureAmountWithoutTaxMap = new HashMap<>();
        // When the total is zero, the empty page is returned without any item queries or remote
        // lookups.
        if(infoPage.getTotal()>0){
            List<Long> activityClosureIds = infoPage.getRecords().stream().filter(closureInfoVO -> closureInfoVO.getClosureType().equals(ClosureTypeEnum.ACTIVITY.getCode())).map(ClosureInfoVO::getId).collect(Collectors.toList());
            Map<Long, List<ClosureActivityItem>> closureActivityItemMap = new HashMap<>();
            Set<String> hierarchyCodes = new HashSet<>();
            // The query runs only when the page holds at least one activity closure.
            if(CollUtil.isNotEmpty(activityClosureIds)){
                List<ClosureActivityItem> activityItems = closureActivityItemMapper.selectList(Wrappers.<ClosureActivityItem>lambdaQuery().in(ClosureActivityItem::getClosureId, activityClosureIds));
                closureActivityItemMap.putAll(activityItems.stream().collect(Collectors.groupingBy(ClosureActivityItem::getClosureId)));
                // This sums the item amounts per closure, starting from zero. For example, items
                // of 100 and 50.5 under one closure give 150.5.
                Map<Long, BigDecimal> closureWithTaxAmountMap = activityItems.stream().collect(Collectors.groupingBy(ClosureActivityItem::getClosureId, Collectors.reducing(BigDecimal.ZERO, ClosureActivityItem::getClosureWithTaxAmount, BigDecimal::add)));
                Map<Long, BigDecimal> closureWithoutTaxAmountMap = activityItems.stream().collect(Collectors.groupingBy(ClosureActivityItem::getClosureId, Collectors.reducing(BigDecimal.ZERO, ClosureActivityItem::getClosureWithoutTaxAmount,BigDecimal::add)));
                closureAmountWithTaxMap.putAll(closureWithTaxAmountMap);
                closureAmountWithoutTaxMap.putAll(closureWithoutTaxAmountMap);
            }

            // A set is used so that a hierarchy code shared by several items, of either kind, is
            // requested from the remote client only once.
            hierarchyCodes.addAll(closureActivityItemMap.values().stream()
                    .flatMap(activityItems -> activityItems.stream().map(ClosureActivityItem::getHierarchyCode))
                    .collect(Collectors.toList()));
            List<Long> itemClosureIds = infoPage.getRecords().stream().filter(closureInfoVO -> !closureInfoVO.getClosureType().equals(ClosureTypeEnum.ACTIVITY.getCode())).map(ClosureInfoVO::getId).collect(Collectors.toList());
            Map<Long, List<ClosureContractItem>> closureContractItemMap = new HashMap<>();
            if(CollUtil.isNotEmpty(itemClosureIds)) {
                List<ClosureContractItem> contractItems = closureContractItemMapper.selectList(Wrappers.<ClosureContractItem>lambdaQuery().in(ClosureContractItem::getClosureId, itemClosureIds));
                closureContractItemMap.putAll(contractItems.stream().collect(Collectors.groupingBy(ClosureContractItem::getClosureId)));
                Map<Long, BigDecimal> closureActivityWithTaxAmountMap = contractItems.stream().collect(Collectors.groupingBy(ClosureContractItem::getClosureId, Collectors.reducing(BigDecimal.ZERO, ClosureContractItem::getClosureWithTaxAmount, BigDecimal::add)));
                Map<Long, BigDecimal> closureActivityWithoutTaxAmountMap= contractItems.stream().collect(Collectors.groupingBy(ClosureContractItem::getClosureId, Collectors.reducing(BigDecimal.ZERO, ClosureContractItem::getClosureWithoutTaxAmount,BigDecimal::add)));
                closureAmountWithTaxMap.putAll(closureActivityWithTaxAmountMap);
                closureAmountWithoutTaxMap.putAll(closureActivityWithoutTaxAmountMap);
            }

            hierarchyCodes.addAll(closureContractItemMap.values().stream()
                    .flatMap(contractItems -> contractItems.stream().map(ClosureContractItem::getHierarchyCode))
                    .collect(Collectors.toList()));
            // A single remote call resolves all hierarchy codes of the page. Its chains decide
            // masking below.
            List<HierarchyVO> hierarchyVOS = customerRelatedClient.getHierarchyByCodes(new ArrayList<>(hierarchyCodes)).getData();
            // Collectors.toMap throws IllegalStateException if the client returns two entries with
            // the same hierarchy code.
            Map<String, HierarchyVO> hierarchyCodeMap = hierarchyVOS.stream()
                    .collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity()));
            BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
            Map<String, String> paymentMethodMap = dictUtil.getValueNameMap("payment_method");
            infoPage.convert(closureInfoVO -> {
                // BitmapUtils turns the business zone bitmap into id positions. Each id is named
                // from the configured map, and an id without a name keeps its number. For example,
                // ids 1 and 3 with only 1 named give "name1,3".
                if(ObjectUtil.isNotEmpty(closureInfoVO.getBusinessZoneBitmap())){
                    List<Long> buIds = BitmapUtils.toPositions(closureInfoVO.getBusinessZoneBitmap());
                    closureInfoVO.setBusinessZoneIdList(buIds);
                    closureInfoVO.setBusinessZoneName(buIds.stream().map(bu -> buNameMap.getOrDefault(bu,String.valueOf(bu))).collect(Collectors.joining(",")));
                }

                // A payment method code missing from the "payment_method" dictionary leaves the
                // name null.
                closureInfoVO.setPaymentMethodName(paymentMethodMap.getOrDefault(closureInfoVO.getPaymentMethod(),null));
                closureInfoVO.setClosureTypeName(ClosureTypeEnum.getNameByCode(closureInfoVO.getClosureType()));
                closureInfoVO.setStatusName(I18nUtil.getMessage(ClosureStatusEnum.getNameByCode(closureInfoVO.getStatus())));
                // Operation buttons are set only for the creator of the closure. requireNonNull
                // throws if getByCode finds no status for the code.
                if(tokenUser.getUserId().equals(closureInfoVO.getCreatedUserId())) {
                    closureInfoVO.setOperationButton(Objects.requireNonNull(ClosureStatusEnum.getByCode(closureInfoVO.getStatus())).getOperationButton());
                }
                if(!closureInfoVO.getClosureType().equals(ClosureTypeEnum.KA_CONTRACT.getCode()) && !closureInfoVO.getClosureType().equals(ClosureTypeEnum.DT_REBATE.getCode()) ){
                    List<ClosureActivityItem> closureActivityItems = closureActivityItemMap.get(closureInfoVO.getId());
                    // The names are filtered on a non-blank sold-to code, not on the name, so the
                    // code and name lists come from the same items. Each list is de-duplicated
                    // separately.
                    String soldCode = closureActivityItems.stream().filter(closureItem -> StringUtils.isNotBlank(closureItem.getSoldToCode())).map(ClosureActivityItem::getSoldToCode).distinct().collect(Collectors.joining(","));
                    String soldName = closureActivityItems.stream().filter(closureItem -> StringUtils.isNotBlank(closureItem.getSoldToCode())).map(ClosureActivityItem::getSoldToName).distinct().collect(Collectors.joining(","));
                    closureInfoVO.setSoldToCode(soldCode);
                    closureInfoVO.setSoldToName(soldName);
                    // This counts items that fall outside the user's hierarchy. An item whose code
                    // the remote client did not resolve has a null chain and counts as outside.
                    long count = closureActivityItems.stream().filter(obj -> {
                        HierarchyVO hierarchyVO = hierarchyCodeMap.get(obj.getHierarchyCode());
                        return !isParentHierarchy(hierarchyVO == null ? null : hierarchyVO.getHierarchyCodeChain(), hierarchyChainCodes);
                    }).count();
                    // If even one item lies outside the user's chains, all three amounts of the
                    // closure become "***".
                    if(count > 0) {
                        closureInfoVO.setApplyAmountWithTax("***");
                        closureInfoVO.setApplyAmountWithoutTax("***");
                        closureInfoVO.setTaxAmount("***");
                    }else {
                        closureInfoVO.setApplyAmountWithTax(closureAmountWithTaxMap.get(closureInfoVO.getId()).stripTrailingZeros().toPlainString());
                        closureInfoVO.setApplyAmountWithoutTax(closureAmountWithoutTaxMap.get(closureInfoVO.getId()).stripTrailingZeros().toPlainString());
                        // Tax is the with-tax sum minus the without-tax sum, and
                        // stripTrailingZeros with toPlainString drops trailing zeros. For example,
                        // 113.00 − 100.00 gives "13", and 100.50 gives "100.5".
                        closureInfoVO.setTaxAmount(closureAmountWithTaxMap.get(closureInfoVO.getId()).subtract(closureAmountWithoutTaxMap.get(closureInfoVO.getId())).stripTrailingZeros().toPlainString());
                    }

                } else {
                    // Contract closures follow the same masking rule as the activity branch, with
                    // sums from closureContractItemMap.
                    List<ClosureContractItem> closureContractItems = closureContractItemMap.get(closureInfoVO.getId());
                    long count = closureContractItems.stream().filter(obj -> {
                        HierarchyVO hierarchyVO = hierarchyCodeMap.get(obj.getHierarchyCode());
                        return !isParentHierarchy(hierarchyVO == null ? null : hierarchyVO.getHierarchyCodeChain(), hierarchyChainCodes);
                    }).count();
                    if(count > 0) {
                        closureInfoVO.setApplyAmountWithTax("***");
                        closureInfoVO.setApplyAmountWithoutTax("***");
                        closureInfoVO.setTaxAmount("***");
                    }else {
                        closureInfoVO.setApplyAmountWithTax(closureAmountWithTaxMap.get(closureInfoVO.getId()).stripTrailingZeros().toPlainString());
                        closureInfoVO.setApplyAmountWithoutTax(closureAmountWithoutTaxMap.get(closureInfoVO.getId()).stripTrailingZeros().toPlainString());
                        closureInfoVO.setTaxAmount(closureAmountWithTaxMap.get(closureInfoVO.getId()).subtract(closureAmountWithoutTaxMap.get(closureInfoVO.getId())).stripTrailingZeros().toPlainString());
                    }
                }
                return closureInfoVO;
            });
        }

        return infoPage;
    }

    /**
     * Returns true when the child chain starts with any of the parent chain codes, as a plain
     * string prefix. For example, "A01B02" matches "A01". A null child or an empty parent list
     * gives false.
     */
    private Boolean isParentHierarchy(String childHierarchyCodeChain, List<String> parentHierarchyCodeChain) {
        for (String codeChain : parentHierarchyCodeChain) {
            if(childHierarchyCodeChain != null && childHierarchyCodeChain.startsWith(codeChain)){
                return true;
            }
        }
        return false;
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean deleteById(Long id) {
        // The header is loaded first because its status and type decide whether deletion is
        // allowed and whether accrual rows must be reset.
        ClosureInfo closureInfo = closureInfoMapper.selectById(id);
        Asserts.fail(closureInfo == null, "ERROR-结案不存在");
        // Deletion is allowed only for the statuses that getByButton returns for the "删除" button
        // label.
        List<ClosureStatusEnum> deleteList = ClosureStatusEnum.getByButton("删除");
        Asserts.fail(!deleteList.stream().anyMatch(x -> x.getCode().equals(closureInfo.getStatus())), "ERROR-该状态的下的数据，不允许删除!");
        // Status and deleted flag are set on the entity before it is handed to deleteById, so they
        // travel with that call.
        closureInfo.setStatus(ClosureStatusEnum.DELETED.getCode());
        closureInfo.setDeleted(1);
        closureInfoMapper.deleteById(closureInfo);
        // Accrual reset and detail deletion apply only to KA_CONTRACT and DT_REBATE closures.
        // Other types stop after the header is removed.
        if(ClosureTypeEnum.KA_CONTRACT.getCode().equals(closureInfo.getClosureType()) || ClosureTypeEnum.DT_REBATE.getCode().equals(closureInfo.getClosureType())){
            List<ClosureContractItem> closureContractItems = closureContractItemMapper.selectByClosurecId(closureInfo.getId());
            if(CollUtil.isNotEmpty(closureContractItems)) {
                for (ClosureContractItem closureContractItem : closureContractItems) {
                    // Each item issues its own update, keyed by customer, expense type, contract
                    // term and the financial month from its accrual JSON, and sets the status to
                    // CLOSURE_NO.
                    ContractAccrualDto accrualUpdateDto =new ContractAccrualDto();
                    accrualUpdateDto.setCustomerCode(closureContractItem.getCustomerCode());
                    accrualUpdateDto.setExpenseTypeCode(closureContractItem.getExpenseTypeCode());
                    accrualUpdateDto.setContractTermCode(closureContractItem.getContractTermCode());
                    accrualUpdateDto.setClosureStatus(ContractClosureStatusEnum.CLOSURE_NO.getCode());
                    accrualUpdateDto.setFinancialMonth(closureContractItem.getContractAccrualJson().getFinancialMonth());
                    closureApprovalLogMapper.updateAccrualStatus(accrualUpdateDto);
                }
                //删除数据明细
                closureContractItemMapper.realDelete("closure_contract_item", Wrappers.<ClosureContractItem>lambdaQuery().eq(ClosureContractItem::getClosureId, id));
                // Split rows are removed only inside this branch, that is, only when the closure
                // had contract items.
                closureContractSplitMapper.realDelete("closure_contract_split", Wrappers.<ClosureContractSplit>lambdaQuery().eq(ClosureContractSplit::getClosureId, id));
            }
        }
        // True is returned whenever no assertion or exception stopped the method earlier.
        return true;
    }

}
