/*
 * Handles the approval workflow for an activity closure, keyed by the closure's id. On approval it
 * marks the closure as closed and stamps the current financial month on its splits. It then
 * rebuilds the closure's non-material splits, with their material splits nested, into an
 * "approved" activity callback. Splits whose item is not paid by free goods or AR deduction become
 * payment business details, and items paid by those two methods become expense pool entries
 * instead. On rejection it records the rejected status and sends the same split data as a "revoke"
 * callback, and convertFlowInstanceExtDto fills the searchable extension fields of the flow
 * instance.
 */
package com.renrelin.sip.closure.domain.closure.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivityItem;
import com.renrelin.sip.closure.domain.closure.entity.ClosureActivitySplit;
import com.renrelin.sip.closure.domain.closure.entity.ClosureInfo;
import com.renrelin.sip.closure.domain.closure.repository.ClosureActivityItemMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureActivitySplitMapper;
import com.renrelin.sip.closure.domain.closure.repository.ClosureInfoMapper;
import com.renrelin.sip.closure.domain.closure.service.ActivityClosureService;
import com.renrelin.sip.closure.enums.ActivityClosureSplitTypeEnum;
import com.renrelin.sip.closure.enums.ClosureContractStatusEnum;
import com.renrelin.sip.closure.enums.ClosureDictCodeEnum;
import com.renrelin.sip.closure.enums.ClosureStatusEnum;
import com.renrelin.sip.closure.enums.ClosureTypeEnum;
import com.renrelin.sip.closure.vo.ClosureInfoVO;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.ApprovalSubTypeEnum;
import com.renrelin.sip.enums.ExtArrayFieldKeyEnum;
import com.renrelin.sip.model.BaseIdNameVO;
import com.renrelin.sip.service.WorkflowService;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.dto.ActivityClosureDTO;
import com.renrelin.sip.tpm.activity.feign.api.ActivityClientApi;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;
import com.renrelin.sip.tpm.payment.dto.PaymentBusinessDetailDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentExpensePoolDTO;
import com.renrelin.sip.tpm.payment.enums.ExpensePoolTypeEnum;
import com.renrelin.sip.tpm.payment.enums.PaymentTypeEnum;
import com.renrelin.sip.tpm.payment.feign.api.PaymentClientApi;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.WorkflowUtil;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * @Description: 活动结案审批流服务类
 */
@Slf4j
@Service(value = "CLOSURE_ACTIVITY")
public class ClosureActivityWorkflowServiceImpl extends BaseApplicationService implements WorkflowService {

	@Resource
	private ClosureInfoMapper closureInfoMapper;
	@Resource
	private ClosureActivitySplitMapper closureActivitySplitMapper;
	@Resource
	private ClosureActivityItemMapper closureActivityItemMapper;
	@Resource
	private ActivityClientApi activityClientApi;
	@Resource
	private PaymentClientApi paymentClientApi;
	@Resource
	private DictUtil dictUtil;
	@Resource
	private SysClient sysClient;
	@Resource
	private WorkflowUtil workflowUtil;
	@Resource
	private BusinessZoneProperties businessZoneProperties;
	/**
	 * Used only to build e-mail variables for a task.
	 */
	@Resource
	private ActivityClosureService activityClosureService;

	@Override
	public Boolean apply(Long businessId, TaskDTO dto) {
		// The business id is not used here; everything the flow needs is in the task DTO, and true
		// is returned whenever start returns normally.
		workflowUtil.start(dto);
		return true;
	}

	public Object getEmailVariableByBusinessId(TaskDTO taskDTO) {
		// Despite its name the method takes the task DTO and hands it on unchanged.
		return activityClosureService.getEmailVariable(taskDTO);
	}

