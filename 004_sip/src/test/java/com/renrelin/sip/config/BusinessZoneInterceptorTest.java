/*
 * Starts a small Spring context with ApplicationContextRunner: the tenant configuration and its
 * property classes, with business zone enabled and a cache type set. It calls the interceptor
 * directly on a MyBatis StatementHandler to read back the SQL that would be prepared. The
 * condition added is chosen by attributes in ServiceContext, set step by step in one test so each
 * later attribute is checked on top of the earlier ones. Another test runs a multi-tenant command
 * whose task throws, then checks the thread's data-source and tenant-prefix state, which is
 * cleared after every test.
 */
package com.renrelin.sip.config;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;

import com.baomidou.dynamic.datasource.toolkit.DynamicDataSourceContextHolder;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.utils.CommandByTenants;

import java.sql.Connection;

import org.apache.ibatis.builder.StaticSqlSource;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.RowBounds;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.redisson.api.RedissonClient;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.cloud.autoconfigure.RefreshAutoConfiguration;

/**
 * 业务域拦截器：开启后按上下文中的业务域给查询追加条件，忽略标记时不追加；另有多租户任务的上下文清理
 */
class BusinessZoneInterceptorTest {

    /**
     * Aliased as a, so the added condition must use a.business_zone_bitmap while the original
     * a.status = ? stays.
     */
    private static final String SQL = "SELECT a.id FROM activity_info a WHERE a.status = ?";

    /**
     * Each test may add property values; a later value for the same key, as in
     * noInterceptorWhenDisabled, replaces the one given here.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(ConfigurationPropertiesAutoConfiguration.class, RefreshAutoConfiguration.class))
            .withUserConfiguration(TenantConfig.class, BusinessZoneProperties.class, TenantsProperties.class)
            .withPropertyValues("sip.business-zone.enabled=true", "sip.business-zone.cacheType=REDIS_POLLING");

    /**
     * The runner's context runs on the test thread, so values set in ServiceContext or pushed on
     * the dynamic data source stack would otherwise carry into the next test.
     */
    @AfterEach
    void clearContext() {
        ServiceContext.removeContext();
        DynamicDataSourceContextHolder.clear();
    }

    @Test
    void appendsBusinessZoneConditionUnlessIgnored() {
        runner.run(context -> {
            BusinessZoneInterceptor interceptor = context.getBean(BusinessZoneInterceptor.class);

            // The list "2,5" gives one shift term per id: 1 << 2 and 1 << 5.
            ServiceContext.getContext().setAttachment("businessZoneIdList", "2,5");
            String sql = prepare(interceptor);
            assertThat(sql).contains("a.business_zone_bitmap").contains("1 << 2").contains("1 << 5").contains("a.status = ?");

            // 业务代码限定的可读业务域优先于用户的业务域列表
            ServiceContext.getContext().set("readBusinessZoneIds", 7L);
            // With readBusinessZoneIds 7 set beside the list, only 1 << 7 appears.
            sql = prepare(interceptor);
            assertThat(sql).contains("1 << 7").doesNotContain("1 << 2");

            ServiceContext.getContext().set("ignoreBusinessZone", true);
            // isEqualTo compares the whole string: with the ignore flag nothing at all is
            // appended, even though both zone attributes are still set.
            assertThat(prepare(interceptor)).isEqualTo(SQL);
        });
    }

    @Test
    void noInterceptorWhenDisabled() {
        runner.withPropertyValues("sip.business-zone.enabled=false")
                .run(context -> assertThat(context).doesNotHaveBean(BusinessZoneInterceptor.class));
    }

    /**
     * 多租户任务：任务抛异常后，线程上不留下该租户的数据源和租户前缀
     */
    @Test
    void tenantTaskThatThrowsLeavesNoTenantOnTheThread() {
        // CommandByTenants and a mocked RedissonClient are added to the same context. The
        // properties define one tenant, t1, with id 1, status 1 and data source ds1.
        runner.withUserConfiguration(CommandByTenants.class)
                .withBean(RedissonClient.class, () -> mock(RedissonClient.class))
                .withPropertyValues("sip.tenants.t1.tenantId=1", "sip.tenants.t1.tenantStatus=1", "sip.tenants.t1.dataSource=ds1")
                .run(context -> {
                    // The assertions below run after this call, so run must not rethrow the task's
                    // exception.
                    context.getBean(CommandByTenants.class).run(prefix -> {
                        throw new IllegalStateException("task failed");
                    });
                    assertThat(DynamicDataSourceContextHolder.peek()).isNull();
                    assertThat(ServiceContext.getContext().get(TenantsProperties.TENANT_PREFIX_KEY)).isNull();
                });
    }

    /**
     * 经拦截器执行 StatementHandler.prepare，返回实际预编译的 sql
     */
    private static String prepare(BusinessZoneInterceptor interceptor) throws Throwable {
        // A fresh MyBatis Configuration and mapped statement on each call, so every call starts
        // from the unmodified SQL constant.
        Configuration configuration = new Configuration();
        MappedStatement ms = new MappedStatement.Builder(configuration, "demo.select",
                new StaticSqlSource(configuration, SQL), SqlCommandType.SELECT).build();
        // Null executor, parameter and handlers are enough for a statement handler built only to
        // be prepared.
        StatementHandler handler = configuration.newStatementHandler(null, ms, null, RowBounds.DEFAULT, null, null);
        // The invocation targets prepare(Connection, Integer) with a mocked Connection and no
        // timeout. The result is read from the handler's BoundSql afterwards, so the test sees
        // whatever SQL the interceptor left there.
        interceptor.intercept(new Invocation(handler,
                StatementHandler.class.getMethod("prepare", Connection.class, Integer.class),
                new Object[]{mock(Connection.class), null}));
        return handler.getBoundSql().getSql();
    }
}
