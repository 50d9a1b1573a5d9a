/*
 * Carries a nullable expiry value and domain string, and either may be absent.
 */
package com.pelmelio.mvp.model

data class AuthModel(
    val expired: Long?,
    val domain: String?
)
