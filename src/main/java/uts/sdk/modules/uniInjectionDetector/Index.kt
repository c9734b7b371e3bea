/*
 * Exposes the injection check as a function value, plus a JS-facing wrapper that first rebuilds
 * typed options.
 */
package uts.sdk.modules.uniInjectionDetector

// Always reports that no injection risk was found.
val checkInjectionSync: (options: CheckInjectionOptions?) -> CheckInjectionResult = fun(options: CheckInjectionOptions?): CheckInjectionResult {
    return CheckInjectionResult(
        hasRisk = false,
        type = "none",
    )
}
/**
 * Copies only whitelist from the JSON object into a new CheckInjectionOptions, then returns
 * whatever checkInjectionSync gives.
 */
fun checkInjectionSyncByJs(options: CheckInjectionOptionsJSONObject): CheckInjectionResult {
    return checkInjectionSync(
        CheckInjectionOptions(
            options.whitelist
        )
    )
}
