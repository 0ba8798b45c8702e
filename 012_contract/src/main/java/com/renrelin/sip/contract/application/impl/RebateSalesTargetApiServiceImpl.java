/*
 * Manages dealer sales targets in four flows: paged listing, full export to Excel, download of an
 * import template with dropdown lists, and Excel import. The listing and the export read target
 * rows through the mapper. They turn customer codes, material ranges and business-zone bitmaps
 * into display text by calling the customer, material and material-series clients. The import
 * reads the sheet, validates every row through a chain of helpers that share one failure counter
 * and one message builder, and reports through Asserts.fail when any row failed. Otherwise it
 * deletes older targets with the same customer, year-month and business zone, batch-inserts the
 * new ones, and passes them to an asynchronous target diff. The template, the export and the
 * import all use the sheet name from getSheetName and the "code/name" cell format, so these must
 * stay in step.
 */
package com.renrelin.sip.contract.application.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.common.listener.ImportDataListener;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.contract.application.RebateSalesTargetApiService;
import com.renrelin.sip.contract.domain.contract.entity.ContractSalesTarget;
import com.renrelin.sip.contract.domain.contract.execl.CascadeCellBO;
import com.renrelin.sip.contract.domain.contract.execl.CascadeWriteHandler;
import com.renrelin.sip.contract.domain.contract.execl.NameCascadeBO;
import com.renrelin.sip.contract.domain.contract.repository.ContractSalesTargetMapper;
import com.renrelin.sip.contract.domain.contract.service.DiffContractService;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.dto.ContractTermRangeDTO;
import com.renrelin.sip.contract.dto.query.RebateSalesTargetQuery;
import com.renrelin.sip.contract.enums.CustomerTypeEnum;
import com.renrelin.sip.contract.enums.MaterialRangeTypeEnum;
import com.renrelin.sip.contract.enums.SelectOrEliminateEnum;
import com.renrelin.sip.contract.vo.MaterialSeriesExcelVO;
import com.renrelin.sip.contract.vo.RebateSalesTargetExcelVO;
import com.renrelin.sip.contract.vo.RebateSalesTargetVO;
import com.renrelin.sip.contract.vo.TagExcelVO;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.CustomerQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.ActivityMaterialVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 经销商返利销售合同目标维护接口实现
 */
@Service
@Slf4j
public class RebateSalesTargetApiServiceImpl extends BaseApplicationService implements RebateSalesTargetApiService {

    /**
     * Target table access: paged and unpaged queries, reload by id, lookup of old ids by customer,
     * month and bitmap, batch delete and batch insert.
     */
    @Resource
    private ContractSalesTargetMapper contractSalesTargetMapper;
    /**
     * Resolves customers by local name or by code, and supplies the customer metadata for the
     * template dropdown.
     */
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    /**
     * Looks up SKUs by code and fetches the company and personal tag scope.
     */
    @Resource
    private MaterialRelatedClient materialRelatedClient;
    /**
     * Supplies the brand/category tree for the range-type lists and lookups, and the full SKU list
     * for the template.
     */
    @Resource
    private MaterialSeriesClient materialSeriesClient;
    /**
     * Used only with the "material_tag_type" dictionary, which turns a tag-type value into its
     * display name.
     */
    @Resource
    private DictUtil dictUtil;
    /**
     * Receives the freshly inserted targets after an import and runs the change diff on them.
     */
    @Resource
    private DiffContractService diffContractService;
    /**
     * Gives a bidirectional map from business-zone id to name; the ids are the bit positions
     * stored in a target's businessZoneBitmap.
     */
    @Resource
    private BusinessZoneProperties businessZoneProperties;


    /**
     * Each returned row costs one customer call and one selectById, and category, SKU and tag
     * ranges add one more remote call per range entry, so cost grows with the page size.
     */
    @Override
    public List<RebateSalesTargetVO> pageList(RebateSalesTargetQuery query) {
        // A customer-name filter is turned into a code filter, because the mapper filters by
        // sold-to code and not by name.
        if (query != null && StringUtils.isNotBlank(query.getSoldToName())) {
            CustomerQueryDTO customerQueryDTO = new CustomerQueryDTO();
            customerQueryDTO.setSoldToLocalName(query.getSoldToName());
            List<CustomerVO> data = FeignUtil.data(customerRelatedClient.queryCustomer(customerQueryDTO));

            // No customer with that local name means no target can match, so an empty list is
            // returned without querying the table.
            if (CollUtil.isEmpty(data)) {
                return new ArrayList<>();
            } else {
                // When several customers share the name, only the first result's code is used.
                query.setSoldToCode(data.get(0).getSoldToCode());
            }
        }
        // The page object carries the paging parameters from the query and is filled by the mapper
        // call below.
        Page<RebateSalesTargetVO> page = MybatisPlusUtil.startPage(query);
        List<RebateSalesTargetVO> rebateSalesTargetVOList = contractSalesTargetMapper.pageList(page, query);

        if (!CollectionUtils.isEmpty(rebateSalesTargetVOList)) {
            BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
            rebateSalesTargetVOList.forEach(rebateSalesTargetVO -> {
                // If the customer lookup returns nothing, the name is left null rather than
                // failing the whole page.
                List<CustomerVO> data1 = customerRelatedClient.queryCustomerByCode(ListUtil.of(rebateSalesTargetVO.getSoldToCode())).getData();
                CustomerVO customerVO = CollUtil.isEmpty(data1) ? null : data1.get(0);
                rebateSalesTargetVO.setSoldToName(customerVO == null ? null : customerVO.getSoldToLocalName());
                // The entity is reloaded by id to read its material range list, which drives the
                // range text shown in the list.
                ContractSalesTarget salesTarget = contractSalesTargetMapper.selectById(rebateSalesTargetVO.getId());
                //产品范围是大类/品牌/品类/产品标签/sku代码
                String materialRangeTypeCode = salesTarget.getMaterialRange().get(0).getMaterialRangeType();
                // The result is not stored; it only changes the displayed text. getMaterial may
                // overwrite the code and name of the loaded entries in memory.
                String material = getMaterial(materialRangeTypeCode, salesTarget.getMaterialRange());
                rebateSalesTargetVO.setMaterialRange(material);
                if (ObjectUtil.isNotEmpty(rebateSalesTargetVO.getBusinessZoneBitmap())) {
                    // Bitmap positions map to zone names, and an unknown id falls back to its
                    // number. Example: positions 1 and 3 with the map {1: East} give "East,3".
                    String bu = BitmapUtils.toPositions(rebateSalesTargetVO.getBusinessZoneBitmap()).stream().map(item -> {
                        return buNameMap.getOrDefault(item, String.valueOf(item));
                    }).collect(Collectors.joining(","));
                    rebateSalesTargetVO.setBusinessZoneName(bu);
                }
            });
        }
        return rebateSalesTargetVOList;
    }

