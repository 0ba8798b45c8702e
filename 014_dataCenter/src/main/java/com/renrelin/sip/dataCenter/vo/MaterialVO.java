/*
 * Holds one product's master data for JSON output and API schema docs. It exposes the product code
 * and local name through the SelectorVO and SearchVO getters, so generic selector and search code
 * can read a product without knowing its fields. Lombok generates the other accessors; the status
 * name is computed from the status enum.
 */
package com.renrelin.sip.dataCenter.vo;

import com.renrelin.sip.config.BigDecimalFourJsonSerializer;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseOtherFieldVO;
import com.renrelin.sip.model.SearchVO;
import com.renrelin.sip.model.SelectorVO;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Because callSuper is true, equals and hashCode also compare the fields inherited from
 * BaseOtherFieldVO, so two products with equal fields here but different inherited values are not
 * equal.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "产品VO")
public class MaterialVO extends BaseOtherFieldVO implements SelectorVO,SearchVO{

	@Schema(title = "产品代码")
	private String materialCode;

	@Schema(title = "产品名称")
	private String materialLocalName;

	@Schema(title = "产品英文名称")
	private String materialEngName;

	@Schema(title = "产品类型")
	private String materialType;

	@Schema(title = "品类代码")
	private String categoryCode;

	@Schema(title = "品类名称")
	private String categoryLocalName;

	@Schema(title = "系列代码")
	private String seriesCode;

	@Schema(title = "系列名称")
	private String seriesLocalName;

	@Schema(title = "品牌代码")
	private String brandCode;

	@Schema(title = "品牌名称")
	private String brandLocalName;

	@Schema(title = "产品组")
	private String materialGroup;

	@Schema(title = "包装类型")
	private String packingType;

	@Schema(title = "包装规格")
	private String packingSize;

	@Schema(title = "口味")
	private String flavour;

	@Schema(title = "是否新品")
	private String newProduct;

	@Schema(title = "状态")
	private BaseStatus status;
	
	@Schema(title = "状态名称")
	private String statusName;
	
	/**
	 * This getter computes the name from status every time, so a value stored through the
	 * generated setter is never returned. A null status gives null instead of throwing.
	 */
	public String getStatusName() {
		return status != null ? status.getName() : null;
	}

	/**
	 * Jackson writes and parses this as year-month-day hour:minute:second text, with no zone or
	 * fractional seconds.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	@Schema(title = "预计下架时间")
	private LocalDateTime unShelveTime;

	@Schema(title = "描述")
	private String description;

	@Schema(title = "所属公司")
	private String company;

	@Schema(title = "产品标准价格")
	private BigDecimal standardPrice;

	@Schema(title = "税率")
	private BigDecimal taxRate;

	@Schema( title = "unit")
	private String unit;

	@Schema(title = "阶段")
	private String stage;

	@Schema(title = "标签")
	private List<MaterialTagVO> tagNameList;

	@Schema(title = "标签名称")
	private String tagNameAll;

	/*产品价格*/
	@Schema(title = "产品价格主数据价格")
	@JsonSerialize(using = BigDecimalFourJsonSerializer.class)
	private BigDecimal materialPrice;

	@Schema(title = "业务单元名称")
	private String businessZoneName;

	/**
	 * The product code serves as both search code and selector value. Renaming or remapping
	 * materialCode changes both roles.
	 */
	@Override
	public String getSearchCode() {
		return materialCode;
	}

	@Override
	public String getSearchName() {
		return materialLocalName;
	}

	/**
	 * The local name serves as both selector label and search name.
	 */
	@Override
	public String getLabel() {
		return materialLocalName;
	}

	@Override
	public String getValue() {
		return materialCode;
	}

}
