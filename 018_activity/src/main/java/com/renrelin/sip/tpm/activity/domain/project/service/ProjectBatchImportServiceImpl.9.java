package com.renrelin.sip.tpm.activity.domain.project.service;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.builder.ExcelWriterSheetBuilder;
import com.renrelin.excel.config.Constants;
import com.renrelin.excel.data.HeaderObj;
import com.renrelin.excel.data.SheetData;
import com.renrelin.excel.write.ErrorMsgWriteHandler;
import com.renrelin.sip.base.service.TokenService;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.client.PaymentRelatedClient;
import com.renrelin.sip.dataCenter.dto.AccountGroupDataQueryDTO;
import com.renrelin.sip.dataCenter.dto.CustomerQueryDTO;
import com.renrelin.sip.dataCenter.dto.DcPaymentDto;
import com.renrelin.sip.dataCenter.dto.HierarchyQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.dto.SeriesQueryDTO;
import com.renrelin.sip.dataCenter.enums.MaterialTagEnum;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.ActivityMetadataVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.AttachmentFileVO;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityImportLog;
import com.renrelin.sip.tpm.activity.domain.activity.excel.component.SseEmitterManager;
import com.renrelin.sip.tpm.activity.domain.activity.excel.data.ExcelMessageObj;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityImportLogServiceImpl;
import com.renrelin.sip.tpm.activity.enums.ProjectImportSheetEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectBatchImportResultVO;
import com.renrelin.sip.tpm.budget.vo.BudgetPageTitleVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.RedisUtils;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
public class ProjectBatchImportServiceImpl implements TokenService {

    @Resource
    private DictUtil dictUtil;
    @Resource
    private SysClient sysClient;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private MaterialRelatedClient materialRelatedClient;
    @Resource
    private MaterialSeriesClient materialSeriesClient;
    @Resource
    private PaymentRelatedClient paymentRelatedClient;
    @Resource
    private SseEmitterManager sseEmitterManager;

    @Resource
    private ActivityImportLogServiceImpl activityImportLogServiceImpl;
    @Resource
    private RedisUtils redisUtils;

