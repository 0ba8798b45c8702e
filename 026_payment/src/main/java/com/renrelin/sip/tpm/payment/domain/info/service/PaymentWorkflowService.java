/*
 * Connects payment records to the workflow engine and to two outside services: SSC, which receives
 * public bills, and Piaozone, which holds expense bills. Workflow callbacks enter through the
 * WorkflowService methods. apply starts an instance, and convertFlowInstanceExtDto copies
 * searchable fields into the instance's ext fields. process pushes a public bill to SSC after a
 * node passes, and the approved and rejected callbacks write the final status before syncing or
 * removing the outside bills. getApprovalPage reads the same ext fields back as filters and sort
 * keys, then joins each task with its PaymentInfo row. The push flag set in process decides
 * whether a rejection must also revoke the SSC bill.
 */
package com.renrelin.sip.tpm.payment.domain.info.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.core.util.ObjUtil;

import com.renrelin.mp.bc.common.api.Page;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtArrayContainsDto;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.mp.flow.api.task.vo.FlowTaskBaseVo;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dto.BaseTaskQueryDTO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.ApprovalStatusEnum;
import com.renrelin.sip.enums.ApprovalSubTypeEnum;
import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.enums.ExtArrayFieldKeyEnum;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.BaseIdNameVO;
import com.renrelin.sip.model.BaseTaskVO;
import com.renrelin.sip.model.BusinessException;
import com.renrelin.sip.service.WorkflowService;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.SysUserPageListVO;
import com.renrelin.sip.tpm.payment.application.PiaozoneApiService;
import com.renrelin.sip.tpm.payment.constants.SscTpmConstants;
import com.renrelin.sip.tpm.payment.domain.approval.service.PaymentApprovalService;
import com.renrelin.sip.tpm.payment.domain.approval.transition.PaymentApprovalTransition;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentInfo;
import com.renrelin.sip.tpm.payment.domain.info.repository.PaymentInfoMapper;
import com.renrelin.sip.tpm.payment.domain.invoice.service.PaymentInvoiceService;
import com.renrelin.sip.tpm.payment.domain.invoicePool.service.InvoicePaymentDataService;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneDeleteBillDTO;
import com.renrelin.sip.tpm.payment.dto.piaozone.PiaozoneUpdateBillStatusDTO;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInfoApprovalPageQuery;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInfoQuery;
import com.renrelin.sip.tpm.payment.dto.ssc.SscTpmPublicBillRevokeDTO;
import com.renrelin.sip.tpm.payment.dto.ssc.SscTpmPublicBillRevokeDataDTO;
import com.renrelin.sip.tpm.payment.dto.ssc.SscTpmPublicBillSyncDTO;
import com.renrelin.sip.tpm.payment.dto.ssc.SscTpmPublicBillSyncDataDTO;
import com.renrelin.sip.tpm.payment.enums.PaymentApprovalStatusEnum;
import com.renrelin.sip.tpm.payment.enums.PaymentTypeEnum;
import com.renrelin.sip.tpm.payment.infrastructure.integration.ssc.SscTpmClient;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoApprovalPageVO;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoVO;
import com.renrelin.sip.tpm.payment.vo.ssc.SscTpmBillResultVO;
import com.renrelin.sip.tpm.payment.vo.ssc.SscTpmResponseVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.WorkflowUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.thymeleaf.TemplateEngine;

/**
 * The bean name "payment" is the same business type string this class passes to TaskDTO in apply
 * and to the task query in getApprovalPage.
 */
@Slf4j
@Service("payment")
public class PaymentWorkflowService extends MyBaseService<PaymentInfoMapper, PaymentInfo> implements WorkflowService {
    @Resource
    private PaymentApprovalService paymentApprovalService;
    @Resource
    private PaymentInfoService paymentInfoService;
    @Resource
    private PaymentInvoiceService paymentInvoiceService;
    @Resource
    private SysClient sysClient;
    @Resource
    private WorkflowUtil workflowUtil;
    @Resource
    private TemplateEngine templateEngine;
    @Resource
    private InvoicePaymentDataService invoicePaymentDataService;
    /**
     * Maps a PaymentInfo row to the approval list row before workflow fields are added in
     * getApprovalPage.
     */
    @Resource
    private PaymentApprovalTransition transition;

    /**
     * Supplies the business zone id to name map used to label approval list rows.
     */
    @Resource
    private BusinessZoneProperties businessZoneProperties;
    /**
     * Client for the SSC public bill sync and revoke calls; both responses pass through the
     * two-level checks at the end of this class.
     */
    @Resource
    private SscTpmClient sscTpmClient;
    @Resource
    private PiaozoneApiService piaozoneApiService;

    @Override
    public Object getEmailVariableByBusinessId(TaskDTO taskDTO) {
        return paymentInfoService.getEmailVariable(taskDTO);
    }