	public void updateStatusWhenApproved(Long businessId, TaskDTO dto) {
		ClosureInfo closureInfo = closureInfoMapper.selectById(businessId);
		Asserts.fail(closureInfo == null, "ERROR-结案不存在");
		LocalDateTime now = LocalDateTime.now();
		log.info("活动结案审批通过回调,时间：{}, 参数：{}", now, dto);

		// The status update runs before the splits are read below, so the financial month that
		// updateInfoStatus writes through updateFinancialMonth is already on them when
		// getFinancialMonth is used for the payment details.
		updateInfoStatus(businessId, ClosureStatusEnum.CLOSURED.getCode(), dto);

		log.info("活动结案审批通过回调完成，处理activity数据");
		List<ActivityClosureDTO> activityList = new ArrayList<>();
		List<PaymentBusinessDetailDTO> paymentList = new ArrayList<>();

		// Maps each payment method code to its display name, used to name the payment method on
		// each payment detail.
		Map<String,String> paymentMethodMap = dictUtil.getValueNameMap(ClosureDictCodeEnum.PAYMENT_METHOD.getCode());
		List<ClosureActivityItem> items = closureActivityItemMapper.selectList(Wrappers.<ClosureActivityItem>lambdaQuery().eq(
			ClosureActivityItem::getClosureId, businessId));
		// Keyed by item id so each split can find its item through closureItemId; if two items
		// share an id, the first one read is kept.
		Map<Long, ClosureActivityItem> itemMap = items.stream()
			.collect(Collectors.toMap(ClosureActivityItem::getId, Function.identity(),(v1,v2) -> v1));

		List<ClosureActivitySplit> splits = closureActivitySplitMapper.selectList(Wrappers.<ClosureActivitySplit>lambdaQuery().eq(
			ClosureActivitySplit::getClosureId, businessId));
		if (CollUtil.isNotEmpty(splits)) {
			// Material splits are grouped by a string key made by joining the item id and expense
			// month with nothing between them, so item 12 in month 202403 gives "12202403". The
			// main loop rebuilds the same key to attach them.
			Map<String, List<ClosureActivitySplit>> listMap = splits.stream()
				.filter(item -> ActivityClosureSplitTypeEnum.MATERIAL.getType().equals(item.getSplitType()))
				.collect(Collectors.groupingBy(item -> "" + item.getClosureItemId() + item.getExpenseMonth()));
			for (ClosureActivitySplit split : splits) {
				// Material splits are sent only nested inside their parent split's DTO, never as
				// entries of their own.
				if (ActivityClosureSplitTypeEnum.MATERIAL.getType().equals(split.getSplitType())) {
					continue;
				}
				ClosureActivityItem item = itemMap.get(split.getClosureItemId());

				ActivityClosureDTO closureDTO = new ActivityClosureDTO();
				closureDTO.setActivityItemCode(item.getActivityItemCode());
				closureDTO.setExpenseYearMonth(split.getExpenseMonth());
				closureDTO.setClosureWithTaxAmount(split.getClosureWithTaxAmount());
				closureDTO.setClosureWithoutTaxAmount(split.getClosureWithoutTaxAmount());
				closureDTO.setIsFinal(item.getIsFinal());

				// Builds the key the same way as the grouping above; the item's id equals the
				// split's closureItemId, so the lookup finds the material splits of this item and
				// month.
				List<ClosureActivitySplit> splitList = listMap.get(String.valueOf(item.getId()) + split.getExpenseMonth());
				if(CollUtil.isNotEmpty(splitList)) {
					List<ActivityClosureDTO.SplitListDTO> splitList2 = new ArrayList<>();
					for (ClosureActivitySplit listDTO : splitList) {
						ActivityClosureDTO.SplitListDTO dto1 = new ActivityClosureDTO.SplitListDTO();
						dto1.setActivityItemCode(item.getActivityItemCode());
						dto1.setExpenseYearMonth(listDTO.getExpenseMonth());
						dto1.setMaterialCode(listDTO.getMaterialCode());
						dto1.setMaterialSeriesCode(listDTO.getMaterialSeriesType());
						dto1.setClosureWithoutTaxAmount(listDTO.getClosureWithoutTaxAmount());
						dto1.setClosureWithTaxAmount(listDTO.getClosureWithTaxAmount());
						splitList2.add(dto1);
					}
					closureDTO.setSplitList(splitList2);
				}
				activityList.add(closureDTO);

				// equalsAnyIgnoreCase returns false for a null method, so items with no payment
				// method still get a payment detail. Items paid by free goods or AR deduction get
				// none here and are turned into expense pool entries in toDealExpensePoolData.
				if (!StringUtils.equalsAnyIgnoreCase(item.getPaymentMethod(),
					PaymentTypeEnum.FREE_GOODS_SETTLEMENT.getCode(), PaymentTypeEnum.AR_DEDUCTION_ON_INVOICE.getCode())) {
					PaymentBusinessDetailDTO detailDTO = new PaymentBusinessDetailDTO();
					// The item keeps a JSON copy of its activity line; only the channel and
					// hierarchy codes are read from it.
					ActivityClosureItemDetailVO detailVO = JSON.parseObject(item.getActivityItemJson(), ActivityClosureItemDetailVO.class);
					detailDTO.setExpenseYearMonth(String.valueOf(split.getExpenseMonth()));
					// Integer division strips the month, so financial month 202405 gives fiscal
					// year "2024".
					detailDTO.setFiscalYear(String.valueOf(split.getFinancialMonth()/100));
					detailDTO.setFiscalYearMonth(String.valueOf(split.getFinancialMonth()));
					detailDTO.setActivityCode(closureInfo.getOriginalBusinessCode());
					detailDTO.setActivityName(closureInfo.getOriginalBusinessName());
					detailDTO.setActivityItemCode(item.getActivityItemCode());
					detailDTO.setAccountGroupCode(item.getAccountGroupCode());
					detailDTO.setAccountGroupName(item.getAccountGroupName());

					detailDTO.setSoldToCode(item.getSoldToCode());
					detailDTO.setSoldToName(item.getSoldToName());
					detailDTO.setCostCenterCode(item.getCostCenterCode());
					detailDTO.setCostCenterName(item.getCostCenterName());
					// A vendor is copied only when the item has no sold-to code, so a detail
					// carries the vendor only in that case.
					if (StringUtils.isBlank(item.getSoldToCode())){
						detailDTO.setVendorCode(item.getVendorCode());
						detailDTO.setVendorName(item.getVendorName());
					}
					detailDTO.setExpenseTypeCode(item.getExpenseTypeCode());
					detailDTO.setExpenseTypeName(item.getExpenseTypeName());

					detailDTO.setPaymentMethodCode(item.getPaymentMethod());
					// Yields null when the method code is missing from the dictionary.
					detailDTO.setPaymentMethodName(paymentMethodMap.get(item.getPaymentMethod()));
					detailDTO.setChannelCode(detailVO.getChannelCode());
					detailDTO.setChannelName(detailVO.getChannelName());

					detailDTO.setTaxRate(item.getTaxRate());
					detailDTO.setPaymentTaxAmount(split.getClosureWithTaxAmount());
					detailDTO.setPaymentWithoutTaxAmount(split.getClosureWithoutTaxAmount());
					detailDTO.setHierarchyCode(detailVO.getHierarchyCode());

					detailDTO.setClosureCode(closureInfo.getClosureCode());
					detailDTO.setClosureItemCode(item.getClosureRowNum());

					detailDTO.setBusinessZoneId(item.getBusinessZoneId());
					detailDTO.setBusinessZoneBitmap(item.getBusinessZoneBitmap());
					paymentList.add(detailDTO);
				}
			}
			// Sent only when the closure has splits, and still sent when every split was a
			// material one and the list is empty.
			Boolean callback = activityClientApi.activityClosureCallback(activityList, "approved");
			log.info("活动结案审批通过回调activity处理完成:" + callback);
			// The payment service is called only if at least one split passed the payment method
			// filter.
			if (CollUtil.isNotEmpty(paymentList)) {
				Boolean aBoolean = paymentClientApi.savePaymentBusinessDetail(paymentList);
				log.info("活动结案审批通过回调payment处理完成:{}", aBoolean);
			}
		}

		// Runs whether or not the closure has splits, because pool entries are built from item
		// totals rather than from splits.
		toDealExpensePoolData(items, closureInfo);
	}

