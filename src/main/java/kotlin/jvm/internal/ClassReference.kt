/*
 * KClass wrapper around a Java Class. Equality and hashing use the boxed object type, so a
 * primitive class and its wrapper compare equal.
 */
package kotlin.jvm.internal

import kotlin.jvm.javaObjectType
import kotlin.reflect.KClass

class ClassReference(override val jClass: Class<*>) : ClassBasedDeclarationContainer, KClass<Any> {
    override fun equals(other: Any?): Boolean =
            other is ClassReference &&
            javaObjectType == other.javaObjectType

    override fun hashCode(): Int = javaObjectType.hashCode()

    override fun toString(): String =
            jClass.toString() + " (Kotlin reflection is not available)"
}