    /**
     * An empty or null list counts as valid. A null element throws NullPointerException from
     * trim() rather than returning false.
     */
    private boolean isLongValue(List<String> materialSeriesRange) {
        if (CollUtil.isEmpty(materialSeriesRange)) {
            return true;
        }
        return materialSeriesRange.stream().allMatch(s -> {
            try {
                Long.parseLong(s.trim());
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        });
    }

    /**
     * Both bounds are inclusive. If startDate is after endDate, only dates equal to one of the
     * bounds match.
     */
    public static boolean isDateInRange(LocalDate dateToCheck, LocalDate startDate, LocalDate endDate) {
        return dateToCheck.isEqual(startDate) || dateToCheck.isEqual(endDate) ||
                (dateToCheck.isAfter(startDate) && dateToCheck.isBefore(endDate));
    }

    public static List<Integer> getMonthsBetween(LocalDate startDate, LocalDate endDate) {
        List<Integer> months = new ArrayList<>();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMM");
        LocalDate currentDate = startDate.withDayOfMonth(1);
        // 遍历日期范围
        while (currentDate.isBefore(endDate) || currentDate.equals(endDate)) {
            // 格式化当前月份
            String formattedMonth = currentDate.format(formatter);
            // 将格式化后的日期添加到结果列表
            months.add(Integer.parseInt(formattedMonth));
            // 移到下一个月
            currentDate = currentDate.plusMonths(1);
        }
        return months;
    }

    public static String convertToMonthFormat(Integer yearMonth) {
        // 从yyyyMM格式中提取月份
        int month = yearMonth % 100;
        // 转换成M1到M12格式
        return "M" + month;
    }

    /**
     * 设置维度字段
     */
    private void setDimensionFields(String field,
                                    Consumer<String> setCode,
                                    Consumer<String> setName) {
        if (StringUtils.isNotBlank(field)) {
            // The field is split on CODE_NAME_SEPARATOR, which is treated as a regex by
            // String.split. The first part is the code and the rest is rejoined as the name, so a
            // name that contains the separator survives. For example "A1<sep>x<sep>y" gives code
            // "A1" and name "x<sep>y".
            String[] parts = field.split(Constants.CODE_NAME_SEPARATOR);
            if (parts.length >= 2) {
                setCode.accept(parts[0]);
                // setName may be null when only the code is needed.
                if(setName!=null){
                    setName.accept(String.join(Constants.CODE_NAME_SEPARATOR,
                            Arrays.copyOfRange(parts, 1, parts.length)));
                }
            } else {
                setCode.accept(parts[0]);
                if(setName!=null){
                    setName.accept("");
                }
            }
        } else if (field != null && StringUtils.equals(field, "")) {
            setCode.accept("");
            if(setName!=null){
                setName.accept("");
            }
        }
    }


    /**
     * Acts only when at least one row has messages. Then it uploads an annotated copy of the file,
     * records the error text and file URL on the log, sets a failed result and inserts the log.
     * With no errors, resultVo and the log are left untouched and nothing is inserted.
     */
    private void toDealErrVo(MultipartFile file, List<? extends ExcelMessageObj> list,
                             AtomicReference<ProjectBatchImportResultVO> resultVo, SheetData applySheetData, ActivityImportLog activityImportLog) {
        List<? extends ExcelMessageObj> errorList = list.stream().filter(item -> CollUtil.isNotEmpty(item.getMessageList())).collect(Collectors.toList());
        String errMsg = errorList.stream()
                .map(item -> MessageFormat.format(I18nUtil.getMessage("第{0}行:"), item.getRowIndex() + 1) + CollUtil.join(item.getMessageList(), "、"))
                .collect(Collectors.joining("；"));
        if (StringUtils.isNotBlank(errMsg)) {
            MultipartFile multipartFile = writeErrorMsgToErrMsg(list, applySheetData, file);
            // Only the first uploaded attachment is used; both its URL and its id come from that
            // entry.
            AttachmentFileVO fileVO = uploadFile(multipartFile).get(0);
            activityImportLog.setErrorMsg(errMsg);
            activityImportLog.setExcelErrorUrl(fileVO.getFileUrl());
            //错误信息，Map<行号，List<错误信息>>
            Map<Integer, List<String>> collect = errorList.stream()
                    .collect(Collectors.toMap(item -> item.getRowIndex() + 1, ExcelMessageObj::getMessageList,
                            (v1, v2) -> {
                                v1.addAll(v2);
                                return v1;
                            }));
            resultVo.set(new ProjectBatchImportResultVO(Boolean.FALSE, null, fileVO.getId(), null, "上传失败!", collect));
            activityImportLogServiceImpl.insert(activityImportLog);
        }
    }

    /**
     * Rebuilds the uploaded workbook in memory and returns it as a new file named after the
     * original with "-错误信息" before the extension. Any failure is logged and rethrown as a
     * RuntimeException, so the caller gets no partial file.
     */
    private MultipartFile writeErrorMsgToErrMsg(List<? extends ExcelMessageObj> importDataList, SheetData applySheetData, MultipartFile file) {
        // 使用 try-with-resources 来确保资源被正确释放
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
             InputStream inputStream = file.getInputStream();
             ExcelWriter excelWriter = EasyExcel.write(outputStream)
                     .withTemplate(inputStream)
                     .inMemory(true)
                     .build()) {
            List<String> errorMessages = importDataList.stream()
                    .filter(Objects::nonNull)
                    .map(item -> String.join("、", Optional.ofNullable(item.getMessageList())
                            .orElse(Collections.emptyList())))
                    .collect(Collectors.toList());

            // 配置写入参数
            ExcelWriterSheetBuilder excelWriterSheetBuilder = EasyExcel.writerSheet(applySheetData.getSheetName())
                    .registerWriteHandler(new ErrorMsgWriteHandler(applySheetData, errorMessages))
                    .useDefaultStyle(false);

            // 执行写入操作
            excelWriter.fill(new ArrayList<>(), excelWriterSheetBuilder.build());
            excelWriter.finish();
            
            // 创建新的文件名（添加"-错误信息"标识）
            int dotIndex = Objects.requireNonNull(file.getOriginalFilename()).lastIndexOf(".");
            // Both name parts read getOriginalFilename() again; the requireNonNull above only
            // guards the first call. Without a dot the whole name is kept and the extension is
            // empty, so "plan.xlsx" becomes "plan-错误信息.xlsx" and "plan" becomes "plan-错误信息".
            String baseName = dotIndex != -1 ? file.getOriginalFilename().substring(0, dotIndex) : file.getOriginalFilename();
            String extension = dotIndex != -1 ? file.getOriginalFilename().substring(dotIndex) : "";
            String newFilename = baseName + "-错误信息" + extension;
            
            // 将 ByteArrayOutputStream 转换为 MultipartFile
            return new MockMultipartFile(
                newFilename, 
                newFilename,
                file.getContentType(),
                new ByteArrayInputStream(outputStream.toByteArray())
            );
        } catch (Exception e) {
            log.error("写出错误文件异常, 文件名: {}, 错误: {}", file.getOriginalFilename(), e.getMessage(), e);
            throw new RuntimeException("生成错误文件失败", e);
        }
    }

