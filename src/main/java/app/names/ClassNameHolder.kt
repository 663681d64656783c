/*
 * Holds the canonical class names of two target classes, computed once when this object is first
 * accessed.
 */
package app.names

import targets.FirstTargetClass
import targets.SecondTargetClass

object ClassNameHolder {
    val firstClassName: String = FirstTargetClass::class.java.canonicalName
    val secondClassName: String = SecondTargetClass::class.java.canonicalName
}
