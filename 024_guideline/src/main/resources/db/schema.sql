-- 商贸政策服务（guideline）的表：024_guideline 的实体，列名为 MyBatis-Plus 按字段名映射的下划线形式；启动时执行。
-- activity_warn_info、activity_warn_refresh、activity_display_price_detail 也由活动服务（018）的实体映射，列须与两边的实体一致。

-- ActivityWarnInfo（与活动服务 018 共用此表；018 的实体没有 guideline_detail_id）
CREATE TABLE IF NOT EXISTS activity_warn_info (
    id BIGINT NOT NULL PRIMARY KEY,
    activity_id BIGINT,
    activity_code VARCHAR(255),
    activity_item_id BIGINT,
    activity_item_code VARCHAR(255),
    guideline_detail_id BIGINT,
    warn_type VARCHAR(255),
    description TEXT,
    extra_json TEXT,
    created_user_id BIGINT,
    created_user_name VARCHAR(255),
    created_time DATETIME,
    last_modified_user_id BIGINT,
    last_modified_user_name VARCHAR(255),
    last_modified_time DATETIME,
    tenant_id BIGINT,
    business_zone_bitmap BIGINT,
    deleted INT NOT NULL DEFAULT 0
);

-- ActivityWarnRefresh（与活动服务 018 共用此表，两边实体字段相同）
CREATE TABLE IF NOT EXISTS activity_warn_refresh (
    id BIGINT NOT NULL PRIMARY KEY,
    activity_code VARCHAR(255),
    project_code VARCHAR(255),
    control_key VARCHAR(255),
    warn_type VARCHAR(255),
    repeat_is_delete TINYINT(1),
    created_user_id BIGINT,
    created_user_name VARCHAR(255),
    created_time DATETIME,
    last_modified_user_id BIGINT,
    last_modified_user_name VARCHAR(255),
    last_modified_time DATETIME,
    tenant_id BIGINT,
    business_zone_bitmap BIGINT,
    deleted INT NOT NULL DEFAULT 0
);

-- ActivityDisplayFeeRule
CREATE TABLE IF NOT EXISTS activity_display_fee_rule (
    id BIGINT NOT NULL PRIMARY KEY,
    rule_code VARCHAR(255),
    rule_name VARCHAR(255),
    remark TEXT,
    unit_price DECIMAL(24,6),
    start_time DATETIME,
    end_time DATETIME,
    status VARCHAR(255),
    apply_user_id BIGINT,
    apply_user_name VARCHAR(255),
    apply_time DATETIME,
    invalidity_time DATETIME,
    created_user_id BIGINT,
    created_user_name VARCHAR(255),
    created_time DATETIME,
    last_modified_user_id BIGINT,
    last_modified_user_name VARCHAR(255),
    last_modified_time DATETIME,
    tenant_id BIGINT,
    business_zone_bitmap BIGINT,
    deleted INT NOT NULL DEFAULT 0
);

-- ActivityDisplayFeeCity
CREATE TABLE IF NOT EXISTS activity_display_fee_city (
    id BIGINT NOT NULL PRIMARY KEY,
    rule_id BIGINT,
    city_code VARCHAR(255),
    city_name VARCHAR(255),
    created_user_id BIGINT,
    created_user_name VARCHAR(255),
    created_time DATETIME,
    last_modified_user_id BIGINT,
    last_modified_user_name VARCHAR(255),
    last_modified_time DATETIME,
    tenant_id BIGINT,
    business_zone_bitmap BIGINT,
    deleted INT NOT NULL DEFAULT 0
);

-- ActivityDisplayPriceRule
CREATE TABLE IF NOT EXISTS activity_display_price_rule (
    id BIGINT NOT NULL PRIMARY KEY,
    rule_code VARCHAR(255),
    rule_name VARCHAR(255),
    apply_scope VARCHAR(255),
    start_time DATETIME,
    end_time DATETIME,
    status VARCHAR(255),
    apply_user_id BIGINT,
    apply_user_name VARCHAR(255),
    apply_time DATETIME,
    invalidity_time DATETIME,
    created_user_id BIGINT,
    created_user_name VARCHAR(255),
    created_time DATETIME,
    last_modified_user_id BIGINT,
    last_modified_user_name VARCHAR(255),
    last_modified_time DATETIME,
    tenant_id BIGINT,
    business_zone_bitmap BIGINT,
    deleted INT NOT NULL DEFAULT 0
);

