/*
 * Serializable Lombok data holder for four name levels, each paired with a Long id of the same
 * position.
 */
package com.renrelin.sip.sys.vo;

import java.io.Serializable;

import lombok.Data;

@Data
public class SysFunctionVO implements Serializable {

    private String firstName;

    private String secondName;

    private String thirdName;

    private String fourthName;

    private Long firstId;

    private Long secondId;

    private Long thirdId;

    private Long fourthId;
}
