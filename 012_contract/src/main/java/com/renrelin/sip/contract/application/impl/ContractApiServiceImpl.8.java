package com.renrelin.sip.contract.application.impl;
import cn.hutool.core.collection.CollUtil;

import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.metadata.Head;
import com.alibaba.excel.write.handler.WriteHandler;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.alibaba.excel.write.metadata.style.WriteCellStyle;
import com.alibaba.excel.write.metadata.style.WriteFont;
import com.alibaba.excel.write.style.AbstractVerticalCellStyleStrategy;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.base.mapper.HierarchyQueryEnum;
import com.renrelin.sip.base.mapper.HierarchySqlBuilder;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.common.listener.ImportDataListener;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.contract.application.ContractApiService;
import com.renrelin.sip.contract.domain.contract.repository.ContractAccrualMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractInfoMapper;
import com.renrelin.sip.contract.domain.contract.service.ContractService;
import com.renrelin.sip.contract.dto.ContractTermRangeDTO;
import com.renrelin.sip.contract.dto.query.ContractAccrualListQueryNoPage;
import com.renrelin.sip.contract.dto.query.ContractListQuery;
import com.renrelin.sip.contract.enums.ContractAccrualTypeEnum;
import com.renrelin.sip.contract.enums.IsOrNotEnum;
import com.renrelin.sip.contract.enums.KacTypeEnum;
import com.renrelin.sip.contract.enums.MaterialRangeTypeEnum;
import com.renrelin.sip.contract.enums.SelectOrEliminateEnum;
import com.renrelin.sip.contract.vo.ContractAccrualReportListVO;
import com.renrelin.sip.contract.vo.ContractInfoListVO;
import com.renrelin.sip.contract.vo.ContractTermRangeVO;
import com.renrelin.sip.contract.vo.ContractTermRangeyExcelVO;
import com.renrelin.sip.contract.vo.RebateCalcRebateRangeExcelVO;
import com.renrelin.sip.contract.vo.RebateCustomerExcelVO;
import com.renrelin.sip.contract.vo.RebateSalesTargetRangeExcelVO;
import com.renrelin.sip.contract.vo.RebateTermsExcelVO;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.mapper.BitmapSqlBuilder;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
public class ContractApiServiceImpl extends BaseApplicationService implements ContractApiService {

    @Resource
    private ContractService contractService;
    @Resource
    private DictUtil dictUtil;
    @Resource
    private ContractInfoMapper contractInfoMapper;
    @Resource
    private ContractAccrualMapper contractAccrualMapper;

    @Resource
    private SysClient sysClient;