	/**
	 * Builds one expense pool entry per item whose payment method is free goods settlement or AR
	 * deduction, and saves them all in a single call to the payment service.
	 */
	private void toDealExpensePoolData(List<ClosureActivityItem> items, ClosureInfo closureInfo) {
		if (CollUtil.isNotEmpty(items)) {
			List<PaymentExpensePoolDTO> paymentExpensePoolList = new ArrayList<>();
			items.forEach(item -> {
				// 如果不是这两个类型，则无需生成费用池
				if (StringUtils.equalsAnyIgnoreCase(item.getPaymentMethod(), PaymentTypeEnum.FREE_GOODS_SETTLEMENT.getCode(),
					PaymentTypeEnum.AR_DEDUCTION_ON_INVOICE.getCode())) {
					// This check is case-sensitive while the filter above is not, so the
					// free-goods pool type is chosen only for an exact match of the free-goods
					// code; any other match goes to the AR deduction pool.
					boolean isFreeGoods = StringUtils.equals(item.getPaymentMethod(), PaymentTypeEnum.FREE_GOODS_SETTLEMENT.getCode());
					// 费用池数据
					PaymentExpensePoolDTO expensePool = new PaymentExpensePoolDTO();
					expensePool.setSoldToCode(item.getSoldToCode());
					expensePool.setSoldToName(item.getSoldToName());
                    expensePool.setExpensePoolType(isFreeGoods ?
                            ExpensePoolTypeEnum.FREE_GOODS_NON_SKU.getCode() : ExpensePoolTypeEnum.AR_DEDUCTION_POOL.getCode());

					expensePool.setActivityCode(closureInfo.getOriginalBusinessCode());
					expensePool.setActivityItemCode(item.getActivityItemCode());

					expensePool.setClosureCode(closureInfo.getClosureCode());
					expensePool.setClosureItemCode(item.getClosureRowNum());

					expensePool.setExpenseTypeCode(item.getExpenseTypeCode());
					expensePool.setExpenseTypeName(item.getExpenseTypeName());

					// 结案日期为结案审批完成日期
					expensePool.setClosureDate(LocalDate.now());
					// 池金额
					expensePool.setPoolTs(item.getClosureWithTaxAmount());
					// Pool amounts come from the item's total closure amounts, not from its
					// monthly splits.
					expensePool.setPoolTsWithoutTax(item.getClosureWithoutTaxAmount());
					// 冻结金额
					expensePool.setFrozenTs(BigDecimal.ZERO);
					// 申请金额
					expensePool.setApplyTs(BigDecimal.ZERO);
					// 可用金额
					expensePool.setAvailableTs(item.getClosureWithTaxAmount());
					// The four quantity fields are set to zero only for the free-goods pool; AR
					// deduction entries leave them unset.
					if(isFreeGoods) {
						// 池数量
						expensePool.setPoolQuantity(0);
						// 冻结数量
						expensePool.setFrozenQuantity(0);
						// 申请数量
						expensePool.setApplyQuantity(0);
						// 可用数量
						expensePool.setAvailableQuantity(0);
					}
					expensePool.setRemark(item.getRemark());

					// 业务分区
					expensePool.setBusinessZoneId(closureInfo.getBusinessZoneId());
					// The zone id comes from the closure header while the zone bitmap comes from
					// the item.
					expensePool.setBusinessZoneBitmap(item.getBusinessZoneBitmap());

					paymentExpensePoolList.add(expensePool);
				}
			});
			// Nothing is sent when no item uses either pool payment method.
			if (CollUtil.isNotEmpty(paymentExpensePoolList)) {
				log.info("sendPaymentData --paymentExpensePoolList {} ", paymentExpensePoolList.size());
				paymentClientApi.saveExpensePool(paymentExpensePoolList);
			}
		}
	}

