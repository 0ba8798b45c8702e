/*
 * Persistent record in sys_import_log for one import upload, keyed by upload version code. It
 * stores the request parameters, the backup and error spreadsheet locations, the uploaded file
 * path and the sheet name, plus any error message.
 */
package com.renrelin.sip.common.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.common.vo.SysImportLogVO;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.beans.BeanUtils;

@EqualsAndHashCode(callSuper = true)
@Data
@TableName(value = "sys_import_log", autoResultMap = true)
public class SysImportLog extends BaseEntity {

    private String uploadVersionCode;

    /**
     * 上传调度备份excel数据
     */
    private String excelBackupUrl;

    /**
     * 请求参数类似{"条形码:" :"6801021010005:,"物品名称":"可口可乐26",规格型号":"强化版:,"物品单位":"箱"}
     */
    private String reqParams;

    /**
     * 错误原因
     */
    private String errorMsg;

    /**
     * 错误文档地址
     */
    private String excelErrorUrl;

    /**
     * 上传后文件后的文件地址
     */
    private String filePath;

    /**
     * excel文件中sheet的中文名
     */
    private String fileName;

    /**
     * Spring BeanUtils copies only properties whose name and type match on the VO, including those
     * inherited from BaseEntity. Any other VO fields keep their defaults.
     */
    public SysImportLogVO toVO() {
        SysImportLogVO vo = new SysImportLogVO();
        BeanUtils.copyProperties(this, vo);
        return vo;
    }
}
