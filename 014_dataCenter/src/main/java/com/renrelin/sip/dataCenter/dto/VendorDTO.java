/*
 * Carries vendor query criteria (code, name, supply type, customer, bank and status) on top of the
 * query fields inherited from BaseQueryDTO. Lombok generates the accessors, toString, and
 * equals/hashCode, which also compare the inherited fields.
 */
package com.renrelin.sip.dataCenter.dto;

import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 供应商 数据传输对象
 * <p>VendorDTO</p>
 */
@Setter
@Getter
@EqualsAndHashCode(callSuper = true)
@ToString
public class VendorDTO extends BaseQueryDTO implements Serializable {

	/**
	 * 供应商代码
	 */
   	@Schema(title = "供应商代码")
	private String vendorCode;

	/**
	 * 供应商名称
	 */
   	@Schema(title = "供应商名称")
	private String vendorName;

	/**
	 * 供货类型
	 */
   	@Schema(title = "供货类型")
	private String vendorType;

	/**
	 * 客户代码
	 */
   	@Schema(title = "客户代码")
	private String customerCode;

	/**
	 * 客户名称
	 */
   	@Schema(title = "客户名称")
	private String customerName;

	/**
	 * 银行名称
	 */
   	@Schema(title = "银行名称")
	private String bankName;

   	/**
	 * 状态
	 */
   	@Schema(title = "状态")
	private BaseStatus status;
	
	private List<String> vendorCodes;

	// 默认构造函数
 	public VendorDTO() {
        super();
   	}


}
