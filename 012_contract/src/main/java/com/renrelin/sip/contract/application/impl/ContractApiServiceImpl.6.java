package com.renrelin.sip.contract.application.impl;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;

import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.common.listener.ImportDataListener;
import com.renrelin.sip.contract.application.ContractApiService;
import com.renrelin.sip.contract.domain.contract.execl.CascadeCellBO;
import com.renrelin.sip.contract.domain.contract.execl.CascadeWriteHandler;
import com.renrelin.sip.contract.domain.contract.execl.LockHandler;
import com.renrelin.sip.contract.domain.contract.execl.NameCascadeBO;
import com.renrelin.sip.contract.domain.contract.execl.UnLockHandler;
import com.renrelin.sip.contract.dto.ContractSalesTargetExportDto;
import com.renrelin.sip.contract.enums.MaterialRangeTypeEnum;
import com.renrelin.sip.contract.vo.ContractSalesTargetExcelVO;
import com.renrelin.sip.contract.vo.ContractSalesTargetVO;
import com.renrelin.sip.contract.vo.MaterialSeriesExcelVO;
import com.renrelin.sip.contract.vo.SalesTargetCustomerExcelVO;
import com.renrelin.sip.contract.vo.TagExcelVO;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.SimpleSoldToVO;
import com.renrelin.sip.dataCenter.vo.SoldToTypeAndAccountGroupTypeVo;
import com.renrelin.sip.dataCenter.vo.TagVO;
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
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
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

@Slf4j
@Service
public class ContractApiServiceImpl extends BaseApplicationService implements ContractApiService {

    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private DictUtil dictUtil;
    @Resource
    private MaterialRelatedClient materialRelatedClient;
    @Resource
    private MaterialSeriesClient materialSeriesClient;

