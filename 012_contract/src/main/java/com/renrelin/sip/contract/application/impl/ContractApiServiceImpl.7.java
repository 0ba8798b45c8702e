package com.renrelin.sip.contract.application.impl;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.date.Month;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.contract.application.ContractApiService;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.dto.ContractTermRangeDTO;
import com.renrelin.sip.contract.enums.CustomerTypeEnum;
import com.renrelin.sip.contract.enums.MaterialRangeTypeEnum;
import com.renrelin.sip.contract.enums.SelectOrEliminateEnum;
import com.renrelin.sip.contract.vo.ContractSalesTargetExcelVO;
import com.renrelin.sip.contract.vo.ContractSalesTargetVO;
import com.renrelin.sip.contract.vo.YearMonthAmountVO;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.vo.ActivityMaterialVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@Slf4j
public class ContractApiServiceImpl extends BaseApplicationService implements ContractApiService {


    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private MaterialRelatedClient materialRelatedClient;
    @Resource
    private MaterialSeriesClient materialSeriesClient;

    /**
     * Checks each imported row and turns it into a sales target. Every problem adds 1 to
     * failureNum and one "<br/>"-ended line to failureMsg. Rows are added to salesTargetVOS even
     * when some checks failed, unless a check below stops the row with continue.
     */
    private void verificationExcelData(List<ContractSalesTargetExcelVO> importList, AtomicInteger failureNum, StringBuilder failureMsg, List<ContractSalesTargetVO> salesTargetVOS, Map<String, String> soldToMap) {
        try {
            for (ContractSalesTargetExcelVO salesTargetExcelVO : importList) {
                ContractSalesTargetVO contractSalesTargetVO = new ContractSalesTargetVO();
                // A row with every cell empty is skipped without counting as a failure, so blank
                // lines in the sheet are ignored.
                if (StringUtils.isEmpty(salesTargetExcelVO.getSoldToCode()) &&
                        StringUtils.isEmpty(salesTargetExcelVO.getMaterialRange()) &&
                        StringUtils.isEmpty(salesTargetExcelVO.getMaterialRangeName()) &&
                        StringUtils.isEmpty(salesTargetExcelVO.getYear()) &&
                        null == salesTargetExcelVO.getM1Amount()  &&
                        null == salesTargetExcelVO.getM2Amount()  &&
                        null == salesTargetExcelVO.getM3Amount()  &&
                        null == salesTargetExcelVO.getM4Amount()  &&
                        null == salesTargetExcelVO.getM5Amount()  &&
                        null == salesTargetExcelVO.getM6Amount()  &&
                        null == salesTargetExcelVO.getM7Amount()  &&
                        null == salesTargetExcelVO.getM8Amount()  &&
                        null == salesTargetExcelVO.getM9Amount()  &&
                        null == salesTargetExcelVO.getM10Amount() &&
                        null == salesTargetExcelVO.getM11Amount() &&
                        null == salesTargetExcelVO.getM12Amount()
                ) {
                    continue;
                }
                String lineMsg = "客户编码" + salesTargetExcelVO.getSoldToCode() + " 产品范围（类型）:" + salesTargetExcelVO.getMaterialRangeName();
                // 客户编码
                String[] split = salesTargetExcelVO.getSoldToCode().split(",");
                // Each comma-separated customer code is checked against soldToMap and again
                // through a remote lookup. A miss is recorded, but the row is not dropped.
                for (String soldToCodeStr : split) {
                    if (null == soldToMap.get(soldToCodeStr)) {
                        failureNum.getAndIncrement();
                        String msg = lineMsg + "客户编码" + salesTargetExcelVO.getSoldToCode() + "不存在于该客户系统" + "   <br/> ";
                        failureMsg.append(msg);
                    }
                    // This makes one remote call per code, so a cell listing five customers makes
                    // five calls.
                    CustomerVO customerVO = customerRelatedClient.queryCustomerByCode(ListUtil.of(soldToCodeStr)).getData().get(0);
                    if (customerVO == null) {
                        failureNum.getAndIncrement();
                        String msg = lineMsg + "客户编码 输入错误" + "    <br/> ";
                        failureMsg.append(msg);
                    }
                }
                // 产品范围类型
                if (StringUtils.isEmpty(salesTargetExcelVO.getMaterialRangeName())) {
                    failureNum.getAndIncrement();
                    String msg = lineMsg + "产品范围（类型） 输入为空 " + " <br/> ";
                    failureMsg.append(msg);
                    continue;
                }
                String materialRangeTypecode = MaterialRangeTypeEnum.getCodeByMsg(salesTargetExcelVO.getMaterialRangeName());
                if (StringUtils.isEmpty(materialRangeTypecode)) {
                    failureNum.getAndIncrement();
                    String msg = lineMsg + "产品范围（类型） 输入错误" + " <br/> ";
                    failureMsg.append(msg);
                    continue;
                }
                // 年份
                if (null == salesTargetExcelVO.getYear()) {
                    failureNum.getAndIncrement();
                    String msg = lineMsg + "年份 输入为空" + "     <br/> ";
                    failureMsg.append(msg);
                    continue;
                }
                // 日期格式
                try {
                    // A year that does not parse as yyyy is recorded as a failure, but the row
                    // still goes on to the later steps.
                    DateUtil.parse(salesTargetExcelVO.getYear().toString(), "yyyy");
                } catch (Exception e) {
                    failureNum.getAndIncrement();
                    String msg = lineMsg + "*年份 日期格式错误" + "  <br/> ";
                    failureMsg.append(msg);
                    log.error("{}", e);
                }
                // 产品范围
                if (StringUtils.isEmpty(salesTargetExcelVO.getMaterialRange())) {
                    failureNum.getAndIncrement();
                    String msg = lineMsg + "产品范围（名称）为空" + "    <br/> ";
                    failureMsg.append(msg);
                    continue;
                }
                if (!StringUtils.isEmpty(salesTargetExcelVO.getMaterialRange())) {
                    List<ContractTermRangeDTO> termRangeDTOList = new ArrayList<>();
                    String[] materialRangeList = salesTargetExcelVO.getMaterialRange().split(",");
                    // The loop stops at the first unknown code. The range list then holds only the
                    // codes found before it, and the row is still kept.
                    for (String materialCode : materialRangeList) {
                        // 校验产品范围
                        ContractTermRangeDTO termRangeDTO = checkMaterial(materialRangeTypecode, materialCode);
                        if (null == termRangeDTO) {
                            failureNum.getAndIncrement();
                            String msg = lineMsg + "产品范围 " + materialCode + "不存在" + "   <br/> ";
                            failureMsg.append(msg);
                            break;
                        } else {
                            termRangeDTOList.add(termRangeDTO);
                        }
                    }
                    contractSalesTargetVO.setMaterialRange(termRangeDTOList);
                }
                // For TAG the name is built from the codes, which are the tag names.
                if (MaterialRangeTypeEnum.TAG.getCode().equals(materialRangeTypecode)) {
                    contractSalesTargetVO.setMaterialRangeName(contractSalesTargetVO.getMaterialRange().stream().map(ContractTermRangeDTO::getCode).collect(Collectors.joining(",")));
                } else {
                    contractSalesTargetVO.setMaterialRangeName(contractSalesTargetVO.getMaterialRange().stream().map(ContractTermRangeDTO::getName).collect(Collectors.joining(",")));
                }
                // 客户编码
                List<ContractSoldToListDTO> soldToListDTOList = new ArrayList<>();
                String[] soldToCodeList = salesTargetExcelVO.getSoldToCode().split(",");
                for (String soldToCodeStr : soldToCodeList) {
                    soldToListDTOList.add(new ContractSoldToListDTO(soldToCodeStr, CustomerTypeEnum.CUSTOMER.getCode(), null));
                }
                contractSalesTargetVO.setSoldToList(soldToListDTOList);
                // 产品范围名称
                if (!MaterialRangeTypeEnum.ALL.getName().equals(salesTargetExcelVO.getMaterialRangeName())) {
                    contractSalesTargetVO.setMaterialRangeName(contractSalesTargetVO.getMaterialRange().stream().map(ContractTermRangeDTO::getName).collect(Collectors.joining(",")));
                } else {
                    contractSalesTargetVO.setMaterialRangeName(salesTargetExcelVO.getMaterialRangeName());
                }
                // 月份金额
                if (StringUtils.isNotBlank(salesTargetExcelVO.getYear())) {
                    List<YearMonthAmountVO> yearMonthAmounts = new ArrayList<>();
                    String year = salesTargetExcelVO.getYear();
                    // Month.getValue() is zero-based here, so adding 1 gives 1 to 12. That number
                    // is appended to the year text and read back as yyyyMM; for December, "2024" +
                    // 12 gives 202412.
                    Integer m1 = Integer.valueOf(DateUtil.format(DateUtil.parse(year + (Month.JANUARY.getValue() + 1), "yyyyMM"), "yyyyMM"));
                    Integer m2 = Integer.valueOf(DateUtil.format(DateUtil.parse(year + (Month.FEBRUARY.getValue() + 1), "yyyyMM"), "yyyyMM"));
                    Integer m3 = Integer.valueOf(DateUtil.format(DateUtil.parse(year + (Month.MARCH.getValue() + 1), "yyyyMM"), "yyyyMM"));
                    Integer m4 = Integer.valueOf(DateUtil.format(DateUtil.parse(year + (Month.APRIL.getValue() + 1), "yyyyMM"), "yyyyMM"));
                    Integer m5 = Integer.valueOf(DateUtil.format(DateUtil.parse(year + (Month.MAY.getValue() + 1), "yyyyMM"), "yyyyMM"));
                    Integer m6 = Integer.valueOf(DateUtil.format(DateUtil.parse(year + (Month.JUNE.getValue() + 1), "yyyyMM"), "yyyyMM"));
                    Integer m7 = Integer.valueOf(DateUtil.format(DateUtil.parse(year + (Month.JULY.getValue() + 1), "yyyyMM"), "yyyyMM"));
                    Integer m8 = Integer.valueOf(DateUtil.format(DateUtil.parse(year + (Month.AUGUST.getValue() + 1), "yyyyMM"), "yyyyMM"));
                    Integer m9 = Integer.valueOf(DateUtil.format(DateUtil.parse(year + (Month.SEPTEMBER.getValue() + 1), "yyyyMM"), "yyyyMM"));
                    Integer m10 = Integer.valueOf(DateUtil.format(DateUtil.parse(year + (Month.OCTOBER.getValue() + 1), "yyyyMM"), "yyyyMM"));
                    Integer m11 = Integer.valueOf(DateUtil.format(DateUtil.parse(year + (Month.NOVEMBER.getValue() + 1), "yyyyMM"), "yyyyMM"));
                    Integer m12 = Integer.valueOf(DateUtil.format(DateUtil.parse(year + (Month.DECEMBER.getValue() + 1), "yyyyMM"), "yyyyMM"));

                    // All twelve months are always added. A blank or invalid amount gives a null
                    // amount for that month and also a failure entry.
                    yearMonthAmounts.add(new YearMonthAmountVO(null, m1, checkBigDecimal(failureNum, lineMsg + (Month.JANUARY.getValue() + 1) + "月", failureMsg, salesTargetExcelVO.getM1Amount())));
                    yearMonthAmounts.add(new YearMonthAmountVO(null, m2, checkBigDecimal(failureNum, lineMsg + (Month.FEBRUARY.getValue() + 1) + "月", failureMsg, salesTargetExcelVO.getM2Amount())));
                    yearMonthAmounts.add(new YearMonthAmountVO(null, m3, checkBigDecimal(failureNum, lineMsg + (Month.MARCH.getValue() + 1) + "月", failureMsg, salesTargetExcelVO.getM3Amount())));
                    yearMonthAmounts.add(new YearMonthAmountVO(null, m4, checkBigDecimal(failureNum, lineMsg + (Month.APRIL.getValue() + 1) + "月", failureMsg, salesTargetExcelVO.getM4Amount())));
                    yearMonthAmounts.add(new YearMonthAmountVO(null, m5, checkBigDecimal(failureNum, lineMsg + (Month.MAY.getValue() + 1) + "月", failureMsg, salesTargetExcelVO.getM5Amount())));
                    yearMonthAmounts.add(new YearMonthAmountVO(null, m6, checkBigDecimal(failureNum, lineMsg + (Month.JUNE.getValue() + 1) + "月", failureMsg, salesTargetExcelVO.getM6Amount())));
                    yearMonthAmounts.add(new YearMonthAmountVO(null, m7, checkBigDecimal(failureNum, lineMsg + (Month.JULY.getValue() + 1) + "月", failureMsg, salesTargetExcelVO.getM7Amount())));
                    yearMonthAmounts.add(new YearMonthAmountVO(null, m8, checkBigDecimal(failureNum, lineMsg + (Month.AUGUST.getValue() + 1) + "月", failureMsg, salesTargetExcelVO.getM8Amount())));
                    yearMonthAmounts.add(new YearMonthAmountVO(null, m9, checkBigDecimal(failureNum, lineMsg + (Month.SEPTEMBER.getValue() + 1) + "月", failureMsg, salesTargetExcelVO.getM9Amount())));
                    yearMonthAmounts.add(new YearMonthAmountVO(null, m10, checkBigDecimal(failureNum, lineMsg + (Month.OCTOBER.getValue() + 1) + "月", failureMsg, salesTargetExcelVO.getM10Amount())));
                    yearMonthAmounts.add(new YearMonthAmountVO(null, m11, checkBigDecimal(failureNum, lineMsg + (Month.NOVEMBER.getValue() + 1) + "月", failureMsg, salesTargetExcelVO.getM11Amount())));
                    yearMonthAmounts.add(new YearMonthAmountVO(null, m12, checkBigDecimal(failureNum, lineMsg + (Month.DECEMBER.getValue() + 1) + "月", failureMsg, salesTargetExcelVO.getM12Amount())));
                    contractSalesTargetVO.setYearMonthAmounts(yearMonthAmounts);
                }
                // The total is read from the sheet's sum column. It is not computed from the
                // twelve month amounts, so the two can disagree.
                contractSalesTargetVO.setAmount(checkBigDecimal(failureNum, lineMsg, failureMsg, salesTargetExcelVO.getAmountSum()));
                salesTargetVOS.add(contractSalesTargetVO);
            }
        } catch (Exception e) {
            // Any unexpected exception ends the loop for all remaining rows. Rows added before it
            // stay in salesTargetVOS. The error is only logged and is not counted in failureNum.
            log.error("导入异常: {}", e);
        }
    }

