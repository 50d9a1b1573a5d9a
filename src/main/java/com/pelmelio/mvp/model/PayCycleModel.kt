package com.pelmelio.mvp.model

/**
 * One payment cycle of a plan; cycleKey is the plan's price field name, such as "month_price".
 */
class PayCycleModel(val price: Int, val cycle: String, val cycleKey: String) {
    var checked = false
}
