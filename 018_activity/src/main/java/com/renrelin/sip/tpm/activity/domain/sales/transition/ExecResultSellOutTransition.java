/*
 * Converts one parsed sell-out Excel import row into an ExecResultSellOut entity. It checks the
 * distributor, product and product-series codes against lookup maps and a list supplied by the
 * caller, and copies the remaining columns unchanged. A non-empty code that does not match throws
 * ExcelAnalysisException, which stops the conversion for that row. The token user is passed to the
 * mapper's setOperationUser before the entity is returned.
 */
package com.renrelin.sip.tpm.activity.domain.sales.transition;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.excel.exception.ExcelAnalysisException;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.sales.entity.ExecResultSellOut;
import com.renrelin.sip.tpm.activity.domain.sales.repository.ExecResultSellOutMapper;
import com.renrelin.sip.tpm.activity.vo.ExecResultSellOutImportVO;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ExecResultSellOutTransition {

    @Resource
    private ExecResultSellOutMapper execResultSellOutMapper;


    /**
     * Sell-out执行结果 导入对象转实体对象
     *
     * @param importVO            导入VO
     * @param customerCodeNameMap DT经销商 key 经销商编码 value 经销商名称
     * @param materialCodeNameMap key 产品编码  value 产品名称
     * @param materialSeriesCodes 产品系列编码列表
     * @return {@link ExecResultSellOut}
     */
    public ExecResultSellOut import2Entity(TokenUser tokenUser, ExecResultSellOutImportVO importVO,
                                           Map<String, String> customerCodeNameMap,
                                           Map<String, String> materialCodeNameMap,
                                           List<String> materialSeriesCodes) {
        // Each of the three code columns is optional: an empty value leaves its entity fields
        // unset without error. The lookup maps and the series list are read only when their column
        // is non-empty, so they may be null only when that column is empty.
        ExecResultSellOut execResultSellOut = new ExecResultSellOut();
        // 设置构造dt_code 和dt_local_name
        if (ObjectUtil.isNotEmpty(importVO.getDtCode())) {
            // Map.get returns null for an unknown code, and isNotEmpty rejects both null and an
            // empty name. A code mapped to an empty name therefore also fails. For example, with
            // {D1=Name1}, D1 sets both code and name, while D9 goes to the throw.
            if (ObjectUtil.isNotEmpty(customerCodeNameMap.get(importVO.getDtCode()))) {
                execResultSellOut.setDtCode(importVO.getDtCode());
                execResultSellOut.setDtLocalName(customerCodeNameMap.get(importVO.getDtCode()));
            } else {
                // The message is the offending code followed by the localized text. Checks run in
                // the order distributor, product, series, so only the first bad code in a row is
                // reported.
                throw new ExcelAnalysisException(importVO.getDtCode() + I18nUtil.getMessage("经销商编码错误"));
            }
        }
        //material_code和material_local_name
        if (ObjectUtil.isNotEmpty(importVO.getMaterialCode())) {
            if (ObjectUtil.isNotEmpty(materialCodeNameMap.get(importVO.getMaterialCode()))) {
                execResultSellOut.setMaterialCode(importVO.getMaterialCode());
                execResultSellOut.setMaterialLocalName(materialCodeNameMap.get(importVO.getMaterialCode()));
            } else {
                throw new ExcelAnalysisException(importVO.getMaterialCode() + I18nUtil.getMessage("产品编码错误"));
            }
        }
        //material_code_series
        if (ObjectUtil.isNotEmpty(importVO.getMaterialSeriesCode())) {
            // Series codes are matched by List.contains, which uses exact equals, so a code that
            // differs in case or spacing is rejected.
            if (materialSeriesCodes.contains(importVO.getMaterialSeriesCode())) {
                execResultSellOut.setMaterialSeriesCode(importVO.getMaterialSeriesCode());
            } else {
                throw new ExcelAnalysisException(importVO.getMaterialSeriesCode() + I18nUtil.getMessage("产品系列编码错误"));
            }
        }
        //财务月度
        execResultSellOut.setFinancialMonth(importVO.getFinancialMonth());
        //全国客户总部编码
        execResultSellOut.setNationwideHqCode(importVO.getNationwideHqCode());
        //全国客户总部名称
        execResultSellOut.setNationwideHqName(importVO.getNationwideHqName());
        //AKA总部编码
        execResultSellOut.setCityHqCode(importVO.getCityHqCode());
        //AKA总部名称
        execResultSellOut.setCityHqName(importVO.getCityHqName());
        //门店编码
        execResultSellOut.setStoreCode(importVO.getStoreCode());
        //门店名称
        execResultSellOut.setStoreLocalName(importVO.getStoreLocalName());
        //数量
        execResultSellOut.setQuantity(importVO.getQuantity());
        //单位
        execResultSellOut.setUnit(importVO.getUnit());
        //金额
        execResultSellOut.setAmount(importVO.getAmount());
        //TPM财务月度
        execResultSellOut.setTpmFinancialMonth(importVO.getTpmFinancialMonth());
        this.execResultSellOutMapper.setOperationUser(execResultSellOut, tokenUser, Boolean.TRUE);
        return execResultSellOut;
    }

}
