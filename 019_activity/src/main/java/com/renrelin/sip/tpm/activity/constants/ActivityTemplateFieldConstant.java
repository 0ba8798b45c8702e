/*
 * Column header captions, in Chinese, for activity templates, covering activity info, expense
 * terms, tiered rebates, buy-get terms, display, delivery, free goods, attachments and an import
 * failure reason. The values are the exact caption texts, not codes. Some captions use half-width
 * parentheses, as in the tier headers, and others use full-width ones, as in BOGO_PERCENTAGE, so
 * any change must keep each character as it is.
 */
package com.renrelin.sip.tpm.activity.constants;

/**
 * Suppresses Sonar rule S1192 on duplicated string literals for this class.
 */
@SuppressWarnings("squid:S1192")
public class ActivityTemplateFieldConstant {

    //活动信息部分
    /**
     * 自编码
     */
    public static final String ACTIVITY_MANUAL_CODE    = "用户自编码";

    /**
     * 专项项目
     */
    public static final String PROJECT_CODE    = "专项项目";
    /**
     * 活动名称
     */
    public static final String ACTIVITY_NAME    = "活动名称";
    /**
     * 经销商
     */
    public static final String DISTRIBUTOR_CODE    = "经销商";
    /**
     * 客户组
     */
    public static final String ACCOUNT_GROUP_CODE    = "客户组";
    /**
     * 售达方
     */
    public static final String SOLD_TO_CODE    = "售达方";
    /**
     * 预算中心
     */
    public static final String HIERARCHY_CODE    = "预算中心";
    /**
     * 客户-平台
     */
    public static final String CUSTOMER_PLAT_FORM    = "客户-平台";
    /**
     * 供应商
     */
    public static final String VENDOR_CODE    = "供应商";
    /**
     * 渠道
     */
    public static final String CHANNEL_CODE    = "渠道";
    /**
     * 费用开始时间
     */
    public static final String EXPENSE_START_DATE    = "费用开始时间";
    /**
     * 费用结束时间
     */
    public static final String EXPENSE_END_DATE    = "费用结束时间";
    /**
     * 促销开始日期
     */
    public static final String ACTIVITY_START_DATE    = "促销开始日期";
    /**
     * 促销结束日期
     */
    public static final String ACTIVITY_END_DATE    = "促销结束日期";
    /**
     * 倒签原因
     */
    public static final String DATE_BACK_REASON    = "倒签原因";
    /**
     * 送货方式
     */
    public static final String SHIP_TO_TYPE    = "送货方式";

    /**
     * 样品用途
     */
    public static final String SAMPLE_USAGE    = "样品用途";
    /**
     * 申请人
     */
    public static final String APPLY_USER_NAME    = "申请人";
    /**
     * 活动备注
     */
    public static final String ACTIVITY_REMARK    = "活动备注";
    /**
     * 条款编码
     */
    public static final String ROW_NUM    = "条款编码";

    /**
     * 活动机制
     */
    public static final String ACTIVITY_MECHANISM    = "活动机制";

    /**
     * 活动模板
     */
    public static final String ACTIVITY_TEMPLATE_CODE    = "活动模板";

    /**
     * 费用名称
     */
    public static final String EXPENSE_TYPE_CODE    = "费用名称";
    /**
     * 计算方式
     */
    public static final String EXPENSE_CONDITION_CODE    = "计算方式";
    /**
     * 核销方式
     */
    public static final String PAYMENT_METHOD    = "核销方式";

    /**
     * 计算销量基础
     */
    public static final String SALES_BASE    = "计算销量基础";

    /**
     * 备注
     */
    public static final String ACTIVITY_DESCRIPTION    = "备注";



    /**
     * 产品系列/产品多选
     */
    public static final String MATERIAL_SERIES_LIST   = "产品系列/产品多选";
    /**
     * 产成品
     */
    public static final String SKU_LIST   = "产成品";

    /**
     * 预估销量
     */
    public static final String SALES_FORECAST = "预估销量";

    /**
     * Header for the points column.
     */
    public static final String PERCENTAGE = "点数";

