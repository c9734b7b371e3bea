// Stand-in for the UTS runtime's marker of a field that is required in JSON.
package io.dcloud.uts;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JsonNotNull {
}
