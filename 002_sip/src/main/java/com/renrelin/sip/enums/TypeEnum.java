/*
 * Storage backends selectable through file-system.type; FileConfig builds services for every one
 * except GITEE.
 */
package com.renrelin.sip.enums;

public enum TypeEnum {

    MINIO, ALI_OSS,
    GITEE,
    LOCAL_PATH,

}