    /**
     * Loads the record, which throws if it is missing, and stamps the approval time. It then
     * writes status APPROVED with approver info and updates the invoice pool payment data under
     * the payment code. Last, it sends the status to Piaozone. The method rolls back on any
     * exception, so a Piaozone key check failure throws out of the same transaction as the status
     * write.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void updateStatusWhenApproved(Long businessId, TaskDTO dto) {
        PaymentInfo paymentInfo = getRequiredPaymentInfo(businessId);
        String approvalResult = PaymentApprovalStatusEnum.APPROVED.getCode();
        paymentInfo.setLastApprovalTime(LocalDateTime.now());
        updateApprovalInfo(paymentInfo, approvalResult, dto);
        invoicePaymentDataService.updatePaymentDataStatus(paymentInfo.getPaymentCode(), approvalResult);
        // The status value 65 is passed through unchanged; the DTO builder first rejects a blank
        // company code or payment code.
        updatePiaozoneBillStatus(paymentInfo, 65);
    }

    /**
     * Runs in this order: status REJECTED with approver info, deletion of split data, SSC revoke
     * only when the record was pushed, then Piaozone bill deletion. A failed revoke response
     * throws before the Piaozone delete runs, and the transaction rolls back on any exception.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void updateStatusWhenRejected(Long businessId, TaskDTO dto) {
        PaymentInfo paymentInfo = getRequiredPaymentInfo(businessId);
        String approvalResult = PaymentApprovalStatusEnum.REJECTED.getCode();
        paymentInfo.setLastApprovalTime(LocalDateTime.now());
        updateApprovalInfo(paymentInfo, approvalResult, dto);
        // 删除历史拆分数据
        paymentInfoService.deleteSplit(paymentInfo.getId(), true);
        revokeSscPublicBillIfPushed(paymentInfo);
        deletePiaozoneBill(paymentInfo);
    }

    /**
     * 审批流程是拒绝状态时，判断单据是否已经推送给财务共享，推送了则需要通知财务共享撤销对公单据申请
     *
     * @param paymentInfo 核销单
     */
    private void revokeSscPublicBillIfPushed(PaymentInfo paymentInfo) {
        // The flag is written by markPushedToSsc in process; a null or any other flag value
        // returns here without a remote call, since constant.equals(null) is false.
        if (!SscTpmConstants.PUSHED_FLAG.equals(paymentInfo.getPushFlag())) {
            return;
        }
        SscTpmPublicBillRevokeDataDTO dataDTO = new SscTpmPublicBillRevokeDataDTO();
        dataDTO.setNumber(paymentInfo.getPaymentCode());

        SscTpmPublicBillRevokeDTO revokeDTO = new SscTpmPublicBillRevokeDTO();
        revokeDTO.setData(dataDTO);

        log.info("核销审批拒绝,准备回撤财务共享对公单:{}", paymentInfo.getPaymentCode());
        // The revoke request carries only the payment code as the bill number; its response is
        // checked the same way as a sync response.
        SscTpmResponseVO<SscTpmBillResultVO> responseVO = sscTpmClient.revokePublicBill(revokeDTO);
        checkSscRevokeResponse(paymentInfo.getPaymentCode(), responseVO);
    }

    /**
     * Ignores the incoming dto and builds a fresh task of type "payment" for businessId, with
     * isSimple false and isReview true. It starts that task and returns true whenever start does
     * not throw.
     */
    @Override
    public Boolean apply(Long businessId, TaskDTO dto) {
        TaskDTO newDto = new TaskDTO("payment", businessId);
        Map<String, Object> params = new HashMap<>(16);
        params.put("isSimple", false);
        params.put("isReview", true);
        newDto.setCustomParams(params);
        workflowUtil.start(newDto);
        return true;
    }

    /**
     * Approver names and ids are first joined from approvalUser; for example, users (1, A) and (2,
     * B) give "A,B" and "1,2". A non-blank assignee name or non-empty assignee id then overwrites
     * its matching field on its own. When none of these are present, the entity keeps its existing
     * approver values, and the row is persisted through updateWorkFlowCallback.
     */
    private void updateApprovalInfo(PaymentInfo paymentInfo, String approvalResult, TaskDTO dto) {
        paymentInfo.setStatus(approvalResult);
        List<BaseIdNameVO> approvalUser = dto.getApprovalUser();
        if (CollUtil.isNotEmpty(approvalUser)) {
            paymentInfo.setApprovalUserNames(approvalUser.stream().map(BaseIdNameVO::getName).collect(Collectors.joining(",")));
            paymentInfo.setApprovalUserIds(approvalUser.stream().map(item -> String.valueOf(item.getId())).collect(Collectors.joining(",")));
        }
        if (StringUtils.isNotBlank(dto.getAssigneeUserName())) {
            paymentInfo.setApprovalUserNames(dto.getAssigneeUserName());
        }
        if (ObjUtil.isNotEmpty(dto.getAssigneeUserId())) {
            paymentInfo.setApprovalUserIds(String.valueOf(dto.getAssigneeUserId()));
        }
        paymentInfo.setApprovalNode(dto.getNodeName());
        baseMapper.updateWorkFlowCallback(paymentInfo);
    }

