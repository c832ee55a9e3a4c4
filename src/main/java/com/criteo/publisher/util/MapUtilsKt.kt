@file:JvmName("MapUtilsKt")

package com.criteo.publisher.util

import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentMap

fun <K, V : Any> ConcurrentMap<K, V>.getOrPut(key: K, defaultValue: () -> V): V {
  val value = get(key)
  // If another thread stored a value first, putIfAbsent returns that value and the freshly built
  // default is discarded, so defaultValue may run more than once.
  return value ?: defaultValue().let { putIfAbsent(key, it) ?: it }
}

/**
 * Returns a new map containing all key-value pairs whose value is not null.
 *
 * The returned map preserves the entry iteration order of the original map.
 */
fun <K, V : Any> Map<K, V?>.filterNotNullValues(): Map<K, V> {
  val result = LinkedHashMap<K, V>()

  for ((key, value) in this) {
    if (value != null) {
      result[key] = value
    }
  }

  return result
}
