/*
 * Converts payment applications between request DTOs, stored entities and response VOs, filling
 * derived fields along the way. toEntity defaults the applicant, status and multi-currency flag
 * and, for temporary saves, keeps the whole DTO on the entity as itemInfo. toTempVO later rebuilds
 * the view from that snapshot, while toVO loads invoices through the invoice service. Applicant
 * names missing on either side are looked up in the full user list fetched via SysClient, and
 * invoice attachments are resolved in one batch file call per conversion. Item and
 * clear-prepayment codes are built from the parent payment code plus a zero-padded detail index.
 */
package com.renrelin.sip.tpm.payment.domain.info.transition;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.AttachmentFileVO;
import com.renrelin.sip.tpm.payment.domain.data.service.PaymentDataSupportService;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentClearPrepayment;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentInfo;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentItem;
import com.renrelin.sip.tpm.payment.domain.invoice.service.PaymentInvoiceService;
import com.renrelin.sip.tpm.payment.dto.PaymentClearPrepaymentDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentInfoDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentInvoiceDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentItemDTO;
import com.renrelin.sip.tpm.payment.enums.PaymentApprovalStatusEnum;
import com.renrelin.sip.tpm.payment.enums.PaymentBusinessEnum;
import com.renrelin.sip.tpm.payment.enums.PaymentInfoParamsTypeEnum;
import com.renrelin.sip.tpm.payment.enums.PaymentTypeEnum;
import com.renrelin.sip.tpm.payment.vo.PaymentClearPrepaymentVO;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoPageVO;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoVO;
import com.renrelin.sip.tpm.payment.vo.PaymentInvoiceVO;
import com.renrelin.sip.tpm.payment.vo.PaymentItemVO;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

/**
 * 付款申请实体、DTO与VO之间的转换
 */
@Component
public class PaymentInfoTransition {

    /**
     * Used by toVO to load the stored invoices of a payment application by its id.
     */
    @Resource
    private PaymentInvoiceService paymentInvoiceService;
    @Resource
    private PaymentDataSupportService paymentDataSupportService;
    /**
     * Remote system client, used here for the full user list (name lookup) and for attachment
     * files by id.
     */
    @Resource
    private SysClient sysClient;


    public PaymentInfo toEntity(PaymentInfoDTO dto, TokenUser tokenUser) {
        // An empty DTO yields a blank entity rather than null, and tokenUser is not read in that
        // case.
        if (ObjectUtil.isEmpty(dto)) {
            return new PaymentInfo();
        }
        PaymentInfo entity = new PaymentInfo();
        BeanUtils.copyProperties(dto, entity);
        // The token user fills the applicant only when the DTO brought no applicant id, so
        // tokenUser must be non-null on that path.
        if (entity.getApplyUserId() == null) {
            entity.setApplyUserId(tokenUser.getUserId());
            entity.setApplyUserName(tokenUser.getUserName());
        }
        // A blank or rejected status is reset to OPEN, so resubmitting a rejected application
        // starts it as open again; any other status is kept.
        if (StringUtils.isBlank(dto.getStatus()) || StringUtils.equals(dto.getStatus(), PaymentApprovalStatusEnum.REJECTED.getCode())) {
            entity.setStatus(PaymentApprovalStatusEnum.OPEN.getCode());
        }
        if (StringUtils.isBlank(entity.getIsMultiCurrency())){
            entity.setIsMultiCurrency("N");
        }
        // Runs only when no applicant name is set by now, e.g. the DTO gave an id without a name.
        // User ids become string keys, null names become "", duplicate ids keep the first entry,
        // and an id not in the list leaves the name null.
        if (StringUtils.isBlank(entity.getApplyUserName())){
            Map<String, String> userNameMap = FeignUtil.data(sysClient.allUserList())
                    .stream().collect(Collectors.toMap(user -> String.valueOf(user.getId()), user -> user.getName() != null ? user.getName() : "", (v1, v2) -> v1));
            entity.setApplyUserName(userNameMap.getOrDefault(String.valueOf(entity.getApplyUserId()),null));
        }
        // The entity keeps the whole DTO as itemInfo only when paramsType equals the TEMPORARY
        // constant's name; otherwise itemInfo is cleared. toTempVO depends on this snapshot.
        entity.setItemInfo(StringUtils.equals(dto.getParamsType(), PaymentInfoParamsTypeEnum.TEMPORARY.toString()) ? dto : null);
        return entity;
    }

