// Stand-in for the host framework's type of this name, written from the adapter's calls to it.
package com.wellato.adapter.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes an adapter to the host, which reads it at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Adapter {

    String name();

    String displayName();

    String description();

    CriteriaParamType[] supportedCriteriaParams();

    enum CriteriaParamType {
        $filter, $top, $skip
    }
}
