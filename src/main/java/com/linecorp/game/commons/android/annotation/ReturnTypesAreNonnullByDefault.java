package com.linecorp.game.commons.android.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.Nonnull;
import javax.annotation.meta.TypeQualifierDefault;

/**
 * <p>
 * This annotation can be applied to a package, class or method indicating that the method return types are
 * nonnull in absence of conflicting annotations.
 * </p>
 *
 * @see javax.annotation.ParametersAreNullableByDefault
 */
@Documented
@Nonnull
@TypeQualifierDefault({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ReturnTypesAreNonnullByDefault {
}
