/*
 * Builds, imports and exports the customer list used for customer-to-customer association, using
 * customer master data fetched through CustomerRelatedClient. selectCustomerList joins the
 * customer metadata with the main-customer mapping to flag each customer. exportCustomer fills a
 * classpath Excel template whose cells get drop-down lists of "code/name" entries and yes/no
 * codes. importCustomer reads such a sheet back, strips the name part, checks each row against
 * master data, and rejects the whole file if any row fails. The "code/name" format is what links
 * export and import.
 */
package com.renrelin.sip.contract.application.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;

import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.common.listener.ImportDataListener;
import com.renrelin.sip.contract.application.CustomerApiGroupService;
import com.renrelin.sip.contract.domain.contract.execl.CascadeCellBO;
import com.renrelin.sip.contract.domain.contract.execl.CascadeWriteHandler;
import com.renrelin.sip.contract.domain.contract.execl.NameCascadeBO;
import com.renrelin.sip.contract.vo.CustomerExcelVO;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>Title: 关联客户关系类</p>
 */
@Service
@Slf4j
public class CustomerApiGroupServiceImpl extends BaseApplicationService implements CustomerApiGroupService {
    @Resource
    private CustomerRelatedClient customerRelatedClient;

    @Override
    public List<CustomerExcelVO> selectCustomerList(List<String> soldToCodeList) {
        //查询所有客户
        List<CommonVO> metadataList = FeignUtil.data(customerRelatedClient.metadata());
        // An empty or null code list means no filter, so every customer in the metadata is
        // returned.
        if (CollUtil.isNotEmpty(soldToCodeList)) {
            metadataList = metadataList.stream().filter(metadata -> soldToCodeList.contains(metadata.getCode())).collect(Collectors.toList());
        }
        //找到已配置的被关联客户 包括被关联客户配置主客户和允许关联客户
        Map<String, String> customerMappingList = getCustomerMappingList();
        return metadataList.stream().map(metadata->{
            //设置数据
            CustomerExcelVO customerExcelVO = new CustomerExcelVO();
            customerExcelVO.setSoldToCode(metadata.getCode());
            customerExcelVO.setSoldToName(metadata.getName());
            // A customer is flagged YES when its code maps to a non-null value in the
            // main-customer mapping; an empty or null mapping flags every customer NO.
            customerExcelVO.setMainCustomer(CollectionUtils.isEmpty(customerMappingList)?YesOrNo.NO.getCode():(null != customerMappingList.get(metadata.getCode())? YesOrNo.YES.getCode(): YesOrNo.NO.getCode()));
            customerExcelVO.setGroupName(null);
            customerExcelVO.setLabel(metadata.getName());
            customerExcelVO.setValue(metadata.getCode());
            return customerExcelVO;
        }).collect(Collectors.toList());
    }

    private Map<String,String> getCustomerMappingList()
    {
        return FeignUtil.data(customerRelatedClient.queryMainCustomerMappingList());
    }

    @Override
    public List<CustomerExcelVO> importCustomer(MultipartFile file) {
        //客户关联客户列表返回参数
        List<CustomerExcelVO> importList = new ArrayList<>();
        //错误数量
        AtomicInteger failureNum = new AtomicInteger();
        //错误行
        StringBuilder failureMsg = new StringBuilder();
        //数据处理器
        try {
            // The listener hands parsed rows to importList.addAll; sheet() with no argument reads
            // only the first sheet.
            ImportDataListener<CustomerExcelVO> importDataListener = new ImportDataListener<>(null, importList::addAll);
            EasyExcelFactory.read(file.getInputStream(), CustomerExcelVO.class, importDataListener).sheet().doRead();
        } catch (IOException e) {
            // log error
            log.error("importCustomer方法执行异常: {}", e);
            // A read failure goes to Asserts.fail with the I/O message appended, before any row
            // validation takes place.
            Asserts.fail(I18nUtil.getMessage("importCustomer方法执行异常")+e.getMessage());
        }
        //存储解析数据
        List<CustomerExcelVO> excelVOArrayList = new ArrayList<>();
        verificationExcelData(importList,failureNum,failureMsg,excelVOArrayList);
        // Every row error is collected first and then reported together: with two bad rows the
        // message starts with the failure header and the count 2, followed by both row messages.
        if (failureNum.get() > 0) {
            failureMsg.insert(0, I18nUtil.getMessage("导入失败！共 ") + failureNum + I18nUtil.getMessage("条数据格式不正确，错误如下：") );
            Asserts.fail(failureNum.get() > 0,failureMsg.toString());
        }
        // Only rows that passed every check reach the caller, each with its code stripped to the
        // bare code and its name taken from master data.
        return excelVOArrayList;
    }

