/*
 * Extends the budget control list view with flat text forms of its data. One is a single key built
 * from the dimension names. The other two are JSON maps from allocation time to a dimension id,
 * built from the inherited time-series list. Each map is computed on its first getter call and
 * cached in its field. Later changes to the list are not picked up unless the field is set back to
 * null.
 */
package com.renrelin.sip.tpm.activity.domain.activity.excel.data;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONUtil;

import com.renrelin.sip.tpm.budget.vo.BudgetControlListVO;
import com.renrelin.sip.tpm.budget.vo.BudgetControlTimeTsVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class BudgetControlData extends BudgetControlListVO implements Serializable {
    /**
     * The names are appended with no separator, and a null name is appended as the text "null", so
     * the result is only as distinct as the joined characters.
     */
    public String getBudgetControl() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getBudgetTemplateName());
        sb.append(this.getBoName());
        sb.append(this.getHierarchyName());
        sb.append(this.getDistributorName());
        sb.append(this.getAccountGroupName());
        sb.append(this.getSupplyTypeName());
        sb.append(this.getChannelName());
        sb.append(this.getSeriesName());
        sb.append(this.getSkuName());
        sb.append(this.getNewProductName());
        sb.append(this.getBudgetTypeName());
        sb.append(this.getExpenseTypeName());
        sb.append(this.getProjectThemeName());
        sb.append(this.getBusinessZoneName());
        return sb.toString();
    }

    @Schema(title = "预算编码")
    private String budgetCode;

    @Schema(title = "预算维度id-Map<月份(202501), id")
    private String controlDimensionIdMap;

    public String getControlDimensionIdMap() {
        if(controlDimensionIdMap==null){
            List<BudgetControlTimeTsVO> tsList = getTsList();
            if(CollUtil.isNotEmpty(tsList)){
                // Entries with an empty control dimension id are dropped first. Collectors.toMap
                // throws IllegalStateException if two remaining entries share an allocation time.
                this.controlDimensionIdMap = JSONUtil.toJsonStr(tsList.stream()
                        .filter(item-> ObjectUtil.isNotEmpty(item.getControlDimensionId()))
                        .collect(Collectors.toMap(e->e.getAllocationTime(), e->e.getControlDimensionId())));
            }else{
                // A null or empty list still caches the JSON of an empty map, so later calls
                // return it without rechecking the list.
                this.controlDimensionIdMap= JSONUtil.toJsonStr(new HashMap<>());
            }
        }
        return controlDimensionIdMap;
    }

    @Schema(title = "分配维度id-Map<月份(202501), id>")
    private String allocationDimensionIdMap;

    public String getAllocationDimensionIdMap() {
        if(allocationDimensionIdMap==null){
            List<BudgetControlTimeTsVO> tsList = getTsList();
            if(CollUtil.isNotEmpty(tsList)){
                // Follows the same rules as the control map, keyed by allocation time but holding
                // allocation dimension ids.
                this.allocationDimensionIdMap = JSONUtil.toJsonStr(tsList.stream()
                        .filter(item-> ObjectUtil.isNotEmpty(item.getAllocationDimensionId()))
                        .collect(Collectors.toMap(e->e.getAllocationTime(), e->e.getAllocationDimensionId())));
            }else{
                this.allocationDimensionIdMap= JSONUtil.toJsonStr(new HashMap<>());
            }
        }
        return allocationDimensionIdMap;
    }
}
