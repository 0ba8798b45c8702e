package com.renrelin.sip.contract.application.impl;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;

import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.common.listener.ImportDataListener;
import com.renrelin.sip.contract.application.ContractApiService;
import com.renrelin.sip.contract.domain.contract.entity.ContractTermsCost;
import com.renrelin.sip.contract.domain.contract.execl.CascadeCellBO;
import com.renrelin.sip.contract.domain.contract.execl.CascadeWriteHandler;
import com.renrelin.sip.contract.domain.contract.execl.NameCascadeBO;
import com.renrelin.sip.contract.domain.contract.repository.ContractTermsCostMapper;
import com.renrelin.sip.contract.dto.query.ContractTermsCostQueryDto;
import com.renrelin.sip.contract.vo.ContractRebateManualConfirmVo;
import com.renrelin.sip.contract.vo.ContractTermsCostExcelVO;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
public class ContractApiServiceImpl extends BaseApplicationService implements ContractApiService {

    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private DictUtil dictUtil;
    @Resource
    private ContractTermsCostMapper contractTermsCostMapper;

    @Override
    public List<ContractRebateManualConfirmVo> rebateManualConfirmImport(MultipartFile file) {
        List<ContractRebateManualConfirmVo> importList = new ArrayList<>();
        AtomicInteger failureNum = new AtomicInteger();
        StringBuilder failureMsg = new StringBuilder();
        // Dictionary name to code maps, loaded once per import rather than once per row.
        Map<String, String> contract_indicator_type = dictUtil.getNameValueMap("contract_indicator_type");
        Map<String, String> contract_symbol = dictUtil.getNameValueMap("contract_symbol");
        Map<String, String> contract_conditional_combo = dictUtil.getNameValueMap("contract_conditional_combo");

        try {
            ImportDataListener< ContractRebateManualConfirmVo > importDataListener = new ImportDataListener<>(ContractRebateManualConfirmVo.class, importList::addAll);
            EasyExcelFactory.read(file.getInputStream(),ContractRebateManualConfirmVo.class,importDataListener)
                    .sheet().doRead();
        } catch (IOException e) {
            log.error("rebateManualConfirmImport方法执行异常: " + e);
            Asserts.fail(I18nUtil.getMessage("人工确认导入执行异常") + e.getMessage());
        }
        Asserts.fail(CollUtil.isEmpty(importList), "导入数据为空");
        List<ContractRebateManualConfirmVo> confirmList = new ArrayList<>();
        try {
            // Each row must resolve all three dictionary names, checked in order: indicator,
            // judging symbol, condition combo. The first missing one records a single failure and
            // skips the row. Codes are written back onto the row as they resolve, so a failed row
            // may be left with some codes already set.
            for (ContractRebateManualConfirmVo confirm:importList) {

                //判断指标的数据
                if (contract_indicator_type.get(confirm.getIndicatorName())==null){
                    failureNum.getAndIncrement();
                    String msg = "*指标 输入错误  行" + confirm.getSoldToName()
                            + I18nUtil.getMessage(" 导入失败  <br/> ");
                    failureMsg.append(msg);
                    continue;
                }
                confirm.setIndicator(contract_indicator_type.get(confirm.getIndicatorName()));
                //判断判断的数据
                if (contract_symbol.get(confirm.getJudgingSymbolName())==null){
                    failureNum.getAndIncrement();
                    String msg = "*判断 输入错误   行:" + confirm.getSoldToName()
                            + I18nUtil.getMessage(" 导入失败  <br/> ");
                    failureMsg.append(msg);
                    continue;
                }
                confirm.setJudgingSymbol(contract_symbol.get(confirm.getJudgingSymbolName()));
                //判断组合判断的数据
                if (contract_conditional_combo.get(confirm.getConditionalComboName())==null){
                    failureNum.getAndIncrement();
                    String msg = "组合判断 输入错误   行:" + confirm.getSoldToName()
                            + I18nUtil.getMessage(" 导入失败  <br/> ");
                    failureMsg.append(msg);
                    continue;
                }
                confirm.setConditionalCombo(contract_conditional_combo.get(confirm.getConditionalComboName()));
                confirmList.add(confirm);
            }
        } catch (Exception e) {
            log.error("导入异常: {}", e);
        }
        // Any invalid row rejects the whole import. The message starts with the failure count,
        // then lists each bad row by its sold-to name.
        if(failureNum.get() > 0){
            failureMsg.insert(0, I18nUtil.getMessage("导入失败！共 ") + failureNum
                    + I18nUtil.getMessage("条数据格式不正确，错误如下：") );
            Asserts.fail(failureNum.get() > 0,failureMsg.toString());
        }
        return confirmList;
    }

