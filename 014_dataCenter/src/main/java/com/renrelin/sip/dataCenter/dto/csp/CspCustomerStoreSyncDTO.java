/*
 * Holds store data pushed from CSP: the sold-to party and two sub sold-to parties a store belongs
 * to, its agency validity window, its end time and its company. Jackson reads and writes the three
 * LocalDateTime fields as text in the pattern yyyy-MM-dd HH:mm:ss, with a space between date and
 * time and no zone. Lombok equality also compares the inherited sync fields.
 */
package com.renrelin.sip.dataCenter.dto.csp;

import com.renrelin.sip.dataCenter.dto.MasterDataSyncBaseDTO;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * CSP推送Store信息dto
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CspCustomerStoreSyncDTO extends MasterDataSyncBaseDTO {

    /** 店铺代码 */
    private String storeCode;

    /** 售达方代码 */
    private String soldToCode;

    /** 店铺代理有效开始时间 */
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime validityStartTime;

    /** 店铺代理有效结束时间 */
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime validityEndTime;

    /** 店铺的终止时间 */
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime endDate;

    /** 子售达方1代码 */
    private String subSoldToCode1;

    /** 子售达方2代码 */
    private String subSoldToCode2;

    /** 公司代码 */
    private String companyCode;

    /** 公司名称 */
    private String companyName;
    
    /**
     * Delegates entirely to MasterDataSyncBaseDTO.validate, so this class adds no checks on its
     * own fields, including the three times.
     */
    @Override
    public String validate(){
        return super.validate();
    }
}
