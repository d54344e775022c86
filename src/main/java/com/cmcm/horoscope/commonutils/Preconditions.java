/*
 * Null checks that return their argument so they can be used inline; the message overload turns
 * any object into the exception text with String.valueOf, so a null message becomes the text null.
 */
package com.cmcm.horoscope.commonutils;

public final class Preconditions {
    /**
     * 确保引用不为空
     *
     * @throws NullPointerException 引用为空
     */
    public static <T> T requireNonNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * 确保引用不为空<br/>
     * 如果引用为空，则抛出包含{@code message}的{@link NullPointerException}
     *
     * @throws NullPointerException 引用为空
     */
    public static <T> T requireNonNull(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