-- ActivityDisplayPriceDetail（活动服务 018 也读此表：rule_id、material_code、unit_price）
CREATE TABLE IF NOT EXISTS activity_display_price_detail (
    id BIGINT NOT NULL PRIMARY KEY,
    rule_id BIGINT,
    material_code VARCHAR(255),
    unit_code VARCHAR(255),
    unit_price DECIMAL(24,6),
    created_user_id BIGINT,
    created_user_name VARCHAR(255),
    created_time DATETIME,
    last_modified_user_id BIGINT,
    last_modified_user_name VARCHAR(255),
    last_modified_time DATETIME,
    tenant_id BIGINT,
    business_zone_bitmap BIGINT,
    deleted INT NOT NULL DEFAULT 0
);

-- ActivityStoreClosureRule
CREATE TABLE IF NOT EXISTS activity_store_closure_rule (
    id BIGINT NOT NULL PRIMARY KEY,
    rule_code VARCHAR(255),
    rule_name VARCHAR(255),
    start_time DATETIME,
    end_time DATETIME,
    status VARCHAR(255),
    apply_user_id BIGINT,
    apply_user_name VARCHAR(255),
    apply_time DATETIME,
    invalidity_time DATETIME,
    created_user_id BIGINT,
    created_user_name VARCHAR(255),
    created_time DATETIME,
    last_modified_user_id BIGINT,
    last_modified_user_name VARCHAR(255),
    last_modified_time DATETIME,
    tenant_id BIGINT,
    business_zone_bitmap BIGINT,
    deleted INT NOT NULL DEFAULT 0
);

-- ActivityStoreClosureDetail
CREATE TABLE IF NOT EXISTS activity_store_closure_detail (
    id BIGINT NOT NULL PRIMARY KEY,
    rule_id BIGINT,
    store_type_code VARCHAR(255),
    store_type VARCHAR(255),
    annual_support_limit DECIMAL(24,6),
    created_user_id BIGINT,
    created_user_name VARCHAR(255),
    created_time DATETIME,
    last_modified_user_id BIGINT,
    last_modified_user_name VARCHAR(255),
    last_modified_time DATETIME,
    tenant_id BIGINT,
    business_zone_bitmap BIGINT,
    deleted INT NOT NULL DEFAULT 0
);

-- PromotionGuideline
CREATE TABLE IF NOT EXISTS promotion_guideline (
    id BIGINT NOT NULL PRIMARY KEY,
    guideline_code VARCHAR(255),
    guideline_name VARCHAR(255),
    guideline_type VARCHAR(255),
    control_level VARCHAR(255),
    remark TEXT,
    start_date DATE,
    end_date DATE,
    year INT,
    status VARCHAR(255),
    apply_user BIGINT,
    apply_user_name VARCHAR(255),
    apply_time DATETIME,
    invalidity_time DATETIME,
    created_user_id BIGINT,
    created_user_name VARCHAR(255),
    created_time DATETIME,
    last_modified_user_id BIGINT,
    last_modified_user_name VARCHAR(255),
    last_modified_time DATETIME,
    tenant_id BIGINT,
    business_zone_bitmap BIGINT,
    deleted INT NOT NULL DEFAULT 0
);

-- PromotionGuidelineDetail
CREATE TABLE IF NOT EXISTS promotion_guideline_detail (
    id BIGINT NOT NULL PRIMARY KEY,
    guideline_id BIGINT,
    row_num VARCHAR(255),
    control_level VARCHAR(255),
    calculation_type VARCHAR(255),
    is_control_material TINYINT(1),
    is_control_channel TINYINT(1),
    is_control_activity_format TINYINT(1),
    is_control_store TINYINT(1),
    discount_ceiling DECIMAL(24,6),
    is_control_mechanism TINYINT(1),
    is_control_expense TINYINT(1),
    interval_days INT,
    cycle_days_ceiling INT,
    times_ceiling INT,
    comprehensive_percentage DECIMAL(24,6),
    created_user_id BIGINT,
    created_user_name VARCHAR(255),
    created_time DATETIME,
    last_modified_user_id BIGINT,
    last_modified_user_name VARCHAR(255),
    last_modified_time DATETIME,
    tenant_id BIGINT,
    business_zone_bitmap BIGINT,
    deleted INT NOT NULL DEFAULT 0
);

-- PromotionGuidelineDetailChannel
CREATE TABLE IF NOT EXISTS promotion_guideline_detail_channel (
    id BIGINT NOT NULL PRIMARY KEY,
    guideline_detail_id BIGINT,
    channel_code VARCHAR(255),
    channel_name VARCHAR(255),
    created_user_id BIGINT,
    created_user_name VARCHAR(255),
    created_time DATETIME,
    last_modified_user_id BIGINT,
    last_modified_user_name VARCHAR(255),
    last_modified_time DATETIME,
    tenant_id BIGINT,
    business_zone_bitmap BIGINT,
    deleted INT NOT NULL DEFAULT 0
);