    /**
     * 导出经销商返利销售合同目标维护AllField
     *
     * @param query
     * @param response
     */
    @Override
    public void exportRebateSalesTargetALl(RebateSalesTargetQuery query, HttpServletResponse response) {
        // Unlike pageList, this uses the mapper's unpaged queryList, so every row matching the
        // query is exported.
        List<RebateSalesTargetVO> rebateSalesTargetVOS = contractSalesTargetMapper.queryList(query);
        List<RebateSalesTargetExcelVO> targetExcelVOList = new ArrayList<>();
        // Maps a tag-type value to its display name; tag range entries store their tag type as the
        // entry name.
        Map<String, String> materialTagType = dictUtil.getValueNameMap("material_tag_type");
        if (!CollectionUtils.isEmpty(rebateSalesTargetVOS)) {
            // One batched customer call with distinct codes replaces the per-row lookups used by
            // pageList.
            List<CustomerVO> data1 = FeignUtil.data(customerRelatedClient.queryCustomerByCode(rebateSalesTargetVOS.stream().map(RebateSalesTargetVO::getSoldToCode).distinct().collect(Collectors.toList())));
            // Null names are dropped because Collectors.toMap rejects null values. A code returned
            // twice by the client would make toMap throw.
            Map<String, String> customerMap = data1.stream().filter(item -> item.getSoldToLocalName() != null)
                    .collect(Collectors.toMap(CustomerVO::getSoldToCode, CustomerVO::getSoldToLocalName));
            BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
            // All entities are loaded in one IN query and indexed by id, avoiding a selectById per
            // row.
            Map<Long, ContractSalesTarget> salesTargetMap = contractSalesTargetMapper.selectList(new LambdaQueryWrapper<ContractSalesTarget>()
                            .in(ContractSalesTarget::getId,
                                    rebateSalesTargetVOS.stream().map(RebateSalesTargetVO::getId)
                                            .collect(Collectors.toList())))
                    .stream()
                    .collect(Collectors
                            .toMap(ContractSalesTarget::getId, Function.identity()));

            rebateSalesTargetVOS.forEach(rebateSalesTargetVO -> {
                RebateSalesTargetExcelVO targetExcelVO = BeanUtil.copyProperties(rebateSalesTargetVO, RebateSalesTargetExcelVO.class);
                targetExcelVO.setMaterialRangeType(rebateSalesTargetVO.getMaterialRangeName());
                ContractSalesTarget salesTarget = salesTargetMap.get(rebateSalesTargetVO.getId());
                // A customer with no known name is written as "code/null", since string
                // concatenation renders a missing map value as "null".
                targetExcelVO.setSoldToCodeAndName(rebateSalesTargetVO.getSoldToCode() + "/" + customerMap.get(rebateSalesTargetVO.getSoldToCode()));
                String materialRangeType = salesTarget.getMaterialRange().stream().map(ContractTermRangeDTO::getName).distinct().collect(Collectors.joining(","));
                // The distinct entry names, joined by commas, are looked up three ways. A tag-type
                // dictionary hit gives its display name; otherwise the first message of a matching
                // MaterialRangeTypeEnum code is used; otherwise the raw joined text stays.
                // Example: tag entries with name "T1" become the dictionary name for "T1".
                targetExcelVO.setMaterialRangeType(null != materialTagType.get(materialRangeType) ? materialTagType.get(materialRangeType) : CollectionUtils.isEmpty(MaterialRangeTypeEnum.getMsgByCode(materialRangeType)) ? materialRangeType : MaterialRangeTypeEnum.getMsgByCode(materialRangeType).get(0));
                // Codes are joined distinct, and the whole-range code is replaced by that enum's
                // readable name so the cell matches what the template expects.
                String materialRange = salesTarget.getMaterialRange().stream().map(ContractTermRangeDTO::getCode).map(map->MaterialRangeTypeEnum.ALL.getCode().equals(map)?MaterialRangeTypeEnum.ALL.getName():map).distinct().collect(Collectors.joining(","));
                targetExcelVO.setMaterialRange(materialRange);
                if (ObjectUtil.isNotEmpty(rebateSalesTargetVO.getBusinessZoneBitmap())) {
                    String bu = BitmapUtils.toPositions(rebateSalesTargetVO.getBusinessZoneBitmap()).stream().map(item -> {
                        return buNameMap.getOrDefault(item, String.valueOf(item));
                    }).collect(Collectors.joining(","));
                    targetExcelVO.setBusinessZone(bu);
                }
                targetExcelVOList.add(targetExcelVO);
            });
        }
        // Writes through the list overload of exportExcel, which fills the "_all" template and not
        // the import template.
        exportExcel(targetExcelVOList, response);
    }


    /**
     * The one sheet name shared by the template download, the full export and the import reader;
     * renaming it here changes all three together.
     */
    private String getSheetName() {
        return "经销商目标维护";
    }

    /**
     * 下载模版经销商返利销售合同目标维护模版
     *
     * @param response
     */