    public Boolean updateBatchImportWarnFlag(String uploadVersionCode,Boolean operation ) {
        // Fails when no subscription exists for this code, so the flag is written to Redis only
        // while an import stream is still open.
        Asserts.fail(!sseEmitterManager.checkSubscribe(uploadVersionCode),"请求已超时,请重新上传!");
        if (Boolean.TRUE.equals(operation)) {
            redisUtils.set(uploadVersionCode,String.valueOf(Boolean.TRUE));
        } else {
            redisUtils.set(uploadVersionCode,String.valueOf(Boolean.FALSE));
        }

        return Boolean.TRUE;
    }

    /**
     * 取消方案批量导入
     */
    public Boolean cancelProjectImport(String uploadVersionCode) {
        log.debug("用户取消方案批量导入: {}", uploadVersionCode);
        // Ending the emitter for this code is the only cancellation step taken here.
        sseEmitterManager.complete(uploadVersionCode, null);
        return Boolean.TRUE;
    }
    private List<HeaderObj> getBudgetHeaderObjList(List<BudgetPageTitleVO> titleList) {

        List<HeaderObj> headerObjList = new ArrayList<>();
        // sortId gives the column order: the two fixed leading columns, then the title columns,
        // then the two hidden, locked dimension map columns last.
        AtomicInteger sortId = new AtomicInteger();
        headerObjList.add(HeaderObj.builder().objectField("budgetCode").code("budgetCode").name("预算编码").width(15).sortId(sortId.getAndIncrement()).fixed(false).hidden(false).locked(false).isRequired(false).dataFormat("@").build());
        headerObjList.add(HeaderObj.builder().objectField("businessZoneName").code("businessZoneName").name("业务单元").width(15).sortId(sortId.getAndIncrement()).fixed(false).hidden(false).locked(false).isRequired(false).dataFormat("@").build());
        titleList.forEach(budgetPageTitleVO -> {
            // A title with children is flattened into one column per child, named parent key,
            // separator, then child title, and formatted as an amount. The parent gets no column
            // of its own.
            if (CollUtil.isNotEmpty(budgetPageTitleVO.getChildren())) {
                budgetPageTitleVO.getChildren().forEach(child -> {
                    HeaderObj budgetHeader = HeaderObj.builder().objectField(child.getKey()).code(child.getKey()).name(budgetPageTitleVO.getKey() + Constants.TITLE_SEPARATOR + child.getTitle()).width(15).sortId(sortId.getAndIncrement()).fixed(false).hidden(false).locked(false).isRequired(false).dataFormat("#,##0.00").build();
                    headerObjList.add(budgetHeader);
                });
            } else {
                HeaderObj budgetHeader = HeaderObj.builder().objectField(budgetPageTitleVO.getKey()).code(budgetPageTitleVO.getKey()).name(budgetPageTitleVO.getTitle()).width(15).sortId(sortId.getAndIncrement()).fixed(false).hidden(false).locked(false).isRequired(false).dataFormat("@").build();
                headerObjList.add(budgetHeader);
            }
        });
        headerObjList.add(HeaderObj.builder().objectField("controlDimensionIdMap").code("controlDimensionIdMap").name("管控维度").width(15).sortId(sortId.getAndIncrement()).fixed(false).hidden(true).locked(true).isRequired(false).dataFormat("@").build());
        headerObjList.add(HeaderObj.builder().objectField("allocationDimensionIdMap").code("allocationDimensionIdMap").name("分配维度").width(15).sortId(sortId.getAndIncrement()).fixed(false).hidden(true).locked(true).isRequired(false).dataFormat("@").build());
        return headerObjList;
    }