    /**
     * Returns the parsed amount, or null after recording a failure. Blank text and text that
     * BigDecimal cannot parse each add one failure with their own message.
     */
    private BigDecimal checkBigDecimal(AtomicInteger failureNum, String lineMsg, StringBuilder failureMsg, String amount) {
        if (StringUtils.isBlank(amount)) {
            failureNum.getAndIncrement();
            String msg = lineMsg + "金额格式填写为空" + "   <br/> ";
            failureMsg.append(msg);
            return null;
        }
        try {
            BigDecimal bigDecimal = new BigDecimal(amount);
            return bigDecimal;
        } catch (Exception e) {
            failureNum.getAndIncrement();
            String msg = lineMsg + "金额格式错误" + "   <br/> ";
            failureMsg.append(msg);
            return null;
        }
    }


    /**
     * Looks up one code for the given range type and returns it as a SELECT range entry. Null
     * means the code was not found, or the type is not one of those handled below.
     */
    private ContractTermRangeDTO checkMaterial(String materialRangeTypecode, String materialCode) {
        ContractTermRangeDTO contractTermRangeDTO = new ContractTermRangeDTO();
        contractTermRangeDTO.setMaterialRangeType(materialRangeTypecode);
        // 产品范围处理方式
        contractTermRangeDTO.setSelectOrEliminate(SelectOrEliminateEnum.SELECT.getCode());
        // 全部
        if (MaterialRangeTypeEnum.ALL.getCode().equals(materialRangeTypecode) &&
                MaterialRangeTypeEnum.ALL.getName().equals(materialCode)) {
            contractTermRangeDTO.setCode(MaterialRangeTypeEnum.ALL.getCode());
            contractTermRangeDTO.setName(materialCode);
            return contractTermRangeDTO;
        }
        // 品类/品牌
        if (MaterialRangeTypeEnum.CATEGORY.getCode().equals(materialRangeTypecode) ||
                MaterialRangeTypeEnum.CATEGORY_CHILD.getCode().equals(materialRangeTypecode) ||
                MaterialRangeTypeEnum.BRAND.getCode().equals(materialRangeTypecode)) {
            // The series lookup returns a tree. A brand is matched at the top level, a category
            // one child down and a category child two children down, each filtered by the level
            // equal to the enum code. The first match is taken.
            List<MaterialSeriesScopeVO> data = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(materialRangeTypecode, ListUtil.of(materialCode)));
            if (!CollectionUtils.isEmpty(data)) {
                if (MaterialRangeTypeEnum.BRAND.getCode().equals(materialRangeTypecode)) {
                    MaterialSeriesScopeVO materialSeriesScopeVO = data.stream().filter(f -> f.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.BRAND.getCode()))).collect(Collectors.toList()).get(0);
                    contractTermRangeDTO.setCode(materialSeriesScopeVO.getCode());
                    contractTermRangeDTO.setName(materialSeriesScopeVO.getName());
                }
                if (MaterialRangeTypeEnum.CATEGORY.getCode().equals(materialRangeTypecode)) {
                    MaterialSeriesScopeVO materialSeriesScopeVO = data.stream().map(MaterialSeriesScopeVO::getChild).filter(f -> f.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.CATEGORY.getCode()))).collect(Collectors.toList()).get(0);
                    contractTermRangeDTO.setCode(materialSeriesScopeVO.getCode());
                    contractTermRangeDTO.setName(materialSeriesScopeVO.getName());
                }
                if (MaterialRangeTypeEnum.CATEGORY_CHILD.getCode().equals(materialRangeTypecode)) {
                    MaterialSeriesScopeVO materialSeriesScopeVO = data.stream().map(MaterialSeriesScopeVO::getChild).map(MaterialSeriesScopeVO::getChild).filter(f -> f.getLevel().equals(Integer.valueOf(MaterialRangeTypeEnum.CATEGORY_CHILD.getCode()))).collect(Collectors.toList()).get(0);
                    contractTermRangeDTO.setCode(materialSeriesScopeVO.getCode());
                    contractTermRangeDTO.setName(materialSeriesScopeVO.getName());
                }
                return contractTermRangeDTO;
            }
        }
        // 单品
        if (MaterialRangeTypeEnum.SKU.getCode().equals(materialRangeTypecode)) {
            // Only the first material returned for the code is used.
            List<ActivityMaterialVO> data = FeignUtil.data(materialSeriesClient.getMaterialData(null, null, null, ListUtil.of(materialCode), null));
            if (!CollectionUtils.isEmpty(data)) {
                ActivityMaterialVO activityMaterialVO = data.get(0);
                contractTermRangeDTO.setCode(activityMaterialVO.getMaterialCode());
                contractTermRangeDTO.setName(activityMaterialVO.getMaterialName());
                return contractTermRangeDTO;
            }
        }
        // 单品标签
        if (MaterialRangeTypeEnum.TAG.getCode().equals(materialRangeTypecode)) {
            // The empty DTO fetches the whole tag scope, and this happens again for every code in
            // the cell. Company tags are checked before personal tags.
            MaterialTagScopeDTO materialTagScopeDTO = new MaterialTagScopeDTO();
            MaterialTagScopeVO data = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(materialTagScopeDTO));
            if (!CollectionUtils.isEmpty(data.getCompanyTagList()) && data.getCompanyTagList().stream().map(TagVO::getTagName).collect(Collectors.toList()).contains(materialCode)) {
                contractTermRangeDTO.setCode(materialCode);
                // The name is the tag type of the first tag in the list, not of the tag that
                // matched.
                contractTermRangeDTO.setName(data.getCompanyTagList().get(0).getTagType());
                return contractTermRangeDTO;
            }
            if (!CollectionUtils.isEmpty(data.getPersonalTagList()) && data.getPersonalTagList().stream().map(TagVO::getTagName).collect(Collectors.toList()).contains(materialCode)) {
                contractTermRangeDTO.setCode(materialCode);
                contractTermRangeDTO.setName(data.getPersonalTagList().get(0).getTagType());
                return contractTermRangeDTO;
            }
        }
        // Null here is how callers know the code does not exist.
        return null;
    }
}
