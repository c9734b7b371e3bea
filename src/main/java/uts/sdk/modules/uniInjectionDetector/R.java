package uts.sdk.modules.uniInjectionDetector;

public final class R {

    private R() {}
}