    private void exportExcel(HttpServletResponse response) {
        // Builds the import template: the main sheet gets dropdowns, and each lookup sheet is
        // filled with valid codes and names from the remote services.
        InputStream templateInputStream = null;
        ExcelWriter excelWriter = null;
        // Used below to label each tag with its type's display name on the tag sheet.
        Map<String, String> materialTagType = dictUtil.getValueNameMap("material_tag_type");
        WriteSheet customerWriter = null, brandWriter = null, categoryWriter = null, categoryChildWriter = null, tagWriter = null, skuWriter = null;
        ServletOutputStream outputStream = null;
        try {
            //设置模板 （xlsx才能支持下拉框等）
            templateInputStream = new ClassPathResource("template/经销商目标维护导入模板.xlsx").getInputStream();
            //设置输出
            outputStream = response.getOutputStream();

            //设置响应头
            response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment;filename=" + URLEncoder.encode("经销商目标维护导出数据.xlsx"));
            // The header and content type must be set before EasyExcel starts writing to the
            // output stream.
            response.setContentType("application/vnd.ms-excel;charset=UTF-8");
            response.setCharacterEncoding("utf-8");

            // Writing over a template keeps the workbook's existing layout, and filling reuses its
            // placeholders.
            excelWriter = EasyExcelFactory.write(outputStream).withTemplate(templateInputStream).build();

            //级联1 -- 经销商、产品范围类型、业务单元下拉
            List<CommonVO> customerData = FeignUtil.data(customerRelatedClient.metadata());
            // Customer options use the "code/name" format, and the import takes the part before
            // "/" as the customer code.
            List<NameCascadeBO> customerList = customerData.stream()
                    .map(cover -> new NameCascadeBO(cover.getCode() + "/" + cover.getName(), null))
                    .collect(Collectors.toList());
            // Every display message of every range type becomes an option; getCodeByMsg maps the
            // chosen text back to a type code during import.
            List<NameCascadeBO> materialRangeTypeList = Arrays.stream(MaterialRangeTypeEnum.values()).map(MaterialRangeTypeEnum::getMsg)
                    .flatMap(Collection::stream)
                    .map(cover -> new NameCascadeBO(cover, null))
                    .collect(Collectors.toList());
            BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
            // Business-zone options are "id/name", the exact strings the import compares against.
            List<NameCascadeBO> buSelectList = buNameMap.entrySet().stream().map(item -> new NameCascadeBO(item.getKey() + "/" + item.getValue(), null))
                    .collect(Collectors.toList());
            // Dropdowns cover 5000 data rows below the header; rows beyond that get no list.
            int rowNum = 5000;
            // Column 0 is the customer, column 1 the business zone, column 2 the range type, each
            // starting at row index 1 just under the header row.
            CascadeWriteHandler customerWriteHandler1 = new CascadeWriteHandler(ListUtil.of(
                    CascadeCellBO.builder().rowIndex(1).colIndex(0).rowNum(rowNum).nameCascadeList(customerList).build(),
                    CascadeCellBO.builder().rowIndex(1).colIndex(2).rowNum(rowNum).nameCascadeList(materialRangeTypeList).build(),
                    CascadeCellBO.builder().rowIndex(1).colIndex(1).rowNum(rowNum).nameCascadeList(buSelectList).build()
            ));

            // Only the main sheet gets the cascade handler, so dropdown validation is attached to
            // the target sheet alone.
            customerWriter = EasyExcelFactory.writerSheet(getSheetName()).registerWriteHandler(customerWriteHandler1).build();
            // An empty fill still makes EasyExcel create the sheet, so its write handler adds the
            // dropdowns without writing any data rows.
            excelWriter.fill(new ArrayList(), customerWriter);

            //级联2 -- 品牌
            brandWriter = EasyExcelFactory.writerSheet("产品范围-品牌").build();
            // Only top-level nodes whose level equals the brand code are kept. Integer.valueOf
            // needs that enum code to be a numeric string.
            List<MaterialSeriesExcelVO> brandList = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(MaterialRangeTypeEnum.BRAND.getCode(), new ArrayList<>()))
                    .stream()
                    .filter(f -> f.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.BRAND.getCode())))
                    .map(cover -> new MaterialSeriesExcelVO(cover.getCode(), cover.getName()))
                    .collect(Collectors.toList());
            excelWriter.fill(brandList, brandWriter);

            //级联3 -- 品类
            categoryWriter = EasyExcelFactory.writerSheet("产品范围-品类").build();
            List<MaterialSeriesScopeVO> categoryList = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(MaterialRangeTypeEnum.CATEGORY.getCode(), new ArrayList<>()));
            // Categories are read one level down, through each top node's child, filtered to the
            // category level.
            List<MaterialSeriesExcelVO> categoryKVList = categoryList.stream()
                    .map(MaterialSeriesScopeVO::getChild)
                    .filter(f -> f.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.CATEGORY.getCode())))
                    .map(cover -> new MaterialSeriesExcelVO(cover.getCode(), cover.getName()))
                    .collect(Collectors.toList());
            excelWriter.fill(categoryKVList, categoryWriter);

            //级联4  -子品类
            categoryChildWriter = EasyExcelFactory.writerSheet("产品范围-子品类").build();
            List<MaterialSeriesScopeVO> categoryChildList = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(MaterialRangeTypeEnum.CATEGORY_CHILD.getCode(), new ArrayList<>()));
            // Sub-categories are reached two child levels down and filtered to the sub-category
            // level.
            List<MaterialSeriesExcelVO> categoryChildKVList = categoryChildList.stream().map(MaterialSeriesScopeVO::getChild)
                    .map(MaterialSeriesScopeVO::getChild)
                    .filter(f -> f.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.CATEGORY_CHILD.getCode())))
                    .map(cover -> new MaterialSeriesExcelVO(cover.getCode(), cover.getName()))
                    .collect(Collectors.toList());
            excelWriter.fill(categoryChildKVList, categoryChildWriter);

            //级联5 -- sku
            skuWriter = EasyExcelFactory.writerSheet("产品范围-sku").build();
            // Every SKU is listed with code and name, with no filtering.
            List<MaterialSeriesExcelVO> skuList = FeignUtil.data(materialSeriesClient.getallMaterial()).stream()
                    .map(cover -> new MaterialSeriesExcelVO(cover.getCode(), cover.getName()))
                    .collect(Collectors.toList());
            excelWriter.fill(skuList, skuWriter);

            //级联6 -- 标签
            tagWriter = EasyExcelFactory.writerSheet("产品范围-产品标签").build();
            List<TagExcelVO> tagList = new ArrayList<>();
            // An empty scope DTO requests the whole tag scope; a null result leaves the tag sheet
            // empty.
            MaterialTagScopeVO data = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO()));
            if (null != data) {
                List<TagVO> companyTagList = data.getCompanyTagList();
                List<TagVO> personalTagList = data.getPersonalTagList();


                if (!CollectionUtils.isEmpty(companyTagList)) {
                    for (TagVO tagVO : companyTagList) {
                        // A tag type missing from the dictionary leaves that label null; the tag
                        // name is still written.
                        tagList.add(new TagExcelVO(materialTagType.get(tagVO.getTagType()), tagVO.getTagName()));

                    }
                }
                if (!CollectionUtils.isEmpty(personalTagList)) {
                    for (TagVO tagVO : personalTagList) {
                        tagList.add(new TagExcelVO(materialTagType.get(tagVO.getTagType()), tagVO.getTagName()));
                    }
                }
            }
            excelWriter.fill(tagList, tagWriter);

            //业务单元码表
            categoryChildWriter = EasyExcelFactory.writerSheet("业务单元").build();
            excelWriter.fill(buNameMap.entrySet().stream().map(cover -> new MaterialSeriesExcelVO(cover.getKey() + "", cover.getValue())).collect(Collectors.toList()), categoryChildWriter);
            // finish() writes the workbook to the response stream; without it the download would
            // be incomplete.
            excelWriter.finish();
        } catch (Exception e) {
            // Errors are logged and not rethrown, so the caller gets whatever was already written
            // instead of an exception.
            log.error("导出经销商目标维护失败", e);
        } finally {
            // Both streams are closed quietly, whether or not writing succeeded.
            IOUtils.closeQuietly(templateInputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * 导出经销商返利销售合同目标维护数据
     *
     * @param targetExcelVOList
     * @param response
     */

    private void exportExcel(List<RebateSalesTargetExcelVO> targetExcelVOList, HttpServletResponse response) {
        // Writes already-converted export rows into the "_all" template's sheet, with no
        // dropdowns.
        InputStream templateInputStream = null;
        ExcelWriter excelWriter = null;
        WriteSheet customerWriter = null;
        ServletOutputStream outputStream = null;
        try {
            //设置模板 （xlsx才能支持下拉框等）
            templateInputStream = new ClassPathResource("template/经销商目标维护导入模板_all.xlsx").getInputStream();
            //设置输出
            outputStream = response.getOutputStream();

            //设置响应头
            response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment;filename=" + URLEncoder.encode("经销商目标维护导出数据.xlsx"));
            response.setContentType("application/vnd.ms-excel;charset=UTF-8");
            response.setCharacterEncoding("utf-8");

            excelWriter = EasyExcelFactory.write(outputStream).withTemplate(templateInputStream).build();
            customerWriter = EasyExcelFactory.writerSheet(getSheetName()).build();
            // The rows are filled into the template's list placeholders on the shared sheet name.
            excelWriter.fill(targetExcelVOList, customerWriter);
            excelWriter.finish();
        } catch (Exception e) {
            // As with the template download, failures are only logged.
            log.error("导出经销商目标维护失败", e);
        } finally {
            IOUtils.closeQuietly(templateInputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }


    /**
     * 下载模版经销商返利销售合同目标维护模版
     *
     * @param response
     */

    @Override
    public void exportRebateSalesTarget(HttpServletResponse response) {
        // The template download needs no query; all options come from the remote services and
        // configuration.
        exportExcel(response);
    }

    /**
     * Runs in one transaction rolled back on any exception, so the deletes and the batch insert
     * below succeed or fail together.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void importRebateSalesTarget(MultipartFile file) {
        List<RebateSalesTargetExcelVO> importList = new ArrayList<>();
        //定义失败数
        AtomicInteger failureNum = new AtomicInteger();
        //失败提示
        StringBuilder failureMsg = new StringBuilder();
        try {

            // The listener's callback adds each parsed batch to importList, so the whole sheet is
            // in memory before validation starts.
            ImportDataListener<RebateSalesTargetExcelVO> importDataListener = new ImportDataListener<>(null, importList::addAll);
            // Only the sheet with the shared name is read; other sheets, such as the lookup sheets
            // from the template, are ignored.
            EasyExcelFactory.read(file.getInputStream(), RebateSalesTargetExcelVO.class, importDataListener).sheet(getSheetName()).doRead();
        } catch (IOException e) {
            // Only a read failure is handled here; it is logged and reported through Asserts.fail
            // with the I/O message.
            log.error("importRebateSalesTarget方法执行异常: {}", e);
            Asserts.fail(I18nUtil.getMessage("importRebateSalesTarget方法执行异常") + e.getMessage());
        }
        // An empty sheet is reported before any validation or remote calls.
        Asserts.fail(CollUtil.isEmpty(importList), "导入数据为空");
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        //有效数据
        List<ContractSalesTarget> contractSalesTargetList = new ArrayList<>();
        // Fills contractSalesTargetList with parsed rows and adds every row error to failureNum
        // and failureMsg.
        verificationExcelData(importList, buNameMap, failureNum, failureMsg, contractSalesTargetList);

        // Any failure rejects the whole file. Valid rows are not saved on their own; the summary
        // count is put before the row messages.
        if (failureNum.get() > 0) {
            failureMsg.insert(0, I18nUtil.getMessage("导入失败！共 ") + failureNum + I18nUtil.getMessage("条数据格式不正确，错误如下："));
            Asserts.fail(failureNum.get() > 0, failureMsg.toString());
        }

        //删除同客户、年月、业务单元的旧目标后重新插入
        List<Long> deleteIds = new ArrayList<>();
        // Old targets are found per customer, month and bitmap before anything is inserted. Two
        // rows in one file with the same key are therefore both inserted and do not replace each
        // other.
        for (ContractSalesTarget contractSalesTarget : contractSalesTargetList) {
            for (ContractSoldToListDTO soldToListDTO : contractSalesTarget.getSoldToList()) {
                List<Long> ids = contractSalesTargetMapper.selectBySoldToCode(soldToListDTO.getCode(), contractSalesTarget.getYearMonth(), contractSalesTarget.getBusinessZoneBitmap());
                if (!CollectionUtils.isEmpty(ids)) {
                    deleteIds.addAll(ids);
                }
                // Sets the operation user from the current token on every target.
                contractSalesTarget.setOperationUser(getTokenUser());
            }
        }
        // Old rows are deleted before the batch insert, and both run inside the same transaction.
        if (CollUtil.isNotEmpty(deleteIds)) {
            contractSalesTargetMapper.deleteBatchIds(deleteIds);
        }
        contractSalesTargetMapper.batchInsert(contractSalesTargetList);

        //异步处理目标变更
        CompletableFuture.runAsync(() -> {
            diffContractService.diffTargetChange(contractSalesTargetList);
        });
    }


    /**
     * 验证导入数据的合法性
     *
     * @param importList
     * @param buNameMap
     * @param failureNum
     * @param failureMsg
     * @param contractSalesTargets
     */
    private void verificationExcelData(List<RebateSalesTargetExcelVO> importList, BiMap<Long, String> buNameMap, AtomicInteger failureNum, StringBuilder failureMsg, List<ContractSalesTarget> contractSalesTargets) {
        // One try covers the whole loop, so an unexpected exception stops the remaining rows and
        // counts as a single failure.
        try {
            // 换行符
            String errMsg = " 导入失败  <br/> ";
            //业务单元code校验
            List<String> buList = buNameMap.entrySet().stream().map(item -> {
                return item.getKey() + "/" + item.getValue();
            }).collect(Collectors.toList());
            for (RebateSalesTargetExcelVO salesTargetExcelVO : importList) {

                ContractSalesTarget contractSalesTarget = new ContractSalesTarget();
                // New targets are explicitly marked not deleted before insertion.
                contractSalesTarget.setDeleted(0);
                // Identifies the row in every error message by its customer cell and year-month,
                // since no sheet row number is kept.
                String lineMsg = "客户编码" + salesTargetExcelVO.getSoldToCodeAndName() + "年月" + salesTargetExcelVO.getYearMonth();
                // 2. 客户编码
                if (verificationSoldCodeData(failureNum, failureMsg, salesTargetExcelVO, lineMsg, errMsg, contractSalesTarget))
                    continue;

                // 4. 产品范围（类型）
                String materialRangeTypeCode = verificationMaterialRange(failureNum, failureMsg, salesTargetExcelVO, lineMsg, errMsg);
                // A null code means the range type or the amount failed, and that error is already
                // recorded.
                if (null == materialRangeTypeCode) continue;

                if (StringUtils.isEmpty(salesTargetExcelVO.getBusinessZone())) {
                    failureNum.getAndIncrement();
                    String msg = "业务单元 输入为空" + "  行" + lineMsg + errMsg;
                    failureMsg.append(msg);
                    continue;
                }

                // Exact string match. Example: with the map {2: North}, "2/North" is accepted,
                // while "2" or "2/north" is rejected.
                if (!buList.contains(salesTargetExcelVO.getBusinessZone())) {
                    failureNum.getAndIncrement();
                    String msg = "业务单元 输入无效" + "  行" + lineMsg + errMsg;
                    failureMsg.append(msg);
                    continue;
                }
                // The id is the text before "/"; the check above guarantees it is a configured
                // numeric key.
                Long businessZoneId = Long.valueOf(salesTargetExcelVO.getBusinessZone().split("/")[0]);
                // An imported target always carries exactly one business zone, as a bitmap with
                // that single position set.
                contractSalesTarget.setBusinessZoneBitmap(BitmapUtils.fromPositions(List.of(businessZoneId)));

                // 5. 产品范围（名称）为选中的sku
                // 6. 销额目标金额（元）（含税）
                if (verificationDataType(failureNum, failureMsg, salesTargetExcelVO, contractSalesTarget, lineMsg, errMsg))
                    continue;

                // A range entry that fails to resolve is counted but does not skip the row. The
                // row is still added below, and the failure count then rejects the whole file.
                getTermRangeDTOList(failureNum, failureMsg, salesTargetExcelVO, materialRangeTypeCode, lineMsg, errMsg, contractSalesTarget);
                setMaterialRangeName(materialRangeTypeCode, contractSalesTarget);
                contractSalesTargets.add(contractSalesTarget);

            }
        } catch (Exception e) {
            log.error("导入异常: {}", e);
            failureNum.getAndIncrement();
            failureMsg.append("导入异常 " + e.getMessage() + " <br/> ");
        }
    }

    /**
     * 设置汇总名称
     *
     * @param materialRangeTypeCode
     * @param contractSalesTarget
     */
    private static void setMaterialRangeName(String materialRangeTypeCode, ContractSalesTarget contractSalesTarget) {
        // Tag entries keep the tag name in code and the tag type in name, so the summary uses
        // codes for tags and names for every other type.
        if (MaterialRangeTypeEnum.TAG.getCode().equals(materialRangeTypeCode)) {
            contractSalesTarget.setMaterialRangeName(contractSalesTarget.getMaterialRange().stream().map(ContractTermRangeDTO::getCode).collect(Collectors.joining(",")));
        } else {
            contractSalesTarget.setMaterialRangeName(contractSalesTarget.getMaterialRange().stream().map(ContractTermRangeDTO::getName).collect(Collectors.joining(",")));
        }
    }

    /**
     * 产品范围
     *
     * @param failureNum
     * @param failureMsg
     * @param salesTargetExcelVO
     * @param materialRangeTypeCode
     * @param lineMsg
     * @param errMsg
     * @param contractSalesTarget
     */
    private void getTermRangeDTOList(AtomicInteger failureNum, StringBuilder failureMsg, RebateSalesTargetExcelVO salesTargetExcelVO, String materialRangeTypeCode, String lineMsg, String errMsg, ContractSalesTarget contractSalesTarget) {
        // An empty cell is ignored here; verificationDataType has already counted it as an error.
        if (!StringUtils.isEmpty(salesTargetExcelVO.getMaterialRange())) {
            List<ContractTermRangeDTO> termRangeDTOList = new ArrayList<>();
            // Entries are comma-separated codes, or tag names for the tag type. Example: "A1,B2"
            // resolves A1 and then B2 with the same range type.
            String[] materialRangeList = salesTargetExcelVO.getMaterialRange().split(",");
            for (String materialCode : materialRangeList) {
                ContractTermRangeDTO termRangeDTO = checkMaterial(materialRangeTypeCode, materialCode);
                if (null == termRangeDTO) {
                    failureNum.getAndIncrement();
                    String msg = "产品范围 " + materialCode + "不存在" + "  行" + lineMsg + errMsg;
                    failureMsg.append(msg);
                    // Stops at the first unknown entry; the range keeps only the entries resolved
                    // before it.
                    break;
                }
                termRangeDTOList.add(termRangeDTO);
            }
            contractSalesTarget.setMaterialRange(termRangeDTOList);
        }
    }

    /**
     * 金额
     *
     * @param failureNum
     * @param failureMsg
     * @param salesTargetExcelVO
     * @param contractSalesTarget
     * @param lineMsg
     * @param errMsg
     * @return
     */
    private static boolean verificationDataType(AtomicInteger failureNum, StringBuilder failureMsg, RebateSalesTargetExcelVO salesTargetExcelVO, ContractSalesTarget contractSalesTarget, String lineMsg, String errMsg) {
        try {
            // A non-numeric amount is counted as an error, but the method keeps going so the
            // year-month and range checks can add their own messages.
            BigDecimal bigDecimal = new BigDecimal(salesTargetExcelVO.getAmount());
            contractSalesTarget.setAmount(bigDecimal);
        } catch (Exception e) {
            failureNum.getAndIncrement();
            String msg = "金额格式错误" + "   行" + lineMsg + errMsg;
            failureMsg.append(msg);
        }

        //3. 年月
        contractSalesTarget.setYearMonth(salesTargetExcelVO.getYearMonth());
        if (null == salesTargetExcelVO.getYearMonth()) {
            failureNum.getAndIncrement();
            String msg =  "年月 输入为空" + "  行" + lineMsg + errMsg;
            failureMsg.append(msg);
            return true;
        } else {
            try {
                // Only checks that the value parses as yyyyMM. Example: 202403 passes, 2024-03
                // fails. A failure is counted without skipping the row.
                DateUtil.parse(salesTargetExcelVO.getYearMonth().toString(), "yyyyMM");
            } catch (Exception e) {
                failureNum.getAndIncrement();
                String msg = "年月 日期格式错误" + "  行" + lineMsg + errMsg;
                failureMsg.append(msg);
                log.error("{}", e);
            }
        }
        // 4. 产品范围（名称）为选中的sku
        if (StringUtils.isEmpty(salesTargetExcelVO.getMaterialRange())) {
            failureNum.getAndIncrement();
            String msg = "产品范围（名称）为空" + "  行" + lineMsg + errMsg;
            failureMsg.append(msg);
            return true;
        }
        return false;
    }

    /**
     * Returns the range-type code for the chosen display text, or null after recording an error.
     * The missing-amount check also runs here, so it comes before the business-zone checks.
     */
    @Nullable
    private static String verificationMaterialRange(AtomicInteger failureNum, StringBuilder failureMsg, RebateSalesTargetExcelVO salesTargetExcelVO, String lineMsg, String errMsg) {
        if (StringUtils.isEmpty(salesTargetExcelVO.getMaterialRangeType())) {
            failureNum.getAndIncrement();
            String msg = "产品范围（类型） 输入为空" + "  行" + lineMsg + errMsg;
            failureMsg.append(msg);
            return null;
        }
        // Maps the dropdown text back to its type code; text not offered by the template gives an
        // empty result.
        String materialRangeTypecode = MaterialRangeTypeEnum.getCodeByMsg(salesTargetExcelVO.getMaterialRangeType());
        if (StringUtils.isEmpty(materialRangeTypecode)) {
            failureNum.getAndIncrement();
            String msg = "产品范围（类型） 输入错误" + " 行" + lineMsg + errMsg;
            failureMsg.append(msg);
            return null;
        }
        // 5. 6. 销额目标金额（元）（含税）
        if (null == salesTargetExcelVO.getAmount()) {
            failureNum.getAndIncrement();
            String msg = "销额目标金额（元）（含税） 输入为空" + "  行" + lineMsg + errMsg;
            failureMsg.append(msg);
            return null;
        }
        return materialRangeTypecode;
    }

    /**
     * Returns true when the row must be skipped. Otherwise the target gets one sold-to entry of
     * customer type with the parsed code.
     */
    private boolean verificationSoldCodeData(AtomicInteger failureNum, StringBuilder failureMsg, RebateSalesTargetExcelVO salesTargetExcelVO, String lineMsg, String errMsg, ContractSalesTarget contractSalesTarget) {
        if (StringUtils.isEmpty(salesTargetExcelVO.getSoldToCodeAndName())) {
            failureNum.getAndIncrement();
            String msg = "客户编码 输入为空" + "  行" + lineMsg + errMsg;
            failureMsg.append(msg);
            return true;
        }
        // Takes the text before "/", so both "code/name" from the dropdown and a bare code work.
        String soldToCode = salesTargetExcelVO.getSoldToCodeAndName().split("/")[0];
        // One remote lookup per row; a code the customer service does not know rejects the row.
        List<CustomerVO> data1 = customerRelatedClient.queryCustomerByCode(ListUtil.of(soldToCode)).getData();
        CustomerVO customerVO = CollUtil.isEmpty(data1) ? null : data1.get(0);
        if (customerVO == null) {
            failureNum.getAndIncrement();
            String msg = "客户编码 输入错误" + "  行" + lineMsg + errMsg;
            failureMsg.append(msg);
            return true;
        }
        ContractSoldToListDTO contractSoldToListDTO = new ContractSoldToListDTO();
        contractSoldToListDTO.setCode(soldToCode);
        contractSoldToListDTO.setType(CustomerTypeEnum.CUSTOMER.getCode());
        // The import loop queries and deletes old targets for each entry in this list, which here
        // always holds exactly one.
        contractSalesTarget.setSoldToList(ListUtil.of(contractSoldToListDTO));
        return false;
    }

    /**
     * 获取名称
     *
     * @param code
     * @param materialRangeList
     * @return
     */
    private String getMaterial(String code, List<ContractTermRangeDTO> materialRangeList) {
        List<String> materialRangeStr = new ArrayList<>();
        for (ContractTermRangeDTO contractTermRangeDTO : materialRangeList) {
            String materialCode = contractTermRangeDTO.getCode();
            // The whole-range type needs no lookup; its stored name is already readable text.
            if (MaterialRangeTypeEnum.ALL.getCode().equals(code)){
                materialRangeStr.add(contractTermRangeDTO.getName());
                continue;
            }
            if (MaterialRangeTypeEnum.CATEGORY.getCode().equals(code) || MaterialRangeTypeEnum.CATEGORY_CHILD.getCode().equals(code)
                    || MaterialRangeTypeEnum.BRAND.getCode().equals(code)) {
                categoryList(code, contractTermRangeDTO, materialCode, materialRangeStr);
            }
            if (MaterialRangeTypeEnum.SKU.getCode().equals(code)) {
                skuList(contractTermRangeDTO, materialCode, materialRangeStr);
            }

            if (MaterialRangeTypeEnum.TAG.getCode().equals(code)) {
                tagList(materialCode, materialRangeStr);
            }
        }

        return materialRangeStr.stream().collect(Collectors.joining(","));
    }

    /**
     * Re-resolves a brand, category or sub-category code against the series tree. It overwrites
     * the entry's code and name with the current values before adding the name, and adds nothing
     * when the lookup returns no data.
     */
    private void categoryList(String code, ContractTermRangeDTO contractTermRangeDTO, String materialCode, List<String> materialRangeStr) {
        List<MaterialSeriesScopeVO> data = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(code, ListUtil.of(materialCode)));
        if(!CollectionUtils.isEmpty(data)){
        // Brands are matched at the top level of the returned tree, as in
        // getCategoryContractTermRangeDTO.
        if (MaterialRangeTypeEnum.BRAND.getCode().equals(code)) {
            MaterialSeriesScopeVO materialSeriesScopeVO = data.stream()
                    .filter(f -> f.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.BRAND.getCode())))
                    .collect(Collectors.toList()).get(0);
            contractTermRangeDTO.setCode(materialSeriesScopeVO.getCode());
            contractTermRangeDTO.setName(materialSeriesScopeVO.getName());
        }
        // Categories are matched one child level down.
        if (MaterialRangeTypeEnum.CATEGORY.getCode().equals(code)) {
            MaterialSeriesScopeVO materialSeriesScopeVO = data.stream()
                    .map(MaterialSeriesScopeVO::getChild)
                    .filter(f -> f.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.CATEGORY.getCode())))
                    .collect(Collectors.toList()).get(0);
            contractTermRangeDTO.setCode(materialSeriesScopeVO.getCode());
            contractTermRangeDTO.setName(materialSeriesScopeVO.getName());
        }
        if (MaterialRangeTypeEnum.CATEGORY_CHILD.getCode().equals(code)) {
            MaterialSeriesScopeVO materialSeriesScopeVO = data.stream()
                    .map(MaterialSeriesScopeVO::getChild)
                    .filter(f -> f.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.CATEGORY.getCode())))
                    .collect(Collectors.toList()).get(0);
            contractTermRangeDTO.setCode(materialSeriesScopeVO.getCode());
            contractTermRangeDTO.setName(materialSeriesScopeVO.getName());
        }
        materialRangeStr.add(contractTermRangeDTO.getName());
        }
    }

    private void skuList(ContractTermRangeDTO contractTermRangeDTO, String materialCode, List<String> materialRangeStr) {
        // Looks up the SKU by its code; an unknown SKU adds nothing, so it simply disappears from
        // the displayed text.
        List<ActivityMaterialVO> data = FeignUtil.data(materialRelatedClient.getMaterialData(null, null, null, ListUtil.of(materialCode), null));
        if(!CollectionUtils.isEmpty(data)){
            materialRangeStr.add(contractTermRangeDTO.getCode());
            materialRangeStr.add(data.get(0).getMaterialName());
        }
    }

    private void tagList(String materialCode, List<String> materialRangeStr) {
        MaterialTagScopeDTO materialTagScopeDTO = new MaterialTagScopeDTO();
        // Fetches the full tag scope once per tag entry; a tag found in neither list is left out
        // of the text.
        MaterialTagScopeVO data = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(materialTagScopeDTO));
        if((!CollectionUtils.isEmpty(data.getCompanyTagList()) && data.getCompanyTagList().stream().map(TagVO::getTagName).collect(Collectors.toList()).contains(materialCode))
                ||
                !CollectionUtils.isEmpty(data.getPersonalTagList()) && data.getPersonalTagList().stream().map(TagVO::getTagName).collect(Collectors.toList()).contains(materialCode)){
            materialRangeStr.add(materialCode);
        }
    }

    /**
     * 校验数据是否存在
     *
     * @param materialRangeTypecode
     * @param materialCode
     * @return
     */
    private ContractTermRangeDTO checkMaterial(String materialRangeTypecode, String materialCode) {
        // Every resolved entry is marked as selected and tagged with the row's range type; the
        // returned DTO is the one stored on the target.
        ContractTermRangeDTO contractTermRangeDTO = new ContractTermRangeDTO();
        contractTermRangeDTO.setMaterialRangeType(materialRangeTypecode);
        contractTermRangeDTO.setSelectOrEliminate(SelectOrEliminateEnum.SELECT.getCode());
        //大类
        if (MaterialRangeTypeEnum.ALL.getCode().equals(materialRangeTypecode) && MaterialRangeTypeEnum.ALL.getName().equals(materialCode)) {
            contractTermRangeDTO.setCode(MaterialRangeTypeEnum.ALL.getCode());
            contractTermRangeDTO.setName(materialCode);
            return contractTermRangeDTO;
        }

        //品牌/品类/子品类，取code
        if (MaterialRangeTypeEnum.CATEGORY.getCode().equals(materialRangeTypecode) || MaterialRangeTypeEnum.CATEGORY_CHILD.getCode().equals(materialRangeTypecode)
                || MaterialRangeTypeEnum.BRAND.getCode().equals(materialRangeTypecode)) {
            // Brands, categories and sub-categories are resolved against the series tree and
            // stored with their current code and name.
            return getCategoryContractTermRangeDTO(materialRangeTypecode, materialCode, contractTermRangeDTO);
        }

        // sku取code
        if (MaterialRangeTypeEnum.SKU.getCode().equals(materialRangeTypecode)) {
            // A SKU is resolved by code; no match leaves contractTermRangeDTO1 null, and the
            // method falls through to return null.
            List<ActivityMaterialVO> data = FeignUtil.data(materialRelatedClient.getMaterialData(null, null, null, ListUtil.of(materialCode), null));
            ContractTermRangeDTO contractTermRangeDTO1 = getSkuContractTermRangeDTO(data, contractTermRangeDTO);
            if (contractTermRangeDTO1 != null) return contractTermRangeDTO1;
        }


        //标签取name
        if (MaterialRangeTypeEnum.TAG.getCode().equals(materialRangeTypecode)) {
            ContractTermRangeDTO contractTermRangeDTO1 = getTagContractTermRangeDTO(materialCode, contractTermRangeDTO);
            if (contractTermRangeDTO1 != null) return contractTermRangeDTO1;

        }
        // Null signals an unknown entry or an unsupported type, and getTermRangeDTOList records it
        // as "does not exist".
        return null;
    }

    @Nullable
    private static ContractTermRangeDTO getSkuContractTermRangeDTO(List<ActivityMaterialVO> data, ContractTermRangeDTO contractTermRangeDTO) {
        if (!CollectionUtils.isEmpty(data)) {
            ActivityMaterialVO activityMaterialVO = data.get(0);
            contractTermRangeDTO.setCode(activityMaterialVO.getMaterialCode());
            contractTermRangeDTO.setName(activityMaterialVO.getMaterialName());
            return contractTermRangeDTO;
        }
        return null;
    }

    @Nullable
    private ContractTermRangeDTO getCategoryContractTermRangeDTO(String materialRangeTypecode, String materialCode, ContractTermRangeDTO contractTermRangeDTO) {
        // The series service is queried with the single code; brands are taken at the top level,
        // categories one child level down, and sub-categories two levels down, each from the first
        // node at the matching level.
        List<MaterialSeriesScopeVO> data = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(materialRangeTypecode, ListUtil.of(materialCode)));
        if (!CollectionUtils.isEmpty(data)) {
            if (MaterialRangeTypeEnum.BRAND.getCode().equals(materialRangeTypecode)) {
                MaterialSeriesScopeVO materialSeriesScopeVO = data.stream()
                        .filter(f -> f.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.BRAND.getCode())))
                        .collect(Collectors.toList()).get(0);
                contractTermRangeDTO.setCode(materialSeriesScopeVO.getCode());
                contractTermRangeDTO.setName(materialSeriesScopeVO.getName());
            }
            if (MaterialRangeTypeEnum.CATEGORY.getCode().equals(materialRangeTypecode)) {
                MaterialSeriesScopeVO materialSeriesScopeVO = data.stream()
                        .map(MaterialSeriesScopeVO::getChild)
                        .filter(f -> f.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.CATEGORY.getCode())))
                        .collect(Collectors.toList()).get(0);
                contractTermRangeDTO.setCode(materialSeriesScopeVO.getCode());
                contractTermRangeDTO.setName(materialSeriesScopeVO.getName());
            }
            if (MaterialRangeTypeEnum.CATEGORY_CHILD.getCode().equals(materialRangeTypecode)) {
                MaterialSeriesScopeVO materialSeriesScopeVO = data.stream()
                        .map(MaterialSeriesScopeVO::getChild)
                        .map(MaterialSeriesScopeVO::getChild)
                        .filter(f -> f.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.CATEGORY_CHILD.getCode())))
                        .collect(Collectors.toList()).get(0);
                contractTermRangeDTO.setCode(materialSeriesScopeVO.getCode());
                contractTermRangeDTO.setName(materialSeriesScopeVO.getName());
            }
            return contractTermRangeDTO;
        }
        return null;
    }

    @Nullable
    private ContractTermRangeDTO getTagContractTermRangeDTO(String materialCode, ContractTermRangeDTO contractTermRangeDTO) {
        MaterialTagScopeDTO materialTagScopeDTO = new MaterialTagScopeDTO();
        MaterialTagScopeVO data = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(materialTagScopeDTO));
        if (!CollectionUtils.isEmpty(data.getCompanyTagList()) && data.getCompanyTagList().stream().map(TagVO::getTagName).collect(Collectors.toList()).contains(materialCode)) {
            contractTermRangeDTO.setCode(materialCode);
            // findFirst cannot be empty here, because the contains check above has just matched
            // the same name in the same list.
            contractTermRangeDTO.setName(data.getCompanyTagList().stream().filter(t -> materialCode.equals(t.getTagName())).findFirst().get().getTagType());
            return contractTermRangeDTO;
        } else if (!CollectionUtils.isEmpty(data.getPersonalTagList()) && data.getPersonalTagList().stream().map(TagVO::getTagName).collect(Collectors.toList()).contains(materialCode)) {
            contractTermRangeDTO.setCode(materialCode);
            // Reached only when the name is absent from the company tags and present in the
            // personal tags.
            contractTermRangeDTO.setName(data.getPersonalTagList().stream().filter(t -> materialCode.equals(t.getTagName())).findFirst().get().getTagType());
            return contractTermRangeDTO;
        }
        return null;
    }
}