    @Override
    public void contractTermsExport(ContractTermsCostQueryDto termsCostQueryDto, HttpServletResponse response) {
        InputStream templateInputStream = null;
        ExcelWriter excelWriter = null;
        WriteSheet customerWriter = null;
        //输出流
        ServletOutputStream outputStream = null;


        try {
            //模板输入流
            templateInputStream = new ClassPathResource("template/返利规则-固定金额设置模板.xlsx").getInputStream();
            //导出的输出流
            outputStream = response.getOutputStream();
            //设置response的头
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode("返利规则-固定金额设置模板.xlsx"));
            response.setContentType("application/vnd.ms-excel;charset=UTF-8");
            response.setCharacterEncoding("utf-8");
            //设置输入输出流
            excelWriter = EasyExcelFactory.write(outputStream).withTemplate(templateInputStream).build();
            //获取客户信息
            List<CommonVO> customerData = FeignUtil.data(customerRelatedClient.metadata());

            // Dropdown entries are formatted as "code/name", the same form the cost import splits
            // on "/". getName() must be non-null here, or the whole export falls into the catch.
            List<NameCascadeBO> customerList = customerData.stream().map(cover -> {
                return new NameCascadeBO(cover.getCode() + "/" + cover.getName().toString(), null);
            }).collect(Collectors.toList());
            // The customer dropdown covers column 1 from row 1 for 5000 rows. Rows filled beyond
            // that get no dropdown.
            CascadeWriteHandler customerWriteHandler = new CascadeWriteHandler(ListUtil.of(
                    CascadeCellBO.builder().rowIndex(1).colIndex(1).rowNum(5000).nameCascadeList(customerList).build()));
            customerWriter = EasyExcelFactory.writerSheet("返利规则-固定金额设置模板").registerWriteHandler(customerWriteHandler).build();

            List<ContractTermsCostExcelVO> dataList = new ArrayList<>();
            // Without a contract terms id, no data is filled and only the blank template with the
            // dropdown is sent.
            if (null != termsCostQueryDto.getContractTermsId()) {
                List<ContractTermsCost> contractTermsCostList = contractTermsCostMapper.selectList(Wrappers.<ContractTermsCost>lambdaQuery()
                        .eq(ContractTermsCost::getContractTermsId, termsCostQueryDto.getContractTermsId()));
                if (!CollectionUtils.isEmpty(contractTermsCostList)) {
                    //获取所有客户数据
                    Map<String,String> customerMap = FeignUtil.data(customerRelatedClient.queryCustomerByCode(contractTermsCostList.stream().map(ContractTermsCost::getSoldToCode).distinct().collect(Collectors.toList())))
                                .stream().collect(Collectors.toMap(CustomerVO::getSoldToCode, CustomerVO::getSoldToLocalName));
                    // An empty customer result leaves the sheet unfilled even when cost rows
                    // exist. A code that is missing from the map is written as "code/null".
                    if (!CollectionUtils.isEmpty(customerMap)) {
                        int index = 1;
                        for (ContractTermsCost termsCost : contractTermsCostList) {
                            ContractTermsCostExcelVO termsCostExcelVO = new ContractTermsCostExcelVO();
                            termsCostExcelVO.setSoldToCode(termsCost.getSoldToCode() + "/" + customerMap.get(termsCost.getSoldToCode()));
                            termsCostExcelVO.setAmount(String.valueOf(termsCost.getAmount()));
                            // The sequence number starts at 1 and follows the mapper's row order.
                            termsCostExcelVO.setNumber(String.valueOf(index));
                            index++;
                            dataList.add(termsCostExcelVO);
                        }
                    }
                }
            }

            excelWriter.fill(dataList, customerWriter);
            excelWriter.finish();
        } catch (Exception e) {
            log.error("人工调整模板", e);
        } finally {
            // Closing in finally releases the template stream even when the export fails.
            IOUtils.closeQuietly(templateInputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }

    @Override
    public List<ContractTermsCostExcelVO> contractTermsCostImport(MultipartFile file) {
        List<ContractTermsCostExcelVO> importList = new ArrayList<>();
        AtomicInteger failureNum = new AtomicInteger();
        StringBuilder failureMsg = new StringBuilder();
        try {
            ImportDataListener< ContractTermsCostExcelVO > importDataListener = new ImportDataListener<>(ContractTermsCostExcelVO.class, importList::addAll);
            EasyExcelFactory.read(file.getInputStream(),ContractTermsCostExcelVO.class,importDataListener)
                    .sheet().doRead();
        } catch (IOException e) {
            log.error("contractTermsCostImport 方法执行异常: {}", e);
            Asserts.fail( I18nUtil.getMessage("contractTermsCostImport 方法执行异常:") + e.getMessage());
        }
        // Reading errors and an empty sheet both stop here before any row check runs.
        // ImportDataListener delivers rows in batches through importList::addAll.
        Asserts.fail(CollUtil.isEmpty(importList), "导入数据为空");
        List<ContractTermsCostExcelVO> confirmList = new ArrayList<>();
        //防止数据重复
        Set<String> collect = importList.stream().map(ContractTermsCostExcelVO::getSoldToCode).collect(Collectors.toSet());
        Asserts.fail(collect.size()!=importList.size(),I18nUtil.getMessage("客户编码重复"));
        try {
            // Checks run in a fixed order, and the first failing check skips the row with one
            // message. A row therefore adds at most one to failureNum.
            for (ContractTermsCostExcelVO rebateAdjustTerms:importList) {
                //判断售达方的数据
                if (StringUtils.isEmpty(rebateAdjustTerms.getSoldToCode())){
                    failureNum.getAndIncrement();
                    String msg = "*售达方编码 输入错误  行" + rebateAdjustTerms.getSoldToCode()
                            + I18nUtil.getMessage(" 导入失败  <br/> ");
                    failureMsg.append(msg);
                    continue;
                }
                // Only the part before the first "/" is kept, so "code/name" values written by the
                // export read back as the bare code. For example, "C001/Acme" becomes "C001".
                String soldToCode = rebateAdjustTerms.getSoldToCode().split("/")[0];
                //判断售达方是否有客户
                CustomerVO customerVO = customerRelatedClient.queryCustomerByCode(ListUtil.of(soldToCode)).getData().get(0);
                if (customerVO==null){
                    failureNum.getAndIncrement();
                    String msg = "*售达方编码 输入错误  行" + rebateAdjustTerms.getSoldToCode()
                            + I18nUtil.getMessage(" 导入失败  <br/> ");
                    failureMsg.append(msg);
                    continue;
                }
                rebateAdjustTerms.setSoldToCode(soldToCode);
                //判断金额
                try {
                    // The parsed value is thrown away; this only checks that the text is numeric.
                    // A null amount also throws here, so it is counted as a format error.
                    new BigDecimal(rebateAdjustTerms.getAmount());
                }catch (Exception e){
                    failureNum.getAndIncrement();
                    String msg = "金额格式错误   行" + rebateAdjustTerms.getSoldToCode()
                            + I18nUtil.getMessage(" 导入失败  <br/> ");
                    failureMsg.append(msg);
                    continue;
                }
                confirmList.add(rebateAdjustTerms);
            }
        } catch (Exception e) {
            log.error("导入异常: {}", e);
        }
        // If any row fails, the whole import is rejected. The message opens with the failure
        // count, followed by one "<br/>"-separated entry per bad row, and no partial list is
        // returned.
        if(failureNum.get() > 0){
            failureMsg.insert(0, "导入失败！共 " + failureNum
                    + I18nUtil.getMessage("条数据格式不正确，错误如下：") );
            Asserts.fail(failureNum.get() > 0,failureMsg.toString());
        }
        return confirmList;
    }

    @Override
    public void contractTermsExportALL(ContractTermsCostQueryDto termsCostQueryDto, HttpServletResponse response){
        InputStream templateInputStream = null;
        ExcelWriter excelWriter = null;
        WriteSheet customerWriter = null;
        //输出流
        ServletOutputStream outputStream = null;
        try {
            //模板输入流
            templateInputStream = new ClassPathResource("template/返利规则-固定金额设置模板.xlsx").getInputStream();
            //导出的输出流
            outputStream = response.getOutputStream();
            //设置response的头
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode("返利规则-固定金额设置模板.xlsx"));
            response.setContentType("application/vnd.ms-excel;charset=UTF-8");
            response.setCharacterEncoding("utf-8");
            //设置输入输出流
            excelWriter = EasyExcelFactory.write(outputStream).withTemplate(templateInputStream).build();

            customerWriter = EasyExcelFactory.writerSheet("返利规则-固定金额设置模板").build();

            List<ContractTermsCost> contractTermsCostList = contractTermsCostMapper.selectList(Wrappers.<ContractTermsCost>lambdaQuery()
                    .eq(ContractTermsCost::getContractTermsId, termsCostQueryDto.getContractTermsId()));

            //获取所有客户数据
            Map<String,String> customerMap = FeignUtil.data(customerRelatedClient.queryCustomerByCode(contractTermsCostList.stream().map(ContractTermsCost::getSoldToCode).distinct().collect(Collectors.toList())))
                    .stream().collect(Collectors.toMap(CustomerVO::getSoldToCode, CustomerVO::getSoldToLocalName));
            List<ContractTermsCostExcelVO> dataList = new ArrayList<>();
            if (!CollectionUtils.isEmpty(contractTermsCostList)) {
                int index = 1;
                for (ContractTermsCost termsCost:contractTermsCostList){
                    ContractTermsCostExcelVO termsCostExcelVO = new ContractTermsCostExcelVO();
                    // A code with no customer entry is written as "code/null". Numbering starts at
                    // 1 in query order.
                    termsCostExcelVO.setSoldToCode(termsCost.getSoldToCode()+"/"+customerMap.get(termsCost.getSoldToCode()));
                    termsCostExcelVO.setAmount(String.valueOf(termsCost.getAmount()));
                    termsCostExcelVO.setNumber(String.valueOf(index));
                    index++;
                    dataList.add(termsCostExcelVO);
                }
            }
            excelWriter.fill(dataList, customerWriter);
            excelWriter.finish();
        } catch (Exception e) {
            log.error("人工调整模板", e);
        } finally {
            IOUtils.closeQuietly(templateInputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }
}
