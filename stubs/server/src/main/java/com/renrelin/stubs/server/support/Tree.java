// Stand-in for the datacenter server that is not part of this project: walks its code trees.
package com.renrelin.stubs.server.support;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * A tree of rows linked by code and parent code (hierarchy, channel, expense type, material series, ...).
 */
public class Tree<T> {

    private final Map<String, T> byCode = new LinkedHashMap<>();
    private final Function<T, String> code;
    private final Function<T, String> parent;
    private final Function<T, Integer> level;

    public Tree(List<T> rows, Function<T, String> code, Function<T, String> parent, Function<T, Integer> level) {
        this.code = code;
        this.parent = parent;
        this.level = level;
        rows.forEach(row -> byCode.put(code.apply(row), row));
    }

    public T get(String c) {
        return c == null ? null : byCode.get(c);
    }

    public List<T> all() {
        return new ArrayList<>(byCode.values());
    }

    public List<T> getAll(Collection<String> codes) {
        List<T> list = new ArrayList<>();
        if (codes != null) {
            codes.stream().distinct().map(byCode::get).filter(Objects::nonNull).forEach(list::add);
        }
        return list;
    }

    public Integer level(T row) {
        return level.apply(row);
    }

    public String code(T row) {
        return code.apply(row);
    }

    public List<T> children(String c) {
        return byCode.values().stream().filter(row -> Objects.equals(parent.apply(row), c)).toList();
    }

    public List<T> roots() {
        return byCode.values().stream().filter(row -> get(parent.apply(row)) == null).toList();
    }

    /** The node itself, then its parent, up to the root. */
    public List<T> ancestorsOrSelf(String c) {
        List<T> list = new ArrayList<>();
        T row = get(c);
        while (row != null && !list.contains(row)) {
            list.add(row);
            row = get(parent.apply(row));
        }
        return list;
    }

    /** The node itself and everything below it, depth first. */
    public List<T> descendantsOrSelf(String c) {
        List<T> list = new ArrayList<>();
        T row = get(c);
        if (row != null) {
            collect(row, list);
        }
        return list;
    }

    private void collect(T row, List<T> list) {
        if (list.contains(row)) {
            return;
        }
        list.add(row);
        children(code.apply(row)).forEach(child -> collect(child, list));
    }

    /** Self and descendants of each code (all rows when codes is empty), keeping only the given levels. */
    public List<T> down(Collection<String> codes, Collection<Integer> levels) {
        List<T> list = new ArrayList<>();
        if (codes == null || codes.isEmpty()) {
            list.addAll(byCode.values());
        } else {
            codes.forEach(c -> descendantsOrSelf(c).stream().filter(row -> !list.contains(row)).forEach(list::add));
        }
        return byLevels(list, levels);
    }

    /** Self and ancestors of the code (all rows when code is empty), keeping only the given levels. */
    public List<T> up(String c, Collection<Integer> levels) {
        List<T> list = c == null || c.isBlank() ? all() : ancestorsOrSelf(c);
        return byLevels(list, levels);
    }

    public List<T> byLevels(List<T> list, Collection<Integer> levels) {
        if (levels == null || levels.isEmpty()) {
            return list;
        }
        return list.stream().filter(row -> levels.contains(level.apply(row))).toList();
    }

    /**
     * A copy of the row with its descendants (those kept by the filter) attached below it as copies.
     */
    public <V> V nested(T row, Function<T, V> copy, java.util.function.BiConsumer<V, List<V>> setChild,
                        java.util.function.Predicate<T> keep) {
        V v = copy.apply(row);
        List<V> kids = children(code.apply(row)).stream().filter(keep)
                .map(child -> nested(child, copy, setChild, keep)).toList();
        setChild.accept(v, kids.isEmpty() ? null : new ArrayList<>(kids));
        return v;
    }

    /**
     * "/root/.../code/", the chain the programs match with LIKE 'chain%' and with contains("/" + code + "/").
     */
    public String chain(String c) {
        List<T> up = ancestorsOrSelf(c);
        StringBuilder sb = new StringBuilder();
        for (int i = up.size() - 1; i >= 0; i--) {
            sb.append('/').append(code.apply(up.get(i)));
        }
        return sb.append('/').toString();
    }

    /** The ancestor (or self) of the code at the level, or null. */
    public T ancestorAt(String c, Integer lvl) {
        return ancestorsOrSelf(c).stream().filter(row -> Objects.equals(level.apply(row), lvl)).findFirst().orElse(null);
    }
}
