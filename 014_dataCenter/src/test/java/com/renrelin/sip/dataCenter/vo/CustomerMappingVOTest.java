package com.renrelin.sip.dataCenter.vo;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

/**
 * A dropdown of customer mappings shows the dealer name and submits the dealer code, like the
 * customer selector.
 */
class CustomerMappingVOTest {

    @Test
    void selectorShowsNameAndSubmitsCode() {
        CustomerMappingVO vo = new CustomerMappingVO();
        vo.setSoldToCode("S01");
        vo.setSoldToLocalName("经销商一");

        assertThat(vo.getLabel()).isEqualTo("经销商一");
        assertThat(vo.getValue()).isEqualTo("S01");
    }
}
