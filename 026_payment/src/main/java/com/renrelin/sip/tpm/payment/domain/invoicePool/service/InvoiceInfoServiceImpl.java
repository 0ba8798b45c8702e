/*
 * Serves the invoice pool. It lists and exports the current user's invoices with dictionary
 * labels, attachment details and business-zone names filled in. It saves batches of uploaded or
 * hand-entered invoices along with operation-log rows, and it reads or deletes single invoices.
 * Listing, export and the single read each query baseMapper first and then fill in view objects in
 * memory, and toDealCode and getMapValue form the shared label step. Attachment metadata comes
 * from the system service through sysClient and is unwrapped by FeignUtil.data. Saving reuses
 * stored invoices for upload-recognized numbers, rejects duplicate or already-stored manual
 * entries, and inserts the rest inside one transaction.
 */
package com.renrelin.sip.tpm.payment.domain.invoicePool.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.AttachmentFileVO;
import com.renrelin.sip.tpm.payment.domain.invoicePool.entity.InvoiceInfo;
import com.renrelin.sip.tpm.payment.domain.invoicePool.entity.InvoiceOperationLog;
import com.renrelin.sip.tpm.payment.domain.invoicePool.entity.InvoicePaymentData;
import com.renrelin.sip.tpm.payment.domain.invoicePool.repository.InvoiceInfoMapper;
import com.renrelin.sip.tpm.payment.domain.invoicePool.repository.InvoiceOperationLogMapper;
import com.renrelin.sip.tpm.payment.domain.invoicePool.repository.InvoicePaymentDataMapper;
import com.renrelin.sip.tpm.payment.dto.InvoiceInfoDTO;
import com.renrelin.sip.tpm.payment.dto.query.InvoiceInfoQuery;
import com.renrelin.sip.tpm.payment.enums.OperationTypeEnum;
import com.renrelin.sip.tpm.payment.enums.PaymentApprovalStatusEnum;
import com.renrelin.sip.tpm.payment.vo.InvoiceInfoVO;
import com.renrelin.sip.tpm.payment.vo.InvoicePaymentDataVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class InvoiceInfoServiceImpl extends MyBaseService<InvoiceInfoMapper, InvoiceInfo> implements InvoiceInfoService {
    /**
     * Supplies code-to-label dictionaries such as tax_rate, invoice_type and invoice_category.
     */
    @Resource
    private DictUtil dictUtil;

    /**
     * Remote system client used to look up attachment metadata by file id.
     */
    @Resource
    private SysClient sysClient;

    @Resource
    private InvoiceOperationLogMapper invoiceOperationLogMapper;

    /**
     * Reads payment rows linked to an invoice by invoice number, which are used to block deletion
     * and to list payments in info.
     */
    @Resource
    private InvoicePaymentDataMapper paymentDataMapper;

    /**
     * Provides the business-zone id-to-name map used to turn the bitmap into names.
     */
    @Resource
    private BusinessZoneProperties businessZoneProperties;

    @Override
    public IPage<InvoiceInfoVO> pageList(InvoiceInfoQuery dto) {
        // Replaces any createUserId the caller sent with the logged-in user's id before querying.
        dto.setCreateUserId(getTokenUser().getUserId());
        IPage<InvoiceInfoVO> infoVOIPage = baseMapper.pageList(MybatisPlusUtil.startPage(dto), dto);
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        //处理附件和布码
        if (CollUtil.isNotEmpty(infoVOIPage.getRecords())) {
            // Collects distinct non-null file ids so the attachment lookup is a single remote call
            // per page.
            List<Long> fileIds = infoVOIPage.getRecords().stream().map(InvoiceInfoVO::getFileId).filter(Objects::nonNull).distinct().collect(Collectors.toList());
            Map<String, String> taxRateMap = dictUtil.getValueNameMap("tax_rate");
            Map<Long, AttachmentFileVO> fileVOMap = new HashMap<>();
            if (CollUtil.isNotEmpty(fileIds)) {
                // If the remote list holds the same id twice, the first entry is kept instead of
                // toMap throwing.
                fileVOMap.putAll(FeignUtil.data(sysClient.getFilesByVersion(fileIds)).stream().collect(Collectors.toMap(AttachmentFileVO::getId, Function.identity(), (v1,v2)->v1)));
            }
                infoVOIPage.getRecords().forEach(item -> {
                    //数据集处理
                    List<Long> buIds = BitmapUtils.toPositions(item.getBusinessZoneBitmap());
                    if (CollUtil.isNotEmpty(buIds)) {
                        item.setBusinessZoneName(buIds.stream().map(buNameMap::get).collect(Collectors.joining(",")));
                    }
                    item.setStatusTagName(OperationTypeEnum.getMessageByCode(item.getStatusTag()));
                    item.setAttachmentFileVO(fileVOMap.get(item.getFileId()));
                    if (StringUtils.isNotBlank(item.getTaxRate())) {
                        // A rate found in the tax_rate dictionary uses its label. Otherwise the
                        // stored fraction is shown as a percentage: "0.13" becomes 13.00, trimmed
                        // to "13%", and "0.065" becomes "6.5%".
                        item.setTaxRateName(taxRateMap.containsKey(item.getTaxRate()) ? taxRateMap.get(item.getTaxRate()) : new BigDecimal(item.getTaxRate()).multiply(new BigDecimal(100)).stripTrailingZeros().toPlainString() + "%");
                    }
                });
        }
        // Runs for every page, empty or not, because toDealCode checks for an empty list itself.
        toDealCode(infoVOIPage.getRecords());
        return infoVOIPage;
    }
    /**
     * Fills invoice type and category labels from their dictionaries and is shared by pageList and
     * export.
     */
    private void toDealCode(List<InvoiceInfoVO> infoVOList){
        if (CollUtil.isNotEmpty(infoVOList)) {
            Map<String, String> expensePoolTypeOneMap = dictUtil.getValueNameMap("invoice_type");
            Map<String, String> expensePoolTypeTwoMap = dictUtil.getValueNameMap("invoice_category");
            infoVOList.forEach(item -> {
                item.setInvoiceTypeName(getMapValue(expensePoolTypeOneMap,item.getInvoiceType()));
                item.setInvoiceCategoryName(getMapValue(expensePoolTypeTwoMap, item.getInvoiceCategory()));
            });
        }
    }
    /**
     * Translates a comma-separated code list one code at a time. Unknown codes become empty, so
     * "01,99" with only 01 known gives "label,", and a blank key returns null.
     */
    private String getMapValue(Map<String, String> map, String key) {
        if (StringUtils.isNotBlank(key)) {
            return Arrays.stream(key.split(",")).map(item -> map.getOrDefault(item, "")).collect(Collectors.joining(","));
        }
        return null;
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<InvoiceInfoVO> saveBatch(List<InvoiceInfoDTO> dto, TokenUser tokenUser) {
        List<InvoiceInfoVO>  oldInfoVoList = new ArrayList<>();
        // Looks up all incoming invoice numbers in one query against enabled, non-deleted
        // invoices.
        List<String> invoiceNums = dto.stream()
                .map(InvoiceInfoDTO::getInvoiceNum)
                .collect(Collectors.toList());
        List<InvoiceInfo> invoiceInfos = baseMapper.selectList(Wrappers.<InvoiceInfo>lambdaQuery()
                .eq(InvoiceInfo::getDeleted, 0)
                .eq(InvoiceInfo::getStatus, BaseStatus.ENABLED.getCode())
                .in(InvoiceInfo::getInvoiceNum, invoiceNums));
        // Upload-recognized entries whose number already exists are not inserted again. The stored
        // record is returned in their place, and the entry is removed from the caller's own list.
        List<InvoiceInfoDTO> uploadRecognizeVerify = dto.stream().filter(item -> StringUtils.equals(item.getOperationType(), OperationTypeEnum.UPLOAD_RECOGNIZE.getCode())).collect(Collectors.toList());
        if (CollUtil.isNotEmpty(uploadRecognizeVerify) && CollUtil.isNotEmpty(invoiceInfos)) {
            for (InvoiceInfoDTO invoiceInfoDTO : uploadRecognizeVerify) {
                for (InvoiceInfo invoiceInfo : invoiceInfos) {
                    if (invoiceInfoDTO.getInvoiceNum().equals(invoiceInfo.getInvoiceNum())) {
                        InvoiceInfoVO vo = invoiceInfo.toVo();
                        oldInfoVoList.add(vo);
                        // Removing the entry here, before the entity list is built, keeps it out
                        // of both the insert and the operation log.
                        dto.remove(invoiceInfoDTO);
                    }
                }
            }
        }
        // Manual entries must be unique within the batch, so numbers appearing twice or more are
        // collected; for example, A, A, B yields [A].
        List<InvoiceInfoDTO> manualEntryDto = dto.stream().filter(item -> StringUtils.equals(item.getOperationType(), OperationTypeEnum.MANUAL_ENTRY.getCode())).collect(Collectors.toList());
        List<String> duplicateInvoiceNums = manualEntryDto.stream()
                .collect(Collectors.groupingBy(
                        InvoiceInfoDTO::getInvoiceNum,
                        Collectors.counting()
                ))
                .entrySet().stream()
                .filter(entry -> entry.getValue() > 1)
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
        // Asserts.fail is given true only when that list is non-empty, and its message names the
        // repeated numbers.
        Asserts.fail(CollUtil.isNotEmpty(duplicateInvoiceNums), I18nUtil.getMessage("发票信息重复填写，请修改后提交：") + duplicateInvoiceNums);
        //验证手动录入发票信息是否存在发票信息中
        if (CollUtil.isNotEmpty(manualEntryDto) && CollUtil.isNotEmpty(invoiceInfos)) {
            List<String> oldInvoiceNums = invoiceInfos.stream().map(InvoiceInfo::getInvoiceNum).collect(Collectors.toList());
            List<String> newInvoiceNums = manualEntryDto.stream().map(InvoiceInfoDTO::getInvoiceNum).filter(oldInvoiceNums::contains).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(newInvoiceNums)){
                Asserts.fail(CollUtil.isNotEmpty(invoiceInfos), String.join(",",newInvoiceNums + I18nUtil.getMessage("发票信息已存在,请核对发票信息!")));
            }
        }
        // Each remaining entry becomes a new enabled invoice stamped with the operating user.
        List<InvoiceInfo> invoiceInfoList = dto.stream()
                .map(item -> {
                    InvoiceInfo invoiceInfo = new InvoiceInfo();
                    BeanUtil.copyProperties(item, invoiceInfo);
                    invoiceInfo.setStatus(BaseStatus.ENABLED.getCode());
                    invoiceInfo.setStatusTag(item.getStatusTag());
                    invoiceInfo.setOperationUser(tokenUser, true);
                    return invoiceInfo;
                })
                .collect(Collectors.toList());

        // When every entry matched a stored invoice, nothing is inserted or logged and only the
        // stored records are returned.
        if (CollUtil.isEmpty(invoiceInfoList)) {
            return oldInfoVoList;
        }

        baseMapper.saveBatch(invoiceInfoList);

        // Builds one log row per inserted invoice, tagged with business type payment and the
        // entry's operation type and business zone.
        List<InvoiceOperationLog> operationLogs = dto.stream().map(item -> {
            InvoiceOperationLog log = new InvoiceOperationLog();
            BeanUtil.copyProperties(item, log);
            log.setBusinessType("payment");
            log.setOperationType(item.getOperationType());
            log.setBusinessZoneId(item.getBusinessZoneId());
            log.setBusinessZoneBitmap(item.getBusinessZoneBitmap());
            log.setOperationUser(tokenUser, true);
            return log;
        }).collect(Collectors.toList());

        // Runs in the same rollback-on-any-exception transaction as the invoice insert, so a
        // failure here undoes both.
        invoiceOperationLogMapper.saveBatch(operationLogs);
        List<InvoiceInfoVO>  saveVoList =  invoiceInfoList.stream().map(InvoiceInfo::toVo).collect(Collectors.toList());

        // Stored records come first in the result, followed by the newly saved ones.
        List<InvoiceInfoVO> combinedVoList = Stream.concat(oldInfoVoList.stream(), saveVoList.stream())
                .collect(Collectors.toList());
        return combinedVoList;
    }

    @Override
    public Boolean delete(Long id) {
        InvoiceInfo invoiceInfo = baseMapper.selectOne(new QueryWrapper<InvoiceInfo>().eq("id", id));
        // Counts payment rows that reference this invoice's number, and any such row blocks
        // deletion.
        Long invoiceNum = paymentDataMapper.selectCount(new QueryWrapper<InvoicePaymentData>().eq("invoice_num", invoiceInfo.getInvoiceNum()));
        Asserts.fail(invoiceNum > 0, "已关联发票付款数据，暂不支持删除");
        // Returns true only when a row with this id was deleted.
        return this.getBaseMapper().deleteById(id) > 0;
    }

    @Override
    public void export( InvoiceInfoQuery dto,HttpServletResponse response) {
        // Turns off paging so the same query pageList uses returns every matching row.
        dto.nonPagination();
        dto.setCreateUserId(getTokenUser().getUserId());
        List<InvoiceInfoVO> infoVOS = baseMapper.pageList(MybatisPlusUtil.startPage(dto), dto).getRecords();
        // Only the type and category labels are filled here; attachment, business-zone and
        // tax-rate labels are left unset.
        toDealCode(infoVOS);
        // Rows are written by position, so toRow has to produce values in the order of these 17
        // headers.
        String[] headers = {"发票类型", "发票类别", "销售方纳税人识别号", "销售方名称", "购买方纳税人识别号", "购买方名称", "发票号码", "发票代码", "开票日期", "发票未税金额", "税率", "发票含税金额", "发票备注", "已占用含税金额", "剩余可用含税金额", "上传人", "上传日期"};
        List<List<Object>> rows = infoVOS.stream().map(InvoiceInfoVO::toRow).collect(Collectors.toList());
        EasyExcelExportUtils.export("发票列表清单", headers, rows, response);
    }

    @Override
    public InvoiceInfoVO info(Long id) {
        InvoiceInfo invoiceInfo = baseMapper.selectById(id);
        // An unknown id yields null and skips every lookup below.
        InvoiceInfoVO infoVO = invoiceInfo == null ? null : invoiceInfo.toVo();
        if (ObjectUtil.isNotEmpty(invoiceInfo)) {
            List<AttachmentFileVO> fileVOList = FeignUtil.data(sysClient.getFilesByVersion(Arrays.asList(invoiceInfo.getFileId())));
            if (CollUtil.isNotEmpty(fileVOList)) {
                Map<Long, AttachmentFileVO> fileVOMap = FeignUtil.data(sysClient.getFilesByVersion(Arrays.asList(infoVO.getFileId()))).stream().collect(Collectors.toMap(AttachmentFileVO::getId, Function.identity(), (v1,v2)->v1));
                infoVO.setAttachmentFileVO(fileVOMap.get(infoVO.getFileId()));
            }
            // Lists the payment rows tied to this invoice number and adds a readable approval
            // status name to each one.
            List<InvoicePaymentDataVO> invoicePaymentDataVOS = paymentDataMapper.queryPaymentData(infoVO.getInvoiceNum());
            invoicePaymentDataVOS.stream().forEach(item->{
                item.setStatusName(PaymentApprovalStatusEnum.getNameByCode(item.getStatus()));
            });
            infoVO.setPaymentDataVOS(invoicePaymentDataVOS);
        }
        return infoVO;
    }

    @Override
    public List<InvoiceInfo> selectInvoiceByIds(List<Long> invoicePoolIds) {
        // The id filter applies only to a non-empty list, so an empty or null list returns every
        // non-deleted invoice.
        List<InvoiceInfo> invoiceInfos = baseMapper.selectList(Wrappers.<InvoiceInfo>lambdaQuery()
                .eq(InvoiceInfo::getDeleted, 0)
                .in(CollUtil.isNotEmpty(invoicePoolIds),InvoiceInfo::getId, invoicePoolIds));
        return invoiceInfos;
    }

}
