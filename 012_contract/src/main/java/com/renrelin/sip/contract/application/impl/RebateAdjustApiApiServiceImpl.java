/*
 * Application service for manual rebate adjustments. `save` stamps commit data and hierarchy codes
 * on the header before delegating, and `queryInfoById` fills display names on each term from
 * remote customer, material and business-zone lookups. `export` streams the import template and
 * `importRebateAdjustTerms` reads an uploaded sheet, checks each row and returns the rows only if
 * none failed. Delete, submit and revoke move the header through its workflow states, and
 * `versionList` lists every version sharing an adjust code. The import helpers share a failure
 * counter and a message builder passed in by the import method.
 */
package com.renrelin.sip.contract.application.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.common.listener.ImportDataListener;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.contract.application.RebateAdjustApiService;
import com.renrelin.sip.contract.domain.contract.entity.RebateAdjustInfo;
import com.renrelin.sip.contract.domain.contract.repository.RebateAdjustInfoMapper;
import com.renrelin.sip.contract.domain.contract.service.RebateAdjustService;
import com.renrelin.sip.contract.domain.contract.service.calc.CalcService;
import com.renrelin.sip.contract.dto.RebateAdjustDto;
import com.renrelin.sip.contract.dto.RebateAdjustInfoDto;
import com.renrelin.sip.contract.dto.RebateAdjustTermsDto;
import com.renrelin.sip.contract.dto.query.RebateAdjustListQuery;
import com.renrelin.sip.contract.enums.OperationTypeEnum;
import com.renrelin.sip.contract.enums.RebateAdjustEnum;
import com.renrelin.sip.contract.vo.RebateAdjustListVO;
import com.renrelin.sip.contract.vo.RebateAdjustTermsExcelVO;
import com.renrelin.sip.contract.vo.VersionVO;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.strategy.WorkflowContextStrategy;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * @Description 人工调整接口实现层
 */
@Slf4j
@Service
public class RebateAdjustApiApiServiceImpl extends BaseApplicationService implements RebateAdjustApiService {

    /**
     * Mapper for the adjustment header rows. Delete, submit, version listing and attachment
     * updates use it directly, while listing, saving and term queries go through
     * `rebateAdjustService`.
     */
    @Resource
    private RebateAdjustInfoMapper rebateAdjustInfoMapper;

    @Resource
    private RebateAdjustService rebateAdjustService;

    /**
     * Picks a workflow handler by business type and tenant prefix. Submit calls its `apply` and
     * revoke calls its `revoke`.
     */
    @Resource
    private WorkflowContextStrategy workflowContextStrategy;

    /**
     * Remote customer lookups: hierarchy codes in `save`, sold-to names in the detail view and in
     * the import checks.
     */
    @Resource
    private CustomerRelatedClient customerRelatedClient;

    @Resource
    private ExpenseRelatedClient expenseRelatedClient;

    @Resource
    private MaterialRelatedClient materialRelatedClient;

    @Resource
    private CalcService calcService;

    /**
     * Supplies the business-zone id-to-name `BiMap`. The detail view looks names up by id, and the
     * import inverts it to look ids up by name.
     */
    @Resource
    private BusinessZoneProperties businessZoneProperties;


    @Override
    public List<RebateAdjustListVO> pageList(RebateAdjustListQuery query) {
        return rebateAdjustService.pageList(query);
    }

