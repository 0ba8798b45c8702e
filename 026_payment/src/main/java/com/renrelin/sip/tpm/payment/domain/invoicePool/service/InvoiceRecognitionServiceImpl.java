/*
 * Turns uploaded invoice files into checked, classified recognition results. invoiceRecognition
 * drives the steps in a fixed order. processFileRecognition calls the external recognition API
 * through BaiDuApiUtil once per file. The recognition rows are then saved.
 * processDuplicateInvoiceNums, recognitionSuccessMap and processCategory then rewrite the type,
 * code, message and info VO of the same response list in place, so each later step sees the marks
 * left by the earlier ones. processVerification is a separate public step: it takes the map that
 * recognitionSuccessMap returns, calls the verification API for each entry, stores verification
 * rows and updates the matching responses.
 */
package com.renrelin.sip.tpm.payment.domain.invoicePool.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.dto.CustomerQueryDTO;
import com.renrelin.sip.dataCenter.dto.StoreQueryDTO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.AttachmentFileVO;
import com.renrelin.sip.tpm.payment.domain.invoicePool.entity.InvoiceInfo;
import com.renrelin.sip.tpm.payment.domain.invoicePool.entity.InvoiceRecognition;
import com.renrelin.sip.tpm.payment.domain.invoicePool.entity.InvoiceVerification;
import com.renrelin.sip.tpm.payment.domain.invoicePool.repository.InvoiceInfoMapper;
import com.renrelin.sip.tpm.payment.domain.invoicePool.repository.InvoiceRecognitionMapper;
import com.renrelin.sip.tpm.payment.domain.invoicePool.repository.InvoiceVerificationMapper;
import com.renrelin.sip.tpm.payment.dto.InvoiceInfoDTO;
import com.renrelin.sip.tpm.payment.enums.ApiPlatFromEnum;
import com.renrelin.sip.tpm.payment.enums.InvoiceCategoryEnum;
import com.renrelin.sip.tpm.payment.enums.OperationTypeEnum;
import com.renrelin.sip.tpm.payment.enums.RecognitionFileTypeEnum;
import com.renrelin.sip.tpm.payment.enums.RecognitionTypeEnum;
import com.renrelin.sip.tpm.payment.enums.VerifyResultEnums;
import com.renrelin.sip.tpm.payment.infrastructure.config.BaiDuApiConfig;
import com.renrelin.sip.tpm.payment.infrastructure.config.InvoiceCompanyConfig;
import com.renrelin.sip.tpm.payment.infrastructure.utils.BaiDuApiUtil;
import com.renrelin.sip.tpm.payment.vo.InvoiceInfoVO;
import com.renrelin.sip.tpm.payment.vo.InvoiceRecognitionVO;
import com.renrelin.sip.tpm.payment.vo.InvoiceRecognizeResponse;
import com.renrelin.sip.tpm.payment.vo.InvoiceVerificationResponse;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jodd.util.StringUtil;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @ClassName InvoiceRecognitionServiceImpl  发票识别接口
 */
