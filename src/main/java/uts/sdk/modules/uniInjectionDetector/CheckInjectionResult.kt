/*
 * Outcome of an injection check, where hasRisk and type are marked JsonNotNull and details may
 * stay null.
 */
package uts.sdk.modules.uniInjectionDetector

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CheckInjectionResult (
    @JsonNotNull
    open var hasRisk: Boolean = false,
    @JsonNotNull
    open var type: String,
    open var details: String? = null,
) : UTSObject()
