/*
 * Manages manual accrual records. Paged listing and the full export share the mapper's pageList
 * query. Template download, import and send all work on the current accrual financial period from
 * getAccrualFinancialPeriod. Import reads an Excel sheet, checks every row against that period,
 * fills in data from the customer, expense and material clients, then replaces that period's rows.
 * Sending moves the period's not-sent rows to sent-success, and deletion by id is refused once any
 * selected row has left the not-sent status.
 */
package com.renrelin.sip.tpm.activity.domain.manualAccrual.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.metadata.Head;
import com.alibaba.excel.write.handler.WriteHandler;
import com.alibaba.excel.write.metadata.style.WriteCellStyle;
import com.alibaba.excel.write.metadata.style.WriteFont;
import com.alibaba.excel.write.style.AbstractVerticalCellStyleStrategy;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.common.listener.ImportDataListener;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.dto.CustomerQueryDTO;
import com.renrelin.sip.dataCenter.vo.ActivityMaterialVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.enums.BusinessCodeEnum;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.entity.ActivityFinancialPeriodSetting;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.repository.ActivityFinancialPeriodSettingMapper;
import com.renrelin.sip.tpm.activity.domain.manualAccrual.entity.ManualAccrual;
import com.renrelin.sip.tpm.activity.domain.manualAccrual.repository.ManualAccrualMapper;
import com.renrelin.sip.tpm.activity.domain.manualAccrual.transition.ManualAccrualTransition;
import com.renrelin.sip.tpm.activity.dto.ManualAccrualDTO;
import com.renrelin.sip.tpm.activity.dto.query.ManualAccrualQuery;
import com.renrelin.sip.tpm.activity.enums.ManualAccrualStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ManualAccrualVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.MybatisPlusUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ManualAccrualServiceImpl extends MyBaseService<ManualAccrualMapper, ManualAccrual> implements ManualAccrualService {

    /**
     * Read only by getAccrualFinancialPeriod, which decides the period used for the template
     * dropdown, import checks and sending.
     */
    @Resource
    private ActivityFinancialPeriodSettingMapper settingMapper;

    @Resource
    private CustomerRelatedClient customerRelatedClient;

    /**
     * Level-3 expense subjects from this client feed both the template dropdown and the import
     * lookup, formatted the same way as "code/name".
     */
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;

    @Resource
    private MaterialRelatedClient materialRelatedClient;

    @Override
    public IPage<ManualAccrualVO> pageList(ManualAccrualQuery dto) {
        // startPage builds the page from the query's paging fields; export reuses this same mapper
        // query after switching paging off.
        Page<ManualAccrualVO> page = MybatisPlusUtil.startPage(dto);
        IPage<ManualAccrualVO> pageList = baseMapper.pageList(page, dto);
        // Status codes from the query are turned into display names before the page is returned.
        pageList.getRecords().forEach(wvo -> wvo.setStatusName(ManualAccrualStatusEnum.getMessageByCode(wvo.getStatus())));
        return pageList;
    }

    @Override
    public void excelTemplateDownload(HttpServletResponse response) {
        //查询预提财务月
        Integer accrualFinancialPeriod = getAccrualFinancialPeriod();
        List<WriteHandler> strategyList = new ArrayList<>();
        //设置标题字体和颜色
        strategyList.add(new AbstractVerticalCellStyleStrategy() {
            @Override
            protected WriteCellStyle headCellStyle(Head head) {
                WriteCellStyle headWriteCellStyle = new WriteCellStyle();
                WriteFont headWriteFont = new WriteFont();
                headWriteFont.setFontName("宋体");
                headWriteFont.setFontHeightInPoints((short) 14);
                headWriteCellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
                // 红色
                List<Integer> redList = Arrays.asList(0,1,3,6,7,9,10,11,12);
                if(redList.contains(head.getColumnIndex())){
                    headWriteFont.setColor((short) 10);
                }else {
                    // 默认颜色
                    headWriteFont.setColor((short) 32767);
                }
                headWriteCellStyle.setHorizontalAlignment(HorizontalAlignment.CENTER);
                headWriteCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
                headWriteCellStyle.setWriteFont(headWriteFont);
                return headWriteCellStyle;
            }
        });
        // Keys are zero-based template column indexes: column 0 gets a dropdown holding the
        // current period and column 6 the expense list.
        Map<Integer, List<String>> selectMap = new HashMap<>();
        CustomerQueryDTO customerQueryDTO = new CustomerQueryDTO();
        customerQueryDTO.setSupplyType("Indirect");
        //预提财务月下拉
        List<String> financialMonth = new ArrayList<>();
        // Only the current period is offered, which matches checkExcelData rejecting any other
        // month.
        financialMonth.add(accrualFinancialPeriod.toString());
        selectMap.put(0, financialMonth);
        //费用科目下拉
        List<String> expenseName = expenseRelatedClient.getExpenseByLevel(3).getData().stream().map(item -> item.getExpenseCode()+"/"+item.getExpenseName()).collect(Collectors.toList());
        selectMap.put(6, expenseName);
        //导出下拉框
        EasyExcelExportUtils.export("手工预提模板", EasyExcelExportUtils.formatHead(ManualAccrualDTO.class), Collections.emptyList() , response,strategyList,selectMap);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean importManualAccrualData(MultipartFile file) {
        List<ManualAccrualDTO> importList = new ArrayList<>();
        // The user is captured once here for setOperationUser, while setApplyUser below calls
        // getTokenUser again for each row.
        TokenUser tokenUser = getTokenUser();
        try {
            // The listener passes parsed rows to importList.addAll, so the whole sheet is
            // collected before any validation below.
            ImportDataListener<ManualAccrualDTO> importDataListener = new ImportDataListener<>(ManualAccrualDTO.class, importList::addAll);
            EasyExcel.read(file.getInputStream(), ManualAccrualDTO.class, importDataListener).sheet().doRead();
        } catch (IOException e) {
            // A read failure is logged and aborts the import before any rows are touched.
            log.error(e.getMessage());
            throw new RuntimeException(e);
        }
        //查询预提财务月
        Integer accrualFinancialPeriod = getAccrualFinancialPeriod();
        // Validation stops the import at the first bad row, before any remote lookup or database
        // write.
        checkExcelData(importList, accrualFinancialPeriod);
        // Distinct codes let one batch call fetch every customer the sheet mentions.
        List<String> customerCodes = importList.stream().map(ManualAccrualDTO::getCustomerCode).distinct().collect(Collectors.toList());
        //查询数据中全部客户的数据
        Map<String, CustomerVO> customerVOMap = customerRelatedClient.queryCustomerByCode(customerCodes).getData().stream().collect(Collectors.toMap(CustomerVO::getSoldToCode, Function.identity()));
        // Keys use the same "code/name" text as the template dropdown, so an imported expense cell
        // must equal that text exactly, e.g. "A01/Sample".
        Map<String,ExpenseVO> expenseVOMap = expenseRelatedClient.getExpenseByLevel(3).getData().stream().collect(Collectors.toMap(item->item.getExpenseCode()+"/"+item.getExpenseName(), Function.identity()));
        List<ManualAccrual> entityList = importList.stream().map(manualAccrualDTO -> {
            ManualAccrual manualAccrual = ManualAccrualTransition.toEntity(manualAccrualDTO);
            //物料处理
            if(StringUtils.isNotBlank(manualAccrualDTO.getMateriel())){
                // Codes are split on commas with no trimming, so "M1, M2" looks up " M2", and
                // "M1,,M2" looks up an empty code; either one fails the check below.
                String[] splits = manualAccrualDTO.getMateriel().split(",");
                // One material lookup is made per row, so codes repeated across rows are fetched
                // again.
                List<ActivityMaterialVO> activityMaterialList = materialRelatedClient.getMaterialData(null,null,null, Arrays.asList(splits),null).getData();
                Map<String,ActivityMaterialVO> activityMaterialMap = activityMaterialList.stream().collect(Collectors.toMap(ActivityMaterialVO::getMaterialCode,Function.identity()));
                List<String> strings = new ArrayList<>();
                for (String split : splits) {
                    // Every code must exist. Names are collected in the same order as the codes,
                    // so the stored code list and name list line up position by position.
                    Asserts.fail(!activityMaterialMap.containsKey(split), MessageFormat.format(I18nUtil.getMessage("产品编码{0}不存在"),split));
                    strings.add(activityMaterialMap.get(split).getMaterialName());
                }
                manualAccrual.setMaterialCode(manualAccrualDTO.getMateriel());
                manualAccrual.setMaterialName(String.join(",",strings));
            }
            //解析活动起止日期
            manualAccrual.setActivityEndDate(DateUtil.parse(manualAccrualDTO.getActivityEndDate(),"yyyy-MM-dd").toLocalDateTime().toLocalDate());
            manualAccrual.setActivityStartDate(DateUtil.parse(manualAccrualDTO.getActivityStartDate(),"yyyy-MM-dd").toLocalDateTime().toLocalDate());
            //自动生成手工提单号
            Date date = null;
            try {
                // The period integer, e.g. 202112, is parsed with the pattern yyyyMM into a date
                // for the code generator; this happens again for every row.
                date = new SimpleDateFormat("yyyyMM").parse(String.valueOf(accrualFinancialPeriod));
            }catch (ParseException e){
                throw new RuntimeException(e);
            }
            // Each row gets its own generated code based on the period date.
            manualAccrual.setAccrualCode(BusinessCodeGenerator.generateCode(BusinessCodeEnum.MANUAL_ACCRUAL,date,""));
            CustomerVO customerVO = customerVOMap.get(manualAccrualDTO.getCustomerCode());
            // A customer code missing from the batch result fails the import, and the transaction
            // rolls back any work done so far.
            Asserts.fail(customerVO == null, MessageFormat.format(I18nUtil.getMessage("客户编码{0}不存在"), manualAccrualDTO.getCustomerCode()));
            manualAccrual.setCustomerName(customerVO.getSoldToLocalName());
            // Only the first hierarchy code is kept; a null or empty list stores an empty string.
            manualAccrual.setHierarchyCode(CollUtil.isEmpty(customerVO.getHierarchyCodes()) ? "" : customerVO.getHierarchyCodes().get(0));
            Asserts.fail(!expenseVOMap.containsKey(manualAccrualDTO.getExpenseName()), MessageFormat.format(I18nUtil.getMessage("费用科目名称{0}不存在"),manualAccrualDTO.getExpenseName()));
            manualAccrual.setExpenseCode(expenseVOMap.get(manualAccrualDTO.getExpenseName()).getExpenseCode());
            manualAccrual.setApplyUser(getTokenUser().getUserName());
            manualAccrual.setApplyTime(LocalDateTime.now());
            manualAccrual.setOperationUser(tokenUser,true);
            // Rows start as not sent, which keeps them deletable through logicDelete and eligible
            // for sentManualAccrual.
            manualAccrual.setStatus(ManualAccrualStatusEnum.NOT_SENT.getCode());
            // Tenant id is fixed to 1 and the deleted flag to 0 for every imported row.
            manualAccrual.setTenantId(1L);
            manualAccrual.setDeleted(0);
            return manualAccrual;
        }).collect(Collectors.toList());
        // Rows of the period are deleted only after every row has been validated and mapped, so a
        // failing row leaves the earlier data in place. Delete and insert run in one transaction.
        baseMapper.deleteAll(accrualFinancialPeriod);
        return baseMapper.insertManualByExcel(entityList);
    }

    @Override
    public Boolean logicDelete(List<Long> ids) {
        // The selected rows are loaded first so each can be checked. One row outside not-sent
        // status fails the whole call before anything is deleted.
        List<ManualAccrual> manualAccruals = baseMapper.selectList(Wrappers.<ManualAccrual>lambdaQuery().in(ManualAccrual::getId, ids));
        manualAccruals.forEach(s->
            Asserts.fail(!ObjectUtil.equal(s.getStatus(),ManualAccrualStatusEnum.NOT_SENT.getCode()),"该状态无法删除"));
        // Returns true when at least one row was deleted; ids not found in the table simply add
        // nothing to the count.
        return baseMapper.deleteBatchIds(ids)>0;
    }

    @Override
    public Boolean sentManualAccrual() {
        //获取当前预提财务月
        Integer accrualFinancialPeriod = getAccrualFinancialPeriod();
        // All rows of the current period are loaded only to test whether any exist; the update
        // below filters again.
        List<ManualAccrual> manualAccruals = baseMapper.selectList(Wrappers.<ManualAccrual>lambdaQuery().eq(ManualAccrual::getFinancialMonth,accrualFinancialPeriod));
        if(ObjectUtil.isNotEmpty(manualAccruals)){
            // Only the period's not-sent rows change, all stamped with one send time. If every row
            // was already sent, zero rows match and false is returned.
            return baseMapper.update(null,Wrappers.<ManualAccrual>lambdaUpdate()
                    .eq(ManualAccrual::getFinancialMonth,accrualFinancialPeriod)
                    .eq(ManualAccrual::getStatus, ManualAccrualStatusEnum.NOT_SENT.getCode())
                    .set(ManualAccrual::getSentTime,LocalDateTime.now())
                    .set(ManualAccrual::getStatus, ManualAccrualStatusEnum.SENT_SUCCESS.getCode())
            ) > 0;
        }else {
            // On this branch the condition is always true, so an empty period fails with this
            // message.
            Asserts.fail(ObjectUtil.isEmpty(manualAccruals), "当前预提月暂无数据无法发送");
            return false;
        }
    }

    @Override
    public void export(ManualAccrualQuery dto, HttpServletResponse response) {
        // nonPagination runs before startPage, because startPage builds the page from the query's
        // paging settings.
        dto.nonPagination();
        Page<ManualAccrualVO> page = MybatisPlusUtil.startPage(dto);
        IPage<ManualAccrualVO> pageList = baseMapper.pageList(page, dto);
        List<List<Object>> rows = pageList.getRecords().stream().map(ManualAccrualTransition::toRow).collect(Collectors.toList());
        // Twenty headers whose order must match the cells produced by
        // ManualAccrualTransition.toRow, or values land under the wrong column.
        String[] strings = {"状态","系统编码","预提财务月","组织层级一","组织层级二","组织层级三","客户代码","客户名称","预提科目","费用大类","费用类别",
                "费用科目名称","物料编码","物料名称","活动预估开始时间","预提金额","申请原因","申请时间","申请人","发送时间"};
        EasyExcelExportUtils.export("手工预提", strings, rows, response);
    }

    /**
     * 导入校验
     *
     * @param importList
     */
    private void checkExcelData(List<ManualAccrualDTO> importList, Integer accrualFinancialPeriod) {
        // Rows are checked in order. A row needs customer, expense name, amount, month, GL
        // account, material, both dates and condition type, otherwise the required-field error
        // ends the import.
        importList.forEach(excelData -> {
            if (ObjectUtil.isNotEmpty(excelData.getCustomerCode()) && ObjectUtil.isNotEmpty(excelData.getExpenseName())
                    && ObjectUtil.isNotEmpty(excelData.getAccrualAmount()) &&
                    excelData.getFinancialMonth() != null && StringUtils.isNotBlank(excelData.getGlAccount())
                    && StringUtils.isNotBlank(excelData.getMateriel())
                    && excelData.getActivityStartDate() != null && excelData.getActivityEndDate() != null
                    && StringUtils.isNotBlank(excelData.getConditionType())) {
                //纠正 EXCEL文件中可能是 2022/1/21
                try{
                    // Only the start date is inspected for "/", yet both dates are rewritten; e.g.
                    // "2022/1/21" becomes "2022-1-21".
                    if(excelData.getActivityStartDate().indexOf("/") != -1){
                        excelData.setActivityStartDate(excelData.getActivityStartDate().replace("/","-"));
                        excelData.setActivityEndDate(excelData.getActivityEndDate().replace("/","-"));
                    }
                    // These parses only validate. Any exception in the try block, including from
                    // the rewrite above, becomes the single date-format error.
                    DateUtil.parse(excelData.getActivityEndDate(),"yyyy-MM-dd");
                    DateUtil.parse(excelData.getActivityStartDate(),"yyyy-MM-dd");
                }catch (Exception e){
                    Asserts.fail("时间格式错误,请检查");
                }
                // The sheet's month must equal the current accrual period from
                // getAccrualFinancialPeriod; any other value, e.g. the previous month, takes the
                // else branch.
                if (ObjectUtil.isNotEmpty(excelData.getFinancialMonth()) && ObjectUtil.equal(accrualFinancialPeriod,excelData.getFinancialMonth())) {
                        // compareTo ignores scale, so 0.00 is rejected just like 0; negative
                        // amounts pass.
                        if( excelData.getAccrualAmount().compareTo(BigDecimal.ZERO) == 0){
                            Asserts.fail(excelData.getAccrualAmount().compareTo(BigDecimal.ZERO) == 0, "预提金额不能等于0");
                        }
                } else {
                    Asserts.fail(!ObjectUtil.isNotEmpty(excelData.getFinancialMonth()) || !ObjectUtil.equal(accrualFinancialPeriod,excelData.getFinancialMonth()), "预提财务月为空或不等于月结设置");
                }
            } else {
                Asserts.fail("必填值不能为空");
            }
        });
    }

    /**
     * 获取当前预提财务月
     * @return
     */
    private Integer getAccrualFinancialPeriod() {
        // Takes the non-deleted setting with the highest business-zone bitmap. Only the accrual
        // period column is selected, so the other fields of the result stay unset.
        ActivityFinancialPeriodSetting activityFinancialPeriodSetting = settingMapper.selectOne(
                Wrappers.<ActivityFinancialPeriodSetting>lambdaQuery().
                        eq(ActivityFinancialPeriodSetting::getDeleted, 0)
                        .select(ActivityFinancialPeriodSetting::getAccrualFinancialPeriod)
                        .orderByDesc(ActivityFinancialPeriodSetting::getBusinessZoneBitmap)
                        .last("limit 1"));
        if (activityFinancialPeriodSetting == null) {
            activityFinancialPeriodSetting = new ActivityFinancialPeriodSetting();
            // Multiplying the year by 100 leaves two digits for the month, so a one-digit month
            // comes out zero-padded: year Y with month 3 gives Y*100+3, ending in 03.
            Integer dateTime = LocalDate.now().getYear() * 100 + LocalDate.now().getMonthValue();
            //大转账、预提月、活动月的默认值设置为 当前年+当前月, 如2021年12月，则为： 202112。
            activityFinancialPeriodSetting.setPaymentFinancialPeriod(dateTime);
            activityFinancialPeriodSetting.setActivityFinancialPeriod(dateTime);
            activityFinancialPeriodSetting.setAccrualFinancialPeriod(dateTime);
        }
        return activityFinancialPeriodSetting.getAccrualFinancialPeriod();
    }

    /**
     * 去掉数组里面的空值和空字符串
     *
     * @param strArray 需要去掉元素的数组
     * @return 新数组
     */
    private String[] removeArrayEmptyTextBackNewArray(String[] strArray) {
        List<String> strList = Arrays.asList(strArray);
        List<String> strListNew = new ArrayList<>();
        for (int i = 0; i < strList.size(); i++) {
            if (strList.get(i) != null && !strList.get(i).equals("")) {
                strListNew.add(strList.get(i));
            }
        }
        String[] strArrayNew = strListNew.toArray(new String[strListNew.size()]);
        return strArrayNew;
    }
}
