package io.github.talrolix.femto.data.apps

/** The drawer's icon size preset. The name is the stored form. */
enum class DrawerIconSize { SMALL, MEDIUM, LARGE }
