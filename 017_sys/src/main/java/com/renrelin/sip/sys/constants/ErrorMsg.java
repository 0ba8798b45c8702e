/*
 * Supplies the fixed error message texts of the system module as public static final strings. Each
 * one joins ERROR_PREFIX to a Chinese description, so every value starts with the same marker.
 * Each is a compile-time constant expression, so Java copies the final text into any class that
 * reads it. A change here reaches those classes only after they are recompiled.
 */
package com.renrelin.sip.sys.constants;

public class ErrorMsg {
    /**
     * Private, so the class is never instantiated and its members are read only through the class
     * name.
     */
    private ErrorMsg(){}; //保护构造函数

    /**
     * Shared marker placed before every message below; for example USER_NOT_EXIST evaluates to
     * ERROR- followed by its description, and editing this value changes all of them.
     */
    public static final String ERROR_PREFIX = "ERROR-";

    public static final String USER_NOT_EXIST = ERROR_PREFIX + "用户不存在";
    public static final String DICT_NOT_EXIST = ERROR_PREFIX + "字典不存在";
    public static final String NOT_UPDATE_AND_DELETE = ERROR_PREFIX + "系统级参数不允许修改,删除";
    public static final String DICT_ITEM_EXIST = ERROR_PREFIX + "存在字典项";
    public static final String DICT_CATEGORY_EXIST = ERROR_PREFIX + "存在字典分类";
    public static final String DICT_CODE_EMPTY = ERROR_PREFIX + "字典code不能为空";
    public static final String ITEM_VALUE_EMPTY = ERROR_PREFIX + "字典itemValue不能为空";

    public static final String FILE_PATH_ERROR = ERROR_PREFIX + "文件路径不合法";
    public static final String FILE_NOT_EXIST = ERROR_PREFIX + "没有找到要下载的附件";

    /**
     * Organization and role messages: a duplicate organization code or name, a missing parent, a
     * role the user lacks, an empty permission request, and failed saves.
     */
    public static final String DEPT_CODE_AND_NAME_EXIST =   ERROR_PREFIX + "组织code或名称重复";
    public static final String DEPT_PARENT_NOT_EXIST =   ERROR_PREFIX + "父级组织不存在";
    public static final String USER_NOT_HAVE_ROLE =   ERROR_PREFIX + "此用户没有此角色";
    public static final String ROLE_lIST_EMPTY = ERROR_PREFIX + "申请权限为空";
    public static final String SAVE_USER_ROLE_ERROR = ERROR_PREFIX + "保存用户权限失败";
    public static final String GENERATE_ROLE_VERSION_ERROR = ERROR_PREFIX + "生成权限版本失败";
    public static final String BUTTON_NO_PERMISSION = ERROR_PREFIX + "对应按钮无权限";
    public static final String ROLE_EMPTY = ERROR_PREFIX + "角色为空";


    public static final String MENU_EMPTY = ERROR_PREFIX + "菜单为空";

    public static final String REPEAT_USER = ERROR_PREFIX + "账号重复";

    public static final String PARAM_ERROR = ERROR_PREFIX + "参数异常";

    public static final String PHONE_ERROR = ERROR_PREFIX + "手机号验证失败";

    public static final String ERROR_ID_EMPTY =  ERROR_PREFIX + "id异常,数据不存在";

    public static final String ERROR_ID_NOT_EXIST =  ERROR_PREFIX + "id不能为空";

    public static final String ERROR_PARENT_ID_EMPTY =  ERROR_PREFIX + "parentId异常,数据不存在";

    /**
     * Group deletion is refused in two separate cases, each with its own text: child groups still
     * exist, or pages are still linked.
     */
    public static final String ERROR_GROUP_DELETE =  ERROR_PREFIX + "分组下存在子分组，不能删除";

    public static final String ERROR_GROUP_HAS_PAGE =  ERROR_PREFIX + "当前分组下有页面关联，请确认分组下无页面再进行删除";

    /**
     * States the uniqueness rule to the user: within one tenant and one bu, a code may appear only
     * once.
     */
    public static final String ERROR_SAME_TENANT_SAME_BU_CODE = ERROR_PREFIX + "同一租户下,同一个bu,code不可重复";

    public static final String ERROR_DICT_BU_NO_PERMISSION = ERROR_PREFIX + "当前用户没有该业务空间字典查询权限";


    /**
     * This message covers tenantPrefix and code both being empty; the next one covers tenantPrefix
     * alone.
     */
    public static final String ERROR_TENANT_PREFIX_AND_CODE_EMPTY = ERROR_PREFIX + "tenantPrefix和code不能为空";

    public static final String ERROR_TENANT_PREFIX_NOT_EXIST = ERROR_PREFIX + "tenantPrefix不能为空";

    public static final String ERROR_DELETE_FAIL = ERROR_PREFIX + "删除失败";

    public static final String ERROR_ICON_URL_EMPTY = ERROR_PREFIX + "iconUrl不能为空";

