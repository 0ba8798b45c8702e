/*
 * Lets MyBatis bind an Integer property to a DECIMAL column: values are written as BigDecimal and
 * read back with getBigDecimal, and SQL NULL comes back as a null Integer.
 */
package com.renrelin.sip.handler;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * Maps Integer values to and from DECIMAL columns.
 */
public class BigDecimalToIntegerTypeHandler extends BaseTypeHandler<Integer> {
    @Override
    public void setNonNullParameter(PreparedStatement ps, int i, Integer parameter, JdbcType jdbcType) throws SQLException {
        // BaseTypeHandler only calls this for non-null values, so the BigDecimal constructor never
        // receives null.
        ps.setBigDecimal(i,new BigDecimal(parameter));
    }

    @Override
    public Integer getNullableResult(ResultSet rs, String columnName) throws SQLException {
        BigDecimal bigDecimal = rs.getBigDecimal(columnName);
        // intValue drops any fraction, so a stored 3.75 reads as 3. A value outside int range
        // keeps only its low-order bits.
        return  bigDecimal == null ? null : bigDecimal.intValue();
    }

    @Override
    public Integer getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        BigDecimal bigDecimal = rs.getBigDecimal(columnIndex);
        return  bigDecimal == null ? null :  bigDecimal.intValue();
    }

    @Override
    public Integer getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        BigDecimal bigDecimal = cs.getBigDecimal(columnIndex);
        return  bigDecimal == null ? null :  bigDecimal.intValue();
    }
}
