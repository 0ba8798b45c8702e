/*
 * Lists the kinds of contract change, each with a code, a display name and a sort weight.
 */
package com.renrelin.sip.contract.enums;

public enum ContractChangeTypeEnum {
    RELATED_CUSTOMERS("RELATED_CUSTOMERS", "关联客户", 2),
    CUSTOMER_TARGET("CUSTOMER_TARGET", "经销商目标", 3),
    MATERIAL_SCOPE("MATERIAL_SCOPE", "产品范围", 3),
    /**
     * TERM_CHANGE sorts first with 1, RELATED_CUSTOMERS follows with 2, and the other three share
     * 3, so any order among those three depends on a secondary key or on a stable sort.
     */
    TERM_CHANGE("TERM_CHANGE", "条款变更", 1),
    TERM_TARGET("TERM_TARGET", "条款销额变更", 3),
    ;

    private String code;
    private String message;
    private int sort;

    ContractChangeTypeEnum(String code, String message, int sort) {
        this.code=code;
        this.message=message;
        this.sort = sort;
    }

    public String getCode(){
        return this.code;
    }

    public String getMessage(){
        return this.message;
    }

    public int getSort() {
        return sort;
    }

    /**
     * Walks values() in declaration order and returns the first constant whose code equals the
     * argument, or null when none does; each code is spelled the same as its constant name.
     */
    public static ContractChangeTypeEnum getByCode(String code) {
        for (ContractChangeTypeEnum kacTypeEnum : ContractChangeTypeEnum.values()
        ) {
            if(kacTypeEnum.getCode().equals(code)){
                return kacTypeEnum;
            }
        }
        return null;
    }
}