@Slf4j
@Service
public class InvoiceRecognitionServiceImpl extends MyBaseService<InvoiceRecognitionMapper, InvoiceRecognition>
        implements InvoiceRecognitionService {
    /**
     * Source of attachment metadata (id and file name) for the requested file ids.
     */
    @Resource
    private SysClient sysClient;
    /**
     * Reads invoices already stored, for the already-entered check.
     */
    @Resource
    private InvoiceInfoMapper infoMapper;
    @Resource
    private InvoiceInfoService invoiceInfoService;
    /**
     * Persists one recognition row per file whose API call returned without throwing.
     */
    @Resource
    private InvoiceRecognitionMapper invoiceRecognitionMapper;
    /**
     * Persists the rows built from verification API responses.
     */
    @Resource
    private InvoiceVerificationMapper verificationMapper;
    /**
     * Remote lookup of customers and stores by credit code, used only for classification.
     */
    @Resource
    private CustomerRelatedClient customerClient;
    @Resource
    private BaiDuApiConfig baiDuApiConfig;
    /**
     * Supplies the register numbers that count as the own company side when classifying.
     */
    @Resource
    private InvoiceCompanyConfig companyConfig;


    /**
     * 功能描述:（发票识别  识别后进行重复校验、已录入校验及分类）
     * 参数: [fileIds]
     * 返回: java.util.List
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<InvoiceRecognitionVO> invoiceRecognition(List<Long> fileIds) {
        // The method is transactional with rollback on any exception, so a failure in the saving
        // or checking steps undoes the saved recognition rows. Calls already made to the remote
        // API are not undone.
        long startCurr = System.currentTimeMillis();
        RecognitionResult recognitionResult = processFileRecognition(fileIds);
        List<InvoiceRecognitionVO> recognitionResponse = recognitionResult.getRecognitionResponse();
        List<InvoiceRecognition> invoiceRecognitionResult = recognitionResult.getInvoiceRecognitionResult();
        // This is empty when no files were returned or every API call threw. In that case nothing
        // is saved, no checks run, and the raw responses are returned.
        if (CollUtil.isNotEmpty(invoiceRecognitionResult)) {
            invoiceRecognitionMapper.saveBatch(invoiceRecognitionResult);
            processDuplicateInvoiceNums(invoiceRecognitionResult, recognitionResponse);
            recognitionSuccessMap(recognitionResponse);
            processCategory(recognitionResponse);
            long endCurr = System.currentTimeMillis();
            // Elapsed time is logged in whole seconds by integer division, e.g. 2500 ms logs 2.
            log.warn("发票识别程序执行总耗时:{}", (endCurr - startCurr) / 1000);
        }
        return recognitionResponse;
    }

    /**
     * Carries the two lists out of processFileRecognition. They are not index-aligned: the
     * response list has one entry per file, while files whose API call threw get a response but no
     * recognition row.
     */
    public class RecognitionResult {
        private List<InvoiceRecognitionVO> recognitionResponse;
        private List<InvoiceRecognition> invoiceRecognitionResult;

        public RecognitionResult(List<InvoiceRecognitionVO> recognitionResponse,
                                 List<InvoiceRecognition> invoiceRecognitionResult) {
            this.recognitionResponse = recognitionResponse;
            this.invoiceRecognitionResult = invoiceRecognitionResult;
        }

        public List<InvoiceRecognitionVO> getRecognitionResponse() {
            return recognitionResponse;
        }

        public List<InvoiceRecognition> getInvoiceRecognitionResult() {
            return invoiceRecognitionResult;
        }
    }

    /**
     * 功能描述:（循环调用第三方api  进行发票识别）
     * 参数: [fileIds]
     * 返回: com.renrelin.sip.tpm.payment.domain.invoicePool.service.InvoiceRecognitionServiceImpl.RecognitionResult
     */
    public RecognitionResult processFileRecognition(List<Long> fileIds) {
        List<InvoiceRecognitionVO> recognitionResponse = new ArrayList<>();
        List<InvoiceRecognition> invoiceRecognitionResult = new ArrayList<>();
        // Files are processed in the order the file service returns them.
        List<AttachmentFileVO> fileVOList = FeignUtil.data(sysClient.getFilesByVersion(fileIds)).stream().collect(Collectors.toList());
        for (AttachmentFileVO attachmentFileVO : fileVOList) {
            InvoiceRecognitionVO response = new InvoiceRecognitionVO();
            response.setFileId(attachmentFileVO.getId());
            // Suffix after the last dot. For example, "scan.pdf" has lastIndexOf 4, so
            // substring(5) gives "pdf". A name with no dot gives -1 + 1 = 0, so the whole name is
            // taken.
            String fixSuffix = attachmentFileVO.getFileName().substring(attachmentFileVO.getFileName().lastIndexOf(".") + 1);
            InvoiceRecognition result = new InvoiceRecognition();
            result.setApiPlatform(ApiPlatFromEnum.BAIDU.getSource());
            result.setFileId(attachmentFileVO.getId());
            // The row records the current token user before the API call, so error rows carry it
            // too.
            result.setOperationUser(getTokenUser(), true);
            InvoiceRecognizeResponse vatInvoiceResponse = null;
            try {
                // The raw response is serialized into the row before any check, so failed
                // recognitions keep the API payload for later inspection.
                vatInvoiceResponse = BaiDuApiUtil.getVatInvoice(baiDuApiConfig, attachmentFileVO, fixSuffix);
                result.setLogId(vatInvoiceResponse.getLog_id());
                result.setResponseData(JSON.toJSONString(vatInvoiceResponse));
                // The API reply counts as a failure if either an error code or an error message is
                // present.
                if (Optional.ofNullable(vatInvoiceResponse.getErrror_code()).isPresent() || Optional.ofNullable(vatInvoiceResponse.getError_msg()).isPresent()) {
                    response.setRecognitionType(RecognitionTypeEnum.ERROR.getType());
                    response.setRecognitionCode(RecognitionTypeEnum.ERROR.getCode());
                    response.setRecognitionMsg(RecognitionTypeEnum.ERROR.getDesc());
                    // The enum description set just above is replaced by a fixed message. For a
                    // suffix RecognitionFileTypeEnum rejects, that message is replaced again by
                    // the unsupported-format message.
                    response.setRecognitionMsg("ERROR-发票识别异常，请联系管理员处理");
                    if (!RecognitionFileTypeEnum.isValidFileType(fixSuffix)) {
                        response.setRecognitionMsg("ERROR-不支持的文件格式");
                    }
                    result.setStatus(RecognitionTypeEnum.ERROR.getType());
                    // API-reported failures still get a saved row with status ERROR, but the
                    // response carries no info VO.
                    invoiceRecognitionResult.add(result);
                    recognitionResponse.add(response);
                    continue;
                }
                // If words_result is missing, the exception lands in the catch below and the file
                // is reported as unclear.
                InvoiceInfoVO infoVo = vatInvoiceResponse.getWords_result().toInfoVo();
                //状态：发票上传识别
                infoVo.setStatusTag(OperationTypeEnum.UPLOAD_RECOGNIZE.getCode());
                infoVo.setStatusTagName(OperationTypeEnum.UPLOAD_RECOGNIZE.getMessage());
                infoVo.setFileId(attachmentFileVO.getId());
                response.setRecognitionType(RecognitionTypeEnum.DONE.getType());
                response.setRecognitionCode(RecognitionTypeEnum.DONE.getCode());
                response.setRecognitionMsg(RecognitionTypeEnum.DONE.getDesc());
                response.setInfoVO(infoVo);
                result.setStatus(RecognitionTypeEnum.DONE.getType());
                // The invoice number is stored on the row so saved rows can be matched to
                // invoices.
                result.setInvoiceNum(vatInvoiceResponse.getWords_result().getInvoiceNum());
                invoiceRecognitionResult.add(result);
                recognitionResponse.add(response);
            } catch (Exception e) {
                response.setRecognitionType(RecognitionTypeEnum.ERROR.getType());
                response.setRecognitionCode(RecognitionTypeEnum.ERROR.getCode());
                response.setRecognitionMsg("ERROR-发票信息不清晰，请仔细核对发票");
                recognitionResponse.add(response);
                log.error("ERROR-调用第三方API识别发票异常文件ID:{},错误信息:{}", attachmentFileVO.getId(), e);
            }
        }
        return new RecognitionResult(recognitionResponse, invoiceRecognitionResult);
    }


    /**
     * 功能描述:（发票号码 重复验证  重复置为警告，信息不全置为异常）
     * 参数: [results, responses]
     * 返回: void
     */
    public void processDuplicateInvoiceNums(List<InvoiceRecognition> results, List<InvoiceRecognitionVO> responses) {
        // Counts invoice numbers among DONE responses and keeps those that occur more than once.
        // Example: files A, B and C read 001, 001 and 002. The duplicates are [001], so both A and
        // B become WARNING, not only the second one.
        List<String> duplicateInvoiceNums = responses.stream()
                .filter(item -> StringUtil.equals(item.getRecognitionType(), RecognitionTypeEnum.DONE.getType()))
                .filter(item -> item.getInfoVO().getInvoiceNum() != null)
                .collect(Collectors.groupingBy(item -> item.getInfoVO().getInvoiceNum(), Collectors.counting()))
                .entrySet().stream()
                .filter(entry -> entry.getValue() > 1)
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
        responses.stream()
                .filter(item -> item.getRecognitionType().equals(RecognitionTypeEnum.DONE.getType()))
                .forEach(item -> {
                    if (duplicateInvoiceNums.contains(item.getInfoVO().getInvoiceNum())) {
                        item.setRecognitionType(RecognitionTypeEnum.WARNING.getType());
                        item.setRecognitionCode(RecognitionTypeEnum.WARNING.getCode());
                        item.setRecognitionMsg(RecognitionTypeEnum.WARNING.getDesc());
                    }
                    InvoiceInfoVO infoVO = item.getInfoVO();
                    // Runs after the duplicate mark, so a duplicate that also lacks its number,
                    // date or either amount ends as ERROR rather than WARNING. Responses with a
                    // null number were left out of the count above but are caught here as
                    // incomplete.
                    boolean isError = StringUtils.isBlank(infoVO.getInvoiceNum()) ||
                            ObjectUtil.isEmpty(infoVO.getInvoiceDate()) ||
                            ObjectUtil.isEmpty(infoVO.getWithTaxAmount()) ||
                            ObjectUtil.isEmpty(infoVO.getWithoutTaxAmount());
                    if (isError) {
                        item.setRecognitionType(RecognitionTypeEnum.ERROR.getType());
                        item.setRecognitionCode(RecognitionTypeEnum.ERROR.getCode());
                        item.setRecognitionMsg("ERROR-发票识别信息不全");
                    }

                });
    }


    /**
     * 功能描述:（识别成功的发票信息）
     * 参数: [recognitionResponse]
     * 返回: java.util.Map<java.lang.String, com.renrelin.sip.tpm.payment.vo.InvoiceRecognitionVO>
     */
    public Map<String, InvoiceRecognitionVO> recognitionSuccessMap(List<InvoiceRecognitionVO> recognitionResponse) {
        // Keeps DONE and WARNING responses keyed by invoice number. For repeated numbers the first
        // response wins, so A and B both reading 001 give {001: A}.
        Map<String, InvoiceRecognitionVO> recognitionSuccessMap = recognitionResponse.stream()
                .filter(vo -> !StringUtil.equals(vo.getRecognitionType(), RecognitionTypeEnum.ERROR.getType()))
                .collect(Collectors.toMap(vo -> vo.getInfoVO().getInvoiceNum(), vo -> vo, (first, second) -> first));
        List<String> invoiceNums = recognitionSuccessMap.keySet().stream().collect(Collectors.toList());
//        查询已经录入的发票
        List<InvoiceInfo> invoiceInfos = infoMapper.selectList(Wrappers.<InvoiceInfo>lambdaQuery().eq(InvoiceInfo::getDeleted, 0).
                in(CollUtil.isNotEmpty(invoiceNums), InvoiceInfo::getInvoiceNum, invoiceNums));
        if (CollUtil.isNotEmpty(invoiceInfos)) {
            // Each stored invoice marks every non-ERROR response with the same number as ERROR
            // "already entered" and drops that number from the map. The stored status tag and its
            // message are copied onto the response's info VO, so the caller sees the existing
            // invoice's stage.
            invoiceInfos.stream().forEach(item -> recognitionResponse.stream().filter(fil -> !StringUtil.equals(fil.getRecognitionType(),
                            RecognitionTypeEnum.ERROR.getType()) && StringUtil.equals(fil.getInfoVO().getInvoiceNum(), item.getInvoiceNum()))
                    .forEach(res -> {
                        recognitionSuccessMap.remove(item.getInvoiceNum());
                        res.setRecognitionType(RecognitionTypeEnum.ERROR.getType());
                        res.setRecognitionCode(RecognitionTypeEnum.ERROR.getCode());
                        InvoiceInfoVO infoVO = res.getInfoVO();
                        infoVO.setStatusTag(Optional.ofNullable(item.getStatusTag()).orElse(null));
                        infoVO.setStatusTagName(Optional.ofNullable(OperationTypeEnum.getMessageByCode(item.getStatusTag())).orElse(null));
                        res.setInfoVO(infoVO);
                        res.setRecognitionMsg("ERROR-发票已录入");
                    }));
        }
        // Holds only numbers that are neither ERROR nor already stored, one response per number,
        // in the form processVerification expects.
        return recognitionSuccessMap;
    }

    /**
     * 功能描述:（发票验真操作）
     * 参数: [recognitionSuccessMap]  入参
     * 参数: [recognitionResponse]  详情数据
     * 返回: java.util.List<com.renrelin.sip.tpm.payment.vo.InvoiceVerificationResponse>
     */
    public List<InvoiceVerificationResponse> processVerification(
            Map<String, InvoiceRecognitionVO> recognitionSuccessMap, List<InvoiceRecognitionVO> recognitionResponse) {
        // An empty map means no API calls and no verification rows, and an empty list is returned.
        if (CollUtil.isNotEmpty(recognitionSuccessMap)) {
            List<InvoiceInfoVO> invoiceInfoVo = recognitionSuccessMap.values().stream().map(InvoiceRecognitionVO::getInfoVO)
                    .collect(Collectors.toList());
            // One verification call per map entry. On IOException the error is logged and the
            // empty response object stays in the list, so it still produces a verification row.
            // Other exceptions propagate.
            List<InvoiceVerificationResponse> verificationResponses = invoiceInfoVo.stream().map(item -> {
                InvoiceVerificationResponse vatInvoiceVerification = new InvoiceVerificationResponse();
                try {
                    vatInvoiceVerification = BaiDuApiUtil.getVatInvoiceVerification(baiDuApiConfig, item);
                } catch (IOException e) {
                    log.error("ERROR-调用第三方API验真发票异常文件ID:{},错误信息:{}", item.getFileId(), e);
                }
                return vatInvoiceVerification;
            }).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(verificationResponses)) {
                List<InvoiceVerification> verificationList = verificationResponses.stream()
                        .map(item -> {
                            InvoiceVerification verification = new InvoiceVerification();
                            verification.setApiPlatform(ApiPlatFromEnum.BAIDU.getSource());
                            verification.setLogId(Optional.ofNullable(item.getLog_id()).orElse(null));
                            // Only DONE responses with the same invoice number are updated.
                            // Entries marked WARNING were sent for verification, but their
                            // responses are not touched here, and the row's status is set only
                            // from matched responses.
                            recognitionResponse.stream().filter(fil -> StringUtil.equals(fil.getRecognitionType(),
                                            RecognitionTypeEnum.DONE.getType())
                                    && StringUtil.equals(item.getInvoiceNum(), fil.getInfoVO().getInvoiceNum())).forEach(rec -> {
                                // A verify result equal to CHECK_SUCCESS replaces the info VO with
                                // the verified data. File id, link number and seal fields are kept
                                // from recognition, and the tag moves to the verify stage. Any
                                // other non-blank result turns the response into ERROR with the
                                // API's verify message and leaves the row's status unset.
                                if (StringUtil.isNotBlank(item.getVerifyResult())) {
                                    if (StringUtil.equals(item.getVerifyResult(), VerifyResultEnums.CHECK_SUCCESS.getCode())) {
                                        verification.setStatus(RecognitionTypeEnum.DONE.getType());
                                        InvoiceInfoVO newInfoVo = item.toInfoVo();
                                        InvoiceInfoVO oldInfoVo = rec.getInfoVO();
                                        newInfoVo.setFileId(oldInfoVo.getFileId());
                                        newInfoVo.setInvoiceLinkNum(oldInfoVo.getInvoiceLinkNum());
                                        newInfoVo.setIsCompanySeal(oldInfoVo.getIsCompanySeal());
                                        newInfoVo.setIsCompanySealName(oldInfoVo.getIsCompanySealName());
                                        //状态：发票验真
                                        newInfoVo.setStatusTag(OperationTypeEnum.UPLOAD_RECOGNIZE_VERIFY.getCode());
                                        newInfoVo.setStatusTagName(OperationTypeEnum.UPLOAD_RECOGNIZE_VERIFY.getMessage());
                                        rec.setInfoVO(newInfoVo);
                                    } else {
                                        rec.setRecognitionMsg(item.getVerifyMessage());
                                        rec.setRecognitionCode(RecognitionTypeEnum.ERROR.getCode());
                                        rec.setRecognitionType(RecognitionTypeEnum.ERROR.getType());
                                    }
                                } else if (StringUtil.isNotBlank(item.getError_code())) {
                                    verification.setStatus(RecognitionTypeEnum.ERROR.getType());
                                    rec.setRecognitionMsg(item.getError_msg());
                                    rec.setRecognitionCode(RecognitionTypeEnum.ERROR.getCode());
                                    rec.setRecognitionType(RecognitionTypeEnum.ERROR.getType());
                                }
                            });
                            // These fields are filled whether or not a response matched, so every
                            // verification response yields one saved row.
                            verification.setInvoiceNum(item.getInvoiceNum());
                            verification.setRequestParams(item.getRequestParam());
                            verification.setResponseData(JSON.toJSONString(item));
                            verification.setOperationUser(getTokenUser(), true);
                            return verification;
                        }).collect(Collectors.toList());
                verificationMapper.saveBatch(verificationList);
            }
            return verificationResponses;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * 功能描述:（进行发票分类）
     * 参数: [recognitionResponse]
     * 返回: void
     */
    public void processCategory(List<InvoiceRecognitionVO> recognitionResponse) {
        // Gathers seller and purchaser register numbers from every response that has an info VO,
        // including ERROR ones such as already-entered invoices. Nulls are dropped and repeats
        // kept.
        List<String> creditCodes = recognitionResponse.stream().filter(Objects::nonNull)
                .filter(vo -> ObjectUtil.isNotEmpty(vo.getInfoVO()))
                .flatMap(vo -> Stream.of(vo.getInfoVO().getSellerRegisterNum(), vo.getInfoVO().getPurchaserRegisterNum()))
                .filter(Objects::nonNull).collect(Collectors.toList());
        // Two remote lookups reduce the codes to those belonging to known customers and to known
        // stores. A code counts as known if either lookup returns it.
        List<String> customerCreditCode = getCustomerCreditCode(creditCodes);
        List<String> storeCreditCode = getStoreCreditCode(creditCodes);
        List<String> company = companyConfig.getCompany();
        recognitionResponse.stream().forEach(item -> {
            if (ObjectUtil.isNotEmpty(item.getInfoVO())) {
                InvoiceInfoVO infoVO = item.getInfoVO();
                String sellerRegisterNum = infoVO.getSellerRegisterNum();
                String purchaserRegisterNum = infoVO.getPurchaserRegisterNum();
                // Rules are tried in order. If the purchaser is an own company and the seller is a
                // known customer or store, the invoice is OWNER. If the seller is an own company
                // and the purchaser is known, it is customer. Otherwise it is THIRD. Example:
                // purchaser X is in the company list and seller Y is a store, so the result is
                // OWNER. If both sides are own companies and also known, the first rule wins.
                if (company.contains(purchaserRegisterNum) &&
                        (customerCreditCode.contains(sellerRegisterNum) || storeCreditCode.contains(sellerRegisterNum))) {
                    infoVO.setInvoiceCategory(InvoiceCategoryEnum.OWNER.getCode());
                    infoVO.setInvoiceCategoryName(InvoiceCategoryEnum.OWNER.getName());
                } else if (company.contains(sellerRegisterNum) &&
                        (customerCreditCode.contains(purchaserRegisterNum) || storeCreditCode.contains(purchaserRegisterNum))) {
                    infoVO.setInvoiceCategory(InvoiceCategoryEnum.customer.getCode());
                    infoVO.setInvoiceCategoryName(InvoiceCategoryEnum.customer.getName());
                } else {
                    infoVO.setInvoiceCategory(InvoiceCategoryEnum.THIRD.getCode());
                    infoVO.setInvoiceCategoryName(InvoiceCategoryEnum.THIRD.getName());
                }
            }
        });
    }


    private List<String> getCustomerCreditCode(List<String> creditCodes) {
        CustomerQueryDTO queryDTO = new CustomerQueryDTO();
        queryDTO.setCreditCodes(creditCodes);
        // Returns the credit codes of the customers the query returns, in that order, with repeats
        // kept.
        List<CustomerVO> customerVOS = FeignUtil.data(customerClient.queryCustomer(queryDTO));
        List<String> customerCreditCodes = customerVOS.stream().map(CustomerVO::getCreditCode).collect(Collectors.toList());
        return customerCreditCodes;
    }

    private List<String> getStoreCreditCode(List<String> creditCodes) {
        StoreQueryDTO storeQueryDTO = new StoreQueryDTO();
        storeQueryDTO.setCurrent(0);
        storeQueryDTO.setPageSize(-1);
        storeQueryDTO.setCreditCodes(creditCodes);
        // Store codes are read from the datas list of the returned page, using the paging values
        // set above.
        List<StoreVO> storeVOList = FeignUtil.data(customerClient.storeList(storeQueryDTO)).getDatas();
        List<String> storeCreditCodes = storeVOList.stream().map(StoreVO::getCreditCode).collect(Collectors.toList());
        return storeCreditCodes;
    }


    /**
     * Delegates to the invoice info service, passing the current token user as the operator.
     */
    @Override
    public List<InvoiceInfoVO> saveBatch(List<InvoiceInfoDTO> invoiceInfoDTOS) {
        return invoiceInfoService.saveBatch(invoiceInfoDTOS, getTokenUser());
    }

}