    private void setSheetDataList(List<SheetData> sheetDataList, ProjectImportSheetEnum sheetData, Map<String, String> retailAttributeMap) {
        // Writes one row per map entry, key then value, into the enum's first sheet name.
        sheetDataList.add(getSheetData(sheetData.getSheetNameList().get(0), List.of("编码", "名称")
                , retailAttributeMap.entrySet().stream()
                        .map(item -> {
                            List<Object> objects = new ArrayList<>();
                            objects.add(item.getKey());
                            objects.add(item.getValue());
                            return objects;
                        }).collect(Collectors.toList())));
    }

    /**
     * 获取付款条件数据
     */
    private List<DcPaymentDto> getDcPaymentDtos(List<String> paymentCodes) {
        DcPaymentDto dcPaymentDto = new DcPaymentDto();
        dcPaymentDto.nonPagination();
        dcPaymentDto.setPaymentCodes(paymentCodes);
        return FeignUtil.data(paymentRelatedClient.query(dcPaymentDto));
    }

    /**
     * 获取客户
     */
    private List<CustomerVO> getSoldToData(List<String> soldCodes) {
        // Customers are limited to the user's hierarchy chain codes under function code "1902".
        // With no chain codes, no remote query is made and the result is empty.
        List<String> hierarchyChainCodes = sysClient.getHierarchyChainCodes(List.of("1902"), getTokenUser().getUserId()).getData();
        if (CollUtil.isEmpty(hierarchyChainCodes)) {
            return Collections.emptyList();
        }
        CustomerQueryDTO customerQueryDTO = new CustomerQueryDTO();
        customerQueryDTO.setSoldToCodeList(soldCodes);
        customerQueryDTO.setStatus(BaseStatus.ENABLED);
        customerQueryDTO.setHierarchyChainCodes(hierarchyChainCodes);
        customerQueryDTO.nonPagination();
        return FeignUtil.data(customerRelatedClient.queryCustomer(customerQueryDTO));
    }

    /**
     * 获取会计组数据
     */
    private List<ActivityMetadataVO> getAccountGroupData(List<String> codes) {
        AccountGroupDataQueryDTO dto = new AccountGroupDataQueryDTO();
        // With no codes, the filter is left unset on the query object.
        if (CollUtil.isNotEmpty(codes)) {
            dto.setAccountGroupCodes(codes);
        }

        return FeignUtil.data(customerRelatedClient.accountGroupData(dto));
    }

    /**
     * 获取商品系列Sheet页
     */
    public SheetData getMaterialSeriesSheet(List<MaterialSeriesVO> materialSeries,
                                            ProjectImportSheetEnum sheetEnum) {

        List<List<Object>> contentList = new ArrayList<>();
        // Header columns come from the dictionary entries in map iteration order, skipping key
        // "-1", with two columns per level.
        List<String> materialSeriesLevel = dictUtil.getValueNameMap("level_material_series").entrySet().stream()
                .filter(item -> !"-1".equals(item.getKey()))
                .map(item -> List.of(item.getValue() + "编码", item.getValue() + "名称")).flatMap(Collection::stream)
                .collect(Collectors.toList());
        if (CollUtil.isNotEmpty(materialSeries)) {

            // Duplicate codes keep the first entry met, so parent lookups resolve to that one.
            Map<String, MaterialSeriesVO> materialSeriesMap = materialSeries.stream().collect(Collectors.toMap(MaterialSeriesVO::getCode, Function.identity(), (v1, v2) -> v1));

            // Only series at the deepest level present become rows. A branch that ends higher up
            // gets no row of its own. This stream assumes getLevel never returns null.
            int maxLevel = materialSeries.stream()
                    .mapToInt(MaterialSeriesVO::getLevel)
                    .max()
                    .orElse(1);
            Function<MaterialSeriesVO, List<Object>> getMaterialSeriesPath = vo -> {
                List<Object> path = new ArrayList<>();
                MaterialSeriesVO current = vo;
                // The walk goes up through parent codes and stops at level 0 or when a parent code
                // is not in the map. Level-0 nodes are never added, so paths start at level 1.
                while (current != null && !ObjectUtil.equals(current.getLevel(), 0)) {
                    path.add(current.getName());
                    // The path is built leaf first, name before code, so reversing it gives code,
                    // name pairs from the top level down. This matches the column order "…编码",
                    // "…名称" in the header.
                    path.add(current.getCode());
                    current = materialSeriesMap.get(current.getParentCode());
                }
                return path;
            };
            materialSeries.stream()
                    .filter(item -> item.getLevel() == maxLevel)
                    .forEach(item -> {
                        List<Object> hierarchyPath = getMaterialSeriesPath.apply(item);
                        contentList.add(ListUtil.reverse(hierarchyPath)); // 反转后再添加
                    });
        }

        // distinct() drops repeated paths. Rows shorter than the header leave trailing columns
        // empty.
        return getSheetData(sheetEnum.getSheetNameList().get(0), materialSeriesLevel, contentList.stream().distinct().collect(Collectors.toList()));

    }

