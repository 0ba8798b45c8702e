/*
 * Supplies the lookup data behind the contract screens. Fixed enum lists become code/label pairs,
 * and dictionary values come from DictUtil. Region-scoped account groups and sold-to customers are
 * found by first turning region codes into hierarchy-chain codes through SysClient and then
 * querying the customer client. Material, series, tag, expense and payment lookups are forwarded
 * to remote clients, with FeignUtil.data unwrapping each response. The paged KA contract item
 * query is the longest path: it starts a MyBatis-Plus page, loads every dictionary map once, runs
 * the mapper, fetches all sold-to names in one batch and then fills the display fields of each
 * record.
 */
package com.renrelin.sip.contract.application.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.core.map.MapWrapper;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.contract.application.ContractDataSupportService;
import com.renrelin.sip.contract.constants.ContractParameter;
import com.renrelin.sip.contract.domain.contract.repository.ContractTermsMapper;
import com.renrelin.sip.contract.domain.contract.service.ContractService;
import com.renrelin.sip.contract.domain.contract.service.RebateIndicatorsService;
import com.renrelin.sip.contract.dto.ContractDcPaymentDto;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.dto.ContractThresholdLevelSettingDto;
import com.renrelin.sip.contract.dto.query.ContractMaterialQueryDTO;
import com.renrelin.sip.contract.dto.query.ContractSeriesQueryDTO;
import com.renrelin.sip.contract.dto.query.KaContractItemInfoListQueryDTO;
import com.renrelin.sip.contract.enums.AmountOrRateEnum;
import com.renrelin.sip.contract.enums.ContractAccrualTypeEnum;
import com.renrelin.sip.contract.enums.ContractDeductionFrequencyEnum;
import com.renrelin.sip.contract.enums.ContractFixEnum;
import com.renrelin.sip.contract.enums.ContractInvoiceEnum;
import com.renrelin.sip.contract.enums.ContractInvoiceTypeEnum;
import com.renrelin.sip.contract.enums.ContractPayMethodEnum;
import com.renrelin.sip.contract.enums.ContractStatusEnum;
import com.renrelin.sip.contract.enums.RebateManualConfirmDataTypeEnum;
import com.renrelin.sip.contract.enums.RebateManualConfirmModelEnum;
import com.renrelin.sip.contract.enums.ThresholdLevelRulesEnum;
import com.renrelin.sip.contract.vo.ContractInfoListVO;
import com.renrelin.sip.contract.vo.ContractTermsInfoListVO;
import com.renrelin.sip.contract.vo.DataSupportVO;
import com.renrelin.sip.contract.vo.RebateIndicatorsAndModelVO;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.client.PaymentRelatedClient;
import com.renrelin.sip.dataCenter.dto.AccountGroupDataQueryDTO;
import com.renrelin.sip.dataCenter.dto.CustomerQueryDTO;
import com.renrelin.sip.dataCenter.dto.DcPaymentDto;
import com.renrelin.sip.dataCenter.dto.MaterialSeriesScopeDTO;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.ActivityMetadataVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class ContractDataSupportServiceImpl extends BaseApplicationService implements ContractDataSupportService {

	@Resource
	private SysClient sysClient;
	@Resource
	private CustomerRelatedClient customerRelatedClient;
	@Resource
	private MaterialRelatedClient materialRelatedClient;
	@Resource
	private MaterialSeriesClient materialSeriesClient;
	@Resource
	private ExpenseRelatedClient expenseRelatedClient;
	@Resource
	private PaymentRelatedClient paymentRelatedClient;
	@Resource
	private ContractService contractService;
	@Resource
	private RebateIndicatorsService rebateIndicatorsService;
	@Resource
	private DictUtil dictUtil;
	@Resource
	private ContractTermsMapper contractTermsMapper;
	/**
	 * Provides the business-unit id-to-name map used to label the positions decoded from each
	 * record's business-zone bitmap.
	 */
	@Resource
	private BusinessZoneProperties businessZoneProperties;

	@Override
	public List<DataSupportVO> getContractStatus() {
		// Returns every contract status except five: the two matched by literal code, plus
		// WAITING, ROLLBACK and SUSPEND. Each label is a message key resolved through I18nUtil,
		// not the raw enum message.
		return Arrays.stream(ContractStatusEnum.values())
				.filter(item -> !item.getCode().equals("Deleted")
						&& !item.getCode().equals("Revoke")
						&& !item.getCode().equals(ContractStatusEnum.WAITING.getCode())
						&& !item.getCode().equals(ContractStatusEnum.ROLLBACK.getCode())
						&& !item.getCode().equals(ContractStatusEnum.SUSPEND.getCode()))
				.map(item -> new DataSupportVO(item.getCode(), I18nUtil.getMessage(item.getMessage())))
				.collect(Collectors.toList());
	}

	@Override
	public Set<DataSupportVO> getAccountGroupData(String customerGroupName, List<String> regionCodes) {
		List<String> hierarchyCodes;
		// A null or empty region list leaves no hierarchy scope, so the method returns an empty
		// set instead of querying account groups without a filter.
		if (CollUtil.isEmpty(regionCodes)) {
			hierarchyCodes = null;
		} else {
			hierarchyCodes = FeignUtil.data(sysClient.getHierarchyChainCodes(regionCodes, getTokenUser().getUserId()));
		}
		// This one check covers two cases: no regions were given, or the system client found no
		// chain codes for the given regions and user.
		if (CollUtil.isEmpty(hierarchyCodes)) {
			return new HashSet<>();
		}
		// Account groups reachable from the chain codes are fetched first; the second call narrows
		// them by the optional name filter.
		List<String> accountGroupCodes = FeignUtil.data(customerRelatedClient.getAccountGroupByHierarchyChain(hierarchyCodes));
		AccountGroupDataQueryDTO dto = new AccountGroupDataQueryDTO();
		dto.setAccountGroupName(customerGroupName);
		dto.setAccountGroupCodes(accountGroupCodes);
		List<ActivityMetadataVO> vos = FeignUtil.data(customerRelatedClient.accountGroupData(dto));
		if (CollUtil.isEmpty(vos)) {
			return new HashSet<>();
		}
		// Entries without an account group code are dropped before each one is turned into a
		// code/name pair.
		return vos.stream().filter(item -> ObjectUtil.isNotEmpty(item.getAccountGroupCode()))
				.map(item -> new DataSupportVO(item.getAccountGroupCode(), item.getAccountGroupName())).collect(Collectors.toSet());
	}

	@Override
	public Set<DataSupportVO> getSoldTo(String accountGroupCode, String soldToName, List<String> regionCodes,
	List<String> soldToCodeList) {
		List<String> hierarchyCodes;
		// Same scoping rule as the account-group lookup: no regions, or no chain codes found for
		// them, means an empty result.
		if (CollUtil.isEmpty(regionCodes)) {
			hierarchyCodes = null;
		} else {
			hierarchyCodes = FeignUtil.data(sysClient.getHierarchyChainCodes(regionCodes, getTokenUser().getUserId()));
		}
		if (CollUtil.isEmpty(hierarchyCodes)) {
			return new HashSet<>();
		}
		List<String> customerCodes = FeignUtil.data(customerRelatedClient.getCustomerByHierarchyChain(hierarchyCodes));
		CustomerQueryDTO customerQueryDTO = new CustomerQueryDTO();
		customerQueryDTO.setAccountGroupCode(accountGroupCode);
		customerQueryDTO.setSoldToLocalName(soldToName);
		// Explicit sold-to codes intersect the hierarchy's customer list in place. For example,
		// hierarchy customers [A, B, C] and requested [B, D] leave [B]. A null or empty request
		// keeps the whole hierarchy list.
		if(CollUtil.isNotEmpty(soldToCodeList)){
			customerCodes.retainAll(soldToCodeList);
		}
		customerQueryDTO.setSoldToCodeList(customerCodes);
		// The customer query combines three filters: the account group, the local-name filter and
		// the narrowed code list.
		List<CustomerVO> vos =  FeignUtil.data(customerRelatedClient.queryCustomer(customerQueryDTO));
		if (CollUtil.isEmpty(vos)) {
			return new HashSet<>();
		}
		return vos.stream().filter(item -> ObjectUtil.isNotEmpty(item.getSoldToCode()))
				.map(item -> new DataSupportVO(item.getSoldToCode(),  item.getSoldToLocalName())).collect(Collectors.toSet());
	}

	@Override
	public PageResult<MaterialVO> queryMaterialList(ContractMaterialQueryDTO query) {
		return FeignUtil.data(materialRelatedClient.materialList(query));
	}

	@Override
	public List<MaterialSeriesVO> queryMaterialTree(Long contractId) {
		return FeignUtil.data(materialSeriesClient.getTree());
	}

	@Override
	public List<TagVO> queryTagByTagType(String tagType) {
		return FeignUtil.data(materialSeriesClient.getTagByTagType(tagType));
	}

	@Override
	public List<CommonVO> querySeriesList(ContractSeriesQueryDTO query) {
		// A missing level defaults to ContractParameter.LEVEL. This changes the caller's query
		// object before it is sent.
		if (ObjectUtil.isNull(query.getLevel())) {
			query.setLevel(ContractParameter.LEVEL);
		}
		List<MaterialSeriesVO> data = FeignUtil.data(materialSeriesClient.query(query));
		// Only the code and name of each series node are kept in the returned list.
		return data.stream().map(item -> new CommonVO(item.getCode(), item.getName())).collect(Collectors.toList());
	}

	@Override
	public List<ExpenseVO> getExpenseList(String parentCode, String activityType) {
		List<ExpenseVO> voList = FeignUtil.data(expenseRelatedClient.getExpenseTypeTreeByParentCode(parentCode, activityType, null, null));
		// An empty expense tree returns at once, skipping the system-parameter lookup.
		if (CollUtil.isEmpty(voList)) {
			return Lists.newArrayList();
		}
		// The parameter is a comma-separated list of expense codes. Tokens are compared exactly,
		// so a space around a comma keeps that code from matching.
		String data = FeignUtil.data(sysClient.getParamValueByCode("contract_condition_rebate"));
		if (StringUtils.isNotBlank(data)) {
			List<String> codeList = Arrays.asList(data.split(","));
			getIsThreshold(voList, codeList);
		}
		return voList;
	}

	/**
	 * Walks the expense tree depth-first and sets isThreshold to true on each node whose code
	 * equals an entry in codeList. It never sets false, so a node that does not match keeps
	 * whatever flag it already had.
	 */
	private void getIsThreshold(List<ExpenseVO> list, List<String> codeList) {

		for (ExpenseVO vo : list) {
			for (String code : codeList) {
				if (code.equals(vo.getExpenseCode())) {
					vo.setIsThreshold(true);
				}
			}
			// Children are visited after the node's own check, so every level of the tree is
			// marked, not only the roots.
			if (CollUtil.isNotEmpty(vo.getChild())) {
				getIsThreshold(vo.getChild(), codeList);
			}
		}
	}

	@Override
	public List<DataSupportVO> getContractInvoice() {
		return Arrays.stream(ContractInvoiceEnum.values())
				.map(item -> new DataSupportVO(item.getCode(), item.getMessage())).
				collect(Collectors.toList());
	}

	@Override
	public List<DataSupportVO> getFrequency() {
		return Arrays.stream(ContractDeductionFrequencyEnum.values()).map(item -> new DataSupportVO(item.getCode(), item.getMessage())).
				collect(Collectors.toList());
	}

	@Override
	public List<DataSupportVO> getContractFixed() {
		return Arrays.stream(ContractFixEnum.values()).map(item -> new DataSupportVO(item.getCode(), item.getMessage())).
				collect(Collectors.toList());
	}

	@Override
	public List<DataSupportVO> getInvoiceType() {
		return Arrays.stream(ContractInvoiceTypeEnum.values()).map(item -> new DataSupportVO(item.getCode(), item.getMessage())).
				collect(Collectors.toList());
	}

	@Override
	public List<DataSupportVO> getPayMethodType() {
		return Arrays.stream(ContractPayMethodEnum.values()).map(item -> new DataSupportVO(item.getCode(), item.getMessage())).
				collect(Collectors.toList());
	}

	@Override
	public List<DataSupportVO> getAccrualType() {
		return Arrays.stream(ContractAccrualTypeEnum.values()).map(item -> new DataSupportVO(item.getCode(), item.getMessage())).
				collect(Collectors.toList());
	}

	@Override
	public List<ContractInfoListVO> getKacCode(String accountGroupCode, String kacName) {
		return contractService.getKacCode(accountGroupCode, kacName);
	}

	@Override
	public MaterialTagScopeVO selectMaterialTagScope(MaterialTagScopeDTO dto) {
		return FeignUtil.data(materialRelatedClient.selectMaterialTagScope(dto));
	}

	@Override
	public List<CommonVO> selectMaterialScopeTab() {
		return FeignUtil.data(materialSeriesClient.selectMaterialScopeTab());
	}

	@Override
	public List<MaterialSeriesScopeVO> selectMaterialScopeData(MaterialSeriesScopeDTO dto) {
		return FeignUtil.data(materialSeriesClient.selectMaterialScopeData(dto));
	}

	@Override
	public List<MaterialVO> selectMaterialDataByTag(List<String> tagNameList, String tagType) {
		return FeignUtil.data(materialRelatedClient.selectMaterialDataByTag(tagNameList, tagType));
	}

	@Override
	public List<DcPaymentDto> getPaymentQuery(ContractDcPaymentDto dto) {
		List<DcPaymentDto> voList = new ArrayList<>(16);

		// With payment codes, one remote query is sent per code and the results are appended in
		// input order, so a repeated code adds its results twice. With a null dto or no codes, a
		// single query with an empty filter is sent instead.
		if (dto != null && CollectionUtils.isNotEmpty(dto.getPaymentCode())) {
			dto.getPaymentCode().forEach(p -> {
				DcPaymentDto dcPaymentDto1 = new DcPaymentDto();
				dcPaymentDto1.setPaymentCode(p);
				voList.addAll(FeignUtil.data(paymentRelatedClient.query(dcPaymentDto1)));
			});
		} else {
			DcPaymentDto dcPaymentDto = new DcPaymentDto();
			voList.addAll(FeignUtil.data(paymentRelatedClient.query(dcPaymentDto)));
		}
		return voList;
	}

	@Override
	public List<CommonVO> getRebateManualConfirmModel() {
		// Labels come from the dictionary rather than the enum. Enum constants without a
		// dictionary entry are left out, and an empty dictionary yields an immutable empty list.
		Map<String, String> valueNameMap = dictUtil.getValueNameMap("rebate_manual_confirm_model");
		if (CollUtil.isNotEmpty(valueNameMap)) {
			return Arrays.stream(RebateManualConfirmModelEnum.values())
					.filter(item -> valueNameMap.get(item.getCode()) != null)
					.map(item -> new CommonVO(item.getCode(), valueNameMap.get(item.getCode())))
					.collect(Collectors.toList());
		}
		return List.of();
	}

	@Override
	public List<CommonVO> getRebateIndicatorsType() {
		RebateManualConfirmDataTypeEnum[] values = RebateManualConfirmDataTypeEnum.values();
		// Unlike the confirm-model list, these labels are the enum's own messages, with no
		// dictionary or I18nUtil lookup.
		return Arrays.stream(values).map(item -> new CommonVO(item.getCode(), item.getMessage())).collect(Collectors.toList());
	}

	@Override
	public List<CommonVO> getRebateIndicatorsData() {
		return rebateIndicatorsService.getRebateIndicatorsData();
	}

	@Override
	public List<RebateIndicatorsAndModelVO> getRebateIndicatorsAndRebateModelData(String businessZoneId, String expenseTypeCode) {
		// businessZoneId is a comma-separated list of numeric ids; for example, "3,7" becomes [3,
		// 7]. A non-numeric token throws NumberFormatException, and a blank value passes null to
		// the service.
		return rebateIndicatorsService.getRebateIndicatorsAndRebateModelData(StringUtils.isNotBlank(businessZoneId) ?
				Arrays.stream(businessZoneId.split(",")).map(Long::valueOf).collect(Collectors.toList()) : null, expenseTypeCode);
	}

	@Override
	public PageResult<ContractTermsInfoListVO> getKaContractItemInfoList(KaContractItemInfoListQueryDTO dto) {
		// The page is started from the query DTO before the mapper call, so the mapper query runs
		// paged and the returned IPage carries the totals.
		Page<ContractTermsInfoListVO> page = MybatisPlusUtil.startPage(dto);
		BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
		// The dictionary maps are loaded once per request and reused for every record on the page.
		Map<String, String> paymentMethodMap = dictUtil.getValueNameMap("payment_method");
		Map<String, String> calculationConditionMap = dictUtil.getValueNameMap("calculationCondition");
		Map<String, String> calcTypeMap = dictUtil.getValueNameMap("contract_fix_or_percentage");
		Map<String, String> contractDeductionFrequencyMap = dictUtil.getValueNameMap("contract_deduction_frequency");
		Map<String, String> contractCalculateBaseMap = dictUtil.getValueNameMap("contract_calculate_base");
		Map<String, String> amountOrRateMap = dictUtil.getValueNameMap("amount_or_rate");
		Map<String, String> rebateTermsAttributeMap = dictUtil.getValueNameMap("rebate_terms_attribute");
		IPage<ContractTermsInfoListVO> listVOIPage = contractTermsMapper.selectKaContractItemInfoList(page, dto);
		if (CollUtil.isNotEmpty(listVOIPage.getRecords())) {
			// Collects the distinct sold-to codes from every record on the page so customer names
			// are fetched in one remote call, not one per record. Records with a null sold-to
			// list are skipped.
			List<String> soldToCodes = listVOIPage.getRecords().stream()
					.map(ContractTermsInfoListVO::getSoldToList)
					.filter(list -> list != null)
					.flatMap(list -> list.stream().map(ContractSoldToListDTO::getCode))
					.distinct()
					.collect(Collectors.toList());
			// One batch call resolves the names for all collected sold-to codes.
			List<CustomerVO> customerVOList = FeignUtil.data(customerRelatedClient.queryCustomerByCode(soldToCodes));
			// Customers without a local name are filtered out, because Collectors.toMap throws on
			// a null value. When a sold-to code repeats, the first name is kept.
			Map<String, String> soldToMap = customerVOList.stream().filter(item -> item.getSoldToLocalName() != null)
					.collect(Collectors.toMap(CustomerVO::getSoldToCode, CustomerVO::getSoldToLocalName, (v1, v2) -> v1));
			for (ContractTermsInfoListVO vo : listVOIPage.getRecords()) {
				// The combined period is filled only when both dates are present; for example,
				// start 2020-01-01 and end 2020-12-31 give "2020-01-01~2020-12-31".
				if (vo.getStartDate() != null && vo.getEndDate() != null) {
					vo.setStartAndEndDate(vo.getStartDate() + "~" + vo.getEndDate());
				}
				if (vo.getItemStartDate() != null && vo.getItemEndDate() != null) {
					vo.setTermDate(vo.getItemStartDate() + "~" + vo.getItemEndDate());
				}
				if (vo.getBusinessZoneBitmap() != null) {
					// The bitmap stores business-unit ids as bit positions. The decoded ids are
					// mapped through the BU name map and joined with commas, in the order
					// toPositions returns them.
					List<Long> buIds = BitmapUtils.toPositions(vo.getBusinessZoneBitmap());
					if (CollUtil.isNotEmpty(buIds)) {
						vo.setBusinessZoneName(buIds.stream().map(buNameMap::get).collect(Collectors.joining(",")));
					}
				}
				if (vo.getIsThreshold() != null) {
					// Picks one of two fixed labels by the Boolean flag; a null flag leaves the
					// label unset.
					vo.setIsThresholdName(vo.getIsThreshold() ? "有坎级" : "无坎级");
				}
				if (CollUtil.isNotEmpty(vo.getSoldToList())) {
					// Names are looked up in the batch-built map and joined with commas in the
					// order of the record's sold-to list.
					vo.setSoldToName(vo.getSoldToList().stream().map(item -> soldToMap.get(item.getCode())).collect(Collectors.joining(",")));
				}
				vo.setStatusName(I18nUtil.getMessage(ContractStatusEnum.getMsgByCode(vo.getStatus())));
				vo.setRebateTermsAttributeName(rebateTermsAttributeMap.get(vo.getRebateTermsAttribute()));
				// The row index is the last hyphen-separated segment of the terms code, parsed as
				// an integer so leading zeros drop. For example, a code ending in "-0003" gives
				// "3". A last segment that is not numeric throws NumberFormatException.
				String[] split = vo.getTermsCode().split("-");
				int index = Integer.parseInt(split[split.length - 1]);
				vo.setRowIndex(Integer.toString(index));
				// salesWotax, paymentMethod, taxRate and directSupply are dereferenced without
				// null checks, so each record from the mapper must carry them.
				vo.setSalesWotaxName(vo.getSalesWotax().equals(YesOrNo.YES.getCode()) ? "是" : "否");
				vo.setPaymentMethodName(vo.getPaymentMethod().stream().map(paymentMethodMap::get).collect(Collectors.joining(",")));
				// The tax rate is stored as a fraction. For example, 0.13 × 100 = 13.00, which
				// strips to "13" and is shown as "13%".
				vo.setTaxRateName(vo.getTaxRate().multiply(BigDecimal.valueOf(100)).stripTrailingZeros().toPlainString() + "%");
				vo.setCalcTypeName(calcTypeMap.get(vo.getCalcType()));
				// A fixed amount is shown as a plain number and a percentage gets a trailing "%".
				// For example, 5.50 becomes "5.5" or "5.5%". Any other calc type leaves the name
				// unset.
				if (StringUtils.equals(vo.getCalcType(), ContractFixEnum.FIXED.getCode())) {
					vo.setDirectSupplyName(vo.getDirectSupply().stripTrailingZeros().toPlainString());
				}else if (StringUtils.equals(vo.getCalcType(), ContractFixEnum.PERCENTAGE.getCode())) {
					vo.setDirectSupplyName(vo.getDirectSupply().stripTrailingZeros().toPlainString() + "%");
				}
				vo.setDirectCalcSalesBasisName(contractCalculateBaseMap.get(vo.getDirectCalcSalesBasis()));
				vo.setDeductionFrequencyName(contractDeductionFrequencyMap.get(vo.getDeductionFrequency()));
				vo.setCalculationConditionName(calculationConditionMap.get(vo.getCalculationCondition()));
				if (StringUtils.isNotBlank(vo.getSalesCalcRules())) {
					// The ALL rule code selects the first label; any other non-blank code selects
					// the second.
					vo.setSalesCalcRulesName(StringUtils.equals(vo.getSalesCalcRules(), ThresholdLevelRulesEnum.ALL.getCode()) ? "全额累进" : "超额累进");
				}
				vo.setAmountOrRateName(amountOrRateMap.get(vo.getAmountOrRate()));
				if (CollUtil.isNotEmpty(vo.getThresholdLevelSettings())) {
					List<String> thresholdLevelSettingList = new ArrayList<>();
					AmountOrRateEnum amountOrRateEnum;
					// Any amountOrRate other than FIXED's code, including null, is formatted as
					// PERCENTAGE.
					amountOrRateEnum = StringUtils.equals(vo.getAmountOrRate(), AmountOrRateEnum.FIXED.getCode()) ? AmountOrRateEnum.FIXED : AmountOrRateEnum.PERCENTAGE;
					for (ContractThresholdLevelSettingDto thresholdLevelSetting : vo.getThresholdLevelSettings()) {
						handleThresholdLevelSetting(thresholdLevelSetting, thresholdLevelSettingList, amountOrRateEnum);
					}
					// Each level becomes one text segment, and the segments are joined in list
					// order with the ideographic enumeration comma.
					vo.setThresholdLevelSettingsName(String.join("、", thresholdLevelSettingList));
				}
			}
		}
		return PageResult.restPage(listVOIPage);
	}

	/**
	 * Renders one threshold level as "low≤x<top，value" and appends it to the caller's list. Under
	 * PERCENTAGE, each of the three numbers gets a "%" suffix; for example, low 10, top 20 and
	 * value 3 give "10%≤x<20%，3%". Under FIXED the same numbers give "10≤x<20，3".
	 */
	private void handleThresholdLevelSetting(ContractThresholdLevelSettingDto thresholdLevelSetting, List<String> thresholdLevelSettingList, AmountOrRateEnum amountOrRateEnum) {
		StringBuilder sb = new StringBuilder();
		switch (amountOrRateEnum) {
			case FIXED:
				sb.append(thresholdLevelSetting.getLowThresholdAmount())
						.append("≤")
						.append("x<")
						.append(thresholdLevelSetting.getTopThresholdAmount())
						.append("，")
						.append(thresholdLevelSetting.getPercentage());
				break;
			case PERCENTAGE:
				sb.append(thresholdLevelSetting.getLowThresholdAmount())
						.append("%")
						.append("≤")
						.append("x<")
						.append(thresholdLevelSetting.getTopThresholdAmount())
						.append("%")
						.append("，")
						.append(thresholdLevelSetting.getPercentage())
						.append("%");
				break;
			// The caller passes only FIXED or PERCENTAGE. Any other constant would add an empty
			// string to the list, which still counts as a separator slot in the join.
			default:
				break;
		}
		thresholdLevelSettingList.add(sb.toString());
	}

}
