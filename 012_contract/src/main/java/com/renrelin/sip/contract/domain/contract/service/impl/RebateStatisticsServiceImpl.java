/*
 * Serves rebate statistics for dealers in three flows. The paged query and the data export read
 * rows through the mapper, then fill in each row's sell-in and terms counts by sold-to code and
 * year. The template export fills a classpath Excel template with customer codes and names from
 * the remote client. The import reads one sheet, looks up customer names for its sold-to codes,
 * and checks every row. It reports all errors together before batch-writing entities converted
 * from the rows. `excelExport` streams any filled template straight into the HTTP response.
 */
package com.renrelin.sip.contract.domain.contract.service.impl;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.mp.bc.common.utils.BeanUtils;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.common.converter.LocalDateConverter;
import com.renrelin.sip.common.listener.ImportDataListener;
import com.renrelin.sip.contract.domain.contract.entity.RebateStatistics;
import com.renrelin.sip.contract.domain.contract.repository.RebateStatisticsMapper;
import com.renrelin.sip.contract.domain.contract.service.RebateStatisticsService;
import com.renrelin.sip.contract.dto.RebateStatisticsExcelDto;
import com.renrelin.sip.contract.dto.query.RebateStatisticsQueryDto;
import com.renrelin.sip.contract.vo.CustomerExcelVO;
import com.renrelin.sip.contract.vo.RebateStatisticsVo;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletResponse;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * (RebateStatistics)表服务实现类
 *
 */
@Service
public class RebateStatisticsServiceImpl extends MyBaseService<RebateStatisticsMapper, RebateStatistics> implements RebateStatisticsService {
    /**
     * Remote client used for two lookups: customer names by sold-to code during import, and the
     * customer metadata list for the template.
     */
    @Autowired
    private CustomerRelatedClient customerRelatedClient;

    @Override
    public PageResult<RebateStatisticsVo> queryByPage(RebateStatisticsQueryDto queryDto) {
        // Paging parameters come from the query dto; the mapper fills in the records and the
        // totals of the page it is given.
        Page<RebateStatisticsVo> page = MybatisPlusUtil.startPage(queryDto);
        page = baseMapper.queryByPage(page, queryDto);
        List<RebateStatisticsVo> records = page.getRecords();

        // Enrichment changes the page's record objects in place, so the page returned below
        // already carries the counts.
        extracted(records);
        return PageResult.restPage(page);
    }

    /**
     * Builds the distinct years and sold-to codes, runs one bulk query for each count type and
     * merges the results back, instead of querying once per row. For example, rows (A,2023) and
     * (B,2024) give years [2023,2024] and codes [A,B]. The query may also return (A,2024), which
     * no row looks up.
     */
    private void extracted(List<RebateStatisticsVo> records) {
        Set<Integer> yearSet = new HashSet<>();
        Set<String> soldToCodeSet = new HashSet<>();
        // 收集年份和客户编号
        for (RebateStatisticsVo item : records) {
            yearSet.add(item.getYear());
            soldToCodeSet.add(item.getSoldToCode());
        }
        List<Integer> years = new ArrayList<>(yearSet);
        List<String> soldToCodes = new ArrayList<>(soldToCodeSet);

        // An empty record list ends here, so the mapper is never called with empty year or code
        // lists.
        if (CollUtil.isEmpty(years) || CollUtil.isEmpty(soldToCodes)) {
            return;
        }

        // 获取销售统计数据和条款统计数据
        Map<String, Map<Integer, RebateStatisticsVo>> sellInCountMap =
                buildStatisticsMap(baseMapper.getSellInCountByInSoldToAndYear(years, soldToCodes));
        Map<String, Map<Integer, RebateStatisticsVo>> termsCountMap =
                buildStatisticsMap(baseMapper.getTermsCountByInSoldToAndYear(years, soldToCodes));

        // 将统计数据合并到原始数据
        for (RebateStatisticsVo rebateStatisticsVo : records) {
            // A two-level lookup. When either the code or the year has no entry, the row keeps the
            // count the page query gave it.
            Map<Integer, RebateStatisticsVo> sellInMap = sellInCountMap.get(rebateStatisticsVo.getSoldToCode());
            Map<Integer, RebateStatisticsVo> termsMap = termsCountMap.get(rebateStatisticsVo.getSoldToCode());

            if (sellInMap != null) {
                RebateStatisticsVo sellInVo = sellInMap.get(rebateStatisticsVo.getYear());
                if (sellInVo != null) {
                    rebateStatisticsVo.setSellInCount(sellInVo.getSellInCount());
                }
            }

            if (termsMap != null) {
                RebateStatisticsVo termsVo = termsMap.get(rebateStatisticsVo.getYear());
                if (termsVo != null) {
                    rebateStatisticsVo.setTermsCount(termsVo.getTermsCount());
                }
            }
        }
    }

