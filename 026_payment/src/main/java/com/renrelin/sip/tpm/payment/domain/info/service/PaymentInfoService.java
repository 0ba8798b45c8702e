/*
 * Service contract for payment applications on top of the MyBatis-Plus IService. It covers
 * queries, saving headers with their items and clear-prepayment lines, approval status changes,
 * receipt data, deletion of applications and their sub-rows, amount splitting, invoice usage
 * checks and e-mail variables for workflow tasks. Saving items and clear-prepayments takes the
 * saved PaymentInfo, so the header must exist before its children are written.
 */
package com.renrelin.sip.tpm.payment.domain.info.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentInfo;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentItem;
import com.renrelin.sip.tpm.payment.dto.PaymentClearPrepaymentDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentInfoDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentItemDTO;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInfoPageQuery;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInfoQuery;
import com.renrelin.sip.tpm.payment.dto.query.PaymentWriteOffPageQuery;
import com.renrelin.sip.tpm.payment.vo.PaymentActivityPaidDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentAmountSplitVO;
import com.renrelin.sip.tpm.payment.vo.PaymentClearPrepaymentListVO;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoPageVO;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoVO;
import com.renrelin.sip.tpm.payment.vo.PaymentWriteOffPageVO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * <p>
 * 财务付款申请表 服务类
 * </p>
 */
public interface PaymentInfoService extends IService<PaymentInfo> {

	/**
	 * 根据条件查询付款申请
	 * @param query 查询条件
	 */
	List<PaymentInfo> queryList(PaymentInfoQuery query);

	/**
	 * Takes the caller's data-authorization codes separately from the query object.
	 */
	IPage<PaymentInfoPageVO> pageList(PaymentInfoPageQuery query, List<String> userDataAuthCodes);

	IPage<PaymentWriteOffPageVO> writeOffPageList(PaymentWriteOffPageQuery dto);

	/**
	 * Result maps each original payment info id to a BigDecimal rate.
	 */
	Map<Long, BigDecimal> selectPaymentTaxRate(List<Long> originalPaymentInfoIds);

	PaymentInfoVO queryInfoById(Long id);

	/**
	 * Takes both a payment code and an id.
	 */
	PaymentInfo selectOne(String paymentCode, Long id);

	PaymentInfo save(PaymentInfoDTO dto);

	/**
	 * No payment id or code is passed, so which application receives these values is up to the
	 * implementation.
	 */
	void saveReceive(String receiveCode, LocalDate receiveDate, String remark);

	/**
	 * Returns a boxed Boolean, whereas markPushedToSsc and delete return primitive boolean.
	 */
	Boolean updateApprovalStatus(Long bizId, String status);

	/**
	 * 标记付款申请单已推Ssc
	 *
	 * @param bizId 付款单ID
	 * @return 是否成功
	 */
	boolean markPushedToSsc(Long bizId);

	boolean delete(Long paymentInfoId);

	/**
	 * Moves work from the old user code to the new user and returns a list of ids.
	 */
	List<Long> workHandover(Long bizId, String oldUserCode, Long newUserId, String newUserName);

    boolean deleteItem(Long id);

	void saveItem(List<PaymentItemDTO> items, PaymentInfo paymentInfo);

	void saveClearPrepayment(List<PaymentClearPrepaymentDTO> clearPrepays, PaymentInfo paymentInfo);

	/**
	 * The second list is named as numbers to exclude, while the mapper method of the same name
	 * takes a status list in that position.
	 */
	List<ImmutablePair<String, Long>> selectInvoiceUsedNum(List<String> invoiceNumList, List<String> dbInvoiceExcludeNumList);

	/**
	 * The needCheckStatus flag lets callers choose whether the application status is checked
	 * before deletion; deleteClearPayment takes the same flag.
	 */
	boolean deleteSplit(Long id, boolean needCheckStatus);

	void splitAmount(PaymentInfoVO entity);

	List<PaymentClearPrepaymentListVO> selectReversalPageList(String paymentCode);

	List<PaymentItem> selectItemList(LambdaQueryWrapper<PaymentItem> queryWrapper);

    /**
     * Takes one activity item code and a status list, narrower than the mapper query with four
     * arguments.
     */
    List<PaymentActivityPaidDetailVO> queryActivityPaymentList(String activityItemCode, List<String> status);

	List<Map<String, String>> queryPaymentInvoice(List<String> invoiceNumList);

	List<PaymentAmountSplitVO> queryPaymentAmountSplitByActivityItemCodes(List<String> activityItemCodes);

	boolean deleteClearPayment(Long id, boolean needCheckStatus);

	/**
	 * Returns a plain Object for the given workflow task.
	 */
	Object getEmailVariable(TaskDTO taskDTO);
}