    private void verificationExcelData(List<CustomerExcelVO> importList, AtomicInteger failureNum, StringBuilder failureMsg, List<CustomerExcelVO> excelVOArrayList) {
        // The try wraps the whole loop, so an exception on one row also stops checking the rows
        // after it.
        try {
        for (CustomerExcelVO customerExcelVO : importList) {
            //错误行信息 以客户编码标识
            String lineMsg = "客户编码"+customerExcelVO.getSoldToCode();
            //客户编码
            if (StringUtils.isEmpty(customerExcelVO.getSoldToCode())){
                //错误数+1
                failureNum.getAndIncrement();
                String msg = "客户编码 输入为空  行" + lineMsg + " 导入失败  <br/> ";
                failureMsg.append(msg);
                continue;
            }
            //获取客户编码 [客户编码/客户名称]
            String soldToCode = customerExcelVO.getSoldToCode().split("/")[0];
            customerExcelVO.setSoldToCode(soldToCode);
            //客户查询
            CustomerVO customerVO = customerRelatedClient.queryCustomerByCode(ListUtil.of(soldToCode)).getData().get(0);
            if (customerVO == null){
                //错误数+1
                failureNum.getAndIncrement();
                String msg = "客户编码 输入错误  行" + lineMsg + " 导入失败  <br/> ";
                failureMsg.append(msg);
                continue;
            }
            //客户名称直接取中台维护的
            customerExcelVO.setSoldToName(customerVO.getSoldToLocalName());
            //数据校验
            //是否关联客户
            if (StringUtils.isNotEmpty(customerExcelVO.getMainCustomer()) && !ListUtil.of(YesOrNo.NO.getCode(),YesOrNo.YES.getCode()).contains(customerExcelVO.getMainCustomer())){
                //错误数+1
                failureNum.getAndIncrement();
                String msg = "是否关联客户 输入错误  行" + lineMsg + " 导入失败  <br/> ";
                failureMsg.append(msg);
                continue;
            }
            //数据忽略
            if (StringUtils.isEmpty(customerExcelVO.getMainCustomer())){
                //是否为主客户默认为否
                customerExcelVO.setMainCustomer(YesOrNo.NO.getCode());
            }
            //数据组装
            excelVOArrayList.add(customerExcelVO);
        }
        }catch (Exception e){
            // Any exception is logged and counted as a failure, so the whole import is rejected.
            log.error("导入异常: {}", e);
            failureNum.getAndIncrement();
            failureMsg.append("导入异常 ").append(e.getMessage()).append(" <br/> ");
        }
    }

    @Override
    public void exportCustomer(HttpServletResponse response, List<CustomerExcelVO> customerList) {
        //需要导出的数据
        List<CustomerExcelVO> customerDataList = new ArrayList<>();
        //如果列表不为空则显示添加下拉列表
        if (!CollectionUtils.isEmpty(customerList)){
            // Each passed-in object is changed in place: soldToCode becomes "code/name" so it
            // matches the drop-down entries built in exportExcel and can be split again on import.
            customerList.forEach(customerExcelVO -> {
                //客户编码/客户名称
                customerExcelVO.setSoldToCode(customerExcelVO.getSoldToCode()+"/"+customerExcelVO.getSoldToName());
                customerDataList.add(customerExcelVO);
            });
        }
        // With a null or empty list the template is still written, with its drop-downs but no data
        // rows.
        exportExcel(response,customerDataList);
    }

    private void exportExcel(HttpServletResponse response, List<CustomerExcelVO> customerDataList) {
        // The streams are declared outside the try so the finally block can close them whatever
        // path the try takes.
        InputStream templateInputStream = null;
        ExcelWriter excelWriter = null;
        WriteSheet customerWriter = null;
        ServletOutputStream outputStream = null;
        //返回参数
        try {
            //模版输出流
            templateInputStream = new ClassPathResource("template/范围限定-客户关联客户导入目标.xlsx").getInputStream();
            //excel输出对象
            outputStream = response.getOutputStream();
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode("范围限定-客户关联客户模板.xlsx"));
            response.setContentType("application/vnd.ms-excel;charset=UTF-8");
            response.setCharacterEncoding("utf-8");
            //写入excel
            excelWriter = EasyExcelFactory.write(outputStream).withTemplate(templateInputStream).build();
            //客户列表
            List<CommonVO> customerData = FeignUtil.data(customerRelatedClient.metadata());
            // Customer drop-down entries use the same "code/name" form that exportCustomer writes
            // and verificationExcelData splits.
            List<NameCascadeBO> customerList = customerData.stream()
                    .map(cover -> new NameCascadeBO(cover.getCode()+"/"+cover.getName().toString(), null))
                    .collect(Collectors.toList());
            //是否列表
            List<NameCascadeBO> yesOrNoList = ListUtil.of(
                    new NameCascadeBO(YesOrNo.YES.getCode(), null),
                    new NameCascadeBO(YesOrNo.NO.getCode(), null));
            // Two drop-down definitions, both starting at row index 1 with rowNum 3000: customers
            // at column index 1 and the yes/no codes at column index 2.
            CascadeWriteHandler customerWriteHandler1 = new CascadeWriteHandler(ListUtil.of(
                    CascadeCellBO.builder().rowIndex(1).colIndex(1).rowNum(3000).nameCascadeList(customerList).build(),
                    CascadeCellBO.builder().rowIndex(1).colIndex(2).rowNum(3000).nameCascadeList(yesOrNoList).build()
            ));
            // The cascade handler is registered on this sheet, so its drop-downs apply to the
            // sheet that the fill below writes.
            customerWriter = EasyExcelFactory.writerSheet("范围限定-客户关联客户导入目标").registerWriteHandler(customerWriteHandler1).build();
            //写入excel
            excelWriter.fill(customerDataList, customerWriter);
            // finish is what writes the completed workbook to the response stream.
            excelWriter.finish();
        } catch (Exception e) {
            // Errors are only logged, not rethrown, so the caller sees no exception and the client
            // may receive an incomplete file.
            log.error("范围限定-客户关联客户目标模板失败",e);
        }finally {
            // closeQuietly ignores close errors and accepts null, which covers a try that failed
            // before either stream was opened.
            IOUtils.closeQuietly(templateInputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }
}
