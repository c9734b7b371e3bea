/*
 * JSON-object form of the check options, which checkInjectionSyncByJs copies into
 * CheckInjectionOptions.
 */
package uts.sdk.modules.uniInjectionDetector

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

open class CheckInjectionOptionsJSONObject : UTSJSONObject() {
    open var whitelist: UTSArray<String?>? = null
}
