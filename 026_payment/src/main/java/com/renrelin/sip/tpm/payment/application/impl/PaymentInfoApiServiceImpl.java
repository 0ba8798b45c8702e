/*
 * Handles payment write-off documents from listing to budget occupation. Paged lists are filtered
 * by the caller's department codes and decorated per row with buttons, applicant names and a
 * percent tax rate. Saving checks invoice numbers, then either stores a temporary header alone or
 * validates and stores the header followed by its invoices, detail lines, receive rows and
 * prepayment-clearing rows. Submitting re-reads the stored document, marks it pending, splits
 * amounts, pushes invoice serial numbers and a status through PiaozoneApiService and starts the
 * "payment" workflow. Budget occupation turns stored occupy details into grouped requests for the
 * budget client and then enables those details.
 */
package com.renrelin.sip.tpm.payment.application.impl;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.BusinessException;
import com.renrelin.sip.strategy.WorkflowContextStrategy;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.budget.client.BudgetClient;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionPairQueryDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetOccupyTsDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetOccupySourceEnum;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionPairVO;
import com.renrelin.sip.tpm.payment.application.PaymentInfoApiService;
import com.renrelin.sip.tpm.payment.application.PiaozoneApiService;
import com.renrelin.sip.tpm.payment.domain.approval.service.PaymentApprovalService;
import com.renrelin.sip.tpm.payment.domain.budget.service.PaymentBudgetOccupyDetailService;
import com.renrelin.sip.tpm.payment.domain.businessDetail.service.PaymentBusinessDetailService;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentInfo;
import com.renrelin.sip.tpm.payment.domain.info.service.PaymentInfoService;
import com.renrelin.sip.tpm.payment.domain.invoice.service.PaymentInvoiceService;
import com.renrelin.sip.tpm.payment.domain.invoicePool.service.InvoicePaymentDataService;
import com.renrelin.sip.tpm.payment.domain.receive.service.PaymentReceiveDetailService;
import com.renrelin.sip.tpm.payment.dto.PaymentBudgetOccupyDetailDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentClearPrepaymentDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentInfoDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentInvoiceDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentItemDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentReceiveDetailDTO;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneSaveBillDTO;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneSaveBillEntryDTO;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneUpdateBillStatusDTO;
import com.renrelin.sip.tpm.payment.dto.query.PaymentBusinessDetailQuery;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInfoPageQuery;
import com.renrelin.sip.tpm.payment.dto.query.PaymentWriteOffPageQuery;
import com.renrelin.sip.tpm.payment.enums.PaymentApprovalStatusEnum;
import com.renrelin.sip.tpm.payment.enums.PaymentBusinessEnum;
import com.renrelin.sip.tpm.payment.enums.PaymentInfoParamsTypeEnum;
import com.renrelin.sip.tpm.payment.enums.PaymentInvoiceTypeEnum;
import com.renrelin.sip.tpm.payment.enums.PaymentTypeEnum;
import com.renrelin.sip.tpm.payment.vo.PaymentBudgetOccupyDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentBusinessDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentClearPrepaymentListVO;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoPageVO;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoVO;
import com.renrelin.sip.tpm.payment.vo.PaymentItemVO;
import com.renrelin.sip.tpm.payment.vo.PaymentWriteOffPageVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PaymentInfoApiServiceImpl extends BaseApplicationService implements PaymentInfoApiService {

    @Resource
    private PaymentInfoService paymentInfoService;

    @Resource
    private PaymentInvoiceService paymentInvoiceService;

    @Resource
    private PaymentReceiveDetailService paymentReceiveDetailService;

    @Resource
    private PaymentBudgetOccupyDetailService paymentBudgetOccupyDetailService;

    @Resource
    private PaymentBusinessDetailService paymentBusinessDetailService;

    @Resource
    private PaymentApprovalService paymentApprovalService;

    /**
     * Remote system service used for department codes from function codes, the full user list and
     * system parameter values; each response is unwrapped with FeignUtil.data.
     */
    @Resource
    private SysClient sysClient;

    /**
     * Resolves the workflow strategy by business key and tenant prefix; apply uses it to start
     * approval for a document id.
     */
    @Resource
    private WorkflowContextStrategy workflowContextStrategy;

    @Resource
    private InvoicePaymentDataService invoicePaymentDataService;
    /**
     * Remote budget service that resolves dimension-pair ids and receives the grouped occupation
     * requests built in toBudgetOccupyTsList.
     */
    @Resource
    private BudgetClient budgetClient;
    /**
     * Receives the bill and bill-status calls made during submission, in that order.
     */
    @Resource
    private PiaozoneApiService piaozoneApiService;

    /**
     * Factor applied to no-invoice amounts and after-tax personal income when the budget amount
     * for a line is calculated; for example 400 × 0.25 gives 100.
     */
    private static final BigDecimal QUARTER_RATE = new BigDecimal("0.25");

    /**
     * Builds the page in two phases: the service query limited to the caller's readable department
     * codes, then per-row decoration using tax-rate maps fetched once for all ids on the page and
     * a name map built from the full user list.
     */
    @Override
    public IPage<PaymentInfoPageVO> pageList(final PaymentInfoPageQuery dto) {
        // The same user id feeds the permission lookup and the later creator comparison that
        // controls the edit and revoke buttons.
        final Long tokenUserId = super.getTokenUser().getUserId();
        // Levels 0 to 4 are sent to the permission lookup together with the function code.
        final List<Integer> levelList = Arrays.asList(0, 1, 2, 3, 4);
        // The returned codes are the only filter passed to the page query, so they define which
        // documents the caller can see.
        final List<String> readHierarchyCodeList = FeignUtil.data(sysClient.getDeptCodesFromUserByFuncCodes(Collections.singletonList("50101"), tokenUserId, levelList));
        // 如果用户无数据权限（无法查询到对应维度的代码），返回空列表
        if (CollUtil.isEmpty(readHierarchyCodeList)) {
            // An empty Page is returned without touching the database when the user has no codes,
            // so such a user always sees zero rows.
            return new Page<>();
        }
        final IPage<PaymentInfoPageVO> iPage = this.paymentInfoService.pageList(dto, readHierarchyCodeList);
        if (CollUtil.isNotEmpty(iPage.getRecords())) {
            // Ids of the current page only, so both tax-rate queries run once per page instead of
            // once per row.
            final List<Long> paymentIds = iPage.getRecords().stream().map(PaymentInfoPageVO::getId).collect(Collectors.toList());
            final Map<Long, BigDecimal> detailTaxRateMap = this.paymentInfoService.selectPaymentTaxRate(paymentIds);
            final Map<Long, BigDecimal> invoiceTaxRateMap = this.paymentInvoiceService.selectPaymentTaxRate(paymentIds);
            // 获取所有用户列表
            final Map<String, String> userNameMap = FeignUtil.data(this.sysClient.allUserList()).stream()
                    .collect(Collectors.toMap(user -> String.valueOf(user.getId()),
                            user -> user.getName() != null ? user.getName() : "",
                            (v1, v2) -> v1));

            // The user map built above keeps the first entry when two users share an id and stores
            // an empty string for a null name.
            iPage.getRecords().forEach(item -> {
                // The status decides the base set of buttons before the hideButton calls filter
                // it.
                final PaymentApprovalStatusEnum paymentApprovalStatusEnum = PaymentApprovalStatusEnum.getByCode(item.getStatus());
                String operationButton = paymentApprovalStatusEnum.getOperationButton();

                // Only the creator of a document satisfies this check; it is combined with
                // Boolean.TRUE for the edit and revoke buttons, while delete is passed
                // Boolean.TRUE alone.
                final boolean isCreatedUser = tokenUserId.equals(item.getCreatedUserId());
                operationButton = PaymentApprovalStatusEnum.hideButton(operationButton,
                        "edit", isCreatedUser && Boolean.TRUE);

                operationButton = PaymentApprovalStatusEnum.hideButton(operationButton,
                        "delete", Boolean.TRUE);

                operationButton = PaymentApprovalStatusEnum.hideButton(operationButton,
                        "revoke", isCreatedUser && Boolean.TRUE);
                // After the buttons are set, the applicant name falls back to the raw id string
                // when the id is absent from the user map, so the column is never left blank for a
                // non-null id.
                item.setOperationButton(operationButton);
                // 设置申请人姓名
                item.setApplyUserName(userNameMap.getOrDefault(String.valueOf(item.getApplyUserId()), String.valueOf(item.getApplyUserId())));
                // Detail-level rate wins over invoice-level rate; if neither map has the id the
                // rate is null.
                BigDecimal taxRate = detailTaxRateMap.getOrDefault(item.getId(), invoiceTaxRateMap.getOrDefault(item.getId(), null));
                // When the row carries item info, its first invoice's rate replaces the value from
                // the maps, and an empty invoice list in that info sets the rate to null.
                if (item.getItemInfo() != null) {
                    taxRate = CollUtil.isNotEmpty(item.getItemInfo().getInvoiceList()) ? item.getItemInfo().getInvoiceList().get(0).getTaxRateCode() : null;
                }
                // The fraction becomes a whole percent rounded half up: 0.13 gives "13%", 0.065
                // gives 6.5 and then "7%", and a null rate gives an empty string.
                item.setTaxRate(taxRate != null ? taxRate.multiply(new BigDecimal(100)).setScale(0, RoundingMode.HALF_UP) + "%" : "");
            });
        }
        return iPage;
    }

    @Override
    public IPage<PaymentWriteOffPageVO> writeOffPageList(final PaymentWriteOffPageQuery dto) {
        // A null query is replaced by an empty one so the current user id can always be set before
        // delegating.
        final PaymentWriteOffPageQuery query = Optional.ofNullable(dto).orElseGet(PaymentWriteOffPageQuery::new);
        query.setCurrentUserId(super.getTokenUser().getUserId());
        return this.paymentInfoService.writeOffPageList(query);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long save(final PaymentInfoDTO dto) {
        // Duplicate invoice numbers are rejected before the temporary branch, so even drafts
        // cannot carry repeated numbers.
        validateInvoiceNumNotDuplicate(dto);
        // Temporary saves store only the header through the service: no checkData, no invoices,
        // items, receive rows or clearing rows.
        if (StringUtils.equals(dto.getParamsType(), PaymentInfoParamsTypeEnum.TEMPORARY.toString())) {
            final PaymentInfo paymentInfo = this.paymentInfoService.save(dto);
            return paymentInfo.getId();
        }

        // An existing document may be re-saved for submission only while it is OPEN or REJECTED;
        // REVOKE is accepted by paymentInfoSubmit but not here.
        if (dto.getId() != null) {
            final PaymentInfoVO info = queryInfoById(dto.getId());
            final List<String> approvalStatusList = List.of(PaymentApprovalStatusEnum.OPEN.getCode(), PaymentApprovalStatusEnum.REJECTED.getCode());
            Asserts.fail(!approvalStatusList.contains(info.getStatus()), "当前付款单状态无法提交!");
        }
        return savePayment(dto).getId();
    }

    /**
     * Nothing is checked for a null dto or fewer than two invoices; null invoices and blank
     * numbers are skipped and numbers are compared after trimming.
     */
    private void validateInvoiceNumNotDuplicate(final PaymentInfoDTO dto) {
        if (dto == null || CollUtil.size(dto.getInvoiceList()) <= 1) {
            return;
        }
        final Set<String> invoiceNumSet = new HashSet<>();
        // A LinkedHashSet keeps duplicates in first-seen order with each listed once; for numbers
        // A1, " A1", B2, A1 the message lists only A1.
        final Set<String> duplicateInvoiceNums = new LinkedHashSet<>();
        for (PaymentInvoiceDTO invoice : dto.getInvoiceList()) {
            if (invoice == null || StringUtils.isBlank(invoice.getInvoiceNum())) {
                continue;
            }
            final String invoiceNum = invoice.getInvoiceNum().trim();
            if (!invoiceNumSet.add(invoiceNum)) {
                duplicateInvoiceNums.add(invoiceNum);
            }
        }
        Asserts.fail(CollUtil.isNotEmpty(duplicateInvoiceNums), "发票号码不能重复：" + StringUtils.join(duplicateInvoiceNums, "，"));
    }

    /**
     * Order matters: validation runs first, then the header is saved so its entity can be handed
     * to every child save, and the clearing rows are priced last because their tax rate depends on
     * invoices and items.
     */
    private PaymentInfo savePayment(final PaymentInfoDTO dto) {
        this.checkData(dto);
        final PaymentInfo paymentInfo = this.paymentInfoService.save(dto);
        // Activity documents take their lines from the activity list and every other business type
        // from the contract list; checkData uses the same rule.
        final List<PaymentItemDTO> itemList = StringUtils.equals(paymentInfo.getBusinessType(), PaymentBusinessEnum.ACTIVITY.getCode()) ?
                dto.getActivityDetailList() : dto.getContractDetailList();
        this.paymentInvoiceService.saveInvoice(dto.getInvoiceList(), paymentInfo);
        this.paymentInfoService.saveItem(itemList, paymentInfo);
        this.paymentReceiveDetailService.saveReceiveList(dto.getReceiveInfoList(), paymentInfo);
        // checkData has already required at least one clearing row for this method, so the list
        // below is non-empty.
        if (StringUtils.equals(dto.getPaymentMethod(), PaymentTypeEnum.CLEAR_PREPAYMENT.getCode())) {
            // One rate is resolved for the whole document and applied to every clearing row.
            final BigDecimal taxRate = resolveClearPrepaymentTaxRate(dto, itemList);
            dto.getClearPrepaymentList().forEach(item -> {
                item.setTaxRate(taxRate);
                // The without-tax amount is derived as with-tax divided by one plus the rate at
                // two decimals, half up: 113.00 at 0.13 gives 113.00 / 1.13 = 100.00.
                item.setApplyWithoutTaxAmount(item.getApplyWithTaxAmount().divide(BigDecimal.ONE.add(taxRate), 2, RoundingMode.HALF_UP));
            });
            this.paymentInfoService.saveClearPrepayment(dto.getClearPrepaymentList(), paymentInfo);
        }

        return paymentInfo;
    }

    /**
     * 构建核销预算占用明细
     * 核销业务的预算占用逻辑：本次占用金额 = 本次核销金额(未税) - 实际核销金额(未税)
     */
    private List<PaymentBudgetOccupyDetailDTO> buildBudgetOccupyDetailList(final PaymentInfoDTO dto,
                                                                           final List<PaymentItemDTO> itemList,
                                                                           final String paymentCode) {
        // No lines means no occupy details; an immutable empty list is returned without querying
        // business data.
        if (CollUtil.isEmpty(itemList)) {
            return List.of();
        }
        // 1. 调用 paymentBusinessDetailService.getBusinessDetailList 获取核销单业务数据
        final List<PaymentBusinessDetailVO> businessDetailList = selectBudgetBusinessDetailList(dto, itemList);
        // Stored business rows are indexed by the same composite key that buildPaymentItemKey
        // builds for each line; when two rows share a key the first is kept.
        final Map<String, PaymentBusinessDetailVO> businessDetailMap = CollUtil.emptyIfNull(businessDetailList).stream()
                .collect(Collectors.toMap(
                        item -> buildBusinessDetailKey(dto.getBusinessType(), item),
                        item -> item,
                        (v1, v2) -> v1));
        // Every detail produced in one call shares a single yyyyMM value for both expense and
        // finance month.
        final Integer currentYearMonth = currentYearMonth();
        final List<PaymentBudgetOccupyDetailDTO> result = new ArrayList<>();
        // 2. 遍历付款单明细，校验核销业务数据是否匹配到数据库相关数据
        for (PaymentItemDTO item : itemList) {
            // 获取对应的核销单业务归属数据
            final PaymentBusinessDetailVO businessDetail = businessDetailMap.get(buildPaymentItemKey(dto.getBusinessType(), item));
            // 未匹配到数据则报错
            Asserts.fail(businessDetail == null, "核销预算占用未匹配到可核销业务数据:第" + item.getDetailIndex() + "行");
            // 3. 校验通过后计算本次占用预算金额 = 本次核销金额(未税) - 实际核销金额(未税)
            final BigDecimal budgetAmount = calculatePaymentBudgetAmount(item, businessDetail);
            // A zero amount produces no detail row; negative amounts are kept and sent as they
            // are.
            if (BigDecimal.ZERO.compareTo(budgetAmount) == 0) {
                continue;
            }
            // Activity and brand codes come from the payment line while the budget owner, channel,
            // budget type and expense type come from the matched business row.
            final PaymentBudgetOccupyDetailDTO detail = new PaymentBudgetOccupyDetailDTO();
            detail.setActivityCode(item.getActivityCode());
            detail.setPaymentCode(paymentCode);
            detail.setBudgetOwnerCode(businessDetail.getBudgetOwnerCode());
            detail.setChannelCode(businessDetail.getChannelCode());
            detail.setBudgetTypeCode(businessDetail.getBudgetTypeCode());
            detail.setExpenseTypeCode(businessDetail.getExpenseTypeCode());
            detail.setMaterialSeriesCode(item.getMaterialSeriesCode());
            detail.setExpenseYearMonth(currentYearMonth);
            detail.setFinanceYearMonth(currentYearMonth);
            // The same amount is stored as with-tax and without-tax and the rate is fixed at zero,
            // so no tax split is applied to occupied budget.
            detail.setAmountWithTax(budgetAmount);
            detail.setAmountWithoutTax(budgetAmount);
            detail.setTaxRate(BigDecimal.ZERO);
            detail.setBusinessZoneBitmap(item.getBusinessZoneBitmap());
            result.add(detail);
        }
        return result;
    }

    /**
     * 查询用于核销预算占用计算的核销业务明细数据
     */
    private List<PaymentBusinessDetailVO> selectBudgetBusinessDetailList(final PaymentInfoDTO dto,
                                                                         final List<PaymentItemDTO> itemList) {
        // Clearing a prepayment looks up business data as a prepayment; every other method is
        // queried under its own code.
        final String paymentMethod = StringUtils.equals(PaymentTypeEnum.CLEAR_PREPAYMENT.getCode(), dto.getPaymentMethod()) ?
                PaymentTypeEnum.PREPAYMENT.getCode() : dto.getPaymentMethod();
        // One query per line, each carrying the line copied into a VO and the chosen method code.
        final List<PaymentBusinessDetailQuery> queryList = itemList.stream()
                .map(item -> new PaymentBusinessDetailQuery(toPaymentItemVO(item), paymentMethod))
                .collect(Collectors.toList());
        return this.paymentBusinessDetailService.getBusinessDetailList(dto.getBusinessType(), queryList);
    }

    /**
     * Copies properties with matching names and compatible types from the DTO to a new VO.
     */
    private PaymentItemVO toPaymentItemVO(final PaymentItemDTO item) {
        final PaymentItemVO vo = new PaymentItemVO();
        BeanUtils.copyProperties(item, vo);
        return vo;
    }

    /**
     * 计算本次核销占用预算金额
     */
    private BigDecimal calculatePaymentBudgetAmount(final PaymentItemDTO item,
                                                    final PaymentBusinessDetailVO businessDetail) {
        // Flags are checked in a fixed order and the first one set decides the amount: no-invoice,
        // then personal tax, then deemed sales, otherwise the line's without-tax amount minus the
        // amount already closed on the business row.
        if (isYes(item.getNoInvoiceFlag())) {
            // Example: a no-invoice amount of 400 gives 400 × 0.25 = 100; a null amount gives
            // zero.
            return zeroIfNull(item.getNoInvoiceAmount()).multiply(QUARTER_RATE);
        }
        if (isYes(item.getPersonalTaxFlag())) {
            return zeroIfNull(item.getPersonalTaxAfterIncome()).multiply(QUARTER_RATE);
        }
        if (isYes(item.getDeemedSalesFlag())) {
            // Deemed-sales lines occupy exactly the deemed-sales tax amount, with null treated as
            // zero.
            return zeroIfNull(item.getDeemedSalesTaxAmount());
        }
        // Example: 1000 requested without tax against 600 already closed gives 400; if more was
        // closed than requested the result is negative.
        return zeroIfNull(item.getApplyWithoutTaxAmount()).subtract(zeroIfNull(businessDetail.getClosureWithoutTaxAmount()));
    }

    /**
     * 构建付款单明细与核销单业务数据的匹配key
     */
    private String buildPaymentItemKey(final String businessType, final PaymentItemDTO item) {
        // Must stay field-for-field identical to buildBusinessDetailKey, or map lookups miss and
        // every line fails to match; nulls become empty strings, so codes A1, 01, C1, 001, S1 and
        // bitmap 5 give "A1_01_C1_001_S1_5".
        if (StringUtils.equals(businessType, PaymentBusinessEnum.ACTIVITY.getCode())) {
            return String.join("_",
                    Objects.toString(item.getActivityCode(), ""),
                    Objects.toString(item.getActivityItemCode(), ""),
                    Objects.toString(item.getClosureCode(), ""),
                    Objects.toString(item.getClosureItemCode(), ""),
                    Objects.toString(item.getMaterialSeriesCode(), ""),
                    Objects.toString(item.getBusinessZoneBitmap(), ""));
        }
        // Non-activity documents replace activity code and activity item with the KAC code, giving
        // five parts instead of six.
        return String.join("_",
                Objects.toString(item.getKacCode(), ""),
                Objects.toString(item.getClosureCode(), ""),
                Objects.toString(item.getClosureItemCode(), ""),
                Objects.toString(item.getMaterialSeriesCode(), ""),
                Objects.toString(item.getBusinessZoneBitmap(), ""));
    }

    /**
     * 构建核销单业务数据的匹配key
     */
    private String buildBusinessDetailKey(final String businessType, final PaymentBusinessDetailVO item) {
        // Key for stored business rows in the same order and format as buildPaymentItemKey.
        if (StringUtils.equals(businessType, PaymentBusinessEnum.ACTIVITY.getCode())) {
            return String.join("_",
                    Objects.toString(item.getActivityCode(), ""),
                    Objects.toString(item.getActivityItemCode(), ""),
                    Objects.toString(item.getClosureCode(), ""),
                    Objects.toString(item.getClosureItemCode(), ""),
                    Objects.toString(item.getMaterialSeriesCode(), ""),
                    Objects.toString(item.getBusinessZoneBitmap(), ""));
        }
        return String.join("_",
                Objects.toString(item.getKacCode(), ""),
                Objects.toString(item.getClosureCode(), ""),
                Objects.toString(item.getClosureItemCode(), ""),
                Objects.toString(item.getMaterialSeriesCode(), ""),
                Objects.toString(item.getBusinessZoneBitmap(), ""));
    }

    private BigDecimal zeroIfNull(final BigDecimal amount) {
        return amount == null ? BigDecimal.ZERO : amount;
    }

    /**
     * Encodes the current local month as year × 100 + month, so month 3 of year y becomes the
     * six-digit integer y·100 + 3.
     */
    private Integer currentYearMonth() {
        final LocalDateTime now = LocalDateTime.now();
        return now.getYear() * 100 + now.getMonthValue();
    }

    /**
     * 解析冲销明细税率
     */
    private BigDecimal resolveClearPrepaymentTaxRate(final PaymentInfoDTO dto,
                                                     final List<PaymentItemDTO> itemList) {
        // The first invoice's rate wins when present; otherwise the first non-null line rate is
        // used, and only when both are missing does the payment method's default rate apply.
        if (CollUtil.isNotEmpty(dto.getInvoiceList()) && dto.getInvoiceList().get(0).getTaxRateCode() != null) {
            return dto.getInvoiceList().get(0).getTaxRateCode();
        }
        return CollUtil.emptyIfNull(itemList).stream()
                .map(PaymentItemDTO::getTaxRate)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(PaymentTypeEnum.getTaxRateByCode(dto.getPaymentMethod()));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean paymentInfoSubmit(final Long id) {
        final PaymentInfoVO info = getSubmitPaymentInfo(id);
        final PaymentInfoDTO dto = initDTO(info);
        return submitPayment(dto);
    }

    /**
     * Order matters: status and apply time are set before the save so the stored row is pending
     * before the workflow starts, and the external sync runs before apply.
     */
    private boolean submitPayment(final PaymentInfoDTO dto) {
        initSubmitInfo(dto);
        // This VO is read before the save below and is the input to splitAmount.
        final PaymentInfoVO paymentInfoVO = this.paymentInfoService.queryInfoById(dto.getId());
        Asserts.fail(paymentInfoVO == null, "业务数据不存在, 请检查!");
        this.paymentInfoService.save(dto);
        this.paymentInfoService.splitAmount(paymentInfoVO);
        syncPiaozoneOnSubmit(dto);
        this.apply(dto.getId());
        return true;
    }

    /**
     * A null id fails first and a missing record raises a BusinessException; OPEN, REJECTED and
     * REVOKE are the only statuses that can be submitted.
     */
    private PaymentInfoVO getSubmitPaymentInfo(final Long id) {
        Asserts.fail(id == null, "核销ID不能为空");
        final PaymentInfoVO info = queryInfoById(id);
        if (info == null) {
            throw new BusinessException(
                    BusinessErrorCode.BUSINESS_ERROR.getCode(),
                    "业务数据不存在, 请检查!");
        }
        final List<String> approvalStatusList = List.of(
                PaymentApprovalStatusEnum.OPEN.getCode(),
                PaymentApprovalStatusEnum.REJECTED.getCode(),
                PaymentApprovalStatusEnum.REVOKE.getCode());
        Asserts.fail(!approvalStatusList.contains(info.getStatus()), "当前付款单状态无法提交!");
        return info;
    }

    /**
     * paramsType is NEW only when the DTO has no id, otherwise UPDATE; the service save receives
     * it as the mode of the write.
     */
    private void initSubmitInfo(final PaymentInfoDTO dto) {
        dto.setStatus(PaymentApprovalStatusEnum.PENDING.getCode());
        dto.setApplyTime(LocalDateTime.now());
        dto.setParamsType(dto.getId() == null ? PaymentInfoParamsTypeEnum.NEW.toString() : PaymentInfoParamsTypeEnum.UPDATE.toString());
    }

    /**
     * The bill is saved first and its status is then set with the literal code 30 for the same
     * company and payment code.
     */
    private void syncPiaozoneOnSubmit(final PaymentInfoDTO dto) {
        piaozoneApiService.saveBill(buildPiaozoneSaveBillDTO(dto));
        piaozoneApiService.updateBillStatus(
                buildPiaozoneUpdateBillStatusDTO(dto.getCompanyCode(), dto.getPaymentCode(), 30));
    }

    /**
     * Blank serial numbers are dropped and the rest deduplicated; an empty result fails, so
     * submission needs at least one invoice with a serial number.
     */
    private PiaozoneSaveBillDTO buildPiaozoneSaveBillDTO(final PaymentInfoDTO dto) {
        final List<String> invoiceSerialNoList = CollUtil.emptyIfNull(dto.getInvoiceList()).stream()
                .map(PaymentInvoiceDTO::getInvoiceSerialNo)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .collect(Collectors.toList());
        Asserts.fail(CollUtil.isEmpty(invoiceSerialNoList), "发票流水号不能为空");
        // All serial numbers go into a single entry, and the payment code is sent as the bill key.
        final PiaozoneSaveBillEntryDTO entryDTO = new PiaozoneSaveBillEntryDTO();
        entryDTO.setFid(invoiceSerialNoList);
        final PiaozoneSaveBillDTO saveBillDTO = new PiaozoneSaveBillDTO();
        saveBillDTO.setCompanyCode(dto.getCompanyCode());
        saveBillDTO.setBxdKey(dto.getPaymentCode());
        saveBillDTO.setData(List.of(entryDTO));
        return saveBillDTO;
    }

    private PiaozoneUpdateBillStatusDTO buildPiaozoneUpdateBillStatusDTO(final String companyCode,
                                                                        final String paymentCode,
                                                                        final int expenseStatus) {
        final PiaozoneUpdateBillStatusDTO updateBillStatusDTO = new PiaozoneUpdateBillStatusDTO();
        updateBillStatusDTO.setCompanyCode(companyCode);
        updateBillStatusDTO.setBxdKey(paymentCode);
        updateBillStatusDTO.setExpenseStatus(expenseStatus);
        return updateBillStatusDTO;
    }

    @Override
    public boolean apply(final Long id) {
        // Starts the flow for this id under the "payment" strategy of the current tenant, passing
        // null as the second argument.
        this.workflowContextStrategy.workflowStrategy("payment", getTenantPrefix()).apply(id, null);
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean occupyBudget(final Long id) {
        Asserts.fail(id == null, "核销ID不能为空");
        final PaymentInfo paymentInfo = paymentInfoService.selectOne(null, id);
        Asserts.fail(paymentInfo == null, "业务数据不存在, 请检查!");
        final List<PaymentBudgetOccupyDetailVO> detailList = this.paymentBudgetOccupyDetailService.getVOList(paymentInfo.getPaymentCode());
        // At least one stored detail is required, so the empty-list branch of toBudgetOccupyTsList
        // is not reached from here.
        Asserts.fail(CollUtil.isEmpty(detailList), "核销预算占用明细不能为空");
        checkPaymentBudgetOccupyDetailList(detailList);
        FeignUtil.data(this.budgetClient.occupyPayment(toBudgetOccupyTsList(detailList, paymentInfo.getPaymentCode())));
        // Runs after the remote call, so the enable flag is written only once that call has
        // returned.
        this.paymentBudgetOccupyDetailService.updateEnabledByPaymentCode(paymentInfo.getPaymentCode(), Boolean.TRUE);
        return true;
    }

    /**
     * 校验核销预算占用明细
     */
    private void checkPaymentBudgetOccupyDetailList(final List<PaymentBudgetOccupyDetailVO> detailList) {
        // Each detail is checked in list order and the first missing field stops the whole check
        // with that field's message.
        for (PaymentBudgetOccupyDetailVO detail : detailList) {
            Asserts.fail(StringUtils.isBlank(detail.getBudgetOwnerCode()), "预算归属编码不能为空");
            Asserts.fail(StringUtils.isBlank(detail.getChannelCode()), "渠道编码不能为空");
            Asserts.fail(StringUtils.isBlank(detail.getBudgetTypeCode()), "预算科目编码不能为空");
            Asserts.fail(StringUtils.isBlank(detail.getExpenseTypeCode()), "费用科目编码不能为空");
            Asserts.fail(StringUtils.isBlank(detail.getMaterialSeriesCode()), "品牌编码不能为空");
            Asserts.fail(detail.getExpenseYearMonth() == null, "费用年月不能为空");
            Asserts.fail(detail.getAmountWithTax() == null || detail.getAmountWithoutTax() == null, "预算占用金额不能为空");
        }
    }

    /**
     * 转换为预算占用请求报文
     */
    private List<BudgetOccupyTsDTO> toBudgetOccupyTsList(final List<PaymentBudgetOccupyDetailVO> detailList, final String paymentCode) {
        // An empty detail list still yields one request carrying only the payment code, source and
        // an empty detail list.
        if (CollUtil.isEmpty(detailList)) {
            final BudgetOccupyTsDTO dto = new BudgetOccupyTsDTO();
            dto.setPaymentCode(paymentCode);
            dto.setOccupySource(BudgetOccupySourceEnum.PAYMENT.getCode());
            dto.setDetailedList(Collections.emptyList());
            return List.of(dto);
        }

        // Dimension ids for all details are fetched in a single remote query before grouping.
        final Map<String, BudgetDimensionPairVO> dimensionPairMap = buildBudgetDimensionPairMap(detailList);
        // Details are grouped by activity code plus the first four characters of the yyyyMM
        // expense month, so activity A1 with month yyyyMM lands in group "A1_yyyy"; each group
        // becomes one request.
        final Map<String, List<BudgetOccupyTsDTO.Detailed>> detailGroupMap = detailList.stream()
                .collect(Collectors.groupingBy(
                        item -> item.getActivityCode() + "_" + item.getExpenseYearMonth().toString().substring(0, 4),
                        Collectors.mapping(item -> {
                            // Every detail must resolve to exactly one dimension pair by its
                            // six-part key, otherwise the conversion fails and nothing is sent.
                            final BudgetDimensionPairVO dimensionPair = dimensionPairMap.get(buildBudgetDimensionKey(item));
                            Asserts.fail(dimensionPair == null, "未匹配到预算维度ID:" + buildBudgetDimensionKey(item));
                            final BudgetOccupyTsDTO.Detailed detailed = new BudgetOccupyTsDTO.Detailed();
                            // Both time fields receive the yyyyMM value as a string.
                            detailed.setTime(String.valueOf(item.getExpenseYearMonth()));
                            detailed.setAllocationTime(String.valueOf(item.getExpenseYearMonth()));
                            detailed.setBoCode(item.getBudgetOwnerCode());
                            detailed.setChannelCode(item.getChannelCode());
                            detailed.setBudgetTypeCode(item.getBudgetTypeCode());
                            detailed.setExpenseTypeCode(item.getExpenseTypeCode());
                            detailed.setSeriesCode(item.getMaterialSeriesCode());
                            detailed.setTsWithTax(item.getAmountWithTax());
                            detailed.setTsWithoutTax(item.getAmountWithoutTax());
                            // A missing tax rate is sent as zero.
                            detailed.setTaxRate(item.getTaxRate() == null ? BigDecimal.ZERO : item.getTaxRate());
                            detailed.setAllocationDimensionId(dimensionPair.getAllocationDimensionId());
                            detailed.setControlDimensionId(dimensionPair.getControlDimensionId());
                            return detailed;
                        }, Collectors.toList())));

        final List<BudgetOccupyTsDTO> result = new ArrayList<>();
        // groupingBy returns a HashMap here, so the order of the requests is not tied to the order
        // of the details.
        for (Map.Entry<String, List<BudgetOccupyTsDTO.Detailed>> entry : detailGroupMap.entrySet()) {
            // Header values for a group are taken from the first detail, in list order, whose
            // computed key equals the group key.
            final PaymentBudgetOccupyDetailVO sourceDetail = detailList.stream()
                    .filter(item -> entry.getKey().equals(item.getActivityCode() + "_" + item.getExpenseYearMonth().toString().substring(0, 4)))
                    .findFirst()
                    .orElse(null);
            Asserts.fail(sourceDetail == null, "核销预算占用分组数据不存在:" + entry.getKey());
            final BudgetOccupyTsDTO dto = new BudgetOccupyTsDTO();
            // The budget year is the first four characters of that detail's yyyyMM month.
            dto.setBudgetYear(String.valueOf(sourceDetail.getExpenseYearMonth()).substring(0, 4));
            dto.setActivityCode(sourceDetail.getActivityCode());
            dto.setPaymentCode(paymentCode);
            dto.setOccupySource(BudgetOccupySourceEnum.PAYMENT.getCode());
            // Every request carries the APPROVED status code and the PAYMENT occupation source.
            dto.setStatus(PaymentApprovalStatusEnum.APPROVED.getCode());
            dto.setDetailedList(entry.getValue());
            result.add(dto);
        }
        return result;
    }

    /**
     * 查询预算维度ID映射
     */
    private Map<String, BudgetDimensionPairVO> buildBudgetDimensionPairMap(final List<PaymentBudgetOccupyDetailVO> detailList) {
        // Each dimension is sent as a list of distinct non-blank values, and months as distinct
        // strings, so the query may return pairs for combinations no detail uses; only exact key
        // matches are looked up later.
        final BudgetDimensionPairQueryDTO queryDTO = new BudgetDimensionPairQueryDTO();
        queryDTO.setBudgetOwnerCodeList(detailList.stream().map(PaymentBudgetOccupyDetailDTO::getBudgetOwnerCode).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList()));
        queryDTO.setChannelCodeList(detailList.stream().map(PaymentBudgetOccupyDetailDTO::getChannelCode).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList()));
        queryDTO.setBudgetTypeCodeList(detailList.stream().map(PaymentBudgetOccupyDetailDTO::getBudgetTypeCode).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList()));
        queryDTO.setExpenseTypeCodeList(detailList.stream().map(PaymentBudgetOccupyDetailDTO::getExpenseTypeCode).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList()));
        queryDTO.setMaterialSeriesCodeList(detailList.stream().map(PaymentBudgetOccupyDetailDTO::getMaterialSeriesCode).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList()));
        queryDTO.setExpenseYearMonthList(detailList.stream().map(PaymentBudgetOccupyDetailDTO::getExpenseYearMonth).filter(Objects::nonNull).map(String::valueOf).distinct().collect(Collectors.toList()));
        final List<BudgetDimensionPairVO> dimensionPairList = FeignUtil.data(this.budgetClient.queryDimensionPairList(queryDTO));
        final Map<String, BudgetDimensionPairVO> dimensionPairMap = new HashMap<>();
        if (CollUtil.isNotEmpty(dimensionPairList)) {
            for (BudgetDimensionPairVO dimensionPair : dimensionPairList) {
                // put returns the previous value for the key, so a non-null result means two pairs
                // share one key and the lookup fails.
                Asserts.fail(dimensionPairMap.put(dimensionPair.getKeyForOccupy(), dimensionPair) != null,
                        "预算6维匹配到多条维度ID:" + dimensionPair.getKeyForOccupy());
            }
        }
        return dimensionPairMap;
    }

    /**
     * 构建预算维度匹配key
     */
    private String buildBudgetDimensionKey(final PaymentBudgetOccupyDetailVO detail) {
        // Lookups in the pair map use this string, so it has to equal getKeyForOccupy of the
        // matching pair; nulls become empty strings.
        return String.join("_",
                Objects.toString(detail.getBudgetOwnerCode(), ""),
                Objects.toString(detail.getChannelCode(), ""),
                Objects.toString(detail.getBudgetTypeCode(), ""),
                Objects.toString(detail.getExpenseTypeCode(), ""),
                Objects.toString(detail.getMaterialSeriesCode(), ""),
                Objects.toString(detail.getExpenseYearMonth(), ""));
    }

    @Override
    public PaymentInfoVO queryInfoById(final Long id) {
        return this.paymentInfoService.queryInfoById(id);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean delete(final Long id) {
        final PaymentInfo paymentInfo = this.paymentInfoService.selectOne(null, id);
        if (paymentInfo == null) {
            Asserts.fail("业务数据不存在, 请检查!");
            return false;
        }
        final List<String> approvalStatusList = List.of(PaymentApprovalStatusEnum.OPEN.getCode());
        Asserts.fail(!approvalStatusList.contains(paymentInfo.getStatus()), "核销业务类型异常,请检查!");
        final boolean b = this.paymentInfoService.delete(id);
        this.paymentInvoiceService.deleteByPaymentInfoId(id);
        this.paymentInfoService.deleteItem(id);
        this.paymentReceiveDetailService.deleteByPaymentInfoId(id);
        this.paymentInfoService.deleteSplit(id, true);
        this.paymentInfoService.deleteClearPayment(id, true);
        return b;
    }

    @Override
    public List<PaymentClearPrepaymentListVO> selectReversalPageList(final String paymentCode) {
        return this.paymentInfoService.selectReversalPageList(paymentCode);
    }

    /**
     * 校验发票号是否已在其他核销申请中使用
     *
     * @param dto 核销申请参数
     * @return 已被使用时返回提示信息，否则返回null
     */
    @Override
    public String checkInvoiceUsedMultipleTimes(final PaymentInfoDTO dto) {
        // 1判断系统参数中是否允许多次使用
        String isInvoiceUsedMultipleTimes = FeignUtil.data(sysClient.getParamValueByCode("IsInvoiceUsedMultipleTimes"));
        // The lookup runs only when the system parameter equals the YES code of YesOrNo; any other
        // value, including none, returns null without a query.
        final boolean notAllow = StringUtils.equals(isInvoiceUsedMultipleTimes, YesOrNo.YES.getCode());
        //2查询数据库是否已占用
        if (notAllow) {
            // Invoice numbers are passed exactly as supplied, untrimmed and including null or
            // blank ones.
            final List<String> invoiceNumList = dto.getInvoiceList().stream().map(PaymentInvoiceDTO::getInvoiceNum).collect(Collectors.toList());
            final List<Map<String, String>> userInvoiceNumMap = this.paymentInfoService.queryPaymentInvoice(invoiceNumList);
            List<String> usedInvoices = new ArrayList<>();
            List<String> usedApplications = new ArrayList<>();

            if (CollUtil.isNotEmpty(userInvoiceNumMap)) {
                for (Map<String, String> userMap : userInvoiceNumMap) {
                    // Column names are read case-tolerantly so both lower-case and upper-case
                    // result keys work.
                    usedInvoices.add(getOracleValue(userMap, "invoice_num"));
                    usedApplications.add(getOracleValue(userMap, "payment_code"));
                }
            }
            if (!usedInvoices.isEmpty()) {
                // 去重，防止存在相同的发票号
                usedInvoices = usedInvoices.stream().distinct().collect(Collectors.toList());
                // Invoice numbers are deduplicated but payment codes are not, so one code can
                // appear more than once; each list is formatted with its toString, for example
                // "[A1, B2]".
                return String.format(I18nUtil.getMessage("请注意！发票号%s在核销申请%s中已使用!"), usedInvoices, usedApplications);
            }
            return null;
        }
        return null;
    }

    /**
     * Only a document in SUSPEND status, compared ignoring case, may change its attachments; a
     * missing document or any other status raises ACCESS_ERROR, and only the attachment ids are
     * written.
     */
    @Override
    public Long updateAttachmentFile(final PaymentInfoDTO dto) {
        final PaymentInfo entity = this.paymentInfoService.getById(dto.getId());
        if (entity == null) {
            Asserts.fail(BusinessErrorCode.ACCESS_ERROR);
            return null;
        }
        if (!StringUtils.equalsIgnoreCase(entity.getStatus(), PaymentApprovalStatusEnum.SUSPEND.getCode())) {
            Asserts.fail(BusinessErrorCode.ACCESS_ERROR);
        }
        entity.setAttachmentFileIds(dto.getAttachmentFileIds());
        this.paymentInfoService.updateById(entity);
        return entity.getId();
    }

    /**
     * 兼容oracle数据库
     */
    String getOracleValue(final Map<String, String> map, final String key) {
        // Tries the key as given and falls back to its upper-case form: "invoice_num" is retried
        // as "INVOICE_NUM", and null is returned when both are absent.
        return map.get(key) == null ? map.get(key.toUpperCase()) : map.get(key);
    }

    /**
     * Validates in stages (header, lines, invoices, receive rows, clearing rows); each stage
     * collects all of its messages and fails once, so a user sees every problem of the first
     * failing stage together.
     */
    private void checkData(final PaymentInfoDTO dto) {
        if (dto == null) {
            Asserts.fail("核销信息不能为空");
            return;
        }
        // Same line-list choice as savePayment, so the lines checked here are the lines that get
        // saved.
        final List<PaymentItemDTO> itemDTOList = StringUtils.equals(dto.getBusinessType(), PaymentBusinessEnum.ACTIVITY.getCode()) ?
                dto.getActivityDetailList() : dto.getContractDetailList();
        final List<String> baseMsgList = new ArrayList<>();
        // The method must be a non-blank code that PaymentTypeEnum recognises.
        if (StringUtils.isBlank(dto.getPaymentMethod()) || PaymentTypeEnum.getByCode(dto.getPaymentMethod()) == null) {
            baseMsgList.add("核销方式不能为空");
        }
        // For customer, company and expense account, either the code or the name is enough.
        if (StringUtils.isBlank(dto.getSoldToCode()) && StringUtils.isBlank(dto.getSoldToName())) {
            baseMsgList.add("SAP客户名称不能为空");
        }
        if (StringUtils.isBlank(dto.getCompanyCode()) && StringUtils.isBlank(dto.getCompanyName())) {
            baseMsgList.add("公司主体不能为空");
        }
        if (StringUtils.isBlank(dto.getCspAccountCode()) && StringUtils.isBlank(dto.getCspAccountName())) {
            baseMsgList.add("费用户头不能为空");
        }
        // A null remark has length 0 and passes; 1001 characters or more fails.
        if (StringUtils.length(dto.getRemarks()) > 1000) {
            baseMsgList.add("详细备注说明不能超过1000个字符");
        }
        Asserts.fail(CollUtil.isNotEmpty(baseMsgList), "基本信息校验异常请检查: " + StringUtils.join(baseMsgList, ";"));
        // A document needs at least one line or at least one clearing row.
        Asserts.fail(CollUtil.isEmpty(itemDTOList) && CollUtil.isEmpty(dto.getClearPrepaymentList()), "费用明细不能为空");

        final List<String> errMsgList = new ArrayList<>();
        List<BigDecimal> itemTaxRateList = new ArrayList<>();
        if (CollUtil.isNotEmpty(itemDTOList)) {
            // This literal "1" is passed as-is to getRemainingPaymentWithTaxAmount for each line.
            final String budgetIsHaveTax = "1";
            for (int i = 0; i < itemDTOList.size(); i++) {
                final PaymentItemDTO item = itemDTOList.get(i);
                final List<String> itemMsgList = new ArrayList<>();
                // Activity code and activity item are required only for activity documents;
                // closure code and closure item are required for every type.
                if (StringUtils.equals(dto.getBusinessType(), PaymentBusinessEnum.ACTIVITY.getCode())) {
                    if (StringUtils.isBlank(item.getActivityCode())) {
                        itemMsgList.add("活动编号不能为空");
                    }
                    if (StringUtils.isBlank(item.getActivityItemCode())) {
                        itemMsgList.add("活动明细行号不能为空");
                    }
                }
                if (StringUtils.isBlank(item.getClosureCode())) {
                    itemMsgList.add("结案单号不能为空");
                }
                if (StringUtils.isBlank(item.getClosureItemCode())) {
                    itemMsgList.add("结案明细行号不能为空");
                }
                if (item.getApplyWithTaxAmount() == null || item.getApplyWithTaxAmount().compareTo(BigDecimal.ZERO) <= 0) {
                    itemMsgList.add(I18nUtil.getMessage("本次申请支付金额(含税)必须大于0"));
                }
                if (item.getTaxRate() == null) {
                    itemMsgList.add("税率不能为空");
                }
                if (item.getApplyWithoutTaxAmount() == null) {
                    itemMsgList.add("本次申请金额（未税）不能为空");
                }
                if (StringUtils.isBlank(item.getIsLastWriteOff())) {
                    itemMsgList.add("是否最后一次核销不能为空");
                }
                // 发票相关校验逻辑开始
                if (StringUtils.isBlank(item.getInvoiceType())) {
                    itemMsgList.add("发票类型不能为空");
                }
                // No-invoice lines need a positive no-invoice amount, matching the field
                // calculatePaymentBudgetAmount reads for them.
                if (isNoInvoiceType(item.getInvoiceType())
                        && (item.getNoInvoiceAmount() == null || item.getNoInvoiceAmount().compareTo(BigDecimal.ZERO) <= 0)) {
                    itemMsgList.add("发票类型为无票时，无票金额必须大于0");
                }
                if (isYes(item.getPersonalTaxFlag())
                        && (item.getPersonalTaxAfterIncome() == null || item.getPersonalTaxAfterIncome().compareTo(BigDecimal.ZERO) <= 0)) {
                    itemMsgList.add("是否个税为是时，个税税后所得必须大于0");
                }
                if (isYes(item.getDeemedSalesFlag())
                        && (item.getDeemedSalesTaxAmount() == null || item.getDeemedSalesTaxAmount().compareTo(BigDecimal.ZERO) <= 0)) {
                    itemMsgList.add("是否视同销售为是时，视同销售税额必须大于0");
                }
                // 发票相关校验逻辑结束
                if (StringUtils.length(item.getRemark()) > 500) {
                    itemMsgList.add("备注不能超过500个字符");
                }
                // The remaining-amount check runs only when both amounts are present, so a row
                // missing either reports the missing field instead.
                if (item.getApplyWithTaxAmount() != null && item.getApplyWithoutTaxAmount() != null
                        && item.getRemainingPaymentWithTaxAmount(budgetIsHaveTax).compareTo(BigDecimal.ZERO) < 0) {
                    itemMsgList.add(I18nUtil.getMessage("本次申请含税金额不能大于剩余可核销含税金额"));
                }
                if (CollUtil.isNotEmpty(itemMsgList)) {
                    // Row numbers in messages are 1-based: the first line is reported as row 1.
                    final int rowNum = i + 1;
                    errMsgList.add(I18nUtil.getMessage("第") + rowNum + I18nUtil.getMessage("行") + StringUtils.join(itemMsgList, "、"));
                }
            }
            // Lines are grouped by the activity or contract key; any group with two or more lines
            // adds a single message without naming the rows.
            final List<List<PaymentItemDTO>> filteredGroups = itemDTOList.stream()
                    .collect(Collectors.groupingBy(item -> StringUtils.equals(dto.getBusinessType(), PaymentBusinessEnum.ACTIVITY.getCode()) ? item.getActivityKey() : item.getContractKey()))
                    .values()
                    .stream()
                    .filter(group -> group.size() > 1)
                    .collect(Collectors.toList());
            if (CollUtil.isNotEmpty(filteredGroups)) {
                errMsgList.add(I18nUtil.getMessage("费用明细存在维度重复"));
            }
            // BigDecimal distinct uses equals, which includes scale, so 0.13 and 0.130 count as
            // two different rates here.
            itemTaxRateList = itemDTOList.stream().map(PaymentItemDTO::getTaxRate).filter(Objects::nonNull).distinct().collect(Collectors.toList());
            if (itemTaxRateList.size() > 1) {
                errMsgList.add(I18nUtil.getMessage("费用明细存在多个税率"));
            }
        }
        // errMsgList is empty after this point, because any entry would have failed here, so the
        // invoice stage starts fresh.
        Asserts.fail(CollUtil.isNotEmpty(errMsgList), I18nUtil.getMessage("费用明细校验异常请检查: ") + StringUtils.join(errMsgList, ";"));
        // 发票校验逻辑开始
        final BigDecimal regularInvoiceItemAmount = getRegularInvoiceItemAmount(itemDTOList);
        Asserts.fail(regularInvoiceItemAmount.compareTo(BigDecimal.ZERO) > 0 && CollUtil.isEmpty(dto.getInvoiceList()), "发票信息不能为空,请检查!");

        if (CollUtil.isNotEmpty(dto.getInvoiceList())) {
            // Each invoice row reports all of its missing fields together, numbered from 1.
            for (int i = 0; i < dto.getInvoiceList().size(); i++) {
                final PaymentInvoiceDTO invoice = dto.getInvoiceList().get(i);
                final List<String> invoiceMsgList = new ArrayList<>();
                if (StringUtils.isBlank(invoice.getInvoiceType())) {
                    invoiceMsgList.add(I18nUtil.getMessage("发票类型不能为空"));
                }
                if (StringUtils.isBlank(invoice.getInvoiceNum())) {
                    invoiceMsgList.add(I18nUtil.getMessage("发票号码不能为空"));
                }
                if (invoice.getInvoiceDate() == null) {
                    invoiceMsgList.add(I18nUtil.getMessage("发票日期不能为空"));
                }
                if (invoice.getWithoutTaxAmount() == null) {
                    invoiceMsgList.add(I18nUtil.getMessage("发票未税金额不能为空"));
                }
                if (invoice.getTaxRateCode() == null) {
                    invoiceMsgList.add(I18nUtil.getMessage("发票税率不能为空"));
                }
                if (CollUtil.isNotEmpty(invoiceMsgList)) {
                    final int rowNum = i + 1;
                    errMsgList.add(I18nUtil.getMessage("第") + rowNum + I18nUtil.getMessage("行") + StringUtils.join(invoiceMsgList, "、"));
                }

            }
            // All invoices on one document must share a single non-null rate.
            final List<BigDecimal> invoiceTaxRateList = dto.getInvoiceList().stream().map(PaymentInvoiceDTO::getTaxRateCode).filter(Objects::nonNull).distinct().collect(Collectors.toList());
            if (invoiceTaxRateList.size() > 1) {
                errMsgList.add(I18nUtil.getMessage("发票税率不应该存在多个"));
            }
            final BigDecimal totalInvoiceTaxAmount = dto.getTotalInvoiceTaxAmount();
            // Example: general and special lines requesting 1130 against invoices totalling 1000
            // fails; invoices totalling 1130 or more pass.
            if (regularInvoiceItemAmount.compareTo(BigDecimal.ZERO) > 0 && totalInvoiceTaxAmount.compareTo(regularInvoiceItemAmount) < 0) {
                errMsgList.add("发票含税金额合计必须大于等于专票/普票费用明细本次核销金额合计");
            }
            Asserts.fail(CollUtil.isNotEmpty(errMsgList), I18nUtil.getMessage("发票信息校验异常请检查: ")
                    + StringUtils.join(errMsgList, ";"));
        }
        // 发票校验逻辑结束

        this.checkReceiveData(dto, itemDTOList);


        // Clearing rows are mandatory for the clear-prepayment method; for other methods any
        // supplied rows are still validated below.
        Asserts.fail(StringUtils.equals(dto.getPaymentMethod(), PaymentTypeEnum.CLEAR_PREPAYMENT.getCode()) && CollUtil.isEmpty(dto.getClearPrepaymentList()), "冲销明细不能为空,请检查!");
        if (CollUtil.isNotEmpty(dto.getClearPrepaymentList())) {
            for (int i = 0; i < dto.getClearPrepaymentList().size(); i++) {
                final PaymentClearPrepaymentDTO clearPrepaymentDTO = dto.getClearPrepaymentList().get(i);
                final List<String> clearMsgList = new ArrayList<>();
                if (clearPrepaymentDTO.getApplyWithTaxAmount() == null) {
                    clearMsgList.add(I18nUtil.getMessage("本次申请含税金额不能为空"));
                }
                // A negative remaining amount means the row asks for more than can still be
                // cleared.
                if (clearPrepaymentDTO.getRemainingPaymentWithTaxAmount().compareTo(BigDecimal.ZERO) < 0) {
                    clearMsgList.add(I18nUtil.getMessage("本次申请含税金额不能大于剩余可核销含税金额"));
                }
                if (CollUtil.isNotEmpty(clearMsgList)) {
                    final int rowNum = i + 1;
                    errMsgList.add(I18nUtil.getMessage(I18nUtil.getMessage("第") + rowNum + I18nUtil.getMessage("行") + StringUtils.join(clearMsgList, "、")));
                }
            }
            // Rows are grouped by original item code; groupingBy throws when any row has a null
            // code.
            final List<List<PaymentClearPrepaymentDTO>> clearGroups = dto.getClearPrepaymentList().stream()
                    .collect(Collectors.groupingBy(PaymentClearPrepaymentDTO::getOriginalPaymentItemCode))
                    .values().stream()
                    .filter(group -> group.size() > 1)
                    .collect(Collectors.toList());
            if (CollUtil.isNotEmpty(clearGroups)) {
                // Every row of every repeated group is listed, so a code used twice appears twice,
                // for example "L1,L1".
                errMsgList.add(I18nUtil.getMessage("本次申请中核销明细行号: ")
                        + clearGroups.stream()
                        .flatMap(Collection::stream)
                        .map(PaymentClearPrepaymentDTO::getOriginalPaymentItemCode)
                        .collect(Collectors.joining(","))
                        + I18nUtil.getMessage("存在多次冲销"));
            }
            // Null with-tax amounts are skipped in these sums rather than treated as errors here.
            final BigDecimal clearPrepaymentTotal = dto.getClearPrepaymentList().stream()
                    .map(PaymentClearPrepaymentDTO::getApplyWithTaxAmount)
                    .filter(Objects::nonNull)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            final BigDecimal contractDetailTotal = Optional.ofNullable(itemDTOList)
                    .orElse(Collections.emptyList())
                    .stream()
                    .map(PaymentItemDTO::getApplyWithTaxAmount)
                    .filter(Objects::nonNull)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            final BigDecimal totalApplyWithTaxAmount = clearPrepaymentTotal.add(contractDetailTotal);
            final BigDecimal totalWithTaxAmountThisTime = CollUtil.emptyIfNull(dto.getInvoiceList()).stream()
                    .map(PaymentInvoiceDTO::getWithTaxAmountThisTime)
                    .filter(Objects::nonNull)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            Asserts.fail(totalWithTaxAmountThisTime.compareTo(totalApplyWithTaxAmount) != 0,
                    "本次发票使用总金额要等于本次冲销总金额+本次条款申请总金额，请检查！");

            // All clearing rows must share one fiscal year; a null year counts as its own value.
            final long fiscalYearCount = dto.getClearPrepaymentList().stream()
                    .map(PaymentClearPrepaymentDTO::getFiscalYear)
                    .distinct()
                    .count();

            if (fiscalYearCount != 1) {
                errMsgList.add(I18nUtil.getMessage("请注意，请保持所选的预付单年份一致！"));
            }

            Asserts.fail(CollUtil.isNotEmpty(errMsgList), I18nUtil.getMessage("冲销信息校验异常请检查: ")
                    + StringUtils.join(errMsgList, ";"));
        }
    }

    /**
     * Receive rows are skipped only when the method does not need them and none were given; if
     * rows are sent for any other method they are still fully validated.
     */
    private void checkReceiveData(final PaymentInfoDTO dto, final List<PaymentItemDTO> itemDTOList) {
        final boolean needReceiveInfo = needReceiveInfo(dto.getPaymentMethod());
        if (!needReceiveInfo && CollUtil.isEmpty(dto.getReceiveInfoList())) {
            return;
        }

        Asserts.fail(needReceiveInfo && CollUtil.isEmpty(dto.getReceiveInfoList()), "收款信息不能为空");
        final List<String> receiveErrMsgList = new ArrayList<>();
        // Duplicate detection ignores null indexes, which are reported per row instead.
        final List<Integer> detailIndexList = CollUtil.emptyIfNull(dto.getReceiveInfoList()).stream()
                .map(PaymentReceiveDetailDTO::getDetailIndex)
                .filter(Objects::nonNull)
                .toList();
        if (detailIndexList.stream().distinct().count() != detailIndexList.size()) {
            receiveErrMsgList.add("收款信息行号不能重复");
        }
        for (int i = 0; i < dto.getReceiveInfoList().size(); i++) {
            final PaymentReceiveDetailDTO receive = dto.getReceiveInfoList().get(i);
            final List<String> rowMsgList = new ArrayList<>();
            if (receive.getDetailIndex() == null) {
                rowMsgList.add("行号不能为空");
            }
            if (StringUtils.isBlank(receive.getPaymentMethod())) {
                rowMsgList.add("支付方式不能为空");
            }
            if (receive.getReceiveAmount() == null || receive.getReceiveAmount().compareTo(BigDecimal.ZERO) <= 0) {
                rowMsgList.add("收款金额必须大于0");
            }
            if (StringUtils.isBlank(receive.getPayeeType())) {
                rowMsgList.add("收款人类型不能为空");
            }
            // Dealer and supplier payees additionally need a payee code.
            if (isDealerOrSupplierPayee(receive.getPayeeType()) && StringUtils.isBlank(receive.getPayeeCode())) {
                rowMsgList.add("收款人为经销商/供应商时，收款人编码不能为空");
            }
            if (StringUtils.isBlank(receive.getPayeeName())) {
                rowMsgList.add("收款人不能为空");
            }
            if (StringUtils.isBlank(receive.getBankName())) {
                rowMsgList.add("开户银行不能为空");
            }
            if (StringUtils.isBlank(receive.getBankAccount())) {
                rowMsgList.add("银行账号不能为空");
            }
            if (StringUtils.isBlank(receive.getProvince())) {
                rowMsgList.add("省份不能为空");
            }
            if (StringUtils.isBlank(receive.getCity())) {
                rowMsgList.add("城市不能为空");
            }
            if (CollUtil.isNotEmpty(rowMsgList)) {
                receiveErrMsgList.add(I18nUtil.getMessage("第") + (i + 1)
                        + I18nUtil.getMessage("行") + StringUtils.join(rowMsgList, "、"));
            }
        }

        // Example: receive rows of 600 and 400 against lines requesting 1000 with tax pass; a
        // total of 999.99 fails, while 1000.00 passes because compareTo ignores scale.
        final BigDecimal receiveAmount = dto.getReceiveInfoList().stream()
                .map(PaymentReceiveDetailDTO::getReceiveAmount)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        final BigDecimal itemAmount = CollUtil.emptyIfNull(itemDTOList).stream()
                .map(PaymentItemDTO::getApplyWithTaxAmount)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        if (receiveAmount.compareTo(itemAmount) != 0) {
            receiveErrMsgList.add("收款金额合计必须等于费用明细本次核销金额合计");
        }
        Asserts.fail(CollUtil.isNotEmpty(receiveErrMsgList), "收款信息校验异常请检查: " + StringUtils.join(receiveErrMsgList, ";"));
    }

    /**
     * Cash, telegraphic transfer and activity cash remittance are the only methods that require
     * receive rows.
     */
    private boolean needReceiveInfo(final String paymentMethod) {
        return StringUtils.equals(paymentMethod, PaymentTypeEnum.CASH.getCode())
                || StringUtils.equals(paymentMethod, PaymentTypeEnum.TELEGRAPHIC_TRANSFER.getCode())
                || StringUtils.equals(paymentMethod, PaymentTypeEnum.ACTIVITY_CASH_REMITTANCE.getCode());
    }

    /**
     * English markers are matched as substrings after lower-casing, so "DEALER" or "sold_to"
     * match; Chinese markers are matched on the original text; a null type matches nothing.
     */
    private boolean isDealerOrSupplierPayee(final String payeeType) {
        final String value = StringUtils.lowerCase(payeeType);
        return StringUtils.containsAny(value, "dealer", "vendor", "supplier", "soldto", "sold_to")
                || StringUtils.containsAny(payeeType, "经销商", "供应商");
    }

    /**
     * Sums the with-tax amounts of general and special invoice lines only, skipping null amounts;
     * no lines give zero.
     */
    private BigDecimal getRegularInvoiceItemAmount(final List<PaymentItemDTO> itemDTOList) {
        return CollUtil.emptyIfNull(itemDTOList).stream()
                .filter(item -> isGeneralOrSpecialInvoiceType(item.getInvoiceType()))
                .map(PaymentItemDTO::getApplyWithTaxAmount)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Matches either enum code exactly, or any value containing one of the listed Chinese names.
     */
    private boolean isGeneralOrSpecialInvoiceType(final String invoiceType) {
        return StringUtils.equals(invoiceType, PaymentInvoiceTypeEnum.GENERAL_INVOICE.getCode())
                || StringUtils.equals(invoiceType, PaymentInvoiceTypeEnum.SPECIAL_INVOICE.getCode())
                || StringUtils.containsAny(invoiceType, "普票", "普通发票", "专票", "专用发票");
    }

    /**
     * Matches the two literal codes ignoring case, or any value containing "无票".
     */
    private boolean isNoInvoiceType(final String invoiceType) {
        return StringUtils.equalsIgnoreCase(invoiceType, "NoInvoice")
                || StringUtils.equalsIgnoreCase(invoiceType, "NO_INVOICE")
                || StringUtils.contains(invoiceType, "无票");
    }

    /**
     * Accepts the YesOrNo YES code and "YES", "TRUE" or "1" ignoring case, or exactly "是"; null
     * and all other values count as no.
     */
    private boolean isYes(final String value) {
        return StringUtils.equalsAnyIgnoreCase(value, YesOrNo.YES.getCode(), "YES", "TRUE", "1")
                || StringUtils.equals(value, "是");
    }

    /**
     * Rebuilds a submit DTO from a stored VO: scalar fields are copied by name, and each non-empty
     * list is copied into a new list holding the same element objects, which compiles because the
     * VO element types are used directly as DTO elements.
     */
    private PaymentInfoDTO initDTO(final PaymentInfoVO paymentInfoVO) {
        final PaymentInfoDTO dto = new PaymentInfoDTO();
        BeanUtils.copyProperties(paymentInfoVO, dto);
        final List<PaymentItemVO> itemVOList = StringUtils.equals(dto.getBusinessType(), PaymentBusinessEnum.ACTIVITY.getCode()) ?
                paymentInfoVO.getActivityDetailList() : paymentInfoVO.getContractDetailList();
        List<PaymentItemDTO> itemDTOList = new ArrayList<>();
        if (CollUtil.isNotEmpty(itemVOList)) {
            itemDTOList = itemVOList.stream().map(item -> item).collect(Collectors.toList());
        }
        // Only the list that matches the business type is set, and only when it is non-empty.
        if (CollUtil.isNotEmpty(itemDTOList) && StringUtils.equals(dto.getBusinessType(), PaymentBusinessEnum.ACTIVITY.getCode())) {
            dto.setActivityDetailList(itemDTOList);
        } else if (CollUtil.isNotEmpty(itemDTOList)) {
            dto.setContractDetailList(itemDTOList);
        }
        // Status and apply time are set here and set again by initSubmitInfo during submission.
        dto.setStatus(PaymentApprovalStatusEnum.PENDING.getCode());
        dto.setApplyTime(LocalDateTime.now());
        if (CollUtil.isNotEmpty(paymentInfoVO.getInvoiceList())) {
            dto.setInvoiceList(paymentInfoVO.getInvoiceList().stream().map(item -> item).collect(Collectors.toList()));
        }

        if (CollUtil.isNotEmpty(paymentInfoVO.getClearPrepaymentList())) {
            dto.setClearPrepaymentList(paymentInfoVO.getClearPrepaymentList().stream().map(item -> item).collect(Collectors.toList()));
        }
        if (CollUtil.isNotEmpty(paymentInfoVO.getReceiveInfoList())) {
            dto.setReceiveInfoList(paymentInfoVO.getReceiveInfoList().stream().map(item -> item).collect(Collectors.toList()));
        }
        return dto;
    }

}
