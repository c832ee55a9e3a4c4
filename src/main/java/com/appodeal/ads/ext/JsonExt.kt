/*
 * jsonObject and jsonArray make a builder, run the lambda on it and return the JSON it filled.
 * asFailure wraps a throwable as a failed Result of any type.
 */
package com.appodeal.ads.ext

import org.json.JSONArray
import org.json.JSONObject

/**
 * The has* calls put a key only when its value is not null.
 */
class JsonObjectBuilder(val json: JSONObject = JSONObject()) {

    fun hasValue(key: String, value: Any?) {
        if (value != null) json.put(key, value)
    }

    fun hasObject(key: String, value: JSONObject?) {
        if (value != null) json.put(key, value)
    }

    /**
     * Unlike the other calls, this one always puts the key, since the array cannot be null.
     */
    fun hasArray(key: String, value: JSONArray) {
        json.put(key, value)
    }
}

class JsonArrayBuilder(val json: JSONArray = JSONArray()) {

    fun putValues(values: List<JSONObject>) {
        // Appends in list order after anything the array already holds.
        values.forEach { json.put(it) }
    }
}

fun jsonObject(build: (JsonObjectBuilder) -> Unit): JSONObject = JsonObjectBuilder().also(build).json

fun jsonArray(build: (JsonArrayBuilder) -> Unit): JSONArray = JsonArrayBuilder().also(build).json

fun <T> Throwable.asFailure(): Result<T> = Result.failure(this)
