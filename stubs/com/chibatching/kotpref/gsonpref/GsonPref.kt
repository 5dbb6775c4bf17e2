// Stand-in for kotpref's gson-support module, which no registry here serves, over the served
// kotpref: a preference whose value is stored as JSON made by the Gson set with Kotpref.setGson.
package com.chibatching.kotpref.gsonpref

import com.chibatching.kotpref.Kotpref
import com.chibatching.kotpref.KotprefModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal var kotprefGson: Gson? = null

fun Kotpref.setGson(gson: Gson) {
    kotprefGson = gson
}

inline fun <reified T : Any> KotprefModel.gsonPref(default: T, key: String? = null): ReadWriteProperty<KotprefModel, T> =
        GsonPref(object : TypeToken<T>() {}.type, default, key)

class GsonPref<T : Any>(private val type: Type, private val default: T, private val key: String?) : ReadWriteProperty<KotprefModel, T> {
    override fun getValue(thisRef: KotprefModel, property: KProperty<*>): T {
        val json = thisRef.preferences.getString(key ?: property.name, null) ?: return default
        return kotprefGson!!.fromJson<T>(json, type) ?: default
    }

    override fun setValue(thisRef: KotprefModel, property: KProperty<*>, value: T) {
        thisRef.preferences.edit().putString(key ?: property.name, kotprefGson!!.toJson(value, type)).apply()
    }
}
