/*
 * Rewrites MyBatis SELECT statements just before they are prepared, so that each restricted table
 * gets an extra WHERE condition built from the current user's readable business zones. intercept
 * first calls shouldIgnore, which checks the ServiceContext flag, the ignored user ids and the
 * ignored mapper ids. Otherwise sqlHandle parses the SQL, appendCondition walks plain selects, set
 * operations and parenthesed selects, and createBusinessZoneCondition builds one condition per
 * table from getReadBuIds. The regenerated SQL is written back into BoundSql before the call
 * proceeds.
 */
package com.renrelin.sip.config;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.mapper.BitmapSqlBuilder;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SetOperationList;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.springframework.core.Ordered;

/**
 * 业务域拦截器
 */
@Slf4j
@Intercepts(@Signature(type = StatementHandler.class, method = "prepare", args = {Connection.class, Integer.class}))
public class BusinessZoneInterceptor implements Interceptor, Ordered {

	// Read on every call rather than copied, so the ignore lists and the column name follow
	// whatever the shared properties bean currently holds.
	private final BusinessZoneProperties properties;

	public BusinessZoneInterceptor(BusinessZoneProperties properties) {
		this.properties = properties;
	}

	/**
	 * 自定义sql语句由这里执行
	 */
	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		// Plugin.wrap proxies only StatementHandler.prepare(Connection, Integer), so the target
		// here is that handler.
		StatementHandler statementHandler = (StatementHandler) invocation.getTarget();
		// 校验是否应该忽略
		if (shouldIgnore(statementHandler)) {
			return invocation.proceed();
		}
		// 获得原始sql
		BoundSql boundSql = statementHandler.getBoundSql();
		String originSql = boundSql.getSql();
		// 处理后的sql
		String replaceSql = sqlHandle(originSql);
		// 利用反射将处理后的sql设置回去
		Field sql = boundSql.getClass().getDeclaredField("sql");
		// BoundSql has no setter for its SQL text, so the private field is overwritten by
		// reflection. This must happen before proceed, because prepare reads the SQL from this
		// same BoundSql.
		sql.setAccessible(true);
		sql.set(boundSql, replaceSql);
		// 返回代码继续执行
		return invocation.proceed();
	}

	/**
	 * 是否应该忽略业务域限制
	 * 1 @IgnoreBuInterceptor 注解
	 * 2 ignoreUserIds 配置的用户
	 * 3 ignoreMethods 配置的全限定方法名
	 * 4 只处理查询
	 */
	private boolean shouldIgnore(StatementHandler statementHandler) {
		// 检查上下文是否手动忽略
		Object ignoreBu = ServiceContext.getContext().get("ignoreBusinessZone");
		// Only an actual Boolean TRUE counts; a missing key or any other value falls through to
		// the next check.
		if (Boolean.TRUE.equals(ignoreBu)) {
			return true;
		}
		// 检查用户
		if (properties.getIgnoreUserIds() != null && properties.getIgnoreUserIds().contains(ServiceContext.getContext().getRequestUserId())) {
			return true;
		}
		// 获取 MappedStatement
		MetaObject metaObject = SystemMetaObject.forObject(statementHandler);
		// StatementHandler does not expose its MappedStatement, so it is read through the delegate
		// field with MyBatis reflection.
		MappedStatement mappedStatement = (MappedStatement) metaObject.getValue("delegate.mappedStatement");
		// Without a statement, neither the mapper id nor the command type can be checked, so the
		// SQL is left unchanged.
		if (mappedStatement == null) {
			// 默认返回，不拦截
			return true;
		}
		// 获得mapper方法
		String mapperMethodId = mappedStatement.getId();
		// Uses exact string equality against the statement id (namespace plus method), so entries
		// must be fully qualified as in the properties example.
		if (properties.getIgnoreMethods() != null && properties.getIgnoreMethods().contains(mapperMethodId)) {
			return true;
		}
		// 只处理SELECT
		SqlCommandType sqlCommandType = mappedStatement.getSqlCommandType();
		// INSERT, UPDATE, DELETE and other commands return true here and run unchanged; only
		// SELECT goes on to be rewritten.
		return sqlCommandType != SqlCommandType.SELECT;
	}

	/**
	 * 自定义处理sql实现
	 *
	 * @param originSql 原始sql
	 * @return 处理后sql
	 */
	public String sqlHandle(String originSql) {
		try {
			// 解析sql
			Statement statement = CCJSqlParserUtil.parse(originSql);
			// 获取sql类型
			if (!(statement instanceof Select select)) {
				// SQL that parses as any non-Select statement is passed through untouched.
				return originSql;
			}
			// 拼接业务域条件
			appendCondition(select);
			// The SQL is regenerated from the modified tree, so its formatting can differ from the
			// original text.
			return select.toString();
		} catch (JSQLParserException e) {
			log.error("SQL解析失败\n{}", originSql);
			// After a parse failure the query runs without any business-zone condition instead of
			// failing.
			return originSql;
		}
	}

	/**
	 * 拼接业务域条件
	 *
	 * @param selectBody 查询体
	 * @throws JSQLParserException 解析异常
	 */
	private void appendCondition(Select selectBody) throws JSQLParserException {
		if (selectBody instanceof PlainSelect plainSelect) {
			// 简单 select
			List<Expression> expressions = new ArrayList<>();
			FromItem fromItem = plainSelect.getFromItem();
			// from
			Expression from = createBusinessZoneCondition(fromItem);
			// A null result means one of these cases: the table is ignored, the user has no
			// readable zones, the column is not business_zone_bitmap, or the item was a subquery
			// already handled by recursion.
			if (from != null) {
				expressions.add(from);
			}
			// join（inner join, plain join and comma join only）
			if (plainSelect.getJoins() != null) {
				for (Join join : plainSelect.getJoins()) {
					// A join is restricted when it is inner or simple, or when it carries none of
					// the left, right, full or outer flags. So JOIN b, INNER JOIN b and FROM a, b
					// restrict b, while LEFT JOIN b does not. A WHERE condition on an outer-joined
					// table would drop the unmatched rows that the join keeps.
					if (join.isInner() || join.isSimple()
							|| !(join.isLeft() || join.isRight() || join.isFull() || join.isOuter())) {
						Expression joinBu = createBusinessZoneCondition(join.getRightItem());
						if (joinBu != null) {
							expressions.add(joinBu);
						}
					}
				}
			}
			// 注意：plainSelect 为 where 条件为空时，getWhere() 的返回值也是null
			Expression where = plainSelect.getWhere();
			// Conditions are ANDed onto any existing WHERE, the FROM table first and then the
			// joins. For example, WHERE x = 1 with conditions c1 and c2 becomes x = 1 AND (c1) AND
			// (c2).
			for (Expression expression : expressions) {
				if (where == null) {
					where = expression;
				} else {
					where = new AndExpression(where, expression);
				}
			}
			plainSelect.setWhere(where);
		} else if (selectBody instanceof SetOperationList setOperationList) {
			// 递归处理 union 之后的表达式
			for (Select select : setOperationList.getSelects()) {
				// Each branch of a UNION or other set operation has its own FROM, so each branch
				// gets its own conditions.
				appendCondition(select);
			}
		} else if (selectBody instanceof ParenthesedSelect parenthesedSelect) {
			// 括号
			Select select = parenthesedSelect.getSelect();
			// The inner select is rewritten in place; the parentheses themselves add no condition.
			appendCondition(select);
		}
	}

	/**
	 * 根据表名创建业务域限制条件
	 *
	 * @param fromItem from item
	 * @return 条件
	 * @throws JSQLParserException 异常
	 */
	private Expression createBusinessZoneCondition(FromItem fromItem) throws JSQLParserException {
		if (fromItem instanceof Table table) {
			// 校验表是否已忽略
			if (properties.getIgnoreTables() != null && properties.getIgnoreTables().contains(table.getName())) {
				return null;
			}
			// 获取表别名
			String alias = table.getAlias() != null ? table.getAlias().getName() : table.getName();
			// 根据业务域字段构建条件
			String condition = null;
			// Only business_zone_bitmap has a builder; any other configured column leaves
			// condition null, so no table is restricted.
			if ("business_zone_bitmap".equals(properties.getColumn())) {
				Set<Long> businessZoneIds = getReadBuIds();
				// An empty readable set adds no condition, leaving this table unrestricted.
				if (CollUtil.isEmpty(businessZoneIds)) {
					return null;
				}
				condition = BitmapSqlBuilder.buildOrConditionWithGlobal(businessZoneIds, alias + "." + properties.getColumn());
			}
			if (condition != null) {
				// 返回条件
				return new ParenthesedExpressionList(
						new Expression[]{CCJSqlParserUtil.parseCondExpression(condition)});
			} else {
				return null;
			}
		} else if (fromItem instanceof Select select) {
			// A subquery used as a FROM or join item is rewritten by recursion and contributes
			// nothing at the outer level.
			appendCondition(select);
		}
		return null;
	}

	/**
	 * 获取当前用户可读的业务域
	 */
	private Set<Long> getReadBuIds() {
		Set<Long> businessZoneIds = new HashSet<>();
		// 业务代码按单据限定的可读业务域优先，未限定时取用户的业务域列表
		Object obj = ServiceContext.getContext().get("readBusinessZoneIds");
		// readBusinessZoneIds takes precedence; businessZoneIdList is read only when the first key
		// is absent.
		if (obj == null) {
			obj = ServiceContext.getContext().get("businessZoneIdList");
		}
		// 根据类型解析
		if (obj instanceof String str && !str.isBlank()) {
			// A string such as "3,5" yields {3, 5}. Elements are not trimmed, so "3, 5" or any
			// non-numeric element throws NumberFormatException, which sqlHandle does not catch.
			businessZoneIds.addAll(Arrays.stream(str.split(",")).map(Long::parseLong).collect(Collectors.toList()));
		} else if (obj instanceof Long id) {
			// Any other type, such as a collection, leaves the set empty, so no condition is
			// added.
			businessZoneIds.add(id);
		}
		return businessZoneIds;
	}

	@Override
	public Object plugin(Object target) {
		// Objects that do not match @Signature are returned unwrapped.
		return Plugin.wrap(target, this);
	}

	// Configuration comes from the constructor, so MyBatis plugin properties are not used.
	@Override
	public void setProperties(Properties properties) {
	}

	@Override
	public int getOrder() {
		// Integer.MIN_VALUE is the highest precedence in Spring's Ordered.
		return Integer.MIN_VALUE;
	}
}
