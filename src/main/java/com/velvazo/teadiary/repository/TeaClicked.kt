/*
 * Bundles a clicked Tea with a separate itemId value.
 */
package com.velvazo.teadiary.repository

data class TeaClicked(
    val tea: Tea,
    val itemId: Long
)
