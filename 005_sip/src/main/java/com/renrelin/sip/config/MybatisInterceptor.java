/*
 * Rewrites MySQL-style SQL into Oracle syntax just before MyBatis prepares a statement, and does
 * so only when the configured database id is "oracle12c". intercept catches
 * StatementHandler.prepare, sqlHandle reads the bound SQL, modifySql passes it through a fixed
 * chain of text rewrites, and the result is written back into the BoundSql so the prepared
 * statement uses it. Each step takes the previous step's output, so later steps rely on earlier
 * ones, e.g. the batch-insert conversion expects the upper-case INSERT INTO and VALUES that
 * handleKey produces.
 */
package com.renrelin.sip.config;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.executor.parameter.ParameterHandler;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;

/**
 * Mybatis 拦截器
 */
@Intercepts({@Signature(type = StatementHandler.class, method = "prepare", args = {Connection.class, Integer.class})})
@Slf4j
public class MybatisInterceptor implements Interceptor {

    private final String ORACLE12C = "oracle12c";

    // Fixed at construction; it decides whether any rewriting happens at all.
    private final String databaseId;

    public MybatisInterceptor(String databaseId) {
        this.databaseId = databaseId;
    }

    /**
     * 拦截器的方法，对语句执行过程中的某一些对象进行拦截，可以通过自定义的代码增加数据或者对行为进行修改
     *
     * @param invocation 拦截对象
     * @return 调用结果
     * @throws Throwable 异常
     */
    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        // Any other database id leaves the SQL untouched.
        if (!StringUtils.equals(ORACLE12C, databaseId)) {
            return invocation.proceed();
        }
        Object target = invocation.getTarget();
        if (target instanceof StatementHandler) {
            sqlHandle(invocation);
        } else if (target instanceof ParameterHandler) {
        }
        return invocation.proceed();
    }

    private void sqlHandle(Invocation invocation) throws NoSuchFieldException, IllegalAccessException {
        StatementHandler statementHandler = (StatementHandler) invocation.getTarget();
        String originalSql = statementHandler.getBoundSql().getSql();
        originalSql = modifySql(originalSql);
        // The rewritten text is stored into BoundSql's private sql field through reflection, so
        // the statement MyBatis prepares next carries the Oracle form.
        Field field = BoundSql.class.getDeclaredField("sql");
        field.setAccessible(true);
        field.set(statementHandler.getBoundSql(), originalSql);
    }

    private void setDefaultTypeValue(Invocation invocation) throws SQLException {
        ParameterHandler parameterHandler = (ParameterHandler) invocation.getTarget();
        PreparedStatement ps = (PreparedStatement) invocation.getArgs()[0];
        Object parameterObject = parameterHandler.getParameterObject();
        //设置默认值
        setDefaultValue(parameterObject);
    }

    // Only a Map parameter that has a "token" key mapped to null is changed; its value becomes an
    // empty string.
    private static void setDefaultValue(Object parameterObject) {
        //字符串null，替换成空串
        if (parameterObject != null && parameterObject instanceof Map) {
            Map paramsMap = (Map<?, ?>) parameterObject;
            if (paramsMap.containsKey("token") && paramsMap.get("token") == null) {
                paramsMap.put("token", "");
            }
        }
    }

    private void setJdbcTypeForNull(PreparedStatement ps) throws SQLException {
        if (ps != null) {
            // JDBC parameter indexes start at 1, hence i + 1 when reading types and setting nulls.
            for (int i = 0; i < ps.getParameterMetaData().getParameterCount(); i++) {
                if (ps.getParameterMetaData().getParameterType(i + 1) == Types.NULL) { // 获取属性类型
                    ps.setNull(i + 1, Types.VARCHAR);
                }
            }
        }
    }

    // The trailing semicolon is removed here before handleMultipleSql runs, so only inner
    // semicolons trigger the PL/SQL block wrap; e.g. "select ifnull(a,0) from t limit 5;" becomes
    // "select NVL(a,0) from t FETCH FIRST 5 ROWS ONLY". Double quotes become single quotes before
    // handleKey adds its own quoted identifiers, so those survive.
    private String modifySql(String originalSql) {

        // 处理自定义语法
        String str0 = originalSql
                // 去除反单引号
                .replace("`", "")
                // 去除默认的分号;
                .replaceAll(";$","")
                // 替换mysql中的双引号
                .replace("\"", "'")
                // ======以下处理开发中提取的特殊语法
                // IFNULL 替换成 NVL
                .replaceAll("(?i)IFNULL", "NVL")
                // now() 替换 SysDate
                .replaceAll("(?i)now\\(\\)", "SYSDATE")
                // limit n 替换 FETCH FIRST n ROWS ONLY
                .replaceAll("(?i)limit (\\d+)\\b", "FETCH FIRST $1 ROWS ONLY")
                // 方法名
                // substring 替换 substr
                .replaceAll("(?i)substring", "SUBSTR");

        // Order matters: handleDateFormat's upper-case TO_DATE must exist before
        // handleDateFunction and handleKey, which skip it, and handleKey must upper-case INSERT
        // INTO and VALUES before the batch conversion looks for them.
        String str00 = handleConcatFunction(str0);
        String str1 = handleBigint(str00);
        String str2 = handleMultipleSql(str1);
        String str3 = handleDateFormat(str2);
        String str4 = handleGroupConcat(str3);
        String str5 = handleDateFunction(str4);
        String str6 = handleKey(str5);
        return convertMySQLBatchInsertToOracle(str6);
    }

    // CONCAT(a, b, c) becomes "a|| b|| c": commas become || and the surrounding CONCAT( ) is
    // dropped; the argument text ends at the first ')', and String.replace rewrites every
    // identical occurrence at once.
    private String handleConcatFunction(String input) {
        String result = input;
        String regex = "(?i)\\bCONCAT\\s*\\(([^)]*)\\)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        while (matcher.find()) {
            // 获取参数列表字符串
            String replacedStr = matcher.group(1).replace(",", "||");
            result = result.replace(matcher.group(0), replacedStr);
        }
        return result;
    }

    // DATE_FORMAT becomes TO_DATE, and %Y-%m-%d or %Y%m%d become YYYY-MM-DD or YYYYMMDD; any
    // matched pattern holding a dash, such as %Y-%m%d, takes the dashed form.
    private String handleDateFormat(String input) {
        // 使用正则表达式替换
        String result = input.replaceAll("(?i)DATE_FORMAT", "TO_DATE");

        // 处理日期格式标识符并替换
        String regex = "%Y(-)?%m(-)?%d";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        while (matcher.find()) {
            // 如果有分隔符
            if (matcher.group(0).contains("-")) {
                result = result.replace(matcher.group(0), "YYYY-MM-DD");
            } else {
                result = result.replace(matcher.group(0), "YYYYMMDD");
            }
        }

        return result;
    }

    // For example "update a set x=1;update b set y=2" becomes "BEGIN update a set x=1;update b set
    // y=2 ;END;"; since group_concat is converted later, the LISTAGG test only sees LISTAGG
    // written in the incoming SQL.
    private String handleMultipleSql(String input) {
        if(!input.toUpperCase().contains("LISTAGG") && input.contains(";")) {
            return "BEGIN "+input+" ;END;";
        }
        return input;
    }

    // Every BIGINT(n) becomes NUMBER(20) whatever n is; e.g. CAST(x AS BIGINT(11)) turns into
    // CAST(x AS NUMBER(20)), and handleKey later keeps that AS because it is followed by a type
    // and ')'.
    public static String handleBigint(String input) {
        String result = input;
        String regex = "(?i)BIGINT\\s*\\(([^)]*)\\)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        while (matcher.find()) {
            // 替换成 NUMBER(20)
            String replacedStr = "NUMBER(20)";
            result = result.replace(matcher.group(0), replacedStr);
        }
        return result;
    }

    // group_concat(distinct name) becomes "LISTAGG(distinct name, ',') WITHIN GROUP (ORDER BY
    // name)": the LISTAGG argument keeps DISTINCT, while the ORDER BY uses the text with it
    // stripped.
    public static String handleGroupConcat(String input) {
        String result = input;
        String regex = "(?i)group_concat\\s*\\(([^)]*)\\)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        while (matcher.find()) {
            // 去掉distinct关键字
            String matchStr = matcher.group(1).replaceAll("(?i)distinct", "");
            // 替换成LISTAGG
            String replacedStr = "LISTAGG(" + matcher.group(1) +", ',') WITHIN GROUP (ORDER BY "+matchStr+")";
            result = result.replace(matcher.group(0), replacedStr);
        }
        return result;
    }

    // The pattern is case-sensitive, so only lower-case date(...) is rewritten, e.g.
    // date(create_time) becomes TO_DATE(create_time), while the upper-case TO_DATE made by
    // handleDateFormat is left alone.
    public static String handleDateFunction(String input) {
        String result = input;

        // 使用正则表达式匹配 "date" 后面的参数列表
        String regex = "(?<!to_date\\s*\\()date\\s*\\(([^)]*)\\)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);

        while (matcher.find()) {
            // 检查匹配到的字符串是否已经包含 "to_date"
            if (!matcher.group(0).toLowerCase().contains("to_date")) {
                // 构建替换后的字符串
                String replacedStr = "TO_DATE(" + matcher.group(1) + ")";
                // 替换匹配到的字符串，但不替换已经包含 "to_date" 的部分
                result = result.replace(matcher.group(0), replacedStr);
            }
        }

        return result;
    }

    // Oracle reserved words level, index and date are wrapped in double quotes; date is only
    // quoted when lower-case, not after "to_" and not followed by '(', e.g. "select date from t"
    // gives select "DATE" from t.
    public static String handleKey(String input) {

        // Oracle 关键字处理
        // level
        input = input.replaceAll("(?i)\\blevel\\b", "\"LEVEL\"");
        // insert into
        input = input.replaceAll("(?i)\\binsert into\\b", "INSERT INTO");
        // values
        input = input.replaceAll("(?i)\\bvalues\\b", "VALUES");
        // date 不包含 to_date
        input = input.replaceAll("(?<!to_)\\bdate\\b(?!\\s*\\()", "\"DATE\"");
        // index
        input = input.replaceAll("(?i)\\bindex\\b", "\"INDEX\"");
        // 处理WITH别名问题
        if (input.contains("WITH")){
            // Queries containing upper-case WITH keep their AS keywords; all others have AS
            // removed, except an AS followed by a type name and a closing parenthesis, as in a
            // cast.
            return input;
        }
        // For example "select a as x" loses its AS, while "CAST(x AS NUMBER(20))" keeps it because
        // a type name and a closing parenthesis follow.
        input = input.replaceAll("(?i)\\bas\\b(?!\\s+(?:n?char|n?varchar2?|number|numeric|dec(?:imal)?|int(?:eger)?|smallint|signed|unsigned|date(?:time)?|time(?:stamp)?|float|double|real|binary|clob|blob|json)\\s*(\\([^()]*\\))?\\s*\\))", "");

        return input;
    }

    // Turns a multi-row insert into Oracle INSERT ALL: "INSERT INTO t (a,b) VALUES (1,2),(3,4)"
    // yields INSERT ALL, then INTO t(a,b) VALUES (1,2) and INTO t(a,b) VALUES (3,4) on their own
    // lines, then SELECT 1 FROM DUAL. The table and column part has all whitespace removed.
    public static String convertMySQLBatchInsertToOracle(String sql) {

        if (!isBatchInsert(sql)) {
            return sql;
        }

        // 移除所有的空格和换行符
        sql = removeSpacesAndNewlines(sql);

        StringBuilder oracleSql = new StringBuilder("INSERT ALL\n");
        String[] inserts = sql.split("VALUES");
        String columns = inserts[0].replace("INSERT INTO", "").trim();

        // 移除反引号，并去掉所有空白
        columns = columns.replaceAll("`", "").replaceAll("\\s+", "");

        for (int i = 1; i < inserts.length; i++) {
            String values = inserts[i].trim();
            // Each "),", with any following spaces, ends one row and starts a new INTO clause, so
            // every tuple after the first gets its own INTO line.
            values = values.replaceAll("\\),\\s*", ")\nINTO " + columns + " VALUES ");
            oracleSql.append("INTO ").append(columns).append(" VALUES ").append(values).append("\n");
        }
        oracleSql.append("SELECT 1 FROM DUAL");
        System.err.println(oracleSql);
        return oracleSql.toString();
    }

    // MERGE statements are left unchanged even when they hold INSERT and several VALUES tuples.
    private static boolean isBatchInsert(String sql) {
        // Looks for a closing parenthesis, a comma and an opening parenthesis after VALUES, which
        // means at least two value tuples, e.g. t(a) VALUES (1),(2).
        return sql.contains("INSERT") && sql.contains("VALUES") && !sql.contains("MERGE") && Pattern.compile("\\)\\s*,\\s*\\(").matcher(sql.substring(sql.indexOf("VALUES"))).find();
    }

    // Only '\n' is stripped from the whole text; spaces are dropped only after VALUES, so the
    // table and column part keeps its spacing.
    public static String removeSpacesAndNewlines(String sql) {
        sql = sql.replaceAll("\\n", "");
        // 如果不包含VALUES，则直接返回
        if (!sql.contains("VALUES")) {
            return sql;
        }
        // 根据VALUES切割，只去除VALUES之后部分的空格
        String[] partOfString = sql.split("(?<=VALUES)");
        // Spaces are removed only after VALUES and outside string literals.
        StringBuilder values = new StringBuilder();
        boolean inLiteral = false;
        for (char c : partOfString[1].toCharArray()) {
            // Each quote flips the literal state, so spaces inside 'a b' are kept, and a doubled
            // quote flips twice, leaving the state as it was.
            if (c == '\'') {
                inLiteral = !inLiteral;
            }
            if (c != ' ' || inLiteral) {
                values.append(c);
            }
        }
        return partOfString[0] + values;
    }

    /**
     * 生成代理对象
     *
     * @param target 被代理的目标对象
     * @return 代理对象
     */
    @Override
    public Object plugin(Object target) {
        // Plugin.wrap returns a proxy only for targets matching the @Intercepts signature, here
        // StatementHandler; other objects come back unwrapped.
        return Plugin.wrap(target, this);
    }

    @Override
    public void setProperties(Properties properties) {
        // nothing to do
    }

}