    /**
     * 构建统计数据的映射关系
     * @param statistics 统计数据列表
     * @return 按客户编号和年份组织的统计数据映射
     */
    private Map<String, Map<Integer, RebateStatisticsVo>> buildStatisticsMap(List<RebateStatisticsVo> statistics) {
        // Indexes rows as code to year to row. When two rows share a code and year, the later one
        // overwrites the earlier.
        Map<String, Map<Integer, RebateStatisticsVo>> resultMap = new HashMap<>();
        for (RebateStatisticsVo vo : statistics) {
            resultMap.computeIfAbsent(vo.getSoldToCode(), k -> new HashMap<>())
                    .put(vo.getYear(), vo);
        }
        return resultMap;
    }

    @Override
    public void templateExport(HttpServletResponse response) {
        // Template rows are the remote customer metadata, so the downloaded template lists the
        // codes the import will accept.
        List<CustomerExcelVO> customerExcelVOs = selectCustomerList();
        excelExport("template/经销商返利统计导入模板.xlsx", "经销商返利统计导入模板.xlsx", "经销商数据", customerExcelVOs, response);
    }

    @Override
    public Boolean excelImport(MultipartFile file) {
        List<RebateStatisticsExcelDto> rebateStatisticsExcelDtoList = new ArrayList<>();
        try {
            // Rows the listener delivers are appended to the local list through the method
            // reference; the first argument is passed as null.
            ImportDataListener<RebateStatisticsExcelDto> importDataListener = new ImportDataListener<>(null, rebateStatisticsExcelDtoList::addAll);
            // Reads only the sheet with this exact name and treats row 1 as the header, so data
            // starts on the second row.
            EasyExcelFactory.read(file.getInputStream(), RebateStatisticsExcelDto.class, importDataListener).sheet("经销商返利统计").headRowNumber(1).doRead();

        } catch (Exception e) {
            log.error("经销商返利统计批量导入异常：{}", e);
            // A read failure is logged and passed to `Asserts.fail` with the exception message
            // appended to the localized prefix.
            Asserts.fail(I18nUtil.getMessage("经销商返利统计批量导入异常：") + e.getMessage());
        }

        // An empty import is rejected before any remote lookup is made.
        Asserts.fail(CollUtil.isEmpty(rebateStatisticsExcelDtoList), "导入数据为空");

        // 查询导入数据中售达方编码对应的客户名称
        Map<String, String> customerMap = getCustomerMap(rebateStatisticsExcelDtoList);
        // 检查数据的合法性与正确性
        Set<String> errors = checkData(rebateStatisticsExcelDtoList, customerMap);
        // All row errors are joined with a full-width semicolon into one message and passed to
        // `Asserts.fail` ahead of the save.
        Asserts.fail(!CollUtil.isEmpty(errors), StringUtils.join(errors, "；"));
        // `checkData` must run first: it sets `soldToName` on each dto, and the conversion copies
        // that name into the entity.
        saveBatch(rebateStatisticsExcelDtoList);

        return Boolean.TRUE;
    }


