/*
 * Starts a Spring Boot context on a MySQL-protocol database, with address and credentials from
 * environment variables (local defaults) and the dynamic data source turned off. Each test gets an
 * empty table named after the entity's @TableName, writes through the mapper's saveOrUpdate, and
 * reads rows back with JdbcTemplate. The table is dropped afterwards. The Oracle SQL test only
 * inspects built strings and touches no database.
 */
package com.renrelin.sip.base.mapper;

import static org.assertj.core.api.Assertions.assertThat;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.EntityImpl;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.apache.ibatis.annotations.Mapper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * BaseMapper.saveOrUpdate：新实体插入，已存在的实体更新（MariaDB，见 scripts/infra.sh）；另有 Oracle 树查询 SQL
 */
@SpringBootTest(classes = BaseMapperSaveOrUpdateTest.TestApp.class, properties = {
        "spring.datasource.dynamic.enabled=false",
        "spring.datasource.url=jdbc:mysql://${DB_HOST:localhost}:${DB_PORT:3306}/${DB_NAME:sip}",
        "spring.datasource.username=${DB_USER:sip}",
        "spring.datasource.password=${DB_PASSWORD:sip}"})
class BaseMapperSaveOrUpdateTest {

    // Shared by @TableName on the entity and by the plain SQL, so both point to the same table.
    private static final String TABLE = "t005_save_or_update";

    @Resource
    private DemoMapper demoMapper;

    @Resource
    private JdbcTemplate jdbcTemplate;

    @BeforeEach
    void createTable() {
        // IF NOT EXISTS plus DELETE means a table left behind by an aborted run is reused but
        // emptied.
        jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS " + TABLE + " (id BIGINT PRIMARY KEY, name VARCHAR(64))");
        jdbcTemplate.update("DELETE FROM " + TABLE);
    }

    @AfterEach
    void dropTable() {
        jdbcTemplate.execute("DROP TABLE IF EXISTS " + TABLE);
    }

    @Test
    void insertsNewEntityAndUpdatesExistingOne() {
        DemoEntity entity = new DemoEntity();
        entity.setName("first");
        // The entity has no id, so this is an insert, and the generated id is written back to it.
        assertThat(demoMapper.saveOrUpdate(entity)).isTrue();
        assertThat(entity.getId()).isNotNull();
        // Map.of equality needs the BIGINT id to come back as the same Long type that getId()
        // returns.
        assertThat(rows()).containsExactly(Map.of("id", entity.getId(), "name", "first"));

        entity.setName("second");
        // The same id now exists in the table, so the call updates; there is still exactly one
        // row.
        assertThat(demoMapper.saveOrUpdate(entity)).isTrue();
        assertThat(rows()).containsExactly(Map.of("id", entity.getId(), "name", "second"));

        // 预先分配了id但表中没有的实体仍为插入
        DemoEntity preset = new DemoEntity();
        // newId assigns an id before saving, so a non-null id alone does not choose update. With
        // no such row the result is an insert, giving 2 rows.
        preset.newId();
        preset.setName("third");
        assertThat(demoMapper.saveOrUpdate(preset)).isTrue();
        assertThat(rows()).hasSize(2).contains(Map.of("id", preset.getId(), "name", "third"));
    }

    /**
     * Oracle 的树查询 SQL：位与用 BITAND，不留 MySQL 的 &
     */
    @Test
    void oracleTreeSqlUsesBitand() {
        // Both builders are given table alias t and one id.
        for (String sql : List.of(OracleSqlBuilder.buildParentListByIdSql("t", List.of(1L)), OracleSqlBuilder.buildSubTreeByIdSql("t", List.of(1L)))) {
            assertThat(sql).doesNotContain("&").contains("BITAND(t.business_zone_bitmap, s.business_zone_bitmap) <> 0");
        }
    }

    private List<Map<String, Object>> rows() {
        // Ordered by id so that containsExactly does not depend on the database's row order.
        return jdbcTemplate.queryForList("SELECT id, name FROM " + TABLE + " ORDER BY id");
    }

    @Getter
    @Setter
    @TableName(TABLE)
    public static class DemoEntity extends EntityImpl {
        private String name;
    }

    @Mapper
    public interface DemoMapper extends BaseMapper<DemoEntity> {
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class TestApp {
    }
}
