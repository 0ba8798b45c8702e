-- 批量导入日志（SysImportLog，导入校验失败时由 SysImportLogService 写入）
CREATE TABLE IF NOT EXISTS sys_import_log (
    id                      BIGINT       NOT NULL PRIMARY KEY,
    upload_version_code     VARCHAR(128),
    excel_backup_url        VARCHAR(1000),
    req_params              TEXT,
    error_msg               TEXT,
    excel_error_url         VARCHAR(1000),
    file_path               VARCHAR(1000),
    file_name               VARCHAR(255),
    created_user_id         BIGINT,
    created_user_name       VARCHAR(255),
    created_time            DATETIME,
    last_modified_user_id   BIGINT,
    last_modified_user_name VARCHAR(255),
    last_modified_time      DATETIME,
    tenant_id               BIGINT,
    business_zone_bitmap    BIGINT,
    deleted                 INT          DEFAULT 0
);