    /**
     * Collects the distinct non-blank codes and makes one remote call for all of them. When no
     * code is present, the client is not called and an empty map is returned.
     */
    public Map<String, String> getCustomerMap(List<RebateStatisticsExcelDto> rebateStatisticsExcelDtoList) {
        Set<String> soldToCodeSet =
                rebateStatisticsExcelDtoList.stream().map(RebateStatisticsExcelDto::getSoldToCode)
                        .filter(StringUtils::isNotBlank).collect(Collectors.toSet());
        if (!CollUtil.isEmpty(soldToCodeSet)) {
                List<String> soldToCodeList = new ArrayList<>(soldToCodeSet);
                List<CustomerVO> customerVOs = FeignUtil.data(customerRelatedClient.queryCustomerByCode(soldToCodeList));

                // Collectors.toMap throws IllegalStateException if the client returns two
                // customers with the same sold-to code. Codes that the client does not return, or
                // returns without a local name, are left out, so the row check reports them as not
                // existing.
                return customerVOs.stream().filter(item -> item.getSoldToLocalName() != null)
                        .collect(Collectors.toMap(CustomerVO::getSoldToCode, CustomerVO::getSoldToLocalName));
            }

        return Collections.emptyMap();
    }

    public Set<String> checkData(
            List<RebateStatisticsExcelDto> importList,
            Map<String, String> customerMap) {

        // Per-row error sets are merged into one set, so identical messages collapse. For example,
        // two rows with code X and a bad year give a single "X：年份输入错误".
        return importList.stream()
                .flatMap(dto -> checkRebateStatisticsExcelDto(dto, customerMap).stream())
                .collect(Collectors.toSet());
    }

    /**
     * A blank code returns at once with a message that has no code prefix, since there is no code
     * to prefix. The other checks all run, so one row can report several errors.
     */
    private Set<String> checkRebateStatisticsExcelDto(RebateStatisticsExcelDto dto,
                                                      Map<String, String> customerMap) {
        Set<String> errors = new HashSet<>();
        String soldToCode = dto.getSoldToCode();
        if (StringUtils.isBlank(soldToCode)) {
            errors.add("售达方编码输入错误不存在");
            return errors;
        }
        // Sets the dto's name as a side effect; a code missing from the map leaves the name null,
        // and the next check reports it.
        dto.setSoldToName(customerMap.get(soldToCode));
        if (StringUtils.isBlank(dto.getSoldToName())) {
            errors.add(generateError("售达方编码输入错误不存在", soldToCode));
        }
        // The blank check runs first and short-circuits, so `noYesOrNo` is never called with null,
        // where `value.equals` would throw.
        if (StringUtils.isBlank(dto.getContractStatus()) || noYesOrNo(dto.getContractStatus())) {
            errors.add(generateError("合同是否签约(Y/N)输入错误", soldToCode));
        }
        if (StringUtils.isBlank(dto.getContractHasTerms()) || noYesOrNo(dto.getContractHasTerms())) {
            errors.add(generateError("合同中是否有返利条款(Y/N)输入错误", soldToCode));
        }
        // The year arrives as text and is checked for blankness first, then parsed and
        // range-checked.
        if (StringUtils.isBlank(dto.getYear()) || !isYear(dto.getYear())) {
            errors.add(generateError("年份输入错误", soldToCode));
        }
        return errors;
    }


