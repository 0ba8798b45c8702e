/*
 * Holds the settings bound from sip.business-zone, refreshable at runtime, together with a
 * business-zone tree and two views derived from it on demand. setBuTree replaces the tree and
 * clears both cached views, so getBuParentMap and getBuNameMap rebuild from the new tree on their
 * next call. getRealBuList walks the tree afresh each time without caching. flattenTree and
 * buildParentMapHelper recurse depth-first through each node's children.
 */
package com.renrelin.sip.config;

import cn.hutool.core.map.BiMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Configuration;

/**
 * 业务域配置
 */
@RefreshScope
@Data
@Configuration
@ConfigurationProperties(prefix = "sip.business-zone")
public class BusinessZoneProperties {

	// 是否开启业务域拦截器（默认false）
	private Boolean enabled = false;

	// redis中系统全部业务域定义的key
	private String redisCacheKey = "SYS_BUSINESS_ZONE";

	// 业务域同步方式（默认：REDIS_EVENTS），NONE：不进行定时同步；REDIS：定期同步；REDIS_EVENTS：事件订阅；
	private String cacheType = "REDIS_EVENTS";

	// 定时同步的周期（cacheType=REDIS时生效）
	private Integer cachePollingInterval;

	// 业务域字段名（默认为 business_zone_bitmap）
	private String column = "business_zone_bitmap";

	// 业务域树
	private List<BusinessZone> buTree;

	// 业务域父子关系
	private Map<Long, Set<Long>> buParentMap;

	// 业务域名称
	private BiMap<Long, String> buNameMap;

	// 忽略表名
	private List<String> ignoreTables;

	// 忽略方法，全限定名，例如：com.renrelin.mp.bc.ability.dao.AuthOrgDAO.findAllField
	private List<String> ignoreMethods;

	// 忽略用户id
	private List<Long> ignoreUserIds;

	/**
	 * 设置业务域树
	 *
	 * @param buTree 树
	 */
	public synchronized void setBuTree(List<BusinessZone> buTree) {
		// Clearing both caches inside the same synchronized setter stops the derived views from
		// reflecting an older tree.
		this.buTree = buTree;
		this.buParentMap = null;
		this.buNameMap = null;
	}

	/**
	 * 获取业务域父子级关系
	 */
	public Map<Long, Set<Long>> getBuParentMap() {
		// Returns null while no tree is set. For a tree 1 → 2 → 3, node 1 maps to {1}, node 2 to
		// {1, 2} and node 3 to {1, 2, 3}.
		if (this.buParentMap == null && this.buTree != null) {
			this.buParentMap = buildParentMap(this.buTree);
		}
		return this.buParentMap;
	}

	/**
	 * 获取业务域id——name映射
	 */
	public synchronized BiMap<Long, String> getBuNameMap() {
		if (this.buTree == null) {
			// A fresh empty map is returned and not cached, so a tree set later is still picked
			// up.
			return new BiMap<>(new HashMap<>());
		}
		if (this.buNameMap == null) {
			BiMap<Long, String> nameMap = new BiMap<>(new HashMap<>());
			List<BusinessZone> buList = new ArrayList<>();
			for (BusinessZone businessZone : buTree) {
				// realBu false disables the isReal filter, so every node gets a name; for a
				// repeated id, the node visited last wins.
				flattenTree(businessZone, buList, null, false);
			}
			for (BusinessZone businessZone : buList) {
				nameMap.put(businessZone.getId(), businessZone.getName());
			}
			this.buNameMap = nameMap;
		}
		return this.buNameMap;
	}

	/**
	 * 获取实体业务单元列表
	 *
	 * @param parentIds 父级id列表，为null则不限定
	 * @return 业务单元列表
	 */
	public List<BusinessZone> getRealBuList(List<Long> parentIds) {
		List<BusinessZone> buList = new ArrayList<>();
		if (this.buTree == null) {
			return buList;
		}
		for (BusinessZone businessZone : this.buTree) {
			// Keeps only nodes whose isReal is TRUE and, when parentIds is given, whose direct
			// parent is listed. The walk continues below non-matching nodes, so with [1] every
			// real child of 1 is found wherever 1 sits in the tree.
			flattenTree(businessZone, buList, parentIds, true);
		}
		return buList;
	}

	private static void flattenTree(BusinessZone businessZone, List<BusinessZone> buList, List<Long> parentIds, Boolean realBu) {
		boolean parentMatches = parentIds == null || parentIds.contains(businessZone.getParentId());
		boolean realMatches = realBu == null || !realBu || Boolean.TRUE.equals(businessZone.getIsReal());
		if (parentMatches && realMatches) {
			buList.add(businessZone);
		}
		if (businessZone.getChildren() != null) {
			for (BusinessZone child : businessZone.getChildren()) {
				flattenTree(child, buList, parentIds, realBu);
			}
		}
	}

	/**
	 * 获取父级关系
	 *
	 * @param buTree 业务域树
	 * @return 父级关系
	 */
	private static Map<Long, Set<Long>> buildParentMap(List<BusinessZone> buTree) {
		Map<Long, Set<Long>> buParentMap = new HashMap<>();
		for (BusinessZone bu : buTree) {
			buildParentMapHelper(bu, new HashSet<>(), buParentMap);
		}
		return buParentMap;
	}

	private static void buildParentMapHelper(BusinessZone bu, Set<Long> parentSet, Map<Long, Set<Long>> buParentMap) {
		// Each branch gets its own copy of the ancestor set, so siblings do not add ids to each
		// other's sets; a repeated id is overwritten by the later visit.
		Set<Long> currentSet = new HashSet<>(parentSet);
		currentSet.add(bu.getId());
		buParentMap.put(bu.getId(), currentSet);
		// 递归处理下一层
		if (bu.getChildren() != null) {
			for (BusinessZone child : bu.getChildren()) {
				buildParentMapHelper(child, currentSet, buParentMap);
			}
		}
	}
}