    /**
     * 获取商品标签Sheet页
     */
    public SheetData getMaterialTagSheet(MaterialTagScopeVO materialTag, ProjectImportSheetEnum sheetEnum) {
        List<List<Object>> contentList = new ArrayList<>();
        if (CollUtil.isNotEmpty(materialTag.getCompanyTagList())) {
            contentList.addAll(materialTag.getCompanyTagList().stream()
                    .map(item -> {
                        List<Object> objects = new ArrayList<>();
                        objects.add(MaterialTagEnum.COMPANY_TAG.name);
                        objects.add(item.getId() + Constants.CODE_NAME_SEPARATOR + item.getTagName());
                        return objects;
                    }).collect(Collectors.toList()));
        }
        if (CollUtil.isNotEmpty(materialTag.getPersonalTagList())) {
            contentList.addAll(materialTag.getPersonalTagList().stream()
                    .map(item -> {
                        List<Object> objects = new ArrayList<>();
                        objects.add(MaterialTagEnum.PERSONAL_TAG.name);
                        objects.add(item.getId() + Constants.CODE_NAME_SEPARATOR + item.getTagName());
                        return objects;
                    }).collect(Collectors.toList()));
        }

        // Tag rows go to the second sheet name of the enum, company tags before personal tags.
        // Each tag is written as id, separator, name, so it can be split back by
        // setDimensionFields.
        return getSheetData(sheetEnum.getSheetNameList().get(1), List.of("标签类型", "标签名称"), contentList);

    }

    /**
     * 获取商品数据
     */
    private List<MaterialVO> getMaterialData() {
        MaterialQueryDTO materialQueryDTO = new MaterialQueryDTO();
        materialQueryDTO.nonPagination();
        materialQueryDTO.setStatus(BaseStatus.ENABLED);
        return FeignUtil.data(materialRelatedClient.materialList(materialQueryDTO)).getDatas();
    }

    /**
     * 获取商品标签
     */
    private MaterialTagScopeVO getMaterialTag() {
        MaterialTagScopeDTO materialTagScopeDTO = new MaterialTagScopeDTO();
        return FeignUtil.data(materialRelatedClient.selectMaterialTagScope(materialTagScopeDTO));
    }

    /**
     * 获取商品系列数据
     */
    private List<MaterialSeriesVO> getMaterialSeries() {
        SeriesQueryDTO seriesQueryDTO = new SeriesQueryDTO();
        return FeignUtil.data(materialSeriesClient.query(seriesQueryDTO));
    }

    /**
     * 获取组织层级数据
     */
    private List<HierarchyVO> getHierarchyData(List<String> hierarchyCodes, Boolean isAuth) {
        HierarchyQueryDTO hierarchyQueryDTO = new HierarchyQueryDTO();
        hierarchyQueryDTO.setIsChainOrder(Boolean.TRUE);
        hierarchyQueryDTO.setHierarchyCodes(hierarchyCodes);
        List<HierarchyVO> data = FeignUtil.data(customerRelatedClient.queryHierarchyList(hierarchyQueryDTO));
        if (Boolean.TRUE.equals(isAuth)) {
            // When isAuth is true, results are narrowed to department codes the user holds for
            // function "1902". A hierarchy not in that list is dropped even if it was requested.
            List<String> hierarchyAuthCodes = FeignUtil.data(sysClient.getDeptCodesFromUserByFuncCodes(Collections.singletonList("1902"), getTokenUser().getUserId(), null));
            return data.stream().filter(item -> hierarchyAuthCodes.contains(item.getHierarchyCode())).collect(Collectors.toList());
        } else {
            return data;
        }
    }


}
