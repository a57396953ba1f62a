/*
 * Builds a property delegate that runs willSet before each assignment and didSet after it, always
 * accepting the new value, even an unchanged one.
 */
package com.beltavia.demo

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

fun<T> observing(initialValue: T, willSet: () -> Unit = {}, didSet: () -> Unit = {}) = object : ObservableProperty<T>(initialValue) {
    override fun beforeChange(property: KProperty<*>, oldValue: T, newValue: T): Boolean {
        willSet()
        return true
    }

    override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) {
        didSet()
    }
}