    public static final String ERROR_PARENT_MENU_NOT_EXIST = ERROR_PREFIX + "父级菜单不存在";
    public static final String ERROR_BUTTON_TYPE_NOT_ADD_CHILD = ERROR_PREFIX + "按钮类型不能添加下级";
    public static final String ERROR_MENU_NOT_EXIST = ERROR_PREFIX + "菜单不存在";

    public static final String ERROR_PROCESS_WAIT_APPROVE =  ERROR_PREFIX + "已进行催办，请等待审批人审批！";
    public static final String ERROR_PROCESS_NO_APPROVE =  ERROR_PREFIX + "无法进行催办";

    public static final String ERROR_PROCESS_NO_USER =  ERROR_PREFIX + "请指定接受消息的用户";

    /**
     * Contains a {0} slot for the parameter name, so it reads correctly only after a value is
     * substituted; used as is, the braces appear literally.
     */
    public static final String ERROR_SYS_PARAM_ERROR =  ERROR_PREFIX + "系统参数{0}配置异常,请联系管理员!= ";

    public static final String ERROR_ROLE_NAME_REPEAT =  ERROR_PREFIX + "角色名称不能重复！";

    public static final String ERROR_USER_ROLE_REPEAT = ERROR_PREFIX + "用户角色不能重复";

    public static final String ERROR_PROCESS_NO_APPROVE_USER =  ERROR_PREFIX + "当前用户还有未审批结束的流程";

    public static final String ERROR_UPDATE_APPROVE_USER_LIST_ERROR =  ERROR_PREFIX + "更新审批人列表时发生异常";

    public static final String ERROR_WX_WORK_CONFIG_ERROR =  ERROR_PREFIX + "企微配置异常";

    public static final String ERROR_APP_INSTANCE_ID_NOT_EXIST =  ERROR_PREFIX + "appInstanceId不存在";

    /**
     * Messages for checking a bu list against the organization permission and against the bo, and
     * for missing bo, bu or permission input.
     */
    public static final String ERROR_BU_LIST_NOT_MATCH_HIERARCHY =  ERROR_PREFIX + "bu列表与组织权限所属bu不匹配";
    public static final String ERROR_BU_LIST_NOT_MATCH =  ERROR_PREFIX + "bu列表与bo所属bu不匹配";
    public static final String ERROR_BO_BU_FUNCTION_EMPTY =  ERROR_PREFIX + "bo,bu,组织权限不能为空";
    public static final String ERROR_REQUIRED_FIELD_EMPTY =  ERROR_PREFIX + "必填字段不能为空";
    public static final String ERROR_HANDOVER_MODULE_NOT_EXIST =  ERROR_PREFIX + "请选择交接模块";
    public static final String ERROR_QUERY_MODULE_NOT_EXIST =  ERROR_PREFIX + "请选择查询模块";
    public static final String ERROR_FORM_CODE_EMPTY =  ERROR_PREFIX + "formCode参数不能为空";
    /**
     * Login and account messages follow: not logged in, expired password, a phone already bound or
     * unknown, a missing WeChat user, a disabled user and an expired code.
     */
    public static final String ERROR_USER_NOT_LOGIN =  ERROR_PREFIX + "用户未登录";
    public static final String ERROR_USER_PWD_EXPIRE =  ERROR_PREFIX + "用户密码已过期，请联系管理员重置密码后登录！";
    public static final String ERROR_PHONE_BIND =  ERROR_PREFIX + "该手机号已被绑定";

    public static final String ERROR_PHONE_NOT_EXIST =  ERROR_PREFIX + "手机号不存在";

    public static final String ERROR_WX_USER_NOT_EXIST =  ERROR_PREFIX + "微信用户不存在";

    public static final String ERROR_ILLEGAL_REQUEST =  ERROR_PREFIX + "非法请求";

    public static final String ERROR_NICK_NAME_EMPTY =  ERROR_PREFIX + "请填写昵称";

    public static final String ERROR_USER_INVALID =  ERROR_PREFIX + "当前用户已被禁用，请联系管理员";
    public static final String ERROR_CODE_INVALID =  ERROR_PREFIX + "code已失效";

    public static final String ERROR_NO_SUPERIOR_MANAGER =  ERROR_PREFIX + "暂无上级主管";

    public static final String ERROR_NO_SUPERIOR_MANAGER_ROLE =  ERROR_PREFIX + "暂无主管角色";

    /**
     * Used when the account or the password is wrong, without saying which one.
     */
    public static final String ERROR_ACCOUNT_PWD_ERROR =  ERROR_PREFIX + "账号或密码错误请检查！";

    //业务异常
    public static final String BUSINESS_ERROR = ERROR_PREFIX + "业务异常";

    /**
     * A general code error, separate from ERROR_CODE_INVALID, which reports an expired code.
     */
    public static final String ERROR_CODE_ERROR = ERROR_PREFIX + "code异常";
    //登录账户
    public static final String ERROR_LOGIN_NO_IS_EXIST = ERROR_PREFIX + "登陆账户已存在";
}