    /**
     * `rollbackFor = Exception.class` makes checked exceptions roll back too, not only runtime
     * ones.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    @Override
    public Map<String, Object> save(RebateAdjustDto rebateAdjustDto) {
        RebateAdjustInfoDto rebateAdjustInfo = rebateAdjustDto.getRebateAdjustInfo();
        // A record counts as new when the operation type matches the INSERT code ignoring case, or
        // when it has no id. Only then are committer, commit time, OPEN status and version 1
        // stamped; updates keep the values sent in.
        if (StringUtils.equalsIgnoreCase(OperationTypeEnum.INSERT.getCode(), rebateAdjustDto.getOperationType())
                 || rebateAdjustInfo.getId() == null) {
            rebateAdjustInfo.setCommitBy(getTokenUser().getUserId());
            rebateAdjustInfo.setCommitUser(getTokenUser().getUserName());
            rebateAdjustInfo.setCommitDate(LocalDateTime.now());
            rebateAdjustInfo.setStatus(RebateAdjustEnum.OPEN.getCode());
            rebateAdjustInfo.setVersion(1);
        }
        // 查询hierarchyCode
        List<String> soldToCodeList = CollUtil.emptyIfNull(rebateAdjustDto.getRebateAdjustTerms()).stream().map(RebateAdjustTermsDto::getSoldToCode)
                .collect(Collectors.toList());
        // One remote call per term's sold-to code, appended into a plain list. Two terms with the
        // same sold-to code cause two calls and add that customer's codes twice. With no terms,
        // `emptyIfNull` leaves the list empty.
        List<String> hierarchyCodes = new ArrayList<>();
        for (String soldToCodes : soldToCodeList) {
            hierarchyCodes.addAll(FeignUtil.data(customerRelatedClient.getHierarchyCodeByCustomer(soldToCodes)));
        }
        // Set on the header DTO before delegating, so the domain save receives the codes with the
        // header.
        rebateAdjustInfo.setHierarchyCode(hierarchyCodes);
        return rebateAdjustService.save(rebateAdjustDto);
    }

    @Override
    public RebateAdjustDto queryInfoById(Long id) {
        RebateAdjustDto rebateAdjustDto = new RebateAdjustDto();
        RebateAdjustInfoDto rebateAdjustInfoDto = rebateAdjustService.queryRebateAdjustInfoById(id);
        // 业务单元
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        // The header check runs before the terms are fetched, so a bad id stops here instead of
        // returning an empty term list.
        Asserts.fail(ObjectUtil.isNull(rebateAdjustInfoDto), "请选择正确的业务主键");
        List<RebateAdjustTermsDto> rebateAdjustTermsDto = rebateAdjustService.queryRebateAdjustTermsByRebateAdjustInfoId(id);
        // Each term costs two remote calls, one for the customer and one for the material, so the
        // detail time grows with the number of terms.
        for (RebateAdjustTermsDto adjustTermsDto : rebateAdjustTermsDto) {
            // 查客户
            List<CustomerVO> customerVOList = customerRelatedClient
                    .queryCustomerByCode(ListUtil.of(adjustTermsDto.getSoldToCode())).getData();
            // Only the first customer returned is used. Without a match the name is left unset.
            if (!CollectionUtils.isEmpty(customerVOList) && customerVOList.get(0) != null) {
                adjustTermsDto.setSoldToName(customerVOList.get(0).getSoldToLocalName());
            }
            // 查物料
            List<CommonVO> commonVOList = materialRelatedClient.getMaterialSeries(ListUtil.of(adjustTermsDto.getSkuCode())).getData();
            // The SKU name comes from the first entry of the material series lookup.
            adjustTermsDto.setSkuName(commonVOList.get(0).getName());
            // 业务单元名称
            List<Long> positions = BitmapUtils.toPositions(adjustTermsDto.getBusinessZoneBitmap());
            adjustTermsDto.setBusinessZoneId(positions.get(0));
            adjustTermsDto.setBusinessZoneName(buNameMap.getOrDefault(adjustTermsDto.getBusinessZoneId(),
                    String.valueOf(adjustTermsDto.getBusinessZoneId())));
        }
        rebateAdjustDto.setRebateAdjustInfo(rebateAdjustInfoDto);
        rebateAdjustDto.setRebateAdjustTerms(rebateAdjustTermsDto);
        return rebateAdjustDto;
    }

    /**
     * Streams the classpath template to the response through an EasyExcel template fill. Errors
     * are logged and not rethrown, so the caller gets no exception.
     */
    @Override
    public void export(HttpServletResponse response) {
        // 读取模板文件，使用outputStream输出下载
        InputStream in = null;
        ExcelWriter excelWriter = null;
        WriteSheet dataSheet = null;
        ServletOutputStream outputStream = null;
        try {
            in = new ClassPathResource("template/人工调整导入模板.xlsx").getInputStream();
            outputStream = response.getOutputStream();
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode("人工调整模板.xlsx"));
            response.setContentType("application/vnd.ms-excel;charset=UTF-8");
            response.setCharacterEncoding("utf-8");
            // 这里使用模板导出的方式，读取模板文件，并写入响应的输出流
            excelWriter = EasyExcelFactory.write(outputStream).withTemplate(in).build();
            // 设置写入页
            dataSheet = EasyExcelFactory.writerSheet("人工调整导入模板").build();
            // 写入excel文件
            excelWriter.fill(new ArrayList<>(), dataSheet);
            // 关闭写入excel文件的流
            excelWriter.finish();
        } catch (Exception e) {
            log.error("人工调整模板", e);
            return;
        } finally {
            // The `finally` block closes both the template stream and the response stream after
            // `finish`, on success and on failure alike.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Runs in two phases. First every row is read into `importList`, then each row is checked and
     * filled in. The rows come back only when no row failed.
     */
    @Override
    public List<RebateAdjustTermsExcelVO> importRebateAdjustTerms(MultipartFile file) {
        List<RebateAdjustTermsExcelVO> importList = new ArrayList<>();
        // Mutable holders are used so the check helpers can raise the count and append messages
        // that this method reports at the end.
        AtomicInteger failureNum = new AtomicInteger();
        StringBuilder failureMsg = new StringBuilder();
        try {
            // The listener hands rows over in batches through `importList::addAll`.
            ImportDataListener<RebateAdjustTermsExcelVO> importDataListener = new ImportDataListener<>(
                    RebateAdjustTermsExcelVO.class, importList::addAll);
            // `sheet()` with no arguments reads the workbook's first sheet.
            EasyExcelFactory.read(file.getInputStream(), RebateAdjustTermsExcelVO.class, importDataListener).sheet().doRead();
        } catch (IOException e) {
            log.error("rebateManualConfirmImport方法执行异常: {}", e);
            Asserts.fail(I18nUtil.getMessage("rebateManualConfirmImport方法执行异常") + (e.getMessage()));
        }
        // An empty upload is rejected before any remote lookup is made.
        Asserts.fail(CollUtil.isEmpty(importList), I18nUtil.getMessage("导入数据为空"));
        List<RebateAdjustTermsExcelVO> excelVOArrayList = new ArrayList<>();
        try {
            String errorMsg = I18nUtil.getMessage(" 导入失败  <br/> ");
            // sku校验
            List<MaterialVO> materialList = FeignUtil.data(materialRelatedClient.queryListByCodes(
                    importList.stream().map(RebateAdjustTermsExcelVO::getSkuCode).collect(Collectors.toList())));
            // `Collectors.toMap` throws on a duplicate material code. The surrounding catch then
            // turns that into an import failure.
            Map<String, MaterialVO> materialVOMap = materialList.stream().collect(Collectors.toMap(MaterialVO::getMaterialCode, Function.identity()));
            // 业务单元
            Map<String, Long> buNameMap = businessZoneProperties.getBuNameMap().entrySet().stream()
                    .collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey));
            // Valid zone names, used below to check each row's zone name.
            List<String> buNameList = buNameMap.keySet().stream().map(String::valueOf).collect(Collectors.toList());
            // Each row is checked in this order: rebate name, customer, expense type, SKU, expense
            // month, remark, then zone name present, then zone name known. A failing check counts
            // the row, adds a message naming its sold-to code, and mostly moves on to the next
            // row.
            for (RebateAdjustTermsExcelVO rebateAdjustTerms : importList) {
                // 返利名称
                if (StringUtils.isEmpty(rebateAdjustTerms.getKacName())) {
                    failureNum.getAndIncrement();
                    // Messages name the row by its sold-to code, not by its position in the sheet.
                    String msg = "返利名称 输入为空   行:" + rebateAdjustTerms.getSoldToCode() + errorMsg;
                    failureMsg.append(msg);
                    continue;
                }
                // 必填项校验
                if (checkSelectDataSource(rebateAdjustTerms, failureNum, errorMsg, failureMsg, materialVOMap)
                        || checkDateType(rebateAdjustTerms, failureNum, errorMsg, failureMsg)) {
                    continue;
                }
                // 业务单元
                if (StringUtils.isEmpty(rebateAdjustTerms.getBusinessZoneName())) {
                    failureNum.getAndIncrement();
                    String msg = "业务单元 输入为空  行" + rebateAdjustTerms.getSoldToCode() + errorMsg;
                    failureMsg.append(msg);
                    continue;
                }
                if (!buNameList.contains(rebateAdjustTerms.getBusinessZoneName())) {
                    failureNum.getAndIncrement();
                    String msg = "业务单元 输入无效  行" + rebateAdjustTerms.getSoldToCode() + errorMsg;
                    failureMsg.append(msg);
                    continue;
                }
                // Only rows that pass every check get a zone id, the current user's name and the
                // current time before being added to the result.
                rebateAdjustTerms.setBusinessZoneId(buNameMap.get(rebateAdjustTerms.getBusinessZoneName()));
                rebateAdjustTerms.setAdjustUser(getTokenUser().getUserName());
                rebateAdjustTerms.setAdjustDate(LocalDateTime.now());
                excelVOArrayList.add(rebateAdjustTerms);
            }
        } catch (Exception e) {
            // An exception here is logged and the import is rejected.
            log.error("导入异常: {}", e);
            Asserts.fail(I18nUtil.getMessage("导入异常") + (e.getMessage()));
        }
        // A single failure rejects the whole import, and no valid rows are returned. With 3 bad
        // rows, the message starts with the count 3, then the translated heading, then every row
        // message.
        if (failureNum.get() > 0) {
            failureMsg.insert(0, I18nUtil.getMessage("导入失败！共 ") + failureNum + I18nUtil.getMessage("条数据格式不正确，错误如下："));
            Asserts.fail(failureNum.get() > 0, failureMsg.toString());
        }
        return excelVOArrayList;
    }

    /**
     * Returns true when the row fails. It checks the customer, then the expense type, then the
     * SKU, stopping at the first failure. Names and codes are written onto the row as each check
     * passes, so a row failing at the SKU step still has its sold-to name and expense code set.
     */
    private boolean checkSelectDataSource(RebateAdjustTermsExcelVO rebateAdjustTerms, AtomicInteger failureNum, String errorMsg, StringBuilder failureMsg, Map<String, MaterialVO> materialVOMap) {
        List<CustomerVO> customerVOList =
                customerRelatedClient.queryCustomerByCode(ListUtil.of(rebateAdjustTerms.getSoldToCode())).getData();
        // Only the first customer returned is used.
        if (CollectionUtils.isEmpty(customerVOList) || customerVOList.get(0) == null) {
            failureNum.getAndIncrement();
            // This message ends with a fixed suffix instead of the translated `errorMsg` used by
            // the other checks.
            String msg = "*售达方编码 输入错误  行" + rebateAdjustTerms.getSoldToCode() + " 导入失败  <br/> ";
            failureMsg.append(msg);
            return true;
        }
        rebateAdjustTerms.setSoldToName(customerVOList.get(0).getSoldToLocalName());
        // The expense type is found by its display name, with one remote call per row.
        ExpenseVO expenseVO = FeignUtil.data(expenseRelatedClient.queryExpenseTypeByExpenseName(rebateAdjustTerms.getExpenseTypeName()));
        if (null == expenseVO) {
            failureNum.getAndIncrement();
            String msg = "返利类型 输入错误   行:" + rebateAdjustTerms.getSoldToCode() + errorMsg;
            failureMsg.append(msg);
            return true;
        }
        rebateAdjustTerms.setExpenseTypeCode(expenseVO.getExpenseCode());
        // sku校验
        if (StringUtils.isEmpty(rebateAdjustTerms.getSkuCode())) {
            failureNum.getAndIncrement();
            String msg = "SKU编码 输入为空   行:" + rebateAdjustTerms.getSoldToCode() + errorMsg;
            failureMsg.append(msg);
            return true;
        }
        // An empty map means the batch lookup matched none of the SKUs, so every row fails here.
        if (CollectionUtils.isEmpty(materialVOMap) || materialVOMap.get(rebateAdjustTerms.getSkuCode()) == null) {
            failureNum.getAndIncrement();
            String msg = "SKU编码 输入错误   行:" + rebateAdjustTerms.getSoldToCode() + errorMsg;
            failureMsg.append(msg);
            return true;
        }
        // The import takes the material's local name, while the detail view takes the material
        // series name.
        rebateAdjustTerms.setSkuName(materialVOMap.get(rebateAdjustTerms.getSkuCode()).getMaterialLocalName());
        return false;
    }

    /**
     * Checks in order that the expense month is present, that its text form parses as `yyyyMM`,
     * and that a remark is present. Returns true when the month or the remark is missing.
     */
    private static boolean checkDateType(RebateAdjustTermsExcelVO rebateAdjustTerms, AtomicInteger failureNum, String errorMsg, StringBuilder failureMsg) {
        // 校验费用年月（必填）
        if (null == rebateAdjustTerms.getExpenseMonth()) {
            failureNum.getAndIncrement();
            String msg = "费用年月 输入为空   行:" + rebateAdjustTerms.getSoldToCode() + errorMsg;
            failureMsg.append(msg);
            return true;
        }
        try {
            // 校验费用年月的格式，yyyyMM
            DateUtil.parse((rebateAdjustTerms.getExpenseMonth()).toString(), "yyyyMM");
        } catch (Exception e) {
            failureNum.getAndIncrement();
            String msg = "*费用年月 日期格式错误  行" + rebateAdjustTerms.getSoldToCode() + errorMsg;
            failureMsg.append(msg);
            log.error("{}", e);
        }
        // Only null is rejected here; an empty remark string passes.
        if (null == rebateAdjustTerms.getRemark()) {
            failureNum.getAndIncrement();
            String msg = "调整原因 输入为空   行:" + rebateAdjustTerms.getSoldToCode() + errorMsg;
            failureMsg.append(msg);
            return true;
        }
        return false;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public Boolean logicDelete(Long id) {
        // 只能删除 OPEN、REJECTED、REVOKE 状态的数据
        RebateAdjustInfo rebateAdjustInfo = rebateAdjustInfoMapper.selectById(id);
        Asserts.fail(!StringUtils.equalsAnyIgnoreCase(rebateAdjustInfo.getStatus(),
                RebateAdjustEnum.OPEN.getCode(), RebateAdjustEnum.REJECTED.getCode(), RebateAdjustEnum.REVOKE.getCode()), "无法删除!");
        // Returns true when the mapper reports at least one affected row.
        int infoDelete = rebateAdjustInfoMapper.deleteById(id);
        return infoDelete > 0;
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    @Override
    public boolean contractInfoSubmit(Long id) {
        // The task is built for business type "REBATE_ADJUST", which, with the tenant prefix,
        // selects the workflow handler.
        RebateAdjustInfo contractinfo = rebateAdjustInfoMapper.selectById(id);
        TaskDTO taskDTO = new TaskDTO("REBATE_ADJUST", id);
        // 只有 OPEN、REJECTED、REVOKE 状态可提交
        if (!(contractinfo.getStatus().equals(RebateAdjustEnum.OPEN.getCode())
                || contractinfo.getStatus().equals(RebateAdjustEnum.REJECTED.getCode())
                || contractinfo.getStatus().equals(RebateAdjustEnum.REVOKE.getCode()))) {
            return false;
        }
        TokenUser tokenUser = getTokenUser();
        contractinfo.setStatus(RebateAdjustEnum.PENDING.getCode());
        // The PENDING status is written before the workflow call, in the same transaction. A
        // workflow exception therefore rolls the status back.
        rebateAdjustInfoMapper.updateById(contractinfo);
        // The task carries the submitter, the submit time and node "ALL".
        taskDTO.setAssigneeUserId(tokenUser.getUserId());
        taskDTO.setAssigneeUserName(tokenUser.getUserName());
        taskDTO.setApprovalTime(LocalDateTime.now());
        taskDTO.setNodeName("ALL");
        workflowContextStrategy.workflowStrategy(taskDTO.getBusinessType(), getTenantPrefix()).apply(id, taskDTO);
        return true;
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    @Override
    public boolean changeStatusRevoke(Long id) {
        //工作流更改状态
        TaskDTO taskDTO = new TaskDTO("REBATE_ADJUST", id);
        // No status is checked here; the revoke is left wholly to the workflow handler. The method
        // returns true whenever no exception is thrown.
        workflowContextStrategy.workflowStrategy(taskDTO.getBusinessType(), getTenantPrefix()).revoke(id, taskDTO);
        return true;
    }

    @Override
    public List<VersionVO> versionList(Long id) {
        // 10 is only the initial capacity.
        List<VersionVO> versionVOList = new ArrayList<>(10);
        // The row is loaded only for its adjust code. All rows with that code, including this one,
        // are then listed newest first, so versions 1, 2 and 3 come back as 3, 2, 1.
        RebateAdjustInfo rebateAdjustInfo = rebateAdjustInfoMapper.selectById(id);
        List<RebateAdjustInfo> rebateAdjustInfoList = rebateAdjustInfoMapper.selectList(Wrappers.<RebateAdjustInfo>lambdaQuery()
                .eq(RebateAdjustInfo::getAdjustCode, rebateAdjustInfo.getAdjustCode())
                .orderByDesc(RebateAdjustInfo::getVersion));
        //封装versionVO
        rebateAdjustInfoList.forEach(x -> {
            VersionVO versionVO = buildVersionVO(x);
            versionVOList.add(versionVO);
        });
        return versionVOList;
    }

    @Override
    public Boolean manualAdjust(String adjustCode, Long id) {
        // Delegated entirely to the calculation service.
        return calcService.manualAdjust(adjustCode, id);
    }

    /**
     * 变更附件
     */
    @Override
    public Map<String, Object> updateAttachmentFile(RebateAdjustInfoDto rebateAdjustInfoDto) {
        // Only a row that exists and is in SUSPEND status, compared ignoring case, may have its
        // attachments changed. Any other case goes to `Asserts.fail`.
        RebateAdjustInfo entity = rebateAdjustInfoMapper.selectById(rebateAdjustInfoDto.getId());
        if (entity == null || !StringUtils.equalsIgnoreCase(entity.getStatus(), RebateAdjustEnum.SUSPEND.getCode())) {
            Asserts.fail("权限异常");
        }
        // Only the attachment ids are copied from the DTO; every other field keeps its stored
        // value.
        entity.setAttachmentFileIds(rebateAdjustInfoDto.getAttachmentFileIds());
        rebateAdjustInfoMapper.updateById(entity);
        Map<String, Object> resultMap = new HashMap<>(16);
        // The updated entity is returned under the key "rebateAdjustInfo".
        resultMap.put("rebateAdjustInfo", entity);
        return resultMap;
    }

    /**
     * 构造VersionVO对象
     */
    private VersionVO buildVersionVO(RebateAdjustInfo rebateAdjustInfo) {
        VersionVO versionVO = new VersionVO();
        versionVO.setVersion(rebateAdjustInfo.getVersion());
        versionVO.setRemark(rebateAdjustInfo.getRemark());
        versionVO.setStatus(rebateAdjustInfo.getStatus());
        // The status code is mapped to a message key by the enum, then translated.
        versionVO.setStatusName(I18nUtil.getMessage(RebateAdjustEnum.getMsgByCode(rebateAdjustInfo.getStatus())));
        versionVO.setOperateTime(rebateAdjustInfo.getCommitDate());
        versionVO.setKacId(rebateAdjustInfo.getId());
        versionVO.setKacCode(rebateAdjustInfo.getAdjustCode());
        // Committer fields are used when a committer id is set, otherwise the creator fields, so a
        // row with no commit data shows its creator as the operator.
        if (rebateAdjustInfo.getCommitBy() != null) {
            versionVO.setOperateUserId(rebateAdjustInfo.getCommitBy());
            versionVO.setOperateUserName(rebateAdjustInfo.getCommitUser());
        } else {
            versionVO.setOperateUserId(rebateAdjustInfo.getCreatedUserId());
            versionVO.setOperateUserName(rebateAdjustInfo.getCreatedUserName());
        }
        return versionVO;
    }

}
