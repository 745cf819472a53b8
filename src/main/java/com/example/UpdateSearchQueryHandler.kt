/*
 * Exposes viewModel.updateSearchQuery as a (String) -> Unit callback and forwards each query
 * string unchanged.
 */
package com.example

import com.example.ui.viewmodel.GalleryViewModel

internal class UpdateSearchQueryHandler(private val viewModel: GalleryViewModel) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.updateSearchQuery(query)
    }
}
