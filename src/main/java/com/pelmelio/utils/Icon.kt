package com.pelmelio.utils

import com.pelmelio.starlink.R

private val flags = mapOf(
    "香港" to R.drawable.ic_flag_hk,
    "日本" to R.drawable.ic_flag_jp,
    "美国" to R.drawable.ic_flag_us,
)

/**
 * The flag image of the country a node name starts with, or ic_un.
 */
fun String.icon(): Int = flags.entries.firstOrNull { contains(it.key) }?.value ?: R.drawable.ic_un

@JvmName("iconOf")
fun icon(name: String): Int = name.icon()