    /**
     * Loads by primary key and throws a BusinessException when no row exists, so the callbacks
     * never act on a missing record.
     */
    private PaymentInfo getRequiredPaymentInfo(Long businessId) {
        PaymentInfo paymentInfo = baseMapper.selectById(businessId);
        if (paymentInfo == null) {
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(), "业务数据不存在, 请检查!");
        }
        return paymentInfo;
    }

    /**
     * 同步票证云报销单状态
     */
    private void updatePiaozoneBillStatus(PaymentInfo paymentInfo, int expenseStatus) {
        piaozoneApiService.updateBillStatus(buildPiaozoneUpdateBillStatusDTO(paymentInfo, expenseStatus));
    }

    /**
     * 删除票证云报销单
     */
    private void deletePiaozoneBill(PaymentInfo paymentInfo) {
        piaozoneApiService.deleteBill(buildPiaozoneDeleteBillDTO(paymentInfo));
    }

    /**
     * 构造票证云状态同步参数
     */
    private PiaozoneUpdateBillStatusDTO buildPiaozoneUpdateBillStatusDTO(PaymentInfo paymentInfo, int expenseStatus) {
        // Both Piaozone DTOs locate the bill by company code plus payment code (sent as bxdKey),
        // so both values must be non-blank before either call.
        PaymentInfo checkedPaymentInfo = checkPiaozoneBillKey(paymentInfo);
        PiaozoneUpdateBillStatusDTO updateBillStatusDTO = new PiaozoneUpdateBillStatusDTO();
        updateBillStatusDTO.setCompanyCode(checkedPaymentInfo.getCompanyCode());
        updateBillStatusDTO.setBxdKey(checkedPaymentInfo.getPaymentCode());
        updateBillStatusDTO.setExpenseStatus(expenseStatus);
        return updateBillStatusDTO;
    }

    /**
     * 构造票证云删除参数
     */
    private PiaozoneDeleteBillDTO buildPiaozoneDeleteBillDTO(PaymentInfo paymentInfo) {
        PaymentInfo checkedPaymentInfo = checkPiaozoneBillKey(paymentInfo);
        PiaozoneDeleteBillDTO deleteBillDTO = new PiaozoneDeleteBillDTO();
        deleteBillDTO.setCompanyCode(checkedPaymentInfo.getCompanyCode());
        deleteBillDTO.setBxdKey(checkedPaymentInfo.getPaymentCode());
        return deleteBillDTO;
    }

    /**
     * 校验票证云单据定位参数
     */
    private PaymentInfo checkPiaozoneBillKey(PaymentInfo paymentInfo) {
        // Records from getRequiredPaymentInfo are already non-null; the two Asserts.fail calls
        // raise a failure when their condition is true, that is, when a key is blank.
        if (paymentInfo == null) {
            throw new BusinessException(BusinessErrorCode.BUSINESS_ERROR.getCode(), "业务数据不存在, 请检查!");
        }
        Asserts.fail(StringUtils.isBlank(paymentInfo.getCompanyCode()), "公司编码不能为空");
        Asserts.fail(StringUtils.isBlank(paymentInfo.getPaymentCode()), "核销单号不能为空");
        return paymentInfo;
    }

    /**
     * Casts the query to PaymentInfoApprovalPageQuery, so callers must pass that type. The lambda
     * turns query fields into task search filters, and the resulting tasks are joined with
     * PaymentInfo rows by businessKey. A task with no matching record is dropped, so the row list
     * can be shorter than the task page.
     */
    @Override
    public PageResult<? extends BaseTaskVO> getApprovalPage(Object o) {
        List<PaymentInfoApprovalPageVO> resultList = new ArrayList<>();
        PaymentInfoApprovalPageQuery dto = (PaymentInfoApprovalPageQuery) o;
        BaseTaskQueryDTO baseTaskQueryDTO = BaseTaskQueryDTO.buildByBusinessType(dto, "payment", ApprovalStatusEnum.getStatusByCode(dto.getStatus()));
        Page<FlowTaskInfoVo> flowTaskInfoVoPage = workflowUtil.pageTaskList(baseTaskQueryDTO, flowTaskInfoPageDto -> {
            // 设置超级搜索
            Optional.ofNullable(dto.getPaymentCode()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField2Like);
            // The payee text goes to both field 4 and field 5, because which of them holds the
            // code and which the name depends on payToType.
            Optional.ofNullable(dto.getPayToSearch()).filter(StringUtils::isNotBlank)
                    .ifPresent(payTo -> {
                        flowTaskInfoPageDto.setExtStringField4Like(payTo);
                        flowTaskInfoPageDto.setExtStringField5Like(payTo);
                    });
            Optional.ofNullable(dto.getPaymentMethod()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField6);
            Optional.ofNullable(dto.getBusinessType()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField7);
            Optional.ofNullable(dto.getApplyUserName()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setStarterUserNameLike);
            // Zone ids are compared as strings because convertFlowInstanceExtDto stores them as
            // strings under the MORE_BU key.
            Optional.ofNullable(dto.getBusinessZoneIdList()).filter(CollUtil::isNotEmpty).ifPresent(buIds -> {
                FlowInstanceExtArrayContainsDto flowInstanceExtArrayContainsDto = new FlowInstanceExtArrayContainsDto();
                flowInstanceExtArrayContainsDto.setKey(ExtArrayFieldKeyEnum.MORE_BU.getCode());
                flowInstanceExtArrayContainsDto.setValues(buIds.stream().map(String::valueOf).collect(Collectors.toList()));
                flowTaskInfoPageDto.setExtArrayFieldContains(List.of(flowInstanceExtArrayContainsDto));
            });
            // The date filter applies only when both ends are given. It runs from midnight of the
            // start day to 23:59:59 of the end day in the server's default zone, so the whole end
            // day is included.
            if (dto.getStartDate() != null && dto.getEndDate() != null) {
                flowTaskInfoPageDto.setMinInstanceStartTime(Date.from(dto.getStartDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
                flowTaskInfoPageDto.setMaxInstanceStartTime(Date.from(dto.getEndDate().atTime(23, 59, 59).atZone(ZoneId.systemDefault()).toInstant()));
            }
            // 关键字搜索
            Optional.ofNullable(dto.getKeyword()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField8Like);

            // "time" sorts by instance start time, and "amount" sorts by extLongField2, which
            // holds the tax-inclusive amount times 10000. Any other field name leaves ordering
            // unset. When either the field or the direction is blank, the default is newest first.
            if (StringUtils.isNotBlank(dto.getSortField()) && StringUtils.isNotBlank(dto.getSort())) {
                String sortField = "time".equals(dto.getSortField()) ? "instanceStartTime" : "amount".equals(dto.getSortField()) ? "extLongField2" : null;
                if (sortField != null) {
                    flowTaskInfoPageDto.setOrderField(sortField);
                    flowTaskInfoPageDto.setOrderDirection(dto.getSort());
                }
            } else {
                flowTaskInfoPageDto.setOrderField("instanceStartTime");
                flowTaskInfoPageDto.setOrderDirection("DESC");
            }
            // 设置高级搜索条件
            if (StringUtils.isNotBlank(dto.getApplyUserName())) {
                flowTaskInfoPageDto.setStarterUserNameLike(dto.getApplyUserName());
            }
            // "Y" filters extLongField5 to 1 and "N" filters it to 0, the value every instance
            // starts with; any other value adds no filter.
            if (StringUtils.isNotBlank(dto.getIsReject())){
                if (dto.getIsReject().equals("Y")){
                    flowTaskInfoPageDto.setExtLongField5(BigDecimal.ONE.longValue());
                }else if (dto.getIsReject().equals("N")){
                    flowTaskInfoPageDto.setExtLongField5(BigDecimal.ZERO.longValue());
                }
            }
            return flowTaskInfoPageDto;
        });
        List<FlowTaskInfoVo> flowTaskInfoVoList = flowTaskInfoVoPage.getDatas();
        // An empty task page returns early with an empty row list, still passing the task page on
        // for conversion.
        if (CollUtil.isEmpty(flowTaskInfoVoList)) {
            return workflowUtil.convertPage(flowTaskInfoVoPage, resultList);
        }
        PaymentInfoQuery paymentInfoQuery = new PaymentInfoQuery();
        paymentInfoQuery.setIdList(flowTaskInfoVoList.stream().map(FlowTaskBaseVo::getBusinessKey).collect(Collectors.toList()));
        List<PaymentInfo> voList = paymentInfoService.queryList(paymentInfoQuery);
        if (voList.isEmpty()) {
            return workflowUtil.convertPage(flowTaskInfoVoPage, resultList);
        }

        // 准备必要的数据
        Map<String, String> userNameMap = FeignUtil.data(sysClient.allUserList())
                .stream().collect(Collectors.toMap(user -> String.valueOf(user.getId()), user -> user.getName() != null ? user.getName() : "", (v1, v2) -> v1));

        // 批量获取税率数据
        List<Long> paymentIds = voList.stream().map(PaymentInfo::getId).distinct().collect(Collectors.toList());
        // Tax rates are fetched once for all distinct ids; per row, the payment-level rate is used
        // first, then the invoice-level rate, then zero.
        Map<Long, BigDecimal> taxRateMap = paymentInfoService.selectPaymentTaxRate(paymentIds);
        Map<Long, BigDecimal> invoiceTaxRateMap = paymentInvoiceService.selectPaymentTaxRate(paymentIds);
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        // 构建PaymentInfo Map便于快速查找
        Map<Long, PaymentInfo> paymentInfoMap = voList.stream().collect(Collectors.toMap(PaymentInfo::getId,
                Function.identity(), (k1, k2) -> k2));
        // 逐条组装审批列表数据
        flowTaskInfoVoList.forEach(flowTaskInfoVo -> {
            // Records are indexed by id, with the later row winning on duplicate ids; a task whose
            // businessKey has no record adds no row.
            PaymentInfo receive = paymentInfoMap.getOrDefault(flowTaskInfoVo.getBusinessKey(), null);
            if (receive != null) {
                // The transition's result is copied into a new VO, and workflow fields are then
                // filled onto that copy.
                PaymentInfoApprovalPageVO data1 = transition.toApprovalPageVO(receive);
                PaymentInfoApprovalPageVO data = new PaymentInfoApprovalPageVO();
                BeanUtil.copyProperties(data1, data);
                WorkflowUtil.fillApprovalInfo(data, flowTaskInfoVo);
                // The name comes from the full sys user list, keyed by the id as a string; the
                // first entry wins on duplicate ids and a null name becomes empty. When the id is
                // absent, the name stored on the record is used.
                data.setApplyUserName(userNameMap.getOrDefault(String.valueOf(data.getApplyUserId()), receive.getApplyUserName()));
                // The row status follows the task's workflow status: to-do shows pending,
                // completed shows approved, and rejected shows rejected.
                ApprovalStatusEnum statusEnum = ApprovalStatusEnum.getStatusByFcStatus(flowTaskInfoVo.getStatus());
                data.setStatusName(I18nUtil.getMessage(getApprovalStatusName(statusEnum)));
                data.setApprovalStatus(statusEnum.getCode());
                data.setApprovalStatusName(I18nUtil.getMessage(statusEnum.getMessage()));
                // This single-zone name is a fallback; when the bitmap decodes to any zone ids, it
                // is replaced by all their names joined with commas.
                data.setBusinessZoneName(buNameMap.get(data.getBusinessZoneId()));
                data.setApprovalStatusName(statusEnum.getMessage());
                List<Long> businessZoneIdList = BitmapUtils.toPositions(receive.getBusinessZoneBitmap());
                data.setBusinessZoneIdList(businessZoneIdList);
                data.setBusinessZoneBitmap(receive.getBusinessZoneBitmap());
                if (CollUtil.isNotEmpty(businessZoneIdList)) {
                    data.setBusinessZoneName(businessZoneIdList.stream().map(buNameMap::get).collect(Collectors.joining(",")));
                }
                // For example, 0.13 becomes 13.00 and then "13%", while 0.065 gives "6%" because
                // RoundingMode.DOWN drops the fraction; with no rate in either map the row shows
                // "0%".
                BigDecimal taxRate = taxRateMap.getOrDefault(data.getId(), invoiceTaxRateMap.getOrDefault(data.getId(), BigDecimal.ZERO));
                data.setTaxRate(taxRate.multiply(BigDecimal.valueOf(100)).setScale(0, RoundingMode.DOWN) + "%");
                FlowInstanceExtDto extFields = flowTaskInfoVo.getExtFields();
                if (extFields != null && StringUtils.isNotBlank(extFields.getExtStringField10())) {
                    String extStringField10 = extFields.getExtStringField10();
                    // The field holds the reject user and the reason separated by a comma.
                    // "u1,late" gives user u1 and reason "late". "u1" alone gives a null reason.
                    // Limit -1 keeps a trailing empty part, so "u1," gives an empty reason.
                    String[] split = extStringField10.split(",", -1);
                    data.setRejectUserName(split[0]);
                    data.setRejectReason(split.length > 1 ? split[1] : null);
                }
                resultList.add(data);
            }
        });
        return workflowUtil.convertPage(flowTaskInfoVoPage, resultList);
    }

    /**
     * Maps workflow statuses onto payment status messages; any other status yields an empty
     * string.
     */
    private String getApprovalStatusName(ApprovalStatusEnum statusEnum) {
        switch (statusEnum) {
            case TODO:
                return PaymentApprovalStatusEnum.PENDING.getMessage();
            case COMPLETED:
                return PaymentApprovalStatusEnum.APPROVED.getMessage();
            case REJECTED:
                return PaymentApprovalStatusEnum.REJECTED.getMessage();
            default:
                return "";
        }
    }

    /**
     * Throws when the record is missing. Amounts are stored as longs scaled by 10000, so 123.4567
     * becomes 1234567, and longValue truncates any digits past four decimals.
     */
    @Override
    public FlowInstanceExtDto convertFlowInstanceExtDto(Long businessId) {
        PaymentInfoVO vo = paymentInfoService.queryInfoById(businessId);
        Asserts.fail(vo == null, "核销信息不存在");
        FlowInstanceExtDto flowInstanceExtDto = new FlowInstanceExtDto();
        flowInstanceExtDto.setExtStringField1(ApprovalSubTypeEnum.PAYMENT_APPLY.getCode());
        flowInstanceExtDto.setExtStringField2(vo.getPaymentCode());
        flowInstanceExtDto.setExtStringField3(null);
        // A soldTo payee fills fields 4 and 5 and the keyword from the sold-to name and code. Any
        // other non-blank type fills them from the vendor fields, and its keyword also includes
        // the applicant name. Keyword parts are joined with no separator, and a blank payToType
        // leaves fields 4, 5 and 8 unset.
        if (StringUtils.isNotBlank(vo.getPayToType())) {
            if (vo.getPayToType().equals("soldTo")) {
                flowInstanceExtDto.setExtStringField4(vo.getSoldToName());
                flowInstanceExtDto.setExtStringField5(vo.getSoldToCode());
                String keyword = String.join("", vo.getSoldToName(), vo.getSoldToCode());
                flowInstanceExtDto.setExtStringField8(keyword);
            } else {
                flowInstanceExtDto.setExtStringField4(vo.getVendorCode());
                flowInstanceExtDto.setExtStringField5(vo.getVendorName());
                String keyword = String.join("", vo.getVendorName(), vo.getVendorCode(), vo.getApplyUserName());
                flowInstanceExtDto.setExtStringField8(keyword);
            }
        }
        flowInstanceExtDto.setExtStringField6(vo.getPaymentMethod());
        flowInstanceExtDto.setExtStringField7(vo.getBusinessType());
        // Every instance starts with extLongField5 at 0, the value the isReject "N" filter
        // matches.
        flowInstanceExtDto.setExtLongField5(BigDecimal.ZERO.longValue());
        flowInstanceExtDto.setExtLongField2(vo.getWithTaxAmount().multiply(new BigDecimal(10000)).longValue());
        flowInstanceExtDto.setExtLongField3(vo.getWithoutTaxAmount().multiply(new BigDecimal(10000)).longValue());
        // Bitmap positions become strings under MORE_BU, which the contains filter in
        // getApprovalPage matches against.
        flowInstanceExtDto.setExtArrayFields(Map.of(ExtArrayFieldKeyEnum.MORE_BU.getCode(), BitmapUtils.toPositions(vo.getBusinessZoneBitmap())
                .stream()
                .map(String::valueOf)
                .collect(Collectors.toList())));
        return flowInstanceExtDto;
    }

    /**
     * 审批流程实例正常单个节点审批通过，调用该方法推送对公单据到财务共享系统
     *
     * @param businessId  业务ID
     * @param nextNodeKey 流程节点ID
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void process(Long businessId, String nextNodeKey) {
        // Order: load and check the record, set the pushed flag, fetch the applicant number,
        // validate and build the payload, then call SSC and check the response. The flag is
        // written before the remote call so that a later rejection sees it. Any failure after that
        // throws out of a method that rolls back on every exception.
        PaymentInfoVO paymentInfoVO = paymentInfoService.queryInfoById(businessId);
        Asserts.fail(paymentInfoVO == null, "核销信息不存在");
        // 先更新共享标志，成功后再调用财务系统同步接口
        markPushedToSsc(businessId, paymentInfoVO.getPaymentCode());
        // 申请人编码通过用户ID从sys模块获取的用户信息中取值
        String applierNumber = getApplyUserNumber(paymentInfoVO.getApplyUserId());
        SscTpmPublicBillSyncDTO syncDTO = buildPublicBillSyncDTO(paymentInfoVO, nextNodeKey, applierNumber);
        log.info("tpm正常节点审批通过,下一审批节点:{},准备投递对公单据到财务共享系统:{}", nextNodeKey, syncDTO);

        SscTpmResponseVO<SscTpmBillResultVO> responseVO = sscTpmClient.syncPublicBill(syncDTO);
        checkSscSyncResponse(paymentInfoVO.getPaymentCode(), responseVO);
    }

    /**
     * 标记核销单已推送财务共享，更新失败则抛出异常
     *
     * @param paymentInfoId 核销单主键ID
     * @param paymentCode   核销单号
     */
    private void markPushedToSsc(Long paymentInfoId, String paymentCode) {
        // Throws with the payment code in the message when the service reports that the flag
        // update failed.
        boolean updateSuccess = paymentInfoService.markPushedToSsc(paymentInfoId);
        Asserts.fail(!updateSuccess,"核销单推送财务共享标识更新失败:" + paymentCode);
    }

    /**
     * 构造财务共享对公单据同步入参
     *
     * @param paymentInfoVO 核销单详情
     * @param nextNodeKey   下一审批节点ID（ProcessId）
     * @param applierNumber 申请人编码
     */
    private SscTpmPublicBillSyncDTO buildPublicBillSyncDTO(PaymentInfoVO paymentInfoVO, String nextNodeKey, String applierNumber) {
        // Validation runs first, so the subtraction and time formatting below never see null
        // amounts or a null creation time. With-tax 113.00 and without-tax 100.00 give a tax of
        // 13.00. For a non-prepayment method, the theme reads like
        // "113元-<applicant>提交的<company>的核销单".
        checkPaymentInfoForSsc(paymentInfoVO, nextNodeKey, applierNumber);
        String sscBillType = resolveSscBillType(paymentInfoVO.getPaymentMethod());
        String sscBillTypeName = resolveSscBillTypeName(paymentInfoVO.getPaymentMethod());
        BigDecimal withTaxAmount = paymentInfoVO.getWithTaxAmount();
        BigDecimal withoutTaxAmount = paymentInfoVO.getWithoutTaxAmount();

        SscTpmPublicBillSyncDataDTO dataDTO = new SscTpmPublicBillSyncDataDTO();
        dataDTO.setNumber(paymentInfoVO.getPaymentCode());
        dataDTO.setApplierNumber(applierNumber);
        dataDTO.setOrgNumber(paymentInfoVO.getCompanyCode());
        dataDTO.setBillType(sscBillType);
        dataDTO.setTheme(resolveTheme(paymentInfoVO, sscBillTypeName));
        dataDTO.setSign(Boolean.FALSE);
        // The currency is fixed, and both amount and RMB amount take the tax-inclusive value.
        dataDTO.setCurrencyNumber("CNY");
        dataDTO.setAmount(withTaxAmount);
        dataDTO.setRmbamount(withTaxAmount);
        dataDTO.setNottaxamount(withoutTaxAmount);
        dataDTO.setTaxamount(withTaxAmount.subtract(withoutTaxAmount));
        dataDTO.setSuppliername(paymentInfoVO.getCspAccountName());
        dataDTO.setCreatetime(formatCreateTime(paymentInfoVO.getCreatedTime()));
        dataDTO.setProcessId(nextNodeKey);
        dataDTO.setUrl("http://tpm-uat.example/uat-tpm-ui/");
        dataDTO.setExpendType("99");
        dataDTO.setIsPay("0");
        dataDTO.setIsDiscount("0");

        SscTpmPublicBillSyncDTO dto = new SscTpmPublicBillSyncDTO();
        dto.setData(dataDTO);
        return dto;
    }

    /**
     * Checks every field that the payload or theme needs; the applicant id and number are checked
     * again even though getApplyUserNumber already did.
     */
    private void checkPaymentInfoForSsc(PaymentInfoVO paymentInfoVO, String nextNodeKey, String applierNumber) {
        Asserts.fail(paymentInfoVO == null, "核销信息不存在");
        Asserts.notBlank(paymentInfoVO.getPaymentCode(), "核销单号不能为空，无法同步SSC_TPM");
        Asserts.notNull(paymentInfoVO.getApplyUserId(), "申请人不能为空，无法同步SSC_TPM");
        Asserts.notBlank(paymentInfoVO.getApplyUserName(), "申请人名称不能为空，无法同步SSC_TPM");
        Asserts.notBlank(applierNumber, "申请人编码不能为空，无法同步SSC_TPM");
        Asserts.notBlank(paymentInfoVO.getCompanyCode(), "公司编码不能为空，无法同步SSC_TPM");
        Asserts.notBlank(paymentInfoVO.getCompanyName(), "公司名称不能为空，无法同步SSC_TPM");
        Asserts.notBlank(paymentInfoVO.getPaymentMethod(), "单据类型不能为空，无法同步SSC_TPM");
        Asserts.notNull(paymentInfoVO.getWithTaxAmount(), "含税金额不能为空，无法同步SSC_TPM");
        Asserts.notNull(paymentInfoVO.getWithoutTaxAmount(), "未税金额不能为空，无法同步SSC_TPM");
        Asserts.notBlank(paymentInfoVO.getCspAccountName(), "供应商名称不能为空，无法同步SSC_TPM");
        Asserts.notNull(paymentInfoVO.getCreatedTime(), "创建时间不能为空，无法同步SSC_TPM");
        Asserts.notBlank(nextNodeKey, "流程节点ID不能为空，无法同步SSC_TPM");
    }

    /**
     * 通过申请人ID获取附属信息
     * @param applyUserId 申请人ID
     * @return 返回申请人附属信息中的编码
     */
    private String getApplyUserNumber(Long applyUserId) {
        // Queries sys with a one-element id list and keeps only an entry whose id matches,
        // skipping null entries and treating a null list as empty. Throws when no user is found or
        // the user number is blank.
        Asserts.notNull(applyUserId, "申请人不能为空，无法同步SSC_TPM");
        List<SysUserPageListVO> userList = FeignUtil.data(sysClient.getListByIds(Collections.singletonList(applyUserId)));
        SysUserPageListVO userVO = CollUtil.emptyIfNull(userList).stream().filter(item -> item != null && applyUserId.equals(item.getId())).findFirst().orElse(null);
        Asserts.fail(userVO == null, "未查询到申请人信息，无法同步SSC_TPM");
        Asserts.notBlank(userVO.getUserNumber(), "申请人编码不能为空，无法同步SSC_TPM");
        return userVO.getUserNumber();
    }

    /**
     * Prepayment and prepayment clearing map to "B"; every other method, null included, maps to
     * "A". resolveSscBillTypeName uses the same test and must stay in step with it.
     */
    private String resolveSscBillType(String paymentMethod) {
        return (StringUtils.equals(PaymentTypeEnum.PREPAYMENT.getCode(), paymentMethod)
                || StringUtils.equals(PaymentTypeEnum.CLEAR_PREPAYMENT.getCode(), paymentMethod))
                ? "B" : "A";
    }

    private String resolveSscBillTypeName(String paymentMethod) {
        return (StringUtils.equals(PaymentTypeEnum.PREPAYMENT.getCode(), paymentMethod)
                || StringUtils.equals(PaymentTypeEnum.CLEAR_PREPAYMENT.getCode(), paymentMethod))
                ? "预付请款单" : "核销单";
    }

    private String resolveTheme(PaymentInfoVO paymentInfoVO, String billTypeName) {
        return formatAmount(paymentInfoVO.getWithTaxAmount()) + "元-"
                + paymentInfoVO.getApplyUserName() + "提交的"
                + paymentInfoVO.getCompanyName() + "的"
                + billTypeName;
    }

    /**
     * stripTrailingZeros followed by toPlainString avoids exponent form: 100.00 gives "100" rather
     * than "1E+2", and 12.50 gives "12.5".
     */
    private String formatAmount(BigDecimal amount) {
        return amount.stripTrailingZeros().toPlainString();
    }

    private String formatCreateTime(LocalDateTime createdTime) {
        return createdTime.format(SscTpmConstants.CREATE_TIME_FORMATTER);
    }

    /**
     * Checks two levels. The top-level status must be TRUE, and null counts as failure. Then
     * non-null data must report success TRUE, while null data passes. The failure message falls
     * back to the error code at the top level and to the payment code at the data level.
     */
    private void checkSscSyncResponse(String paymentCode, SscTpmResponseVO<SscTpmBillResultVO> responseVO) {
        Asserts.fail(responseVO == null, "SSC_TPM对公单同步响应为空:" + paymentCode);
        if (!Boolean.TRUE.equals(responseVO.getStatus())) {
            log.error("SSC_TPM对公单同步接口失败 paymentCode={}, errorCode={}, message={}",
                    paymentCode, responseVO.getErrorCode(), responseVO.getMessage());
            Asserts.fail("SSC_TPM对公单同步失败:" + StringUtils.defaultIfBlank(responseVO.getMessage(), responseVO.getErrorCode()));
        }
        SscTpmBillResultVO resultVO = responseVO.getData();
        if (resultVO != null && !Boolean.TRUE.equals(resultVO.getSuccess())) {
            log.error("SSC_TPM对公单同步单据失败 paymentCode={}, sscNumber={}, message={}",
                    paymentCode, resultVO.getNumber(), resultVO.getMessage());
            Asserts.fail("SSC_TPM对公单同步失败:" + StringUtils.defaultIfBlank(resultVO.getMessage(), paymentCode));
        }
    }

    /**
     * Applies the same two-level rules as the sync check, with revoke wording in the logs and
     * errors.
     */
    private void checkSscRevokeResponse(String paymentCode, SscTpmResponseVO<SscTpmBillResultVO> responseVO) {
        Asserts.fail(responseVO == null, "SSC_TPM对公单回撤响应为空:" + paymentCode);
        if (!Boolean.TRUE.equals(responseVO.getStatus())) {
            log.error("SSC_TPM对公单回撤接口失败 paymentCode={}, errorCode={}, message={}",
                    paymentCode, responseVO.getErrorCode(), responseVO.getMessage());
            Asserts.fail("SSC_TPM对公单回撤失败:" + StringUtils.defaultIfBlank(responseVO.getMessage(), responseVO.getErrorCode()));
        }
        SscTpmBillResultVO resultVO = responseVO.getData();
        if (resultVO != null && !Boolean.TRUE.equals(resultVO.getSuccess())) {
            log.error("SSC_TPM对公单回撤单据失败 paymentCode={}, sscNumber={}, message={}",
                    paymentCode, resultVO.getNumber(), resultVO.getMessage());
            Asserts.fail("SSC_TPM对公单回撤失败:" + StringUtils.defaultIfBlank(resultVO.getMessage(), paymentCode));
        }
    }
}
