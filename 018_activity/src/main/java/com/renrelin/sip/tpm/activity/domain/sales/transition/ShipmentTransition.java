/*
 * Maps shipment data between three objects: the import row, the ExecResultSellIn entity and the
 * ShipmentInfoVo view. toVO copies matching properties from the entity to the view. import2Entity
 * first runs the private check that resolves sold-to and account-group codes against the supplied
 * customer and group maps. It then validates the product and series codes, copies the remaining
 * columns unchanged and applies the mapper's setOperationUser with the token user. Any unmatched
 * non-empty code throws ExcelAnalysisException naming that code, and codes are checked in the
 * order sold-to, account group, product, series.
 */
package com.renrelin.sip.tpm.activity.domain.sales.transition;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.excel.exception.ExcelAnalysisException;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.sales.entity.ExecResultSellIn;
import com.renrelin.sip.tpm.activity.domain.sales.repository.ExecResultSellInMapper;
import com.renrelin.sip.tpm.activity.vo.ShipmentInfoImportVO;
import com.renrelin.sip.tpm.activity.vo.ShipmentInfoVo;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

@Component
public class ShipmentTransition {

    @Resource
    private ExecResultSellInMapper execResultSellInMapper;

    /**
     * 发运数据参考信息VO转换
     *
     * @param execResultSellIn 已上传发运数据参考信息对象
     * @return {@link ShipmentInfoVo}
     */
    public ShipmentInfoVo toVO(ExecResultSellIn execResultSellIn) {
        // 已上传发运数据参考信息视图对象
        ShipmentInfoVo shipmentInfoVo = new ShipmentInfoVo();
        // Spring copies each property that has a getter on the entity and a setter with the same
        // name and an assignable type on the view. View properties without such a counterpart keep
        // their defaults, and the copy is shallow.
        BeanUtils.copyProperties(execResultSellIn, shipmentInfoVo);
        return shipmentInfoVo;
    }


    //校验售达方编码和客户组编码
    private void checkSoldToCodeAndAccountGroupCode(ShipmentInfoImportVO importVO, ExecResultSellIn execResultSellIn, Map<String, CustomerVO> customerCodeNameMap, Map<String, String> accountGroupCodeMap) {
       //如果导入模板中“售达方编码”列不为空，则需要匹配客户档案，如果匹配上，信息赋值(售达方编码、售达方名称、客户类型)
        if (ObjectUtil.isNotEmpty(importVO.getSoldToCode()) && ObjectUtil.isNotEmpty(customerCodeNameMap.get(importVO.getSoldToCode()))) {
            // A matched sold-to fills code, name and type from the customer record, not from the
            // import cell. The CustomerVO map value serves both as the existence check and as the
            // data source.
            CustomerVO customerVO = customerCodeNameMap.get(importVO.getSoldToCode());
            //售达方编码
            execResultSellIn.setSoldToCode(customerVO.getSoldToCode());
            //售达方名称
            execResultSellIn.setSoldToLocalName(customerVO.getSoldToLocalName());
            //客户类型
            execResultSellIn.setSoldToType(customerVO.getSoldToType());
        }
         //如果导入模板中“售达方编码”列不为空，则需要匹配客户档案，如果匹配不上，提示(售达方编码错误)
        if (ObjectUtil.isNotEmpty(importVO.getSoldToCode()) &&  ObjectUtil.isEmpty(customerCodeNameMap.get(importVO.getSoldToCode()))) {
            // Together the two ifs act as an if/else: a non-empty code either matches or throws.
            // For example, S9 missing from the map throws with the message S9 followed by the
            // localized text.
            throw new ExcelAnalysisException(importVO.getSoldToCode() + I18nUtil.getMessage("售达方编码错误"));
        }
        //判断导入数据中“客户组编码”是否匹配客户组，如果可以匹配，信息赋值客户组编码和客户组名称
        if (ObjectUtil.isNotEmpty(importVO.getAccountGroupCode()) &&  ObjectUtil.isNotEmpty(accountGroupCodeMap.get(importVO.getAccountGroupCode()))) {
            //客户组编码
            execResultSellIn.setAccountGroupCode(importVO.getAccountGroupCode());
            //客户组名称
            execResultSellIn.setAccountGroupLocalName(accountGroupCodeMap.get(importVO.getAccountGroupCode()));
        }
        // 如果匹配不上，提示(客户组编码错误)
        if (ObjectUtil.isNotEmpty(importVO.getAccountGroupCode()) && ObjectUtil.isEmpty(accountGroupCodeMap.get(importVO.getAccountGroupCode()))) {
            // Account groups follow the same pattern: the code comes from the import row and the
            // name from the map. A code mapped to an empty name is also rejected, because isEmpty
            // covers both null and an empty string.
            throw new ExcelAnalysisException(importVO.getAccountGroupCode() + I18nUtil.getMessage("客户组编码错误"));
        }
    }

