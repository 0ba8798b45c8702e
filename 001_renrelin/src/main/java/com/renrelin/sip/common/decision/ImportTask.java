/*
 * Holds the state of one spreadsheet import: which upload it belongs to, the file name, a progress
 * value, a status and an optional Boolean decision. It is Serializable so it can be stored as a
 * Redis value.
 */
package com.renrelin.sip.common.decision;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ImportTask implements Serializable {
    private static final long serialVersionUID = 1L;
    private String uploadVersionCode;
    private String fileName;
    private int progress;
    private TaskStatus status;
    private Boolean decision;

    public enum TaskStatus {
        RUNNING,      // 导入进行中
        WAITING,      // 等待用户决策
        COMPLETED,    // 完成
        CANCELED,     // 取消
        ERROR         // 错误
    }
}
