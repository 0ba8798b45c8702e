/*
 * Carries one sampling-fee clause of a special plan: the sold-to and ship-to parties, the delivery
 * details, the estimated cost with and without tax, and the sample rows chosen for it.
 * getRepeatKey turns each sample row into a duplicate-check entry that pairs a comparison key with
 * a readable message.
 */
package com.renrelin.sip.tpm.activity.dto;

import com.renrelin.sip.model.BaseOtherFieldVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.StringUtils;

@EqualsAndHashCode(callSuper = true)
@Data
@Schema(description = "特殊方案-样品费")
public class ProjectItemSamplingDTO extends BaseOtherFieldVO {
    //id
    @Schema(title = "id 新增为空,编辑时有值")
    private Long id;
    //售达方编码
    @Schema(title = "售达方编码")
    private String soldToCode;
    //售达方名称
    @Schema(title = "售达方名称")
    private String soldToName;
    //送达方编码
    @Schema(title = "送达方编码")
    private String shipToCode;
    //送达方名称
    @Schema(title = "送达方名称")
    private String shipToName;
    //要求到货时间
    @Schema(title = "要求到货时间")
    private LocalDate arrivalTime;
    //联系人
    @Schema(title = "联系人")
    private String contactPerson;
    //联系电话
    @Schema(title = "联系电话")
    private String contactPhone;
    //送货地址
    @Schema(title = "送货地址")
    private String deliveryAddress;
    //预计含税费用
    @Schema(title = "预计含税费用")
    private BigDecimal planTsWithTax;
    //税率
    @Schema(title = "税率")
    private BigDecimal taxRate;
    //预计未税费用
    @Schema(title = "预计未税费用")
    private BigDecimal planTsWithoutTax;
    //行号
    @Schema(title = "行号")
    private Integer detailIndex;
    //样品集合
    @Schema(title = "样品集合")
    private List<ProjectItemSamplingDetailDTO> samplingDetailList;

    /**
     * Returns one single-entry map per sample row, in list order; an empty list gives an empty
     * result, and a null list throws NullPointerException.
     */
    public List<Map<String, String>> getRepeatKey() {
        return samplingDetailList.stream().map(item -> {
            Map<String, String> map = new HashMap<>();
            // A blank sold-to or ship-to name drops that part of the message instead of printing
            // an empty label.
            String soldToNameMsg = StringUtils.isNotBlank(soldToName) ? "客户: " + soldToName : "";
            String shipToNameMsg = StringUtils.isNotBlank(shipToName) ? "、送达方： " + shipToName : "";
            // The key joins the header fields and the row's material code with no separators, and
            // null fields become "null". Two rows with the same header and material code get equal
            // keys.
            map.put(soldToCode + soldToName + shipToCode + shipToName + contactPerson + contactPhone + arrivalTime + deliveryAddress + item.getMaterialCode(),
                    soldToNameMsg + shipToNameMsg + "、到货时间: " + arrivalTime + "、样品: " + item.getMaterialName() + "存在重复");
            return map;
        }).collect(Collectors.toList());
    }
}
