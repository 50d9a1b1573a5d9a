package com.pelmelio.net

/**
 * Body of every API answer; a refused call carries message and, per field, errors.
 */
class ApiResponse<T>(private val data: T?, val message: String?, val errors: Errors?) {

    fun getData(): T? = data

    class Errors(val email: List<String>?, val password: List<String>?)
}
