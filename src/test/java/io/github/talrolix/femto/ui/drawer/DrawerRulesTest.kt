/*
 * Checks the drawer's pure helpers. A query is trimmed and case-folded, and prefix matches come
 * first, in input order. Labels map to section keys: an upper-cased letter or "#".
 */
package io.github.talrolix.femto.ui.drawer

import org.junit.Assert.assertEquals
import org.junit.Test

class DrawerRulesTest {
    @Test
    fun searchKeepsContainingLabelsWithPrefixMatchesFirstInInputOrder() {
        val labels = listOf("Arcade", "Calc", "Maps", "Scan", "camera")
        assertEquals(listOf("Calc", "camera", "Arcade", "Scan"), filterAndRank(labels, " CA ") { it })
        assertEquals(labels, filterAndRank(labels, "  ") { it })
    }

    @Test
    fun sectionsKeyByUpperCasedFirstLetterOrHashAndStartAtFirstItem() {
        assertEquals(listOf("A", "#", "#", "É"), listOf("apple", "1Password", "", "éclair").map(::sectionKeyOf))
        val labels = listOf("4x4", "alpha", "Apple", "beta", "Zed")
        // Each section maps to the index of its first label, so "Apple" at index 2 stays under A
        // and B starts at 3.
        assertEquals(mapOf("#" to 0, "A" to 1, "B" to 3, "Z" to 4), sectionStartIndices(labels) { it })
        assertEquals(listOf("#", "A", "B", "Z"), sectionStartIndices(labels) { it }.keys.toList())
    }
}
