/*
 * Lists the three gallery tabs a screen state can have selected.
 */
package com.example.ui.viewmodel

enum class GalleryTab {
    LIBRARY,
    FAVORITES,
    LOCKED
}