    public PaymentInfoVO toVO(PaymentInfo paymentInfo, TokenUser tokenUser) {
        // Empty input gives an empty VO; tokenUser is not used anywhere in this method.
        if (ObjectUtil.isEmpty(paymentInfo)) {
            return new PaymentInfoVO();
        }
        PaymentInfoVO vo = new PaymentInfoVO();
        BeanUtils.copyProperties(paymentInfo, vo);

        Long id = vo.getId();

        vo.setPaymentMethodName(PaymentTypeEnum.getMessageByCode(vo.getPaymentMethod()));
        vo.setStatusName(PaymentApprovalStatusEnum.getMessageByCode(vo.getStatus()));
        // Same user lookup as toEntity, but an unknown applicant falls back to the id as text,
        // e.g. id 42 with no matching user shows "42".
        if (StringUtils.isBlank(vo.getApplyUserName())){
            Map<String, String> userNameMap = FeignUtil.data(sysClient.allUserList())
                    .stream().collect(Collectors.toMap(user -> String.valueOf(user.getId()), user -> user.getName() != null ? user.getName() : "", (v1, v2) -> v1));
            vo.setApplyUserName(userNameMap.getOrDefault(String.valueOf(vo.getApplyUserId()),String.valueOf(vo.getApplyUserId())));
        }

        List<PaymentInvoiceVO> invoiceList = paymentInvoiceService.getVOList(id);
        if (CollUtil.isNotEmpty(invoiceList)) {
            // File ids are stored as strings and parsed with Long.valueOf, so a non-numeric value
            // throws NumberFormatException; blank ones are skipped.
            List<Long> fileIds = invoiceList.stream().filter(item -> StringUtils.isNotBlank(item.getFileId())).map(item -> Long.valueOf(item.getFileId())).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(fileIds)) {
                // One remote call fetches all attachments; duplicate file ids in the result keep
                // the first entry.
                List<AttachmentFileVO> fileVOList = FeignUtil.data(sysClient.getFilesByVersion(fileIds));
                if (CollUtil.isNotEmpty(fileVOList)) {
                    Map<Long, AttachmentFileVO> fileMap = fileVOList.stream().collect(Collectors.toMap(AttachmentFileVO::getId, Function.identity(), (v1, v2) -> v1));
                    invoiceList.forEach(item -> {
                        if (StringUtils.isNotBlank(item.getFileId())) {
                            // An invoice whose file is not returned gets a null attachment rather
                            // than being dropped.
                            item.setAttachmentFileVO(fileMap.getOrDefault(Long.valueOf(item.getFileId()), null));
                        }
                    });
                }
            }
        }
        // Set even when the invoice list is empty, so the VO reflects exactly what the invoice
        // service returned.
        vo.setInvoiceList(invoiceList);

