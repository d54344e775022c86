package kotlin.jvm.internal

/**
 * Base class for function objects created from lambdas.
 */
public abstract class Lambda(private val arity: Int) : FunctionBase<Any> {
    /**
     * The text comes from Reflection.renderLambdaToString, not from arity.
     */
    override fun toString(): String =
            Reflection.renderLambdaToString(this)
}
