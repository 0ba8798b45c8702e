/*
 * Gathers string keys used by the online contract module: category, attribute, signature type and
 * module codes, plus names such as table, id and data-field-id.
 */
package com.renrelin.sip.onlinecontract.constants;

public class OnlineContractConstant {

    String ELECTRONIC_CONTRACT_CATEGORY = "electronic_contract_category";

    String ELECTRONIC_CONTRACT_ATTRIBUTE = "electronic_contract_attribute";

    String SIGNATURE_TYPE = "signature_type";

    String ELECTRONIC_CONTRACT_MODULE = "electronic_contract_module";

    String DATA_CONTROL_TYPE = "data-controltype";

    String TABLE = "table";

    //字段id
    String DATA_FIELD_ID = "data-field-id";

    String ID = "id";

    //版本分隔符
    String VERSION = "-V-";
}
