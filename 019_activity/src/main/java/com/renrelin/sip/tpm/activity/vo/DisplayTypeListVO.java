/*
 * Response object for a display type, carrying its identifiers and the materials that belong to it
 * as a nested list.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 陈列类型返回对象
 */
@Data
@Schema(title="模板")
public class DisplayTypeListVO {

	@Schema(title = "序号")
	private Integer displayTypeId ;

	@Schema(title = "陈列code")
	private String displayTypeCode;

	@Schema(title = "陈列name")
	private String displayTypeName;

	/**
	 * Each entry is one DisplayTypeMaterialVO describing a material of this type.
	 */
	@Schema(title = "陈列物料")
	private List<DisplayTypeMaterialVO> displayTypeMaterialList;
	
}