    /**
     * 判断输入的字符串是否是年份
     *
     * @param strYear 输入的字符串
     * @return 如果是年份则返回true，否则返回false
     */
    private boolean isYear(String strYear) {
        try {
            // "2024" gives true, "1899" gives false, and "20a4" or " 2024" throw
            // `NumberFormatException` and give false, because `parseInt` does not trim.
            int year = Integer.parseInt(strYear);
            return (year >= 1900 && year <= 2080);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private boolean noYesOrNo(String value) {
        // The match is exact and case-sensitive, so "y", "n" and "YES" all count as errors.
        return !value.equals("Y") && !value.equals("N");
    }


    private String generateError(String message, String soldToCode) {
        // For example, code C001 gives "C001：年份输入错误".
        return soldToCode + "：" + message;
    }
    private void saveBatch(List<RebateStatisticsExcelDto> dtoList) {
        // The token user is read once and stamped on every row of the batch.
        TokenUser tokenUser = getTokenUser();
        List<RebateStatistics> rebateStatisticsList = dtoList.stream()
                .map(this::convertToRebateStatistics)
                .peek(rebateStatistics -> {
                    // Each written row is marked with deleted set to 0 and stamped with the
                    // operation user.
                    rebateStatistics.setDeleted(0);
                    rebateStatistics.setOperationUser(tokenUser, Boolean.TRUE);
                })
                .collect(Collectors.toList());
        // One mapper call writes the whole converted list.
        baseMapper.batchInsertOrUpdate(rebateStatisticsList);
    }

    private RebateStatistics convertToRebateStatistics(RebateStatisticsExcelDto dto) {
        RebateStatistics rebateStatistics = new RebateStatistics();
        BeanUtils.copyProperties(rebateStatistics, dto);
        return rebateStatistics;
    }

    @Override
    public void dataExport(RebateStatisticsQueryDto queryDto, HttpServletResponse response) {
        // Unpaged overload of the query; it returns every matching row and then gets the same
        // count enrichment as the paged query.
        List<RebateStatisticsVo> rebateStatisticsVos = baseMapper.queryByPage(queryDto);

        extracted(rebateStatisticsVos);
        excelExport("template/经销商返利统计导出模板.xlsx", "经销商返利统计导出.xlsx", "经销商返利统计", rebateStatisticsVos, response);
    }

    public List<CustomerExcelVO> selectCustomerList() {
        // Each metadata entry becomes one template row, with its code and name copied as the
        // sold-to code and sold-to name.
        List<CommonVO> metadataList = FeignUtil.data(customerRelatedClient.metadata());
        return metadataList.stream()
                .map(
                        metadata -> {
                            CustomerExcelVO customerExcelVO = new CustomerExcelVO();
                            customerExcelVO.setSoldToCode(metadata.getCode());
                            customerExcelVO.setSoldToName(metadata.getName());
                            return customerExcelVO;
                        })
                .collect(Collectors.toList());
    }

    /**
     * 导出excel
     */
    private void excelExport(String templateName, String fileName, String sheetName, List<?> dataList, HttpServletResponse response) {

        // Both streams are declared outside the try so the finally block can close them whichever
        // step fails.
        InputStream templateInputStream = null;
        ServletOutputStream outputStream = null;
        try {
            templateInputStream = new ClassPathResource(templateName).getInputStream();
            outputStream = response.getOutputStream();
            // The single-argument `URLEncoder.encode` uses the platform default charset to
            // percent-encode the non-ASCII file name for the header.
            response.setHeader(
                    "Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName));
            response.setContentType(
                    "application/vnd.ms-excel;charset=UTF-8");
            response.setCharacterEncoding("utf-8");

            // The classpath template supplies the layout. `fill` writes the list into the named
            // sheet's placeholders, with `LocalDateConverter` registered for date values, and
            // `finish` completes the workbook.
            ExcelWriter excelWriter =
                    EasyExcelFactory.write(outputStream).withTemplate(templateInputStream).build();
            WriteSheet customerWriter =
                    EasyExcelFactory.writerSheet(sheetName)
                            .registerConverter(new LocalDateConverter())
                            .build();
            excelWriter.fill(dataList, customerWriter);
            excelWriter.finish();

        } catch (Exception e) {
            // Failures are only logged and not rethrown, so the caller gets whatever reached the
            // response before the error.
            log.error("导出" + fileName + "失败:[{}]", e);
        } finally {
            // `closeQuietly` accepts null, which covers a failure before either stream was
            // assigned.
            IOUtils.closeQuietly(templateInputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }
}