    @Override
    public void rebateExport(ContractListQuery query,HttpServletResponse response) {
        // 默认导出返利
        query.setKacType(KacTypeEnum.DT_REBATE.getCode());

        // The function code comes from the request context, so this export only works where the
        // caller has set "funcCode" in ServiceContext.
        String funcCode = (String) ServiceContext.getContext().get("funcCode");
        List<String> hierarchyChainCodes = FeignUtil.data(sysClient.getHierarchyChainCodes(List.of(funcCode), getTokenUser().getUserId()));
        // If the user has no hierarchy chain codes for this function, the export stops here with a
        // no-permission failure before any query runs.
        Asserts.fail(CollUtil.isEmpty(hierarchyChainCodes), "无权限");
        // DESCENDANT limits the rows to contracts whose hierarchy code list falls under one of the
        // user's chain codes. The collation is set so the comparison uses utf8mb4_general_ci.
        String hierarchySql = HierarchySqlBuilder.buildHierarchySql("tb.hierarchy_code_list COLLATE utf8mb4_general_ci", hierarchyChainCodes, HierarchyQueryEnum.DESCENDANT);
        if(CollUtil.isNotEmpty(query.getBusinessZoneIdList())){
            // The business-zone bitmap condition is added only when zones are given. With an empty
            // list, the zone filter is left unset and no zone restriction applies.
            query.setBusinessZoneIdQuerySql(BitmapSqlBuilder.buildOrConditionWithoutGlobal(query.getBusinessZoneIdList(), "a.business_zone_bitmap"));
        }
        List<ContractInfoListVO> contractInfoList = contractInfoMapper.pageList(query, hierarchySql);
        // The streams and sheets are declared outside the try so the finally block can close the
        // streams whatever happens.
        InputStream templateInputStream = null;
        ExcelWriter excelWriter = null;
        WriteSheet customerSheet = null;
        WriteSheet salesTargetRangeSheet = null;
        WriteSheet calcRebateRangeSheet = null;
        WriteSheet termsRangeSheet = null;
        ServletOutputStream outputStream = null;
        try {
            //读取模板信息
            templateInputStream = new ClassPathResource("template/条件返利规则导出模板.xlsx").getInputStream();
            outputStream = response.getOutputStream();
            // The file name is URL-encoded so the Chinese name can be carried in the
            // Content-Disposition header.
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode("条件返利规则导出.xlsx"));
            response.setContentType("application/vnd.ms-excel;charset=UTF-8");
            response.setCharacterEncoding("utf-8");
            // The workbook is filled from the template, so every sheet name used below must match
            // a sheet in the template file.
            excelWriter = EasyExcelFactory.write(outputStream).withTemplate(templateInputStream).build();
            // 填充参与客户的客户组数据
            customerSheet = EasyExcelFactory.writerSheet("客户客户组").build();
            // All four sheets are built from the same contract list, so each sheet covers the same
            // contracts.
            List<RebateCustomerExcelVO> customerExcelVOList = contractService.selectCustomerList(contractInfoList);
            excelWriter.fill(customerExcelVOList, customerSheet);
            // 填充业绩目标产品范围数据
            List<RebateSalesTargetRangeExcelVO> salesTargetRangeExcelVOList = contractService.selectSalesTargetRangeList(contractInfoList);
            salesTargetRangeSheet = EasyExcelFactory.writerSheet("业绩目标产品范围").build();
            excelWriter.fill(salesTargetRangeExcelVOList, salesTargetRangeSheet);
            // 填充计算返利产品范围数据
            List<RebateCalcRebateRangeExcelVO> calcRebateRangeExcelVOList = contractService.selectCalcRebateRangeList(contractInfoList);
            calcRebateRangeSheet = EasyExcelFactory.writerSheet("计算返利产品范围").build();
            excelWriter.fill(calcRebateRangeExcelVOList, calcRebateRangeSheet);
            // 填充条件返利规则数据
            List<RebateTermsExcelVO> termsExcelVOList = contractService.selectTermsList(contractInfoList);
            termsRangeSheet = EasyExcelFactory.writerSheet("条件返利规则全量数据列表").build();
            excelWriter.fill(termsExcelVOList, termsRangeSheet);
            // finish() writes the workbook to the response. It must run before the finally block
            // closes the output stream.
            excelWriter.finish();
        } catch (Exception e) {
            log.error("导出经销商目标维护失败",e);
        } finally {
            IOUtils.closeQuietly(templateInputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }

    @Override
    public void accrualReportExport(ContractAccrualListQueryNoPage query, HttpServletResponse response) {

        // Header order must match, column for column, the order in which values are added for each
        // row further down.
        List<String> headTitleList = new ArrayList<>(32);

        if (StringUtils.equalsIgnoreCase(KacTypeEnum.KA_CONTRACT.getCode(), query.getKacType())) {
            headTitleList.add("客户系统");
            headTitleList.add("售达方");
            headTitleList.add("费用名称");
            headTitleList.add("固定金额/点数");
            headTitleList.add("计算基数");
            headTitleList.add("坎级规则");
            headTitleList.add("扣款频率");
            // The two SKU columns sit in the same position here and in the row values. Both checks
            // must stay in step, or every later column shifts by two.
            if (StringUtils.equalsIgnoreCase(IsOrNotEnum.Y.getCode(), query.getIsShowSku())) {
                headTitleList.add("Sku编码");
                headTitleList.add("Sku名称");
            }
            headTitleList.add("计提年月");
            headTitleList.add("费用年月");
            headTitleList.add("计提类型");
            headTitleList.add("实际销售额");
            headTitleList.add("计提金额");
        }
        // If kacType matches neither type, there are no headers and each row is an empty list.
        if (StringUtils.equalsIgnoreCase(KacTypeEnum.DT_REBATE.getCode(), query.getKacType())) {
            headTitleList.add("返利编码");
            headTitleList.add("售达方编码");
            headTitleList.add("售达方名称");
            headTitleList.add("客户编码/返利接收方");
            headTitleList.add("客户名称/返利接收方");
            headTitleList.add("返利名称");
            headTitleList.add("返利类型");
            if (StringUtils.equalsIgnoreCase(IsOrNotEnum.Y.getCode(), query.getIsShowSku())) {
                headTitleList.add("Sku编码");
                headTitleList.add("Sku名称");
            }
            headTitleList.add("计提年月");
            headTitleList.add("费用发生月");
            headTitleList.add("固定金额/点数");
            headTitleList.add("返利频率");
            headTitleList.add("返利条件");
            headTitleList.add("坎级规则");
            headTitleList.add("计提类型");
            headTitleList.add("实际销售额");
            headTitleList.add("计提金额");
            // The last header pairs with the data-type-extend name appended at the end of each
            // DT_REBATE row.
            headTitleList.add("补提类别");
        }

        String[] headTitle = headTitleList.toArray(new String[0]);

        List<List<Object>> values = new ArrayList<>(32);


        List<ContractAccrualReportListVO> accrualReportList = contractAccrualMapper.accrualReportList(query);
        if(org.apache.commons.collections4.CollectionUtils.isNotEmpty(accrualReportList)) {



            // 固定金额/点数 contract_fix_or_percentage
            Map<String, String> contractFixOrPercentageMap = dictUtil.getValueNameMap("contract_fix_or_percentage");
            // 计算基数 contract_calculate_base
            Map<String, String> contractCalculateBaseMap = dictUtil.getValueNameMap("contract_calculate_base");
            // 扣款频率 contract_deduction_frequency
            Map<String, String> contractDeductionFrequencyMap = dictUtil.getValueNameMap("contract_deduction_frequency");
            // 返利条件 calculationCondition
            Map<String, String> calculationConditionMap = dictUtil.getValueNameMap("calculationCondition");

            accrualReportList.forEach(item -> {
                item.setCalcTypeName(contractFixOrPercentageMap.get(item.getCalcType()));
                item.setDirectCalcSalesBasisName(contractCalculateBaseMap.get(item.getDirectCalcSalesBasis()));
                item.setDeductionFrequencyName(contractDeductionFrequencyMap.get(item.getDeductionFrequency()));

                // A failed enum lookup is only logged. The row is still exported, with the
                // affected names left null.
                try {
                    item.setDataTypeName(ContractAccrualTypeEnum.getMessageByCode(item.getDataType()));
                    item.setDataType2Name(ContractAccrualTypeEnum.getMessageByCode(item.getDataType2()));

                    // The extend name is set only for adjust-add, adjust-subtract and trace-back
                    // codes. Any other value leaves the supplementary-category cell null.
                    if (StringUtils.equalsAnyIgnoreCase(item.getDataTypeExtend(), ContractAccrualTypeEnum.ADJUST_ADD.getCode(), ContractAccrualTypeEnum.ADJUST_SUBTRACT.getCode(), ContractAccrualTypeEnum.TRACE_BACK.getCode())) {
                        item.setDataTypeExtendName(ContractAccrualTypeEnum.getMessageByCode(item.getDataTypeExtend()));
                    }
                } catch (Exception e) {
                    log.error("stack [{}]", ExceptionUtils.getStackTrace(e));
                }
                item.setCalculationConditionName(calculationConditionMap.get(item.getCalculationCondition()));

                List<Object> value = new ArrayList<>(32);

                // The row layout mirrors the header list above. KA_CONTRACT uses getDataTypeName,
                // while DT_REBATE uses getDataType2Name.
                if (StringUtils.equalsIgnoreCase(KacTypeEnum.KA_CONTRACT.getCode(), query.getKacType())) {
                    value.add(item.getCustomerGroupName());
                    value.add(item.getSoldToName());
                    value.add(item.getExpenseTypeName());
                    value.add(item.getCalcTypeName());
                    value.add(item.getDirectCalcSalesBasisName());
                    value.add(item.getIsThresholdName());
                    value.add(item.getDeductionFrequencyName());
                    if (StringUtils.equalsIgnoreCase(IsOrNotEnum.Y.getCode(), query.getIsShowSku())) {
                        value.add(item.getMaterialCode());
                        value.add(item.getMaterialName());
                    }
                    value.add(item.getFinancialMonth());
                    value.add(item.getExpenseMonth());
                    value.add(item.getDataTypeName());
                    value.add(item.getTotalSales());
                    value.add(item.getTotalTs());
                }
                if (StringUtils.equalsIgnoreCase(KacTypeEnum.DT_REBATE.getCode(), query.getKacType())) {
                    value.add(item.getKacCode());
                    value.add(item.getSoldToCode());
                    value.add(item.getSoldToName());
                    value.add(item.getPayToCode());
                    value.add(item.getPayToName());
                    value.add(item.getKacName());
                    value.add(item.getExpenseTypeName());
                    if (StringUtils.equalsIgnoreCase(IsOrNotEnum.Y.getCode(), query.getIsShowSku())) {
                        value.add(item.getMaterialCode());
                        value.add(item.getMaterialName());
                    }
                    value.add(item.getFinancialMonth());
                    value.add(item.getExpenseMonth());
                    value.add(item.getCalcTypeName());
                    value.add(item.getDeductionFrequencyName());
                    value.add(item.getCalculationConditionName());
                    value.add(item.getIsThresholdName());
                    value.add(item.getDataType2Name());
                    value.add(item.getTotalSales());
                    value.add(item.getTotalTs());
                    //补提类别
                    value.add(item.getDataTypeExtendName());
                }
                values.add(value);
            });
        }

        List<WriteHandler> handlerList = new ArrayList<>();
        // Only the header style is overridden: centred 12-point 宋体 on white. Content cells keep
        // the default style.
        handlerList.add(new AbstractVerticalCellStyleStrategy() {
            @Override
            protected WriteCellStyle headCellStyle(Head head) {
                WriteCellStyle headWriteCellStyle = new WriteCellStyle();
                WriteFont headWriteFont = new WriteFont();
                headWriteFont.setFontName("宋体");
                // 标题字体大小
                headWriteFont.setFontHeightInPoints((short) 12);
                headWriteCellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
                headWriteFont.setColor(Font.COLOR_NORMAL);
                headWriteCellStyle.setHorizontalAlignment(HorizontalAlignment.CENTER);
                headWriteCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
                headWriteCellStyle.setWriteFont(headWriteFont);
                return headWriteCellStyle;
            }
        });
        EasyExcelExportUtils.export("计提明细导出", headTitle, values, response, handlerList);
    }


    @Override
    public ContractTermRangeVO materialScopeSalesTargetImport(MultipartFile file) {
        String sheetName = "业绩目标产品范围";
        return materialScope(file, sheetName);
    }

    private ContractTermRangeVO materialScope(MultipartFile file, String sheetName) {
        ContractTermRangeVO contractTermRangeVO = new ContractTermRangeVO();
        List<ContractTermRangeyExcelVO> importList = new ArrayList<>();
        AtomicInteger failureNum = new AtomicInteger();
        StringBuilder failureMsg = new StringBuilder();
        try {
            // The listener hands each parsed batch to importList, so the list holds every row once
            // doRead returns.
            ImportDataListener<ContractTermRangeyExcelVO> importDataListener = new ImportDataListener<>(null, importList::addAll);
            // Only the named sheet is read. If the workbook has no sheet with that name, no rows
            // are imported.
            EasyExcelFactory.read(file.getInputStream(), ContractTermRangeyExcelVO.class, importDataListener)
                    .sheet(sheetName).doRead();
        } catch (IOException e) {
            log.error("materialScopeSalesTargetImport方法执行异常: {}", e);
            Asserts.fail(I18nUtil.getMessage("materialScopeSalesTargetImport方法执行异常")+e.getMessage());
        }
        // An empty sheet fails at once, before any per-row checks.
        Asserts.fail(CollUtil.isEmpty(importList), "导入数据为空");

        // All rows must share one range type. A blank cell counts as its own distinct value, so
        // mixing blank and filled cells also fails.
        Asserts.fail(importList.stream().map(ContractTermRangeyExcelVO::getMaterialRangeType).distinct().collect(Collectors.toList()).size()>1,
                "产品范围类型只支持单选，请选择一个类型");
        Asserts.fail(importList.stream().map(ContractTermRangeyExcelVO::getSelectOrEliminate).distinct().collect(Collectors.toList()).size()>1,
                "产品范围选择剔除只支持单选，请选择一个类型");
        // Problems are collected rather than thrown, so every bad row is reported together. A row
        // with an unknown type is counted once and skips the empty-range check.
        for (ContractTermRangeyExcelVO importData : importList) {
            String materialRangeTypeCode = MaterialRangeTypeEnum.getCodeByMsg(importData.getMaterialRangeType());
            if (StringUtils.isEmpty(materialRangeTypeCode)) {
                failureNum.getAndIncrement();
                failureMsg.append(I18nUtil.getMessage("产品范围（类型） 输入错误 "));
                continue;
            }
            if (StringUtils.isEmpty(importData.getMaterialRange())) {
                failureMsg.append(I18nUtil.getMessage("产品范围为空"));
                failureNum.getAndIncrement();
            }
        }
        // Using the first row stands for the whole sheet, because the checks above allow only one
        // distinct type and one distinct select/eliminate value.
        String materialRangeTypeCode = MaterialRangeTypeEnum.getCodeByMsg(importList.get(0).getMaterialRangeType());
        // 产品范围选择剔除
        String selectOrEliminate = null;
        // A blank select/eliminate value defaults to SELECT.
        if (StringUtils.isEmpty(importList.get(0).getSelectOrEliminate())) {
            selectOrEliminate = SelectOrEliminateEnum.SELECT.getCode();
        } else {
            selectOrEliminate = SelectOrEliminateEnum.getCodeByMsg(importList.get(0).getSelectOrEliminate());
        }
        // 空的产品范围已记为错误，这里跳过
        String materialRange = importList.stream().filter(map -> StringUtils.isNotEmpty(map.getMaterialRange()))
                .map(map -> Arrays.stream(map.getMaterialRange().split(","))).flatMap(sku -> sku).collect(Collectors.joining(","));

        // The failure counter and message are passed in, so errors found while building the term
        // ranges go into the same report.
        List<ContractTermRangeDTO> termRangeVoList = getTermRangeVoList(failureNum, failureMsg, materialRange, materialRangeTypeCode, selectOrEliminate);
        // 去重
        termRangeVoList = termRangeVoList.stream().distinct().collect(Collectors.toList());
        contractTermRangeVO.setContractTermRangeList(termRangeVoList);
        // 设置产品范围名称
        contractTermRangeVO.setMaterialRangeName(this.setMaterialRangeName(materialRangeTypeCode, termRangeVoList));


        // The failure summary is put in front of the collected row messages. For example, three
        // bad rows give "导入失败！共 3条数据格式不正确，错误如下：" followed by those three messages. Nothing is
        // returned when any row failed.
        if (failureNum.get() > 0) {
            failureMsg.insert(0, I18nUtil.getMessage("导入失败！共 ") + failureNum + I18nUtil.getMessage("条数据格式不正确，错误如下：") );
            Asserts.fail(failureNum.get() > 0, failureMsg.toString());
        }
        return contractTermRangeVO;
    }


}
