/*
 * Writes operation log records and pages through them in tables whose names are built from
 * configuration and a date. saveLog either inserts through the mapper into the table named for
 * today or sends the record through the remote log client, depending on the configured insert way.
 * getTableName is shared by inserting, pre-creating tomorrow's table and listing, so all three
 * resolve names the same way.
 */
package com.renrelin.sip.service;

import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.client.SysLogClient;
import com.renrelin.sip.config.SysLogProperties;
import com.renrelin.sip.dto.SysOperLogDto;
import com.renrelin.sip.entity.SysOperLog;
import com.renrelin.sip.enums.InsertWay;
import com.renrelin.sip.repository.SysOperLogMapper;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.SysOperLogVO;

import java.time.LocalDate;
import java.util.Objects;

public class SysOperLogService {

    private final SysLogProperties sysLogProperties;

    private final SysLogClient sysLogClient;

    private final SysOperLogMapper sysOperLogMapper;

    public SysOperLogService(SysLogProperties sysLogProperties, SysLogClient sysLogClient, SysOperLogMapper sysOperLogMapper) {
        this.sysLogProperties = sysLogProperties;
        this.sysLogClient = sysLogClient;
        this.sysOperLogMapper = sysOperLogMapper;
    }

    /**
     * Any insert way other than MAPPER or FEIGN matches neither branch, and the record is not
     * stored.
     */
    public void saveLog(SysOperLog sysOperLog) {
        if (sysLogProperties.getInsertWay().equals(InsertWay.MAPPER)) {
            sysOperLogMapper.insertLog(sysOperLog, getTableName(LocalDate.now()));
        } else if (sysLogProperties.getInsertWay().equals(InsertWay.FEIGN)) {
            sysLogClient.save(sysOperLog);
        }
    }

    private String getTableName(LocalDate localDate) {
        StringBuilder tableNameBuilder = new StringBuilder(sysLogProperties.getTableName());
        if (StrUtil.isNotBlank(sysLogProperties.getDatabaseName())) {
            // Prefixing the dot and then the database name gives "db.table", e.g. "logs" and
            // "sys_oper_log" become "logs.sys_oper_log".
            tableNameBuilder.insert(0, ".").insert(0, sysLogProperties.getDatabaseName());
        }
        if (StrUtil.isNotBlank(sysLogProperties.getTableFormat())) {
            // A null date falls back to today, and only matters when a date suffix is configured.
            if (Objects.isNull(localDate)) {
                localDate = LocalDate.now();
            }
            tableNameBuilder.append("_").append(LocalDateTimeUtil.format(localDate, sysLogProperties.getTableFormat()));
        }
        return tableNameBuilder.toString();
    }

    // Creates the log table for the next day in advance
    public void creatTable() {
        // Using tomorrow lets the table exist before the first insert after midnight.
        LocalDate localDate = LocalDate.now().plusDays(1);
        sysOperLogMapper.createIfNotExist(getTableName(localDate));
    }

    public IPage<SysOperLogVO> listSysOperLog(SysOperLogDto sysOperLogDto) {
        // Only the start date's table is queried, so a range whose start and end differ in year or
        // month is rejected.
        Asserts.fail(sysOperLogDto.getStartDate().getYear() != sysOperLogDto.getEndDate().getYear() ||
                sysOperLogDto.getStartDate().getMonthValue() != sysOperLogDto.getEndDate().getMonthValue(),
                "日志时间范围请不要跨月~");
        String tableName = getTableName(sysOperLogDto.getStartDate());
        Page<SysOperLogVO> sysOperLogVOIPage = MybatisPlusUtil.startPage(sysOperLogDto);
        // A blank name yields the empty page without running the query.
        if (StrUtil.isBlank(tableName)) {
            return sysOperLogVOIPage;
        }
        return sysOperLogMapper.listSysOperLog(sysOperLogVOIPage, sysOperLogDto, tableName);
    }
}
