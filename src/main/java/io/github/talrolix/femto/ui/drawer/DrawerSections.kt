package io.github.talrolix.femto.ui.drawer

/** The key of a label's section: its first character upper-cased when a letter, else "#". */
internal fun sectionKeyOf(label: String): String {
    // trimStart keeps leading spaces from sending a label to "#". For example, " maps" gives "M",
    // while "7-Zip" and "" give "#".
    val first = label.trimStart().firstOrNull()
    return if (first != null && first.isLetter()) first.uppercase() else "#"
}

/**
 * The index of the first item of each section in [items], in list order. A key met again after
 * another section keeps its first index.
 */
internal fun <T> sectionStartIndices(items: List<T>, labelOf: (T) -> String): Map<String, Int> {
    val starts = LinkedHashMap<String, Int>()
    // putIfAbsent keeps a key's first index. For example, ["Apple", "Zed", "Avocado"] gives {A=0,
    // Z=1}.
    items.forEachIndexed { index, item -> starts.putIfAbsent(sectionKeyOf(labelOf(item)), index) }
    return starts
}