    /**
     * Headers for the estimated amount without tax, the tax rate and the estimated amount with
     * tax.
     */
    public static final String AMOUNT_WITHOUT_TAX = "预估未税金额";
    public static final String TAX_RATE = "税率";
    public static final String AMOUNT_WITH_TAX = "预估含税金额";

    /**
     * 预估的ROI
     */
    public static final String ROI = "预估ROI";

    /**
     * 活动门店数量
     */
    public static final String STORES_QTY   = "活动门店数量";

    /**
     * 坎级类型
     */
    public static final String REBATE_RULES    = "坎级类型";

    /**
     * Tier 1 of the tiered rebate: a sales lower bound, a sales upper bound and a rebate
     * percentage. The digit at the end of each caption is the tier number.
     */
    public static final String SALES_LOWEST1  = "销售金额(下限)1";
    public static final String SALES_AMOUNT1   = "销售金额(上限)1";
    public static final String REBATE_PERCENTAGE1    = "返利比例%1";

    /**
     * Tier 2, with the same three captions ending in 2.
     */
    public static final String SALES_LOWEST2 = "销售金额(下限)2";
    public static final String SALES_AMOUNT2 = "销售金额(上限)2";
    public static final String REBATE_PERCENTAGE2 = "返利比例%2";

    /**
     * Tier 3, the last tier defined here.
     */
    public static final String SALES_LOWEST3 = "销售金额(下限)3";
    public static final String SALES_AMOUNT3 = "销售金额(上限)3";
    public static final String REBATE_PERCENTAGE3 = "返利比例%3";

    //买赠
    public static final String PURCHASE_SKU   = "购入产成品";
    /**
     * Buy side of buy-get: the pack size and quantity of the purchased product.
     */
    public static final String PURCHASE_PACK_SIZE    = "购入包装规格";
    public static final String PURCHASE_QTY    = "购入数量";

    /**
     * Gift side: the gift product, its spec and quantity, the price difference per unit and the
     * estimated gift count.
     */
    public static final String FREE_GOODS_SKU    = "赠送产成品";
    public static final String FREE_GOODS_PACK_SIZE    = "赠送产成品规格";
    public static final String FREE_GOODS_QTY    = "赠送数量";
    public static final String UNIT_PRICE_DIFFERENCE    = "单件差价";
    public static final String FORECAST_FREE_GOODS_QTY  = "预估赠品数";

    /**
     * bogo百分比折扣
     */
    public static final String BOGO_PERCENTAGE    = "点数（%）";

    /**
     * Display block headers: the displayed item, its location, quantity and unit.
     */
    public static final String DISPLAY_MATERIAL    = "陈列品";
    public static final String DISPLAY_LOCATION    = "陈列位置";
    public static final String DISPLAY_QTY    = "陈列数量";
    public static final String DISPLAY_UNIT    = "陈列单位";

    /**
     * Header for the text describing execution requirements.
     */
    public static final String EXECUTION_DESCRIPTION    = "执行要求说明";

    /**
     * Delivery block headers: ship-to code, contact name, contact phone, arrival time and shipping
     * address.
     */
    public static final String SHIP_TO_CODE    = "送达方编码";
    public static final String CONTACT_NAME    = "联系人姓名";
    public static final String CONTACT_PHONE    = "联系电话";
    public static final String ARRIVAL_TIME    = "到货时间";
    public static final String SHIP_TO_ADDRESS    = "送货地址";

    /**
     * Free goods headers: name, quantity and remark.
     */
    public static final String FREE_GOODS_NAME    = "免费货名称";
    public static final String QUANTITY    = "数量";
    public static final String FREE_GOODS_REMARK    = "免费货备注";

    /**
     * Header for attached files.
     */
    public static final String ATTACHMENT_FILES    = "附件";
    /**
     * Header for the column that gives the reason an imported row failed.
     */
    public static final String ERROR_MSG    = "导入失败原因";

    /**
     * Private constructor prevents instances.
     */
    private ActivityTemplateFieldConstant() {
    }

}
