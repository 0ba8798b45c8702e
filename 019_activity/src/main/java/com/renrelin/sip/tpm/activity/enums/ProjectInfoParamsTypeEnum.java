/*
 * Four constants naming the kinds of project information request.
 */
package com.renrelin.sip.tpm.activity.enums;

public enum ProjectInfoParamsTypeEnum {
    /**临时项目**/
    temporary_project,
    /**新建项目**/
    new_project,
    /**复制项目**/
    copy_project,
    /**更新项目**/
    update_project
}
