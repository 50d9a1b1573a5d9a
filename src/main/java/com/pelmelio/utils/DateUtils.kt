/*
 * Time helpers; format renders epoch milliseconds with the given pattern in the default locale and
 * time zone.
 */
package com.pelmelio.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {

    fun currentTimeMillis(): Long = System.currentTimeMillis()

    fun format(time: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
}
