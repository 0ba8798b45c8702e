package com.renrelin.sip.dataCenter.vo;

import lombok.Data;

/**
 * 管控VO
 */
@Data
public class ControlVO {
}
