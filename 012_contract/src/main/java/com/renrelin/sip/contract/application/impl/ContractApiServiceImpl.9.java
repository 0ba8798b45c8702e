package com.renrelin.sip.contract.application.impl;
import cn.hutool.core.collection.ListUtil;

import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.contract.application.ContractApiService;
import com.renrelin.sip.contract.domain.contract.entity.ContractInfo;
import com.renrelin.sip.contract.domain.contract.execl.CascadeCellBO;
import com.renrelin.sip.contract.domain.contract.execl.CascadeWriteHandler;
import com.renrelin.sip.contract.domain.contract.execl.NameCascadeBO;
import com.renrelin.sip.contract.domain.contract.repository.ContractInfoMapper;
import com.renrelin.sip.contract.domain.contract.service.calc.CalcService;
import com.renrelin.sip.contract.domain.contract.service.calc.GuidelineCalcService;
import com.renrelin.sip.contract.dto.ContractDto;
import com.renrelin.sip.contract.dto.ContractTermRangeDTO;
import com.renrelin.sip.contract.enums.ContractStatusEnum;
import com.renrelin.sip.contract.enums.MaterialRangeTypeEnum;
import com.renrelin.sip.contract.enums.SelectOrEliminateEnum;
import com.renrelin.sip.contract.vo.ContractTermRangeVO;
import com.renrelin.sip.contract.vo.ContractTermRangeyExcelVO;
import com.renrelin.sip.contract.vo.MaterialSeriesExcelVO;
import com.renrelin.sip.contract.vo.TagExcelVO;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.RedisUtils;

