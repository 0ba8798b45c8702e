/*
 * Tree node with a label and value that names its parent by value and lists its children; nodes
 * are not checkable unless set.
 */
package com.renrelin.sip.onlinecontract.vo;

import java.util.List;

import lombok.Data;

@Data
public class OnlineContractConfigTreeVO {
    String label;
    String value;
    Boolean checkable = false;
    String parentValue;
    List<OnlineContractConfigTreeVO> childrenList;
}
