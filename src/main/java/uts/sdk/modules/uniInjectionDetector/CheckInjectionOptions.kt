/*
 * Carries an optional whitelist of strings, whose entries may be null, as options for
 * checkInjectionSync.
 */
package uts.sdk.modules.uniInjectionDetector

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class CheckInjectionOptions (
    open var whitelist: UTSArray<String?>? = null,
) : UTSObject()