import jakarta.annotation.Resource;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletResponse;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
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
    private DictUtil dictUtil;
    @Resource
    private ContractInfoMapper contractInfoMapper;
    @Resource
    private MaterialRelatedClient materialRelatedClient;
    @Resource
    private CalcService calcService;
    @Resource
    private GuidelineCalcService guidelineCalcService;
    @Resource
    private MaterialSeriesClient materialSeriesClient;
    @Resource
    private RedisUtils redisUtils;

    /**
     * 填充合同选产品范围，根据类型填充code 或者name（产品标签填充code，其余填充name）
     */
    private String setMaterialRangeName(String materialRangeTypeCode, List<ContractTermRangeDTO> termRangeVoList) {
        String materialRangeName = null;
        // Tag ranges join codes and every other type joins names, so "T1,T2" for tags but "Brand
        // A,Brand B" otherwise; an empty list gives an empty string.
        if (MaterialRangeTypeEnum.TAG.getCode().equals(materialRangeTypeCode)) {
            materialRangeName = termRangeVoList.stream().map(ContractTermRangeDTO::getCode).collect(Collectors.joining(","));
        } else {
            materialRangeName = termRangeVoList.stream().map(ContractTermRangeDTO::getName).collect(Collectors.joining(","));
        }
        return materialRangeName;
    }

    @Override
    public void materialScopeSalesTargetExport(HttpServletResponse response) {
        materialScopeExport(response, "业绩目标产品范围导入模板", "业绩目标产品范围");
    }

    private void materialScopeExport(HttpServletResponse response, String templateName, String sheetName) {
        InputStream templateInputStream = null;
        ExcelWriter excelWriter = null;
        //产品标签类型字典
        Map<String, String> materialTagType = dictUtil.getValueNameMap("material_tag_type");
        WriteSheet customerWriter = null;
        WriteSheet brandWriter = null;
        WriteSheet categoryWriter = null;
        WriteSheet categoryChildWriter = null;
        WriteSheet tagWriter = null;
        WriteSheet skuWriter = null;
        ServletOutputStream outputStream = null;
        try {
            //加载模板
            templateInputStream = new ClassPathResource("template/" + templateName + ".xlsx").getInputStream();
            //导出工具
            outputStream = response.getOutputStream();
            // URLEncoder.encode without a charset uses the platform default encoding, so the
            // Chinese file name depends on the server's default charset.
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(sheetName + "导入模板.xlsx"));
            response.setContentType("application/vnd.ms-excel;charset=UTF-8");
            response.setCharacterEncoding("utf-8");
            //填入模板
            excelWriter = EasyExcelFactory.write(outputStream).withTemplate(templateInputStream).build();
            //创建下拉选项
            List<NameCascadeBO> materialRangeTypeList = Arrays.stream(MaterialRangeTypeEnum.values()).map(MaterialRangeTypeEnum::getMsg).flatMap(Collection::stream)
                    .map(item -> new NameCascadeBO(item, null))
                    .collect(Collectors.toList());
            List<NameCascadeBO> selectOrEliminateRangeTypeList = Arrays.stream(SelectOrEliminateEnum.values()).map(SelectOrEliminateEnum::getMessage)
                    .map(item -> new NameCascadeBO(item, null))
                    .collect(Collectors.toList());
            // Columns 0 and 1 get drop-down lists for rows from index 1 to 3000 rows on, leaving
            // the header row in row 0 without one; the first column lists every message of every
            // range type, flattened into one list.
            CascadeWriteHandler customerWriteHandler = new CascadeWriteHandler(ListUtil.of(
                    CascadeCellBO.builder().rowIndex(1).colIndex(0).rowNum(3000).nameCascadeList(materialRangeTypeList).build(),
                    CascadeCellBO.builder().rowIndex(1).colIndex(1).rowNum(3000).nameCascadeList(selectOrEliminateRangeTypeList).build()
            ));

            //写入第一页数据
            customerWriter = EasyExcelFactory.writerSheet(sheetName)
                            .registerWriteHandler(customerWriteHandler).build();
            List<ContractTermRangeyExcelVO> dataList = new ArrayList<>();
            // The first sheet is filled with an empty list so it keeps only the template headers
            // while the drop-downs are attached.
            excelWriter.fill(dataList, customerWriter);
            // 填入 品牌字典
            brandWriter = EasyExcelFactory.writerSheet("产品范围-品牌").build();
            List<MaterialSeriesScopeVO> brandScopeListData = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(MaterialRangeTypeEnum.BRAND.getCode(), new ArrayList<>()));
            List<MaterialSeriesExcelVO> brandList = brandScopeListData.stream()
                    .filter(entry -> entry.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.BRAND.getCode())))
                    .map(item -> new MaterialSeriesExcelVO(item.getCode(), item.getName())).collect(Collectors.toList());
            excelWriter.fill(brandList, brandWriter);
            // 品类 字典
            categoryWriter = EasyExcelFactory.writerSheet("产品范围-品类").build();
            List<MaterialSeriesScopeVO> categoryScopeListData = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(MaterialRangeTypeEnum.CATEGORY.getCode(), new ArrayList<>()));
            // Category entries are reached one getChild() level below what the client returns, and
            // sub-categories two levels below; the level filter then keeps only entries whose
            // level equals the type code parsed as an integer.
            List<MaterialSeriesExcelVO> categoryKVList = categoryScopeListData.stream().map(MaterialSeriesScopeVO::getChild)
                    .filter(entry -> entry.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.CATEGORY.getCode())))
                    .map(item -> new MaterialSeriesExcelVO(item.getCode(), item.getName())).collect(Collectors.toList());
            excelWriter.fill(categoryKVList, categoryWriter);
            // 子品类 字典
            categoryChildWriter = EasyExcelFactory.writerSheet("产品范围-子品类").build();
            List<MaterialSeriesScopeVO> categoryChildScopeListData = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(MaterialRangeTypeEnum.CATEGORY_CHILD.getCode(), new ArrayList<>()));
            List<MaterialSeriesExcelVO> categoryChildKVList = categoryChildScopeListData.stream().map(MaterialSeriesScopeVO::getChild).map(MaterialSeriesScopeVO::getChild)
                    .filter(entry -> entry.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.CATEGORY_CHILD.getCode())))
                    .map(item -> new MaterialSeriesExcelVO(item.getCode(), item.getName())).collect(Collectors.toList());
            excelWriter.fill(categoryChildKVList, categoryChildWriter);
            // sku 字典
            skuWriter = EasyExcelFactory.writerSheet("产品范围-sku").build();
            List<MaterialSeriesExcelVO> skuList = FeignUtil.data(materialSeriesClient.getallMaterial()).stream().map(item -> new MaterialSeriesExcelVO(item.getCode(), item.getName())).collect(Collectors.toList());
            excelWriter.fill(skuList, skuWriter);
            // tag 字典
            tagWriter = EasyExcelFactory.writerSheet("产品范围-产品标签").build();
            List<TagExcelVO> tagList = new ArrayList<>();
            MaterialTagScopeVO data = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO()));
            // With no tag data the tag sheet is still filled, just with no rows, so the template
            // keeps every sheet.
            if (null != data) {
                List<TagVO> companyTagList = data.getCompanyTagList();
                List<TagVO> personalTagList = data.getPersonalTagList();
                if (!CollectionUtils.isEmpty(companyTagList)) {
                    for (TagVO tagVO : companyTagList) {
                        // A tag type missing from the material_tag_type dictionary maps to null,
                        // so that row is written with an empty type cell rather than skipped.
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
            // finish() writes the workbook to the response; if any earlier step throws, it is
            // never called, the error is only logged, and the client receives an incomplete or
            // empty body with status unchanged.
            excelWriter.finish();
        } catch (Exception e) {
            log.error("导出经销商目标维护失败", e);
        } finally {
            // Only the streams are closed here; excelWriter is not finished on the failure path.
            IOUtils.closeQuietly(templateInputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * 导入计算返利商品维护
     */
    @Override
    public ContractTermRangeVO materialScopeCalcRebateImport(MultipartFile file) {
        String sheetName = "计算返利产品范围";
        return materialScope(file, sheetName);
    }

    /**
     * 计算返利商品维护导出
     */
    @Override
    public void materialScopeCalcRebateExport(HttpServletResponse response) {
        materialScopeExport(response, "计算返利产品范围导入模板", "计算返利产品范围");
    }

    @Override
    public Boolean calcGuidelineAccrual(String kacCode, Integer yearMonth) {
        return guidelineCalcService.guidelineCalc(kacCode,yearMonth);
    }

    @Override
    public Map<String, Object> updateAttachmentFile(ContractDto contractDto) {
        ContractInfo entity = contractInfoMapper.selectById(contractDto.getContractInfo().getId());
        //只能编辑挂起的合同
        if (entity == null || !StringUtils.equalsIgnoreCase(entity.getStatus(), ContractStatusEnum.SUSPEND.getCode())) {
            Asserts.fail("权限异常");
        }
        //只能更新附件内容
        entity.setAttachmentFileIds(contractDto.getContractInfo().getAttachmentFileIds());
        contractInfoMapper.updateById(entity);

        Map<String, Object> resultMap = new HashMap<>(16);
        resultMap.put("contractInfo", entity);
        return resultMap;
    }

    @Override
    public Boolean calcManualConfirmAccrual() {
        // Both Redis keys are only checked here, not set, so two calls arriving together can both
        // pass these checks before either key exists.
        if (redisUtils.hasKey("CONTRACT_JOB_CALC_REDIS")) {
            Asserts.fail("自动计提正在进行中,请稍后重试!");
        }
        if (redisUtils.hasKey("REBATE_MANUAL_CALC_REDIS")) {
            Asserts.fail("有人工确认计算正在进行中,请稍后重试");
        }
        // A new single-thread executor is created on each call, so the calculation runs off the
        // request thread and this method returns TRUE before it finishes; the result and any
        // exception from calcService are not reported to the caller.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> calcService.calcManualConfirmAccrual());
        // 任务执行完后释放线程
        executor.shutdown();
        return Boolean.TRUE;
    }

    /**
     * 按逗号拆分产品范围并逐个校验，遇到不存在的产品范围时记录失败信息并停止
     */
    private List<ContractTermRangeDTO> getTermRangeVoList(AtomicInteger failureNum, StringBuilder failureMsg, String materialRange, String materialRangeTypeCode, String selectOrEliminate) {
        // A null or empty range gives an immutable empty list, so callers must not add to it.
        if (!StringUtils.isEmpty(materialRange)) {
            List<ContractTermRangeDTO> termRangeDTOList = new ArrayList<>();
            // The split is on a bare comma with no trimming, so "A, B" looks up " B" with its
            // leading space; a trailing comma adds no empty entry because split drops trailing
            // empty strings.
            String[] materialRangeList = materialRange.split(",");
            for (String materialCode : materialRangeList) {
                ContractTermRangeDTO termRangeDTO = checkMaterial(materialRangeTypeCode, materialCode);
                // A code that does not resolve adds one failure, appends its message and stops the
                // loop, so codes after it are not checked and the list returned keeps only the
                // entries before it. For "A,B,C" with B unknown, the result holds A alone and
                // failureNum grows by one.
                if (null == termRangeDTO) {
                    failureNum.getAndIncrement();
                    String msg = "产品范围 " + materialCode + "不存在 ";
                    failureMsg.append(msg);
                    break;
                }
                termRangeDTO.setSelectOrEliminate(selectOrEliminate);
                termRangeDTOList.add(termRangeDTO);
            }
            return termRangeDTOList;
        } else {
            return Collections.emptyList();
        }
    }
}
