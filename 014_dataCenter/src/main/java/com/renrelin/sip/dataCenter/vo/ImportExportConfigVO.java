package com.renrelin.sip.dataCenter.vo;

import lombok.Data;

/**
 * 导入导出配置VO
 */
@Data
public class ImportExportConfigVO {
}