        return vo;
    }

    /**
     * Reads a temporary save: invoices come from the DTO snapshot stored in itemInfo, not from the
     * invoice service.
     */
    public PaymentInfoVO toTempVO(PaymentInfo paymentInfo) {
        PaymentInfoVO vo = new PaymentInfoVO();
        // Only a null entity is skipped here, so a non-null entity must carry itemInfo, which
        // toEntity sets only for TEMPORARY saves.
        if (paymentInfo != null){
            BeanUtils.copyProperties(paymentInfo, vo);
            vo.setPaymentMethodName(PaymentTypeEnum.getMessageByCode(vo.getPaymentMethod()));
            vo.setStatusName(PaymentApprovalStatusEnum.getMessageByCode(vo.getStatus()));
            if (StringUtils.isBlank(vo.getApplyUserName())){
                Map<String, String> userNameMap = FeignUtil.data(sysClient.allUserList())
                        .stream().collect(Collectors.toMap(user -> String.valueOf(user.getId()), user -> user.getName() != null ? user.getName() : "", (v1, v2) -> v1));
                vo.setApplyUserName(userNameMap.getOrDefault(String.valueOf(vo.getApplyUserId()),String.valueOf(vo.getApplyUserId())));
            }
            List<PaymentInvoiceDTO> invoiceList = paymentInfo.getItemInfo().getInvoiceList();
            if (CollUtil.isNotEmpty(invoiceList)){
                List<Long> fileIds = invoiceList.stream().filter(item -> StringUtils.isNotBlank(item.getFileId())).map(item -> Long.valueOf(item.getFileId())).collect(Collectors.toList());
                // An empty map is used when no invoice has a file id, which avoids the remote
                // call.
                Map<Long, AttachmentFileVO> fileMap = CollUtil.isNotEmpty(fileIds) ? FeignUtil.data(sysClient.getFilesByVersion(fileIds)).stream().collect(Collectors.toMap(AttachmentFileVO::getId, Function.identity(), (v1, v2) -> v1)) : new HashMap<>(0);
                // Each invoice DTO is copied into a new VO, with its attachment attached when the
                // file was found.
                vo.setInvoiceList(invoiceList.stream().map(item -> {
                    PaymentInvoiceVO invoiceVO = new PaymentInvoiceVO();
                    BeanUtils.copyProperties(item, invoiceVO);
                    if (StringUtils.isNotBlank(item.getFileId())) {
                        invoiceVO.setAttachmentFileVO(fileMap.getOrDefault(Long.valueOf(item.getFileId()), null));
                    }
                    return invoiceVO;
                }).collect(Collectors.toList()));

            }
        }
        return vo;
    }

    /**
     * A plain property copy; an empty input gives an empty VO.
     */
    public PaymentItemVO toItemVO(PaymentItem paymentItem) {
        if (ObjectUtil.isEmpty(paymentItem)) {
            return new PaymentItemVO();
        }
        PaymentItemVO vo = new PaymentItemVO();
        BeanUtils.copyProperties(paymentItem, vo);
        return vo;
    }

    /**
     * Same as toItemVO but reads from the DTO, used for temporary saves that have no stored item
     * rows.
     */
    public PaymentItemVO toTempItemVO(PaymentItemDTO paymentItem) {
        if (ObjectUtil.isEmpty(paymentItem)) {
            return new PaymentItemVO();
        }
        PaymentItemVO vo = new PaymentItemVO();
        BeanUtils.copyProperties(paymentItem, vo);
        return vo;
    }

    /**
     * The header must already have its id and payment code, since both are copied onto the item.
     */
    public PaymentItem toItemEntity(PaymentItemDTO dto, PaymentInfo paymentInfo, TokenUser tokenUser) {
        PaymentItem item = new PaymentItem();
        BeanUtils.copyProperties(dto,item);
        item.setPaymentInfoId(paymentInfo.getId());
        // Item code is the payment code plus the detail index padded to three digits, e.g. code
        // P100 with index 7 gives P100007; an index of 1000 or more adds four or more digits.
        String paymentItemCode = paymentInfo.getPaymentCode() + String.format("%03d",dto.getDetailIndex());
        item.setPaymentItemCode(paymentItemCode);
        item.setOperationUser(tokenUser);
        return item;
    }

    public PaymentClearPrepayment toClearPrepaymentEntity(PaymentClearPrepaymentDTO dto, PaymentInfo paymentInfo, TokenUser tokenUser) {
        PaymentClearPrepayment clearPrepayment = new PaymentClearPrepayment();
        BeanUtils.copyProperties(dto,clearPrepayment);
        // Built the same way as the item code, so an item and a clear-prepayment line with the
        // same detail index get the same code.
        String prePaymentItemCode = paymentInfo.getPaymentCode() + String.format("%03d",dto.getDetailIndex());
        clearPrepayment.setPaymentClearItemCode(prePaymentItemCode);
        clearPrepayment.setPaymentInfoId(paymentInfo.getId());
        // The flag passed is true only when the copied DTO carried no id, which marks the row as
        // new.
        clearPrepayment.setOperationUser(tokenUser, clearPrepayment.getId() == null);
        return clearPrepayment;
    }

    public PaymentClearPrepaymentVO toClearPrepaymentVO(PaymentClearPrepayment clearPrepayment) {
        if (ObjectUtil.isEmpty(clearPrepayment)) {
            return new PaymentClearPrepaymentVO();
        }
        PaymentClearPrepaymentVO vo = new PaymentClearPrepaymentVO();
        BeanUtils.copyProperties(clearPrepayment, vo);
        return vo;
    }


    /**
     * Builds a list row from the header with display names resolved from enum codes.
     */
    public PaymentInfoPageVO toPageVO(PaymentInfo paymentInfo) {
        if (ObjectUtil.isEmpty(paymentInfo)) {
            return new PaymentInfoPageVO();
        }
        PaymentInfoPageVO vo = new PaymentInfoPageVO();
        BeanUtils.copyProperties(paymentInfo,vo);
        // The payee is the sold-to party only when payToType is exactly "soldTo"; any other value,
        // including null, selects the vendor.
        vo.setPayToCode(StringUtils.equals(paymentInfo.getPayToType(), "soldTo") ? paymentInfo.getSoldToCode() : paymentInfo.getVendorCode());
        vo.setPayToName(StringUtils.equals(paymentInfo.getPayToType(), "soldTo") ? paymentInfo.getSoldToName() : paymentInfo.getVendorName());
        vo.setPaymentMethodName(PaymentTypeEnum.getMessageByCode(paymentInfo.getPaymentMethod()));
        vo.setStatusName(PaymentApprovalStatusEnum.getMessageByCode(paymentInfo.getStatus()));
        vo.setBusinessTypeName(PaymentBusinessEnum.getMessageByCode(paymentInfo.getBusinessType()));
        return vo;
    }

}
