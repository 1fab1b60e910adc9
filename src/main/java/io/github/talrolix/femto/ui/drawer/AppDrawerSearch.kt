package io.github.talrolix.femto.ui.drawer

import io.github.talrolix.femto.data.apps.DrawerLayout

/**
 * Filters and ranks [items] using the shared drawer-search behaviour: keep items whose label
 * contains [query] (case-insensitive), and sort items whose label also starts with the query
 * ahead of substring-only matches. Each group preserves the input's relative order (a stable
 * partition). A blank query returns the input list unchanged.
 */
internal inline fun <T> filterAndRank(items: List<T>, query: String, labelOf: (T) -> String): List<T> {
    // Trimming means a whitespace-only query counts as blank and returns every item unfiltered.
    val query = query.trim()
    if (query.isEmpty()) return items
    val matched = items.filter { labelOf(it).contains(query, ignoreCase = true) }
    // Items matching only after the first character fall into rest; e.g. query "ca" over
    // ["Arcade", "Calc", "Scan"] keeps all three and yields ["Calc", "Arcade", "Scan"].
    val (startMatches, rest) = matched.partition { labelOf(it).startsWith(query, ignoreCase = true) }
    return startMatches + rest
}

/**
 * The drawer layout actually rendered. A non-blank query forces [DrawerLayout.LIST] regardless of
 * the persisted layout; once the query is blank, the persisted choice is used.
 */
internal fun effectiveLayout(persisted: DrawerLayout, query: String): DrawerLayout =
    if (query.isBlank()) persisted else DrawerLayout.LIST

/**
 * Orders [items] by [order] (a list of ids), dropping ids not present in [items].
 * Returns an empty list for an empty order.
 */
internal fun <T> resolveByOrder(items: List<T>, order: List<String>, keyOf: (T) -> String): List<T> {
    // associateBy keeps the last item per key, so duplicate ids resolve to the later item;
    // duplicate ids in order repeat it.
    val byKey = items.associateBy(keyOf)
    return order.mapNotNull { byKey[it] }
}
