/*
 * Carries one invoice's data, with OpenAPI titles on each field from Schema annotations. Lombok
 * generates accessors, both constructors, and equals/hashCode that include the inherited
 * BaseBusinessZonePojo fields. Its validation rules apply only in the InvoiceInsertGroup group.
 */
package com.renrelin.sip.tpm.payment.dto;

import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * @Description: 发票信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
@Schema(title = "发票信息")
public class InvoiceInfoDTO extends BaseBusinessZonePojo {
	/**
	 * Each NotBlank and NotNull constraint in this class names InvoiceInsertGroup, so it is
	 * checked only when a validator is asked for that group; a default-group check passes even if
	 * every field is empty.
	 */
	@Schema(title = "发票代码")
	@NotBlank(message = "发票代码不能为空",groups = InvoiceInsertGroup.class)
	private String invoiceCode;
	@NotBlank(message = "发票号码不能为空",groups = InvoiceInsertGroup.class)
	@Schema(title = "发票号码")
	private String invoiceNum;
	@NotBlank(message = "发票类型不能为空",groups = InvoiceInsertGroup.class)
	@Schema(title = "发票类型")
	private String invoiceType;
	@NotBlank(message = "发票类别不能为空",groups = InvoiceInsertGroup.class)
	@Schema(title = "发票类别")
	private String invoiceCategory;
	@Schema(title = "开票日期")
	@NotNull(message = "开票日期不能为空",groups = InvoiceInsertGroup.class)
	private LocalDate invoiceDate;
	@Schema(title = "销方税号")
	@NotBlank(message = "销方税号不能为空",groups = InvoiceInsertGroup.class)
	private String sellerRegisterNum;
	@Schema(title = "销方名称")
	@NotBlank(message = "销方名称不能为空",groups = InvoiceInsertGroup.class)
	private String sellerName;
	@Schema(title = "购方税号")
	@NotBlank(message = "购方税号不能为空",groups = InvoiceInsertGroup.class)
	private String purchaserRegisterNum;
	@Schema(title = "购方名称")
	@NotBlank(message = "购方名称不能为空",groups = InvoiceInsertGroup.class)
	private String purchaserName;
	/**
	 * The tax rate is a String, so NotBlank rejects null, empty and whitespace-only values but
	 * checks no numeric format.
	 */
	@Schema(title = "税率")
	@NotBlank(message = "税率不能为空",groups = InvoiceInsertGroup.class)
	private String taxRate ;
	/**
	 * Both amounts only need to be non-null; no constraint ties the with-tax amount to the
	 * without-tax amount.
	 */
	@Schema(title = "含税金额")
	@NotNull(message = "含税金额不能为空",groups = InvoiceInsertGroup.class)
	private BigDecimal withTaxAmount;
	@Schema(title = "不含税金额")
	@NotNull(message = "不含税金额不能为空",groups = InvoiceInsertGroup.class)
	private BigDecimal withoutTaxAmount ;
	@NotNull(message = "请上传发票",groups = InvoiceInsertGroup.class)
	@Schema(title = "发票图片ID")
	private Long fileId;
	/**
	 * From here on, fields carry no constraints and may stay null.
	 */
	@Schema(title = "开票备注")
	private String remark ;
	@Schema(title = "发票联数")
	private String invoiceLinkNum;
	@Schema(title = "效验码")
    private String verificationCode;
	@Schema(title = "是否有公司印章")
    private Integer isCompanySeal;
	/**
	 * statusTag and operationType are plain Strings, so values outside the listed codes are not
	 * rejected here.
	 */
	@Schema(title = "操作标识[MANUAL_ENTRY(手工录入)，UPLOAD_RECOGNIZE(上传（仅识别))，UPLOAD_RECOGNIZE_VERIFY(上传（识别+验真))，AMEND(修订)]")
	private String statusTag;
	@Schema(title = "人工录入[MANUAL_ENTRY],识别上传[UPLOAD_RECOGNIZE]")
	private String operationType;
}
