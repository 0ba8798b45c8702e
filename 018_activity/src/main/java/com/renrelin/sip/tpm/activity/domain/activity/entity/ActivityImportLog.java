/*
 * Maps one batch import of activities to activity_import_log. The record holds the upload version,
 * the location of the uploaded workbook, whether it was applied, and any error text with the
 * location of the annotated error workbook.
 */
package com.renrelin.sip.tpm.activity.domain.activity.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.tpm.activity.vo.ActivityImportLogVO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 
 Description: 活动批量导入日志
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("activity_import_log")
public class ActivityImportLog extends BaseEntity {
	private String uploadVersionCode;//版本号
	private String excelBackupUrl;//上传excel原件
	private Boolean isApply;//是否申请
	private String errorMsg;//错误信息
	private String excelErrorUrl;//回写错误信息后的excel

	/**
	 * Copies the five own fields only, so no BaseEntity data such as id or creation time reaches
	 * the VO.
	 */
	public ActivityImportLogVO toVO() {
		ActivityImportLogVO vo = new ActivityImportLogVO();
		vo.setUploadVersionCode(uploadVersionCode);
		vo.setExcelBackupUrl(excelBackupUrl);
		vo.setIsApply(isApply);
		vo.setErrorMsg(errorMsg);
		vo.setExcelErrorUrl(excelErrorUrl);
		return vo;
	}
}