    /**
     * 导入发运数据对象转实体对象
     *
     * @param importVO               导入发运数据对象
     * @param customerCodeNameMap    key 售达方编码 value 客户档案明细
     * @param accountGroupCodeMap    key 客户组编码 value 客户组名称
     * @param materialCodeNameMap    key 产品编码 value 产品名称
     * @param materialSeriesCodeList 产品系列编码列表
     * @return {@link ExecResultSellIn}
     */
    public ExecResultSellIn import2Entity(TokenUser tokenUser, ShipmentInfoImportVO importVO, Map<String, CustomerVO> customerCodeNameMap, Map<String, String> accountGroupCodeMap,
                                          Map<String, String> materialCodeNameMap, List<String> materialSeriesCodeList) {
        // Validation happens before any plain column is copied. The first unmatched code throws
        // out of the method, so a rejected row never reaches the mapper call and its half-filled
        // entity is dropped. Empty code columns are not errors; they just leave those fields
        // unset, and each map or list is read only when its column is non-empty.
        ExecResultSellIn execResultSellIn = new ExecResultSellIn();
        //校验售达方编码和客户组编码
        this.checkSoldToCodeAndAccountGroupCode(importVO, execResultSellIn, customerCodeNameMap, accountGroupCodeMap);
      //如果导入模板中产品编码列不为空，则需要匹配产品编码，如果可以匹配上，信息赋值给实体对象
        if (ObjectUtil.isNotEmpty(importVO.getMaterialCode()) && ObjectUtil.isNotEmpty(materialCodeNameMap.get(importVO.getMaterialCode()))) {
            //产品编码
            execResultSellIn.setMaterialCode(importVO.getMaterialCode());
            //产品名称
            execResultSellIn.setMaterialLocalName(materialCodeNameMap.get(importVO.getMaterialCode()));
        }
        // 如果匹配不上，提示(产品编码错误)
        if (ObjectUtil.isNotEmpty(importVO.getMaterialCode()) && ObjectUtil.isEmpty(materialCodeNameMap.get(importVO.getMaterialCode()))) {
            // For example, with the product map {P1=Name1}, P1 sets code and name, while P2 throws
            // here with P2 and the localized text.
            throw new ExcelAnalysisException(importVO.getMaterialCode() + I18nUtil.getMessage("产品编码错误"));
        }
        //如果导入模板中“产品系列编码”列不为空，则需要匹配产品系列编码列表，如果可以匹配上，将产品系列编码赋值给material_code_series字段
        if (ObjectUtil.isNotEmpty(importVO.getMaterialSeriesCode()) && materialSeriesCodeList.contains(importVO.getMaterialSeriesCode())) {
            // Only a series code present verbatim in the list is accepted. No series name is
            // stored, only the code.
            execResultSellIn.setMaterialSeriesCode(importVO.getMaterialSeriesCode());
        }
      //如果导入模板中“产品系列编码”列不为空，则需要判断是否能匹配到产品系列编码列表，如果不能匹配到，提示(产品系列编码错误)
        if (ObjectUtil.isNotEmpty(importVO.getMaterialSeriesCode()) && !materialSeriesCodeList.contains(importVO.getMaterialSeriesCode())) {
            throw new ExcelAnalysisException(importVO.getMaterialSeriesCode() + I18nUtil.getMessage("产品系列编码错误"));
        }
        // From here each column is copied unchecked. Segment, month, amounts, tax and discount
        // figures and billing date are taken as parsed, with no range or consistency check such as
        // with-tax against without-tax totals.
        execResultSellIn.setSegment(importVO.getSegment());
        execResultSellIn.setSegmentLocalName(importVO.getSegmentLocalName());
        execResultSellIn.setSegmentEngName(importVO.getSegmentEngName());
        execResultSellIn.setFinancialMonth(importVO.getFinancialMonth());
        execResultSellIn.setSalesOrderNumber(importVO.getSalesOrderNumber());
        // Sets the sold-to code again straight from the import row, after the lookup above, so the
        // stored code is the imported text. Name and type stay as the lookup set them, or unset
        // when the column was empty.
        execResultSellIn.setSoldToCode(importVO.getSoldToCode());
        execResultSellIn.setQuantity(importVO.getQuantity());
        execResultSellIn.setUnit(importVO.getUnit());
        execResultSellIn.setTaxRate(importVO.getTaxRate());
        execResultSellIn.setOrderPrice(importVO.getOrderPrice());
        execResultSellIn.setGsvTax(importVO.getGsvTax());
        execResultSellIn.setGsvWithTax(importVO.getGsvWithTax());
        execResultSellIn.setGsvWithoutTax(importVO.getGsvWithoutTax());
        execResultSellIn.setNivTax(importVO.getNivTax());
        execResultSellIn.setNivWithTax(importVO.getNivWithTax());
        execResultSellIn.setNivWithoutTax(importVO.getNivWithoutTax());
        execResultSellIn.setOrderValueDiscountWithTax(importVO.getOrderValueDiscountWithTax());
        execResultSellIn.setOrderValueDiscountWithoutTax(importVO.getOrderValueDiscountWithoutTax());
        execResultSellIn.setTradeDiscountWithTax(importVO.getTradeDiscountWithTax());
        execResultSellIn.setTradeDiscountWithoutTax(importVO.getTradeDiscountWithoutTax());
        execResultSellIn.setDeliveryAllowanceDiscountWithTax(importVO.getDeliveryAllowanceDiscountWithTax());
        execResultSellIn.setDeliveryAllowanceDiscountWithoutTax(importVO.getDeliveryAllowanceDiscountWithoutTax());
        execResultSellIn.setPromotionValueDiscountWithTax(importVO.getPromotionValueDiscountWithTax());
        execResultSellIn.setPromotionValueDiscountWithoutTax(importVO.getPromotionValueDiscountWithoutTax());
        execResultSellIn.setSpecialDiscountWithTax(importVO.getSpecialDiscountWithTax());
        execResultSellIn.setSpecialDiscountWithoutTax(importVO.getSpecialDiscountWithoutTax());
        execResultSellIn.setNotSalesReturn(importVO.getNotSalesReturn());
        execResultSellIn.setBillingDate(importVO.getBillingDate());
        // Reached only once every check has passed, and uses the same TRUE flag as the sell-out
        // conversion.
        this.execResultSellInMapper.setOperationUser(execResultSellIn, tokenUser, Boolean.TRUE);
        return execResultSellIn;
    }
}