	private Boolean getFinalStatus(ClosureActivityItem item ) {
		if (item.getIsFinal()!=null&&item.getIsFinal()){
			return Boolean.TRUE;
		}

		if (item.getIsSettle()!=null&&item.getIsSettle()){
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	public void updateStatusWhenRejected(Long businessId, TaskDTO dto) {
		ClosureInfo closureInfo = closureInfoMapper.selectById(businessId);
		// The status is changed only if this code matches one of the ClosureStatusEnum codes
		// compared in updateInfoStatus; otherwise only the approver fields and approval time
		// change.
		updateInfoStatus(businessId, ClosureContractStatusEnum.REJECTED.getCode(), dto);
		// Only closures of the activity type send the revoke callback; for others the status
		// update is all that happens.
		if(ClosureTypeEnum.ACTIVITY.getCode().equals(closureInfo.getClosureType())){
			List<ActivityClosureDTO> activityList = new ArrayList<>();
			List<ClosureActivityItem> items = closureActivityItemMapper.selectList(Wrappers.<ClosureActivityItem>lambdaQuery().eq(
				ClosureActivityItem::getClosureId, businessId));
			Map<Long, ClosureActivityItem> itemMap = items.stream()
				.collect(Collectors.toMap(ClosureActivityItem::getId, Function.identity(),(v1,v2) -> v1));
			List<ClosureActivitySplit> splits = closureActivitySplitMapper.selectList(Wrappers.<ClosureActivitySplit>lambdaQuery().eq(
				ClosureActivitySplit::getClosureId, businessId));
			if (CollUtil.isNotEmpty(splits)) {
				// Groups material splits with the same joined item-id-and-month key used on
				// approval, so the revoke payload has the same shape as the approved one.
				Map<String, List<ClosureActivitySplit>> listMap = splits.stream()
					.filter(item -> ActivityClosureSplitTypeEnum.MATERIAL.getType().equals(item.getSplitType()))
					.collect(Collectors.groupingBy(item -> "" + item.getClosureItemId() + item.getExpenseMonth()));
				for (ClosureActivitySplit split : splits) {
					if (ActivityClosureSplitTypeEnum.MATERIAL.getType().equals(split.getSplitType())) {
						continue;
					}
					ClosureActivityItem item = itemMap.get(split.getClosureItemId());
					ActivityClosureDTO closureDTO = new ActivityClosureDTO();
					closureDTO.setActivityItemCode(item.getActivityItemCode());
					closureDTO.setExpenseYearMonth(split.getExpenseMonth());
					closureDTO.setClosureWithTaxAmount(split.getClosureWithTaxAmount());
					closureDTO.setClosureWithoutTaxAmount(split.getClosureWithoutTaxAmount());
					closureDTO.setIsFinal(item.getIsFinal());

					List<ClosureActivitySplit> splitList = listMap.get(String.valueOf(item.getId()) + split.getExpenseMonth());
					if(CollUtil.isNotEmpty(splitList)) {
						List<ActivityClosureDTO.SplitListDTO> splitList2 = new ArrayList<>();
						for (ClosureActivitySplit listDTO : splitList) {
							ActivityClosureDTO.SplitListDTO dto1 = new ActivityClosureDTO.SplitListDTO();
							dto1.setActivityItemCode(item.getActivityItemCode());
							dto1.setExpenseYearMonth(listDTO.getExpenseMonth());
							dto1.setMaterialCode(listDTO.getMaterialCode());
							dto1.setMaterialSeriesCode(listDTO.getMaterialSeriesType());
							dto1.setClosureWithoutTaxAmount(listDTO.getClosureWithoutTaxAmount());
							dto1.setClosureWithTaxAmount(listDTO.getClosureWithTaxAmount());
							splitList2.add(dto1);
						}
						closureDTO.setSplitList(splitList2);
					}
					activityList.add(closureDTO);
				}
				// Unlike approval, rejection sends no payment details and no expense pool entries,
				// only the "revoke" callback to the activity service.
				Boolean callback = activityClientApi.activityClosureCallback(activityList, "revoke");
				log.info("活动结案审批通过回调activity处理完成:" + callback);
			}
		}
	}

	/**
	 * Re-reads the closure, sets status, approver and approval time from the task, writes the row,
	 * and on closing also stamps the splits with a financial month.
	 */
	private void updateInfoStatus(Long businessId, String status, TaskDTO dto) {
		log.info("活动结案审批状态更新回调,业务id:{} , 转态：{}， 参数：{}", businessId, status, dto);
		// Loads its own copy of the row, so changes a caller made to an instance it loaded earlier
		// are not the ones written here.
		ClosureInfo closureInfo = closureInfoMapper.selectById(businessId);
		// Status codes are matched ignoring case against four known codes; a null or empty status
		// resets the closure to OPEN, and any other value leaves the status as it was.
		if (ClosureStatusEnum.CLOSURED.getCode().equalsIgnoreCase(status)) {
			closureInfo.setStatus(ClosureStatusEnum.CLOSURED.getCode());
		}
		if (ClosureStatusEnum.CLOSURING.getCode().equalsIgnoreCase(status)) {
			closureInfo.setStatus(ClosureStatusEnum.CLOSURING.getCode());
		}
		if (ClosureStatusEnum.REJECTED.getCode().equalsIgnoreCase(status)) {
			closureInfo.setStatus(ClosureStatusEnum.REJECTED.getCode());
		}
		if (ClosureStatusEnum.SUSPEND.getCode().equalsIgnoreCase(status)) {
			closureInfo.setStatus(ClosureStatusEnum.SUSPEND.getCode());
		}
		if (StringUtils.isEmpty(status)) {
			closureInfo.setStatus(ClosureStatusEnum.OPEN.getCode());
		}

		closureInfo.setApprovalNode(dto.getNodeName());

		// A single assignee takes priority over the approver list; if neither is set, the earlier
		// approver ids and names stay on the row.
		if (ObjectUtil.isNotEmpty(dto.getAssigneeUserId())){
			closureInfo.setApprovalUserIds(String.valueOf(dto.getAssigneeUserId()));
			closureInfo.setApprovalUserNames(dto.getAssigneeUserName());
		} else if (CollUtil.isNotEmpty(dto.getApprovalUser())){
			// Ids and names are joined with commas in list order, so approvers 3 and 7 are stored
			// as "3,7" with their names in the same order.
			closureInfo.setApprovalUserIds(dto.getApprovalUser().stream().map(BaseIdNameVO::getId).map(String::valueOf).collect(
				Collectors.joining(",")));
			closureInfo.setApprovalUserNames(dto.getApprovalUser().stream().map(BaseIdNameVO::getName).collect(Collectors.joining(
				",")));
		}

		// The approval time is stamped for every status except CLOSURING, including a null or
		// empty one.
		if(!ClosureStatusEnum.CLOSURING.getCode().equalsIgnoreCase(status)){
			closureInfo.setLastApprovalTime(LocalDateTime.now());
		}

		closureInfoMapper.updateById(closureInfo);

		if (ClosureStatusEnum.CLOSURED.getCode().equalsIgnoreCase(status)) {
			// Encodes the current date as year times 100 plus month, so May 2024 becomes 202405,
			// the same form that is divided by 100 when building payment details.
			Integer financialMonth = LocalDate.now().getYear() * 100 + LocalDate.now().getMonthValue();
			closureActivitySplitMapper.updateFinancialMonth(businessId, financialMonth);
		}

	}

	/**
	 * Fills the extension fields the flow engine stores with the instance, built from the
	 * closure's view data.
	 */
	public FlowInstanceExtDto convertFlowInstanceExtDto(Long businessId) {
		ClosureInfoVO closureInfo = closureInfoMapper.selectClosureVOInfo(businessId);
		Asserts.fail(closureInfo == null, "ERROR-未找到活动结案信息");
		FlowInstanceExtDto flowInstanceExtDto = new FlowInstanceExtDto();
		flowInstanceExtDto.setExtLongField5(BigDecimal.ZERO.longValue());
		// Amounts are scaled by 10000 and stored as longs; longValue drops any remaining fraction,
		// so 12.34567 becomes 123456.
		flowInstanceExtDto.setExtLongField2(new BigDecimal(closureInfo.getApplyAmountWithTax()).multiply(new BigDecimal(10000))
			.longValue());
		flowInstanceExtDto.setExtLongField3(new BigDecimal(closureInfo.getApplyAmountWithoutTax()).multiply(new BigDecimal(10000))
			.longValue());
		flowInstanceExtDto.setExtStringField1(ApprovalSubTypeEnum.CLOSURE_APPLY.getCode());
		flowInstanceExtDto.setExtStringField2(closureInfo.getClosureCode());
		flowInstanceExtDto.setExtStringField3(null);
		flowInstanceExtDto.setExtStringField4(closureInfo.getClosureType());
		flowInstanceExtDto.setExtStringField5(closureInfo.getOriginalBusinessCode());
		flowInstanceExtDto.setExtStringField6(closureInfo.getOriginalBusinessName());
		// Joins business name, business code, closure code and applicant name with no separator
		// into one search keyword; String.join writes any null among them as the text "null".
		String keyword = String.join("", closureInfo.getOriginalBusinessName(), closureInfo.getOriginalBusinessCode(),
			closureInfo.getClosureCode(), closureInfo.getApplyUserName());
		flowInstanceExtDto.setExtStringField7(keyword);
		flowInstanceExtDto.setExtLongField1(closureInfo.getBusinessZoneId());
		// The MORE_BU array field holds the positions that BitmapUtils.toPositions returns for the
		// closure's zone bitmap, each as a string, and Map.of makes this map immutable.
		flowInstanceExtDto.setExtArrayFields(Map.of(ExtArrayFieldKeyEnum.MORE_BU.getCode(),
			BitmapUtils.toPositions(closureInfo.getBusinessZoneBitmap()).stream().map(String::valueOf).collect(Collectors.toList())));
		return flowInstanceExtDto;
	}


}
