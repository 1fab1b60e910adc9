package io.github.talrolix.femto.data.apps

/** How the drawer lays out its apps. The name is the stored form. */
enum class DrawerLayout { GRID, LIST }
