/*
 * Supplies the code/name option lists used by closure forms, calling data-center and system Feign
 * clients and reshaping their replies into CommonVO, DataSupportVO or PaymentMethodVO. Tree-shaped
 * replies, such as expense types and budget owners, pass through the static flatten helper so that
 * nodes at every depth become options. Account group and distributor lookups can first resolve
 * hierarchy chain codes for the current token user from SysClient, and they return an empty list
 * when none come back. Payment methods come either from a given expense or from PaymentTypeEnum,
 * and are then queried again to attach tax rate options labelled through the tax_rate dictionary.
 * The expense and channel lists start with a synthetic all/默认 entry, and the service keeps no
 * state beyond its injected clients.
 */
package com.renrelin.sip.closure.domain.closure.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.closure.domain.closure.service.ClosureDataSupportService;
import com.renrelin.sip.closure.vo.DataSupportVO;
import com.renrelin.sip.closure.vo.PaymentMethodVO;
import com.renrelin.sip.dataCenter.client.BudgetOwnerClient;
import com.renrelin.sip.dataCenter.client.CostCenterClient;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.DictClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.PaymentRelatedClient;
import com.renrelin.sip.dataCenter.dto.AccountGroupDataQueryDTO;
import com.renrelin.sip.dataCenter.dto.ChannelQueryDTO;
import com.renrelin.sip.dataCenter.dto.DcPaymentDto;
import com.renrelin.sip.dataCenter.dto.DistributorDataQueryDTO;
import com.renrelin.sip.dataCenter.dto.VendorDTO;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.ActivityMetadataVO;
import com.renrelin.sip.dataCenter.vo.BudgetOwnerVO;
import com.renrelin.sip.dataCenter.vo.ChannelVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CostCenterVO;
import com.renrelin.sip.dataCenter.vo.DictItemMinVo;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.VendorVO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.payment.enums.PaymentTypeEnum;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.vo.PageResult;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class ClosureDataSupportServiceImpl extends BaseApplicationService implements ClosureDataSupportService {

    /**
     * Used only to read the closure_ceil_setting dictionary in getAmountCeil.
     */
    @Resource
    private DictClient dictClient;

    @Resource
    private SysClient sysClient;

    @Resource
    private CostCenterClient costCenterClient;

    @Resource
    private BudgetOwnerClient budgetOwnerClient;

    @Resource
    private ExpenseRelatedClient expenseRelatedClient;

    @Resource
    private PaymentRelatedClient paymentRelatedClient;

    @Resource
    private CustomerRelatedClient customerRelatedClient;

    /**
     * Supplies the tax_rate value-to-name map that labels the tax rate codes in both payment
     * lookups.
     */
    @Resource
    private DictUtil dictUtil;

    /**
     * 1、费用金额上限接口(字典:金额范围设置)
     *
     * @return 金额上限设置
     */
    @Override
    public List<CommonVO> getAmountCeil() {
        //调用基础数据的接口
        List<DictItemMinVo> dictItemMinVo = FeignUtil.data(dictClient.getByCode(null, true, "closure_ceil_setting"));
        // Each dictionary item becomes a CommonVO whose code is the item value and whose name is
        // its display name, kept in dictionary order.
        return dictItemMinVo.stream().map(item -> new CommonVO(item.getItemValue(), item.getDisplayName())).collect(Collectors.toList());
    }

    /**
     * 2、费用项目接口(activity模块)
     *
     * @return 费用项目，首项为"默认"
     */
    @Override
    public List<CommonVO> getExpenseData() {
        // The result is seeded with a synthetic entry, code all and name 默认, so it always comes
        // first and is present even when the remote call returns nothing.
        List<CommonVO> allList = Lists.newArrayList();
        CommonVO commonVO = new CommonVO();
        commonVO.setCode("all");
        commonVO.setName("默认");
        allList.add(commonVO);
        // Fetches the expense type tree under the ACTIVITY type, with the null arguments leaving
        // the other filters unset.
        List<ExpenseVO> expenseVOList = FeignUtil.data(expenseRelatedClient.getExpenseTypeTreeByParentCode(null, "ACTIVITY",
                null, null));
        // Flattening keeps every level, so parent and child expense types both become options,
        // with each parent placed before its children.
        List<ExpenseVO> flatten = flatten(expenseVOList, ExpenseVO::getChild);
        List<CommonVO> list = flatten.stream().map(item -> new CommonVO(item.getExpenseCode(), item.getExpenseName())).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(list)) {
            allList.addAll(list);
        }
        return allList;
    }

    /**
     * 3、预算事业部接口(dataCenter模块)
     *
     * @return 预算事业部数据
     */
    @Override
    public List<CommonVO> getBudgetData() {
        // Budget owners arrive as a tree and are flattened the same way, so each node at any depth
        // becomes a code/name entry.
        List<BudgetOwnerVO> budgetOwnerVOList = FeignUtil.data(budgetOwnerClient.tree());
        List<BudgetOwnerVO> flatten = flatten(budgetOwnerVOList, BudgetOwnerVO::getChild);
        return flatten.stream().map(item -> new CommonVO(item.getCode(), item.getName())).collect(Collectors.toList());
    }

    /**
     * 4、客户组数据接口(dataCenter模块)
     *
     * @param accountGroupCode accountGroupCode
     * @param accountGroupName accountGroupName
     * @param functionCodes    functionCodes
     * @return List<DataSupportVO>
     */
    public List<DataSupportVO> getAccountGroupData(String accountGroupCode, String accountGroupName, List<String> functionCodes) {
        // hierarchyCodes stays empty; the chain codes fetched below for non-empty functionCodes are
        // passed into the query as hierarchyChainCodes.
        List<String> hierarchyCodes = Collections.emptyList();
        // Stays null when functionCodes is empty, so in that case the query carries no chain
        // codes.
        List<String> hierarchyChainCodes = null;
        if (CollUtil.isNotEmpty(functionCodes)) {
            // Chain codes are resolved from the function codes for the current token user. An
            // empty reply ends the lookup with an empty list before the account group query is
            // sent.
            hierarchyChainCodes = sysClient.getHierarchyChainCodes(functionCodes, getTokenUser().getUserId()).getData();
            if (CollUtil.isEmpty(hierarchyChainCodes)) {
                return Collections.emptyList();
            }
        }
        AccountGroupDataQueryDTO accountGroupDataQueryDTO = new AccountGroupDataQueryDTO(null, accountGroupName, hierarchyCodes);
        accountGroupDataQueryDTO.setHierarchyChainCodes(hierarchyChainCodes);
        // The single code is wrapped even when it is null or blank, giving a one-element list,
        // whereas selectAccountGroupList sends null in that case.
        accountGroupDataQueryDTO.setAccountGroupCodes(Arrays.asList(accountGroupCode));
        List<ActivityMetadataVO> vos = FeignUtil.data(customerRelatedClient.accountGroupData(accountGroupDataQueryDTO));
        if (CollUtil.isEmpty(vos)) {
            return Lists.newArrayList();
        }

        // Entries with an empty account group code are dropped before they are turned into
        // code/name pairs.
        return vos.stream()
                .filter(item -> ObjectUtil.isNotEmpty(item.getAccountGroupCode()))
                .map(item -> new DataSupportVO(item.getAccountGroupCode(), item.getAccountGroupName()))
                .collect(Collectors.toList());
    }

    /**
     * 4、客户组数据接口(dataCenter模块)
     *
     * @param accountGroupCode accountGroupCode
     * @param soldToCode       soldToCode
     * @return List<DataSupportVO>
     */
    @Override
    public List<DataSupportVO> getAccountGroupData(String accountGroupCode, String soldToCode) {
        // Unlike the three-argument variant, no hierarchy lookup is done here; filtering relies
        // only on the sold-to and account group codes.
        List<ActivityMetadataVO> accountGroupList = selectAccountGroupList(soldToCode, accountGroupCode);
        if (CollectionUtils.isEmpty(accountGroupList)) {
            return Lists.newArrayList();
        }
        return accountGroupList.stream()
                .filter(item -> ObjectUtil.isNotEmpty(item.getAccountGroupCode()))
                .map(item -> new DataSupportVO(item.getAccountGroupCode(), item.getAccountGroupName()))
                .collect(Collectors.toList());
    }

    private List<ActivityMetadataVO> selectAccountGroupList(String soldToCode, String accountGroupCode) {
        AccountGroupDataQueryDTO accountGroupDataQueryDTO = new AccountGroupDataQueryDTO();
        // Blank inputs become null lists rather than lists holding a blank string, so only codes
        // that were supplied are sent as filters.
        accountGroupDataQueryDTO.setAccountGroupCodes(StringUtils.isNotBlank(accountGroupCode) ? Lists.newArrayList(accountGroupCode) : null);
        accountGroupDataQueryDTO.setSoldToCodeList(StringUtils.isNotBlank(soldToCode) ? Lists.newArrayList(soldToCode) : null);
        return FeignUtil.data(customerRelatedClient.accountGroupData(accountGroupDataQueryDTO));
    }

    /**
     * 5、付款方式接口(dataCenter模块)
     *
     * @param expenseCode expenseCode
     * @return 付款方式及其税率选项
     */
    @Override
    public List<PaymentMethodVO> getPaymentMethod(String expenseCode) {
        // Works in two steps: pick the candidate payment methods, then look them up again in the
        // payment service to attach their tax rate options.
        List<DataSupportVO> paymentMethodList = getPaymentMethodList(expenseCode);
        return getPaymentTaxRateList(paymentMethodList);
    }

    private List<DataSupportVO> getPaymentMethodList(String expenseCode) {
        // With an expense code, only the methods linked to that expense are used. Otherwise every
        // PaymentTypeEnum constant becomes a candidate, using its message as the name.
        if (StringUtils.isNotBlank(expenseCode)) {
            List<CommonVO> commonVOList = FeignUtil.data(expenseRelatedClient.queryPayByExpense(expenseCode));
            return commonVOList.stream().map(item -> new DataSupportVO(item.getCode(), item.getName())).collect(Collectors.toList());
        } else {
            List<PaymentTypeEnum> paymentTypeEnumList = Arrays.stream(PaymentTypeEnum.values()).collect(Collectors.toList());
            return paymentTypeEnumList.stream().map(item -> new DataSupportVO(item.getCode(), item.getMessage())).collect(Collectors.toList());
        }
    }

    private List<PaymentMethodVO> getPaymentTaxRateList(List<DataSupportVO> paymentList) {
        if (CollectionUtils.isEmpty(paymentList)) {
            return Lists.newArrayList();
        }
        // Codes are de-duplicated before the non-paginated query. The result follows the payment
        // service reply, not the input list, so any candidate that the service does not return is
        // dropped.
        List<String> paymentMethodCodeList = paymentList.stream().map(DataSupportVO::getCode).distinct().collect(Collectors.toList());
        DcPaymentDto dcPaymentDto = new DcPaymentDto();
        dcPaymentDto.nonPagination();
        dcPaymentDto.setPaymentCodes(paymentMethodCodeList);
        List<DcPaymentDto> paymentDtoList = FeignUtil.data(paymentRelatedClient.query(dcPaymentDto));
        if (CollectionUtils.isEmpty(paymentDtoList)) {
            return Lists.newArrayList();
        }
        Map<String, String> taxRateMap = dictUtil.getValueNameMap("tax_rate");
        return paymentDtoList.stream().map(item -> {
            PaymentMethodVO paymentMethodVO = new PaymentMethodVO();
            paymentMethodVO.setCode(item.getPaymentCode());
            paymentMethodVO.setName(item.getPaymentName());
            // TaxRateCode holds comma-separated codes, and each one is labelled through the
            // tax_rate map, falling back to the code itself. For example, 'T1,T2' with only T1
            // mapped to N1 gives (T1, N1) and (T2, T2). A blank TaxRateCode leaves taxRateOptions
            // unset.
            if (StringUtils.isNotBlank(item.getTaxRateCode())) {
                List<CommonVO> taxRateList = Arrays.stream(item.getTaxRateCode().split(",")).map(x -> new CommonVO(x, taxRateMap.getOrDefault(x, x))).collect(Collectors.toList());
                paymentMethodVO.setTaxRateOptions(taxRateList);
            }
            return paymentMethodVO;
        }).collect(Collectors.toList());
    }


    /**
     * 扁平化树方法，支持任意层级
     *
     * @param nodes          树节点列表
     * @param childExtractor 子节点提取函数（用于获取每个节点的子节点列表）
     * @param <T>            树节点类型
     * @return 扁平化后的列表（包含所有层级节点）
     */
    public static <T> List<T> flatten(List<T> nodes, Function<T, List<T>> childExtractor) {
        // Works depth-first in pre-order: each node is emitted before its recursively flattened
        // children, so roots A(B, C(D)) and E give A, B, C, D, E. Null or empty child lists end
        // the recursion with a fresh mutable list, and the recursion depth equals the tree depth.
        if (nodes == null || nodes.isEmpty()) {
            return new ArrayList<>();
        }

        // 递归展开每个节点的子节点
        return nodes.stream()
                .flatMap(node -> Stream.concat(
                        // 当前节点
                        Stream.of(node),
                        // 递归展开子节点
                        flatten(childExtractor.apply(node), childExtractor).stream()
                ))
                .collect(Collectors.toList());
    }

    /**
     * 6、税率接口(通过付款方式获取接口)
     *
     * @param paymentMethods 付款方式编码
     * @return 去重后的税率选项
     */
    @Override
    public List<CommonVO> getTaxRateByPaymentMethod(List<String> paymentMethods) {
        // All the given payment codes are queried in one non-paginated call, and the tax rate
        // codes of every returned method are merged.
        DcPaymentDto dcPaymentDto = new DcPaymentDto();
        dcPaymentDto.nonPagination();
        dcPaymentDto.setPaymentCodes(paymentMethods);
        List<DcPaymentDto> data = FeignUtil.data(paymentRelatedClient.query(dcPaymentDto));
        if (CollUtil.isNotEmpty(data)) {
            Map<String, String> taxRateMap = dictUtil.getValueNameMap("tax_rate");
            // Blank tax rate codes are skipped and the rest are split on commas. distinct keeps
            // the first occurrence, so 'A,B' and 'B,C' yield A, B, C, and any unmapped code uses
            // itself as its name.
            return data.stream().filter(item -> StringUtils.isNotBlank(item.getTaxRateCode()))
                    .map(item -> item.getTaxRateCode().split(",")).flatMap(Arrays::stream).distinct().map(item -> new CommonVO(item,
                            taxRateMap.getOrDefault(item, item)))
                    .collect(Collectors.toList());
        }
        // Returns an immutable empty list when no payment method matches.
        return List.of();
    }

    /**
     * 7、经销商接口(dataCenter模块)
     *
     * @return List<DataSupportVO>
     */
    @Override
    public List<DataSupportVO> getDistributorData(String functionCode, String accountGroupCode, String accountGroupName, String soldToCode, String costCenterCode) {
        // Wrapping functionCode always yields a one-element list, even for null, so
        // getDistributorList always asks SysClient for chain codes from this path.
        List<ActivityMetadataVO> activityMetadataVOList = getDistributorList(Arrays.asList(functionCode), accountGroupCode, accountGroupName, soldToCode, costCenterCode);
        if (CollectionUtils.isEmpty(activityMetadataVOList)) {
            return Lists.newArrayList();
        }
        // Each distributor becomes a pair of sold-to code and sold-to name.
        return activityMetadataVOList.stream().map(item -> new DataSupportVO(item.getSoldToCode(), item.getSoldToName())).collect(Collectors.toList());
    }

    private List<ActivityMetadataVO> getDistributorList(List<String> functionCodes, String accountGroupCode, String accountGroupName, String soldToCode, String costCenterCode) {
        List<String> hierarchyCodes = null;
        if (CollUtil.isNotEmpty(functionCodes)) {
            // An empty chain code reply short-circuits to an empty list without querying
            // distributors.
            hierarchyCodes = sysClient.getHierarchyChainCodes(functionCodes, getTokenUser().getUserId()).getData();
            if (CollUtil.isEmpty(hierarchyCodes)) {
                return Collections.emptyList();
            }
        }
        DistributorDataQueryDTO distributorDataQueryDTO = new DistributorDataQueryDTO();
        // Blank account group or sold-to codes are sent as null, while the cost center code and
        // account group name are passed through as given.
        distributorDataQueryDTO.setAccountGroupCodes(StringUtils.isNotBlank(accountGroupCode) ? List.of(accountGroupCode) : null);
        distributorDataQueryDTO.setSoldToCodeList(StringUtils.isNotBlank(soldToCode) ? List.of(soldToCode) : null);
        distributorDataQueryDTO.setCostCenterCode(costCenterCode);
        distributorDataQueryDTO.setAccountGroupName(accountGroupName);
        distributorDataQueryDTO.setHierarchyChainCodes(hierarchyCodes);
        List<ActivityMetadataVO> activityMetadataVOList = FeignUtil.data(customerRelatedClient.distributorData(distributorDataQueryDTO));
        return activityMetadataVOList;
    }

    /**
     * 根据售达方编码获取成本中心，编码为空时返回全部
     *
     * @param soldToCode soldToCode
     * @return List<DataSupportVO>
     */
    @Override
    public List<DataSupportVO> getCostCenterList(String soldToCode) {
        List<CostCenterVO> costCenterVOList = getCostCenterClient(soldToCode);
        if (CollectionUtils.isEmpty(costCenterVOList)) {
            return Lists.newArrayList();
        }
        return costCenterVOList.stream().map(item -> new DataSupportVO(item.getCostCenterCode(), item.getCostCenterName())).collect(Collectors.toList());
    }

    private List<CostCenterVO> getCostCenterClient(String soldToCode) {
        // Uses isNotEmpty rather than isNotBlank, so a whitespace-only code still goes to the
        // by-sold-to lookup; only a null or empty code fetches the full cost center list.
        if (StringUtils.isNotEmpty(soldToCode)) {
            return FeignUtil.data(costCenterClient.selectListBySoldToCode(Arrays.asList(soldToCode)));
        }
        return FeignUtil.data(costCenterClient.selectList());
    }

    /**
     * 9、供应商信息接口(dataCenter模块)
     *
     * @return 启用状态的供应商
     */
    @Override
    public List<DataSupportVO> getVendorData(String soldToCode, String vendorCode) {
        // Maps each vendor returned for the filters to a vendor code/name pair.
        return getVendorList(soldToCode, vendorCode).stream().map(item -> new DataSupportVO(item.getVendorCode(), item.getVendorName())).collect(Collectors.toList());
    }

    private List<VendorVO> getVendorList(String soldToCode, String vendorCode) {
        VendorDTO vendorDTO = new VendorDTO();
        // Only enabled vendors are requested, without paging. soldToCode is sent as the customer
        // code, and both filters are passed through even when null.
        vendorDTO.setStatus(BaseStatus.ENABLED);
        vendorDTO.nonPagination();
        vendorDTO.setCustomerCode(soldToCode);
        vendorDTO.setVendorCode(vendorCode);
        PageResult<VendorVO> data = FeignUtil.data(customerRelatedClient.queryVendorList(vendorDTO));
        // The vendor list is taken from the datas field of the page wrapper.
        return data.getDatas();
    }

    /**
     * 10、渠道接口(dataCenter模块)
     *
     * @return 渠道数据，首项为"默认"
     */
    @Override
    public List<DataSupportVO> getChannelData() {
        List<ChannelVO> channelList = getChannelList();
        if (CollectionUtils.isEmpty(channelList)) {
            return Lists.newArrayList();
        }
        // Each channel maps to its code, local name and English name; the default entry has no
        // English name set.
        return channelList.stream().map(item -> new DataSupportVO(item.getChannelCode(), item.getChannelLocalName(), item.getChannelEngName())).collect(Collectors.toList());
    }

    private List<ChannelVO> getChannelList() {
        List<ChannelVO> allList = Lists.newArrayList();
        ChannelVO channelVO = new ChannelVO();
        // The synthetic all/默认 entry is added before the remote channels, so it always comes
        // first.
        channelVO.setChannelCode("all");
        channelVO.setChannelLocalName("默认");
        allList.add(channelVO);
        // Sends an empty ChannelQueryDTO, so no filter fields are set on the channel query.
        List<ChannelVO> data = FeignUtil.data(customerRelatedClient.queryChannel(new ChannelQueryDTO()));
        if (CollectionUtils.isNotEmpty(data)) {
            allList.addAll(data);
        }
        return allList;
    }

}
