/*
 * Serves payment business details, meaning activity or contract items that can be paid against:
 * paged and unpaged lookups, a contract Excel export and a batch save of new detail rows. The
 * paged path runs the mapper query, then toDealList, which reloads the detail rows and amount
 * splits named by each record's comma-joined ids, groups them by expense year-month and sums them.
 * Activity pages then get master-data names from a remote batch call. The export reuses the paged
 * path with pagination off and monthly titles on, and turns each record into a 21-column row.
 * Beyond the injected mappers, clients and properties, no state is kept between calls.
 */
package com.renrelin.sip.tpm.payment.domain.businessDetail.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.BiMap;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.MasterDataNameClient;
import com.renrelin.sip.dataCenter.dto.MasterDataNameBatchQueryDTO;
import com.renrelin.sip.dataCenter.dto.MasterDataNameQueryItemDTO;
import com.renrelin.sip.dataCenter.enums.MasterDataNameTypeEnum;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.MasterDataCodeNameVO;
import com.renrelin.sip.dataCenter.vo.MasterDataNameBatchVO;
import com.renrelin.sip.dataCenter.vo.MasterDataNameGroupVO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.payment.domain.businessDetail.entity.PaymentBusinessDetail;
import com.renrelin.sip.tpm.payment.domain.businessDetail.repository.PaymentBusinessDetailMapper;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentAmountSplit;
import com.renrelin.sip.tpm.payment.domain.info.repository.PaymentAmountSplitMapper;
import com.renrelin.sip.tpm.payment.dto.PaymentAmountDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentBusinessDetailDTO;
import com.renrelin.sip.tpm.payment.dto.query.PaymentBusinessDetailQuery;
import com.renrelin.sip.tpm.payment.enums.PaymentBusinessEnum;
import com.renrelin.sip.tpm.payment.vo.ActivityPaymentListVO;
import com.renrelin.sip.tpm.payment.vo.PaymentAmountVO;
import com.renrelin.sip.tpm.payment.vo.PaymentBusinessDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentThirdTitleVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class PaymentBusinessDetailServiceImpl extends MyBaseService<PaymentBusinessDetailMapper, PaymentBusinessDetail> implements PaymentBusinessDetailService {

    /**
     * Loads PaymentAmountSplit rows by id for both toDealList and getBusinessDetailList.
     */
    @Resource
    private PaymentAmountSplitMapper paymentAmountSplitMapper;

    /**
     * Used only by savePaymentBusinessDetail to look up customers by sold-to code.
     */
    @Resource
    private CustomerRelatedClient customerRelatedClient;

    /**
     * Remote batch lookup that turns master-data codes into names for activity records.
     */
    @Resource
    private MasterDataNameClient masterDataNameClient;

    /**
     * Supplies the map from business-zone position numbers to display names used in toDealList.
     */
    @Resource
    private BusinessZoneProperties businessZoneProperties;

    /**
     * Returns the mapper's page with its records enriched in place; showMonthlyAmountList decides
     * whether each record also gets the twelve M1..M12 monthly slots.
     */
    @Override
    public IPage<PaymentBusinessDetailVO> getBusinessDetailPageList(String businessType, PaymentBusinessDetailQuery query, Boolean showMonthlyAmountList) {
        IPage<PaymentBusinessDetailVO> page;
        // Any businessType other than the activity code, null included, takes the contract query.
        if (StringUtils.equals(businessType, PaymentBusinessEnum.ACTIVITY.getCode())) {
            page = getBaseMapper().getActivityItem(MybatisPlusUtil.startPage(query), query, query.getPaymentMethod());
        } else {
            page = getBaseMapper().getContractItem(MybatisPlusUtil.startPage(query), query, query.getPaymentMethod());
        }
        List<PaymentBusinessDetailVO> records = toDealList(page.getRecords(), showMonthlyAmountList);
        // Only activity records get their names refreshed from master data; contract records keep
        // the names the mapper query returned.
        if (StringUtils.equals(businessType, PaymentBusinessEnum.ACTIVITY.getCode())) {
            fillMasterDataNames(records);
        }
        page.setRecords(records);
        return page;
    }

    /**
     * Mutates the given records and returns the same list, so an empty or null input comes back
     * unchanged. All business and split ids on the page are gathered first, so the database is hit
     * at most twice for the whole page rather than once per record.
     */
    private List<PaymentBusinessDetailVO> toDealList(List<PaymentBusinessDetailVO> list, Boolean showMonthlyAmountList) {
        if (CollUtil.isNotEmpty(list)) {
            // businessId is a comma-joined id list on every record; Long.valueOf throws on a blank
            // or non-numeric piece. Duplicate ids across records are removed before the query.
            List<Long> businessIds = list.stream().flatMap(vo -> Arrays.stream(vo.getBusinessId().split(","))).map(Long::valueOf).distinct().collect(Collectors.toList());
            List<Long> splitIds = list.stream().filter(vo -> StringUtils.isNotBlank(vo.getSplitId())).flatMap(vo -> Arrays.stream(vo.getSplitId().split(","))).map(Long::valueOf).distinct().collect(Collectors.toList());
            // If the same id appears twice in the result, the first row wins.
            Map<Long, PaymentBusinessDetail> businessDetailMap = getBaseMapper().selectListByIds(businessIds).stream().collect(Collectors.toMap(PaymentBusinessDetail::getId, o -> o, (v1, v2) -> v1));
            Map<Long, PaymentAmountSplit> splitMap = new HashMap<>();
            // Split ids are optional, so the split query runs only when at least one record has
            // any; otherwise splitMap stays empty.
            if (CollUtil.isNotEmpty(splitIds)) {
                List<PaymentAmountSplit> paymentAmountSplits = paymentAmountSplitMapper.selectList(new LambdaQueryWrapper<PaymentAmountSplit>().in(PaymentAmountSplit::getId, splitIds));
                splitMap = paymentAmountSplits.stream().collect(Collectors.toMap(PaymentAmountSplit::getId, o -> o, (v1, v2) -> v1));
            }
            BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
            for (PaymentBusinessDetailVO item : list) {
                // 最终合并明细
                List<PaymentAmountVO> paymentAmountList = new ArrayList<>();
                // 根据费用归属年月份分组
                String[] businessIdsArr = item.getBusinessId().split(",");
                // Each id is expected to resolve in businessDetailMap. The resolved rows are
                // grouped by their expense year-month string, giving one bucket per month.
                Map<String, List<PaymentBusinessDetail>> businessMapByExpenseMonth = Arrays.stream(businessIdsArr).map(Long::valueOf).map(businessDetailMap::get).
                        collect(Collectors.groupingBy(PaymentBusinessDetail::getExpenseYearMonth));
                Map<String, List<PaymentAmountSplit>> amountSplitMapByExpenseMonth = new HashMap<>();
                if (StringUtils.isNotBlank(item.getSplitId())) {
                    // 根据费用归属年月份分组
                    String[] splitIdsArr = item.getSplitId().split(",");
                    // Split ids that did not load are dropped by the isNotEmpty filter before
                    // grouping by month.
                    amountSplitMapByExpenseMonth = Arrays.stream(splitIdsArr).map(Long::valueOf).map(splitMap::get).filter(ObjectUtils::isNotEmpty).
                            collect(Collectors.groupingBy(PaymentAmountSplit::getExpenseYearMonth));
                }
                // One PaymentAmountVO is built per month that has business detail rows, so split
                // months with no detail rows are not shown. Example: details for 202401 with tax
                // amounts 100 and 50, plus one split for 202401 applying 30, give (202401, null,
                // 150, …, 30, …).
                for (Map.Entry<String, List<PaymentBusinessDetail>> entry : businessMapByExpenseMonth.entrySet()) {
                    List<PaymentBusinessDetail> businessDetailList = entry.getValue();
                    // The empty default makes the split sums reduce to zero for months without
                    // splits.
                    List<PaymentAmountSplit> splitList = amountSplitMapByExpenseMonth.getOrDefault(entry.getKey(), List.of());
                    paymentAmountList.add(new PaymentAmountVO(entry.getKey(), null, businessDetailList.stream().map(PaymentBusinessDetail::getPaymentTaxAmount).reduce(BigDecimal.ZERO, BigDecimal::add),
                            businessDetailList.stream().map(PaymentBusinessDetail::getPaymentWithoutTaxAmount).reduce(BigDecimal.ZERO, BigDecimal::add),
                            splitList.stream().map(PaymentAmountSplit::getApplyWithTaxAmount).reduce(BigDecimal.ZERO, BigDecimal::add),
                            splitList.stream().map(PaymentAmountSplit::getApplyWithoutTaxAmount).reduce(BigDecimal.ZERO, BigDecimal::add)));
                }
                // Months are sorted numerically by parsing the yyyyMM string, so 202312 comes
                // before 202401 across a year boundary.
                item.setPaymentAmountList(paymentAmountList.stream().sorted(Comparator.comparing(amount -> Integer.parseInt(amount.getExpenseYearMonth()))).collect(Collectors.toList()));
                // Boolean.TRUE.equals treats a null flag as false. The monthly slots receive the
                // unsorted list, which is fine because the slots are indexed by month.
                if (Boolean.TRUE.equals(showMonthlyAmountList)) {
                    item.setMonthlyAmountList(this.generateMonthlyTitles(paymentAmountList));
                }
                // The zone bitmap is turned into position numbers, and the first is used as the
                // zone id, so at least one bit must be set. Positions with no configured name fall
                // back to the number itself, e.g. [3,7] with only 3 named "East" gives "East,7".
                List<Long> positions = BitmapUtils.toPositions(item.getBusinessZoneBitmap());
                item.setBusinessZoneId(positions.get(0));
                item.setBusinessZoneName(positions.stream().map(bu -> buNameMap.getOrDefault(bu, String.valueOf(bu))).collect(Collectors.joining(",")));
            }
        }
        return list;
    }

    /**
     * Best-effort enrichment: any exception in building the query, the remote call or the mapping
     * is logged, and the records keep the names they already had.
     */
    private void fillMasterDataNames(List<PaymentBusinessDetailVO> list) {
        if (CollUtil.isEmpty(list)) return;
        try {
            MasterDataNameBatchQueryDTO queryDTO = buildMasterDataNameQuery(list);
            // When no record has any non-blank code of any type, the remote call is skipped.
            if (CollUtil.isEmpty(queryDTO.getItems())) return;
            MasterDataNameBatchVO batchVO = FeignUtil.data(masterDataNameClient.batchQueryNames(queryDTO));
            Map<MasterDataNameTypeEnum, Map<String, String>> masterDataNameMap = toMasterDataNameMap(batchVO);
            // Each name is replaced only when the lookup has a non-blank name for that record's
            // code; otherwise the existing name stays.
            for (PaymentBusinessDetailVO item : list) {
                item.setBudgetOwnerName(resolveName(masterDataNameMap.get(MasterDataNameTypeEnum.BUDGET_OWNER), item.getBudgetOwnerCode(), item.getBudgetOwnerName()));
                item.setChainName(resolveName(masterDataNameMap.get(MasterDataNameTypeEnum.CHAIN), item.getChainCode(), item.getChainName()));
                item.setMaterialSeriesName(resolveName(masterDataNameMap.get(MasterDataNameTypeEnum.MATERIAL_SERIES), item.getMaterialSeriesCode(), item.getMaterialSeriesName()));
                item.setBudgetTypeName(resolveName(masterDataNameMap.get(MasterDataNameTypeEnum.BUDGET_TYPE), item.getBudgetTypeCode(), item.getBudgetTypeName()));
                item.setCommitmentItemName(resolveName(masterDataNameMap.get(MasterDataNameTypeEnum.COMMITMENT_ITEM), item.getCommitmentItem(), item.getCommitmentItemName()));
                item.setThemeName(resolveName(masterDataNameMap.get(MasterDataNameTypeEnum.PROJECT_THEME), item.getTheme(), item.getThemeName()));
                item.setExpenseTypeName(resolveName(masterDataNameMap.get(MasterDataNameTypeEnum.EXPENSE_TYPE), item.getExpenseTypeCode(), item.getExpenseTypeName()));
                item.setChannelName(resolveName(masterDataNameMap.get(MasterDataNameTypeEnum.CHANNEL), item.getChannelCode(), item.getChannelName()));
                item.setHierarchyName(resolveName(masterDataNameMap.get(MasterDataNameTypeEnum.HIERARCHY), item.getHierarchyCode(), item.getHierarchyName()));
            }
        } catch (Exception e) {
            log.error("批量回填活动可核销主数据名称失败", e);
        }
    }

    /**
     * Builds one query item per master-data type, and only for types that have at least one
     * non-blank code on the page, so the item list may end up empty.
     */
    private MasterDataNameBatchQueryDTO buildMasterDataNameQuery(List<PaymentBusinessDetailVO> list) {
        List<MasterDataNameQueryItemDTO> items = new ArrayList<>();
        addMasterDataNameQueryItem(items, MasterDataNameTypeEnum.BUDGET_OWNER, collectCodes(list, PaymentBusinessDetailVO::getBudgetOwnerCode));
        addMasterDataNameQueryItem(items, MasterDataNameTypeEnum.CHAIN, collectCodes(list, PaymentBusinessDetailVO::getChainCode));
        addMasterDataNameQueryItem(items, MasterDataNameTypeEnum.MATERIAL_SERIES, collectCodes(list, PaymentBusinessDetailVO::getMaterialSeriesCode));
        addMasterDataNameQueryItem(items, MasterDataNameTypeEnum.BUDGET_TYPE, collectCodes(list, PaymentBusinessDetailVO::getBudgetTypeCode));
        addMasterDataNameQueryItem(items, MasterDataNameTypeEnum.COMMITMENT_ITEM, collectCodes(list, PaymentBusinessDetailVO::getCommitmentItem));
        addMasterDataNameQueryItem(items, MasterDataNameTypeEnum.PROJECT_THEME, collectCodes(list, PaymentBusinessDetailVO::getTheme));
        addMasterDataNameQueryItem(items, MasterDataNameTypeEnum.EXPENSE_TYPE, collectCodes(list, PaymentBusinessDetailVO::getExpenseTypeCode));
        addMasterDataNameQueryItem(items, MasterDataNameTypeEnum.CHANNEL, collectCodes(list, PaymentBusinessDetailVO::getChannelCode));
        addMasterDataNameQueryItem(items, MasterDataNameTypeEnum.HIERARCHY, collectCodes(list, PaymentBusinessDetailVO::getHierarchyCode));
        return MasterDataNameBatchQueryDTO.of(items);
    }

    private void addMasterDataNameQueryItem(List<MasterDataNameQueryItemDTO> items, MasterDataNameTypeEnum type, List<String> codes) {
        if (CollUtil.isNotEmpty(codes)) {
            items.add(MasterDataNameQueryItemDTO.of(type, codes));
        }
    }

    /**
     * A null or empty response yields an empty map, and resolveName then keeps every original
     * name. Groups with a null type are skipped, and for a duplicate type the first group wins.
     */
    private Map<MasterDataNameTypeEnum, Map<String, String>> toMasterDataNameMap(MasterDataNameBatchVO batchVO) {
        if (batchVO == null || CollUtil.isEmpty(batchVO.getGroups())) return Collections.emptyMap();
        return batchVO.getGroups().stream().filter(group -> group != null && group.getType() != null).collect(Collectors.toMap(MasterDataNameGroupVO::getType, this::toCodeNameMap, (v1, v2) -> v1));
    }

    /**
     * Entries with a blank code or name are skipped, so a blank remote name never overwrites an
     * existing one; for a duplicate code the first name wins.
     */
    private Map<String, String> toCodeNameMap(MasterDataNameGroupVO group) {
        if (group == null || CollUtil.isEmpty(group.getValues())) return Collections.emptyMap();
        return group.getValues().stream().filter(item -> item != null && StringUtils.isNotBlank(item.getCode()) && StringUtils.isNotBlank(item.getName()))
                .collect(Collectors.toMap(MasterDataCodeNameVO::getCode, MasterDataCodeNameVO::getName, (v1, v2) -> v1));
    }

    /**
     * Non-blank, de-duplicated codes in first-seen order.
     */
    private List<String> collectCodes(List<PaymentBusinessDetailVO> list, Function<PaymentBusinessDetailVO, String> codeGetter) {
        return list.stream().map(codeGetter).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
    }

    /**
     * Example: with map {"C1":"N1"} and original "old", code "C1" gives "N1", code "C2" gives
     * "old", and a blank code gives "old" without a lookup.
     */
    private String resolveName(Map<String, String> nameMap, String code, String originalName) {
        if (StringUtils.isBlank(code) || nameMap == null || nameMap.isEmpty()) return originalName;
        return StringUtils.defaultIfBlank(nameMap.get(code), originalName);
    }

    /**
     * The contract page with the monthly M1..M12 breakdown always filled in.
     */
    @Override
    public IPage<PaymentBusinessDetailVO> selectCanPaymentPageList(PaymentBusinessDetailQuery query) {
        return getBusinessDetailPageList(PaymentBusinessEnum.CONTRACT.getCode(), query, Boolean.TRUE);
    }

    @Override
    public void exportContractBusinessDetail(PaymentBusinessDetailQuery query, HttpServletResponse response) {
        // Turns pagination off so the returned page holds every matching record, which is then
        // written out in one sheet.
        query.nonPagination();
        IPage<PaymentBusinessDetailVO> businessDetailPageList = getBusinessDetailPageList(PaymentBusinessEnum.CONTRACT.getCode(), query, Boolean.TRUE);
        // Nine fixed columns followed by twelve month columns; each header is a two-level list
        // with the same text at both levels.
        List<List<String>> headList = new ArrayList<>();
        headList.add(List.of("客户系统", "客户系统"));
        headList.add(List.of("售达方", "售达方"));
        headList.add(List.of("费用名称", "费用名称"));
        headList.add(List.of("成本中心", "成本中心"));
        headList.add(List.of("支付方式", "支付方式"));
        headList.add(List.of("年份", "年份"));
        headList.add(List.of("结案总额", "结案总额"));
        headList.add(List.of("核销金额(包含审批中)", "核销金额(包含审批中)"));
        headList.add(List.of("剩余可核销金额", "剩余可核销金额"));
        headList.add(List.of("1月结案", "1月结案"));
        headList.add(List.of("2月结案", "2月结案"));
        headList.add(List.of("3月结案", "3月结案"));
        headList.add(List.of("4月结案", "4月结案"));
        headList.add(List.of("5月结案", "5月结案"));
        headList.add(List.of("6月结案", "6月结案"));
        headList.add(List.of("7月结案", "7月结案"));
        headList.add(List.of("8月结案", "8月结案"));
        headList.add(List.of("9月结案", "9月结案"));
        headList.add(List.of("10月结案", "10月结案"));
        headList.add(List.of("11月结案", "11月结案"));
        headList.add(List.of("12月结案", "12月结案"));
        List<List<Object>> rowList = new ArrayList<>();
        if (CollUtil.isNotEmpty(businessDetailPageList.getRecords())) {
            businessDetailPageList.getRecords().forEach(item -> {
                List<Object> row = new ArrayList<>();
                row.add(item.getAccountGroupName());
                row.add(item.getSoldToName());
                row.add(item.getExpenseTypeName());
                row.add(item.getCostCenterName());
                row.add(item.getPaymentMethodName());
                row.add(item.getFiscalYear());
                row.add(item.getClosureWithTaxAmount());
                row.add(item.getPaidWithTaxAmount());
                row.add(item.getRemainingPaymentWithTaxAmount());
                // With the monthly flag on, every record carries exactly twelve slots, so each row
                // has 21 cells in the header order. Only the tax-inclusive monthly amount is
                // exported.
                item.getMonthlyAmountList().forEach(month -> {
                    row.add(month.getTaxAmount());
                });
                rowList.add(row);
            });
        }
        EasyExcelExportUtils.export("合同核销", headList, rowList, response);
    }

    /**
     * Unpaged lookup for a batch of queries, guarded by Asserts.fail when the query list is empty.
     * Unlike toDealList, it builds a single amount per record without grouping by month or reading
     * detail rows.
     */
    @Override
    public List<PaymentBusinessDetailVO> getBusinessDetailList(String businessType, List<PaymentBusinessDetailQuery> queryList) {
        Asserts.fail(CollUtil.isEmpty(queryList), "查询参数异常,请检查!");
        List<PaymentBusinessDetailVO> list;
        if (StringUtils.equals(businessType, PaymentBusinessEnum.ACTIVITY.getCode())) {
            // The payment method of the first query is used for the whole batch.
            list = getBaseMapper().selectActivityItemList(queryList, queryList.get(0).getPaymentMethod());
        } else {
            list = getBaseMapper().selectContractItemList(queryList, queryList.get(0).getPaymentMethod());
        }
        if (CollUtil.isNotEmpty(list)) {
            // Split ids from all records are gathered so the splits load in one query; ids that do
            // not resolve are dropped later by the isNotEmpty filter.
            List<Long> splitIds = list.stream().filter(vo -> StringUtils.isNotBlank(vo.getSplitId())).flatMap(vo -> Arrays.stream(vo.getSplitId().split(","))).map(Long::valueOf).distinct().collect(Collectors.toList());
            Map<Long, PaymentAmountSplit> splitMap = new HashMap<>();
            if (CollUtil.isNotEmpty(splitIds)) {
                List<PaymentAmountSplit> paymentAmountSplits = paymentAmountSplitMapper.selectList(new LambdaQueryWrapper<PaymentAmountSplit>().in(PaymentAmountSplit::getId, splitIds));
                splitMap = paymentAmountSplits.stream().collect(Collectors.toMap(PaymentAmountSplit::getId, o -> o, (v1, v2) -> v1));
            }
            for (PaymentBusinessDetailVO item : list) {
                List<PaymentAmountSplit> amountSplitList = new ArrayList<>();
                if (StringUtils.isNotBlank(item.getSplitId())) {
                    String[] splitIdsArr = item.getSplitId().split(",");
                    amountSplitList = Arrays.stream(splitIdsArr).map(Long::valueOf).map(splitMap::get).filter(ObjectUtils::isNotEmpty).collect(Collectors.toList());
                }
                // The record's own expense year-month and closure amounts serve as the payment
                // amounts, and the applied amounts are the sums over its splits; zero when it has
                // none.
                item.setPaymentAmountByClosureItemCode(new PaymentAmountVO(item.getExpenseYearMonth(), null, item.getClosureWithTaxAmount(), item.getClosureWithoutTaxAmount(),
                        amountSplitList.stream().map(PaymentAmountSplit::getApplyWithTaxAmount).reduce(BigDecimal.ZERO, BigDecimal::add),
                        amountSplitList.stream().map(PaymentAmountSplit::getApplyWithoutTaxAmount).reduce(BigDecimal.ZERO, BigDecimal::add)));
            }
        }
        return list;
    }

    /**
     * Returns twelve slots M1..M12, each holding the summed tax-inclusive and tax-exclusive
     * payment amounts for that calendar month. Amounts from different years that share a month are
     * added into the same slot.
     */
    public List<PaymentThirdTitleVO> generateMonthlyTitles(List<PaymentAmountVO> paymentAmountList) {
        // 构建一个长度为12的数组，表示月份
        List<PaymentThirdTitleVO> titles = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            String titleKey = "M"+i;
            // Sharing one BigDecimal.ZERO across slots is harmless because BigDecimal is immutable
            // and the setters below replace the value.
            BigDecimal zeroAmount = BigDecimal.ZERO;
            titles.add(new PaymentThirdTitleVO(titleKey, zeroAmount, zeroAmount));
        }
    
        // 遍历支付金额列表
        for (PaymentAmountDTO payment : paymentAmountList) {
            // Characters 4 and 5 of a yyyyMM string hold the month, e.g. "202403" gives "03",
            // which becomes 3 and slot index 2. A string shorter than six characters throws here.
            String monthStr = payment.getExpenseYearMonth().substring(4, 6); // 获取月份字符串，如 "01", "02", ...
            int month = Integer.parseInt(monthStr); // 将月份字符串转换为数字
            // Months outside 1 to 12 are ignored instead of landing in a slot.
            if (month >= 1 && month <= 12) {
                PaymentThirdTitleVO title = titles.get(month - 1); // 因为索引从0开始，所以减1
                // 更新该月的核销金额
                BigDecimal paymentTaxAmount = title.getTaxAmount().add(payment.getPaymentTaxAmount());
                BigDecimal paymentWithoutTaxAmount = title.getWithOutTaxAmount().add(payment.getPaymentWithoutTaxAmount());
                title.setTaxAmount(paymentTaxAmount);
                title.setWithOutTaxAmount(paymentWithoutTaxAmount);
            }
        }
    
        return titles;
    }

    @Override
    public Boolean savePaymentBusinessDetail(List<PaymentBusinessDetailDTO> list) {
        // The current user is read once and stamped onto every new row.
        TokenUser tokenUser = getTokenUser();
        List<String> soldToCodeList = list.stream().map(PaymentBusinessDetailDTO::getSoldToCode).collect(Collectors.toList());
        List<CustomerVO> customerVOList = customerRelatedClient.queryCustomerByCode(soldToCodeList).getData();
        // Each item needs exactly one of sold-to code and vendor code, and vendor items also need
        // a hierarchy code. All items are checked before any is converted, so one bad item stops
        // the whole batch before the save.
        list.forEach(item -> {
            if (StringUtils.isBlank(item.getSoldToCode()) && StringUtils.isBlank(item.getVendorCode())) {
                Asserts.fail("售达方&供应商必传一个");
            }
            if (StringUtils.isNotBlank(item.getSoldToCode()) && StringUtils.isNotBlank(item.getVendorCode())) {
                Asserts.fail("售达方&供应商仅传一个");
            }
            if (StringUtils.isNotBlank(item.getVendorCode()) && StringUtils.isBlank(item.getHierarchyCode())) {
                Asserts.fail("供应商对应组织code不能为空");
            }
        });
        List<PaymentBusinessDetail> businessDetails = list.stream().map(item -> {
            PaymentBusinessDetail paymentBusinessDetail = new PaymentBusinessDetail();
            // The DTO's id is not copied, so each new row gets its id from the insert rather than
            // from the caller.
            BeanUtils.copyProperties(item, paymentBusinessDetail, "id");
            paymentBusinessDetail.setOperationUser(tokenUser, Boolean.TRUE);
            return paymentBusinessDetail;
        }).collect(Collectors.toList());
        // All rows are written in a single batch call, whose result is returned.
        return baseMapper.saveBatch(businessDetails);

    }


    @Override
    public List<PaymentBusinessDetail> selectListByActivityItemCodes(List<String> activityItemCodes) {
        // A null or empty code list returns an empty list without querying.
        if(CollUtil.isEmpty(activityItemCodes)) {
            return Collections.emptyList();
        }
        return baseMapper.selectListByActivityItemCodes(activityItemCodes);
    }

	@Override
	public List<ActivityPaymentListVO> queryPaymentAmountList(List<String> activityDetailCodeList) {
		// Passes the codes straight to the mapper; unlike the method above, an empty list is not
		// short-circuited here.
		return baseMapper.queryPaymentAmountList(activityDetailCodeList);
	}
}
