/*
 * Describes a general ledger account as a query DTO, joining the inherited BaseQueryDTO query
 * fields with account, company, type, group, field status and currency attributes, each labelled
 * by its Schema title in the generated OpenAPI docs.
 */
package com.renrelin.sip.dataCenter.dto.sap;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 会计科目
 * </p>
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "会计科目DTO")
public class DcSapGlaccountDTO extends BaseQueryDTO implements Serializable {
    @Schema(title = "主键")
    private Long id;

    @Schema(title = "科目表编码")
	private String accountChartCode;

    @Schema(title = "科目编码")
	private String accountCode;

    @Schema(title = "公司编码")
	private String companyCode;

    @Schema(title = "公司名称")
	private String companyName;

    @Schema(title = "总账科目类型编码")
	private String accountTypeCode;

    @Schema(title = "总账科目类型描述")
	private String accountTypeDesc;

    @Schema(title = "科目短文本")
	private String accountShortName;

    @Schema(title = "科目长文本")
	private String accountName;

    @Schema(title = "总账科目组编码")
	private String accountGroupCode;

    @Schema(title = "总账科目组描述")
	private String accountGroupDesc;

    @Schema(title = "字段状态组编码")
	private String fieldStatusGroupCode;

    @Schema(title = "字段状态组描述")
	private String fieldStatusGroupDesc;

    @Schema(title = "科目货币编码")
	private String currencyCode;

    @Schema(title = "科目货币名称")
	private String currencyName;


}