-- PromotionGuidelineDetailDisplay
CREATE TABLE IF NOT EXISTS promotion_guideline_detail_display (
    id BIGINT NOT NULL PRIMARY KEY,
    guideline_id BIGINT,
    row_num VARCHAR(255),
    display_type VARCHAR(255),
    area_level VARCHAR(255),
    city_level VARCHAR(255),
    retail_attribute VARCHAR(255),
    unit_price DECIMAL(24,6),
    created_user_id BIGINT,
    created_user_name VARCHAR(255),
    created_time DATETIME,
    last_modified_user_id BIGINT,
    last_modified_user_name VARCHAR(255),
    last_modified_time DATETIME,
    tenant_id BIGINT,
    business_zone_bitmap BIGINT,
    deleted INT NOT NULL DEFAULT 0
);

-- PromotionGuidelineDetailExpenseType
CREATE TABLE IF NOT EXISTS promotion_guideline_detail_expense_type (
    id BIGINT NOT NULL PRIMARY KEY,
    guideline_detail_id BIGINT,
    expense_type_code VARCHAR(255),
    expense_type_name VARCHAR(255),
    created_user_id BIGINT,
    created_user_name VARCHAR(255),
    created_time DATETIME,
    last_modified_user_id BIGINT,
    last_modified_user_name VARCHAR(255),
    last_modified_time DATETIME,
    tenant_id BIGINT,
    business_zone_bitmap BIGINT,
    deleted INT NOT NULL DEFAULT 0
);

-- PromotionGuidelineDetailMaterial
CREATE TABLE IF NOT EXISTS promotion_guideline_detail_material (
    id BIGINT NOT NULL PRIMARY KEY,
    guideline_detail_id BIGINT,
    material_type VARCHAR(255),
    series_code VARCHAR(255),
    series_name VARCHAR(255),
    material_code VARCHAR(255),
    material_name VARCHAR(255),
    created_user_id BIGINT,
    created_user_name VARCHAR(255),
    created_time DATETIME,
    last_modified_user_id BIGINT,
    last_modified_user_name VARCHAR(255),
    last_modified_time DATETIME,
    tenant_id BIGINT,
    business_zone_bitmap BIGINT,
    deleted INT NOT NULL DEFAULT 0
);

-- PromotionGuidelineDetailMechanism
CREATE TABLE IF NOT EXISTS promotion_guideline_detail_mechanism (
    id BIGINT NOT NULL PRIMARY KEY,
    guideline_detail_id BIGINT,
    mechanism_code VARCHAR(255),
    mechanism_name VARCHAR(255),
    created_user_id BIGINT,
    created_user_name VARCHAR(255),
    created_time DATETIME,
    last_modified_user_id BIGINT,
    last_modified_user_name VARCHAR(255),
    last_modified_time DATETIME,
    tenant_id BIGINT,
    business_zone_bitmap BIGINT,
    deleted INT NOT NULL DEFAULT 0
);

-- PromotionGuidelineHierarchy
CREATE TABLE IF NOT EXISTS promotion_guideline_hierarchy (
    id BIGINT NOT NULL PRIMARY KEY,
    guideline_id BIGINT,
    hierarchy_code VARCHAR(255),
    hierarchy_name VARCHAR(255),
    created_user_id BIGINT,
    created_user_name VARCHAR(255),
    created_time DATETIME,
    last_modified_user_id BIGINT,
    last_modified_user_name VARCHAR(255),
    last_modified_time DATETIME,
    tenant_id BIGINT,
    business_zone_bitmap BIGINT,
    deleted INT NOT NULL DEFAULT 0
);

-- PromotionGuidelinePercentage
CREATE TABLE IF NOT EXISTS promotion_guideline_percentage (
    id BIGINT NOT NULL PRIMARY KEY,
    guideline_id BIGINT,
    control_level VARCHAR(255),
    distributor_type VARCHAR(255),
    general_percentage DECIMAL(24,6),
    comprehensive_percentage DECIMAL(24,6),
    year INT,
    remark TEXT,
    created_user_id BIGINT,
    created_user_name VARCHAR(255),
    created_time DATETIME,
    last_modified_user_id BIGINT,
    last_modified_user_name VARCHAR(255),
    last_modified_time DATETIME,
    tenant_id BIGINT,
    business_zone_bitmap BIGINT,
    deleted INT NOT NULL DEFAULT 0
);
