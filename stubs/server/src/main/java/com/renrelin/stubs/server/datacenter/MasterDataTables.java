// Stand-in for the datacenter server that is not part of this project: its master-data tables in the shared database.
package com.renrelin.stubs.server.datacenter;

import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.TagMaterialVO;
import com.renrelin.stubs.server.support.StubData.HierarchyRow;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.stubs.server.support.Stub;

import jakarta.annotation.PostConstruct;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The programs' own SQL reads four tables of the datacenter server in the shared database: dc_hierarchy (the
 * permission condition of 005_sip HierarchySqlBuilder, the organisation name of 018 ProjectRangeMapper),
 * dc_customer (the customers' organisation in 022 BudgetForecastActualGsMapper), dc_material and dc_tag_material (the
 * materials of a contract's material range in 012 ContractInfoMapper.selectMaterialList). At start the stand-in
 * creates them and replaces their rows with its own data, before it answers any call; without a database it goes on
 * without them.
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class MasterDataTables {

    private static final String HIERARCHY_DDL = "CREATE TABLE IF NOT EXISTS dc_hierarchy ("
            + " id BIGINT NOT NULL PRIMARY KEY,"
            + " hierarchy_code VARCHAR(64) NOT NULL,"
            + " hierarchy_name VARCHAR(255),"
            + " parent_code VARCHAR(64),"
            + " level INT,"
            + " hierarchy_code_chain VARCHAR(512),"
            + " status VARCHAR(32),"
            + " business_zone_bitmap BIGINT,"
            + " deleted INT NOT NULL DEFAULT 0,"
            + " UNIQUE KEY uk_dc_hierarchy_code (hierarchy_code))";
    private static final String CUSTOMER_DDL = "CREATE TABLE IF NOT EXISTS dc_customer ("
            + " customer_code VARCHAR(64) NOT NULL,"
            + " hierarchy_code VARCHAR(64) NOT NULL,"
            + " PRIMARY KEY (customer_code, hierarchy_code))";
    private static final String MATERIAL_DDL = "CREATE TABLE IF NOT EXISTS dc_material ("
            + " material_code VARCHAR(64) NOT NULL PRIMARY KEY,"
            + " series_code VARCHAR(64),"
            + " category_code VARCHAR(64),"
            + " brand_code VARCHAR(64))";
    private static final String TAG_MATERIAL_DDL = "CREATE TABLE IF NOT EXISTS dc_tag_material ("
            + " tag_id BIGINT NOT NULL,"
            + " material_code VARCHAR(64) NOT NULL,"
            + " PRIMARY KEY (tag_id, material_code))";

    private final Stub stub;

    @Value("${stub.master-data-db.url}")
    private String url;
    @Value("${stub.master-data-db.username}")
    private String username;
    @Value("${stub.master-data-db.password}")
    private String password;

    @PostConstruct
    public void fill() {
        try (Connection connection = DriverManager.getConnection(url, username, password)) {
            connection.setAutoCommit(false);
            try (Statement statement = connection.createStatement()) {
                statement.execute(HIERARCHY_DDL);
                statement.execute(CUSTOMER_DDL);
                statement.execute(MATERIAL_DDL);
                statement.execute(TAG_MATERIAL_DDL);
                statement.executeUpdate("DELETE FROM dc_hierarchy");
                statement.executeUpdate("DELETE FROM dc_customer");
                statement.executeUpdate("DELETE FROM dc_material");
                statement.executeUpdate("DELETE FROM dc_tag_material");
            }
            try (PreparedStatement insert = connection.prepareStatement("INSERT INTO dc_hierarchy"
                    + " (id, hierarchy_code, hierarchy_name, parent_code, level, hierarchy_code_chain, status, business_zone_bitmap)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
                for (HierarchyRow row : stub.getData().getHierarchy()) {
                    insert.setObject(1, row.getId());
                    insert.setString(2, row.getHierarchyCode());
                    insert.setString(3, row.getHierarchyName());
                    insert.setString(4, row.getParentCode());
                    insert.setObject(5, row.getLevel());
                    insert.setString(6, row.getHierarchyCodeChain());
                    insert.setString(7, row.getStatus());
                    insert.setObject(8, row.getBusinessZoneId() == null ? null : BitmapUtils.fromPositions(List.of(row.getBusinessZoneId())));
                    insert.addBatch();
                }
                insert.executeBatch();
            }
            int customers = 0;
            try (PreparedStatement insert = connection.prepareStatement("INSERT INTO dc_customer (customer_code, hierarchy_code) VALUES (?, ?)")) {
                for (CustomerVO customer : stub.getData().getCustomers()) {
                    for (String hierarchyCode : stub.customerHierarchy(customer.getSoldToCode())) {
                        insert.setString(1, customer.getSoldToCode());
                        insert.setString(2, hierarchyCode);
                        insert.addBatch();
                        customers++;
                    }
                }
                insert.executeBatch();
            }
            // a material's sub-category (series level 3), category (level 2) and brand (level 1), as selectMaterialList compares them
            try (PreparedStatement insert = connection.prepareStatement("INSERT INTO dc_material (material_code, series_code, category_code, brand_code) VALUES (?, ?, ?, ?)")) {
                for (MaterialVO material : stub.getData().getMaterials()) {
                    insert.setString(1, material.getMaterialCode());
                    insert.setString(2, seriesAt(material.getSeriesCode(), 3, material.getSeriesCode()));
                    insert.setString(3, seriesAt(material.getSeriesCode(), 2, material.getCategoryCode()));
                    insert.setString(4, seriesAt(material.getSeriesCode(), 1, material.getBrandCode()));
                    insert.addBatch();
                }
                insert.executeBatch();
            }
            try (PreparedStatement insert = connection.prepareStatement("INSERT INTO dc_tag_material (tag_id, material_code) VALUES (?, ?)")) {
                for (TagMaterialVO link : stub.getData().getTagMaterials()) {
                    insert.setObject(1, link.getTagId());
                    insert.setString(2, link.getMaterialCode());
                    insert.addBatch();
                }
                insert.executeBatch();
            }
            connection.commit();
            log.info("master-data tables filled in {}: {} dc_hierarchy rows, {} dc_customer rows, {} dc_material rows, {} dc_tag_material rows", url,
                    stub.getData().getHierarchy().size(), customers, stub.getData().getMaterials().size(), stub.getData().getTagMaterials().size());
        } catch (SQLException e) {
            log.warn("master-data tables dc_hierarchy/dc_customer/dc_material/dc_tag_material not filled ({}): {}", url, e.getMessage());
        }
    }

    /** The code of the material series at the level above (or at) the series, else the material's own code. */
    private String seriesAt(String seriesCode, int level, String own) {
        MaterialSeriesVO series = stub.getSeries().ancestorAt(seriesCode, level);
        return series == null ? own : series.getCode();
    }
}
