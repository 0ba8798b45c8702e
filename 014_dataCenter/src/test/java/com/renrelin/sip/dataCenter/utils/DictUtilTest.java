/*
 * Tests DictUtil.getValueNameMap against a mocked DictClient inside a minimal Spring context that
 * loads only DictUtil as auto-configuration. A catch-all stub answers every category with an empty
 * list. A narrower stub returns tax_rate items that include a duplicate value and an empty value.
 */
package com.renrelin.sip.dataCenter.utils;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.entry;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.renrelin.sip.dataCenter.client.DictClient;
import com.renrelin.sip.dataCenter.vo.DictItemMinVo;
import com.renrelin.sip.model.Result;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

/**
 * 字典翻译：字典值 -> 显示名称，未知分类得到空Map
 */
class DictUtilTest {

    private final DictClient dictClient = mock(DictClient.class);

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(DictUtil.class))
            .withBean(DictClient.class, () -> dictClient);

    @Test
    void translatesItemValuesOfACategory() {
        // Registered first so that the narrower tax_rate stub below overrides it, because Mockito
        // uses the latest stubbing that matches.
        when(dictClient.getByCode(any(), anyBoolean(), any())).thenReturn(Result.ofSuccess(List.of()));
        when(dictClient.getByCode(any(), eq(true), eq("tax_rate"))).thenReturn(Result.ofSuccess(List.of(
                item("0.13", "13%"), item("0.09", "9%"), item("0.13", "13%(重复)"), item("", "空值"))));

        runner.run(context -> {
            DictUtil dictUtil = context.getBean(DictUtil.class);

            // containsExactly expects two entries in this order: the duplicate 0.13 keeps its
            // first name, 13%, and the empty-valued item is dropped.
            assertThat(dictUtil.getValueNameMap("tax_rate")).containsExactly(entry("0.13", "13%"), entry("0.09", "9%"));
            // An unknown category falls through to the catch-all stub, so the expected map is
            // empty.
            assertThat(dictUtil.getValueNameMap("no_such_category")).isEmpty();
        });
    }

    private static DictItemMinVo item(String value, String name) {
        DictItemMinVo vo = new DictItemMinVo();
        vo.setItemValue(value);
        vo.setDisplayName(name);
        return vo;
    }
}