    @Override
    public void contractSalesTargetExport(HttpServletResponse response,ContractSalesTargetExportDto customerGroup){
        InputStream templateInputStream = null;
        Map<String, String> materialTagType = dictUtil.getValueNameMap("material_tag_type");
        String customerGroupCode = customerGroup.getCustomerGroupCode();
        ExcelWriter excelWriter = null;
        WriteSheet dataWriter = null;
        WriteSheet customerWriter = null;
        WriteSheet brandWriter = null;
        WriteSheet categoryWriter = null;
        WriteSheet categoryChildWriter = null;
        WriteSheet tagWriter = null;
        WriteSheet skuWriter = null;
        ServletOutputStream outputStream = null;
        try {
            // 读取模板文件
            templateInputStream = new ClassPathResource("template/合同销额目标导入.xlsx").getInputStream();
            outputStream = response.getOutputStream();
            // URLEncoder.encode without a charset uses the platform default, so the Chinese file
            // name depends on the JVM encoding.
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode("合同销额目标导入模板.xlsx"));
            response.setContentType("application/vnd.ms-excel;charset=UTF-8");
            response.setCharacterEncoding("utf-8");
            String sheet1="合同销额目标导入";
            excelWriter = EasyExcelFactory.write(outputStream).withTemplate(templateInputStream).build();
            List<NameCascadeBO> materialRangeTypeList = Arrays.stream(MaterialRangeTypeEnum.values()).map(msg -> msg.getMsg())
                    .flatMap(Collection::stream).map(cover -> {
                        return new NameCascadeBO(cover, null);
                    }).collect(Collectors.toList());
            // The dropdown on column index 2 lists every message of every MaterialRangeTypeEnum
            // value, flattened into one list with no child level.
            CascadeWriteHandler customerWriteHandler1 = new CascadeWriteHandler(ListUtil.of(CascadeCellBO.builder().rowIndex(1).colIndex(2).rowNum(5000)
                    .nameCascadeList(materialRangeTypeList).build()));
            // The sheet is locked by LockHandler and UnLockHandler then reopens cells from column
            // G to R, so users can edit only the target columns and the cascade column.
            dataWriter = EasyExcelFactory.writerSheet(sheet1).useDefaultStyle(false).registerWriteHandler(customerWriteHandler1).registerWriteHandler(new LockHandler()).registerWriteHandler(new UnLockHandler(ListUtil.of(5),5,"G","R")).build();

            List<ContractSalesTargetExcelVO> salesTargetList = new ArrayList<>();
            ContractSalesTargetExcelVO contractSalesTargetExcelVO = new ContractSalesTargetExcelVO();
            // The same empty row object is added 3000 times so the template sheet gets 3000
            // formatted, blank rows for users to fill; the cascade dropdown covers 5000 rows from
            // row index 1, so rows past 3000 keep the dropdown without the written formatting.
            for(int i = 0; i < 3000; i ++) {
                salesTargetList.add(contractSalesTargetExcelVO);
            }
            excelWriter.write(salesTargetList, dataWriter);

            SoldToTypeAndAccountGroupTypeVo soldToList = FeignUtil.data(customerRelatedClient.getSoldToListAndAccountGroupList(customerGroupCode, null));

            // Only sold-to codes of the customer group are listed on the customer sheet, so users
            // pick customers from that group.
            List<String> codeList = soldToList.getSoldToList().stream().map(SimpleSoldToVO::getCode).collect(Collectors.toList());
            List<CustomerVO> customerData = FeignUtil.data(customerRelatedClient.queryCustomerByCode(codeList));
            customerWriter = EasyExcelFactory.writerSheet("客户主数据").build();
            List<SalesTargetCustomerExcelVO> customerList = customerData.stream().map(cover -> new SalesTargetCustomerExcelVO(cover.getSoldToCode(), cover.getSoldToLocalName())).collect(Collectors.toList());
            excelWriter.fill(customerList,customerWriter);
            brandWriter = EasyExcelFactory.writerSheet("产品范围-品牌").build();
            // Only nodes whose level equals the BRAND code are kept; the code string must parse as
            // an integer or the export fails.
            List<MaterialSeriesExcelVO> brandList = ((List<MaterialSeriesScopeVO>) FeignUtil.data(materialSeriesClient.selectMaterialScopeData(MaterialRangeTypeEnum.BRAND.getCode(), new ArrayList<>()))).stream().filter(f->f.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.BRAND.getCode()))).map(cover -> new MaterialSeriesExcelVO(cover.getCode(), cover.getName())).collect(Collectors.toList());
            excelWriter.fill(brandList,brandWriter);
            categoryWriter = EasyExcelFactory.writerSheet("产品范围-品类").build();
            List<MaterialSeriesScopeVO> categoryList = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(MaterialRangeTypeEnum.CATEGORY.getCode(), new ArrayList<>()));
            // The category scope call returns brand-level nodes, so each node's child is taken and
            // kept only when its level equals the CATEGORY code; a null child here throws and ends
            // the export through the catch block.
            List<MaterialSeriesExcelVO> categoryKVList = categoryList.stream().map(MaterialSeriesScopeVO::getChild).filter(f->f.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.CATEGORY.getCode()))).map(cover -> new MaterialSeriesExcelVO(cover.getCode(), cover.getName())).collect(Collectors.toList());

            excelWriter.fill(categoryKVList,categoryWriter);
            categoryChildWriter = EasyExcelFactory.writerSheet("产品范围-子品类").build();
            List<MaterialSeriesScopeVO> categoryChildList = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(MaterialRangeTypeEnum.CATEGORY_CHILD.getCode(), new ArrayList<>()));
            // Sub-categories sit two levels down (brand, then category, then sub-category), so
            // getChild is applied twice before filtering on the CATEGORY_CHILD level.
            List<MaterialSeriesExcelVO> categoryChildKVList = categoryChildList.stream().map(MaterialSeriesScopeVO::getChild).map(MaterialSeriesScopeVO::getChild).filter(f->f.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.CATEGORY_CHILD.getCode()))).map(cover -> new MaterialSeriesExcelVO(cover.getCode(), cover.getName())).collect(Collectors.toList());
            excelWriter.fill(categoryChildKVList,categoryChildWriter);
            skuWriter = EasyExcelFactory.writerSheet("产品范围-sku").build();
            List<MaterialSeriesExcelVO> skuList = ((List<MaterialSeriesScopeVO>) FeignUtil.data(materialSeriesClient.getallMaterial())).stream().map(cover -> new MaterialSeriesExcelVO(cover.getCode(), cover.getName())).collect(Collectors.toList());

            excelWriter.fill(skuList,skuWriter);
            tagWriter = EasyExcelFactory.writerSheet("产品范围-产品标签").build();
            List<TagExcelVO> tagList = new ArrayList<>();
            MaterialTagScopeVO data = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO()));
            // With no tag scope data the tag sheet is still filled, just with an empty list.
            if(null != data) {
                List<TagVO> companyTagList = data.getCompanyTagList();
                List<TagVO> personalTagList = data.getPersonalTagList();
                if(!CollectionUtils.isEmpty(companyTagList)) {
                    for(TagVO tagVO : companyTagList) {
                        // A tag type missing from the material_tag_type dictionary writes a null
                        // type name rather than failing.
                        tagList.add(new TagExcelVO(materialTagType.get(tagVO.getTagType()), tagVO.getTagName()));
                    }
                }
                if(!CollectionUtils.isEmpty(personalTagList)) {
                    for(TagVO tagVO : personalTagList) {
                        tagList.add(new TagExcelVO(materialTagType.get(tagVO.getTagType()), tagVO.getTagName()));
                    }
                }
            }
            excelWriter.fill(tagList, tagWriter);
            // finish must run before the output stream closes in finally or the workbook is never
            // flushed to the response; on any exception the error is only logged and the client
            // gets a partial or empty download.
            excelWriter.finish();
        } catch (Exception e) {
            log.error("导出合同-销额目标模板失败", e);
        } finally {
            IOUtils.closeQuietly(templateInputStream);
            IOUtils.closeQuietly(outputStream);
        }


    }

    @Override
    public List<ContractSalesTargetVO> contractSalesTargetImport(MultipartFile file, String customerGroupCode) {
        List<ContractSalesTargetExcelVO> importList = new ArrayList<>();
        AtomicInteger failureNum = new AtomicInteger();
        StringBuilder failureMsg = new StringBuilder();
        Map<String, String> soldToMap = new HashMap<>();
        try {
            SoldToTypeAndAccountGroupTypeVo data = FeignUtil.data(customerRelatedClient.getSoldToListAndAccountGroupList(customerGroupCode, null));
            // An empty sold-to list for the group stops the import before the file is read.
            Asserts.fail(CollectionUtils.isEmpty(data.getSoldToList()), I18nUtil.getMessage("该客户组") + customerGroupCode + I18nUtil.getMessage("下无用户"));
            // toMap throws on duplicate sold-to codes, and a null type also fails the collect.
            soldToMap = data.getSoldToList().stream().collect(Collectors.toMap(SimpleSoldToVO::getCode, SimpleSoldToVO::getType));
            // Every batch the listener passes on is appended to importList; no per-row check
            // happens while reading.
            ImportDataListener<ContractSalesTargetExcelVO> importDataListener = new ImportDataListener<>(null, importList::addAll);
            EasyExcelFactory.read(file.getInputStream(), ContractSalesTargetExcelVO.class, importDataListener).sheet("合同销额目标导入").doRead();
        } catch (IOException e) {
            log.error("contractSalesTargetImport 方法执行异常: {}", e);
            Asserts.fail(I18nUtil.getMessage("contractSalesTargetImport方法执行异常: ")+ e.getMessage());
        }
        // Any row with a blank sold-to code rejects the whole file with the same message as an
        // empty file, including the blank template rows left unfilled.
        Asserts.fail(CollUtil.isEmpty(importList) || importList.stream().filter(f->StringUtils.isEmpty(f.getSoldToCode())).count()>0, "导入数据为空");

        // failureNum is never raised before this point, so this branch is only reached if later
        // code starts counting parse failures.
        if (failureNum.get() > 0) {
            failureMsg.insert(0, I18nUtil.getMessage("导入失败！共 ") + failureNum + I18nUtil.getMessage("条数据格式不正确，错误如下："));
            Asserts.fail(failureNum.get() > 0, failureMsg.toString());
        }
        List<ContractSalesTargetVO> excelVOArrayList = new ArrayList<>();
        // verificationExcelData fills excelVOArrayList and adds each bad row to failureNum and
        // failureMsg; the counts are then prefixed as a header and the whole import fails if any
        // row is bad.
        verificationExcelData(importList, failureNum, failureMsg, excelVOArrayList, soldToMap);
        if (failureNum.get() > 0) {
            failureMsg.insert(0, I18nUtil.getMessage("导入失败！共 ") + failureNum + I18nUtil.getMessage("条数据格式不正确，错误如下："));
            Asserts.fail(failureNum.get() > 0, failureMsg.toString());
        }

        return excelVOArrayList;
    }


}
